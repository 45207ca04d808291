/*
 * Sends a password-reset request for an email address, reusing the registration layout with its
 * password, confirm-password, phone and code rows hidden so that only the email field is left.
 * Confirm shakes the field and warns when it is empty. Otherwise it opens a progress dialog and
 * checks the format: a valid address goes to HttpAgent2.onForgetpwd, and an invalid one closes the
 * dialog and toasts. Success toasts and finishes the host activity; failure hands the status and
 * body to Utils.showHttpConstant. Each outcome dismisses the dialog.
 */
package com.garbeno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.http.HttpAgent2;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import org.apache.http.Header;

/*
 * 修改密码Fragment
 */
public class EmailForgetFragment extends Fragment {
	private View view;
	private Button btn_ok;
	private ClearEditText pwd;
	private ClearEditText pwdag;
	protected String PhoneorEnail;
	protected String Pwd;
	protected String Pwdag;
	private Toast mToast;
	private ClearEditText Email;
	private CustomProgressDialog progressDialog = null;
	private LinearLayout codelayout;
	private TextView textView;
	private ClearEditText phonenume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_enroll, container, false);
		initView();
		initEvent();
		return view;
	}

	/**
	 * One Toast is reused, so quick successive messages replace its text rather than queueing up.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	private void initEvent() {
		// The hint text is visible only while the email field has focus.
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

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Email.getText())) {
					Email.setShakeAnimation();
					showToast(getResources().getString(R.string.phone_ese));
				} else {
					String phone_ese = Email.getText().toString();
					Log.i("phone_ese", phone_ese);
					// The dialog opens before validation, so the invalid-format branch has to stop
					// it again.
					startProgressDialog();
					if (Utils.isEmial(phone_ese)) {
						if (Utils.isEmial(phone_ese)) {
							// 邮箱
							onForgetpwd(phone_ese);
						} else {
							showToast(getResources().getString(R.string.email_format_error));
						}
					} else {
						// This branch toasts through the application context instead of showToast.
						Toast.makeText(MyApp.getApp(), getResources().getString(R.string.email_format_error),
								Toast.LENGTH_SHORT).show();
						stopProgressDialog();
					}
				}

			}

		});
	}

	/**
	 * uid is the email address typed in the field.
	 */
	private void onForgetpwd(String uid) {
		HttpAgent2.getInstance().onForgetpwd(uid, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				stopProgressDialog();
				Utils.showHttpConstant(getActivity(), statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i("onForgetpwd:", responseString.toString() + "成功s" + headers.toString());
				stopProgressDialog();
				showToast(getResources().getString(R.string.forgeteuitlmail));
				// getActivity() is null if the fragment detached before the response arrived; the
				// resulting exception is caught and ignored.
				try {
					getActivity().finish();
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Created lazily on the first call after a stop, with the User_registration string as its
	 * message.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.User_registration));
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropped after dismissing, so the next request builds a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * Binds the shared registration views, relabels the button as confirm and hides everything
	 * except the email field and its hint.
	 */
	private void initView() {
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
		btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
		btn_ok.setText(getResources().getString(R.string.confirm));
		textView = (TextView) view.findViewById(R.id.textView);
		codelayout = (LinearLayout) view.findViewById(R.id.code_layout);
		pwd.setVisibility(View.GONE);
		pwdag.setVisibility(View.GONE);
		codelayout.setVisibility(View.GONE);
		phonenume.setVisibility(View.GONE);
	}
}
