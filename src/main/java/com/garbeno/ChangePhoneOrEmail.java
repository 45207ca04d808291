/*
 * Screen for changing the account's phone number or email, with the mode picked by the boolean
 * "isEmail" extra on the launching intent. onCreate binds the views and reads that mode in init,
 * wires listeners in ieven, then applies theme colours. The get-code button asks the server for a
 * verification code and starts a 60-second TimeCount that locks the button. In phone mode an SMS
 * receiver pulls a six-digit code from incoming texts and hands it through the Handler to fill the
 * code field. The OK button checks the password length and submits the change. On success the user
 * is either kept signed in with updated cached details, or signed out and sent to LoginActivity
 * when the changed value is the one they log in with.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.garbeno.bean.Userbean;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChangePhoneOrEmail extends SwipeBackActivity{
	private ImageButton imgback,imgok;
	private ClearEditText phonenume,pwd,pwdag,code,Email;
	private Button getcode,btn_ok;
	/**
	 * Set once in init from the intent extra; it picks the hint and title, whether the SMS
	 * receiver is registered, the focus prompt, and which success branch runs.
	 */
	private boolean isEmail;
	private TextView textView,title;
	private CustomProgressDialog progressDialog = null;
	private RelativeLayout theme_table,set_layout;
	/**
	 * Built once in ieven and restarted on every code request, so the button label and lock always
	 * follow the latest request.
	 */
	private TimeCount time;
	/**
	 * PhoneorEnail receives the text of the phone/email field each time a code is requested.
	 */
	protected String PhoneorEnail,Pwd,Pwdag;
	// 得到验证码的正则
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
   	// 监听短信广播
	private boolean isRegisterBroadcast = false;
	
	 /**
	  * init must run before ieven because the listeners in ieven use the views and the isEmail
	  * flag that init sets. The activity joins CloseActivityClass.activityList here and leaves it
	  * in onDestroy.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_or_email);
		CloseActivityClass.activityList.add(this);
		init();
		ieven();
		initTheme();
	}
	 /**
	  * Colours both header layouts and the status-bar tint with the current theme's colour. On
	  * KitKat and later the status bar is first made translucent so the tint view can show
	  * through, and swipe-back is enabled from the left edge.
	  */
	 private void initTheme(){
    	 	theme_table=(RelativeLayout)findViewById(R.id.theme_table);
    	    set_layout=(RelativeLayout)findViewById(R.id.set_layout);
    	    ThemeUtils.Theme theme=ThemeUtils.getCurrentTheme(this);
    	   	theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
    	   	set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
    	   	 if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
    	   	      setTranslucentStatus(true);
    	   	}
    	   	SystemBarTintManager tintManager = new SystemBarTintManager(this);
    	   	tintManager.setStatusBarTintEnabled(true);
    	   	tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));
    	   	this.setEdgeFromLeft();
    	   	this.setOverrideExitAniamtion(false);
    	}
    	 @TargetApi(Build.VERSION_CODES.KITKAT) 
    	private  void setTranslucentStatus(boolean on) { 
    	   	Window win = getWindow(); WindowManager.LayoutParams winParams = win.getAttributes();
    	      	final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    	      	if (on) {
    	       	  winParams.flags |= bits;
    	      	} else {
    	        	winParams.flags &= ~bits;
    	     	 }
    	    	win.setAttributes(winParams);
    	}
	 /**
	  * The hidden confirm image button leaves btn_ok as the only way to submit.
	  */
	 private void ieven(){
		 imgok.setVisibility(View.GONE);
		 // ACTION_DOWN shows the pressed image; ACTION_UP closes the screen with a slide-right
		 // animation. Returning false leaves the event unconsumed.
		 imgback.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imgback.setImageResource(R.drawable.top_back);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						finish();
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						imgback.setImageResource(R.drawable.top_back1);
					}
					return false;
				}
			});
		 /*
		  * TextView 文字跟随EditText 
		  */
		 phonenume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// One shared textView serves as the prompt for all four fields: gaining focus
				// shows it with that field's text, losing focus hides it. The wording here depends
				// on the phone/email mode.
				if (hasFocus) {
					textView.setVisibility(View.VISIBLE);
					if(!isEmail){
						textView.setText(getResources().getString(R.string.Getphoen));
					}else{
						textView.setText(getResources().getString(R.string.Getemail));
					}
				}else{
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
				}else{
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
				}else{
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
				}else{
					textView.setVisibility(View.GONE);
				}
			}
		});
		 // 60000 ms total with 1000 ms ticks, so the button label counts down once per second for
		 // about a minute before onFinish re-enables it.
		 time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		 getcode.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					// Only emptiness is checked here, with no format check. The countdown starts
					// right after the request is sent, whatever the server later answers.
					if (TextUtils.isEmpty(phonenume.getText())) {
						phonenume.setShakeAnimation();
						T.showToast(MyApp.getContext(), getResources().getString(R.string.phone_ese));
					} else {
						PhoneorEnail = phonenume.getText().toString();
						onGetCodeChage(PhoneorEnail);
						time.start();// 开始计时
					}
				}
			});
		 btn_ok.setText(getResources().getString(R.string.ok));
		 btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// user holds the new phone number or email, depending on the mode, since the
					// same field serves both.
					String user = phonenume.getText().toString();
					String pw = pwd.getText().toString();
					String codes = code.getText().toString();
					// Accepts six or more characters. For example "12345" has length 5, fails the
					// first test, and shows the six-character message; "123456" passes and
					// submits.
					if(pw!=""&&pw.length()!=0&&pw.length()>5){//判断密码不能为空且长度足够
							startProgressDialog();
							onChagePhoneorEmail(user,codes,pw);
					}else if(pw.length()<6){
						Toast.makeText(MyApp.getApp(),getResources().getString(R.string.simple_password_six),0).show();
					}else{
						Toast.makeText(MyApp.getApp(),getResources().getString(R.string.differentpassword),0).show();
					}
				}
			});
	 }
		/**
		 * uid is the new phone number or email. The server call is asynchronous; the progress
		 * dialog shown by the caller is dismissed in every success and failure path below.
		 */
		private void onChagePhoneorEmail(final String uid, String code, String pwd){
			HttpAgent2.getInstance().OnChagePhoneorEmail(uid, code, pwd, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String responseString) {
					/*
					 * 修改手机或者邮箱
					 */
					stopProgressDialog();
					//判断是否为邮箱登录
					SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
					// The stored login name decides the outcome: Utils.isEmial tells whether the
					// user signs in with an email or a phone number.
					String name=sp.getString("USER_NAME", "");
					if(!isEmail){//修改的是手机
						// Changing the phone while logging in by email leaves the login name
						// valid. So only the cached Userbean and a "Phone" broadcast are updated
						// before closing; otherwise the login name itself changed and the user is
						// signed out.
						if(Utils.isEmial(name)){
							Userbean.setCellPhone(uid);
							MyApp.getInstance().sendBroad("Phone",2,uid);
							T.showShort(MyApp.getApp(), R.string.modify_success);
							finish();
						}else{
							T.showShort(MyApp.getApp(), R.string.modify_success);
							// Sign-out clears the saved name and password, deletes all
							// MessageModle rows, wipes the "zigbeemac" and "main" preference
							// files, empties DeviceManage, stops XlinkAgent, ends the analytics
							// profile, then restarts at LoginActivity.
							SharedPreferences sp2=getSharedPreferences("userInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor=sp2.edit();
							editor.putString("USER_NAME", "");
							editor.putString("PASSWORD", "");
							editor.commit();
							DataSupport.deleteAll(MessageModle.class);
							SharedPreferences zigbeemac = getSharedPreferences("zigbeemac", MODE_PRIVATE);
							SharedPreferences.Editor zigbeemaceditor = zigbeemac.edit();
							zigbeemaceditor.clear();
							zigbeemaceditor.commit();
							
							SharedPreferences zigbeemacs = getSharedPreferences("main", MODE_PRIVATE);
							SharedPreferences.Editor zigbeemaceditors = zigbeemacs.edit();
							zigbeemaceditors.clear();
							zigbeemaceditors.commit();
							DeviceManage.getInstance().clearAllDevice();
							// Fire-and-forget: the screen goes on to LoginActivity without
							// waiting. On failure, the status and body are passed to
							// HttpAgent2.Login.
							HttpAgent2.getInstance().onDeleteGCM(new TextHttpResponseHandler() {
								public void onSuccess(int arg0, Header[] arg1,
														String responseString) {
								 Log.i("onSuccess:", "onDeleteGCM:" + responseString.toString());
								}

								@Override
								public void onFailure(int i, Header[] arg1, String arg2, Throwable arg3) {
									Log.e("failure", "onDeleteGCM:" + arg2);
									HttpAgent2.getInstance().Login(ChangePhoneOrEmail.this,i,arg2);
								}
							});
							XlinkAgent.getInstance().stop();
							MobclickAgent.onProfileSignOff();
							Intent intent = new Intent(ChangePhoneOrEmail.this,LoginActivity.class);
							// NEW_TASK together with CLEAR_TASK drops the existing back stack, so
							// LoginActivity becomes the only activity. MainActivity.instance is
							// also finished explicitly.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							MainActivity.instance.finish();
						}
					}else{//修改邮箱
						// Mirror of the phone case: changing the email signs the user out only
						// when the email is the login name.
						if(Utils.isEmial(name)){
							//退出重新登录
							//清空SharePreferences内容
							SharedPreferences sp2=getSharedPreferences("userInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor=sp2.edit();
							editor.putString("USER_NAME", "");
							editor.putString("PASSWORD", "");
							editor.commit();
							DataSupport.deleteAll(MessageModle.class);
							SharedPreferences zigbeemac = getSharedPreferences("zigbeemac", MODE_PRIVATE);
							SharedPreferences.Editor zigbeemaceditor = zigbeemac.edit();
							zigbeemaceditor.clear();
							zigbeemaceditor.commit();
							
							SharedPreferences zigbeemacs = getSharedPreferences("main", MODE_PRIVATE);
							SharedPreferences.Editor zigbeemaceditors = zigbeemacs.edit();
							zigbeemaceditors.clear();
							zigbeemaceditors.commit();
							DeviceManage.getInstance().clearAllDevice();
							HttpAgent2.getInstance().onDeleteGCM(new TextHttpResponseHandler() {
								public void onSuccess(int arg0, Header[] arg1,String responseString) {
									Log.i("onSuccess:", "onDeleteGCM:" + responseString.toString());
								}
								@Override
								public void onFailure(int i, Header[] arg1, String arg2,
										Throwable arg3) {
									Log.e("failure", "onDeleteGCM:" + arg2);
									HttpAgent2.getInstance().Login(ChangePhoneOrEmail.this,i,arg2);
								}
							});
							XlinkAgent.getInstance().stop();
							MobclickAgent.onProfileSignOff();
							Intent intent = new Intent(ChangePhoneOrEmail.this,LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							MainActivity.instance.finish();
						}else{
							// The login name (a phone number) stays valid, so only the cached
							// email is updated and an "Email" broadcast sent.
							Userbean.setEmail(uid);
							MyApp.getInstance().sendBroad("Email",2,uid);
							//修改邮箱成功
							T.showShort(MyApp.getApp(), R.string.modify_success);
							finish();
						}
					}
				}
				// A status of 0 skips body parsing and shows the generic error. Otherwise the body
				// is read as {"error":{"code":n}}, and n picks the toast; a body that does not
				// parse falls back to the generic error.
				public void onFailure(int code, Header[] arg1, String arg2,Throwable arg3) {
					JLog.i("失败：" + arg2);
					if(code!=0){
						try {
							JSONObject jObject = new JSONObject(arg2);
							JSONObject errorObject = jObject.getJSONObject("error");
								int er = errorObject.getInt("code");
								// Only this branch also closes the screen, since resubmitting the
								// same number cannot succeed. The other codes keep it open for a
								// retry.
								if(er==4001005){//手机已注册
									Toast.makeText(MyApp.getApp(), R.string.phone_used, 0).show();
									stopProgressDialog();
									try {
										finish();
									} catch (Exception e) {
									}
								}else if(er==4001004){//验证码错误
									Toast.makeText(MyApp.getApp(), R.string.vfcode_error, 0).show();
									stopProgressDialog();
								}else if(er==4001003){//验证超时
									Toast.makeText(MyApp.getApp(), R.string.vfcode_timeout, 0).show();
									stopProgressDialog();
								}else{//其它错误
									T.showShort(MyApp.getApp(), R.string.operator_error);
									stopProgressDialog();
								}
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(MyApp.getApp(), R.string.operator_error);
							stopProgressDialog();
						}
					}else{
						T.showShort(MyApp.getApp(), R.string.operator_error);
						stopProgressDialog();
					}
				}
			});
		}
		/**
		 * 获取验证码
		 * */
		private void onGetCodeChage(final String uid){
			Log.i("ChangePhoneOrEmail","uid"+uid+"获取验证码");
			// On success the prompt toast ends with the value the code was sent to. Failures are
			// handed to Utils.showHttpConstant along with the status and body.
			HttpAgent2.getInstance().OnGetCodeChage(uid, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,String responseString) {
					 Log.i("onSuccess:", "onGetCodeChage:" + responseString.toString());
					 T.showToast(MyApp.getContext(),getResources().getString(R.string.phone_verify_prompt)+uid);
				}
				@Override
				public void onFailure(int httpcode, Header[] arg1, String arg2,Throwable arg3) {
					 Log.e("onFailure:", "onGetCodeChage:" + arg2);
					 Utils.showHttpConstant(ChangePhoneOrEmail.this, httpcode, arg2);
				}
			});
		}
		/**
		 * Email and pwdag are hidden, so phonenume takes both phone numbers and emails. The
		 * launching intent must carry extras, because getExtras() is dereferenced directly.
		 */
		private void init(){
			 imgback=(ImageButton)findViewById(R.id.zigbee_back);
			 imgok=(ImageButton)findViewById(R.id.zigbee_ok);
			 pwd=(ClearEditText)findViewById(R.id.user_pwd_enroll);
			 pwdag=(ClearEditText)findViewById(R.id.user_pwdag_enroll);
			 phonenume=(ClearEditText)findViewById(R.id.user_phoen_enroll);
			 code=(ClearEditText)findViewById(R.id.user_code_enroll);
			 Email=(ClearEditText)findViewById(R.id.user_maill_enroll);
			 textView=(TextView)findViewById(R.id.textView);
			 getcode=(Button)findViewById(R.id.btn_getcode);
			 btn_ok=(Button)findViewById(R.id.btn_ok_enroll);
			 title=(TextView)findViewById(R.id.zigbee_title);
			 Email.setVisibility(View.GONE);
			 pwdag.setVisibility(View.GONE);
			 Intent intent=getIntent();
			isEmail=intent.getExtras().getBoolean("isEmail");
			if(!isEmail){
				phonenume.setHint(getResources().getString(R.string.Please_phone_nume));
				title.setText(getResources().getString(R.string.modifyc_phone));
				// The SMS receiver is registered only in phone mode, since email codes never
				// arrive by text.
				inifilter(); 
			}else{
				phonenume.setHint(getResources().getString(R.string.Please_maill));
				title.setText(getResources().getString(R.string.modify_email));
			}
		}
		/**
		 * 初始化短信广播
		 */
		private void inifilter() {
			/* 短信接收的广播过滤器 */
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// The highest priority asks for this receiver to run before others for the same
			// ordered broadcast.
			filter.setPriority(Integer.MAX_VALUE);
			isRegisterBroadcast = true;
			registerReceiver(smsReceiver, filter);
		}
		
		
		@Override
		public void onDestroy() {
			if(isRegisterBroadcast){
				unregisterReceiver(smsReceiver);
				
			}
			CloseActivityClass.activityList.remove(this);
			super.onDestroy();
		}
		/**
		 * 用于接收短信広播
		 */
		BroadcastReceiver smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						byte[] pdu = (byte[]) obj;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						String message = sms.getMessageBody();
						JLog.d("短信内容", "message：" + message);
						String from = sms.getOriginatingAddress();
						JLog.d("短信来源", "from ：" + from);
						if (!TextUtils.isEmpty(from)) {
							String code = patternCode(message);
							if (!TextUtils.isEmpty(code)) {
								Message msg = new Message();
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("messagecode", code);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		/**
		 * Built during activity construction on the main thread, so handleMessage runs there and
		 * may touch the code field. A later message overwrites an earlier code.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 1:
					String codeMsg= msg.getData().getString("messagecode");
					Log.d("得到的code", codeMsg);
					code.setText(codeMsg);
					break;
				
				}
			}
		};
		/**
		 * 匹配短信中验证码的正则表达式
		 */
		private String patternCode(String patternContent) {
			// Returns the first six-digit run, or null for empty text or no match; the pattern is
			// compiled again on every call.
			if (!TextUtils.isEmpty(patternContent)) {
				Pattern p = Pattern.compile(patternCoder);
				Matcher matcher = p.matcher(patternContent);
				if (matcher.find()) {
					return matcher.group();
				}
			}
			return null;
		}
		
		/**
		 * Reuses an open dialog if there is one. stopProgressDialog nulls the field, so the next
		 * start builds a fresh dialog.
		 */
		private void startProgressDialog() {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.User_registration));
			}
			progressDialog.show();
		}
		private void stopProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		/* 定义一个倒计时的内部类 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				try {
					getcode.setText(getResources()
							.getString(R.string.againgetcode));
				} catch (Exception e) {
				}

				getcode.setClickable(true);
				getcode.setBackgroundResource(R.drawable.login_submit_on);

			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Runs each second: keeps the button disabled and shows whole seconds left. For
				// example, 42000 ms gives "42" followed by the SResend text.
				getcode.setBackgroundResource(R.drawable.login_submit_on_off);
				getcode.setClickable(false);

				try {
					getcode.setText(millisUntilFinished / 1000
							+ getResources().getString(R.string.SResend));
				} catch (Exception e) {
				}

			}
		}	
}
