/*
 * First step of Wi-Fi setup for the device type passed as the "device-type" extra. initView stores
 * that type in a static field and chooses the background, title and animated hint for it. It also
 * keeps Next disabled until the checkbox is ticked. onRestart and onResume refresh a static Wi-Fi
 * flag from NetUtils. On Next, that flag and the type choose the next screen, and this one
 * finishes. Because type and wifi are static, they keep their values after this screen closes and
 * other code can read them through getType and isWifi.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.remote.RSmartlinkActivity;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.btn.SmoothCheckBox;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/*wifi配置第一步*/
public class Nextactivity extends SwipeBackActivity {

	private FButton btn_next;
	private ImageButton back;
	private ImageView finger;
	/**
	 * Static, so the last value set by any instance is shared and stays readable through getType
	 * after this screen closes.
	 */
	private static int type;
	private AnimationDrawable animationDrawable;
	private TextView texttext_name;
	private RelativeLayout nextrela;
	/**
	 * Static Wi-Fi state. It is refreshed on every onRestart and onResume, so it reflects the
	 * connection when the user returns from system settings.
	 */
	private static boolean wifi;
	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextsatr);
		CloseActivityClass.activityList.add(this);
		// initView must run first, because initEvent and initTheme dereference btn_next and back,
		// which it assigns.
		initView();
		initEvent();
		initTheme();

	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		btn_next.setShadowEnabled(false);
		btn_next.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 设置状态栏颜色
		tintManager.setStatusBarTintEnabled(true);
		// 设置状态栏资源
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 设置滑动返回界面参数
		setEdgeFromLeft();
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

	@Override
	protected void onRestart() {

		// When the user returns, onResume also runs after this, so the check happens twice;
		// onResume alone covers the first display.
		setWifi(NetUtils.isWifiConnected(Nextactivity.this));
		Log.i("onRestart", "" + isWifi());

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setWifi(NetUtils.isWifiConnected(Nextactivity.this));
		Log.i("onResume", "" + isWifi());

	}

	private void initEvent() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (isWifi()) {
					// Types 100 and 1044 go to RSmartlinkActivity. Any other type, such as 1041,
					// goes to Smartlinkactivity.
					if (Nextactivity.getType() != 100 && Nextactivity.getType() != 1044) {
						Intent intent = new Intent(Nextactivity.this, Smartlinkactivity.class);
						startActivity(intent);
						Nextactivity.this.finish();
					} else {
						Intent intent = new Intent(Nextactivity.this, RSmartlinkActivity.class);
						startActivity(intent);
						Nextactivity.this.finish();
					}
				} else {

					// Without Wi-Fi, every type goes to Nowifictivity.
					Intent intent = new Intent(Nextactivity.this, Nowifictivity.class);
					startActivity(intent);
					Nextactivity.this.finish();
				}
			}
		});

		// 返回
		back.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
	}

	private void initView() {
		btn_next = (FButton) findViewById(R.id.btn_next);
		back = (ImageButton) findViewById(R.id.img_btn_back_next_satr);
		finger = (ImageView) findViewById(R.id.img_finger);
		texttext_name = (TextView) findViewById(R.id.text_name);
		nextrela = (RelativeLayout) findViewById(R.id.nextrela);
		Bundle b = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key. 0 matches no branch below, so the layout
		// defaults stay.
		setType(b.getInt("device-type"));

		// The branches cover 1041, 769, 1042, 1043, 100 and 1044. Each casts the image's drawable
		// to AnimationDrawable and starts it; a drawable of another kind would throw
		// ClassCastException here.
		if (b.getInt("device-type") == 1041) {
			nextrela.setBackgroundResource(R.color.nextsatr);
			texttext_name.setText(R.string.smart_plug);
			finger.setImageResource(R.drawable.plug_finger_flsh);
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		} else if (b.getInt("device-type") == 769) {
			// Only this branch catches exceptions, so a failure while setting up the gateway hint
			// leaves the screen partly set up but still open.
			try {
				nextrela.setBackgroundResource(R.color.bg);
				texttext_name.setText(R.string.Intelligent_gateway);
				finger.setImageResource(R.drawable.finger_flsh);
				animationDrawable = (AnimationDrawable) finger.getDrawable();
				animationDrawable.start();
			} catch (Exception e) {

			}
		} else if (b.getInt("device-type") == 1042) {
			nextrela.setBackgroundResource(R.color.nextsatr);
			texttext_name.setText(R.string.Metering_Plug);
			finger.setImageResource(R.drawable.m_plug_finger_flsh);
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		} else if (b.getInt("device-type") == 1043) {
			nextrela.setBackgroundResource(R.color.bg);
			texttext_name.setText(R.string.Air);
			finger.setImageResource(R.drawable.finger_air);
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		} else if (b.getInt("device-type") == 100) {
			nextrela.setBackgroundResource(R.color.bg);
			texttext_name.setText(R.string.Remote);
			finger.setImageResource(R.drawable.flash_wifi_rc);
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		} else if (b.getInt("device-type") == 1044) {
			nextrela.setBackgroundResource(R.color.bg);
			texttext_name.setText(R.string.WIFI_GAS);
			finger.setImageResource(R.drawable.flash_ws2cg);
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		}

		SmoothCheckBox mycheckbox = (SmoothCheckBox) findViewById(R.id.mycheckbox);

		// Next stays disabled until the checkbox listener enables it.
		btn_next.setEnabled(false);

		mycheckbox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {

				// Keeps the button's enabled state equal to the checkbox state whenever the
				// checkbox changes.
				if (isChecked) {
					btn_next.setEnabled(true);
				} else {
					btn_next.setEnabled(false);
				}
			}

		});

	}

	/**
	 * Only back is consumed, closing with a slide-right transition.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int getType() {
		return type;
	}

	/**
	 * An instance method that writes the static field, so every other instance sees the change.
	 */
	public void setType(int type) {
		Nextactivity.type = type;
	}

	public static boolean isWifi() {
		return wifi;
	}

	/**
	 * An instance method that writes the static flag that isWifi reads in the Next handler.
	 */
	public void setWifi(boolean wifi) {
		Nextactivity.wifi = wifi;
	}

}
