/*
 * Shows the recorded history of one air reading (temperature, humidity, PM2.5, CHCO, PM10 or gas,
 * chosen by the integer extra "air-type") for one device, as a 24-hour line chart, a 7-day line
 * chart and a list of daily averages. onCreate reads the extras and finds the views in initView,
 * wires the back button, then initData sets the labels and starts a worker thread. That thread
 * queries LitePal for averages, maxima and minima of one MessageModle column, filtered by the
 * device's MAC, and fills the shared point lists, axis lists, datalist and max/min fields. When it
 * finishes it posts message 1 to mHandler, and only then does setdata, on the main thread, read
 * that state to build the charts and the list and close the progress dialog.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.jiongbull.jlog.JLog;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.AirChart7Day;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.CloseActivityClass;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

public class AirChartActivity extends SwipeBackActivity {

    /**
     * Column name of MessageModle that every query averages, maxes or mins; it is set only by the
     * airtype switch in initData, so it stays null for an airtype outside 1 to 6.
     */
    private String DataName;
    /**
     * Reading type from the "air-type" extra: 1 temperature, 2 humidity, 3 PM2.5, 4 CHCO, 5 PM10,
     * 6 gas, following the case comments in initData.
     */
    private int airtype;
    /**
     * Current reading as passed in the "air-data" extra; it is shown as is and plotted as the
     * newest point of a chart when that hour's or that day's average comes back as 0.0.
     */
    private String airdata;
    private Device device;
    private TextView tnow;
    private TextView t24hous;
    private TextView tdata;
    private TextView tunit;
    private TextView title;
    private TextView t7day;
    private LineChartView TwentyFourChart;
    private LineChartData TwentyFourData;
    private LineChartView SevenChart;
    private LineChartData SevenData;
    private ImageButton btnback;
    private ImageButton btnok;
    private RelativeLayout setLayout;
    private RelativeLayout themetable;
    private RelativeLayout setlayout;
    private ImageView imagemax;

    private MyAdapter mAdapter;
    private FamiliarRefreshRecyclerView mRecyclerView7day;

    /**
     * Unit flag from the "air-tempc" extra, read only for airtype 1: 0 shows the Celsius unit and
     * any other value the Fahrenheit unit, but only exactly 1 converts stored values with F = 32 +
     * C * 1.8.
     */
    private int istempc =0;

    /**
     * Axis labels and points for both charts; only the worker thread in initData writes them, and
     * setdata reads them after message 1, so setdata must not run before that thread has finished.
     */
    final List<AxisValue> TwentyFourValues = new ArrayList<AxisValue>();
    final List<PointValue> TwentyFourPvalues = new ArrayList<PointValue>();
    final List<AxisValue> SevenValues = new ArrayList<AxisValue>();
    final List<PointValue> SevenPvalues = new ArrayList<PointValue>();
    /**
     * Running extremes for the chart viewports, all starting at 0; a max can only rise from 0 and
     * a min only fall from it, so a max is never below 0 and a min never above 0. The int cast
     * truncates, so 23.8 stores 23.
     */
    private int TwentyFourMax = 0;
    private int TwentyFourMin = 0;
    private int SevenMax = 0;
    private int SevenMin = 0;

    /**
     * One entry per day for the list under the 7-day chart; the worker thread adds today first,
     * and setdata reverses the list once so it runs oldest first.
     */
    private List<AirChart7Day> datalist = new ArrayList<AirChart7Day>();
    /**
     * 进度条
     */
    private CustomProgressDialog progressDialog = null;


    //多线程
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built with no looper while the activity is constructed, so it runs on
            // the main thread; message 1 is the worker thread's signal that every list and max/min
            // field is filled, so the charts are built before the loading dialog closes.
            switch (msg.what) {
                case 1://数据加载完成
                    setdata();
                    stopProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airchart);

        // Registers this screen in the shared activity list; onDestroy removes it again, so the
        // list holds it only while it exists.
        CloseActivityClass.activityList.add(this);
        //注意顺序
        initView();
        // initView has already read the extras and found the views that initEven, initData and
        // initTheme use, so it must stay first; initData only starts the loading thread and
        // returns at once.
        initEven();
        initData();
        initTheme();
    }

    @Override
    protected void onDestroy() {
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
    }

    //数据初始化
    private void initData() {
        // The dialog is shown before the queries start; stopProgressDialog closes it from mHandler
        // once the worker thread posts message 1.
        startProgressDialog();
        // Format string filled below with the reading name and the period string (24 hours or 7
        // days); each chart header then gets the unit appended in parentheses.
        final String formatString = getResources().getString(R.string.curve);
        tdata.setText(airdata);

        //赋值
        switch (airtype){
            // Each case sets the title, large icon, unit, both headers and DataName for one
            // reading type; any other airtype leaves all of them as the layout defines them.
            case 1://温度
                title.setText(getResources().getString(R.string.airtemps)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airtempmax);
                // Only temperature reads this extra, so istempc stays 0 for every other type and
                // their values are never converted.
                istempc = getIntent().getExtras().getInt("air-tempc");
                if(istempc ==0){
                    tunit.setText(getResources().getString(R.string.cCompany));
                }else{
                    tunit.setText(getResources().getString(R.string.fCompany));
                }

                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airtemps)+":");

                String temp24 = String.format(formatString,getResources().getString(R.string.airtemps),getResources().getString(R.string.hours24));
                String temp7 = String.format(formatString,getResources().getString(R.string.airtemps),getResources().getString(R.string.sevenday));
                // The header copies the unit text just put into tunit, so tunit must be set before
                // these two lines.
                t24hous.setText(temp24 + "(" + tunit.getText() + ")");
                t7day.setText(temp7 + "(" + tunit.getText() + ")");

                DataName = "Temperatureor";

                break;
            case 2://湿度

                title.setText(getResources().getString(R.string.airhums)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airhunmax);
                tunit.setText(getResources().getString(R.string.hCompany));
                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airhums)+":");

                String hum24 = String.format(formatString,getResources().getString(R.string.airhums),getResources().getString(R.string.hours24));
                String hum7 = String.format(formatString,getResources().getString(R.string.airhums),getResources().getString(R.string.sevenday));
                t24hous.setText(hum24 + "(" + tunit.getText() + ")");
                t7day.setText(hum7 + "(" + tunit.getText() + ")");

                DataName = "Humidity";

                break;
            case 3://PM25

                title.setText(getResources().getString(R.string.airpmw5s)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airpm25max);
                tunit.setText(getResources().getString(R.string.uCompany));
                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airpmw5s)+":");

                String PM2524 = String.format(formatString,getResources().getString(R.string.airpmw5s),getResources().getString(R.string.hours24));
                String PM257 = String.format(formatString,getResources().getString(R.string.airpmw5s),getResources().getString(R.string.sevenday));
                t24hous.setText(PM2524+"("+tunit.getText()+")");
                t7day.setText(PM257+"("+tunit.getText()+")");

                DataName = "PM25";

                break;
            case 4://CHCO

                title.setText(getResources().getString(R.string.airchcos)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airchcomax);
                tunit.setText(getResources().getString(R.string.mCompany));
                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airchcos)+":");

                String CHCO24 = String.format(formatString,getResources().getString(R.string.airchcos),getResources().getString(R.string.hours24));
                String CHCO7 = String.format(formatString,getResources().getString(R.string.airchcos),getResources().getString(R.string.sevenday));
                // Unlike the other cases, these headers append the uCompany string while tunit
                // shows mCompany.
                t24hous.setText(CHCO24+"("+getResources().getString(R.string.uCompany)+")");
                t7day.setText(CHCO7+"("+getResources().getString(R.string.uCompany)+")");

                DataName = "CHCO";

                break;
            case 5://PM10

                title.setText(getResources().getString(R.string.airpmw10s)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airpm25max);
                tunit.setText(getResources().getString(R.string.uCompany));
                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airpmw10s)+":");

                String PM1024 = String.format(formatString,getResources().getString(R.string.airpmw10s),getResources().getString(R.string.hours24));
                String PM107 = String.format(formatString,getResources().getString(R.string.airpmw10s),getResources().getString(R.string.sevenday));
                t24hous.setText(PM1024+"("+tunit.getText()+")");
                t7day.setText(PM107+"("+tunit.getText()+")");

                DataName = "PM10";

                break;
            case 6://Gas

                title.setText(getResources().getString(R.string.airgas)+getResources().getString(R.string.Record));
                imagemax.setImageResource(R.drawable.airgasmax);
                tunit.setText(getResources().getString(R.string.ppm));
                tnow.setText(getResources().getString(R.string.now)+getResources().getString(R.string.airgas)+":");

                String GAS24 = String.format(formatString,getResources().getString(R.string.airgas),getResources().getString(R.string.hours24));
                String GAS7 = String.format(formatString,getResources().getString(R.string.airgas),getResources().getString(R.string.sevenday));
                t24hous.setText(GAS24+"("+tunit.getText()+")");
                t7day.setText(GAS7+"("+tunit.getText()+")");

                DataName = "Gas";

                break;
        }


        // All LitePal queries run on this thread, off the main thread; it touches no views and
        // hands its results over only through mHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 24小时数据
                 */
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(new Date());

                // The 24-hour window begins at the same hour yesterday; yesterday's year, month,
                // day and hour strings drive the first loop, and today's date the second.
                rightNow.add(Calendar.DAY_OF_MONTH,-1);
                String time24hou = Time.dateToString(rightNow.getTime(),"HH");
                String data24hou = Time.dateToString(rightNow.getTime(),"dd");
                String time24mm = Time.dateToString(rightNow.getTime(),"MM");
                String time24yyyy = Time.dateToString(rightNow.getTime(),"yyyy");
                double sult;
                // Yesterday's hours from the start hour H to 23 are placed at x = i - H; at 14:xx,
                // hours 14 to 23 land on x 0 to 9.
                for(int i=Stringtotype.stringToInt(time24hou);i<24;i++){
                    if( i<10){
                        // Hours below 10 are queried and labeled with a leading zero, so the HH
                        // column is matched against two-digit text such as 07.
                        sult =
                                DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", time24yyyy, time24mm, data24hou,"0"+i,device.getMacAddress())
                                        .average(MessageModle.class, DataName);

                        TwentyFourValues.add(new AxisValue(i-Stringtotype.stringToInt(time24hou)).setLabel("0"+i));
                    }else{
                        sult =
                                DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", time24yyyy, time24mm, data24hou,i+"",device.getMacAddress())
                                        .average(MessageModle.class, DataName);

                        TwentyFourValues.add(new AxisValue(i-Stringtotype.stringToInt(time24hou)).setLabel(i+""));
                    }

                    JLog.i("DataName:"+DataName+"\n"+sult+"\n"+device.getMacAddress());

                    // The Fahrenheit conversion follows the query, so the max/min tracking and the
                    // plotted point both use the displayed unit; 20 becomes 32 + 20 * 1.8 = 68.
                    if(airtype == 1){
                        if(istempc == 1){
                            sult = 32+sult*1.8;
                        }
                    }

                    // The comparison uses the double but the field stores the truncated int; an
                    // average of -0.5 is below 0 yet stores 0.
                    if(sult > TwentyFourMax )
                        TwentyFourMax = (int)sult;

                    if(sult < TwentyFourMin )
                        TwentyFourMin = (int)sult;
                    // The double is narrowed to float through its text form for the chart point.
                    TwentyFourPvalues.add(new PointValue(i-Stringtotype.stringToInt(time24hou),Float.parseFloat(String.valueOf(sult))));
                }

                // Offset that puts today's hours right after yesterday's: with H = 14 it is 10, so
                // today's hours 0 to 14 land on x 10 to 24, and the two loops give 25 points
                // spanning x 0 to 24, the width of the 24-hour viewport.
                int is = 24-Stringtotype.stringToInt(time24hou);
                String nowtime = Time.dateToString(new Date(),"HH");
                String datanow = Time.dateToString(new Date(),"dd");
                String mmnow = Time.dateToString(new Date(),"MM");
                String yyyynow = Time.dateToString(new Date(),"yyyy");
                // The loop includes the current hour, which becomes the rightmost point at x = 24.
                for(int i=0;i<=Stringtotype.stringToInt(nowtime);i++){
                    if( i<10){
                        sult =
                                DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyynow, mmnow, datanow,"0"+i,device.getMacAddress())
                                        .average(MessageModle.class, DataName);
                    }else{
                        sult =
                                DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyynow, mmnow, datanow,i+"",device.getMacAddress())
                                        .average(MessageModle.class, DataName);
                    }

                    // The current hour is labeled with the now string instead of its number.
                    if(i==Stringtotype.stringToInt(nowtime)){
                        TwentyFourValues.add(new AxisValue(i+is).setLabel(getString(R.string.now)));
                        // An average of exactly 0.0 is treated as no rows for this hour yet, so
                        // the live airdata value is plotted as passed, without the Fahrenheit
                        // step, and it can raise only the max, not the min.
                        if(sult == 0.0){
                            if(Stringtotype.stringToFloat(airdata) > TwentyFourMax )
                                TwentyFourMax = (int)Stringtotype.stringToFloat(airdata);
                            TwentyFourPvalues.add(new PointValue(i+is,Stringtotype.stringToFloat(airdata)));
                        }else {
                            if (airtype == 1) {
                                if (istempc == 1) {
                                    sult = 32 + sult * 1.8;
                                }
                            }
                            if (sult > TwentyFourMax )
                                TwentyFourMax = (int)sult;

                            if(sult < TwentyFourMin )
                                TwentyFourMin = (int)sult;
                            TwentyFourPvalues.add(new PointValue(i+is,Float.parseFloat(String.valueOf(sult))));
                        }
                    }else{
                        // Earlier hours of today take the same labeling, conversion and max/min
                        // steps as yesterday's loop.
                        if( i<10){
                            TwentyFourValues.add(new AxisValue(i+is).setLabel("0"+i));
                        }else{
                            TwentyFourValues.add(new AxisValue(i+is).setLabel(i+""));
                        }
                        if(airtype == 1){
                            if(istempc == 1){
                                sult = 32+sult*1.8;
                            }
                        }
                        if( sult > TwentyFourMax )
                            TwentyFourMax = (int)sult;

                        if(sult < TwentyFourMin )
                            TwentyFourMin = (int)sult;
                        TwentyFourPvalues.add(new PointValue(i+is,Float.parseFloat(String.valueOf(sult))));
                    }

                }


                /**
                 * 7天数据
                 */
                Calendar rightNows = Calendar.getInstance();
               // Days are walked back from today: i = 0 is today and i = 6 is six days ago, each
               // placed at x = 6 - i, so the chart reads oldest to newest from left to right.
               for(int i=0;i<7;i++){
                    // The Calendar is reset to now on every pass before i days are subtracted, so
                    // the offsets do not build on each other.
                    rightNows.setTime(new Date());
                    rightNows.add(Calendar.DATE,-i);
                    String timeyy = Time.dateToString(rightNows.getTime(),"yyyy");
                    String timemm = Time.dateToString(rightNows.getTime(),"MM");
                    String timedd = Time.dateToString(rightNows.getTime(),"dd");

                   // The daily average covers every row of that day for this device, with no
                   // grouping by hour.
                   sult =
                            DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", timeyy, timemm, timedd,device.getMacAddress())
                            .average(MessageModle.class, DataName);


                   // The day's max and min are read as int and converted for Fahrenheit like the
                   // average; they only widen the 7-day viewport and are never plotted.
                   int SevenMaxs = DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", timeyy, timemm, timedd,device.getMacAddress())
                            .max(MessageModle.class, DataName,int.class);

                    if(airtype == 1) {
                        if(istempc == 1){
                            SevenMaxs = (int)(32+SevenMaxs*1.8);
                        }
                    }
                    // SevenMax moves only when a day's max exceeds it; the average, not yet
                    // converted at this point, then replaces it if it is larger still.
                    if( SevenMaxs > SevenMax ){
                        SevenMax = SevenMaxs;
                        if( sult > SevenMaxs )
                            SevenMax = (int)sult;
                    }


                   int SevenMins = DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", timeyy, timemm, timedd,device.getMacAddress())
                          .min(MessageModle.class, DataName,int.class);

                   if(airtype == 1) {
                        if(istempc == 1){
                            SevenMins = (int)(32+SevenMins*1.8);
                        }
                    }

                    if(SevenMins < SevenMin )
                        SevenMin = SevenMins;

                    // Only today falls back to airdata when its average is 0.0; an earlier day
                    // with a 0.0 average is plotted at 0.
                    if(i==0){
                        if(sult == 0.0){
                            SevenPvalues.add(new PointValue(-(i-6),Stringtotype.stringToFloat(airdata)));
                            if(Stringtotype.stringToFloat(airdata) > SevenMax )
                                SevenMax = (int)Stringtotype.stringToFloat(airdata);
                        }else {
                            if(airtype == 1) {
                                if(istempc == 1){
                                    sult = 32+sult*1.8;
                                }
                            }
                            SevenPvalues.add(new PointValue(-(i-6), Float.parseFloat(String.valueOf(sult))));
                        }
                    }else {
                        if(airtype == 1) {
                            if(istempc == 1){
                                sult = 32+sult*1.8;
                            }
                        }
                        SevenPvalues.add(new PointValue(-(i-6), Float.parseFloat(String.valueOf(sult))));
                    }
                    // The axis label is the day as MM/dd, the same text its list row shows.
                    SevenValues.add(new AxisValue(-(i-6)).setLabel(timemm+"/"+timedd));


                    // The list row stores the average as text after any Fahrenheit step; when
                    // today's point came from airdata, today's row still holds the average of 0.0.
                    AirChart7Day airChar7Day = new AirChart7Day();
                    airChar7Day.setData(String.valueOf(sult));
                    airChar7Day.setTime(timemm+"/"+timedd);
                    datalist.add(airChar7Day);
                }


                // The message is posted only after all seven days are added, so setdata sees
                // complete lists and final extremes.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    //状态栏
    private void initTheme() {
        // Both bars take the colour of the current theme, and the status bar tint below uses the
        // same resource so they match.
        themetable = (RelativeLayout) findViewById(R.id.theme_table);
        setlayout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // On KitKat and later the status bar is made translucent so the tint manager's coloured
        // view shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes; here it is only
     * called with true.
     */
    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * Back is handled on touch rather than click: pressing swaps the icon, and lifting the finger
     * closes the screen with a slide to the right.
     */
    private void initEven(){
        btnback.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Any ACTION_UP finishes the screen, even if the finger has moved off the
                    // button.
                    AirChartActivity.this.finish();
                    AirChartActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    btnback.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the event to the button's own handling, which keeps the
                // gesture, so ACTION_UP still reaches this listener.
                return false;
            }
        });

        // This screen has no confirm action, so the title bar's OK button is hidden.
        btnok.setVisibility(View.GONE);
    }


    /**
     * Must run only once, on the main thread, after message 1; it reverses datalist and rewrites
     * the minima in place, so a second call would flip the list back and pad the minima again.
     */
    private void setdata(){
        // datalist was filled today first; reversing puts six days ago on the first row, in the
        // same order as the 7-day chart.
        Collections.reverse(datalist);
        mRecyclerView7day = (FamiliarRefreshRecyclerView) this.findViewById(R.id.mRecyclerView7day);
        mRecyclerView7day.setLoadMoreEnabled(false);
        mRecyclerView7day.setPullRefreshEnabled(false);
        // The adapter is attached only now, so it never reads datalist while the worker thread is
        // still adding to it.
        mAdapter = new MyAdapter();
        mRecyclerView7day.setAdapter(mAdapter);

        int Color1 = getResources().getColor(R.color.airchart);
        int Color2 = getResources().getColor(R.color.airchart);
        // The 24-hour line uses straight segments, no fill, and a value label on every point.
        Line line = new Line(TwentyFourPvalues);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setStrokeWidth(1);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointRadius(2);
        line.setColor(Color1);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        TwentyFourData = new LineChartData(lines);
        TwentyFourData.setAxisXBottom(new Axis(TwentyFourValues).setHasLines(false).setTextColor(Color1).setMaxLabelChars(3));
        TwentyFourData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(Color1));
        TwentyFourData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
        TwentyFourData.setValueLabelBackgroundEnabled(false);
        TwentyFourData.setValueLabelsTextColor(Color1);

        // Clearing the left axis after building it leaves the chart with no Y axis; values are
        // read from the point labels instead.
        TwentyFourData.setAxisYLeft(null);

        TwentyFourChart.setLineChartData(TwentyFourData);
        TwentyFourChart.setViewportCalculationEnabled(true);
        TwentyFourChart.setValueSelectionEnabled(true);
        // The bottom of the view is padded by 10 below the minimum, and is negative only for a
        // negative minimum: a minimum of 25 gives 15, a minimum of 8 gives 0, and -3 gives -13.
        if(TwentyFourMin >= 0 && TwentyFourMin < 11){
            TwentyFourMin = 0;
        }else {
            TwentyFourMin = TwentyFourMin - 10;
        }
        JLog.i( "TwentyFourMin:" + TwentyFourMin + "TwentyFourMax:" + TwentyFourMax);

        // Viewport order is left, top, right, bottom in chart units: x 0 to 24 covers every hour
        // point, and the top sits 5 above the truncated max, so a max of 23 gives 28.
        Viewport v = new Viewport(0, TwentyFourMax+5, 24, TwentyFourMin);//左上右下
        TwentyFourChart.setMaximumViewport(v);
        TwentyFourChart.setCurrentViewport(v);

        TwentyFourChart.setZoomType(ZoomType.HORIZONTAL);
        // Zooms horizontally around x = 20, four hours before the now point at x = 24.
        TwentyFourChart.setZoomLevelWithAnimation(20, 0, 20);//缩放
        TwentyFourChart.setMaxZoom((float) 3);

        // The 7-day line is styled like the 24-hour one but filled below.
        Line SevenLine = new Line(SevenPvalues);
        SevenLine.setCubic(false);
        SevenLine.setFilled(true);
        SevenLine.setHasLabels(true);
        SevenLine.setHasLabelsOnlyForSelected(false);
        SevenLine.setHasLines(true);
        SevenLine.setStrokeWidth(1);
        SevenLine.setHasPoints(true);
        SevenLine.setPointRadius(2);
        SevenLine.setColor(Color2);
        List<Line> SevenLines = new ArrayList<Line>();
        SevenLines.add(SevenLine);
        SevenData = new LineChartData(SevenLines);
        SevenData.setAxisXBottom(new Axis(SevenValues).setTextColor(Color2).setMaxLabelChars(3));
        SevenData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(Color2));
        SevenData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
        SevenData.setValueLabelBackgroundEnabled(false);
        SevenData.setValueLabelsTextColor(Color2);

        SevenData.setAxisYLeft(null);

        SevenChart.setLineChartData(SevenData);
        SevenChart.setViewportCalculationEnabled(true);
        SevenChart.setValueSelectionEnabled(true);
        if(SevenMin >= 0 && SevenMin < 11){
            SevenMin = 0;
        }else {
            SevenMin = SevenMin - 10;
        }
        // x 0 to 6 holds the seven daily points exactly; zoom is turned off, so this view stays
        // fixed.
        Viewport humv = new Viewport(0, SevenMax+5, 6, SevenMin);//左上右下
        SevenChart.setMaximumViewport(humv);
        SevenChart.setCurrentViewport(humv);
        SevenChart.setZoomEnabled(false);
        SevenChart.setZoomType(ZoomType.HORIZONTAL);
    }

    /**
     * Reads the three extras and finds every view the other init methods use; the device is looked
     * up by MAC here because initData filters every query by device.getMacAddress().
     */
    private void initView(){
        Bundle b = getIntent().getExtras();
        String mac = b.getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);
        airtype = b.getInt("air-type");
        airdata = b.getString("air-data");
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);

        tnow = (TextView) findViewById(R.id.tnow);
        tdata = (TextView) findViewById(R.id.tdata);
        tunit = (TextView) findViewById(R.id.tunit);
        t24hous = (TextView) findViewById(R.id.t24hous);
        TwentyFourChart = (LineChartView) findViewById(R.id.curve_24hous);
        t7day = (TextView) findViewById(R.id.t7day);
        imagemax = (ImageView) findViewById(R.id.imagemax);
        SevenChart = (LineChartView) findViewById(R.id.curve_7day);

        title = (TextView) findViewById(R.id.zigbee_title);
        btnback = (ImageButton) findViewById(R.id.zigbee_back);
        btnok = (ImageButton) findViewById(R.id.zigbee_ok);
    }

    /**
     * 开启进度框
     */
    private void startProgressDialog(){
        // The dialog is created only when none exists, so repeated calls reuse one dialog.
        if (progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
        }

        progressDialog.show();
    }

    /**
     * 停止进度框
     */
    private void stopProgressDialog(){
        // Dismissing and dropping the reference makes the next start build a fresh dialog; calling
        // this with none open does nothing.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the daily rows from datalist; setdata attaches it only after the list is complete and
     * reversed.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = R.layout.item_7day;
            MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(AirChartActivity.this).inflate(layoutId,parent,false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tTime.setText(""+datalist.get(position).getTime());
            DecimalFormat fnum = new DecimalFormat("##0.0");
            // circleaqi is left as the icon for an airtype outside 1 to 6; PM2.5 and PM10 share
            // one icon.
            int drawable = R.drawable.circleaqi;
            switch (airtype) {
                case 1://温度
                    drawable = R.drawable.airtempmin;
                    break;
                case 2:
                    drawable = R.drawable.airhunmin;
                    break;
                case 3:
                    drawable = R.drawable.airpm25min;
                    break;
                case 4:
                    drawable = R.drawable.airchcomin;
                    break;
                case 5:
                    drawable = R.drawable.airpm25min;
                    break;
                case 6:
                    drawable = R.drawable.airgasmin;
                    break;
            }

            holder.imageIcon.setImageResource(drawable);
            // The stored text is parsed back to a number and shown with one decimal, so 23.46
            // shows 23.5 and 5 shows 5.0.
            holder.tData.setText(""+fnum.format(Stringtotype.stringToFloat(datalist.get(position).getData())));
        }

        @Override
        public int getItemCount() {
            // Seven once the worker thread has run, since it adds one row per day.
            return datalist.size();
        }
    }
    /**
     * Holds the time, icon and value views of one item_7day row, so binding needs no view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tTime;
        private ImageView imageIcon;
        private TextView tData;
        public MyViewHolder(View itemView) {
            super(itemView);
            tTime = (TextView) itemView.findViewById(R.id.tTime);
            imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
            tData = (TextView) itemView.findViewById(R.id.tData);
        }
    }

}
