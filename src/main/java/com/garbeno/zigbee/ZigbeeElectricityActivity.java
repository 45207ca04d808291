/*
 * Shows a device's energy readings for the past 7 days, 30 days and 12 months in three chart pages
 * that a segment control switches between. onCreate builds the views and theme, picks one of two
 * loaders by the intent's "device-type" extra, and shows a progress dialog. Each loader queries
 * LitePal on a worker thread and hands axis labels and chart entries to ElectricityFragment's
 * static setters. It then stores the three range totals in the static fields one, two and th, and
 * posts message 1 to mHandler. The handler runs on the main thread, broadcasts "datalable" and
 * dismisses the dialog.
 */
package com.garbeno.zigbee;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garbeno.R;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

/**
 * Extends SwipeBackActivity, whose swipe edge and exit animation are configured at the end of
 * initTheme.
 */
public class ZigbeeElectricityActivity extends SwipeBackActivity {

    private ImageButton more_gray_img;
    private MyViewPager mPager;
    private SegmentControl msegmentcontrol;
    private RelativeLayout theme_table, set_layout;
    /**
     * Today's date as "yyyy", "MM" and "dd" strings, rewritten by whichever loader runs.
     */
    private static String day, month, year;
    public Device device;
    private boolean isthp = true;
    /**
     * Filled from intent extras: gwmac and zigbeemac by getEletricity, devicemac by
     * getsEletricity. They are static, so each new load replaces the previous values.
     */
    public static String gwmac, devicemac, zigbeemac;
    /**
     * Created lazily by startProgressDialog and set back to null when dismissed.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Totals for the 7-day, 30-day and 12-month ranges. They are public static so other code can
     * read them without the activity, and they hold complete values only once message 1 has been
     * posted.
     */
    public static float one = 0, two = 0, th = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入自定义队列
        CloseActivityClass.activityList.add(this);
        setContentView(R.layout.activity_electricity);
        initView();
        initTheme();
        // getExtras() is read without a null check, so the intent must carry extras. Type 0x44
        // uses the gateway-based loader; any other value, or a missing one (default 0), uses the
        // summing loader.
        if (getIntent().getExtras().getInt("device-type", 0) == 0x44) {
            getEletricity();
        } else {
            getsEletricity();
        }


