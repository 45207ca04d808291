/*
 * Shows a device's upper temperature alarm threshold and its on/off switch, and lets the user
 * change them. On create it reads starting values from the launching intent's extras, registers a
 * broadcast receiver, and sends a query for key "2.1.1.9.24" on a background thread through
 * GasActivity.devicesend. Replies for this device's MAC reach getthpsetting, which stores values
 * in fields and posts to mHandler so the toggles are redrawn on the UI thread. Toggling or picking
 * a value writes the fields and starts SetTempAlarm. The progress dialog opened before each send
 * is closed by a reply or by a connection or timeout broadcast.
 */
package com.garbeno.gas.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 温度告警设置界面
 */
public class GasTempAlarmActivity extends SwipeBackActivity implements View.OnClickListener {

	private RelativeLayout btnTempUp;
	private ToggleButton tempUpTogb;
	private TextView tTempUp;
	private RelativeLayout btnTempLow;
	private ToggleButton tempLowTogb;
	private TextView tTempLow;
	private RelativeLayout btnHumUp;
	private ToggleButton humUpTogb;
	private TextView tHumUp;
	private RelativeLayout btnHumLow;
	private ToggleButton humLowTogb;
	private TextView tHumLow;
	private TextView title;
	private ImageButton btnback;
	private ImageButton btnok;
	private TextView textView13;
	private TextView tv_ccc;

	private OptionsPickerView pvOptions;

	
	private Device device;
	
	/**
	 * initView replaces these defaults with intent extras, and Bundle.getInt yields 0 for a
	 * missing key.
	 */
	private int t_ckup = 100;
	private int t_cklow = -10;
	

	/**
	 * Alarm flags: 1 means enabled and 0 means disabled. Toggles and pickers set them, and
	 * mHandler reads any non-zero value as on.
	 */
	private int ist_ckvalid_up;
	private int ist_ckvalid_low;
	private int ish_ckvalid_up;
	private int ish_ckvalid_low;

