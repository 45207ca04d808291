/*
 * Shows a device's energy use over the last 7, 30 and 90 days as three chart pages selected by a
 * segment control. onCreate reads the device-mac extra, shows a loading dialog and starts a worker
 * thread. For each of the past 90 days, the worker sums the stored rows for that day and builds
 * label and entry series for all three windows. It hands those series to static setters on
 * ElectricityFragment, then copies the three totals into the static fields one, two and th. Only
 * after that does it send the datalable broadcast and close the dialog.
 */
package com.garbeno;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.garbeno.bean.Device;
import com.garbeno.fragment.ElectricityFragment;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.btn.SegmentControl;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.scrollview.MyViewPager;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

public class ElectricityActivity extends SwipeBackActivity {
	private MyViewPager mPager;
	private ImageButton more_gray_img;
	private SegmentControl msegmentcontrol;
	private boolean isthp = true;
	private static String year;
	private static String month;
	private static String day;
	private RelativeLayout set_layout, theme_table;
	/**
	 * Created on first use by startProgressDialog and set back to null on dismiss, so a later
	 * start builds a new dialog with its own message.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Rebuilt on each getEletricity call. one sums the first 7 days (today and the 6 before), two
	 * 30 days and th 90 days. They are public static, so they hold the values of the last
	 * device opened.
	 */
	public static float one = 0;

	public static float two = 0;

