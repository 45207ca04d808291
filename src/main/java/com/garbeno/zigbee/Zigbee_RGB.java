/*
 * Shows one colour bulb behind a gateway and switches it. The starting state comes from the intent
 * extras and is drawn by show() before any reply. A tap sends the opposite of isOn() for output
 * port 1 and opens a sending dialog. That dialog closes when Changestate finds this bulb's keys in
 * a reply, or when a nonzero "sendpipe" code arrives. The onoff, level and colour fields are
 * shared by the receiver and show().
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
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
 * Zigbee colour bulb (type 1) behind a gateway: a tap on the bulb switches it (output port 1); the
 * brightness and colour it reports are shown. The state follows the gateway's
 * "2.1.1.3.1.30.<index>.1" and "2.1.1.3.1.0.<index>" replies.
 */
public class Zigbee_RGB extends SwipeBackActivity {
	/**
	 * This is the gateway address from "GatewayMac". When it is null, the receiver ignores every
	 * broadcast.
	 */
	private String mac;
	private int Index;
	/** onoff 1 or 5 is lit, as in the device list. */
	private int onoff, level, red, green, blue;
	private ImageView bulb;
	private TextView state, levelText;
	private ImageButton imgback;
	private CustomProgressDialog progressDialog = null;
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbee_rgb);
		CloseActivityClass.activityList.add(this);
		Intent intent = getIntent();
		mac = intent.getStringExtra("GatewayMac");
		Index = intent.getIntExtra("Index", 0);
		onoff = intent.getIntExtra("onoff", 0);
		level = intent.getIntExtra("level", 0);
		red = intent.getIntExtra("R", 0);
		green = intent.getIntExtra("G", 0);
		blue = intent.getIntExtra("B", 0);
		((TextView) findViewById(R.id.zigbee_title)).setText(intent.getStringExtra("Name"));
		bulb = (ImageView) findViewById(R.id.rgb_bulb);
		state = (TextView) findViewById(R.id.rgb_state);
		levelText = (TextView) findViewById(R.id.rgb_level);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		show();
		bulb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No field changes here. The picture changes only when the gateway reports the new
				// onoff value.
				ZgwManage.getInstance().sendData(ZigbeeGW.SetZigbeeGW_Plug(Index, 1, !isOn()), null, mac);
				startProgressDialog();
			}
		});
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		initTheme();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction("sendpipe");
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mac == null || !mac.equals(intent.getStringExtra("device-mac")))
				return;
			if (intent.getAction().equals("sendpipe")) {
				// A code of 0 keeps the dialog open, waiting for the state reply. -100 and 5 show
				// a tip, and any other nonzero code just closes the dialog.
				int code = intent.getIntExtra("data", 0);
				if (code != 0) {
					stopProgressDialog();
					if (code == -100) {
						XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
					} else if (code == 5) {
						XlinkUtils.shortTips(getResources().getString(R.string.Controllingdevicefailed));
					}
				}
				return;
			}
			try {
				// Replies that cannot be decoded or parsed are dropped, and the dialog stays as it
				// is.
				Changestate(new String(intent.getByteArrayExtra("data"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
			}
		}
	};

	protected void Changestate(String res) throws JSONException {
		JSONObject PL = new JSONObject(res).getJSONObject("PL");
		// For example, Index 3 gives the port key "2.1.1.3.1.30.3.1" and the object key
		// "2.1.1.3.1.0.3".
		String port = "2.1.1.3.1.30." + Index + ".1";
		JSONObject o = PL.optJSONObject("2.1.1.3.1.0." + Index);
		// A reply about another device leaves both the dialog and the screen untouched.
		if (!PL.has(port) && o == null)
			return;
		// When both keys are present, the port value is applied first, and the object's "onoff"
		// overrides it if present.
		if (PL.has(port)) {
			onoff = PL.getInt(port);
		}
		if (o != null) {
			onoff = o.optInt("onoff", onoff);
			level = o.optInt("level", level);
			red = o.optInt("colorRed", red);
			green = o.optInt("colorGreen", green);
			blue = o.optInt("colorBlue", blue);
		}
		stopProgressDialog();
		show();
	}

	private boolean isOn() {
		// Any other value, such as 0, counts as off.
		return onoff == 1 || onoff == 5;
	}

	private void show() {
		bulb.setImageResource(isOn() ? R.drawable.smartlight_on : R.drawable.smartlight_off);
		if (isOn()) {
			// The tint uses the reported colour only while the bulb is lit; for example, 255, 0, 0
			// tints it red.
			bulb.setColorFilter(Color.rgb(red, green, blue));
		} else {
			bulb.clearColorFilter();
		}
		state.setText(getResources().getString(isOn() ? R.string.zgw_light_on : R.string.zgw_light_off));
		// The level is appended as the raw number from the gateway or the intent.
		levelText.setText(getResources().getString(R.string.zgw_brightness) + level);
	}

	private void startProgressDialog() {
		// A second tap reuses the open dialog instead of stacking a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// The field is cleared so that the next tap creates a fresh dialog.
			progressDialog = null;
		}
	}

	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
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