        // The worker's completion message is handled on the main looper, which can't process it
        // until onCreate returns. The dialog is therefore shown before stopProgressDialog can
        // dismiss it, even if the queries finish first.
        startProgressDialog(getResources().getString(R.string.loading));

    }

    /**
     * Loads energy sums for the last 7 and 30 days and the last 12 months on a worker thread, then
     * hands them to ElectricityFragment.
     */
    private void getsEletricity() {
        devicemac = getIntent().getExtras().getString("device-mac");
        device = DeviceManage.getInstance().getDevice(devicemac);
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
        SimpleDateFormat MM = new SimpleDateFormat("MM");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        year = yyyy.format(curDate);
        month = MM.format(curDate);
        day = formatter.format(curDate);
        final ArrayList<String> m = new ArrayList<String>();
        final ArrayList<Entry> YAxisShowLable = new ArrayList<Entry>();
        final ArrayList<String> yearm = new ArrayList<String>();
        final ArrayList<Entry> YearYAxisShowLable = new ArrayList<Entry>();
        final ArrayList<String> Nine = new ArrayList<String>();
        final ArrayList<Entry> NineAxisShowLable = new ArrayList<Entry>();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dates = new Date();
        final String date = sDateFormat.format(dates);
        // The totals are static and reset before each load. The worker stores the 7-day sum in one,
        // the 30-day sum in two and the 12-month sum in th.
        one = 0;
        two = 0;
        th = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                float sumOne = 0, sumTwo = 0, sumTh = 0;
                Calendar rightNow = Calendar.getInstance();
                // Each pass re-parses today's date into rightNow before subtracting i days, so
                // every step counts back from today rather than from the previous step; i = 3
                // gives the date three days ago.
                for (int i = 0; i < 30; i++) {
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = sim.parse(date);
                        rightNow.setTime(d);
                        rightNow.add(Calendar.DATE, -i);
                        String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
                        String MMMM = Time.dateToString(rightNow.getTime(), "MM");
                        String data = Time.dateToString(rightNow.getTime(), "dd");
                        // Sums body_loc_key over this device's "electricity_1042" rows for that
                        // single day.
                        float result = DataSupport.where("Zigbeemac == ? and name == ? and year == ? and month == ? and day == ?", devicemac, "electricity_1042", yyyyy, MMMM, data).sum(MessageModle.class, "body_loc_key", float.class);
                        if (i < 7) {
                            // The x index is 6 - i, which puts today (i = 0) at 6 and six days ago
                            // at 0. The entries are ordered by x even though they are added newest
                            // first.
                            YAxisShowLable.add(new Entry(result, -(i - 6)));

                            m.add(MMMM + "/" + data);
                            sumOne += result;
                        }
                        // This holds on every pass, so all 30 days feed the 30-day series at x
                        // index 29 - i.
                        if (i < 30) {
                            YearYAxisShowLable.add(new Entry(result, -(i - 29)));
                            yearm.add(MMMM + "/" + data);
                            sumTwo += result;

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // Months are subtracted from today's date. A 31st minus one month lands on the
                // last day of the shorter month, which still yields the right year and month, the
                // only fields read.
                for (int i = 0; i < 12; i++) {
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = sim.parse(date);
                        rightNow.setTime(d);
                        rightNow.add(Calendar.MONTH, -i);
                        String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
                        String MMMM = Time.dateToString(rightNow.getTime(), "MM");
                        float result = DataSupport.where("Zigbeemac == ? and name == ? and year == ? and month == ?", devicemac, "electricity_1042", yyyyy, MMMM).sum(MessageModle.class, "body_loc_key", float.class);
                        Nine.add(yyyyy + "/" + MMMM);
                        // The x index is 11 - i, so the current month sits at 11 and the month
                        // eleven back at 0.
                        NineAxisShowLable.add(new Entry(result, -(i - 11)));
                        sumTh += result;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                // Labels were added newest first; reversing them makes label k match entry x index
                // k. The entries stay unreversed because their x index already carries the order.
                Collections.reverse(Nine);
                ElectricityFragment.setNineXAxisShowLable(Nine);
                ElectricityFragment.setNineYAxisShowLable(NineAxisShowLable);
                Collections.reverse(yearm);
                ElectricityFragment.setYearXAxisShowLable(yearm);
                ElectricityFragment.setYearYAxisShowLable(YearYAxisShowLable);
                Collections.reverse(m);
                ElectricityFragment.setXAxisShowLable(m);
                ElectricityFragment.setYAxisShowLable(YAxisShowLable);
                // The totals are published after the fragment data is set and just before the
                // message. A reader acting on message 1 therefore sees full sums.
                one = sumOne;
                two = sumTwo;
                th = sumTh;
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Covers the same three ranges as getsEletricity, but resolves the Device by gateway MAC and
     * filters rows by the ZigBee MAC alone, with no name filter. It takes the daily or monthly
     * maximum of Temperatureor instead of a sum, then divides it by 1000.
     */
    private void getEletricity() {
        Bundle b = getIntent().getExtras();
        gwmac = b.getString("gateway-mac");
        zigbeemac = b.getString("device-mac");
        device = DeviceManage.getInstance().getDevice(gwmac);
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
        SimpleDateFormat MM = new SimpleDateFormat("MM");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        year = yyyy.format(curDate);
        month = MM.format(curDate);
        day = formatter.format(curDate);
        final ArrayList<String> m = new ArrayList<String>();
        final ArrayList<Entry> YAxisShowLable = new ArrayList<Entry>();
        final ArrayList<String> yearm = new ArrayList<String>();
        final ArrayList<Entry> YearYAxisShowLable = new ArrayList<Entry>();
        final ArrayList<String> Nine = new ArrayList<String>();
        final ArrayList<Entry> NineAxisShowLable = new ArrayList<Entry>();
        // A single Calendar, created here and captured by the worker. It is reset from the parsed
        // date at the start of each pass, so earlier shifts never accumulate.
        final Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dates = new Date();
        final String date = sDateFormat.format(dates);
        one = 0;
        two = 0;
        th = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                float sumOne = 0, sumTwo = 0, sumTh = 0;
                for (int i = 0; i < 30; i++) {
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = sim.parse(date);
                        rightNow.setTime(d);
                        rightNow.add(Calendar.DATE, -i);
                        String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
                        String MMMM = Time.dateToString(rightNow.getTime(), "MM");
                        String data = Time.dateToString(rightNow.getTime(), "dd");
                        float result = DataSupport.where("Zigbeemac == ? and year == ? and month == ? and day == ?", zigbeemac, yyyyy, MMMM, data).max(MessageModle.class, "Temperatureor", float.class);
                        // Scales the maximum down by 1000; a stored 2500 becomes 2.5.
                        result = result / 1000;
                        if (i < 7) {
                            YAxisShowLable.add(new Entry(result, -(i - 6)));

                            m.add(MMMM + "/" + data);
                            // The 7-day total adds the seven scaled daily maxima; it is a sum of
                            // maxima, not one overall maximum.
                            sumOne += result;
                        }
                        if (i < 30) {
                            YearYAxisShowLable.add(new Entry(result, -(i - 29)));
                            yearm.add(MMMM + "/" + data);
                            sumTwo += result;

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                for (int i = 0; i < 12; i++) {
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d = sim.parse(date);
                        rightNow.setTime(d);
                        rightNow.add(Calendar.MONTH, -i);
                        String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
                        String MMMM = Time.dateToString(rightNow.getTime(), "MM");
                        // Takes the maximum over all of that month's readings; th ends up as the
                        // sum of twelve monthly maxima.
                        float result = DataSupport.where("Zigbeemac == ? and year == ? and month == ?", zigbeemac, yyyyy, MMMM).max(MessageModle.class, "Temperatureor", float.class);
                        result = result / 1000;

                        Nine.add(yyyyy + "/" + MMMM);
                        NineAxisShowLable.add(new Entry(result, -(i - 11)));
                        sumTh += result;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                Collections.reverse(Nine);
                ElectricityFragment.setNineXAxisShowLable(Nine);
                ElectricityFragment.setNineYAxisShowLable(NineAxisShowLable);
                Collections.reverse(yearm);
                ElectricityFragment.setYearXAxisShowLable(yearm);
                ElectricityFragment.setYearYAxisShowLable(YearYAxisShowLable);
                Collections.reverse(m);
                ElectricityFragment.setXAxisShowLable(m);
                ElectricityFragment.setYAxisShowLable(YAxisShowLable);
                one = sumOne;
                two = sumTwo;
                th = sumTh;
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to the
     * main looper and handleMessage runs there. Both loaders post what = 1 to it from their worker
     * threads.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Signals through MyApp's broadcast helper that the static chart data is
                    // ready; the fragments' setters were all called before this message was sent.
                    MyApp.getApp().sendBroad("datalable", 0);
                    stopProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }
    };

    /**
     * 初始化pd
     */
    private void startProgressDialog(String message) {
        // The dialog is built once and reused. The message is set only at creation, so a call made
        // while a dialog already exists keeps the first text.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * 结束pd
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next startProgressDialog build a fresh dialog and makes
            // a repeated stop call do nothing.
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
        // Dismisses the dialog before super.onDestroy so it doesn't outlive the activity's window.
        // The activity is also removed from the shared list it joined in onCreate.
        stopProgressDialog();
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        isthp = false;
    }

    private void initTheme() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions keep their normal
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        // The tint manager paints the status bar area with the same theme colour as the two header
        // layouts.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // ORs the flag in or masks it out, leaving all other window flags unchanged; setAttributes
        // is what applies the change to the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        more_gray_img = (ImageButton) findViewById(R.id.more_gray_img);
        // On press the button shows the pressed image; on release the activity finishes and the
        // normal image is restored. Returning false leaves the event unconsumed, so the view's own
        // touch handling still runs.
        more_gray_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    more_gray_img.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    more_gray_img.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });

        msegmentcontrol = (SegmentControl) findViewById(R.id.segment_electricity);

        msegmentcontrol.setText(getResources().getString(R.string.sevenday), getResources().getString(R.string.thirtydays), getResources().getString(R.string.zga_twelve_months));
        mPager = (MyViewPager) findViewById(R.id.electricitypager);
        // Called with false; page changes here come from the segment control listener below.
        mPager.setScrollble(false);

        // The three pages are added in the same order as the segment labels, so a segment index
        // and a page position are the same number.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.sevenday)));
        fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.thirtydays)));
        fragments.add(ElectricityFragment.newInstance(getResources().getString(R.string.ninetydays)));

        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));

        msegmentcontrol.setSelectedTextColor(getResources().getColor(android.R.color.black));

        msegmentcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                mPager.setCurrentItem(index);
            }
        });
        // Keeps the segment in step with the current page. Page 0 gets one selected background
        // colour, and pages 1 and 2 get another.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                msegmentcontrol.setCurrentIndex(position);
                if (position != 0) {
                    msegmentcontrol.setSelectedBackgroundColors(getResources().getColor(R.color.color_local_device_bar));
                } else {
                    msegmentcontrol.setSelectedBackgroundColors(getResources().getColor(R.color.pickerview_timebtn_nor));
                }

            }
        });
    }

    /**
     * Declared static, so it holds no reference to the activity. It serves the fixed list built in
     * initView, and getItem needs a position below that list's size.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {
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
