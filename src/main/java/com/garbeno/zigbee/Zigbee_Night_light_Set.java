/*
 * Shows and edits a Zigbee gateway's light timer and its two enable switches: a general one and a
 * door-linked one. onCreate runs init to bind views and register a receiver, then ineven to seed
 * state from the launching intent. It then sends a query to the gateway whose MAC
 * Zigbee_Activity.getMac returns and shows a loading dialog. Replies for that MAC go to defence,
 * which closes the dialog and overwrites the check marks, lighttimer, lgtimer and both switch
 * flags. Every switch change or preset tap sends one full command built from the timer and both
 * current flags, so those fields must stay in step.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Night_light_Set extends SwipeBackActivity implements
		View.OnClickListener {
	private ImageButton imgback;
	/**
	 * time_1, time_2, time_3 and time_5 are the rows for 60, 120, 180 and 240. The img_ views are
	 * their check marks, and one is shown at a time.
	 */
	private RelativeLayout time_1, time_2, time_3, time_5, Custom_time;
	private ToggleButton tbenable,wdoor_enable;
	private ImageView img_1, img_2, img_3, img_5;
	/**
	 * Local code for the selected timer, not seconds: 0 = none or a non-preset value held in
	 * lgtimer, 1 = 60, 2 = 120, 4 = 180, 3 = 240.
	 * The 180 and 240 codes are swapped against their order, so every switch on this field must
	 * keep this mapping.
	 */
	private int lighttimer = 0;
	/**
	 * Raw values from the launching intent. Only 1 and 0 act on a switch; any other value leaves
	 * it off, since isenable and iswdoorenable start false.
	 */
	private int lgenable,lgenable_door;
	/**
	 * Last timer value from the intent or a reply. It is sent as is while lighttimer is 0, so a
	 * reply carrying 90 is resent as 90 on the next switch change.
	 */
	private int lgtimer;
	byte[] pipeData;
	// 进度条
	private CustomProgressDialog progressDialog = null;
	/**
	 * Current switch states. Each command carries both, so changing one switch also resends the
	 * other's last known state.
	 */
	private boolean isenable,iswdoorenable;
	/**
	 * Set in init just before registering, and checked in onDestroy before unregistering.
	 */
	private boolean isRegisterBroadcast = false;
	/**
	 * Handles three actions. Async and sync pipe payloads are treated the same way and are applied
	 * only when the device-mac extra equals the current gateway MAC.
	 */
	private BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// 获取当前mac
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE))	// 透传数据(异步)
			{
				byte[] data = intent.getByteArrayExtra("data");
				String res;
				try {
					// The bytes are decoded before the MAC check; an unsupported encoding only
					// prints a stack trace.
					res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {

						defence(res);

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 保存当前接收到的透传数据
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC))	// 透传数据(同步)
			{
				byte[] data = intent.getByteArrayExtra("data");
				String res;
				try {
					res = new String(data, "UTF-8");

					if (Zigbee_Activity.getMac().equals(mac)) {

						defence(res);

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 保存当前接收到的透传数据
				pipeData = data;
			} else if (action.equals("sendpipe")) {

				// This action carries a send result code, defaulting to 0 when absent. Codes 0 and
				// any unlisted code only close the dialog.
				int code = intent.getIntExtra("data", 0);

				if (Zigbee_Activity.getMac().equals(mac)) {

					// The dialog is closed for every result code of this gateway, so a failed send
					// does not leave the spinner up.
					stopProgressDialog();

					switch (code) {
					case -100:
						XlinkUtils.shortTips(getResources().getString(
								R.string.SendTimeout));
						break;
					case 10:
						// 设备未在线
						JLog.e("设备不在线");
						break;
					case 5:
						// 设备执行失败
						XlinkUtils.shortTips(getResources().getString(
								R.string.Controllingdevicefailed));
						break;
					default:
						break;
					}

				}
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_night_light_set);
		// Added to a shared activity list and removed again in onDestroy.
		CloseActivityClass.activityList.add(this);
		// 初始化
		init();

		// Must run after init, because it uses the views that init looks up.
		ineven();

		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {

			// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
			setTranslucentStatus(true);
		}

		// Asks the gateway for its current settings. The reply comes back as a pipe broadcast
		// handled by defence, which also closes the dialog opened at the end of onCreate.
		String GetV = ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, "");
		ZgwManage.getInstance().sendData(GetV, null,
				Zigbee_Activity.getMac());

		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置状态栏的颜色，和你的app主题颜色一致就行了
		tintManager.setStatusBarTintResource(R.color.white);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		// Stays up until a reply or a sendpipe result for this MAC arrives, or the screen is
		// destroyed.
		startProgressDialog();
	}

	/**
	 * Reuses an existing dialog; a new one is created only after stopProgressDialog has cleared
	 * the field.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes repeat calls harmless and forces a fresh dialog on the next
			// start.
			progressDialog = null;
		}
	}

	/**
	 * Sets or clears only the translucent status-bar bit, so the other window flags are kept.
	 */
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
	 * Seeds timer and switch state from the extras lgtimer, lgenable and lgenable_door, then wires
	 * the listeners. A timer other than the four presets marks no row and leaves lighttimer at 0.
	 */
	private void ineven() {
		Intent intent = getIntent();
		lgtimer = intent.getIntExtra("lgtimer", 0);
		lgenable_door = intent.getIntExtra("lgenable_door", 0);
		lgenable = intent.getIntExtra("lgenable", 0);
		// For example, lgtimer 180 shows img_3 and stores code 4.
		switch (lgtimer) {
		case 60:
			img_1.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.GONE);
			img_3.setVisibility(View.GONE);
			img_5.setVisibility(View.GONE);
			lighttimer = 1;
			break;
		case 120:
			img_2.setVisibility(View.VISIBLE);
			img_1.setVisibility(View.GONE);
			img_3.setVisibility(View.GONE);
			img_5.setVisibility(View.GONE);
			lighttimer = 2;
			break;
		case 180:
			img_2.setVisibility(View.GONE);
			img_1.setVisibility(View.GONE);
			img_3.setVisibility(View.VISIBLE);
			img_5.setVisibility(View.GONE);
			lighttimer = 4;
			break;
		case 240:
			img_5.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.GONE);
			img_3.setVisibility(View.GONE);
			img_1.setVisibility(View.GONE);
			lighttimer = 3;
			break;
		default:
			break;
		}
		if(lgenable ==1){
			tbenable.setToggleOn();
			isenable = true;
		}else if(lgenable ==0){
			tbenable.setToggleOff();
			isenable = false;
		}
		if(lgenable_door ==1){
			wdoor_enable.setToggleOn();
			iswdoorenable = true;
		}else if(lgenable_door ==0){
			wdoor_enable.setToggleOff();
			iswdoorenable = false;
		}
		time_1.setOnClickListener(this);
		time_2.setOnClickListener(this);
		time_3.setOnClickListener(this);
		time_5.setOnClickListener(this);
		Custom_time.setOnClickListener(this);
		// Shows the pressed image on down and finishes on up. Returning false lets the button's
		// own touch handling still run.
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.back);
				}
				return false;
			}
		});

		// Re-applies the switches from the flags. With lgenable 2, isenable stayed false, so the
		// switch is set off here.
		if (!isenable) {
			tbenable.setToggleOff();
		} else {
			tbenable.setToggleOn();
		}
		if (!iswdoorenable) {
			wdoor_enable.setToggleOff();
		} else {
			wdoor_enable.setToggleOn();
		}
		// Stores the new door state, then resends the timer with both flags. For example, turning
		// it on with lighttimer 4 sends 180, isenable and true. Both branches differ only in the
		// flag they store.
		wdoor_enable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				String res;
				if (on) {
					iswdoorenable = true;
					switch (lighttimer) {
					case 0:
						res = ZigbeeGW.SetZigbeeGW_light_time(lgtimer, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 1:
						res = ZigbeeGW.SetZigbeeGW_light_time(60, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 2:
						res = ZigbeeGW.SetZigbeeGW_light_time(120, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 3:
						res = ZigbeeGW.SetZigbeeGW_light_time(240, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 4:
						res = ZigbeeGW.SetZigbeeGW_light_time(180, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					default:
						break;
					}
				} else {
					iswdoorenable = false;
					switch (lighttimer) {
					case 0:
						res = ZigbeeGW.SetZigbeeGW_light_time(lgtimer, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 1:
						res = ZigbeeGW.SetZigbeeGW_light_time(60, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 2:
						res = ZigbeeGW.SetZigbeeGW_light_time(120, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 3:
						res = ZigbeeGW.SetZigbeeGW_light_time(240, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 4:
						res = ZigbeeGW.SetZigbeeGW_light_time(180, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					default:
						break;
					}

				}
			}
		});
		// Same as the door switch but updates isenable. With lighttimer 0 the raw lgtimer is
		// resent, which is 0 if neither the intent nor a reply supplied a value.
		tbenable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				String res;
				if (on) {
					isenable = true;
					switch (lighttimer) {
					case 0:
						res = ZigbeeGW.SetZigbeeGW_light_time(lgtimer, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 1:
						res = ZigbeeGW.SetZigbeeGW_light_time(60, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 2:
						res = ZigbeeGW.SetZigbeeGW_light_time(120, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 3:
						res = ZigbeeGW.SetZigbeeGW_light_time(240, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 4:
						res = ZigbeeGW.SetZigbeeGW_light_time(180, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					default:
						break;
					}
				} else {
					isenable = false;
					switch (lighttimer) {
					case 0:
						res = ZigbeeGW.SetZigbeeGW_light_time(lgtimer, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 1:
						res = ZigbeeGW.SetZigbeeGW_light_time(60, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());

						break;
					case 2:
						res = ZigbeeGW.SetZigbeeGW_light_time(120, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 3:
						res = ZigbeeGW.SetZigbeeGW_light_time(240, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					case 4:
						res = ZigbeeGW.SetZigbeeGW_light_time(180, isenable,
								iswdoorenable);
						ZgwManage.getInstance().sendData(res, null,
								Zigbee_Activity.getMac());
						break;
					default:
						break;
					}

				}
			}
		});
	}

	/**
	 * Looks up the views, colours both switches from the current theme, and registers the
	 * receiver. It runs before the query in onCreate, so the receiver is already registered when
	 * the query goes out.
	 */
	private void init() {
		imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
		Custom_time = (RelativeLayout) findViewById(R.id.Custom_time);
		time_1 = (RelativeLayout) findViewById(R.id.time_1);
		time_2 = (RelativeLayout) findViewById(R.id.time_2);
		time_3 = (RelativeLayout) findViewById(R.id.time_3);
		time_5 = (RelativeLayout) findViewById(R.id.time_5);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		img_5 = (ImageView) findViewById(R.id.img_5);
		tbenable = (ToggleButton) findViewById(R.id.light_enable);
		wdoor_enable = (ToggleButton) findViewById(R.id.wdoor_enable);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		tbenable.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		wdoor_enable.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// Carries the send result code rather than a payload.
		myIntentFilter.addAction("sendpipe");
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Closes a still-open dialog as the screen goes away, before the receiver is unregistered.
		CloseActivityClass.activityList.remove(this);
		stopProgressDialog();
		super.onDestroy();
		// 解绑广播
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Parses a reply, reading the settings under PL from key 2.1.1.3.248 or 2.1.1.3.244. Each key
	 * is tried in its own block, so a missing key skips only that block, and if both are present
	 * the second one's values win. The dialog is closed first, so even an unparseable reply clears
	 * it.
	 */
	protected void defence(String res) {

		stopProgressDialog();
		try {
			JSONObject data = new JSONObject(res);
			JSONObject body = data.getJSONObject("PL");
			JSONObject gwzibgee = body.getJSONObject("2.1.1.3.248");
			// A missing lgtimer throws JSONException and skips the rest of this block, leaving
			// every mark and flag untouched.
			int lgtimer = gwzibgee.getInt("lgtimer");
			this.lgtimer = lgtimer;
			// An unknown timer value leaves the marks as they were and sets lighttimer to 0, so
			// the toggles resend lgtimer.
			switch (lgtimer) {
			case 60:
				img_1.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_5.setVisibility(View.GONE);
				lighttimer = 1;
				break;
			case 120:
				img_2.setVisibility(View.VISIBLE);
				img_1.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_5.setVisibility(View.GONE);
				lighttimer = 2;
				break;
			case 180:
				img_2.setVisibility(View.GONE);
				img_1.setVisibility(View.GONE);
				img_3.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.GONE);
				lighttimer = 4;
				break;
			case 240:
				img_5.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_1.setVisibility(View.GONE);
				lighttimer = 3;
				break;
			default:
				lighttimer = 0;
				break;
			}
			// The timer is applied before lgenable is read, so a reply with lgtimer but no
			// lgenable still updates the marks and lighttimer.
			int enable = gwzibgee.getInt("lgenable");
			if(enable ==1){
				tbenable.setToggleOn();
				isenable = true;
			}else if(enable ==0){
				tbenable.setToggleOff();
				isenable = false;
			}
			// lgenable_door is optional. Its own catch keeps the timer and enable state already
			// applied when the key is absent.
			try {
				int wdoorenable = gwzibgee.getInt("lgenable_door");
				JLog.i("wdoorenable:"+wdoorenable);
				if(wdoorenable ==1){
					wdoor_enable.setToggleOn();
					iswdoorenable = true;
				}else if(wdoorenable ==0){
					wdoor_enable.setToggleOff();
					iswdoorenable = false;
				}
			} catch (Exception e) {
			}
		} catch (JSONException e) {

		}
		try {
			JSONObject data = new JSONObject(res);
			JSONObject body = data.getJSONObject("PL");
			JSONObject gwzibgee = body.getJSONObject("2.1.1.3.244");
			int lgtimer = gwzibgee.getInt("lgtimer");
			this.lgtimer = lgtimer;
			// Same mapping as the first block; for example, 240 shows img_5 and stores code 3.
			switch (lgtimer) {
			case 60:
				img_1.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_5.setVisibility(View.GONE);
				lighttimer = 1;
				break;
			case 120:
				img_2.setVisibility(View.VISIBLE);
				img_1.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_5.setVisibility(View.GONE);
				lighttimer = 2;
				break;
			case 180:
				img_2.setVisibility(View.GONE);
				img_1.setVisibility(View.GONE);
				img_3.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.GONE);
				lighttimer = 4;
				break;
			case 240:
				img_5.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
				img_1.setVisibility(View.GONE);
				lighttimer = 3;
				break;
			default:
				lighttimer = 0;
				break;
			}
			int enable = gwzibgee.getInt("lgenable");
			if(enable ==1){
				tbenable.setToggleOn();
				isenable = true;
			}else if(enable ==0){
				tbenable.setToggleOff();
				isenable = false;
			}
			try {
				int wdoorenable = gwzibgee.getInt("lgenable_door");
				if(wdoorenable ==1){
					wdoor_enable.setToggleOn();
					iswdoorenable = true;
				}else if(wdoorenable ==0){
					wdoor_enable.setToggleOff();
					iswdoorenable = false;
				}
			} catch (Exception e) {
			}
		} catch (JSONException e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			finish(); // 结束Activity&从栈中移除该Activity
			return true;
		}
		// Other keys reach the default handling; back simply closes the screen.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each preset row sends its timer with both current flags and stores its code. The check
		// marks are not moved here; they change only in ineven or when defence handles a reply.
		switch (v.getId()) {
		case R.id.time_1:
			String res = ZigbeeGW.SetZigbeeGW_light_time(60, isenable,
					iswdoorenable);
			ZgwManage.getInstance().sendData(res, null,
					Zigbee_Activity.getMac());
			lighttimer = 1;
			break;
		case R.id.time_2:
			res = ZigbeeGW.SetZigbeeGW_light_time(120, isenable,
					iswdoorenable);
			ZgwManage.getInstance().sendData(res, null,
					Zigbee_Activity.getMac());
			lighttimer = 2;
			break;
		case R.id.time_3:
			res = ZigbeeGW.SetZigbeeGW_light_time(180, isenable,
					iswdoorenable);
			ZgwManage.getInstance().sendData(res, null,
					Zigbee_Activity.getMac());
			lighttimer = 4;
			break;
        // The fourth row sends 240 and stores code 3, not 4.
        case R.id.time_5:
        	res = ZigbeeGW.SetZigbeeGW_light_time(240, isenable,
					iswdoorenable);
			ZgwManage.getInstance().sendData(res, null,
					Zigbee_Activity.getMac());
			lighttimer = 3;
			break;
        case R.id.Custom_time:
			// Opens the custom time screen without extras, and no result is read back. A custom
			// value reaches this screen only through a later reply handled by defence.
			Intent intent = new Intent(this, Zigbee_Custom_time.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
