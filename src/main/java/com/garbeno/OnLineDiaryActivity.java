/*
 * Shows the isonline message records of one device from the local LitePal store, ten at a time and
 * newest first. GetAlarm queries MessageModle rows for the device, converts each into a
 * Zigbee_Alarm_modle and posts the page as message 1. mHandler appends the page to listDev,
 * refreshes the adapter and stops the indicator that isloadmor selects. The first page loads on
 * the main thread in onCreate, later pages load on a single-thread executor from onLoadMore, and
 * pull-to-refresh only stops its indicator.
 */
package com.garbeno;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.garbeno.adapter.Controldiaryadapter;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.litepal.crud.DataSupport;

public class OnLineDiaryActivity extends SwipeBackActivity implements WaterDropListView.IWaterDropListViewListener {

	private WaterDropListView m_listview;
	private Controldiaryadapter m_adaper;
	private ImageButton imgback, imgok;
	private TextView textname, batteryPercent, sensonmac;
	private Device device;
	/**
	 * Backing list of the adapter; after init it grows only inside mHandler, on the main thread.
	 */
	public ArrayList<Zigbee_Alarm_modle> listDev;
	private int type = 0;
	/**
	 * Page size and the offset of the last page requested; onLoadMore advances Offset by 10, which
	 * matches Limit.
	 */
	int Limit = 10;
	int Offset = 0;
	private LinearLayout Empty;
	private String devicemac;
	private RelativeLayout theme_table, set_layout;
	/**
	 * True for load-more and false for refresh; mHandler reads it to decide which indicator to
	 * stop.
	 */
	private boolean isloadmor = true;
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_alarm);
		CloseActivityClass.activityList.add(this);
		// init builds the list and adapter, and inteven resolves device from the intent; both must
		// run before GetAlarm, whose query uses device.getDeviceId().
		init();
		inteven();
		initTheme();
		GetAlarm(Limit, Offset);
	}

	private void GetAlarm(int limit, int offset) {
		// Selects only the three columns the conversion reads, filtered by device id and by the
		// name isonline, newest first. With Limit 10, Offset 0 gives the newest ten rows, and
		// after the first onLoadMore Offset 10 gives rows eleven to twenty.
		List<MessageModle> dataAlarm = DataSupport.select("Body_loc_key", "date", "name").
				where("Deviceid == ? and name == ?", "" + device.getDeviceId(), "isonline")
				.order("date desc").limit(limit).offset(offset).find(MessageModle.class);
		ArrayList<Zigbee_Alarm_modle> page = new ArrayList<Zigbee_Alarm_modle>();
		// A null or empty result still falls through to the post below, so an empty page still
		// stops the loading indicator.
		if (dataAlarm == null || dataAlarm.size() == 0) {
		} else {
			for (int i = 0; i < dataAlarm.size(); i++) {

				try {
					MessageModle alarm = dataAlarm.get(i);
					// The time is divided by 1000 here and TimeStamp2Date multiplies it back, so
					// the digits below a thousand are dropped before the yyyyMMdd day key is
					// built; the full date and time go into timer separately.
					long time = Time.dateToLong(alarm.getDate()) / 1000;
					String timer = Time.dateToString(alarm.getDate(), "yyyy-MM-dd HH:mm:ss");
					Zigbee_Alarm_modle zigbee_alarm = new Zigbee_Alarm_modle(TimeStamp2Date(time + "", "yyyyMMdd"), "");
					zigbee_alarm.setTime(time + "");
					zigbee_alarm.setTimer(timer);
					zigbee_alarm.setName(alarm.getName());
					// Rows from this query carry the name isonline, so their loc key gets the
					// _2000 suffix.
					if (alarm.getName().equals("isonline")) {
						zigbee_alarm.setLoc_key(alarm.getBody_loc_key() + "_2000");
					} else {
						zigbee_alarm.setLoc_key(alarm.getBody_loc_key());
					}
					// From onLoadMore this runs on a worker thread, so the page is gathered here
					// and appended to the list only through mHandler.
					page.add(zigbee_alarm);

				} catch (Exception e) {
				}
			}
		}
		// Posted whether the page is empty or not; obtainMessage carries the list as obj to the
		// main thread.
		mHandler.obtainMessage(1, page).sendToTarget();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy() {
		// No new load-more tasks are accepted after this, but a task already queued still runs and
		// posts to mHandler.
		executorService.shutdown();
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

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

	private void inteven() {
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device-mac");
		// The mac and name come from the launching intent, and DeviceManage maps the mac to the
		// device that every query uses.
		device = DeviceManage.getInstance().getDevice(devicemac);
		textname.setText(intent.getStringExtra("device-name"));
		type = intent.getIntExtra("device-type", 0);
		// Hides imgok, Empty and batteryPercent on this screen.
		imgok.setVisibility(View.GONE);
		Empty.setVisibility(View.GONE);
		batteryPercent.setVisibility(View.GONE);
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					imgback.setImageResource(R.drawable.top_back);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					OnLineDiaryActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);

				}
				return false;
			}
		});

	}

	private void init() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		batteryPercent = (TextView) findViewById(R.id.batteryPercent);
		sensonmac = (TextView) findViewById(R.id.sensonmac);
		m_listview = (WaterDropListView) findViewById(R.id.list_alarm);
		Empty = (LinearLayout) findViewById(R.id.Empty);
		listDev = new ArrayList<Zigbee_Alarm_modle>();
		Collections.sort(listDev, new Comparator<Zigbee_Alarm_modle>() {

			@Override
			public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs) {
				int i = -1;
				try {
					Date date1 = Time.stringToDate(lhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
					Date date2 = Time.stringToDate(rhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
					if (date1.before(date2)) {
						i = 1;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return i;
			}
		});
		m_adaper = new Controldiaryadapter(this, listDev);
		m_listview.setAdapter(m_adaper);
		// Registers this activity for the list's pull callbacks and enables load-more, so the list
		// calls onRefresh and onLoadMore below.
		m_listview.setWaterDropListViewListener(this);
		m_listview.setPullLoadEnable(true);

	}

	/**
	 * Takes seconds as a string, multiplies them by 1000 to get milliseconds and formats the
	 * result in the default time zone; for example, input 1 builds the Date from 1000 ms. A
	 * non-numeric string throws NumberFormatException, which GetAlarm's per-record catch absorbs.
	 */
	public static String TimeStamp2Date(String timestampString, String formats) {
		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new SimpleDateFormat(formats).format(new java.util.Date(timestamp));
		return date;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj is null when onRefresh posts the message, so nothing is appended and only
				// the indicator is stopped.
				if (msg.obj != null) {
					listDev.addAll((ArrayList<Zigbee_Alarm_modle>) msg.obj);
				}
				try {
					m_adaper.notifyDataSetChanged();
				} catch (Exception e) {
				}
				if (isloadmor) {
					try {
						m_listview.stopLoadMore();
					} catch (Exception e) {
					}

				} else {
					try {
						m_listview.stopRefresh();
						JLog.i("应该停止刷新的.........");
					} catch (Exception e) {
					}

				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {

		// No query runs here; it only posts the same message a finished load sends, for the
		// refresh indicator.
		isloadmor = false;
		mHandler.sendEmptyMessage(1);

	}

	@Override
	public void onLoadMore() {
		// One single-thread executor serves every load-more, so the query runs off the main
		// thread.
		isloadmor = true;
		// Offset moves before the task is queued and a final copy is captured, so each queued task
		// keeps its own offset even if another load-more arrives first.
		Offset = Offset + 10;
		final int offset = Offset;
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				GetAlarm(Limit, offset);

			}
		});
	}
}
