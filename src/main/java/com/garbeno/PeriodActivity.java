/*
 * Lets the user edit one smart-plug timer (an on time, an off time and a repeat pattern), then
 * sends the matching set command to the device and closes. onCreate picks the command sender and
 * the device from the intent extras. init then fills the views and fields from the extras, ieven
 * builds the two time pickers and attaches the handlers, and a timer query is sent. The repeat
 * pattern lives in WkFlag: bits 0 to 6 mark Monday to Sunday, and the action sheet, the day dialog
 * and init each add bit 7, so 128 alone means run once. The confirm button picks a weekly or
 * one-day command from WkFlag, and an on-only, off-only or paired command from which time labels
 * still show the not-set text.
 */
package com.garbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.jiongbull.jlog.JLog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Calendar;
import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class PeriodActivity extends SwipeBackActivity implements TimePickerDialog.OnTimeSetListener {
	protected static final String TAG = "Period_Activity";
	private ImageButton btn_back, btn_ok;
	private RelativeLayout open_time_set, off_time_set, repeat;
	private TextView on_time, every, off_time;
	private LayoutInflater inflater = null;

	private RelativeLayout theme_table,set_layout;
	

	/**
	 * Static so the action sheet handlers can reach the current instance. onDestroy clears it only
	 * while it still points to this activity, so a newer instance's reference survives.
	 */
	private static Context context;
	/**
	 * Hold the last hour:minute text from onTimeSet; str_open goes to the on time label and str_on
	 * to the off time label.
	 */
	private String str_on, str_open;
	// bit位
	private static final int Monday = (1 << 0);
	private static final int Tuesday = (1 << 1);
	private static final int Wednesday = (1 << 2);
	private static final int Thursday = (1 << 3);
	private static final int Friday = (1 << 4);
	private static final int Saturday = (1 << 5);
	private static final int Sunday = (1 << 6);
	private static final int Everyday = (1 << 7) - 1;

	/**
	 * Result of the custom day dialog. It starts at 128 (bit 7 only) and is rebuilt from 128 each
	 * time the dialog is confirmed.
	 */
	public static int Period_Sign = 0b10000000;
	/**
	 * Repeat mask sent to the device: bit 7 plus day bits, e.g. 159 = 128 + 31 for Monday to
	 * Friday. The values 128 and 0 make the confirm button send a one-day command instead of a
	 * weekly one.
	 */
	private int WkFlag = 0;
	/**
	 * Day labels for the custom dialog, index 0 Monday to 6 Sunday, chosen by language in
	 * onCreate.
	 */
	private String[] arrs;

	private boolean isonoroff;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Checked state per day, index-aligned with arrs and with the day bits. init presets it from
	 * the incoming mask, and the dialog's OK button replaces it with the checked items.
	 */
	private boolean[] boos = new boolean[]{false, false, false, false,
			false, false,false};
    public Device device;
	final Calendar calendar = Calendar.getInstance();
	/**
	 * Built when the activity object is constructed, with the current hour and minute and the
	 * 12-hour face; its result arrives in onTimeSet.
	 */
	final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
			this, calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE), false, false);

	private TimePickerView pvTime1, pvTime2;

	/**
	 * hour1/mins1 is the on time and hour2/mins2 the off time; 0 and 0 together count as not set,
	 * both in init and in the pickers. timerId is passed into every set command the confirm button
	 * sends.
	 */
	private int Changetimer, timerId, hour1, mins1, hour2, mins2;

	/**
	 * Command sender for every request here; onCreate may swap it for the instance held by
	 * MeteringPluginActivity.
	 */
	public Devicesetmanage devicesend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_time);
		// Registered in the shared activity list so it can be closed from there; onDestroy removes
		// it again.
		CloseActivityClass.activityList.add(this);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this;

		// A fresh sender is the default. When the Metering_Socket extra reads MeteringSocket, the
		// static instance from MeteringPluginActivity is used instead, so commands go out through
		// that screen's sender.
		devicesend = new Devicesetmanage();
		Bundle bundle = getIntent().getExtras();

		if(bundle.getString(Constants.Metering_Socket).equals("MeteringSocket")){
		 devicesend = MeteringPluginActivity.devicesend;	
		}

		// Looks up the device by the device-mac extra; its XDevice is initialised with the agent
		// before any sendData call uses it.
		device = DeviceManage.getInstance().getDevice(
				bundle.getString("device-mac"));

		XlinkAgent.getInstance().initDevice(device.getXDevice());

		JLog.i("MeteringSocket:"+bundle.getString(Constants.Metering_Socket)+"Constants.DEVICE_MAC"+bundle.getString("device-mac"));
		// Chooses Chinese or English day labels for the custom dialog from the language check.
		if (CrashHandler.init(this).isZh(this)) {
			arrs = new String[]{"周一", "周二", "周三", "周四", "周五","周六","周日" };

		} else {
			arrs = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday","Saturday","Sunday" };
		}

		// init must run before ieven. ieven attaches listeners to the views that init finds, and
		// builds the pickers from the hours and minutes that init reads.
		init();
		ieven();
		// Sends the SmartPlug_Get_Timer request once the views and listeners are ready.
		devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "9999")
				.getBytes(), null, device.getXDevice());
		initTheme();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	/**
	 * Colours the title bar, the settings area and the status bar with the current theme's colour,
	 * then enables swipe-back from the left edge.
	 */
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		ThemeUtils.Theme theme  = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it and only get the
		// tint.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(PeriodActivity.this);
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags, keeping the other bits,
	 * then writes the attributes back to the window.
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
	 * Builds, but does not show, the on time picker; ieven shows it on tap. A stored 0:00 counts
	 * as unset, so the picker opens at the current time; otherwise it opens at hour1:mins1. A
	 * selection rewrites the label and hour1/mins1, so the confirm button then treats the on time
	 * as set.
	 */
	private void showtime1() {
		pvTime1 = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		if (hour1 == 0 && mins1 == 0) {
			pvTime1.setTime(new Date());
		} else {
			pvTime1.setminute(new Date(), hour1, mins1);

		}

		pvTime1.setCyclic(false);
		pvTime1.setCancelable(true);

		pvTime1.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				on_time.setText(Time.getTime(date));
				hour1 = Time.getHour(date);
				mins1 = Time.getMinute(date);

			}
		});
	}

	/**
	 * Same as showtime1 for the off time, writing off_time and hour2/mins2.
	 */
	private void showtime2() {
		pvTime2 = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		if (hour2 == 0 && mins2 == 0) {
			pvTime2.setTime(new Date());
		} else {
			pvTime2.setminute(new Date(), hour2, mins2);

		}
		pvTime2.setCyclic(false);
		pvTime2.setCancelable(true);

		pvTime2.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				off_time.setText(Time.getTime(date));
				hour2 = Time.getHour(date);
				mins2 = Time.getMinute(date);

			}
		});
	}

	/**
	 * The pickers are built once here, not on each tap, so each tap shows a picker created from
	 * the values init read.
	 */
	private void ieven() {

		showtime1();
		showtime2();
		open_time_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pvTime1.show();
			}

		});
		off_time_set.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				pvTime2.show();
			}
		});

		// Opens the repeat sheet, which sets WkFlag and the every label.
		repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheetDialog();
			}
		});
		btn_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on down; on release it sets the slide transition and
				// finishes. Returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					PeriodActivity.this.finish();
					btn_back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});

		// Only a release builds and sends a set command, and each set branch finishes the activity
		// after sending.
		btn_ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_ok.setImageResource(R.drawable.top_ok);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn_ok.setImageResource(R.drawable.top_ok_on);

					// Calendar.MONTH is zero-based, hence the +1. Month and date are today's and
					// are used only in the one-day commands.
					Calendar c = Calendar.getInstance();
					int month = c.get(c.MONTH) + 1;
					int date = c.get(c.DATE);

					// Any mask other than 128 or 0 is sent as a weekly command with WkFlag
					// unchanged. 128 or 0 sends a one-day command for today's date.
					if(WkFlag != 128 && WkFlag != 0){
						// The off label still shows the not-set text, so the on time is sent alone
						// with flag true. The label text, not hour2/mins2, decides this, and this
						// test runs first, so if both labels are unset the on time values are
						// sent.
						if (off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
						devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), "999", WkFlag, hour1, mins1, true, timerId).getBytes(), null, device.getXDevice());

						Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), "999", WkFlag, hour1, mins1, true, timerId));
						
						PeriodActivity.this.finish();
					}
					else if (on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
						// The on label is not set, so the off time is sent alone with flag false.
						devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), "999", WkFlag, hour2, mins2, false, timerId).getBytes(), null, device.getXDevice());

						Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), "999", WkFlag, hour2, mins2, false, timerId));
						PeriodActivity.this.finish();
					} else {
						// Both labels are set, so a single command carries both times.
						devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2(Json.mgetSN(), "999", WkFlag, hour1, mins1, hour2, mins2, timerId).getBytes(), null, device.getXDevice());
						Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2(Json.mgetSN(), "999", WkFlag, hour1, mins1, hour2, mins2, timerId));

						PeriodActivity.this.finish();}
					}else{
						// Same three cases as the weekly branch, using the one-day commands with
						// today's month and date.
						if (off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
							devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), "999", month, date, hour1, mins1, true, timerId).getBytes(), null, device.getXDevice());
							Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), "999", month, date, hour1, mins1, true, timerId));
							PeriodActivity.this.finish();
						}
						else if (on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
							devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), "999", month, date, hour2, mins2, false, timerId).getBytes(), null, device.getXDevice());
							Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), "999", month, date, hour2, mins2, false, timerId));
							PeriodActivity.this.finish();
						} else {
							// The one-day pair passes today's month and date for both the on time
							// and the off time.
							devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag2(Json.mgetSN(), "999", month, date, hour1, mins1,  month, date, hour2, mins2, timerId).getBytes(), null, device.getXDevice());
							Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag2(Json.mgetSN(), "999", month, date, hour1, mins1,  month, date, hour2, mins2, timerId));
							PeriodActivity.this.finish();}
					}
					
				}
				// Sits outside the action checks, so it runs for every touch event this listener
				// receives, not only on release. After a release it follows the set command.
				devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999").getBytes(), null, device.getXDevice());
				
				return false;
			}
		});
	}

	/**
	 * Finds the views, then reads the timer being edited from the extras. The whole extras block
	 * sits in one try with an empty catch, so a failure partway leaves the later fields and labels
	 * at their defaults.
	 */
	private void init() {
		btn_back = (ImageButton) findViewById(R.id.img_btn_back_period);
		btn_ok = (ImageButton) findViewById(R.id.img_ok_period);
		open_time_set = (RelativeLayout) findViewById(R.id.open_time_set);
		off_time_set = (RelativeLayout) findViewById(R.id.off_time_set);
		repeat = (RelativeLayout) findViewById(R.id.repeat_period);
		on_time = (TextView) findViewById(R.id.open_time);
		every = (TextView) findViewById(R.id.every_period);
		off_time = (TextView) findViewById(R.id.off_time);

		try {
			Intent intent = getIntent();
			// Changetimer is only stored here; timerId goes into every set command the confirm
			// button sends.
			Changetimer = intent.getExtras().getInt("ChangeTime");
			timerId = intent.getExtras().getInt("timerId");
			// WkFlag starts at 0, so this stores the incoming day mask with bit 7 added. For
			// example, 31 becomes 159, the value the sheet uses for weekdays, and a missing extra
			// reads 0 and gives 128.
			WkFlag += (intent.getExtras().getInt("WkFlag") + 128);
			String WkFlag1;

			// The case labels are the raw day mask without bit 7. The boos index set in each case
			// equals the bit position of that day, so the dialog opens with those days checked. A
			// mask with no case falls to default, which lists its days and checks no boxes. WkFlag
			// still keeps the mask.
			switch (intent.getExtras().getInt("WkFlag")) {
			case 1:
				WkFlag1 = getResources().getString(R.string.Monday);
				boos[0] = true;
				break;
			case 2:
				WkFlag1 = getResources().getString(R.string.Tuesday);
				boos[1] = true;
				break;
			case 3:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二";
				} else {
					WkFlag1 = "Mon Tue";

				}
				boos[0] = true;
				boos[1] = true;
				break;
			case 4:
				WkFlag1 = getResources().getString(R.string.Wednesday);
				boos[2] = true;
				break;
			case 5:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期三";
				} else {
					WkFlag1 = "Mon Wed";

				}
				boos[0] = true;
				boos[2] = true;
				break;
			case 6:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三";
				} else {
					WkFlag1 = "Tue Wed";
				}
				boos[2] = true;
				boos[1] = true;
				break;

			case 7:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三";
				} else {
					WkFlag1 = "Mon Tue Wed";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				break;
			case 8:
				WkFlag1 = getResources().getString(R.string.Thursday);
				boos[3] = true;
				break;
			case 9:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期四";
				} else {
					WkFlag1 = "Mon Thu";
				}
				boos[0] = true;
				boos[3] = true;
				break;
			case 11:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期四";
				} else {
					WkFlag1 = "Mon Tue Thu";

				}
				boos[0] = true;
				boos[1] = true;
				boos[3] = true;
				break;

			case 10:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期四";
				} else {
					WkFlag1 = "Tue Thu";
				}
				boos[3] = true;
				boos[1] = true;
				break;
			case 12:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四";
				} else {
					WkFlag1 = "Wed Thu";

				}
				boos[2] = true;
				boos[3] = true;
				break;
			case 14:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期四";
				} else {
					WkFlag1 = "Tue Wed Thu";
				}
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				break;
			case 15:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期四";
				} else {
					WkFlag1 = "Mon Tue Wed Thu";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				break;
			case 16:
				WkFlag1 = getResources().getString(R.string.Friday);
				boos[4] = true;
				break;
			case 17:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期五";
				} else {
					WkFlag1 = "Mon Fri";
				}
				boos[0] = true;
				boos[4] = true;
				break;
			case 18:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期五";
				} else {
					WkFlag1 = "Tue Fri";
				}
				boos[4] = true;
				boos[1] = true;
				break;
			case 19:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期五";
				} else {
					WkFlag1 = "Mon Tue Fri";

				}
				boos[0] = true;
				boos[1] = true;
				boos[4] = true;
				break;
			case 20:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期五";
				} else {
					WkFlag1 = "Wed Fri";

				}
				boos[2] = true;
				boos[4] = true;
				break;
			case 22:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期五";
				} else {
					WkFlag1 = "Tue Wed Fri";
				}
				boos[1] = true;
				boos[2] = true;
				boos[4] = true;
				break;
			case 23:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二  星期三 星期五";
				} else {
					WkFlag1 = "Mon Tue Wed Fri";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[4] = true;
				break;
			case 24:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期五";
				} else {
					WkFlag1 = "Thu Fri";

				}
				boos[3] = true;
				boos[4] = true;
				break;
			case 28:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期五";
				} else {
					WkFlag1 = "Wed Thu Fri";
				}
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				break;
			case 30:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二  星期三 星期四 星期五";
				} else {
					WkFlag1 = "Tue Wed Thu Fri";

				}
				boos[4] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				break;
			case 31:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期四 星期五";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Fri";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;

				break;
			case 32:
				WkFlag1 = getResources().getString(R.string.Saturday);
				boos[5] = true;
				break;
			case 33:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期六";
				} else {
					WkFlag1 = "Mon Sat";
				}
				boos[0] = true;
				boos[5] = true;
				break;
			case 34:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期六";
				} else {
					WkFlag1 = "Tue Sat";
				}
				boos[5] = true;
				boos[1] = true;
				break;
			case 35:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期六";
				} else {
					WkFlag1 = "Mon Tue Sat";

				}
				boos[0] = true;
				boos[1] = true;
				boos[5] = true;
				break;
			case 36:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期六";
				} else {
					WkFlag1 = "Wed Sat";

				}
				boos[2] = true;
				boos[5] = true;
				break;
			case 38:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期六";
				} else {
					WkFlag1 = "Tue Wed Sat";
				}
				boos[1] = true;
				boos[2] = true;
				boos[5] = true;
				break;
			case 39:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期六";
				} else {
					WkFlag1 = "Mon Tue Wed Sat";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[5] = true;

				break;
			case 40:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期六";
				} else {
					WkFlag1 = "Thu Sat";

				}
				boos[3] = true;
				boos[5] = true;
				break;
			case 44:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期六";
				} else {
					WkFlag1 = "Wed Thu Sat";
				}
				boos[2] = true;
				boos[3] = true;
				boos[5] = true;

				break;
			case 46:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期四 星期六";
				} else {
					WkFlag1 = "Tue Wed Thu Sat";
				}
				boos[5] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				break;
			case 47:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期四 星期六";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Sat";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[5] = true;
				break;
			case 48:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期五 星期六";
				} else {
					WkFlag1 = "Fri Sat";

				}
				boos[5] = true;
				boos[4] = true;
				break;
			case 56:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期五 星期六";
				} else {
					WkFlag1 = "Thu Fri Sat";

				}
				boos[3] = true;
				boos[4] = true;
				boos[5] = true;
				break;
			case 60:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期五 星期六";
				} else {
					WkFlag1 = "Wed Thu Fri Sat";
				}
				boos[4] = true;
				boos[5] = true;
				boos[2] = true;
				boos[3] = true;

				break;
			case 62:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二  星期三 星期四 星期五  星期六";
				} else {
					WkFlag1 = "Tue Wed Thu Fri Sat";
				}
				boos[5] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				break;
			case 63:

				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Fri Sat";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				boos[5] = true;
				break;
			case 64:
				WkFlag1 = getResources().getString(R.string.Sunday);
				boos[6] = true;
				break;
			case 65:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期天";
				} else {
					WkFlag1 = "Mon Sun";

				}
				boos[0] = true;
				boos[6] = true;
				break;
			case 66:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期天";
				} else {
					WkFlag1 = "Tue Sun";

				}
				boos[6] = true;
				boos[1] = true;
				break;
			case 67:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期天";
				} else {
					WkFlag1 = "Mon Tue Sun";

				}
				boos[0] = true;
				boos[1] = true;
				boos[6] = true;
				break;
			case 68:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期天";
				} else {
					WkFlag1 = "Wed Sun";

				}
				boos[2] = true;
				boos[6] = true;
				break;
			case 70:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期天";
				} else {
					WkFlag1 = "Tue Wed Sun";
				}
				boos[6] = true;
				boos[1] = true;
				boos[2] = true;
				break;
			case 71:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三  星期天";
				} else {
					WkFlag1 = "Mon Tue Wed Sun";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[6] = true;

				break;
			case 72:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期天";
				} else {
					WkFlag1 = "Thu Sun";

				}
				boos[3] = true;
				boos[6] = true;
				break;
			case 76:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期天";
				} else {
					WkFlag1 = "Wed Thu Sun";

				}
				boos[2] = true;
				boos[3] = true;
				boos[6] = true;

				break;
			case 78:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二 星期三 星期四 星期天";
				} else {
					WkFlag1 = "Tue Wed Thu Sun";

				}
				boos[6] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				break;
			case 79:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期四  星期天";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Sun";
				}
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[6] = true;

				break;
			case 80:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期五 星期天";
				} else {
					WkFlag1 = "Fri Sun";

				}
				boos[6] = true;
				boos[4] = true;
				break;
			case 88:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期五 星期天";
				} else {
					WkFlag1 = "Thu Fri Sun";

				}
				boos[3] = true;
				boos[4] = true;
				boos[6] = true;
				break;
			case 92:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期五 星期天";
				} else {
					WkFlag1 = "Wed Thu Fri Sun";
				}
				boos[4] = true;
				boos[6] = true;
				boos[2] = true;
				boos[3] = true;

				break;
			case 94:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二  星期三 星期四 星期五  星期天";
				} else {
					WkFlag1 = "Tue Wed Thu Fri Sun";
				}
				boos[6] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				break;
			case 124:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期三 星期四 星期五 星期六 星期天";
				} else {
					WkFlag1 = "Wed Thu Fri Sat Sun";

				}
				boos[5] = true;
				boos[6] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				break;
			case 95:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Fri Sun";
				}
				boos[6] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				boos[0] = true;

				break;
			case 96:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期六 星期天";
				} else {
					WkFlag1 = "Sat Sun";

				}
				boos[6] = true;
				boos[5] = true;
				break;
			case 112:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期五 星期六 星期天";
				} else {
					WkFlag1 = "Fri Sat Sun";

				}
				boos[4] = true;
				boos[5] = true;
				boos[6] = true;
				break;
			case 120:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期四 星期五 星期六 星期天";
				} else {
					WkFlag1 = "Thu Fri Sat Sun";

				}
				boos[4] = true;
				boos[5] = true;
				boos[6] = true;
				boos[3] = true;

				break;
			case 126:
				if (CrashHandler.init(this).isZh(this)) {
					WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
				} else {
					WkFlag1 = "Tue Wed Thu Fri Sat Sun";
				}
				boos[6] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				boos[5] = true;
				break;
			case 127:
				WkFlag1 = getResources().getString(R.string.everyday);
				boos[0] = true;
				boos[1] = true;
				boos[2] = true;
				boos[3] = true;
				boos[4] = true;
				boos[5] = true;
				boos[6] = true;
				break;
			default:
				// Receives WkFlag, which already includes bit 7, rather than the raw extra that
				// the switch tests.
				WkFlag1 = Utils.getwk(this, WkFlag);

				break;
			}

			// The label shows either a fixed day list or the default text; boos and WkFlag are
			// already set at this point.
			every.setText(WkFlag1);

			hour1 = intent.getExtras().getInt("Hour1");
			mins1 = intent.getExtras().getInt("Min1");

			// 0 and 0 is shown as not set, matching the pickers' rule. Other values are shown
			// unpadded, so 7 and 5 reads 7:5.
			if (intent.getExtras().getInt("Hour1") == 0
					&& intent.getExtras().getInt("Min1") == 0) {
				on_time.setText(getResources()
						.getString(R.string.NotSetting));
			} else {
				on_time.setText(intent.getExtras().getInt("Hour1") + ":"
						+ intent.getExtras().getInt("Min1"));
			}

			Log.i("Period_Activity", "Hour2" + intent.getExtras().getInt("Hour2"));
			if (intent.getExtras().getInt("Hour2") == 0
					&& intent.getExtras().getInt("Min2") == 0) {
				off_time.setText(getResources()
						.getString(R.string.NotSetting));
			} else {
				off_time.setText(intent.getExtras().getInt("Hour2") + ":"
						+ intent.getExtras().getInt("Min2"));

			}
			// hour2/mins2 are assigned after the label, from the same extras the label used.
			hour2 = intent.getExtras().getInt("Hour2");
			mins2 = intent.getExtras().getInt("Min2");

		} catch (Exception e) {
		}

	}

	/**
	 * Opens the day dialog preset with arrs and boos. The cancel button has no listener, so
	 * cancelling changes neither boos nor WkFlag.
	 */
	public void showMultiChoiceDialog(View v) {
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
		CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
				.setTitle(getResources().getString(R.string.Choice))
				.setMultiChoiceItems(arrs, boos,
						null, true)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new PositiveClickListener())
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						null).create();
		multiChoiceDialog.show();

	}

	/**
	 * Rebuilds the mask from the checked boxes, each branch adding 1 << i for day i. For example,
	 * i=2 adds 2+2=4, i=3 adds 2+3+3=8, i=4 adds 16, i=5 adds 32 and i=6 adds 52+6+6=64. Monday
	 * and Wednesday checked give 128+1+4=133.
	 */
	class PositiveClickListener implements
			android.content.DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// The label text starts with a space and is rewritten on each checked day, ending as
			// all checked names separated by spaces.
			String str = " ";
			Period_Sign = 128;
			// Replaces boos with the builder's result, so reopening the dialog starts from these
			// choices.
			boos = multiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) {
					str += arrs[i] + " ";
					every.setText(str);

					if (i == 0 || i == 1) {
						Period_Sign += (i + 1);
					} else if (i == 2) {
						Period_Sign += (i + 2);
					} else if (i == 3) {
						Period_Sign += (2 + i + 3);
					} else if (i == 4) {
						Period_Sign += (i + 12);
					} else if (i == 5) {
						Period_Sign += (i + 27);
					} else if (i == 6) {
						Period_Sign += (52 + i + 6);
					}

				}
			}
			WkFlag = Period_Sign;
			// Nothing checked leaves 128, shown as run once. All seven checked give 128+127=255,
			// shown as every day; other masks keep the day list text.
			if(WkFlag == 128){
				every.setText(getResources().getString(R.string.PerformOnce));

			}else if(WkFlag == 255){
				every.setText(getResources().getString(R.string.everyday));

			}

		}

	}

	/**
	 * Shows the repeat options in the app language; both branches map positions the same way. 0 is
	 * run once (128), 1 every day (255), 2 weekdays (159 = 128+31, Monday to Friday), 3 weekends
	 * (224 = 128+32+64) and 4 custom.
	 */
	private void ActionSheetDialog() {

		if (CrashHandler.init(context).isZh(context)) {
			final String[] stringItems = { "执行一次", "每天", "工作日", "周末",
					"自定义" };
			final ActionSheetDialog dialog = new ActionSheetDialog(context,
					stringItems, null);

			dialog.title("重复").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						WkFlag = 128;
						every.setText(getResources()
								.getString(R.string.PerformOnce));
						break;
					case 1:
						WkFlag = 255;
						every.setText(getResources()
								.getString(R.string.everyday));
						break;
					case 2:
						WkFlag = 159;
						every.setText(getResources()
								.getString(R.string.Weekdays));
						break;
					case 3:
						WkFlag = 224;
						every.setText(getResources()
								.getString(R.string.plug_weekends));
						break;
					// Custom first resets to run once, then opens the day dialog. Only that
					// dialog's OK button changes WkFlag again, so cancelling leaves 128.
					case 4:
						WkFlag = 128;
						every.setText(getResources().getString(R.string.PerformOnce));
						showMultiChoiceDialog(view);
						break;
					}
					// The sheet is closed after any choice, including custom, whose day dialog
					// opens separately.
					dialog.dismiss();
				}
			});

		}

		else {
			final String[] stringItems = { "Execute one time", "Daily", "Weekdays",
					"Weekends", "Custom" };
			final ActionSheetDialog dialog = new ActionSheetDialog(context,
					stringItems, null);

			dialog.title("Repeat").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						WkFlag = 128;
						every.setText(getResources()
								.getString(R.string.PerformOnce));
						break;
					case 1:
						WkFlag = 255;
						every.setText(getResources()
								.getString(R.string.everyday));
						break;
					case 2:
						WkFlag = 159;
						every.setText(getResources()
								.getString(R.string.Weekdays));
						break;
					case 3:
						WkFlag = 224;
						every.setText(getResources()
								.getString(R.string.plug_weekends));
						break;
					// Same reset-then-dialog order as the Chinese branch, so cancelling the day
					// dialog leaves a one-time schedule.
					case 4:
						WkFlag = 128;
						every.setText(getResources().getString(R.string.PerformOnce));
						showMultiChoiceDialog(view);
						break;
					}
					dialog.dismiss();
				}
			});

		}
	}

	public void alert(Context context, String alert_str) {
		Toast.makeText(context, alert_str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Callback from timePickerDialog. When isonoroff is true it writes the on label and
	 * hour1/mins1; otherwise it writes the off label and hour2/mins2. The text is unpadded
	 * hour:minute.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		if (isonoroff) {
			str_open = hourOfDay + ":" + minute;
			on_time.setText(str_open);
			hour1 = hourOfDay;
			mins1 = minute;
		} else {
			str_on = hourOfDay + ":" + minute;
			off_time.setText(str_on);
			hour2 = hourOfDay;
			mins2 = minute;
		}

	}

}
