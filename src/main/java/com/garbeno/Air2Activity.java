/*
 * Drives the detector screen. onCreate builds three gauge pages, registers for pipe and connection
 * broadcasts, and connects the device through Devicesetmanage while a progress dialog shows. Each
 * readings broadcast for this device's MAC updates the kept fields, and show() then rebuilds the
 * pager adapter and the temperature and humidity texts. request() sends both queries on every
 * resume and again once a connection succeeds. Taps on the texts or gauge pages open
 * AirChartActivity with the value as shown, and the more button opens AirMoreActivity.
 */
package com.garbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.adapter.AirPagerAdapter;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Screen of the WiFi air detector (0x413): AQI, PM2.5 and HCHO gauges, temperature and humidity.
 * The live readings are PL "2.1.1.7.240" {AQI, PM25, CHCO, temp, humidity} (the keys of the
 * detector's cloud messages, temp in °C), asked on open, on connecting and on every resume. The
 * temperature unit is "istmpec" of 2.1.1.7.248: 0 °C, 1 °F.
 */
public class Air2Activity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Replaced by every onCreate; request() and the connect call send through it, so it must be
	 * set before onResume runs.
	 */
	public static Devicesetmanage devicesend;
	/**
	 * Points at the newest screen; onDestroy clears it only while it still points here, so
	 * destroying an older screen after a newer one opened keeps the newer reference.
	 */
	public static Air2Activity instance = null;
	/**
	 * Static, so the unit last received carries over to the next opening of the screen in the same
	 * process.
	 */
	public static int istmpec;
	private Device device;
	private ImageButton btnback, btnmore;
	private TextView tTemp, tHum;
	private ViewPager pager;
	private List<View> pages = new ArrayList<View>();
	/**
	 * Stay 0 until the first readings arrive; a message lacking a key keeps the previous value
	 * instead of resetting it.
	 */
	private int aqi, pm25, chco;
	/**
	 * Temperature stays as text in °C exactly as received; tempText does the °F conversion only
	 * for display.
	 */
	private String temp = "0", humidity = "0";
	/**
	 * Null whenever no dialog is showing; start and stop rely on this to decide whether to create
	 * or dismiss.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air2);
		CloseActivityClass.activityList.add(this);
		instance = this;
		Bundle b = getIntent().getExtras();
		// The MAC extra picks the device from DeviceManage; every later send, filter and chart
		// extra uses this device.
		device = DeviceManage.getInstance().getDevice(b.getString("device-mac"));
		((TextView) findViewById(R.id.zigbee_title)).setText(b.getString("device-name"));
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		btnmore = (ImageButton) findViewById(R.id.zigbee_ok);
		tTemp = (TextView) findViewById(R.id.air2_temp);
		tHum = (TextView) findViewById(R.id.air2_hum);
		pager = (ViewPager) findViewById(R.id.air2_pager);
		// Each page's tag is its index (0 AQI, 1 PM2.5, 2 HCHO), which onClick reads to pick a
		// chart.
		for (int i = 0; i < 3; i++) {
			View page = getLayoutInflater().inflate(R.layout.item_air2_page, null);
			page.setTag(i);
			page.setOnClickListener(this);
			pages.add(page);
		}
		tTemp.setOnClickListener(this);
		tHum.setOnClickListener(this);
		btnmore.setOnClickListener(this);
		// Swaps the icon on press and on release and finishes on release; returning false lets the
		// event go on to the view's own handling.
		btnback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setImageResource(R.drawable.top_back1);
					finish();
				}
				return false;
			}
		});
		// Builds the gauges with zero readings so the pager is filled before the first answer
		// arrives.
		show();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_RECVPIPE);
		filter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		filter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		filter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		filter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		Utils.registerReceiver(this, mBroadcastReceiver, filter);

		// initDevice runs before connectDevice; the dialog stays up until a connect success,
		// connect failure or send-timeout broadcast dismisses it.
		devicesend = new Devicesetmanage();
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		startProgressDialog(getResources().getString(R.string.connecting_network));
		devicesend.connectDevice(device.getXDevice());
		initTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate; the connect-success broadcast sends the same two queries
		// again.
		request();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		stopProgressDialog();
		CloseActivityClass.activityList.remove(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Asks for the temperature unit and the live readings. */
	private void request() {
		// Both queries are built by AirDetector and sent without a callback; their answers come
		// back as pipe broadcasts that mBroadcastReceiver handles.
		devicesend.sendData(AirDetector.GetAirMessage(248).getBytes(), null, device.getXDevice());
		devicesend.sendData(AirDetector.GetAirMessage(240).getBytes(), null, device.getXDevice());
	}

	/** The temperature as shown: °C as received, or converted to °F when istmpec is 1. */
	private String tempText() {
		if (istmpec == 0) {
			return temp;
		}
		// Example: temp "25" gives 32 + 25 × 1.8 = 77.0, shown as "77.0".
		return String.format("%.1f", 32 + Stringtotype.stringToFloat(temp) * 1.8);
	}

	/** Shows the current readings; the gauges take their values when built, so they are rebuilt. */
	private void show() {
		// Replacing the adapter sends the pager back to the first page, so the current page is
		// read first and restored afterwards.
		int page = pager.getCurrentItem();
		pager.setAdapter(new AirPagerAdapter(pages, this, aqi, pm25, chco));
		pager.setCurrentItem(page);
		tTemp.setText(tempText() + getResources().getString(istmpec == 0 ? R.string.cCompany : R.string.fCompany));
		tHum.setText(humidity + getResources().getString(R.string.hCompany));
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.BROADCAST_RECVPIPE) || action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				// Pipe broadcasts from other devices are ignored by comparing MACs.
				if (!device.getMacAddress().equals(intent.getStringExtra("device-mac"))) {
					return;
				}
				// A failure in decoding, parsing or a missing "PL" object drops the message and
				// leaves the screen as it was.
				try {
					JSONObject PLjson = new JSONObject(new String(intent.getByteArrayExtra("data"), "UTF-8"))
							.getJSONObject("PL");
					// One message may carry the unit object, the readings object or both; each is
					// applied only if present.
					JSONObject set = PLjson.optJSONObject("2.1.1.7.248");
					if (set != null) {
						istmpec = set.optInt("istmpec", istmpec);
					}
					JSONObject data = PLjson.optJSONObject("2.1.1.7.240");
					if (data != null) {
						aqi = data.optInt("AQI", aqi);
						pm25 = data.optInt("PM25", pm25);
						chco = data.optInt("CHCO", chco);
						temp = data.optString("temp", temp).replaceAll(" ", "");
						humidity = data.optString("humidity", humidity);
					}
					// Redraws after any parsed message, including one carrying neither object.
					show();
				} catch (Exception e) {
				}
			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				stopProgressDialog();
				request();
			} else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			} else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btnmore) {
			Intent intent = new Intent(this, AirMoreActivity.class);
			intent.putExtra("device-mac", device.getMacAddress());
			startActivity(intent);
			return;
		}
		// Charts: 1 temperature, 2 humidity, 3 PM2.5 (page 1), 4 HCHO in mg/m³ (page 2); the AQI page has none.
		int type;
		String data;
		if (v == tTemp) {
			type = 1;
			data = tempText();
		} else if (v == tHum) {
			type = 2;
			data = humidity;
		} else if (v.getTag().equals(1)) {
			type = 3;
			data = "" + pm25;
		} else if (v.getTag().equals(2)) {
			type = 4;
			// Example: chco 45 becomes 45 / 1000f = 0.045, sent as "0.045".
			data = "" + chco / 1000f;
		} else {
			return;
		}
		Bundle b = new Bundle();
		b.putSerializable("device-mac", device.getMacAddress());
		b.putSerializable("air-type", type);
		b.putSerializable("air-data", data);
		// Passes the unit so the chart knows whether the value it receives is in °C or °F.
		b.putSerializable("air-tempc", istmpec);
		Intent intent = new Intent(this, AirChartActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void startProgressDialog(String message) {
		// A dialog is created only when none exists, so a second call shows the existing one again
		// with its first message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissal so the next start builds a fresh dialog.
			progressDialog = null;
		}
	}

	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		((RelativeLayout) findViewById(R.id.theme_table)).setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		((RelativeLayout) findViewById(R.id.set_layout)).setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// The translucent status bar is requested only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
