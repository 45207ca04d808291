/*
 * Shows a newest-first list of alarm and control records for one Zigbee sensor or gateway, chosen
 * by the "device-type" intent extra. Records come from the local LitePal MessageModle table in
 * pages of ten through GetAlarm. onRefresh asks the cloud through HttpAgent2 for messages newer
 * than the newest one stored, saves them, and merges the matching ones into listDev. listDev is
 * the adapter's own list, and each load ends with message 1 to mHandler, which redraws the list
 * and stops the load-more or refresh spinner as isloadmor says. onCreate runs init before inteven,
 * because inteven writes into the views that init finds, and inteven before GetAlarm, because the
 * query depends on type, zigbeemac and device.
 */
package com.garbeno.zigbee;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.adapter.Controldiaryadapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.Userbean;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as the WaterDropListView's listener, so the list's pull-down calls onRefresh and its bottom
 * loader calls onLoadMore.
 */
public class Zigbee_Controldiary extends SwipeBackActivity implements WaterDropListView.IWaterDropListViewListener {

    protected static final String TAG = "Zigbee_Alarm";
    private RelativeLayout theme_table, set_layout;
    private ImageButton imgback, imgok;
    private TextView textname, batteryPercent;
    private TextView sensonmac;
    private WaterDropListView m_listview;
    private Controldiaryadapter m_adaper;
    /**
     * Static, so every instance of this activity shares one value, and the most recently opened
     * instance's gateway-mac stands.
     */
    private static String GW_Mac;
    private String zigbeemac;
    private boolean isstart = true;
    /**
     * Device type from the "device-type" extra, 0 when absent. It picks the query in GetAlarm and
     * is compared with Utils.Gettype of each record's loc key.
     */
    private int type = 0;
    /**
     * The adapter holds this same instance, so entries added here show after notifyDataSetChanged.
     * It is kept newest first and is changed on the main thread, where the adapter reads it.
     */
    public ArrayList<Zigbee_Alarm_modle> listDev;
    private int listsize = 1;
    /**
     * Page size and row offset for the local query. Offset grows by 10 on load-more and when
     * GetAlarm skips a thin page, and onRefresh does not reset it.
     */
    int Limit = 10;
    int Offset = 0;
    /**
     * Read once when the activity is constructed. Its isRefreshMessage flag is set false while a
     * cloud refresh is working and true once it ends or fails.
     */
    MainActivity mainactivity = MainActivity.instance;
    private Device device;
    /**
     * True for load-more and false for pull refresh. Message 1 uses it to choose which spinner to
     * stop. It starts true so the first local load stops the load-more footer.
     */
    private boolean isloadmor = true;
    /**
     * Sizes of listDev before and after one GetAlarm page, compared to decide whether to read the
     * next page.
     */
    private int oldSize;
    private int newSize;
    private LinearLayout Empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zigbeegw_alarm);
        CloseActivityClass.activityList.add(this);
        init();
        inteven();
        initTheme();
        GetAlarm(Limit, Offset);
        // Handles opening from a notification, whose extras describe one event that may not be
        // stored yet.
        try {
            Intent intent = getIntent();
            // The "Date" extra is in seconds since the epoch. It is 0 when the screen is opened
            // normally, and then nothing is inserted on this path.
            long Times = intent.getLongExtra("Date", 0);
            if (Times != 0) {
                String Body_loc_key = intent.getStringExtra("Body_loc_key");
                // Seconds are turned into milliseconds and formatted with the same pattern
                // GetAlarm uses, so the text can be compared with stored entries. Example: Date 1
                // gives 1000 ms.
                String timer = Time.dateToString(Time.longToDate(Times * 1000, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                JLog.i("listDev.get(0).getTimer():" + listDev.get(0).getTimer() + "Itent:" + timer + "Body_loc_key" + Body_loc_key);
                // The event is added only when it is not already the first entry. On an empty
                // list, get(0) throws and the catch below adds the entry instead.
                if (!listDev.get(0).getTimer().equals(timer)) {
                    // The first constructor argument is the event's day as yyyyMMdd, derived from
                    // the same seconds.
                    Zigbee_Alarm_modle alram = new Zigbee_Alarm_modle(Zigbee_Controldiary.TimeStamp2Date(Times + "", "yyyyMMdd"), "");
                    alram.setZigbeeMac(zigbeemac);
                    alram.setTime(Times + "");
                    alram.setTimer(timer);
                    alram.setName(intent.getStringExtra("device-name"));
                    alram.setLoc_key(Body_loc_key);
                    // For type 99 the pushed event is not inserted on this path.
                    if (type != 99) {
                        listDev.add(0, alram);
                        // Keeps the list newest first. The comparator returns 1 when lhs is
                        // earlier, so earlier entries sort after later ones. An unparsable time
                        // falls back to 0.
                        Collections.sort(listDev, new Comparator<Zigbee_Alarm_modle>() {
                            @Override
                            public int compare(Zigbee_Alarm_modle lhs,
                                               Zigbee_Alarm_modle rhs) {
                                int ret = 0;
                                try {
                                    Date stringToDate2 = Time.stringToDate(lhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                                    Date stringToDate3 = Time.stringToDate(rhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                                    ret = stringToDate3.compareTo(stringToDate2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return ret;
                            }

                        });
                    }
                }

            }
        } catch (Exception e) {
            // Reached mostly when listDev is still empty. It rebuilds the same entry from the
            // extras and appends it, except for the types excluded below.
            JLog.e("错误" + e);
            try {
                Intent intent = getIntent();
                long Times = intent.getLongExtra("Date", 0);
                String Body_loc_key = intent.getStringExtra("Body_loc_key");
                String timer = Time.dateToString(Time.longToDate(Times * 1000, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                JLog.i("listDev.get(0).getTimer():" + Times + "Body_loc_key" + Body_loc_key);

                Zigbee_Alarm_modle alram = new Zigbee_Alarm_modle(Zigbee_Controldiary.TimeStamp2Date(Times + "", "yyyyMMdd"), "");
                alram.setZigbeeMac(zigbeemac);
                alram.setTime(Times + "");
                alram.setTimer(timer);
                alram.setName(intent.getStringExtra("device-name"));
                alram.setLoc_key(Body_loc_key);
                if (type != 99 && type != 1 && type != 67 && type != 68
                        && type != 1042) {
                    listDev.add(alram);
                    // Same newest-first order as the sort above. A time that does not parse
                    // compares as 0 and keeps its place.
                    Collections.sort(listDev, new Comparator<Zigbee_Alarm_modle>() {
                        @Override
                        public int compare(Zigbee_Alarm_modle lhs,
                                           Zigbee_Alarm_modle rhs) {
                            int ret = 0;
                            try {
                                Date stringToDate2 = Time.stringToDate(lhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                                Date stringToDate3 = Time.stringToDate(rhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                                ret = stringToDate3.compareTo(stringToDate2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }

                    });
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        // Redraws after any insert. isloadmor is still true here, so the load-more footer is
        // stopped.
        mHandler.sendEmptyMessage(1);

    }

    /**
     * Reads one page of rows, newest first, turns each into a Zigbee_Alarm_modle and appends those
     * of this type. If too few match, it moves on to the next page. It ends with message 1, either
     * directly or through a recursive call.
     */
    private void GetAlarm(int limit, int offset) {
        List<MessageModle> listalarms = null;
        // Gateway view: only arm, home-arm and disarm records of the gateway's device id. The
        // branches that follow also filter by device id, so they need device, which inteven looks
        // up.
        if (type == 99) {
            listalarms = DataSupport.select("Body_loc_key", "Temperatureor", "Humidity", "date", "name")
                    .where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ?)",
                            "" + device.getDeviceId(), "ARM_0", "HOME_ARM_0", "DISARM_0")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        } else if (type == 1042) {
            listalarms = DataSupport.select("Body_loc_key", "Temperatureor", "Humidity", "date", "name")
                    .where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ?)",
                            "" + device.getDeviceId(), "Power_1042", "Current_1042", "Power_Current_1042", "Voltage_1042", "Power_Voltage_1042", "Current_Voltage_1042", "Power_Currentvoltage_1042")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        } else if (type == 1043) {
            listalarms = DataSupport.select("Body_loc_key", "Temperatureor", "Humidity", "date", "name")
                    .where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ?)",
                            "" + device.getDeviceId(), "TOVC_H_1043", "TOVC_S_1043", "PM25_1043", "CHCO_1043", "tempup_1043", "templow_1043", "humup_1043", "humlow_1043", "LowPower_1043")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        } else if (type == 100) {
            listalarms = DataSupport.select("Body_loc_key", "Temperatureor", "Humidity", "date", "name")
                    .where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ?)",
                            "" + device.getDeviceId(), "tempup_100", "templow_100")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        } else if (type == 1044) {
            listalarms = DataSupport.select("Body_loc_key", "Temperatureor", "Gas", "Humidity", "date", "name")
                    .where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? )",
                            "" + device.getDeviceId(), "tempup_1044", "tempmt_1044", "GAS_H_1044", "GAS_S_1044", "GAS_N_1044", "Fault_O_1044", "Fault_N_1044", "Fault_S_1044", "Fault_X_1044")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        } else {
            // Default branch: rows of this sensor's zigbeemac, excluding the two named 1042
            // entries.
            listalarms = DataSupport.select("Body_loc_key", "Humidity", "date", "name")
                    .where("Zigbeemac == ? and name != ? and name != ? ", zigbeemac, "electricity_1042", "onoff__1042")
                    .order("date desc").limit(limit).offset(offset).find(MessageModle.class);
        }
        // Taken before this page is added, for the page-fill check after the loop.
        oldSize = listDev.size();
        if (listalarms != null && listalarms.size() != 0) {
            for (int i = 0; i < listalarms.size(); i++) {
                MessageModle alarm = null;
                long time;
                String timer;
                Zigbee_Alarm_modle alram;
                try {
                    alarm = listalarms.get(i);
                    // Seconds since the epoch, the unit TimeStamp2Date and the future-time check
                    // below expect.
                    time = Time.dateToLong(alarm.getDate()) / 1000;
                    timer = Time.dateToString(alarm.getDate(), "yyyy-MM-dd HH:mm:ss");
                    alram = new Zigbee_Alarm_modle(Zigbee_Controldiary.TimeStamp2Date(time + "", "yyyyMMdd"), "");
                    alram.setZigbeeMac(zigbeemac);
                    alram.setTime(time + "");
                    alram.setTimer(timer);
                    alram.setName(alarm.getName());
                    // Rows without a name show the user's nickname.
                    if (alarm.getName() == null || alarm.getName().equals("")) {
                        alram.setName(Userbean.getNickName());
                    }
                    alram.setLoc_key(alarm.getBody_loc_key());
                    JLog.i("长度:" + listalarms.size() + "type:" + type + "keybody:" + alarm.getBody_loc_key() + "时间：" + timer + "名字:" + alarm.getName());
                    // The text shown depends on the type: humidity for 68 and the temperature
                    // field for 1043, 100 and 1044.
                    if (type == 68) {
                        alram.setText(alarm.getHumidity());
                    }
                    if (type == 1043) {
                        alram.setText(alarm.getTemperatureor());
                    }
                    if (type == 100) {
                        alram.setText(alarm.getTemperatureor());
                    }
                    if (type == 1044) {
                        alram.setText(alarm.getTemperatureor());
                        JLog.i("Temperatureor:" + alarm.getTemperatureor() + "\tgas:" + alarm.getGas());
                    }
                } catch (Exception e1) {
                    // A row that fails to convert is skipped, and the rest of the page is still
                    // read.
                    continue;
                }
                try {
                    // For these types, a row whose time equals the first entry's time ends loading
                    // at once and sends the refresh message. An empty list throws and is
                    // ignored.
                    if (type != 1044 && type != 1043 && type != 99 && type != 1042) {
                        if (listDev.get(0).getTimer().equals(timer)) {
                            mHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    // Keeps rows whose loc key maps to this type and whose time is not in the
                    // future. Type 99 keeps rows that map to 0 instead.
                    if (Utils.Gettype(alarm.getBody_loc_key()) == type) {
                        if (Time.dateToLong(new Date()) >= time * 1000) {
                            JLog.i("返回时间:" + timer);
                            listDev.add(alram);
                        }
                    } else if (type == 99) {
                        if (Utils.Gettype(alarm.getBody_loc_key()) == 0 && Time.dateToLong(new Date()) >= time * 1000) {
                            JLog.i("返回时间:" + timer);
                            listDev.add(alram);
                        }
                    }
                } catch (Exception e) {

                }
            }
            newSize = listDev.size();
            // 一页满 10 条但加入的不足时，继续读取下一页
            if (listalarms.size() >= 10) {
                // Example: listDev has 0 entries, the page has 10 rows and 4 match. newSize 4 is
                // below oldSize 10, so Offset moves to 10 and the next page is read. A page
                // shorter than 10 rows never recurses.
                oldSize = oldSize + 10;
                JLog.i("newSize:" + newSize + "\toldSize:" + oldSize);
                if (newSize < oldSize) {
                    Offset += 10;
                    GetAlarm(Limit, Offset);
                    return;
                }

            }
        }

        // Reached when the page was empty, short or filled enough. It redraws and stops the active
        // spinner.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Colours the title bar and settings bar with the current theme and tints the status bar to
     * match.
     */
    private void initTheme() {
        theme_table = (RelativeLayout) this.findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) this.findViewById(R.id.set_layout);
        ThemeUtils.Theme mCurrentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(mCurrentTheme)));
        set_layout.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(mCurrentTheme)));
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS. Below it the status bar is left
        // opaque.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(mCurrentTheme));
        setEdgeFromLeft();
        this.setOverrideExitAniamtion(false);
    }

    /**
     * Removes the instance that onCreate added to CloseActivityClass.activityList.
     */
    @Override
    protected void onDestroy() {
        Log.e("test", "Zigbee_Controldiary====onDestroy");
        this.isstart = false;
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Sets or clears only the translucent-status bit and keeps the window's other flags.
     */
    private void setTranslucentStatus(boolean on) {// 设置状态栏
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
     * Copies the intent extras into the header views and fields, and sets which of the battery
     * label and Empty view are visible for the device type.
     */
    private void inteven() {
        Intent intent = this.getIntent();
        GW_Mac = intent.getStringExtra("gateway-mac");
        textname.setText(intent.getStringExtra("device-name"));
        type = intent.getIntExtra("device-type", 0);
        imgok.setVisibility(View.GONE);
        Empty.setVisibility(View.GONE);
        if (type == 99) {
            Empty.setVisibility(View.GONE);
        } else if (type == 22 || type == 1 || type == 67 || type == 1042 || type == 68 || type == 100) {
            batteryPercent.setVisibility(View.GONE);
            Empty.setVisibility(View.VISIBLE);
        } else {
            // getInt returns 0 when the extra is absent, and 0 hides the label.
            int batteryPercents = intent.getExtras().getInt("batteryPercent");
            if (batteryPercents != 0) {
                batteryPercent.setText(getResources().getString(R.string.remainning_battery) + batteryPercents + " %");
                batteryPercent.setVisibility(View.VISIBLE);
            } else {
                batteryPercent.setVisibility(View.GONE);
            }
            Empty.setVisibility(View.VISIBLE);
        }
        if (type == 1043) {
            batteryPercent.setVisibility(View.GONE);
        }
        sensonmac.setText(getResources().getString(R.string.mac_address) + intent.getStringExtra("zigbeeMac"));
        this.zigbeemac = intent.getStringExtra("zigbeeMac");
        // A null gateway-mac throws on equals and is ignored, leaving device null. The device-id
        // queries in GetAlarm depend on device.
        try {
            if (!GW_Mac.equals("") && GW_Mac != null)
                device = DeviceManage.getInstance().getDevice(GW_Mac);
        } catch (Exception e) {
        }
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing swaps the icon, and releasing closes with a slide-out animation.
                // Returning false lets the button still get its normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                    imgback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {// 弹起
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    imgback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
    }

    /**
     * Finds the views, creates listDev, and binds it to the adapter and the pull-to-refresh list.
     * Run it before inteven, which uses these views.
     */
    private void init() {
        imgback = (ImageButton) this.findViewById(R.id.zigbee_back);
        imgok = (ImageButton) this.findViewById(R.id.zigbee_ok);
        textname = (TextView) this.findViewById(R.id.zigbee_title);
        batteryPercent = (TextView) this.findViewById(R.id.batteryPercent);
        sensonmac = (TextView) this.findViewById(R.id.sensonmac);
        m_listview = (WaterDropListView) this.findViewById(R.id.list_alarm);
        Empty = (LinearLayout) this.findViewById(R.id.Empty);
        listDev = new ArrayList<Zigbee_Alarm_modle>();
        Collections.sort(listDev, new Comparator<Zigbee_Alarm_modle>() {
            @Override
            public int compare(Zigbee_Alarm_modle lhs,
                               Zigbee_Alarm_modle rhs) {
                int ret = -1;
                try {
                    Date stringToDate2 = Time.stringToDate(lhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                    Date stringToDate3 = Time.stringToDate(rhs.getTimer(), "yyyy-MM-dd HH:mm:ss");
                    if (stringToDate2.before(stringToDate3)) {
                        ret = 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return ret;
            }

        });
        m_adaper = new Controldiaryadapter(this, listDev);
        m_listview.setAdapter(m_adaper);
        m_listview.setWaterDropListViewListener(this);
        // Turns on the bottom loader, whose callback is onLoadMore.
        m_listview.setPullLoadEnable(true);
    }

    //UNIX时间戳转日期字符串
    public static String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new java.util.Date(timestamp));
        return date;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)// 监听后退键
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the activity on the main thread, so messages and posted runnables run there.
     * This lets the worker thread and postAlarm change the list safely.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        m_adaper.notifyDataSetChanged();
                    } catch (Exception e) {
                    }

                    // Stops only the spinner of the action that is running, as set by onLoadMore
                    // or onRefresh.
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
    /**
     * Cloud paging: MAX_LIMIT is the start index and MAX_Refresh the count. onRefresh resets them
     * to 0 and 100, and each successful reply moves MAX_LIMIT on by MAX_Refresh.
     */
    int MAX_LIMIT = 0;
    int MAX_Refresh = 100;

    @Override
    public void onRefresh() {
        isloadmor = false;
        mainactivity.isRefreshMessage = false;
        MAX_Refresh = 100;
        MAX_LIMIT = 0;
        // Newest create_date among the stored messages. When the table is empty, a fixed early
        // timestamp is used, so every message counts as new.
        String create_date = DataSupport.select("create_date", "date").max(MessageModle.class,
                "create_date", String.class);
        if (create_date == null || create_date.equals("")) {
            create_date = "2014-10-09T08:15:40.843Z";
        }
        JLog.i("onRefresh...............");
        RefreshMessage(create_date);
    }

    /**
     * Fetches one page of cloud messages. A worker thread turns them into MessageModle rows to
     * save and into list entries for this device.
     */
    private void RefreshMessage(final String Create_date) {
        try {
            HttpAgent2.getInstance().GetMessagesID(MAX_LIMIT + "", MAX_Refresh + "", Utils.getdeviceid(), Create_date,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers,
                                              String responseString,
                                              Throwable throwable) {
                            // On failure, passes the status and body to HttpAgent2.Login, then
                            // clears the busy flag and stops the refresh spinner.
                            HttpAgent2.getInstance().Login(Zigbee_Controldiary.this, statusCode,
                                    responseString);
                            mainactivity.isRefreshMessage = true;
                            mHandler.sendEmptyMessage(1);
                            JLog.i("onFailure...........");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            try {
                                JLog.i("onSuccess...........");
                                JSONObject msgObj = new JSONObject(responseString);
                                final JSONArray list = msgObj.getJSONArray("list");
                                // Moves the start index past this page before parsing it.
                                MAX_LIMIT = MAX_LIMIT + MAX_Refresh;
                                MAX_Refresh = 100;
                                final int iSize = list.length();
                                if (list == null || iSize == 0) {
                                    mainactivity.isRefreshMessage = true;
                                    mHandler.sendEmptyMessage(1);
                                    return;
                                }
                                final List<MessageModle> msgbeans = new ArrayList<MessageModle>();
                                // The time of the newest entry shown, read before the worker
                                // thread starts. It is null when the list is empty.
                                final String newest = listDev.isEmpty() ? null : listDev.get(0).getTimer();
                                // Parsing and saving run off the main thread. List changes go back
                                // through postAlarm, and the final redraw through mHandler.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < iSize; i++) {
                                            try {
                                                JSONObject jsonObj = list.getJSONObject(i);
                                                String content = jsonObj.getString("content");
                                                String from = jsonObj.getString("from");
                                                String id = jsonObj.getString("id");
                                                String create_date = jsonObj.getString("create_date");
                                                JSONObject contentobject = new JSONObject(content);
                                                try {
                                                    JSONObject notification = contentobject.getJSONObject("notification");
                                                    String loc_key = notification.getString("body_loc_key");//传感器模块
                                                    JSONArray loc_args = notification.getJSONArray("body_loc_args");
                                                    // The event time is the first body_loc_args item,
                                                    // and the notification title becomes the record's
                                                    // name.
                                                    String timer = loc_args.getString(0);
                                                    String name = notification.getString("title");
                                                    String zigbeeMac = contentobject.getString("zigbeeMac");
                                                    MessageModle msgbean = new MessageModle();
                                                    msgbean.setDate(Time.stringToDate(timer, "yyyy-MM-dd HH:mm:ss"));
                                                    msgbean.setName(name);
                                                    msgbean.setBody_loc_key(loc_key);
                                                    msgbean.setZigbeemac(zigbeeMac);
                                                    msgbean.setDeviceid(from);
                                                    msgbean.setMessageID(id);
                                                    msgbean.setCreate_date(create_date);
                                                    msgbean.setYear(Time.dateToString(msgbean.getDate(), "yyyy"));
                                                    msgbean.setMonth(Time.dateToString(msgbean.getDate(), "MM"));
                                                    msgbean.setDay(Time.dateToString(msgbean.getDate(), "dd"));
                                                    msgbean.setHH(Time.dateToString(msgbean.getDate(), "HH"));
                                                    msgbean.setMm(Time.dateToString(msgbean.getDate(), "mm"));
                                                    msgbean.setSs(Time.dateToString(msgbean.getDate(), "ss"));
                                                    // Loc keys of type 21 carry humidity and temperature
                                                    // as the second and third args. All other keys store
                                                    // "0" for both.
                                                    if (Utils.Gettype(loc_key) == 21) {
                                                        msgbean.setHumidity(loc_args.getString(1));
                                                        msgbean.setTemperatureor(loc_args.getString(2));
                                                    } else {
                                                        msgbean.setHumidity("0");
                                                        msgbean.setTemperatureor("0");
                                                    }
                                                    // A message whose create_date equals the one
                                                    // requested counts as the newest one already stored.
                                                    // Reaching it saves what was gathered and ends the
                                                    // thread.
                                                    if (!Create_date.equals(create_date)) {
                                                        mainactivity.isRefreshMessage = false;
                                                        msgbeans.add(msgbean);//消息集合
                                                        long time = Time.dateToLong(msgbean.getDate()) / 1000;
                                                        String timer1 = Time.dateToString(msgbean.getDate(), "yyyy-MM-dd HH:mm:ss");
                                                        Zigbee_Alarm_modle alram = new Zigbee_Alarm_modle(Zigbee_Controldiary.TimeStamp2Date(time + "", "yyyyMMdd"), "");
                                                        alram.setZigbeeMac(zigbeemac);
                                                        alram.setTime(time + "");
                                                        alram.setTimer(timer1);
                                                        alram.setName(msgbean.getName());
                                                        alram.setLoc_key(msgbean.getBody_loc_key());
                                                        try {
                                                            // Meeting the time of the newest shown entry redraws
                                                            // and ends the thread. A null newest throws here, is
                                                            // ignored and parsing goes on.
                                                            if (newest.equals(timer1)) {
                                                                mHandler.sendEmptyMessage(1);
                                                                return;
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        try {
                                                            // Only messages of this type from this sensor are
                                                            // shown. The type 99 branch takes any type-0 message
                                                            // and does not compare the mac.
                                                            if (Utils.Gettype(msgbean.getBody_loc_key()) == type && zigbeemac.equals(zigbeeMac)) {//等于当前类型, this sensor
                                                                postAlarm(alram);
                                                            } else if (type == 99) {

                                                                if (Utils.Gettype(msgbean.getBody_loc_key()) == 0) {
                                                                    postAlarm(alram);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    } else {
                                                        mainactivity.isRefreshMessage = true;
                                                        DataSupport.saveAll(msgbeans);
                                                        mHandler.sendEmptyMessage(1);
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // After the last item, saves the gathered rows, clears the
                                        // busy flag and sends message 1 so the refresh spinner
                                        // stops.
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Create_date", Create_date);
                                        message.setData(bundle);
                                        message.what = 1;
                                        DataSupport.saveAll(msgbeans);
                                        mainactivity.isRefreshMessage = true;
                                        mHandler.sendMessage(message);
                                    }
                                });
                                thread.start();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mainactivity.isRefreshMessage = true;
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through mHandler and inserts the entry before the first one that is
     * not newer. Example: shown times 12:05 and 12:00, new entry 12:03, so i stops at 1 and it
     * goes between them.
     */
    private void postAlarm(final Zigbee_Alarm_modle alram) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the list newest first, whatever order the cloud sends; the
                // "yyyy-MM-dd HH:mm:ss" times sort as text.
                int i = 0;
                while (i < listDev.size() && listDev.get(i).getTimer().compareTo(alram.getTimer()) > 0) {
                    i++;
                }
                listDev.add(i, alram);
            }
        });
    }

    /**
     * Posted to mHandler so the local query and the list change run on the main thread. It reads
     * the next page of 10 from the current Offset.
     */
    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isloadmor = true;
                Offset += 10;
                GetAlarm(Limit, Offset);
            }
        });
    }

}
