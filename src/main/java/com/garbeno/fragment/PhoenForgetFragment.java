/*
 * Runs a phone-based password reset: the user enters an 11-character number, asks for a
 * verification code, gets the code typed in or filled from an SMS, and submits a new password. A
 * successful code request posts what=2 to the handler, which starts a 60-second countdown that
 * disables the get-code button. An SMS receiver registered in onCreateView pulls the first
 * standalone six-digit number from incoming messages and posts it as what=1, which fills the code
 * field. A successful submit shows a toast and finishes the host activity, and onDestroy
 * unregisters the receiver, cancels the timer and dismisses any dialog.
 */
package com.garbeno.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class PhoenForgetFragment extends Fragment {
	private static final String TAG = "PhoenRegisterFragment";
	private ClearEditText Email;// 邮箱
	private View view;
	/**
	 * Holds the number from the last get-code click.
	 */
	protected String PhoneorEnail;
	// 再次输入的密码
	protected String Pwdag;
	private Button getcode;
	protected String Pwd;
	private ClearEditText phonenume;
	private ClearEditText pwd;
	private ClearEditText code;
	private ClearEditText pwdag;
	private TextView textView;
	private Button btn_ok;
    private CustomProgressDialog progressDialog = null;
    /**
     * Matches exactly six digits with no digit on either side. "code 123456, valid" gives
     * "123456", while "1234567" gives no match, and so does a message without six digits in a row.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private boolean isRegisterBroadcast = false;
	private Toast mToast;
	public PhoenForgetFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_enroll, container, false);
		initView();
		initEvent();
		inifilter();
		return view;
	}
	private void inifilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority places this receiver as early as possible in the ordered SMS broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		// onDestroy checks this flag to decide whether there is a receiver to unregister.
		isRegisterBroadcast = true;
		getActivity().registerReceiver(smsReceiver, filter);
	}
	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(smsReceiver);
		}
		// Cancelling stops onTick and onFinish from touching the button after the fragment is
		// gone.
		if (time != null) {
			time.cancel();
		}
		stopProgressDialog();
		super.onDestroy();
	}
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each PDU is decoded and scanned on its own. A code split across two parts of a
			// multipart SMS would not match in either part.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : objs) {
				byte[] pdu = (byte[]) obj;
				SmsMessage sms = SmsMessage.createFromPdu(pdu);
				// 短信的内容
				String message = sms.getMessageBody();
				JLog.d("短信内容", "message length：" + (message == null ? 0 : message.length()));
				// 短信的来源
				String from = sms.getOriginatingAddress();
				JLog.d("短信来源", "from ：" + from);
				// Messages with an empty sender address are skipped before any pattern matching.
				if (!TextUtils.isEmpty(from)) {
					String code = patternCode(message);
					if (!TextUtils.isEmpty(code)) {
						// The code is handed to the handler as what=1, which writes it into the
						// code field on the handler's thread.
						Message msg = new Message();
						msg.what=1;
						Bundle bundle = new Bundle();
						bundle.putString("messagecode", code);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			}
		}
	};
	/**
	 * The handler is created during field initialization, so it is bound to the looper of the
	 * thread that creates the fragment. Message 1 fills the code field, and message 2 restarts the
	 * countdown.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				Log.d("得到的code", "received");
				code.setText(codeMsg);
				break;
			case 2:
				// Any running timer is cancelled first so two timers never drive the button at
				// once. The arguments are 60000 ms in total and a tick every 1000 ms.
				if (time != null) {
					time.cancel();
				}
				time = new TimeCount(60000, 1000);
				time.start();// 开始计时
				break;
            default:
				break;
			}
		}
	};
	
	

	/**
	 * Returns null for empty input or when nothing matches; the receiver treats null as "no code"
	 * through TextUtils.isEmpty.
	 */
	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(
					R.string.User_registration));
		}
		progressDialog.show();

	}

	/**
	 * Does nothing when no dialog exists. Nulling the field makes the next startProgressDialog
	 * build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示短提示
	 *
	 * @param msg
	 */
	private void showToast(String msg) {
		// One Toast is reused, so a quick second message replaces the text instead of queueing
		// behind the first.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	private void onForgetpwd(final String uid) {

		HttpAgent2.getInstance().onForgetpwd(uid, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The getActivity() checks cover responses that arrive after the fragment has
				// detached, when resources and a context are no longer available.
				if (getActivity() != null)
					Utils.showHttpConstant(getActivity(),statusCode,responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("onForgetpwd:", responseString.toString()+"成功s"+headers.toString());
				if (getActivity() != null)
					showToast(getResources().getString(R.string.phone_verify_prompt)+uid);
				// The countdown starts only after the server accepts the request; a failure leaves
				// the button clickable.
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
		});
	}

	private void initEvent() {
		// Each focused field shows its own hint in the shared textView, and losing focus hides it.
		// pwd and pwdag share the same hint string.
		phonenume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Getphoen));
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		});
		code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.Getcode));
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

		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phonenume.getText())) {
					phonenume.setShakeAnimation();
					showToast(getResources().getString(R.string.phone_ese));
				}else {
					try {
						PhoneorEnail = phonenume.getText().toString();
						// Only the length is checked: exactly 11 characters of any kind. Ten or
						// twelve characters show a format error and send no request.
						if (PhoneorEnail.length()!=11){
							XlinkUtils.shortTips(getResources().getString(R.string.phone_format_error));
						}else {
							onForgetpwd(PhoneorEnail);
						}
						Log.i(TAG, PhoneorEnail+"获取验证码");
					}catch (Exception e){

					}
				}
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phonenume.getText())){
					phonenume.setShakeAnimation();
					showToast(getResources().getString(R.string.phone_ese));
				}else {
					String phone_ese = phonenume.getText().toString();
					String resetpwd = pwd.getText().toString();
					String coder = code.getText().toString();
					// Passwords shorter than 6 characters are rejected here. Nothing else is
					// checked before the request is sent.
					if (resetpwd.length() < 6) {
						Toast.makeText(MyApp.getApp(), getResources().getString(R.string.simple_password_six), Toast.LENGTH_SHORT).show();
					}else {
						onFoundbackpwd(phone_ese,coder,resetpwd);
					}
				}
			}
		});
	}
	private void onFoundbackpwd(final String uid, String code, String newpassword) {
		HttpAgent2.getInstance().onFoundbackpwd(uid, code, newpassword, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				stopProgressDialog();
				if (getActivity() != null)
					Utils.showHttpConstant(getActivity(),statusCode,responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("onFoundbackpwd:", responseString.toString());
					stopProgressDialog();
					if (getActivity() != null)
						showToast(getResources().getString(R.string.modify_success));
					try {
						// Closing the host activity ends the reset flow. The try catches the
						// NullPointerException thrown if the fragment detached before the response
						// arrived.
						getActivity().finish();
					}catch (Exception e){

					}
			}
		});
	}

	private void initView() {
		pwd = (ClearEditText) view.findViewById(R.id.user_pwd_enroll);
		pwdag = (ClearEditText) view.findViewById(R.id.user_pwdag_enroll);
		phonenume = (ClearEditText) view.findViewById(R.id.user_phoen_enroll);
		code = (ClearEditText) view.findViewById(R.id.user_code_enroll);
		Email = (ClearEditText) view.findViewById(R.id.user_maill_enroll);
		getcode = (Button) view.findViewById(R.id.btn_getcode);
		btn_ok = (Button) view.findViewById(R.id.btn_ok_enroll);
		btn_ok.setText(getResources().getString(R.string.confirm));
		textView = (TextView) view.findViewById(R.id.textView);
		// The layout also has confirm-password and email fields, which are hidden here and never
		// read in this flow.
		pwdag.setVisibility(View.GONE);
		Email.setVisibility(View.GONE);
	}

	private TimeCount time;

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			try {
			getcode.setText(getResources().getString(R.string.againgetcode));
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.login_submit_on);
			}catch (Exception e){
				
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// 防止计时过程中重复点击
			getcode.setBackgroundResource(R.drawable.login_submit_on_off);
			getcode.setClickable(false);
			try {
			// Integer division shows whole seconds: a tick with 59400 ms left displays 59 followed
			// by the resend suffix.
			getcode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.SResend));
		}catch (Exception e){

			}
		}
	}
}
