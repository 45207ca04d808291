/*
 * Registers an account by phone in two network steps that must run in order: the cloud
 * registration through HttpAgent2, then, only when that succeeds, a camera account through
 * NetManager on a background task. One progress dialog spans both steps. The get-code button
 * starts a 60-second countdown that keeps it unclickable. An SMS receiver, live from onCreateView
 * to onDestroyView, fills the code field. At the end a broadcast hands the phone and password to
 * the login screen, and the activity closes.
 */
package com.garbeno.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.T;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机注册: asks the cloud for an SMS code (filled in from the incoming SMS when it comes), then
 * registers phone, code and password, and makes the camera account of the phone with the
 * password "8888", as the e-mail registration does. The login screen is then filled in.
 */
public class PhoenRegisterFragment extends Fragment {
	private View view;
	private ClearEditText phonenume, code, pwd, pwdag;
	private Button getcode;
	private TextView textView;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Countdown of the latest code request. It is replaced on each successful request and
	 * cancelled with the view, so its ticks stop touching the button.
	 */
	private TimeCount time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_enroll, container, false);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		code = (ClearEditText) view.findViewById(R.id.user_code_enroll);
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		getcode = (Button) view.findViewById(R.id.btn_getcode);
		textView = (TextView) view.findViewById(R.id.textView);
		// Hides the e-mail field, which this phone form does not use.
		view.findViewById(R.id.user_maill_enroll).setVisibility(View.GONE);
		// All four fields share one textView: whichever field has focus puts its own hint there
		// and shows it.
		hint(phonenume, R.string.Getphoen);
		hint(code, R.string.Getcode);
		hint(pwd, R.string.Gettext);
		hint(pwdag, R.string.Gettext);
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phonenume.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					phonenume.setShakeAnimation();
					T.showShort(getActivity(), R.string.phone_ese);
				} else if (phone.length() != 11) {
					XlinkUtils.shortTips(getResources().getString(R.string.phone_format_error));
				} else {
					onGetTokenCode(phone);
				}
			}
		});
		view.findViewById(R.id.btn_ok_enroll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phonenume.getText().toString();
				String pwd1 = pwd.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					phonenume.setShakeAnimation();
					T.showShort(getActivity(), R.string.phone_ese);
				} else if (TextUtils.isEmpty(code.getText())) {
					code.setShakeAnimation();
					T.showShort(getActivity(), R.string.Getcode);
				} else if (!pwd1.equals(pwdag.getText().toString())) {
					T.showShort(getActivity(), R.string.differentpassword);
				} else if (pwd1.length() < 6) {
					T.showShort(getActivity(), R.string.simple_password_six);
				} else {
					onRegisterToken(phone, code.getText().toString(), pwd1);
				}
			}
		});
		// Registered once per view and unregistered in onDestroyView. The two calls must stay
		// paired, or the receiver leaks or unregisterReceiver throws.
		getActivity().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(smsReceiver);
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	/** The field's hint shows under it while it has focus. */
	private void hint(ClearEditText edit, final int text) {
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				textView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				textView.setText(text);
			}
		});
	}

	/** 短信验证码: six digits standing alone in a message. */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu : pdus) {
				String body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
				// The lookarounds reject a run that touches other digits. "code 123456, valid"
				// matches 123456, while a 7-digit run gives no match. A null body is read as empty
				// text. With several PDUs, the last one that matches sets the field.
				Matcher m = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(body == null ? "" : body);
				if (m.find()) {
					code.setText(m.group());
				}
			}
		}
	};

	private void onGetTokenCode(final String phone) {
		HttpAgent2.getInstance().onGetTokenCode(phone, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showHttpConstant(getActivity(), statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The reply can arrive after the view is gone. Returning here keeps a countdown
				// from starting on a destroyed button.
				if (getView() == null) {
					return;
				}
				T.showShort(getActivity(), getResources().getString(R.string.phone_verify_prompt) + phone);
				// A running countdown is cancelled first, so two timers never write the button at
				// once.
				if (time != null) {
					time.cancel();
				}
				// 60000 ms in total with 1000 ms ticks, so the button counts down from about 60
				// seconds.
				time = new TimeCount(60000, 1000);
				time.start();
			}
		});
	}

	private void onRegisterToken(final String phone, String verifycode, final String password) {
		// The dialog stays up across both steps. It is dismissed on a cloud failure below, or in
		// RegisterTask.onPostExecute after the camera step.
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.User_registration));
		progressDialog.show();
		HttpAgent2.getInstance().onRegisterToken(phone, phone, verifycode, password, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				Utils.showHttpConstant(getActivity(), statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The camera account is made only after the cloud registration succeeds. AsyncTask
				// runs the call off the main thread.
				new RegisterTask(phone, password).execute();
			}
		});
	}

	/** 摄像头帐号注册; an account that is already there ("7") is taken as it is. */
	class RegisterTask extends AsyncTask<Void, Void, JSONObject> {
		private String phone, password;

		RegisterTask(String phone, String password) {
			this.phone = phone;
			this.password = password;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread; the result is handed to onPostExecute on the
			// main thread.
			return NetManager.getInstance(MyApp.getApp()).register("1", "", "86", phone, "8888", "8888", "", "1");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progressDialog.dismiss();
			String error = NetManager.createRegisterResult(result).error_code;
			// Both "0" and "7" count as success, so registering an existing camera account still
			// reaches the login hand-off. Any other code shows an error and stops before the
			// broadcast.
			if (!error.equals("0") && !error.equals("7")) {
				T.showShort(MyApp.getApp(), R.string.operator_error);
				return;
			}
			Intent i = new Intent(Constants.Action.REPLACE_EMAIL_LOGIN);
			// setPackage limits the broadcast to receivers in this app's own package.
			i.setPackage(MyApp.getApp().getPackageName());
			i.putExtra("username", phone);
			i.putExtra("password", password);
			MyApp.getApp().sendBroadcast(i);
			T.showShort(MyApp.getApp(), R.string.operation_success);
			// The fragment may be detached by the time the task ends, so finish is called only
			// while an activity is still attached.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	class TimeCount extends CountDownTimer {
		TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The button becomes clickable again only after the full minute, because onTick
			// disables it on every tick.
			getcode.setText(R.string.againgetcode);
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getcode.setClickable(false);
			// Integer division drops the remainder. With 42500 ms left, the text reads 42 followed
			// by the resend string.
			getcode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.SResend));
		}
	}
}
