/*
 * Shows and edits a device's temperature and humidity alarm thresholds, and sends the temperature
 * settings to the device over the shared pipe sender of RemoteListActivity. onCreate reads the
 * starting values from the intent, registers a broadcast receiver and starts a worker thread that
 * asks the device for its current temperature alarm. The device's reply arrives as a pipe
 * broadcast, is parsed into the threshold fields, and a Handler message then refreshes the labels
 * and toggles on the main thread. Choosing a value in a picker or flipping a temperature toggle
 * updates the fields first and then starts a SetTempAlarm thread, which sends all four temperature
 * values together.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.garbeno.json.RemoteJson;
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

public class RCTHPAlarmActivity extends SwipeBackActivity implements View.OnClickListener{

	private RelativeLayout themetable;
	private RelativeLayout setlayout;
	private RelativeLayout setLayout;
	private RelativeLayout btnTempUp;
	private RelativeLayout btnTempLow;
	private RelativeLayout btnHumUp;
	private RelativeLayout btnHumLow;
	private ToggleButton tempUpTogb;
	private ToggleButton tempLowTogb;
	private ToggleButton humUpTogb;
	private ToggleButton humLowTogb;
	private TextView tTempUp,tTempLow;
	private TextView tHumUp,tHumLow;
	private TextView title;
	private ImageButton btnback;
	private ImageButton btnok;
	private Device device;
	/**
	 * Initial thresholds, which initView always overwrites from the intent extras. Bundle.getInt
	 * yields 0 for a missing key, so a missing extra becomes 0, not these defaults.
	 */
	private int t_ckup = 50;
	private int t_cklow = -10;
	private int h_ckup = 99;
	private int h_cklow = 1;
	/**
	 * Alarm-enabled flags: the toggles and pickers store 1 for on and 0 for off, and the refresh
	 * code treats any non-zero value as on.
	 */
	private int ist_ckvalid_up;
	private int ist_ckvalid_low;
	private int ish_ckvalid_up;
	private int ish_ckvalid_low;
	/**
	 * Last pipe payload received, stored before the MAC check, so it may come from another device.
	 */
	byte[] pipeData;

	/**
	 * Checked in onDestroy so that unregisterReceiver is called only after regFilter has run.
	 */
	private boolean isRegisterBroadcast = false;
	/**
	 * Replaced by a new picker each time showT or showH opens one.
	 */
	private OptionsPickerView pvOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airthpalarm);
		CloseActivityClass.activityList.add(this);
		// initView must run before initEven, because initEven uses the views it finds and the
		// device it loads.
		initView();
		initEven();
		initTheme();
		// The receiver is registered before the query is sent, so a quick reply is not missed.
		regFilter();
		//获取该设备的温度报警设置
		startProgressDialog();
		Thread getTHPThread = new Thread(new GetTHPThread());
		getTHPThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
		if(isRegisterBroadcast){
			this.unregisterReceiver(mBroadcastReceiver);
		}
	}
	//获取参数数据
	class GetTHPThread implements Runnable{
		@Override
		public void run() {
			// Runs on a worker thread so the send does not block the UI; the answer comes back
			// only through mBroadcastReceiver.
			String TempAlarmMessage = RemoteJson.GetRCTempAlarm();
			RemoteListActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
		}
	}

	//设置
	class SetTempAlarm implements Runnable{
		@Override
		public void run() {
			// Reads the fields at the moment it runs, so callers must set thresholds and flags
			// before starting the thread; humidity values are never part of this message.
			String Include = RemoteJson.SetRCTempAlarm(t_ckup, t_cklow, ist_ckvalid_up, ist_ckvalid_low);
			RemoteListActivity.devicesend.sendData(Include.getBytes(), null, device.getXDevice());
		}
	}


	/**
	 * 根据获取的数据去显示
	 * @param res
	 * @param mac
     */
	private void getthpsetting(String res,String mac){
		// A missing "PL" object lands in the outer catch, and then no message is posted, so the
		// progress dialog stays open until a fail or timeout broadcast.
		try {
			JSONObject result = new JSONObject(res);
			JSONObject PLjson = result.getJSONObject("PL");
			try {
				// If this key holds a plain number, getInt succeeds and message 2 closes the
				// dialog; if it holds an object, getInt throws and the empty catch skips this
				// step.
				int OID = PLjson.getInt("2.1.1.8.24");
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {
			}
			try {
				// Fields are read in order, and a missing key stops the rest, so the earlier
				// fields keep their new values and the later ones keep their old values.
				JSONObject OID = PLjson.getJSONObject("2.1.1.8.24");
				t_ckup = OID.getInt("t_ckup");
				t_cklow = OID.getInt("t_cklow");
				ist_ckvalid_up = OID.getInt("t_ckvalid_up");
				ist_ckvalid_low = OID.getInt("t_ckvalid_low");
			} catch (Exception e) {
			}
			// Posted whenever "PL" parsed, including after message 2, so the labels always refresh
			// with whatever the fields now hold.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		} catch (JSONException e) {
		}

	}


	/**
	 * 注册接收器
	 */
	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);// 连接成功
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);// 连接失败
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);// 发送超时
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Pipe messages are handled the same way for both the plain and the sync action, and only when
	 * the MAC extra matches this device; a null MAC never matches.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String macs = intent.getStringExtra("device-mac");

			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if ((device.getMacAddress().equals(macs))) {
					try {
						// Bytes are decoded as UTF-8 text that is expected to be JSON, which
						// getthpsetting parses.
						String res = new String(pipeData, "UTF-8");
						getthpsetting(res,macs);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if ((device.getMacAddress().equals(macs))) {
					try {
						String res = new String(pipeData, "UTF-8");
						getthpsetting(res,macs);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				// Each connection-state action closes the dialog, and the failure and timeout
				// actions also show a short message.
				stopProgressDialog();
			}else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			}else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			}

		}

	};


	/**
	 * 设置主题
	 */
	private void initTheme() {
		//设置主题等

		themetable = (RelativeLayout) findViewById(R.id.theme_table);
		// The title bar and the settings area both take the colour of the current theme, and the
		// same colour is used for the status bar tint.
		setlayout = (RelativeLayout) findViewById(R.id.set_layout);

		ThemeUtils.Theme themetype = ThemeUtils.getCurrentTheme(this);
		themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(themetype)));
		setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(themetype)));
		// Translucent status bars exist only from KitKat on, so the flag is set only there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(themetype));

		setEdgeFromLeft();// 默认左侧
		setOverrideExitAniamtion(false);
	}


	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears just the translucent-status bit and leaves the other window flags
		// unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}



	/**
	 * 监听方法
	 */
	private void initEven() {
		btnTempUp.setOnClickListener(this);
		btnTempLow.setOnClickListener(this);
		btnHumUp.setOnClickListener(this);
		btnHumLow.setOnClickListener(this);
		// ACTION_DOWN shows the pressed image, and ACTION_UP closes the screen with a slide
		// animation. Returning false leaves the event unconsumed.
		btnback.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					RCTHPAlarmActivity.this.finish();
					RCTHPAlarmActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});


		btnok.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.temphumalarmset));
		// Each temperature toggle records its flag and at once sends the full temperature setting
		// with the current thresholds.
		tempUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if(on){
					ist_ckvalid_up = 1;
				}else{
					ist_ckvalid_up = 0;
				}
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});

		tempLowTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if(on){
					ist_ckvalid_low = 1;
				}else{
					ist_ckvalid_low = 0;
				}
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});

		// Records the humidity flag and shows the dialog, but starts no send, because SetTempAlarm
		// carries only temperature fields.
		humUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if(on){
					ish_ckvalid_up = 1;
				}else{
					ish_ckvalid_up = 0;
				}
				startProgressDialog();
			}
		});

		// Records the flag only; nothing is sent and no dialog is shown.
		humLowTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if(on){
					ish_ckvalid_low = 1;
				}else{
					ish_ckvalid_low = 0;
				}
			}
		});
	}

	private void initView() {
		setLayout = (RelativeLayout) findViewById(R.id.set_layout);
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
		// The humidity rows are hidden, so their click cases in onClick can run only if the rows
		// are made visible again.
		btnHumUp.setVisibility(View.GONE);
		btnHumLow.setVisibility(View.GONE);

		// 读取现在的状态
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

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even when the
	 * messages are posted from another thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 刷新显示
					stopProgressDialog();
					tTempUp.setText(" :" + t_ckup);
					tTempLow.setText(" :" + t_cklow);
					tHumUp.setText(" :" + h_ckup);
					tHumLow.setText(" :" + h_cklow);
					// A non-zero flag turns a toggle on and zero turns it off, so the UI follows
					// the device's answer.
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
				// Sent when the device returns a bare number for the setting; only the dialog is
				// closed here, and message 1 follows it.
				case 2: // 参数错误
					stopProgressDialog();
					break;
			}
			super.handleMessage(msg);
		}
	};


	private CustomProgressDialog progressDialog = null;
	/**
	 * The dialog is created lazily and reused until stopProgressDialog drops it; any exception
	 * from creating or showing it is ignored.
	 */
	private void startProgressDialog(){
		try {
			if (progressDialog == null){
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.sending));
			}
			progressDialog.show();
		}catch (Exception e){

		}
	}
	private void stopProgressDialog(){
		try {
			if (progressDialog != null){
				progressDialog.dismiss();
				// Setting it to null makes the next start create a new dialog instead of reshowing
				// the dismissed one.
				progressDialog = null;
			}
		}catch (Exception e){

		}
	}

	/**
	 * Builds the temperature choices within -10..50. The upper picker starts above the current
	 * lower value, and the lower picker stops below the current upper value, so the lower value
	 * always stays under the upper one. The pair -10/50 gives the full list of 61 entries.
	 */
	private void showT(final boolean isup, int up, int low, String title){
			final ArrayList<String> options2Items_01;
			pvOptions = new OptionsPickerView<String>(this);
			if (low == -10 && up == 50) {
				options2Items_01 = new ArrayList<>();
				for (int i = -10; i < 51; i++) {
					options2Items_01.add(i + "");
				}
			} else {
				if (isup) {
					options2Items_01 = new ArrayList<>();
					for (int i = (low + 1); i < 51; i++) {
						options2Items_01.add(i + "");
					}
				} else {
					options2Items_01 = new ArrayList<>();
					// For example, up 30 gives entries -10..29, thirty-nine values in total.
					for (int i = -10; i < up; i++) {
						options2Items_01.add(i + "");
					}
				}
			}
			//选项1
			pvOptions.setPicker(options2Items_01);
			pvOptions.setTitle("");
			pvOptions.setCyclic(true);
			pvOptions.setLabels(getResources().getString(R.string.cCompany));
			if (isup) {
				// The upper list starts at low + 1 (the full list at -10), so the index lands on the
				// current upper value. For example, low 5 and up 30 give a list starting at 6, and
				// index 24 selects 30.
				pvOptions.setSelectOptions(low == -10 && up == 50 ? up + 10 : up - low - 1);
			} else {
				// Every lower list starts at -10, so index low + 10 lands on the current lower
				// value; for example, low 5 gives index 15, which selects 5.
				pvOptions.setSelectOptions(low + 10);
			}
			//监听确定选择按钮
			pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// The index chosen in the picker is mapped back through the same list that was
					// shown, so the text and the parsed value match the visible entry.
					String tx = options2Items_01.get(options1) + "";
					// 返回的分别是三个级别的选中位置
					if (isup) {
						tTempUp.setText(" :" + tx);
						// Choosing a value also turns that alarm on before the send, so the device
						// receives the new threshold as enabled.
						t_ckup = Integer.parseInt(tx);
						ist_ckvalid_up = 1;
						tempUpTogb.setToggleOn();
					} else {
						tTempLow.setText(" :" + tx);
						t_cklow = Integer.parseInt(tx);
						ist_ckvalid_low = 1;
						tempLowTogb.setToggleOn();
					}
					startProgressDialog();
					Thread SettempThread = new Thread(new SetTempAlarm());
					SettempThread.start();
				}
			});
			//弹出选择器
			pvOptions.show();
	}


	/**
	 * Builds the humidity choices within 1..99, with the same rule of one picker above and one
	 * below as showT. Only the pair 0/100 gives the full list 1..99.
	 */
	private void showH(final boolean isup, int up, int low, String title){
			final ArrayList<String> options2Items_01;
			pvOptions = new OptionsPickerView<String>(this);
			if (low == 0 && up == 100) {
				options2Items_01 = new ArrayList<>();
				for (int i = 1; i < 100; i++) {
					options2Items_01.add(i + "");
				}
			} else {
				if (isup) {
					options2Items_01 = new ArrayList<>();
					for (int i = (low + 1); i < 100; i++) {
						options2Items_01.add(i + "");
					}
				} else {
					options2Items_01 = new ArrayList<>();
					for (int i = 1; i < up; i++) {
						options2Items_01.add(i + "");
					}
				}
			}
			//选项1
			pvOptions.setPicker(options2Items_01);
			pvOptions.setLabels(getResources().getString(R.string.hCompany));
			pvOptions.setTitle("");
			pvOptions.setCyclic(true);
			if (isup) {
				// Looks up the current value in the list, clamped to the list's ends; for example,
				// up 100 selects 99. indexOf returns -1 when the value is not in the list.
				pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.min(up, 99)));
			} else {
				pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.max(low, 1)));
			}
			//监听确定选择按钮
			pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					String tx = options2Items_01.get(options1) + "";
					// 返回的分别是三个级别的选中位置

					if (isup) {
						tHumUp.setText(" :" + tx);
						// Only local state and the UI change here; no thread is started for
						// humidity.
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
			//弹出选择器
			pvOptions.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_temp_up:
				// Both pickers receive the current upper and lower values so that each can limit
				// its range against the other.
				showT(true, t_ckup, t_cklow, getResources().getString(R.string.Choice) + getResources().getString(R.string.Temperature) + "↑");
				break;
			case R.id.btn_temp_low:
				showT(false, t_ckup, t_cklow, getResources().getString(R.string.Choice) + getResources().getString(R.string.Temperature) + "↓");
				break;
			case R.id.btn_hum_up:
				showH(true, h_ckup, h_cklow, getResources().getString(R.string.Choice) + getResources().getString(R.string.Humidity) + "↑");
				break;
			case R.id.btn_hum_low:
				showH(false, h_ckup, h_cklow, getResources().getString(R.string.Choice) + getResources().getString(R.string.Humidity) + "↓");
				break;
			default:
				break;
		}
	}
}
