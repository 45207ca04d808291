/*
 * Shows one temperature and humidity sensor: its readings, two chart pages and a menu. onCreate
 * loads the name, gateway address, index, readings, battery level and alarm thresholds from the
 * intent extras. It then builds the views with initView, before initTheme, which needs the tab and
 * line views. The receiver updates the same fields from the sensor's node and redraws the readings
 * line. The static fields are how the chart fragments get the sensor; each onCreate and each reply
 * overwrites them, so the last open screen's values win.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.fragment.THPFragment;
import com.garbeno.fragment.THPSevenFragment;
import com.garbeno.http.Constants;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Temperature and humidity sensor (type 21) behind a gateway: its readings, and the 24-hour
 * (THPFragment) and 7-day (THPSevenFragment) charts, which read the sensor and its last readings
 * from the static fields here. The readings and thresholds follow the gateway's
 * "2.1.1.3.4.22.<index>" replies.
 */
public class Zigbee_thp extends SwipeBackActivity {
	/**
	 * These are written here in onCreate and in the receiver, and are read by the chart fragments.
	 */
	public static String zigbeemac;
	public static String temperature;
	public static String humidity;
	private String name, mac;
	private int Index, batteryPercent;
	/**
	 * Thresholds are kept in whole units. Replies carry hundredths, which the receiver divides by
	 * 100.
	 */
	private int t_ckup, t_cklow, h_ckup, h_cklow, ckvalid;
	private TextView tab_app, tab_game, readings;
	private View line;
	private ViewPager viewPager;
	private ImageButton imgback;
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_thp);
		CloseActivityClass.activityList.add(this);
		Intent intent = getIntent();
		name = intent.getStringExtra("Name");
		mac = intent.getStringExtra("device-mac");
		Index = intent.getIntExtra("Index", 0);
		zigbeemac = intent.getStringExtra("zigbeeMac");
		temperature = intent.getStringExtra("temperature");
		humidity = intent.getStringExtra("humidity");
		batteryPercent = intent.getIntExtra("batteryPercent", 0);
		t_ckup = intent.getIntExtra("t_ckup", 0);
		t_cklow = intent.getIntExtra("t_cklow", 0);
		h_ckup = intent.getIntExtra("h_ckup", 0);
		h_cklow = intent.getIntExtra("h_cklow", 0);
		ckvalid = intent.getIntExtra("ckvalid", 0);
		initView();
		initTheme();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null mac or a broadcast for another gateway is ignored.
			if (mac != null && mac.equals(intent.getStringExtra("device-mac"))) {
				try {
					JSONObject thp = new JSONObject(new String(intent.getByteArrayExtra("data"), "UTF-8"))
							.getJSONObject("PL").getJSONObject("2.1.1.3.4.22." + Index);
					temperature = thp.optString("temperature", temperature);
					humidity = thp.optString("humidity", humidity);
					batteryPercent = thp.optInt("batteryPercent", batteryPercent);
					// thresholds in hundredths, as THP_Seting_Activity sends them
					t_ckup = thp.optInt("t_ckup", t_ckup * 100) / 100;
					// A missing key falls back to the old value times 100, so the division gives
					// it back unchanged; for example, 18 becomes 1800 and then 18 again. Integer
					// division drops the fraction, so 2550 becomes 25.
					t_cklow = thp.optInt("t_cklow", t_cklow * 100) / 100;
					h_ckup = thp.optInt("h_ckup", h_ckup * 100) / 100;
					h_cklow = thp.optInt("h_cklow", h_cklow * 100) / 100;
					// ckvalid is taken as it is, without scaling.
					ckvalid = thp.optInt("ckvalid", ckvalid);
					showReadings();
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
				}
			}
		}
	};

	private void showReadings() {
		// The battery part is added only when the level is above 0. For example, 21.5, 60 and 80
		// give "21.5℃  60%", then the battery label and "80 %".
		readings.setText(temperature + "℃  " + humidity + "%"
				+ (batteryPercent > 0 ? "    " + getResources().getString(R.string.remainning_battery) + batteryPercent + " %" : ""));
	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		ImageButton imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		((TextView) findViewById(R.id.zigbee_title)).setText(name);
		LinearLayout Empty = (LinearLayout) findViewById(R.id.Empty);
		// The readings line is created in code and placed in the Empty layout, which is then made
		// visible.
		readings = new TextView(this);
		readings.setPadding(24, 24, 24, 24);
		Empty.addView(readings);
		Empty.setVisibility(View.VISIBLE);
		showReadings();
		tab_app = (TextView) findViewById(R.id.tab_app);
		tab_game = (TextView) findViewById(R.id.tab_game);
		tab_app.setText(getResources().getString(R.string.zgw_24hours));
		tab_game.setText(getResources().getString(R.string.sevenday));
		line = findViewById(R.id.line);
		// The indicator line is half the display width, one half per tab.
		final int line_width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		viewPager = (ViewPager) findViewById(R.id.id_content);
		// Both fragments are created once, and the adapter hands out these same instances by
		// position.
		final Fragment[] fragments = { new THPFragment(), new THPSevenFragment() };
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				line.setTranslationX(position * line_width + positionOffsetPixels / 2);
			}

			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}
		});
		tab_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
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
		imgok.setImageResource(R.drawable.more);
		imgok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more();
			}
		});
	}

	/** The alarm thresholds screen, or the sensor's alarm records. */
	private void more() {
		new ActionSheetDialog(this).builder().setTitle(name)
				.addSheetItem(getResources().getString(R.string.temphumalarmset), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Zigbee_thp.this, THP_Seting_Activity.class);
								intent.putExtra("t_ckup", t_ckup);
								intent.putExtra("t_cklow", t_cklow);
								intent.putExtra("h_ckup", h_ckup);
								intent.putExtra("h_cklow", h_cklow);
								intent.putExtra("ckvalid", ckvalid);
								intent.putExtra("index", Index);
								startActivity(intent);
							}
						})
				.addSheetItem(getResources().getString(R.string.zgw_records), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Zigbee_thp.this, Zigbee_Controldiary.class);
								intent.putExtra("gateway-mac", mac);
								intent.putExtra("device-name", name);
								// 21 is the type of this sensor.
								intent.putExtra("device-type", 21);
								intent.putExtra("zigbeeMac", zigbeemac);
								intent.putExtra("batteryPercent", batteryPercent);
								startActivity(intent);
							}
						}).show();
	}

	/** The selected tab takes the theme colour. */
	private void changeState(int position) {
		// Position 0 colours the first tab; any other position colours the second.
		int theme = getResources().getColor(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		int black = getResources().getColor(R.color.main_black);
		tab_app.setTextColor(position == 0 ? theme : black);
		tab_game.setTextColor(position == 0 ? black : theme);
	}

	private void initTheme() {
		int color = getResources().getColor(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		findViewById(R.id.theme_table).setBackgroundColor(color);
		findViewById(R.id.set_layout).setBackgroundColor(color);
		line.setBackgroundColor(color);
		// The pager opens on page 0, so the first tab is highlighted at start.
		changeState(0);
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
