/*
 * Lets the user set how long the gateway's night light stays on, in minutes and seconds, for the
 * gateway given by Zigbee_Activity.getMac(). onCreate first asks the gateway for its
 * ZigbeeGW.ZIGBEE settings and shows a loading dialog. mBroadcastReceiver then fills both pickers
 * and the two switch fields and sets isLightRead. The OK button sends the new time together with
 * those stored switches, but only after that read has arrived.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A night light time of the user's own (minutes and seconds) for the gateway at
 * Zigbee_Activity.getMac(). It reads the gateway's night light settings first, so that the light and
 * door switches are sent back unchanged with the new time.
 */
public class Zigbee_Custom_time extends SwipeBackActivity {
	private NumberPicker minute, second;
	/**
	 * These hold the last values read from the gateway and start at 0; OK sends each one as true
	 * only when it equals 1.
	 */
	private int lgenable, lgenable_door;
	private ImageButton imgback;
	private CustomProgressDialog progressDialog = null;
	private boolean isRegisterBroadcast = false;
	/**
	 * This is set only after a reply has been parsed. Until then OK does nothing, so a send cannot
	 * push the default 0 switches to the gateway.
	 */
	private boolean isLightRead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbee_custom_time);
		CloseActivityClass.activityList.add(this);
		minute = (NumberPicker) findViewById(R.id.custom_minute);
		second = (NumberPicker) findViewById(R.id.custom_second);
		// The minimum stays at the NumberPicker default of 0, so the longest time that can be
		// picked is 59 * 60 + 59 = 3599 seconds.
		minute.setMaxValue(59);
		second.setMaxValue(59);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The back icon changes while pressed, and the screen finishes on release;
				// returning false lets the view's default touch handling go on.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		findViewById(R.id.zigbee_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, 2 minutes and 30 seconds gives 150 seconds.
				int seconds = minute.getValue() * 60 + second.getValue();
				// A zero time, or settings not yet read, is ignored without any message, and the
				// screen stays open.
				if (seconds > 0 && isLightRead) {
					ZgwManage.getInstance().sendData(ZigbeeGW.SetZigbeeGW_light_time(seconds, lgenable == 1,
							lgenable_door == 1), null, Zigbee_Activity.getMac());
					finish();
				}
			}
		});
		initTheme();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// Send results also arrive on "sendpipe"; they only close the loading dialog.
		myIntentFilter.addAction("sendpipe");
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
		// The reply comes back through mBroadcastReceiver, which fills the screen.
		ZgwManage.getInstance().sendData(ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, ""), null, Zigbee_Activity.getMac());
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
	}

	/** Any reply or send result of the gateway ends the wait; "2.1.1.3.248" or "2.1.1.3.244" fills the screen. */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other gateways, or with no "device-mac" extra, are dropped before the
			// dialog is touched.
			if (!Zigbee_Activity.getMac().equals(intent.getStringExtra("device-mac")))
				return;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (intent.getAction().equals("sendpipe"))
				return;
			try {
				JSONObject PL = new JSONObject(new String(intent.getByteArrayExtra("data"), "UTF-8")).getJSONObject("PL");
				// The ZigbeeGW.ZIGBEE key is preferred, with "2.1.1.3.244" as the fallback. If
				// neither key is present, a JSONException is thrown and swallowed, so the pickers
				// stay as they are and isLightRead stays false.
				JSONObject light = PL.has(ZigbeeGW.ZIGBEE) ? PL.getJSONObject(ZigbeeGW.ZIGBEE) : PL.getJSONObject("2.1.1.3.244");
				int lgtimer = light.getInt("lgtimer");
				// Minutes are capped to fit the picker. A lgtimer of 3725 gives 62, which is
				// capped to 59, and 3725 % 60 is 5, so 59:05 is shown. OK would then send 3545.
				minute.setValue(Math.min(lgtimer / 60, 59));
				second.setValue(lgtimer % 60);
				// A missing key keeps the value already held.
				lgenable = light.optInt("lgenable", lgenable);
				lgenable_door = light.optInt("lgenable_door", lgenable_door);
				isLightRead = true;
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
			}
		}
	};

	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// From API 19 the status bar is made translucent so that the tint manager's theme colour
		// shows behind it.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