	public static float th = 0;
	public Device device;
	/**
	 * Static, so it keeps the MAC of the last opened device; the worker reads this field for every
	 * query.
	 */
	public static String devicemac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivityClass.activityList.add(this);
		setContentView(R.layout.activity_electricity);
		initView();
		initTheme();
		startProgressDialog(this.getResources().getString(R.string.loading));
		getEletricity();
	}

	private void getEletricity() {
		Bundle bundle = getIntent().getExtras();
		devicemac = bundle.getString("device-mac");
		device = DeviceManage.getInstance().getDevice(devicemac);
		// Formats today's date into zero-padded parts; the ninth day of a month gives "09" for dd.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
		SimpleDateFormat MM = new SimpleDateFormat("MM");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		year = yyyy.format(curDate);
		month = MM.format(curDate);
		day = formatter.format(curDate);
		// Each of the three windows gets a label list and an entry list: m with YAxisShowLable for
		// 7 days, yearm with YearYAxisShowLable for 30, and Nine with NineAxisShowLable for 90.
		// Every step adds one label and one entry to a pair together, so each pair stays equal in
		// length and order.
		ArrayList<String> m = new ArrayList<String>();
		ArrayList<Entry> YAxisShowLable = new ArrayList<Entry>();

		ArrayList<String> yearm = new ArrayList<String>();
		ArrayList<Entry> YearYAxisShowLable = new ArrayList<Entry>();

		ArrayList<String> Nine = new ArrayList<String>();
		ArrayList<Entry> NineAxisShowLable = new ArrayList<Entry>();
		Calendar rightNow = Calendar.getInstance();

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dates = new Date();
		// Today is formatted once as yyyy-MM-dd and made final so the worker can read it. Parsing
		// it back drops the time of day, so every step counts from midnight.
		final String date = sDateFormat.format(dates);
		// Reset before the thread starts; the worker stores its own sums in them when it ends.
		one = 0;
		two = 0;
		th = 0;
		// The 90 queries run off the main thread; the lists the thread fills belong to this call
		// only.
		new Thread(new Runnable() {

			@Override
			public void run() {
				float sumOne = 0, sumTwo = 0, sumTh = 0;

				// i counts days back from today: 0 is today and 89 is 89 days ago, for 90 steps in
				// total.
				for (int i = 0; i < 90; i++) {
					SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");

					try {
						// Each step re-parses the same string and steps back i days. A negative
						// DAY_OF_MONTH rolls across month and year ends: i = 3 on the 2nd of a
						// month gives the 30th or 31st of the month before.
						Date d = sim.parse(date);
						rightNow.setTime(d);
						rightNow.add(Calendar.DAY_OF_MONTH, -i);
						String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
						String MMMM = Time.dateToString(rightNow.getTime(), "MM");
						String data = Time.dateToString(rightNow.getTime(), "dd");
						// Sums body_loc_key over MessageModle rows for this device named
						// electricity_1042, filtered by the stepped-back year, month and day.
						float result = DataSupport.where("Zigbeemac == ? and name == ? and year == ? and month == ? and day == ?", devicemac, "electricity_1042", yyyyy, MMMM,
								data).sum(MessageModle.class, "body_loc_key", float.class);
						// Only today's label carries month and day as MM/dd; every earlier label
						// carries only the two-digit day, such as 14, 13, 12.
						if (i == 0) {
							Nine.add(MMMM + "/" + data);
						} else {
							Nine.add(data);
						}
						// The entry's x index is i, so x 0 is today and larger x lies further
						// back.
						NineAxisShowLable.add(new Entry(result, i));
						// The windows nest: a day with i < 7 also falls in the 30-day and 90-day
						// series and sums. two therefore includes every value in one, and th
						// includes every value in two.
						if (i < 7) {
							YAxisShowLable.add(new Entry(result, i));
							if (i == 0) {
								m.add(MMMM + "/" + data);
							} else {
								m.add(data);
							}
							sumOne += result;
						}
						if (i < 30) {
							YearYAxisShowLable.add(new Entry(result, i));
							if (i == 0) {
								yearm.add(MMMM + "/" + data);
							} else {
								yearm.add(data);
							}
							sumTwo += result;
						}
						sumTh += result;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The datalable broadcast goes out only after all six series are set on
				// ElectricityFragment.
				ElectricityFragment.setNineXAxisShowLable(Nine);
				ElectricityFragment.setNineYAxisShowLable(NineAxisShowLable);
				ElectricityFragment.setYearXAxisShowLable(yearm);
				ElectricityFragment.setYearYAxisShowLable(YearYAxisShowLable);
				ElectricityFragment.setXAxisShowLable(m);
				ElectricityFragment.setYAxisShowLable(YAxisShowLable);
				// The totals stay in locals during the loop and are copied once all 90 days are
				// done, so readers see either 0 or the finished sums.
				one = sumOne;
				two = sumTwo;
				th = sumTh;
				MyApp.getApp().sendBroad("datalable", 0);
				stopProgressDialog();

			}
		}).start();

	}

	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists, so both the worker's call and the one in onDestroy can
	 * run in either order.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Leaves the shared activity list joined in onCreate, and dismisses the dialog if the
		// worker has not finished yet.
		CloseActivityClass.activityList.remove(this);
		stopProgressDialog();
		super.onDestroy();
		this.isthp = false;
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		// for theme
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(ElectricityActivity.this); // 当前主题
		// Both title bars and the status bar get the current theme colour; the translucent flag is
		// set only on KitKat and later.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 设置滑动返回
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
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

	private void initView() {
		more_gray_img = (ImageButton) findViewById(R.id.more_gray_img);
		// On ACTION_UP the screen finishes with no explicit slide animation; there is no onKeyDown
		// override here either. Returning false leaves the event unconsumed.
		more_gray_img.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more_gray_img.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ElectricityActivity.this.finish();
					more_gray_img.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		msegmentcontrol = (SegmentControl) findViewById(R.id.segment_electricity);
		// The segments are ordered 7, 30 and 90 days, the same order as the fragments added below,
		// so a segment index equals its page index.
		msegmentcontrol.setText(getResources().getString(R.string.sevenday), getResources().getString(R.string.thirtydays), getResources().getString(R.string.ninetydays));
		//// 下面是滑动布局
		mPager = (MyViewPager) findViewById(R.id.electricitypager);
		mPager.setScrollble(false);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.sevenday)));
		fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.thirtydays)));
		fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.ninetydays)));
		mPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
		msegmentcontrol.setSelectedTextColor(getResources().getColor(android.R.color.black));
		msegmentcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

			@Override
			public void onSegmentControlClick(int index) {
				// Moving the pager fires onPageSelected, which then updates the control's index
				// and colours.
				mPager.setCurrentItem(index);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				msegmentcontrol.setCurrentIndex(position);
				// Page 0 gets one selected background colour, and pages 1 and 2 share another.
				if (position != 0) {
					msegmentcontrol.setSelectedBackgroundColors(getResources().getColor(R.color.color_local_device_bar));
				} else {
					msegmentcontrol.setSelectedBackgroundColors(getResources().getColor(R.color.pickerview_timebtn_nor));
				}
			}
		});
	}

	/**
	 * 实现FragmentPagerAdapter来完成ViewPager的适配
	 */
	private static class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * The fixed list built in initView; getItem and getCount read it by position, so the pager
		 * has three pages.
		 */
		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
