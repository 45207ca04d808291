/*
 * Shows and edits the temperature and humidity alarm thresholds of one air-detector device, and
 * sends them to it. onCreate reads the starting thresholds and on/off flags from the intent
 * extras, wires the views, registers the broadcast receiver, shows a progress dialog and queries
 * the device on a worker thread. Replies arrive as broadcasts with a JSON payload. getthpsetting
 * parses that payload into the shared fields and posts to mHandler, which redraws the views on the
 * UI thread. Picker choices and toggle switches change the same fields and start SetTempAlarm or
 * SetHumpAlarm threads, which read those fields and send both bounds and both flags for one
 * quantity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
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

public class AirTHPAlarmActivity extends SwipeBackActivity implements View.OnClickListener{
	private RelativeLayout setLayout;
	private RelativeLayout btnTempUp;
	private ToggleButton tempUpTogb;
	private TextView t_temp_up;
	private RelativeLayout btnTempLow;
	private ToggleButton tempLowTogb;
	private TextView t_temp_low;
	private RelativeLayout btnHumUp;
	private ToggleButton humUpTogb;
	private TextView t_hum_up;
	private RelativeLayout btnHumLow;
	private ToggleButton humLowTogb;
	private TextView t_hum_low;
	private TextView title;
	private ImageButton btnback;
	private ImageButton btnok;
	private Device device;
	private OptionsPickerView pvOptions;
	/**
	 * Alarm enable flags: nonzero means on. They are sent to the device as they are, and mHandler
	 * shows any nonzero value as a switched-on toggle.
	 */
	private int ist_ckvalid_up, ist_ckvalid_low;
	private int ish_ckvalid_up, ish_ckvalid_low;
	/**
	 * Temperature bounds in whole degrees. showT treats the pair -40/65 as the full range.
	 * initView overwrites these from the extras, and Bundle.getInt gives 0 for a missing key.
	 */
	private int t_ckup = 65, t_cklow = -40;
	/**
	 * Humidity bounds in whole percent. showH tests for the pair 0/100 to choose its full range,
	 * not for these defaults.
	 */
	private int h_ckup = 99, h_cklow = 1;
	/**
	 * Set when regFilter runs, so onDestroy unregisters only a receiver that was registered.
	 */
	private boolean isRegisterBroadcast = false;
	private RelativeLayout themetable, setlayout;
	/**
	 * Holds the latest raw pipe payload. It is stored before the MAC check, so it can hold data
	 * sent for another device.
	 */
	byte[] pipeData;
	/**
	 * Passes pipe payloads for this device's MAC to getthpsetting, and closes the progress dialog
	 * on a connect result or a send timeout.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte []data = intent.getByteArrayExtra("data");
				pipeData = data;
				// Payloads addressed to other devices are dropped here.
				if (!device.getMacAddress().equals(macs))
					return;
				String temp;
				try {
					// UTF-8 support is required on every Java platform, so this catch is not
					// reached in practice.
					temp = new String(data, "UTF-8");
					getthpsetting(temp, macs);
				} catch (UnsupportedEncodingException e) {
				}
			} else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				byte []data = intent.getByteArrayExtra("data");
				pipeData = data;
				if (!device.getMacAddress().equals(macs))
					return;
				String temp;
				try {
					temp = new String(data, "UTF-8");
					getthpsetting(temp, macs);
				} catch (UnsupportedEncodingException e) {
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
	/**
	 * Workers and the receiver post here so that views change only on the UI thread. A message
	 * with what 1 redraws all four labels and toggles from the fields. A message with what 2 only
	 * closes the dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				t_temp_up.setText(" :"+t_ckup);
				t_temp_low.setText(" :"+t_cklow);
				t_hum_up.setText(" :"+h_ckup);
				t_hum_low.setText(" :"+h_cklow);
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
			}
			super.handleMessage(msg);
		}
	};
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airthpalarm);
		CloseActivityClass.activityList.add(this);
		// initView must run first: it finds the views used by initEven and initTheme and sets
		// device, which GetTHPThread needs.
		initView();
		initEven();
		initTheme();
		regFilter();
		// The dialog stays up until mHandler or a connect or timeout broadcast dismisses it.
		startProgressDialog();
		Thread getTHPThread = new Thread(new GetTHPThread());
		getTHPThread.start();
	}
	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * The expected payload looks like {"PL":{"2.1.1.7.24":{...}}}. Each lookup has its own try
	 * block, so a missing key leaves the matching fields as they were.
	 */
	@SuppressWarnings("null")
	private void getthpsetting(String res, String macs) {

		try {
			JSONObject PLjson;

			// Invalid JSON or a missing "PL" throws here. Nothing is then posted to mHandler, so
			// the dialog stays open.
			PLjson = new JSONObject(res).getJSONObject("PL");

			// a plain integer under an OID key only dismisses the progress dialog
			try {
				PLjson.getInt("2.1.1.7.24");
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {
			}
			try {
				PLjson.getInt("2.1.1.7.25");
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {
			}
			try {
				JSONObject OID = PLjson.getJSONObject("2.1.1.7.24");
				// The device sends hundredths. Integer division truncates toward zero: 2550
				// becomes 25 and -1550 becomes -15.
				t_ckup = OID.getInt("t_ckup")/100;
				t_cklow = OID.getInt("t_cklow")/100;
				ist_ckvalid_up = OID.getInt("t_ckvalid_up");
				ist_ckvalid_low = OID.getInt("t_ckvalid_low");
			} catch (Exception e) {
			}
			try {
				JSONObject OID = PLjson.getJSONObject("2.1.1.7.25");
				// Humidity uses the same scale: 4500 becomes 45.
				h_ckup = OID.getInt("h_ckup")/100;
				h_cklow = OID.getInt("h_cklow")/100;
				ish_ckvalid_up = OID.getInt("h_ckvalid_up");
				ish_ckvalid_low = OID.getInt("h_ckvalid_low");
			} catch (Exception e) {
			}
		
			// This is posted whenever "PL" parsed, even for a plain acknowledgement, so the views
			// redraw from the current fields.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		} catch (JSONException e) {

		}
	}

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		// The flag is set before the register call runs.
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private void initTheme() {
		themetable = (RelativeLayout) findViewById(R.id.theme_table);
		setlayout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		themetable
				.setBackgroundColor(getResources().getColor(
						ThemeUtils.changeTheme(currentTheme)));
		setlayout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// A translucent status bar lets the tint view drawn by SystemBarTintManager show through.
		// The flag exists only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));// 通知栏所需颜色
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears just the translucent-status bit and leaves the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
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
		
		// ACTION_DOWN and ACTION_UP swap the button image. Release closes the screen with a slide
		// animation. Returning false lets the event reach other handlers.
		btnback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnback.setImageResource(R.drawable.top_back);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {  
					AirTHPAlarmActivity.this.finish();
					overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		btnok.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.temphumalarmset));
		
		// Each temperature toggle changes only its own flag, but the thread it starts sends both
		// temperature bounds and both flags.
		tempUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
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
			@Override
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
		// The humidity toggles work the same way through SetHumpAlarm.
		humUpTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					ish_ckvalid_up = 1;
				} else {
					ish_ckvalid_up = 0;
				}
				startProgressDialog();
				Thread SethumThread = new Thread(new SetHumpAlarm());
				SethumThread.start();
			}
		});
		humLowTogb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					ish_ckvalid_low = 1;
				} else {
					ish_ckvalid_low = 0;
				}
				Thread SethumThread = new Thread(new SetHumpAlarm());
				SethumThread.start();
			}
		});
	}
	private void initView() {
        setLayout=(RelativeLayout)findViewById(R.id.set_layout);
        btnTempUp=(RelativeLayout)findViewById(R.id.btn_temp_up);
        tempUpTogb=(ToggleButton)findViewById(R.id.temp_up_togb);
        t_temp_up=(TextView)findViewById(R.id.t_temp_up);
        btnTempLow=(RelativeLayout)findViewById(R.id.btn_temp_low);
        tempLowTogb=(ToggleButton)findViewById(R.id.temp_low_togb);
        t_temp_low=(TextView)findViewById(R.id.t_temp_low);
        btnHumUp=(RelativeLayout)findViewById(R.id.btn_hum_up);
        humUpTogb=(ToggleButton)findViewById(R.id.hum_up_togb);
        t_hum_up=(TextView)findViewById(R.id.t_hum_up);
        btnHumLow=(RelativeLayout)findViewById(R.id.btn_hum_low);
        humLowTogb=(ToggleButton)findViewById(R.id.hum_low_togb);
        t_hum_low=(TextView)findViewById(R.id.t_hum_low);
        title=(TextView)findViewById(R.id.zigbee_title);
        btnback=(ImageButton)findViewById(R.id.zigbee_back);
        btnok=(ImageButton)findViewById(R.id.zigbee_ok);
        
        // The starting state comes entirely from the extras. Each missing int key reads as 0,
        // which makes that alarm off and that bound 0.
        Bundle b =  this.getIntent().getExtras(); 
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
	 * Sends the threshold query off the UI thread. The reply comes back through
	 * mBroadcastReceiver, not as a return value.
	 */
	class GetTHPThread implements Runnable{
		public void run(){
			String TempAlarmMessage = AirDetector.GetTHPAlarm();
			Air2Activity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
		}
	}
    /**
     * Creates the dialog on first use and reuses it afterwards. Any exception from creating or
     * showing it is swallowed.
     */
    private void startProgressDialog(){
    	try{
	        if (progressDialog == null){
	            progressDialog = CustomProgressDialog.createDialog(this);
	            progressDialog.setMessage(getResources().getString(R.string.sending));
	        }
	        progressDialog.show();
    	}catch(Exception e){
    		
    	}
    }
    /**
     * Nulling the field after dismiss means the next startProgressDialog creates a new dialog.
     */
    private void stopProgressDialog() {
    	try{
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
    	}catch (Exception e) {
		}
    }
	@Override
	public void onClick(View v) {
		// Each row opens the picker for one bound. The other bound of the same quantity is passed
		// in so the choices cannot cross it.
		switch(v.getId()){
		case R.id.btn_temp_up:
			showT(true, t_ckup, t_cklow, getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Temperature)+"\u2191");
			break;
		case R.id.btn_temp_low:
			showT(false, t_ckup, t_cklow,  getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Temperature)+"\u2193");
			break;
		case R.id.btn_hum_up:
			showH(true, h_ckup, h_cklow,   getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Humidity)+"\u2191");
			break;
		case R.id.btn_hum_low:
			showH(false, h_ckup, h_cklow,   getResources().getString(R.string.Choice)
					+ getResources().getString(R.string.Humidity)+"\u2193");
			break;
		}
	}

	/**
	 * Builds the string list of allowed degrees. With the full range the list is -40..65, 106
	 * entries. For an upper bound it runs from low+1 to 65. For a lower bound it runs from -40 to
	 * up-1. Example: with low=10, the upper picker offers 11..65.
	 */
	private void showT(final boolean isup, final int up, final int low, String title) {
		pvOptions = new OptionsPickerView(this);
		ArrayList<String> options2Items_01 = null;
		if ((low == -40) && (up == 65))
		{
			options2Items_01 = new ArrayList<String>();
			for (int i = -40; i < 66; i++) {
				options2Items_01.add("" + i);
			}
		} else {		
			if (isup) {
				options2Items_01 = new ArrayList<String>();
				for (int i = low + 1; i < 66; i++) {
					options2Items_01.add("" + i);
				}
			}else {
				options2Items_01 = new ArrayList<String>();
				for (int i = -40; i < up; i++) {
					options2Items_01.add("" + i);
				}
			}		
		}
		pvOptions.setPicker(options2Items_01);
		pvOptions.setTitle("");
		pvOptions.setCyclic(true);
		pvOptions.setLabels(getResources().getString(R.string.cCompany));
		if (isup) {
			// The current upper value, wherever the list starts (at low+1, or at -40 for the
			// full range).
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + up));
		}else{
			// Lower lists always start at -40, so value v sits at index v+40. Example: low=-5
			// gives index 35, which is "-5".
			pvOptions.setSelectOptions(low+40);
		}
		final ArrayList<String> list = options2Items_01;
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 is the index in the list that was built above.
				String tx = list.get(options1) + "";				
				if (isup) {
					t_temp_up.setText(" :"+tx);
					// Picking a value also switches the alarm on and sends the new setting to the
					// device straight away.
					t_ckup = Integer.parseInt(tx);
					ist_ckvalid_up = 1;
					tempUpTogb.setToggleOn();
				}else{
					t_temp_low.setText(" :"+tx);
					t_cklow = Integer.parseInt(tx);
					ist_ckvalid_low = 1;
					tempLowTogb.setToggleOn();
				}
				startProgressDialog();
				Thread SettempThread = new Thread(new SetTempAlarm());
				SettempThread.start();
			}
		});
		pvOptions.show();
	}
	class SetTempAlarm implements Runnable{
		public void run(){
			
			// Converts back to the device's hundredths scale, for example 25 to 2500, and sends
			// both temperature bounds with both flags.
			String Include = AirDetector.SetAirTEMP(t_ckup*100, t_cklow*100, ist_ckvalid_up, ist_ckvalid_low);
			Air2Activity.devicesend.sendData(Include.getBytes(), null, device.getXDevice());
		}
	}
	/**
	 * The humidity list works the same way within 1..99. The full range applies when low is 0 and
	 * up is 100. An upper list runs from low+1 to 99, and a lower list from 1 to up-1.
	 */
	private void showH(final boolean isup, final int up, final int low, String title) {
		pvOptions = new OptionsPickerView(this);
		ArrayList<String> options2Items_01 = null;
		
		if ((low == 0) && (up == 100)) {
			options2Items_01 = new ArrayList<String>();
			for (int i = 1; i < 100; i++) {
				options2Items_01.add("" + i);
			}
		}else {
			if (isup) {
				options2Items_01 = new ArrayList<String>();
				for (int i = low + 1; i < 100; i++) {
					options2Items_01.add("" + i);
				}
			}else {
				options2Items_01 = new ArrayList<String>();
				for (int i = 1; i < up; i++) {
					options2Items_01.add("" + i);
				}
			}
		}
		
		pvOptions.setPicker(options2Items_01);
		pvOptions.setLabels(getResources().getString(R.string.hCompany));
		pvOptions.setTitle("");
		pvOptions.setCyclic(true);
		if (isup) {		
			// Clamping keeps the preset value inside the list, so an up of 100 selects "99" and a
			// low of 0 selects "1".
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.min(up, 99)));
		}else{
			pvOptions.setSelectOptions(options2Items_01.indexOf("" + Math.max(low, 1)));
		}
		final ArrayList<String> list = options2Items_01;
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// list holds the entries shown in this picker, so the index maps straight back to
				// the chosen percent.
				String tx = list.get(options1)+"";				
				if (isup) {
					t_hum_up.setText(" :"+tx);
					h_ckup = Integer.parseInt(tx);
					ish_ckvalid_up = 1;
					humUpTogb.setToggleOn();
				}else{
					t_hum_low.setText(" :"+tx);
					h_cklow = Integer.parseInt(tx);
					ish_ckvalid_low = 1;
					humLowTogb.setToggleOn();
				}
				startProgressDialog();
				Thread SethumThread = new Thread(new SetHumpAlarm());
				SethumThread.start();
			}
		});
		pvOptions.show();
	}
	class SetHumpAlarm implements Runnable{
		public void run(){
			// Scales the humidity bounds back to hundredths, for example 45 to 4500, and sends
			// both humidity flags with them.
			String Include = AirDetector.SetAirHUMP(h_ckup*100, h_cklow*100, ish_ckvalid_up, ish_ckvalid_low);
			Air2Activity.devicesend.sendData(Include.getBytes(), null, device.getXDevice());
		}
	}
}
