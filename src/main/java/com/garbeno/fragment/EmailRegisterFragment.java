/*
 * Collects an email and a password typed twice, checks them when the button is tapped, and
 * registers the account in two network steps. onRegisterToken posts the email and password with an
 * empty code through HttpAgent2. When that succeeds, it stores the password in Pwd, starts
 * RegisterTask with the email the server returned, finishes the host activity and shows a
 * sent-mail toast. RegisterTask waits one second, calls NetManager.register off the main thread
 * and acts on the returned error_code. On code 0 it broadcasts the email and the stored password.
 * Both steps share the progress dialog, and either one may dismiss it.
 */
package com.garbeno.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterFragment extends Fragment {


    protected String PhoneorEnail;
    /**
     * Set from the password passed to onRegisterToken when that request succeeds. RegisterTask
     * reads it back for the login broadcast, because the task's own Pwd field hides this one.
     */
    protected String Pwd;
    protected String Pwdag;
    private View view;
    private Button btn_ok;
    private ClearEditText pwd;
    private ClearEditText pwdag;
    private ClearEditText Email;
    private Toast mToast;
    /**
     * Created lazily by startProgressDialog and reset to null by stopProgressDialog, so a later
     * start builds a fresh dialog.
     */
    private CustomProgressDialog progressDialog = null;
    private TextView textView;
   private ClearEditText phonenume;
    private LinearLayout codelayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and initEvent both use this view, so it must be inflated first. initEvent also
        // relies on the fields that initView assigns.
        view = inflater.inflate(R.layout.personal_enroll, container, false);
        initView();
        initEvent();
        return view;
    }

    /**
     * 注册接口
     * @param user
     * @param code
     * @param pwd
     */

    private void onRegisterToken(String user, String code, final String pwd) {
        Log.i("onRegisterToken", "uid" + user);
        HttpAgent2.getInstance().onRegisterToken(user, user, code, pwd, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A status of 0 is treated as no response at all, so a network-error toast is
                // shown instead of parsing the body.
                if (i == 0) {
                    if (getActivity() != null)
                        Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.net_error_operator_fault));
                } else {
                    if (s != null && !s.equals("") && getActivity() != null) {
                        try {
                            // Reads the nested error.code from the body. Only the two listed codes
                            // show a message, both the email_used string. Any other code, or a
                            // body without that structure, shows nothing.
                            int code = new JSONObject(s).getJSONObject("error").getInt("code");
                            switch (code) {
                                case 4001006:
                                    Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.email_used));
                                    Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.email_used));
                                    break;
                                case 4001096:
                                    Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.email_used));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs on every failure path, including a JSON parse error, so the dialog is
                // closed after any failed request.
                stopProgressDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("onRegister:", s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The email returned by the server, not the typed text, is what RegisterTask
                    // sends on.
                    String _email = jsonObject.getString("email");
                    Pwd = pwd;
                    // The second request carries version flag "1" and ignore-safe-warning "1",
                    // with an empty country code, phone number and verify code, and fixed strings
                    // in both password slots. The typed password reaches the broadcast only
                    // through the Pwd field.
                    new RegisterTask("1", _email, "", "", "8888", "8888", "", "1").execute();
                    stopProgressDialog();
                    try {
                        // The activity is closed before RegisterTask reports back. The empty catch
                        // absorbs the exception thrown if getActivity() returns null.
                        getActivity().finish();
                    } catch (Exception e) {

                    }
                    showToast(getResources().getString(R.string.sentmail));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void showToast(String text) {
        // A single Toast is kept and its text replaced, so quick successive messages overwrite
        // each other rather than queueing.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * 处理点击相
     */
    private void initEvent() {

        // All three focus listeners share one hint TextView. It shows the focused field's hint and
        // is hidden when focus leaves that field.
        Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.Getemail));

                } else {
                    textView.setVisibility(View.GONE);
                }

            }
        });
        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.Gettext));

                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        });
        pwdag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.Gettext));

                } else {

                    textView.setVisibility(View.GONE);
                }
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = Email.getText().toString();
                String pwd1 = pwd.getText().toString();
                String pwdag1 = pwdag.getText().toString();


                // Checks run in order: email format, then matching non-empty passwords, then
                // length. Only the first failure is reported.
                if (Utils.isEmial(user)) {

                    if (pwd1.equals(pwdag1)&&pwd1!=""&&pwd1.length()!=0) {
                        // Requires at least six characters: "abc12" (5) shows the simple-password
                        // toast, while "abc123" (6) goes ahead.
                        if (pwd1.length() > 5) {
                            startProgressDialog();
                            // The verify code is passed empty here, matching the code layout that
                            // initView hides.
                            onRegisterToken(user, "", pwd1);
                        } else {
                            Toast.makeText(MyApp.getApp(), getResources().getString(R.string.simple_password_six), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyApp.getApp(), getResources().getString(R.string.differentpassword), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApp.getApp(), getResources().getString(R.string.email_format_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startProgressDialog() {
        // Calling start twice without a stop reuses the existing dialog instead of creating a
        // second one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.User_registration));
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // The null check makes repeated calls harmless. This matters because onSuccess and
        // RegisterTask both dismiss the dialog, and case 0 calls this twice.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {

        pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
        pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
        phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
        Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
        btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
        textView=(TextView) view.findViewById(R.id.textView);
        codelayout=(LinearLayout) view.findViewById(R.id.code_layout);
        // Email registration here takes no phone number or code, so both inputs are hidden.
        codelayout.setVisibility(View.GONE);
        phonenume.setVisibility(View.GONE);
    }

    /**
     * Runs the NetManager register call on a background thread and handles the outcome on the main
     * thread. It is an inner class so it can reach the fragment's dialog, Pwd field and activity.
     */
    class RegisterTask extends AsyncTask {
        String VersionFlag;
        String Email;
        String CountryCode;
        String PhoneNO;
        String Pwd;
        String RePwd;
        String VerifyCode;
        String IgnoreSafeWarning;
        /**
         * Zero for the task started from onRegisterToken; only the 998 branch sets it, on a new
         * task.
         */
        int retryCount;

        public RegisterTask(String VersionFlag, String Email, String CountryCode, String PhoneNO,
                            String Pwd, String RePwd, String VerifyCode, String IgnoreSafeWarning) {

            this.VersionFlag = VersionFlag;
            this.Email = Email;
            this.CountryCode = CountryCode;
            this.PhoneNO = PhoneNO;
            this.Pwd = Pwd;
            this.RePwd = RePwd;
            this.VerifyCode = VerifyCode;
            this.IgnoreSafeWarning = IgnoreSafeWarning;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            Utils.sleepThread(1000L);
            return NetManager.getInstance(MyApp.getApp()).register(VersionFlag, Email, CountryCode, PhoneNO, Pwd, RePwd, VerifyCode, IgnoreSafeWarning);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background result is cast to JSONObject, and error_code is parsed as an integer
            // to choose a branch.
            RegisterResult registerResult = NetManager.createRegisterResult((JSONObject) o);

            switch (Integer.parseInt(registerResult.error_code)) {
                case 0:
                    stopProgressDialog();
                    try {
                        Intent i = new Intent();
                        // Limited to this app's package, the broadcast carries the server-returned
                        // email and the password from the fragment's Pwd field, not the task's own
                        // Pwd.
                        i.setAction(Constants.Action.REPLACE_EMAIL_LOGIN);
                        i.setPackage(MyApp.getApp().getPackageName());
                        i.putExtra("username", Email);
                        i.putExtra("password", EmailRegisterFragment.this.Pwd);
                        MyApp.getApp().sendBroadcast(i);

                        stopProgressDialog();
                        getActivity().finish();
                    } catch (Exception e) {

                    }

                    break;
                case 4:

                    stopProgressDialog();

                    break;
                case 7:

                    stopProgressDialog();
                    try {
                        getActivity().finish();
                    } catch (Exception e) {

                    }
                    break;
                case 10:

                    stopProgressDialog();

                    break;
                case 23:

                    // Broadcasts SESSION_ID_ERROR with no package or extras, then closes the
                    // dialog.
                    Intent relogin = new Intent();
                    relogin.setAction(Constants.Action.SESSION_ID_ERROR);
                    MyApp.getApp().sendBroadcast(relogin);


                    stopProgressDialog();

                    break;
                case 998:

                    // Each retry is a fresh task copied from this one with retryCount one higher.
                    // Tasks with counts 0, 1 and 2 retry, so a run that keeps returning 998 makes
                    // four register calls in total.
                    if (retryCount < 3) {
                        RegisterTask task = new RegisterTask(VersionFlag, Email, CountryCode, PhoneNO,
                                Pwd, RePwd, VerifyCode, IgnoreSafeWarning);
                        task.retryCount = retryCount + 1;
                        task.execute();
                    }


                    // The dialog is dismissed even when a retry has just started, so the retry
                    // runs without it.
                    stopProgressDialog();
                    break;
                // Codes without a case of their own close the dialog and pass the operator_error
                // string to T.
                default:
                    stopProgressDialog();
                    com.garbeno.util.T.showShort(MyApp.getApp(), R.string.operator_error);

                    break;
            }

        }
    }

}
