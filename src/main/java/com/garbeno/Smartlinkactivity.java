/*
 * Runs the Wi-Fi setup screen for a device: it shows the phone's current network name, fills in a
 * saved password when that network matches the one stored, and lets the user start or stop a
 * SmartLinkManipulator session with a start button. While a session runs, six wave images pulse in
 * a staggered loop, the password field is locked and the button shows a stop label. The
 * isconncting flag and the saved pswdInputType are shared by the click handler, onSetupFailed, the
 * connect callbacks and onDestroy. Callbacks are posted onto the Handler hand, which also drives
 * the button label and the wave animations by message codes. When a device is found, the network
 * name and password are saved and the screen hands the device's MAC and type to Scanningdevice,
 * then closes.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.jiongbull.jlog.JLog;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.edittex.HidablePasswordEditText;
import com.evtera.CloseActivityClass;

import java.net.SocketException;
import java.net.UnknownHostException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Smartlinkactivity extends SwipeBackActivity {
	protected static final String TAG = null;
	private FButton m_startBtn;
	private SmartLinkManipulator sm;
	private SharedPreferences sp;
	private TextView ssid;
	private HidablePasswordEditText pswd_smartlink;
	private CheckBox showPwd;
	private ImageButton Img_back;
	/**
	 * One AnimationSet per wave view, aniSet for wave1 through aniSet6 for wave6, each built
	 * separately by getNewAnimationSet.
	 */
	private AnimationSet aniSet, aniSet2, aniSet3, aniSet4, aniSet5, aniSet6;
	private ImageView wave1, wave2, wave3, wave4, wave5, wave6,btn,device;
	private static final int ANIMATIONEACHOFFSET = 600;
	private RelativeLayout theme_table,set_layout;
	/**
	 * True while a session runs; the start button reads it to choose between starting and
	 * stopping. The stop click, onSetupFailed, the timeout callback, onConnectOk and onDestroy set
	 * it back to false.
	 */
	private boolean isconncting = false;
	/**
	 * The password field's input type saved just before the field is locked with input type 0;
	 * restored on stop, setup failure and timeout.
	 */
	private int pswdInputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlink);
		CloseActivityClass.activityList.add(this);
		setEdgeFromLeft();// 从左向右边滑动finish
		setOverrideExitAniamtion(false);
		// Holds WIFI_NAME and WIFI_PWM, written in onConnect once a device is found.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();
		aniSet4 = getNewAnimationSet();
		aniSet5 = getNewAnimationSet();
		aniSet6 = getNewAnimationSet();
		m_startBtn = (FButton) findViewById(R.id.btn_peizhi);
		ssid = (TextView) findViewById(R.id.ssid);
		ssid.setText(getSSid());
		pswd_smartlink = (HidablePasswordEditText) findViewById(R.id.pwd_smartlink);
		JLog.e(TAG,"getWIFI_NAME:"+sp.getString("WIFI_NAME", "")+
				"getSSid()"+getSSid());
		// The password is filled in only when the stored network name equals the current one, so a
		// password saved for another network is not offered.
		if (sp.getString("WIFI_NAME", "").equals(getSSid())) {
			
			pswd_smartlink.setText(sp.getString("WIFI_PWM", ""));
		}
		showPwd = (CheckBox) findViewById(R.id.showPwd);
		Img_back = (ImageButton) findViewById(R.id.img_btn_back_two);
		device = (ImageView) findViewById(R.id.device);
		//设备类型图片
		if(Nextactivity.getType()==0x411){
			device.setImageResource(R.drawable.plugsw);
		}else if(Nextactivity.getType()==0x301){
			device.setImageResource(R.drawable.gwsw);
		}
		else if(Nextactivity.getType()==0x412){
			device.setImageResource(R.drawable.m_plugsw);
		}
		//空气净化器
		else if(Nextactivity.getType()==0x413){
			device.setImageResource(R.drawable.air_entity_s);
		}
		//遥控器
		else if(Nextactivity.getType()==0x64){
			device.setImageResource(R.drawable.rc2);
		}
		
		wave1 = (ImageView) findViewById(R.id.wave1);
		wave2 = (ImageView) findViewById(R.id.wave2);
		wave3 = (ImageView) findViewById(R.id.wave3);
		wave4 = (ImageView) findViewById(R.id.wave4);
		wave5 = (ImageView) findViewById(R.id.wave5);
		wave6 = (ImageView) findViewById(R.id.wave6);
		// Pressing shows top_back; releasing swaps the image back and finishes with a slide
		// transition. Returning false lets the touch continue to the button's other handlers.
		Img_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					Img_back.setImageResource(R.drawable.top_back);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					Img_back.setImageResource(R.drawable.top_back1);
					Smartlinkactivity.this.finish();
				}
				return false;
			}
		});

		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pswd_smartlink
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());// 显示为明文
				} else {
					pswd_smartlink
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());// 显示为密文
				}
			}
		});
		m_startBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button toggles: the first click starts a session, the next one stops it.
				if (!isconncting) {
					isconncting = true;
					sm = SmartLinkManipulator.getInstence();
					vosobility();
					showWaveAnimation();
					String ss = getSSid();
					String ps = pswd_smartlink.getText().toString().trim();
					// Message 1 switches the button to the stop label.
					hand.sendEmptyMessage(1);
					// Input type 0 locks the password field while configuration runs. The input type
					// saved here unlocks it again.
					pswdInputType = pswd_smartlink.getInputType();
					pswd_smartlink.setInputType(0);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(pswd_smartlink.getWindowToken(), 0);

					// A failed setConnection is logged and reported, and Startconnection is then
					// not called.
					try {
						sm.setConnection(ss, ps, Smartlinkactivity.this);
						sm.Startconnection(callback);
					} catch (SocketException e) {
						e.printStackTrace();
						onSetupFailed();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						onSetupFailed();
					}

				} else {
					// Stop branch: unlocks the field, stops the session, and message 2 clears the
					// waves and restores the start label before the flag is cleared.
					pswd_smartlink.setInputType(pswdInputType);
					sm.StopConnection();
					hand.sendEmptyMessage(2);
					isconncting = false;
				}

			}
		});
		initTheme();
	}

	/**
	 * Colors the title bar, the layout and the button with the current theme's color and tints the
	 * status bar to match.
	 */
	private void initTheme() {
		// 获取主题  从而在进入应用时显现上次的主题
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		m_startBtn.setShadowEnabled(false);
		m_startBtn.setButtonColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		//精简状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			setTranslucentStatus(true);

		}
	    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
	    // 使用颜色资源
	    tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
	    setEdgeFromLeft();// 从左向右边滑动finish
		setOverrideExitAniamtion(false);
	}

	@TargetApi(19)

	private void setTranslucentStatus(boolean on) {

		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		if (on) {

		winParams.flags |= bits;

		} else {

		winParams.flags &= ~bits;

		}

		win.setAttributes(winParams);

		}
	/**
	 * Android reports a named network in double quotes, so a quoted value such as "HomeNet" comes
	 * back as HomeNet. A value of two characters or fewer is returned unchanged. Without a Wi-Fi
	 * service or connection info the result is an empty string.
	 */
	private String getSSid() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				String ssid = wi.getSSID();
				if (ssid.length() > 2 && ssid.charAt(0) == '"'
						&& ssid.charAt(ssid.length() - 1) == '"') {
					return ssid.substring(1, ssid.length() - 1);
				}
				return ssid;
			}
		}
		return "";
	}

	/**
	 * Each set scales its wave from 1.0 to 2.3 times about its center while fading alpha from 1 to
	 * 0.1, over 1800 ms, and both parts repeat forever.
	 */
	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1f, 0.10f);
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	/**
	 * Starts wave1 at once and the others through delayed handler messages 600 ms apart, at 0,
	 * 600, 1200, 1800, 2400 and 3000 ms. With an 1800 ms cycle, wave4 starts just as wave1 begins
	 * its second pulse, so the rings stay evenly spaced.
	 */
	private void showWaveAnimation() {
		wave1.startAnimation(aniSet);
		hand.sendEmptyMessageDelayed(546, 600);
		hand.sendEmptyMessageDelayed(819, 1200);
		hand.sendEmptyMessageDelayed(1092, 1800);
		hand.sendEmptyMessageDelayed(1365, 2400);
		hand.sendEmptyMessageDelayed(1638, 3000);
	}

	/**
	 * Makes all six waves visible before their animations start.
	 */
	private void vosobility() {
		wave1.setVisibility(View.VISIBLE);

		wave2.setVisibility(View.VISIBLE);

		wave3.setVisibility(View.VISIBLE);

		wave4.setVisibility(View.VISIBLE);

		wave5.setVisibility(View.VISIBLE);

		wave6.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all six waves, called after their animations are cleared.
	 */
	private void vosobilityGONE() {
		wave1.setVisibility(View.GONE);

		wave2.setVisibility(View.GONE);

		wave3.setVisibility(View.GONE);

		wave4.setVisibility(View.GONE);

		wave5.setVisibility(View.GONE);

		wave6.setVisibility(View.GONE);
	}

	/**
	 * Each wave repeats forever, so clearAnimation is what stops it.
	 */
	private void cancalWaveAnimation() {
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
		wave4.clearAnimation();
		wave5.clearAnimation();
		wave6.clearAnimation();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 点击返回键

		// Key code 4 is KEYCODE_BACK; the back key finishes with the same slide transition as the
		// back button and consumes the event.
		if (keyCode == 4) {
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Stops a running session so it does not outlive the screen. Then all pending messages and
		// posted runnables are removed, so delayed wave starts and callback work do not touch the
		// destroyed views.
		if (isconncting && sm != null) {
			sm.StopConnection();
			isconncting = false;
		}
		hand.removeCallbacksAndMessages(null);
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Runs when setConnection throws. It reports the failure, unlocks the field, resets the button
	 * and waves through message 2 and clears the flag so the next click starts again.
	 */
	private void onSetupFailed() {
		Toast.makeText(this, getResources().getString(R.string.Configurationfailed),
				Toast.LENGTH_SHORT).show();
		pswd_smartlink.setInputType(pswdInputType);
		hand.sendEmptyMessage(2);
		isconncting = false;
	}

	/**
	 * Runs on the thread that built the activity. Codes 1 and 2 set the stop and start states; the
	 * other codes start waves 2 to 6, sent by showWaveAnimation.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				m_startBtn.setText(getResources().getString(R.string.StopConfigurating));
				break;
			case 2:
				cancalWaveAnimation();
				m_startBtn.setText(getResources().getString(R.string.StartConfigurating));
				vosobilityGONE();
				break;
			case 546:
				wave2.startAnimation(aniSet2);
				break;
			case 819:
				wave3.startAnimation(aniSet3);
				break;
			case 1092:
				wave4.startAnimation(aniSet4);
				break;
			case 1365:
				wave5.startAnimation(aniSet5);
				break;
			case 1638:
				wave6.startAnimation(aniSet6);
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Each method posts its work to hand, so views are changed on the handler's thread whatever
	 * thread the manipulator calls back on.
	 */
	SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

		@Override
		public void onConnectTimeOut() {

			// Resets the same state as message 2, plus a failure toast and unlocking the password
			// field.
			hand.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(Smartlinkactivity.this, getResources().getString(R.string.Configurationfailed),
							Toast.LENGTH_SHORT).show();
					m_startBtn.setText(getResources().getString(R.string.StartConfigurating));
					pswd_smartlink.setInputType(pswdInputType);
					cancalWaveAnimation();
					vosobilityGONE();
					isconncting = false;

				}

			});
		}

		@Override
		public void onConnect(final ModuleInfo mi) {
			JLog.e("NEWMdule", mi.getModuleIP());
			hand.post(new Runnable() {
				private String Smartlink_activity;

				@Override
				public void run() {
					JLog.d(Smartlink_activity,
							"发现设备  " + mi.getMid() + "mac" + mi.getMac() + "IP"
									+ mi.getModuleIP());
					String ss = getSSid();
					String ps = pswd_smartlink.getText().toString().trim();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("WIFI_NAME", ss);
					editor.putString("WIFI_PWM", ps);
					editor.commit();
					JLog.e(TAG,"WIFI_NAME:" + ss);
					Bundle b = new Bundle();
					b.putSerializable("device-mac", mi.getMac());
					b.putSerializable("device-type", Nextactivity.getType());
					Intent intent = new Intent(Smartlinkactivity.this, Scanningdevice.class);
					intent.putExtras(b);
					startActivity(intent);
					Smartlinkactivity.this.finish();
				}
			});

		}

		@Override
		public void onConnectOk() {
			// Clears the flag so the next click starts a new session, and sets the button label.
			hand.post(new Runnable() {

				@Override
				public void run() {
					m_startBtn.setText("开始链接");
					isconncting = false;
				}
			});

		}

	};

	/**
	 * Counts from 0 to 100, sleeping 300 ms before each of the 101 steps and publishing each
	 * count, about 30.3 seconds in all, then returns null.
	 */
	static class DownLoadSigTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			/*
			 * 这个方法会在UI线程上返回。启动一个AsyncTask任务的时候，该方法首先被调用。
			 */
		}

		@Override
		protected String doInBackground(String... args) {
			for (int i = 0; i <= 100; i++) {
				try {
					// An interrupted sleep is printed and the loop goes on, so the count still
					// reaches 100.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			/*
			 * 这个方法会在UI线程上返回。在doInBackground()方法中调用 publishProgress()方法的时候都会调用onProgressUpdate()方法。
			 */
		}

	}
}
