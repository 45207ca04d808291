/*
 * Shows a paged history of on/off records for one device, read from the local LitePal database.
 * onCreate finds the views, reads the device from the intent, applies the theme and loads the
 * first page. GetPlugdiary queries MessageModle rows for the device's zigbee MAC and a fixed name,
 * newest first, turns each into a Zigbee_Alarm_modle, appends it to the list shared with the
 * adapter and posts message 1. The handler redraws the list and stops either the load-more or the
 * refresh indicator, chosen by isloadmor. Pull-down clears the list and starts again at offset 0;
 * load-more advances the offset by one page.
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

import com.garbeno.adapter.MeteringSwichdiaaryadapter;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.litepal.crud.DataSupport;

public class MeteringPlugdiaryActivity extends SwipeBackActivity implements WaterDropListView.IWaterDropListViewListener {

	/**
	 * Set from the intent in inteven; zigbeemac filters every query, so inteven must run before
	 * the first GetPlugdiary.
	 */
	private String zigbeemac, GW_Mac;
	protected static final String TAG = "PlugSwitchdiary";
	private WaterDropListView list;
	private ImageButton back, more;
	private TextView textname;
	private MeteringSwichdiaaryadapter m_adaper;
	public Device device;
	private ArrayList<Zigbee_Alarm_modle> apk_list;
	private LinearLayout Empty;
	private int type = 0;
	/**
	 * Limit is the page size and Offset the number of rows skipped; onLoadMore adds a fixed 10,
	 * which matches Limit only while Limit stays 10.
	 */
	int Limit = 10;
	int Offset = 0;
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				m_adaper.notifyDataSetChanged();
				if (isloadmor) {
					list.stopLoadMore();
				} else {
					list.stopRefresh();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private RelativeLayout set_layout, theme_table;
	/**
	 * Starts true, so the first load from onCreate ends with stopLoadMore rather than stopRefresh.
	 */
	private boolean isloadmor = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_alarm);
		CloseActivityClass.activityList.add(this);
		// init must run first: inteven uses the title and buttons that init looks up.
		init();
		inteven();
		initTheme();
		// Runs after initTheme, so this status-bar tint, diary_bg, is the one set last.
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(R.color.diary_bg);

		GetPlugdiary(Limit, Offset);

	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	private void initTheme() {
		
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		
		
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);// 设置取消滑动关闭的动画
		
	}

	/**
	 * 获取消息
	 */
	private void GetPlugdiary(int limit, int offset) {
		// Rows are filtered by MAC and a fixed name, ordered by date newest first, then paged;
		// with Limit 10 and Offset 20 this returns rows 21 to 30.
		List<MessageModle> dataAlarm = DataSupport.select("Body_loc_key", "date", "name").where("Zigbeemac == ? and name == ? ", zigbeemac,"onoff__1042")
				.order("date desc").limit(limit).offset(offset).find(MessageModle.class);
		if (dataAlarm != null && dataAlarm.size() != 0) {
			for (int i = 0; i < dataAlarm.size(); i++) {
				MessageModle alarm = dataAlarm.get(i);
				long time;
				String timer;
				// A row without a date is shown with the current time instead.
				if (alarm.getDate() != null) {
					// Milliseconds are cut to whole seconds, so 5,999 ms becomes 5.
					time = Time.dateToLong(alarm.getDate()) / 1000;
					timer = Time.dateToString(alarm.getDate(), "yyyy-MM-dd HH:mm:ss");
				} else {
					time = Time.dateToLong(new Date()) / 1000;
					timer = Time.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
				}
				// Built from a yyyyMMdd day string derived from the seconds value, with an empty
				// second argument.
				Zigbee_Alarm_modle zigbee_alarm = new Zigbee_Alarm_modle(Time.TimeStamp2Date("" + time, "yyyyMMdd"), "");
				zigbee_alarm.setZigbeeMac(zigbeemac);
				zigbee_alarm.setTime("" + time);
				zigbee_alarm.setTimer(timer);
				zigbee_alarm.setName(alarm.getName());
				zigbee_alarm.setLoc_key(alarm.getBody_loc_key());
					try {
						// If the list's first entry has the same timestamp text as this row, the
						// whole load ends here and later rows are not added; on an empty list
						// get(0) throws, the catch swallows it and the row is added.
						if (apk_list.get(0).getTimer().equals(timer)) {
							mHandler.sendEmptyMessage(1);
							return;
						}
					} catch (Exception e) {
					}
					apk_list.add(zigbee_alarm);

			}
		}

		// Posted after the loop, even when the query returned nothing, so the indicator always
		// stops.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 设置透明状态栏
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
	 * Reads the gateway MAC, zigbee MAC, display name and type from the extras, then looks the
	 * device up by its gateway MAC.
	 */
	private void inteven() {
		Intent intent = getIntent();
		GW_Mac = intent.getStringExtra("gateway-mac");
		zigbeemac = intent.getStringExtra("zigbeeMac");
		textname.setText(intent.getStringExtra("device-name"));
		type = intent.getIntExtra("device-type", 0);
		device = DeviceManage.getInstance().getDevice(GW_Mac);

		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);

				}
				return false;
			}
		});
		more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more.setImageResource(R.drawable.common_title_bar_clear_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					more.setImageResource(R.drawable.common_title_bar_clear_pressed);
				}
				return false;
			}
		});
		// The clear button gets touch handling but stays hidden.
		more.setVisibility(View.GONE);

	}


	private void init() {

		back = (ImageButton) findViewById(R.id.zigbee_back);
		more = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		Empty = (LinearLayout) findViewById(R.id.Empty);
		Empty.setVisibility(View.GONE);
		list = (WaterDropListView) findViewById(R.id.list_alarm);
		apk_list = new ArrayList<>();
		Collections.sort(apk_list, new Comparator<Zigbee_Alarm_modle>() {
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

		m_adaper = new MeteringSwichdiaaryadapter(this, apk_list);
		list.setAdapter(m_adaper);
		list.setWaterDropListViewListener(this);
		list.setPullLoadEnable(true);

	}

	private static class KeyComparator implements Comparator<Map.Entry<String, String>> {
		@Override
		public int compare(Map.Entry<String, String> m, Map.Entry<String, String> n) {
			return m.getKey().compareTo(n.getKey());
		}
	}

	@Override
	public void onRefresh() {
		// Makes the handler finish with stopRefresh instead of stopLoadMore.
		isloadmor = false;
		// Reloads the newest page from the start, so records that came in meanwhile head the list.
		apk_list.clear();
		Offset = 0;
		GetPlugdiary(Limit, 0);

	}

	@Override
	public void onLoadMore() {
		isloadmor = true;
		// Each load-more skips one more page: after two calls Offset is 20 and rows 21 to 30 are
		// appended.
		Offset += 10;
		GetPlugdiary(Limit, Offset);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Consuming BACK here applies the slide animation that the default handling would not.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
