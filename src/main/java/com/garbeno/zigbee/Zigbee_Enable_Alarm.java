/*
 * Edits one sensor's arming schedule: on or off, a start time, an end time and the week days. The
 * schedule fields are the single state for the whole screen. onCreate draws the defaults (off,
 * 00:00 to 00:00, wkFlag 0x80, shown as PerformOnce) and then requests the sensor's node. The
 * receiver merges the setActAlmEn reply into the fields, the two time pickers and the day dialog
 * change them, and every change is redrawn through show(). OK sends all the fields at once and
 * closes the screen without waiting for a reply.
 */
package com.garbeno.zigbee;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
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

/**
 * The arming schedule of one sensor (extra "index") of the gateway at Zigbee_Activity.getMac(): on
 * or off, from hour1:min1 to hour2:min2, on the days of wkFlag (0x80 plus one bit a day, Monday
 * 0x01 to Sunday 0x40). It is read from setActAlmEn in the sensor's "2.1.1.3.4.20.<index>" and
 * sent back whole with the OK button.
 */
public class Zigbee_Enable_Alarm extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * This bit is set in the starting wkFlag and in every value built by the day dialog; the seven
	 * day bits sit below it.
	 */
	private static final int Period_Sign = 0x80;
	/**
	 * Entry i matches bit 1 << i of wkFlag, so Monday is bit 0 (0x01) and Sunday is bit 6 (0x40).
	 */
	private static final int[] DAYS = { R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
			R.string.Friday, R.string.Saturday, R.string.Sunday };
	/**
	 * Without an "index" extra, index is 0. The times start at 0 until the gateway or a picker
	 * sets them.
	 */
	private int index, hour1, min1, hour2, min2, wkFlag = Period_Sign;
	private boolean enable;
	private ToggleButton tbenable;
	private TextView startText, endText, daysText;
	private ImageButton imgback;
	private CustomProgressDialog progressDialog = null;
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbee_enable_alarm);
		CloseActivityClass.activityList.add(this);
		index = getIntent().getIntExtra("index", 0);
		tbenable = (ToggleButton) findViewById(R.id.alarm_enable);
		startText = (TextView) findViewById(R.id.alarm_start_text);
		endText = (TextView) findViewById(R.id.alarm_end_text);
		daysText = (TextView) findViewById(R.id.alarm_days_text);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		findViewById(R.id.alarm_start).setOnClickListener(this);
		findViewById(R.id.alarm_end).setOnClickListener(this);
		findViewById(R.id.alarm_days).setOnClickListener(this);
		findViewById(R.id.zigbee_ok).setOnClickListener(this);
		tbenable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				enable = on;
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
		// This draws the default state so the screen is complete before any reply arrives.
		show();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
		// The same "999" argument is passed again when OK sends the schedule.
		ZgwManage.getInstance().sendData(ZigbeeGW.Get_ZigbeeGW("2.1.1.3.4.20." + index, "999"), null,
				Zigbee_Activity.getMac());
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
	}

	/** setActAlmEn {enable, wkFlag, timer1 {hour, min}, timer2 {hour, min}} of this sensor. */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Zigbee_Activity.getMac().equals(intent.getStringExtra("device-mac")))
				return;
			try {
				// A reply that lacks this path throws a JSONException before the dialog is
				// dismissed. The loading dialog therefore closes only on a reply that carries this
				// sensor's setActAlmEn.
				JSONObject set = new JSONObject(new String(intent.getByteArrayExtra("data"), "UTF-8"))
						.getJSONObject("PL").getJSONObject("2.1.1.3.4.20." + index).getJSONObject("setActAlmEn");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Every missing key keeps the current value. A missing timer1 or timer2 object
				// leaves both of its fields unchanged.
				enable = set.optBoolean("enable", enable);
				wkFlag = set.optInt("wkFlag", wkFlag);
				JSONObject timer1 = set.optJSONObject("timer1");
				JSONObject timer2 = set.optJSONObject("timer2");
				if (timer1 != null) {
					hour1 = timer1.optInt("hour", hour1);
					min1 = timer1.optInt("min", min1);
				}
				if (timer2 != null) {
					hour2 = timer2.optInt("hour", hour2);
					min2 = timer2.optInt("min", min2);
				}
				show();
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
			}
		}
	};

	private void show() {
		if (enable) {
			tbenable.setToggleOn();
		} else {
			tbenable.setToggleOff();
		}
		// For example, hour1 7 and min1 5 are shown as "07:05".
		startText.setText(String.format("%02d:%02d", hour1, min1));
		endText.setText(String.format("%02d:%02d", hour2, min2));
		String days = "";
		for (int i = 0; i < DAYS.length; i++) {
			// Only bits 0 to 6 are tested, so Period_Sign never adds a name.
			if ((wkFlag & (1 << i)) != 0) {
				days = days + getResources().getString(DAYS[i]) + " ";
			}
		}
		// If all seven day bits are set, the text is everyday. If none is set, it is PerformOnce.
		// Otherwise it is the day names joined by spaces, with the trailing space trimmed; for
		// example, 0x85 gives Monday and Wednesday.
		daysText.setText((wkFlag & 0x7F) == 0x7F ? getResources().getString(R.string.everyday)
				: days.length() == 0 ? getResources().getString(R.string.PerformOnce) : days.trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_start:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					hour1 = hourOfDay;
					min1 = minute;
					show();
				}
			}, hour1, min1, true).show();
			break;
		case R.id.alarm_end:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					hour2 = hourOfDay;
					min2 = minute;
					show();
				}
			}, hour2, min2, true).show();
			break;
		case R.id.alarm_days:
			String[] names = new String[DAYS.length];
			// This array is final so that both listeners can share it. Ticks change only this
			// array, and Cancel leaves wkFlag as it was.
			final boolean[] checked = new boolean[DAYS.length];
			for (int i = 0; i < DAYS.length; i++) {
				names[i] = getResources().getString(DAYS[i]);
				checked[i] = (wkFlag & (1 << i)) != 0;
			}
			new AlertDialog.Builder(this).setTitle(R.string.open_period)
					.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checked[which] = isChecked;
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starting again from Period_Sign clears any day that was unticked and
							// keeps the high bit. For example, Monday and Sunday ticked gives 0x80
							// | 0x01 | 0x40 = 0xC1.
							wkFlag = Period_Sign;
							for (int i = 0; i < checked.length; i++) {
								if (checked[i]) {
									wkFlag |= 1 << i;
								}
							}
							show();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		case R.id.zigbee_ok:
			// The whole schedule is sent, including fields the user never changed. These keep the
			// values read from the gateway, or the defaults if no reply came.
			ZgwManage.getInstance().sendData(ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999", index,
					enable, hour1, min1, hour2, min2, wkFlag), null, Zigbee_Activity.getMac());
			finish();
			break;
		default:
			break;
		}
	}

	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		int color = getResources().getColor(ThemeUtils.changeTheme(currentTheme));
		findViewById(R.id.theme_table).setBackgroundColor(color);
		// The toggle's on colour follows the current theme colour.
		tbenable.setOnColor(color);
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