	private RelativeLayout themetable;
	private RelativeLayout setlayout;
	/**
	 * Holds the last raw payload from either pipe broadcast. It is stored before the MAC check, so
	 * it may belong to another device.
	 */
	byte[] pipeData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airthpalarm);
		CloseActivityClass.activityList.add(this);
		initView();
		initEven();
		initTheme();
		regFilter();
		// The dialog stays up until a reply or a connection or timeout broadcast closes it.
		startProgressDialog();
		Thread getTHPThread = new Thread(new GetTHPThread());
		getTHPThread.start();
	}
	
	/**
	 * regFilter sets this flag, so onDestroy only unregisters a receiver that was registered.
	 */
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
		if(isRegisterBroadcast){
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * Parses in two passes. RC equal to 0 closes the dialog, shows a tip and returns. If the first
	 * parse fails, it falls through to the second.
	 */
	private void getthpsetting(String res, String macs){
		try {
			JSONObject json = new JSONObject(res);
			int RC = json.getInt("RC");
			if (RC == 0) {
				stopProgressDialog();
				XlinkUtils.shortTips(getString(R.string.Itswarmingup));
				return;
			}
		} catch (Exception e) {

		}
		
		
	
		
		try {
			JSONObject json = new JSONObject(res);
			// A missing "PL" throws JSONException into the outer catch, so no message is sent and
			// the dialog stays open.
			JSONObject PLjson = json.getJSONObject("PL");
			
			// getInt throws when "2.1.1.9.24" holds an object. So message 2 (close dialog only) is
			// sent just when that key is a plain number.
			try {
				PLjson.getInt("2.1.1.9.24");
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {

			}

			try {
				// Fields are read one at a time, so a missing key stops the reading and keeps the
				// values already assigned.
				JSONObject OID = PLjson.getJSONObject("2.1.1.9.24");
				
				t_ckup = OID.getInt("t_ckup");
				t_cklow = OID.getInt("t_cklow");
				
				ist_ckvalid_up = OID.getInt("t_ckvalid_up");
				ist_ckvalid_low = OID.getInt("t_ckvalid_low");
			} catch (Exception e) {

			}
			// Message 1 is sent even if the object branch failed, so the handler redraws from
			// whatever the fields hold now.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);

		} catch (JSONException e) {

		}
	}

	/**
	 * Both pipe actions are handled the same way, and a payload is parsed only when its
	 * "device-mac" extra equals this device's MAC.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if(device.getMacAddress().equals(macs)){
					try {
						String res = new String(data, "UTF-8");
						getthpsetting(res, macs);
					} catch (UnsupportedEncodingException e) {
						
					}
				}
			}else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if(device.getMacAddress().equals(macs)){
					try {
						String res = new String(data, "UTF-8");
						getthpsetting(res, macs);
					} catch (UnsupportedEncodingException e) {
						
					}
				}
			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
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

	/**
	 * 设置主题
	 */
	private void initTheme() {
		themetable = (RelativeLayout)findViewById(R.id.theme_table);
		setlayout = (RelativeLayout)findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on. The tint manager then paints the theme
		// colour behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft(); // 设置右滑结束
		setOverrideExitAniamtion(false); // 去除finish时跳转时的动画
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only this bit, and AND with its complement clears only this bit, so other
			// window flags are left unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		
	}

	private void initEven() {
		btnTempUp.setOnClickListener(this);
		btnTempLow.setOnClickListener(this);
		btnHumUp.setOnClickListener(this);
		btnHumLow.setOnClickListener(this);
		// Back acts on ACTION_UP by finishing with a slide animation. Returning false lets the
		// button keep handling the event.
		btnback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					GasTempAlarmActivity.this.finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		btnok.setVisibility(View.GONE);
		// Each temperature toggle records its flag and then sends the settings again through
		// SetTempAlarm.
		tempUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			public void onToggle(boolean on) {
				if (on) {
					ist_ckvalid_up = 1;
				} else {
					ist_ckvalid_up = 0;
				}
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});
		tempLowTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				if (on) {
					ist_ckvalid_low = 1;
				} else {
					ist_ckvalid_low = 0;
				}
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});
		// The humidity listeners only record their flag, and neither starts a send thread.
		humUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			public void onToggle(boolean on) {
				if (on) {
					ish_ckvalid_up = 1;
				} else {
					ish_ckvalid_up = 0;
				}
				startProgressDialog();
			}
		});
		humLowTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			public void onToggle(boolean on) {
				if (on) {
					ish_ckvalid_low = 1;
				} else {
					ish_ckvalid_low = 0;
				}
			}
		});
	}

	private RelativeLayout setLayout;
	/**
	 * Hides every row except the upper temperature one, then loads the device and all thresholds
	 * from the extras by the "device-mac" key.
	 */
	private void initView() {
		setLayout = (RelativeLayout)findViewById(R.id.set_layout);
		btnTempUp = (RelativeLayout) findViewById(R.id.btn_temp_up);
		tempUpTogb = (ToggleButton) findViewById(R.id.temp_up_togb);
		tTempUp = (TextView) findViewById(R.id.t_temp_up);
		btnTempLow = (RelativeLayout) findViewById(R.id.btn_temp_low);
		tempLowTogb = (ToggleButton) findViewById(R.id.temp_low_togb);
		tTempLow = (TextView) findViewById(R.id.t_temp_low);
		btnHumUp = (RelativeLayout) findViewById(R.id.btn_hum_up);
		humUpTogb = (ToggleButton) findViewById(R.id.hum_up_togb);
		tHumUp = (TextView) findViewById(R.id.t_hum_up);
		btnHumLow = (RelativeLayout) findViewById(R.id.btn_hum_low);
		humLowTogb = (ToggleButton) findViewById(R.id.hum_low_togb);
		tHumLow = (TextView) findViewById(R.id.t_hum_low);
		title = (TextView) findViewById(R.id.zigbee_title);
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		btnok = (ImageButton) findViewById(R.id.zigbee_ok);

		textView13 = (TextView) findViewById(R.id.textView13);

		tv_ccc = (TextView) findViewById(R.id.tv_ccc);
		tv_ccc.setVisibility(View.GONE);
		tTempUp.setVisibility(View.VISIBLE);
		btnHumUp.setVisibility(View.GONE);
		btnHumLow.setVisibility(View.GONE);
		btnTempLow.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.temalarmset));
		textView13.setText(getResources().getString(R.string.TemperatureAlarm));
		// The upper row's label shows this fixed range text. mHandler does not overwrite it.
		tTempUp.setText("( 55°C-70°C )");
		Bundle b = getIntent().getExtras();
		String mac = b.getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
		ist_ckvalid_up = b.getInt("t_ckvalid_up");
		ist_ckvalid_low = b.getInt("t_ckvalid_low");
		ish_ckvalid_up = b.getInt("h_ckvalid_up");
		ish_ckvalid_low = b.getInt("h_ckvalid_low");
		t_ckup = b.getInt("t_ckup");
		t_cklow = b.getInt("t_cklow");
		h_ckup = b.getInt("h_ckup");
		h_cklow = b.getInt("h_cklow");
	}

	
	
	private CustomProgressDialog progressDialog = null;
	/**
	 * The dialog is created on first use and reused while it is open. Exceptions from show, such
	 * as a window already gone, are swallowed.
	 */
	private void startProgressDialog() {
		try {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.sending));
			}
			progressDialog.show();
		} catch (Exception e) {

		}
	}
	private void stopProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference makes the next start create a fresh dialog.
				progressDialog = null;
			}
		} catch (Exception e) {

		}
	}
	
	
	/**
	 * The Handler is created during construction on the UI thread, so it uses that thread's
	 * looper, and worker or receiver code can post view updates safely. Case 1 redraws labels and
	 * all four toggles from the fields. Case 2 only closes the dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				tTempLow.setText(" :" + t_cklow);
				tHumUp.setText(" :" + h_ckup);
				tHumLow.setText(" :" + h_cklow);
				if (ist_ckvalid_up != 0) {
					tempUpTogb.setToggleOn();
				} else {
					tempUpTogb.setToggleOff();
				}
				if (ish_ckvalid_up != 0) {
					humUpTogb.setToggleOn();
				} else {
					humUpTogb.setToggleOff();
				}
				if (ist_ckvalid_low != 0) {
					tempLowTogb.setToggleOn();
				} else {
					tempLowTogb.setToggleOff();
				}
				if (ish_ckvalid_low != 0) {
					humLowTogb.setToggleOn();
				} else {
					humLowTogb.setToggleOff();
				}
				break;
			case 2:
				stopProgressDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Humidity defaults, which initView overwrites from the extras.
	 */
	private int h_ckup = 99;
	private int h_cklow = 1;

	/**
	 * 选择温度
	 * 
	 * @param isup
	 * @param up
	 * @param low
	 */
	private void showT(final boolean isup, int up, int low, String title) {
		pvOptions = new OptionsPickerView(this);

		final ArrayList<String> options2Items_01 = new ArrayList<String>();

		// With both values at their defaults the list is -10..100, which is 111 items. Otherwise
		// the upper picker lists low+1..100 and the lower picker lists -10..up-1, so the upper
		// value stays above the lower one. For example, low 20 gives the upper list 21..100, and
		// up 60 sits at index 39.
		if (low == -10 && up == 100) {
			for (int i = -10; i < 101; i++) {
				options2Items_01.add("" + i);
			}
		} else {
			if (isup) {
				for (int i = low + 1; i < 101; i++) {
					options2Items_01.add("" + i);
				}
			} else {
				for (int i = -10; i < up; i++) {
					options2Items_01.add("" + i);
				}
			}
		}

		pvOptions.setPicker(options2Items_01);
		pvOptions.setTitle("");

		pvOptions.setCyclic(true);

		pvOptions.setLabels(getResources().getString(R.string.cCompany));
		// 设置默认选中的项目
		if (isup) {
			// Index of up in the list, which starts at low+1, or at -10 for the full range.
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + up));
		} else {
			// The lower list starts at -10, so value low is at index low+10. For example, -10 maps
			// to 0 and 25 maps to 35.
			pvOptions.setSelectOptions(low + 10);
		}
		// 监听确定选择按钮
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 返回的分别是三个级别的选中位置
				String tx = "" + options2Items_01.get(options1);
				if (isup) {
					t_ckup = Integer.parseInt(tx);
					ist_ckvalid_up = 1;
					tempUpTogb.setToggleOn();
				} else {
					tTempLow.setText(" :" + tx);
					t_cklow = Integer.parseInt(tx);
					ist_ckvalid_low = 1;
					tempLowTogb.setToggleOn();
				}

				// The send thread starts only after the fields are updated, because it reads them
				// when it runs.
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});
		pvOptions.show();
	}

	/**
	 * 选择湿度
	 * 
	 * @param isup
	 * @param up
	 * @param low
	 */

	private void showH(final boolean isup, int up, int low, String title) {

		pvOptions = new OptionsPickerView(this);

		final ArrayList<String> options2Items_01 = new ArrayList<String>();
		// Humidity runs from 1 to 99, and low 0 with up 100 selects the full list.
		if (low == 0 && up == 100) {
			for (int i = 1; i < 100; i++) {
				options2Items_01.add("" + i);
			}
		} else {
			if (isup) {
				for (int i = low + 1; i < 100; i++) {
					options2Items_01.add("" + i);
				}
			} else {
				for (int i = 1; i < up; i++) {
					options2Items_01.add("" + i);
				}
			}
			
		}

		pvOptions.setPicker(options2Items_01);
		pvOptions.setLabels(getResources().getString(R.string.hCompany));
		pvOptions.setTitle("");

		pvOptions.setCyclic(true);
		// 设置默认选中的项目
		if (isup) {
			// Clamping keeps the default within the list's values, so up 100 selects 99 at index
			// 98. indexOf returns -1 if the value is absent.
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.min(up, 99)));
		} else {
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.max(low, 1)));
		}
		// 监听确定选择按钮
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 返回的分别是三个级别的选中位置
				String tx = "" + options2Items_01.get(options1);
				if (isup) {
					tHumUp.setText(" :" + tx);
					h_ckup = Integer.parseInt(tx);
					ish_ckvalid_up = 1;
					humUpTogb.setToggleOn();
				} else {
					tHumLow.setText(" :" + tx);
					h_cklow = Integer.parseInt(tx);
					ish_ckvalid_low = 1;
					humLowTogb.setToggleOn();
				}
				startProgressDialog();
			}
		});
		pvOptions.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_temp_up:
			showT(true, t_ckup, t_cklow, getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Temperature) + "↑");
			break;
		case R.id.btn_temp_low:
			showT(false, t_ckup, t_cklow, getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Temperature) + "↓");
			break;
		case R.id.btn_hum_low:
			showH(false, h_ckup, h_cklow, getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Humidity) + "↓");
			break;

		default:
			break;
		}
	}

	
	/**
	 * Reads t_ckup and ist_ckvalid_up on the worker thread when run() executes, not when the
	 * object is created. The lower and humidity values are not sent.
	 */
	class SetTempAlarm implements Runnable{

		@Override
		public void run() {
			String Include = GasJson.SetGasTempAlarm(t_ckup,ist_ckvalid_up);
			GasActivity.devicesend.sendData(Include.getBytes(), null, device.getXDevice());
		}
		
	}
	
	/**
	 * Only sends the query. The reply comes back through mBroadcastReceiver.
	 */
	class GetTHPThread implements Runnable {
		@Override
		public void run() {
			// 查询温度告警配置
			String TempAlarmMessage = GasJson.GetGasMessage("2.1.1.9.24");
			GasActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
		}
	}
}
