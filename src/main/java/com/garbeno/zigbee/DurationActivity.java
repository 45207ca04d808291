/*
 * Lets the user pick one of five durations (0, 30, 60, 90 or 120) for the gateway whose MAC
 * arrives in the "device-mac" extra. A check image marks the current value. Tapping a row shows a
 * loading dialog and sends a command through ZgwManage. The mark moves, and the dialog closes,
 * only when a pipe broadcast from that gateway is parsed in defence. A "sendpipe" broadcast can
 * also close the dialog and show a failure tip. The receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationActivity extends SwipeBackActivity implements View.OnClickListener{

	private RelativeLayout time_0;
	private RelativeLayout time_30;
	private RelativeLayout time_60;
	private RelativeLayout time_90;
	private RelativeLayout time_120;

	private ImageView img_0;
	private ImageView img_30;
	private ImageView img_60;
	private ImageView img_90;
	private ImageView img_120;

	private ImageButton imgback;

	/**
	 * MAC of the gateway this screen configures, taken from the "device-mac" extra; pipe replies
	 * from other MACs are not parsed.
	 */
	private String Gwmac;
	/**
	 * Duration currently shown as selected. It starts from the "duration" extra and is replaced by
	 * each value the gateway reports.
	 */
	private int times;
	/**
	 * Lets onDestroy unregister only a receiver that intFilter actually registered.
	 */
	private boolean isRegisterBroadcast = false;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duration);
		CloseActivityClass.activityList.add(this);

		// intView runs first because inteven needs the views it finds. intFilter runs last so
		// Gwmac is already set when the receiver can first fire.
		intView();
		inteven();
		intTheme();
		intFilter();
	}


	/**
	 * Both pipe actions are handled the same way: the bytes are decoded as UTF-8 and parsed only
	 * when the sender MAC equals Gwmac. pipeData keeps the last payload whatever its MAC. Gwmac
	 * must be non-null here, since equals is called on it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (Gwmac.equals(mac)) {
						defence(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;

			} else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (Gwmac.equals(mac)) {
						defence(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;

			}else if(action.equals("sendpipe")){

				// For "sendpipe" the MAC is compared with Zigbee_Activity.getMac(), not Gwmac. On
				// a match the dialog closes for every status code: 10 is only logged, 5 and -100
				// show a failure or timeout tip, and other codes show nothing.
				int data = intent.getIntExtra("data", 0);

				if (Zigbee_Activity.getMac().equals(mac)) {
					stopProgressDialog();
					switch (data) {
					case 10:
						JLog.e("设备不在线");
						break;
					case 5:
						XlinkUtils.shortTips(getResources().getString(R.string.Controllingdevicefailed));
						break;
					case -100:
						XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
						break;
					default:
						break;
					}
				}
			}
		}
	};

	private void intFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.ACTION_NAME);
		myIntentFilter.addAction("sendpipe");
		// Set before registering so onDestroy knows to unregister.
		isRegisterBroadcast = true;

		// 注册
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when registered, then dismisses any open dialog before the window is
		// destroyed.
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		stopProgressDialog();
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Reads the duration from the "PL" object of a reply. For example, a reply whose PL holds 60
	 * under the key below closes the dialog, stores 60 in times and leaves only img_60 visible. A
	 * value outside 0, 30, 60, 90 and 120 hides every mark. Malformed JSON or a missing key is
	 * swallowed and leaves the dialog and marks unchanged.
	 */
	private void defence(String res) {
		try {
			JSONObject j_point = new JSONObject(res);
			// 原始数据点数据
			JSONObject j_data = j_point.getJSONObject("PL");
			int longtime = j_data.getInt("2.1.1.3.245");
			stopProgressDialog();
			times = longtime;
			setimgV();
			switch (longtime) {
			case 0:
				img_0.setVisibility(View.VISIBLE);
				break;
			case 30:
				img_30.setVisibility(View.VISIBLE);
				break;
			case 60:
				img_60.setVisibility(View.VISIBLE);
				break;
			case 90:
				img_90.setVisibility(View.VISIBLE);
				break;
			case 120:
				img_120.setVisibility(View.VISIBLE);
				break;
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Creates the dialog only when none exists and reuses it otherwise, so repeated taps show a
	 * single dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();
	}

	/**
	 * Dropping the reference makes the next startProgressDialog build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Raw bytes of the last pipe payload the receiver got, from any MAC.
	 */
	byte pipeData[];

	/**
	 * Tints the status bar white, making it translucent on API 19 and above, and enables swiping
	 * back from the left edge.
	 */
	private void intTheme() {

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.white);
		// 通知栏所需颜色
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	/**
	 * Hides all five marks. Callers run this before showing one, so at most one mark is visible.
	 */
	private void setimgV() {
		img_0.setVisibility(View.GONE);
		img_30.setVisibility(View.GONE);
		img_60.setVisibility(View.GONE);
		img_90.setVisibility(View.GONE);
		img_120.setVisibility(View.GONE);
	}

	private void inteven() {
		time_0.setOnClickListener(this);
		time_30.setOnClickListener(this);
		time_60.setOnClickListener(this);
		time_90.setOnClickListener(this);
		time_120.setOnClickListener(this);
		// The back button shows its pressed image on touch down; on touch up the screen closes and
		// the normal image is restored. Returning false lets the button's own handling run too.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.back_p);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.back);
				}
				return false;
			}
		});

	}

	private void intView() {
		time_0 = (RelativeLayout) findViewById(R.id.time_0);
		time_30 = (RelativeLayout) findViewById(R.id.time_30);
		time_60 = (RelativeLayout) findViewById(R.id.time_60);
		time_90 = (RelativeLayout) findViewById(R.id.time_90);
		time_120 = (RelativeLayout) findViewById(R.id.time_120);

		img_0 = (ImageView) findViewById(R.id.img_0);
		img_30 = (ImageView) findViewById(R.id.img_30);
		img_60 = (ImageView) findViewById(R.id.img_60);
		img_90 = (ImageView) findViewById(R.id.img_90);
		img_120 = (ImageView) findViewById(R.id.img_120);

		imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
		Intent intent = getIntent();
		Gwmac = intent.getStringExtra("device-mac");
		// A missing "duration" extra defaults to 0, so the 0 row is marked.
		times = intent.getIntExtra("duration", 0);
		setimgV();
		switch (times) {
		case 0:
			img_0.setVisibility(View.VISIBLE);
			break;
		case 30:
			img_30.setVisibility(View.VISIBLE);
			break;
		case 60:
			img_60.setVisibility(View.VISIBLE);
			break;
		case 90:
			img_90.setVisibility(View.VISIBLE);
			break;
		case 120:
			img_120.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sets or clears only the translucent status bit, then writes the attributes back to the
	 * window.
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
	@Override
	public void onClick(View v) {
		// Each row shows the loading dialog and sends the command built for its duration to Gwmac.
		// The mark does not move here; it moves only when the gateway's reply reaches defence.
		switch (v.getId()) {
		case R.id.time_0:
			startProgressDialog();
			String time0 = ZigbeeGW.SetZigbeeGW_Sound_time(0);
			ZgwManage.getInstance().sendData(time0, null, Gwmac);
			break;
		case R.id.time_30:
			startProgressDialog();
			String time30 = ZigbeeGW.SetZigbeeGW_Sound_time(30);
			ZgwManage.getInstance().sendData(time30, null, Gwmac);
			break;
		case R.id.time_60:
			startProgressDialog();
			String time60 = ZigbeeGW.SetZigbeeGW_Sound_time(60);
			ZgwManage.getInstance().sendData(time60, null, Gwmac);
			break;
		case R.id.time_90:
			startProgressDialog();
			String time90 = ZigbeeGW.SetZigbeeGW_Sound_time(90);
			ZgwManage.getInstance().sendData(time90, null, Gwmac);
			break;
		case R.id.time_120:
			startProgressDialog();
			String time120 = ZigbeeGW.SetZigbeeGW_Sound_time(120);
			ZgwManage.getInstance().sendData(time120, null, Gwmac);
			break;
		}
	}

}
