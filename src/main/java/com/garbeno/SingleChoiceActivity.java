/*
 * Screen for picking one of two settings on a paired device: the display language, or the
 * temperature unit when the "islaguage" extra is false. On create it shows the current choice from
 * the extras, registers a receiver for pipe data and connection events, opens a progress dialog
 * and sends a query on a worker thread. Replies for this device's mac are parsed on another worker
 * thread into the shared choice field, and handler message 1 then moves the check mark and closes
 * the dialog on the UI thread. Tapping a row sends a set command, and the device's reply moves the
 * mark.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChoiceActivity extends SwipeBackActivity implements View.OnClickListener {
	private RelativeLayout setLayout;
	private RelativeLayout cNRe;
	private TextView cN;
	private ImageView imgCN;
	private RelativeLayout uSRe;
	private TextView uS;
	private ImageView imgUS;
	byte[] pipeData;
	/**
	 * Written by worker threads and read on the UI thread. Its meaning depends on mode: in
	 * language mode 1 marks the CN row, while in unit mode 1 marks the US row.
	 */
	private int choice;
	private ImageButton btnback;
	private ImageButton btnok;
	private TextView title;
	private Device device;
	private String mac;
	private RelativeLayout themetable;
	private RelativeLayout setlayout;
	private boolean isRegisterBroadcast = false;
	/**
	 * True selects language mode, false selects temperature-unit mode; it decides the labels, the
	 * JSON fields read and the commands sent.
	 */
	private boolean islaguge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choice);
		// initView must run before initEven, which uses the views and sets device; device must be
		// set before GetAirMess reads it.
		this.initView();
		this.initEven();
		initTheme();
		// The receiver is registered before the query goes out, so a fast reply is not missed.
		regFilter();
		startProgressDialog(getResources().getString(R.string.loading));
		Thread getTHPThread = new Thread(new GetAirMess());
		getTHPThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag ensures unregisterReceiver only runs after regFilter has registered the
		// receiver.
		if (isRegisterBroadcast == true) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both pipe actions are handled the same way; the mac extra tells which device the
			// payload came from.
			String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");

				pipeData = data;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// reached in practice.
					String res = new String(data, "UTF-8");
					// Payloads from other devices are dropped here.
					if (SingleChoiceActivity.this.mac.equals(macs)) {
						JsonAnalysis(res, macs);
					}
				} catch (UnsupportedEncodingException e) {

				}

			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");

				pipeData = data;
				try {
					String res = new String(data, "UTF-8");
					if (SingleChoiceActivity.this.mac.equals(macs)) {
						JsonAnalysis(res, macs);
					}
				} catch (UnsupportedEncodingException e) {

				}

			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				// Connection events only close the dialog. The fail and timeout events also show a
				// short tip.
				stopProgressDialog();
			} else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			} else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			}

		}
	};

	/**
	 * Three independent try blocks each look for a different key under "PL". A missing key throws
	 * JSONException and skips only that block. Each block that succeeds sets choice and posts
	 * message 1, so the last one to match decides the mark. Example: a PL holding only
	 * "2.1.1.7.250": 1 skips the first two blocks, then sets choice and Air2Activity.istmpec to 1,
	 * and the handler shows the US mark.
	 */
	private void JsonAnalysis(String res, String macs) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The object under this key is read for "language" in language mode or
					// "istmpec" in unit mode.
					JSONObject airms = new JSONObject(res).getJSONObject("PL").getJSONObject("2.1.1.7.248");
					if (islaguge) {
						if (airms.getString("language").equals("CN")) {
							choice = 1;
						} else {
							choice = 0;
						}
						mHandler.sendEmptyMessage(1);
					} else {

						if (airms.getInt("istmpec") == 1) {
							choice = 1;
						} else {
							choice = 0;
						}
						// Copies the unit into the static field on Air2Activity so that screen
						// sees the new value.
						Air2Activity.istmpec = choice;
						mHandler.sendEmptyMessage(1);
					}

				} catch (JSONException e) {

				}
				// This block runs in both modes: a string "CN" gives 1, and anything else gives 0.
				try {
					String company = new JSONObject(res).getJSONObject("PL").getString("2.1.1.7.247");
					if (company.equals("CN")) {
						choice = 1;
					} else {
						choice = 0;
					}
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {

				}
				try {
					// The number at the end of this key matches the 250 that onClick passes to
					// SetAirMessage.
					int tem_company = new JSONObject(res).getJSONObject("PL").getInt("2.1.1.7.250");
					if (tem_company == 1) {
						choice = 1;
					} else {
						choice = 0;
					}
					Air2Activity.istmpec = choice;
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {

				}
			}
		});
		thread.start();
	}

	/**
	 * Sends the 248 query through the static sender shared with Air2Activity. The answer comes
	 * back as a pipe broadcast, and JsonAnalysis reads it under the key ending in 248.
	 */
	class GetAirMess implements Runnable {

		@Override
		public void run() {
			String Message = AirDetector.GetAirMessage(248);
			Air2Activity.devicesend.sendData(Message.getBytes(), null, device.getXDevice());
		}

	}

	/**
	 * Created during activity construction, so it is bound to the UI thread. Worker threads post
	 * message 1 here because only that thread may change views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// The two modes map choice to rows in opposite ways, matching initEven: language 1
				// means CN, unit 0 means the CN row.
				if (islaguge) {
					if (choice == 1) {
						imgCN.setVisibility(View.VISIBLE);
						imgUS.setVisibility(View.GONE);
					} else {
						imgCN.setVisibility(View.GONE);
						imgUS.setVisibility(View.VISIBLE);
					}
				} else {
					if (choice == 0) {
						imgCN.setVisibility(View.VISIBLE);
						imgUS.setVisibility(View.GONE);
					} else {
						imgCN.setVisibility(View.GONE);
						imgUS.setVisibility(View.VISIBLE);
					}

				}

				break;
			}
			super.handleMessage(msg);

		}
	};
	private CustomProgressDialog progressDialog = null;

	/**
	 * A new dialog, and with it the message, is set only when none exists. If a dialog is still
	 * open, a later call keeps its text, e.g. "loading" stays when a row is tapped during the
	 * first query.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets the next start create a fresh dialog; when none is open,
			// the call does nothing.
			progressDialog = null;
		}
	}

	private void initTheme() {
		themetable = (RelativeLayout) findViewById(R.id.theme_table);
		setlayout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19; the tint manager then paints the status
		// bar in the theme colour.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	@SuppressLint("InlinedApi")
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

	private void initEven() {

		cNRe.setOnClickListener(this);
		uSRe.setOnClickListener(this);
		// The caller must supply extras: "device-mac", "islaguage", and "Choice" or "TChoice" for
		// the matching mode.
		Bundle b = getIntent().getExtras();
		mac = b.getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
		islaguge = b.getBoolean("islaguage");
		if (islaguge) {
			cN.setText(getResources().getString(R.string.CN));
			uS.setText(getResources().getString(R.string.US));
			title.setText(getResources().getString(R.string.Language_set));
			choice = b.getInt("Choice");
			if (choice == 1) {
				imgCN.setVisibility(View.VISIBLE);
				imgUS.setVisibility(View.GONE);
			} else {
				imgCN.setVisibility(View.GONE);
				imgUS.setVisibility(View.VISIBLE);
			}
		} else {
			cN.setText(getResources().getString(R.string.cCompany));
			uS.setText(getResources().getString(R.string.fCompany));
			title.setText(getResources().getString(R.string.temp_unit));
			choice = b.getInt("TChoice");
			if (choice == 1) {
				imgCN.setVisibility(View.GONE);
				imgUS.setVisibility(View.VISIBLE);
			} else {
				imgCN.setVisibility(View.VISIBLE);
				imgUS.setVisibility(View.GONE);
			}
		}

		// Swaps the image on press and finishes with a slide animation on release. Returning false
		// lets the event go on to other handlers.
		btnback.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (action == MotionEvent.ACTION_UP) {

					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		// Hidden because each row tap sends its choice at once.
		btnok.setVisibility(View.GONE);
	}

	private void initView() {
		setLayout = (RelativeLayout) findViewById(R.id.set_layout);
		cNRe = (RelativeLayout) findViewById(R.id.CN_re);
		cN = (TextView) findViewById(R.id.CN);
		imgCN = (ImageView) findViewById(R.id.img_CN);
		uSRe = (RelativeLayout) findViewById(R.id.US_re);
		uS = (TextView) findViewById(R.id.US);
		imgUS = (ImageView) findViewById(R.id.img_US);
		title = (TextView) findViewById(R.id.zigbee_title);
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		btnok = (ImageButton) findViewById(R.id.zigbee_ok);
	}

	/**
	 * The left row sends "CN" or unit value 0, and the right row sends "US" or 1. The mark is not
	 * changed here; it moves only when the device's reply is parsed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.CN_re:
			startProgressDialog(getResources().getString(R.string.sending));
			if (islaguge) {
				Air2Activity.devicesend.sendData(AirDetector.SetAirLanguage("CN").getBytes(), null, device.getXDevice());
			} else {
				Air2Activity.devicesend.sendData(AirDetector.SetAirMessage(250, 0).getBytes(), null,
						device.getXDevice());
			}
			break;
		case R.id.US_re:
			startProgressDialog(getResources().getString(R.string.sending));
			if (islaguge) {
				Air2Activity.devicesend.sendData(AirDetector.SetAirLanguage("US").getBytes(), null, device.getXDevice());
			} else {
				Air2Activity.devicesend.sendData(AirDetector.SetAirMessage(250, 1).getBytes(), null,
						device.getXDevice());
			}
			break;

		default:
			break;
		}
	}
}
