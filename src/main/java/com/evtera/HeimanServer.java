/*
 * Runs as a background Android service for a home gateway app: it opens the peer connection for
 * the active account, listens for gateway pipe broadcasts and turns their JSON into a sub-device
 * registry, alarm and low-battery notifications, and scene records, and polls the Wi-Fi state
 * every 150 seconds to log arrivals at and departures from saved home and office networks. Pipe
 * payloads fan out from the receiver to Samrt_ZigbeeGW, which fills NewListMap, and
 * Zigbee_modle_Alarm, which reads that map to match alarms to devices, and GetScene, which stores
 * scenes and asks the handler to restore scene notifications. onCreate starts the poll and
 * onStartCommand builds apk_list and the static adapter m_adaper, which the poll later appends to
 * and refreshes through the main-thread handler.
 */
package com.evtera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.jiongbull.jlog.JLog;
import com.jwkj.P2PConnect;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.thread.MainThread;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.P2PHandler;
import com.garbeno.AlarmActivity;
import com.garbeno.R;
import com.garbeno.adapter.Moblie_travel_diaary_adapter;
import com.garbeno.bean.DateComparator_wifi_time;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.FrdManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.MoblieWifibase;
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.modle.Sersonmodle;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.zigbee.Zigbee_Controldiary;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Bound clients reach the instance through LoPongBinder, and much of the state is static, so it is
 * shared by every instance and stays set after this service is destroyed.
 */
public class HeimanServer extends Service {

    protected static final String TAG = "HeimanServer";
    /**
     * One binder object is kept for the whole service life, so every bind gets back the same
     * instance.
     */
    private IBinder binder = new LoPongBinder();
    /**
     * Set once in onCreate from getApplicationContext(), so it is usable from the background
     * threads and static helpers below without holding an activity.
     */
    private static Context context;
    /**
     * Last alarm state parsed from an actAlm "set" entry; it is also passed to CreateInform, where
     * 1 and 5 select the alarm sound and any other value selects the low-power sound.
     */
    private int onoff = 0;
    private boolean batteryAlm = false;
    /**
     * Holds seconds, not milliseconds; set to the timestamp of the last alarm that was reported,
     * and set back to 0 when the same timestamp arrives a second time.
     */
    long timerr = 0;// 上次报警时间
    private static boolean remind = false;
    private static boolean istime = true;
    private static Vibrator vibrator;
    /**
     * Static so other screens can show the travel diary; it wraps apk_list and is refreshed only
     * through handler message 2.
     */
    public static Moblie_travel_diaary_adapter m_adaper;
    /**
     * Written by each Samrt_ZigbeeGW thread with the gateway looked up for the latest payload, so
     * it reflects whichever thread ran last.
     */
    public static Device device;
    /**
     * Replaced with a new list on every onStartCommand, then appended to by Wf_start from the
     * polling thread.
     */
    private ArrayList<Moblie_travel_diaary_base> apk_list;// 出行日记列表
    public static String str;
    /**
     * getDevices clears and refills this one list on each call, so a list a caller obtained
     * earlier is emptied and rebuilt by the next call.
     */
    public static ArrayList<Sersonmodle> listDev = new ArrayList<Sersonmodle>();
    /**
     * Keyed by gateway MAC followed by the sub-device index; the concurrent map lets the parsing
     * threads add entries while the alarm path iterates it.
     */
    private static ConcurrentHashMap<String, Sersonmodle> NewListMap = new ConcurrentHashMap<String, Sersonmodle>();

    public Device devices;
    /**
     * Counts reported alarms since this instance was created; it is not stored, so it restarts at
     * 0 with the service.
     */
    private int NewsNumber;// 报警消息数量
    private String indexxxxx;
    private String typeeee;
    private String nameeee;
    private String tititi;
    /**
     * Keeps the raw bytes of the last pipe payload received, whichever of the two pipe actions
     * delivered it.
     */
    byte[] pipeData;
    /**
     * These fields and the four string fields above are scratch values that Zigbee_modle_Alarm
     * overwrites for each device it visits, so they only hold meaning during that loop.
     */
    int index;// ZigBee设备索引
    private String name;// zigbee设备名字
    private String mac;// zigbee设备mac地址
    private String zigbeemac;// zigbeemac地址
    private String modle;// zigbee设备的报警状态
    int type;// zigbee设备的类型 SOS是0x0031 17是门磁，18是水浸，19是人体探测，22是有毒气体探测

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Assigned before WF_thread starts, because the polling thread and CreateInform depend on
        // this static context.
        context = getApplicationContext();
        // The poll thread sleeps 150 seconds before its first pass, which leaves onStartCommand
        // time to create apk_list and m_adaper.
        WF_thread();// 出行日记
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Account account = AccountPersist.getInstance()
                .getActiveAccountInfo(HeimanServer.this);
        try {
            // Codes are parsed as long and then narrowed to int, keeping the low 32 bits:
            // "4294967297" becomes 1. A null account makes this read throw, and the catch below
            // absorbs it, so the connect step is skipped and receiver registration still runs.
            int codeStr1 = (int) (Long.parseLong(account.rCode1));
            int codeStr2 = (int) (Long.parseLong(account.rCode2));
            JLog.e("result", "codeStr1=" + codeStr1 + "---------"
                    + "codeStr2=" + codeStr2 + "account.three_number="
                    + account.three_number);

            if (account != null) {
                boolean result = P2PHandler.getInstance().p2pConnect(
                        account.three_number, codeStr1, codeStr2);
                JLog.e("result", "result=" + result);
                // MainThread is started only after p2pConnect reports success; onDestroy calls
                // kill on the same singleton.
                if (result) {
                    new P2PConnect(getApplicationContext());
                    MainThread.getInstance(context).go();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both pipe actions feed the same parsers, SEND_SCENE triggers a scene, and
        // BROADCAST_ON_LOGIN triggers a re-login when its status is 0.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction("SEND_SCENE");

        myIntentFilter.addAction(Constants.BROADCAST_ON_LOGIN);
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
        // The diary is rebuilt from the database on each start command, so entries added by
        // Wf_start survive only through their saved MoblieWifibase records.
        apk_list = new ArrayList<Moblie_travel_diaary_base>();
        DateComparator_wifi_time comparator = new DateComparator_wifi_time();

        SharedPreferences spState = this.getSharedPreferences("starlist",
                Context.MODE_PRIVATE);
        String account_name = spState.getString("account_name", "");
        try {
            MoblieWifibase wifibase = DataSupport.find(MoblieWifibase.class, 1);

            List<MoblieWifibase> AllNews = DataSupport
                    .findAll(MoblieWifibase.class);

            // A record that throws while being read is skipped alone because of the inner catch; a
            // failure from findAll itself leaves the list empty.
            for (int i = 0; i < AllNews.size(); i++) {
                String str = AllNews.get(i).getStr();
                try {
                    int hour = AllNews.get(i).getHour();
                    int minute = AllNews.get(i).getMinute();
                    int Ishomeoroffice = AllNews.get(i).isIshomeoroffice();

                    // Stored codes are 0 back home, 1 left home, 2 back at office and 3 left
                    // office; any other code adds nothing. Only back-home entries pass true as the
                    // last argument. Hour and minute are not zero-padded, so 9:05 shows as "9:5".
                    if (Ishomeoroffice == 0) {// 回家
                        Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                str, hour + ":" + minute + "                                       "
                                + context.getString(R.string.backhome), true);
                        apk_list.add(wifi_time);
                    } else if (Ishomeoroffice == 2) {// 回公司
                        Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                str, hour + ":" + minute + "                                       "
                                + context.getString(R.string.backtooffice),
                                false);
                        apk_list.add(wifi_time);
                    } else if (Ishomeoroffice == 1) {// 离家
                        Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                str, hour + ":" + minute + "                                       "
                                + context.getString(R.string.Lefthome), false);
                        apk_list.add(wifi_time);
                    } else if (Ishomeoroffice == 3) {// 离公司
                        Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                str, hour + ":" + minute + "                                       "
                                + context.getString(R.string.Leftoffice),
                                false);
                        apk_list.add(wifi_time);
                    }


                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // Sorting happens after all records are read, so the adapter receives the list already in
        // the order DateComparator_wifi_time defines.
        Collections.sort(apk_list, comparator);
        // A new adapter replaces the static one each time, while the polling thread keeps
        // appending to whichever apk_list this call created.
        m_adaper = new Moblie_travel_diaary_adapter(this, apk_list);

        // 3 is the value of Service.START_REDELIVER_INTENT, so if the process is killed the system
        // restarts the service and hands back the last intent.
        return 3;
    }

    /**
     * Rebuilds the static listDev from the map in its current iteration order, so the order is not
     * fixed; synchronized only stops two getDevices calls from interleaving, not map writes from
     * other threads.
     */
    public synchronized ArrayList<Sersonmodle> getDevices() {
        listDev.clear();
        Sersonmodle devices;
        Iterator<Map.Entry<String, Sersonmodle>> iter = NewListMap.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Sersonmodle> entry = (Map.Entry<String, Sersonmodle>) iter
                    .next();
            devices = (Sersonmodle) entry.getValue();
            listDev.add(devices);
        }
        return listDev;
    }

    /**
     * Stores or replaces a sub-device; whatever the lookup finds, both branches write the same
     * key, so a repeat report for the same gateway and index replaces the older entry.
     */
    public void addDevice(Sersonmodle sersonmodle) {
        Sersonmodle zigbee;
        zigbee = (Sersonmodle) NewListMap.get("" + sersonmodle.getIndex());
        if (zigbee != null) {
            // Key example: gateway MAC "AA:BB" with index 3 gives "AA:BB3".
            NewListMap.put(sersonmodle.getMac() + sersonmodle.getIndex()
                    + "", sersonmodle);
        } else {
            NewListMap.put(sersonmodle.getMac() + sersonmodle.getIndex()
                    + "", sersonmodle);
        }
    }

    /**
     * Handles one gateway payload: finds the registered sub-devices of gateway Mac, reads their
     * status objects under PL by index, raises low-battery notices, and for a new "set" alarm
     * broadcasts a counter update and posts an alarm notification. Every parse failure is
     * swallowed, so a malformed payload simply produces nothing.
     */
    public void Zigbee_modle_Alarm(String mPayload, String Mac) {
        try {
            JSONObject jObj = new JSONObject(mPayload);
            JSONObject PLjson = jObj.getJSONObject("PL");


            // getDevices() is called again for every field read, so each read rebuilds listDev
            // from the map; a device added by a parsing thread during the loop can change the size
            // and positions between reads.
            for (int i = 0; i < getDevices().size(); i++) {


                index = getDevices().get(i).getIndex();
                type = getDevices().get(i).getType();
                name = getDevices().get(i).getName();
                mac = getDevices().get(i).getMac();
                zigbeemac = getDevices().get(i).getZigbeemac();
                indexxxxx = "" + index;
                typeeee = "" + type;
                nameeee = "" + name;

                try {
                    // Mac is the gateway MAC from the broadcast, compared with the gateway MAC
                    // stored in the registry, so only the sub-devices of the gateway that sent the
                    // payload are examined.
                    if (Mac.equals(mac)) {

                        try {

                            // Looks for a per-index object with temperature and humidity fields;
                            // if it is absent the catch skips straight to the alarm object below.
                            JSONObject index = PLjson
                                    .getJSONObject("2.1.1.3.4.22." + indexxxxx);
                            String temperature = index
                                    .getString("temperature");
                            String humidity = index.getString("humidity");
                            int i_temperature = (int) Stringtotype
                                    .stringToFloat(temperature);

                            int i_humidity = (int) Stringtotype
                                    .stringToFloat(humidity);

                        } catch (Exception e) {
                        }

                        try {
                            // The alarm status object is keyed by the same index, for example
                            // index 3 reads "2.1.1.3.4.20.3"; if this device has none, the whole
                            // block is skipped.
                            JSONObject index = PLjson
                                    .getJSONObject("2.1.1.3.4.20." + indexxxxx);
                            JLog.i(TAG, index.toString());

                            // This refresh broadcast goes out for every device that has a status
                            // object, before any alarm check.
                            MyApp.getApp().sendBroad(Constants.ACTION_NAME, 0);
                            batteryAlm = index.getBoolean("batteryAlm");
                            // Low-battery notices use ID index + 100, so index 3 posts as 103 and
                            // does not replace the alarm notification for the same device, which
                            // uses ID 3; passing 0 as the last argument selects the low-power
                            // sound.
                            if (batteryAlm) {
                                switch (Integer.parseInt(typeeee)) {

                                    case 0x0016:// 有毒气体
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_Gas_sensing),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;

                                    case 0x0011:// 门磁
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_magnetometer),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;

                                    case 0x0012:// 水浸
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context
                                                        .getString(R.string.Low_power_water_immersion),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;

                                    case 0x0031:// SOS
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_sos),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;
                                    // Type 0x0032 reuses the SOS low-power text; types not listed
                                    // in the switch get no low-battery notice.
                                    case 0x0032:// 门口机
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_sos),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;
                                    case 0x0013:// 人体感应
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_infrared_power),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;

                                    case 0x0014:// 烟雾
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_smoke),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;
                                    case 0x0018:// CO浓度
                                        CreateInform(
                                                context.getString(R.string.Low_power_tips),
                                                nameeee + context.getString(R.string.Low_power_co),
                                                Integer.parseInt(indexxxxx) + 100, nameeee,
                                                Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, 0);

                                        break;

                                    default:
                                        break;
                                }

                            }

                            // count is read but the loop handles only the first actAlm entry, and
                            // an empty array throws into the catch, which ends processing for this
                            // device.
                            JSONArray actAlm = index.getJSONArray("actAlm");
                            int count = actAlm.length();
                            for (int j = 0; j < 1; j++) {
                                JSONObject jsonObj = actAlm.getJSONObject(j);
                                String SC = jsonObj.getString("SC");
                                if (SC.equals("set")) {

                                    try {
                                        // onoff may arrive as a boolean or a number: a boolean is
                                        // mapped to 1 or 0 here and the getInt below then throws
                                        // and is ignored; a number makes this read throw and the
                                        // next one set the value, which is how tamper codes 4 and
                                        // 5 arrive.
                                        if (jsonObj.getBoolean("onoff")) {
                                            onoff = 1;
                                        } else {
                                            onoff = 0;
                                        }

                                    } catch (Exception e) {
                                    }

                                    try {
                                        onoff = jsonObj.getInt("onoff");
                                    } catch (Exception e) {
                                    }


                                    try {

                                        // The alarm time arrives in seconds; it is turned into a
                                        // date string through the Time helpers and parsed back to
                                        // seconds before it is compared with timerr.
                                        long time = jsonObj.getLong("time");

                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        String tie = format.format(Time.longToDate(
                                                (time * 1000),
                                                "yyyy-MM-dd HH:mm:ss"));
                                        time = Time.stringToLong(tie,
                                                "yyyy-MM-dd HH:mm:ss") / 1000;

                                        // Deduplicates repeated deliveries of one alarm: the first
                                        // arrival of timestamp 1000 alerts and stores 1000, a
                                        // second arrival of 1000 resets timerr to 0 without
                                        // alerting, and a third arrival of 1000 alerts again.
                                        if (time != timerr) {
                                            timerr = time;
                                            istime = true;

                                            tititi = Zigbee_Controldiary
                                                    .TimeStamp2Date("" + time,
                                                            "HH:mm:ss");
                                            // The counter goes up before the broadcast so
                                            // listeners receive the total including this alarm,
                                            // sent as a string.
                                            NewsNumber++;
                                            // "status" is fixed at 0 and "number" is a single
                                            // space; the device name has the new-alarm label
                                            // appended.
                                            final Intent intent = new Intent(
                                                    Constants.BROADCAST_NUMBER);
                                            intent.putExtra("status", 0);
                                            intent.putExtra("time", tititi);// 时间
                                            intent.putExtra("NewsNumber", ""
                                                    + NewsNumber);// 报警数量
                                            intent.putExtra("number", " ");
                                            intent.putExtra("zigbeename", nameeee
                                                    + "  " + this.getResources()
                                                    .getString(R.string.Newalarm));
                                            intent.putExtra("device-mac", Mac);
                                            MyApp.getApp().sendBroadcast(intent);

                                            // Builds the state text for the notification body from
                                            // the device type and onoff: for door, water and
                                            // motion sensors 5 adds the tamper label to the alarm
                                            // text and 4 adds it to the normal text; the gas
                                            // sensor treats both 1 and 2 as an alarm.
                                            switch (Integer.parseInt(typeeee)) {
                                                case 0x0011:// 门磁
										/*
										 * onoff=1开门 onoff=0是关门
										 */
                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Doors_or_windows_open);
                                                    } else if (onoff == 5) {
                                                        //防拆报警
                                                        modle = context.getString(R.string.Doors_or_windows_open)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else if (onoff == 4) {
                                                        //防拆取消
                                                        modle = context.getString(R.string.Doors_or_windows_closed)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else {
                                                        modle = context.getString(R.string.Doors_or_windows_closed);
                                                    }

                                                    break;

                                                case 0x0012:// 水浸
											/*
											 * onoff=1有水
											 */
                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Water_immersion);
                                                        JLog.d("modle", modle);
                                                    } else if (onoff == 5) {
                                                        modle = context.getString(R.string.Water_immersion)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else if (onoff == 4) {
                                                        modle = context.getString(R.string.Water_level_recovery)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else {
                                                        modle = context.getString(R.string.Water_level_recovery);
                                                        JLog.d("modle", modle);
                                                    }

                                                    break;

                                                case 0x0013:// 人体探测器

									   /*
                                       * onoff=1有人通过
									   */
                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Someone_passing_by);
                                                    } else if (onoff == 5) {
                                                        modle = context.getString(R.string.Someone_passing_by)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else if (onoff == 4) {
                                                        modle = context.getString(R.string.No_one_passes)
                                                                + "(" + context.getString(R.string.Tamper)
                                                                + ")";
                                                    } else {
                                                        modle = context.getString(R.string.No_one_passes);
                                                    }
                                                    break;

                                                case 0x0014:// 烟感
                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Smoke);
                                                    } else {
                                                        modle = context.getString(R.string.No_smoke);
                                                    }
                                                    break;
                                                case 0x0016:// 有毒气体
                                                    if (onoff == 2 || onoff == 1) {
                                                        modle = context.getString(R.string.Gas_sensing_alarm);
                                                    } else {
                                                        modle = context.getString(R.string.Gas_sensing_normal);
                                                    }

                                                    break;
                                                case 0x0018:// CO浓度

                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.co_alarm);
                                                    } else {
                                                        modle = context.getString(R.string.co_normal);
                                                    }
                                                    break;
                                                case 0x0031:// SOS

                                                    // The SOS types set the text only when onoff is 1;
                                                    // otherwise modle keeps whatever text the previous
                                                    // event left in it, and the notification below is
                                                    // still posted.
                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Sos)
                                                                + "  "
                                                                + context
                                                                .getString(
                                                                        R.string.Sos_alarm
                                                                );
                                                    }
                                                    break;
                                                case 0x0032:// 门口机SOS按钮

                                                    if (onoff == 1) {
                                                        modle = context.getString(R.string.Sos)
                                                                + "  "
                                                                + context
                                                                .getString(
                                                                        R.string.Sos_alarm
                                                                );
                                                    }
                                                    break;
                                                default:

                                                    break;

                                            }
                                            // 报警通知: the alarm sound for an alarm (1) or a tamper alarm (5)
                                            CreateInform(nameeee, tititi + "  " + modle, Integer.parseInt(indexxxxx),
                                                    nameeee, Integer.parseInt(indexxxxx), typeeee, Mac, zigbeemac, onoff);

                                        } else {
                                            timerr = 0;
                                            istime = false;
                                        }
                                    } catch (Exception e) {
                                    }

                                } else if (SC.equals("clear")) {
                                    // A "clear" entry only updates the stored text; no broadcast
                                    // or notification follows.
                                    String descript = jsonObj.getString("descript");
                                    modle = descript;
                                }
                            }
                            JSONObject setActAlmEn = index.getJSONObject("setActAlmEn");
                            setActAlmEn.getBoolean("enable");
                        } catch (Exception e) {
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Opens AlarmActivity with the alarm details and then broadcasts the same extras under
     * BROADCAST_ALARM, so an open screen can react as well; isLowpower is sent under the key
     * "isSupportDelete".
     */
    private static void ShowDialog(String name, int isState, int type, String Timer, String GatewayMac, int index, Boolean isLowpower, String GatewayName, String zigbeeMac) {
        Intent intent = new Intent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application object.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(MyApp.getContext(), AlarmActivity.class);
        intent.putExtra("alarm_name", name);
        intent.putExtra("alarm_type", type);
        intent.putExtra("isState", isState);
        intent.putExtra("index", index);
        intent.putExtra("GatewayMac", GatewayMac);
        intent.putExtra("GatewayName", GatewayName);
        intent.putExtra("Timer", Timer);
        intent.putExtra("isSupportDelete", isLowpower);
        intent.putExtra("zigbeeMac", zigbeeMac);
        MyApp.getContext().startActivity(intent);

        // The broadcast carries the same extras as the activity intent, so both receivers read
        // them with identical keys.
        Intent intent_broad = new Intent(Constants.BROADCAST_ALARM);
        intent_broad.putExtra("alarm_name", name);
        intent_broad.putExtra("alarm_type", type);
        intent_broad.putExtra("isState", isState);
        intent_broad.putExtra("index", index);
        intent_broad.putExtra("GatewayMac", GatewayMac);
        intent_broad.putExtra("GatewayName", GatewayName);
        intent_broad.putExtra("Timer", Timer);
        intent_broad.putExtra("isSupportDelete", isLowpower);
        intent_broad.putExtra("zigbeeMac", zigbeeMac);
        try {
            MyApp.getApp().sendBroadcast(intent_broad);
        } catch (Exception e) {
        }

        JLog.i(TAG, "zigbeeMac:" + zigbeeMac);
    }

    /**
     * Receives on the main thread; long work such as scene sending and re-login is passed to other
     * threads or to the async HTTP client.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final String mac = intent.getStringExtra("device-mac");
            // Both pipe actions are handled the same way: the bytes are decoded as UTF-8 and
            // handed to the three parsers.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                String ss;
                try {
                    ss = new String(data, "UTF-8");
                    // Samrt_ZigbeeGW and GetScene parse on their own threads while
                    // Zigbee_modle_Alarm runs at once on this thread, so sub-devices listed in the
                    // same payload may not be in NewListMap yet when the alarm check runs.
                    Samrt_ZigbeeGW(ss, mac);
                    Zigbee_modle_Alarm(ss, mac);
                    GetScene(ss, mac);

                } catch (UnsupportedEncodingException e) {
                }

                // Saved even when decoding fails, so pipeData always holds the latest bytes
                // received.
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                String ss;
                try {
                    ss = new String(data, "UTF-8");
                    Samrt_ZigbeeGW(ss, mac);
                    Zigbee_modle_Alarm(ss, mac);
                    GetScene(ss, mac);

                } catch (UnsupportedEncodingException e) {
                }

                pipeData = data;
            } else if (action.equals("SEND_SCENE")) {
                // Runs off the main thread because it looks up the gateway and sends a command to
                // it.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Device devices = DeviceManage.getInstance().getDevice(mac);
                        int SceneId = intent.getIntExtra("scene-sceneID", 0);
                        // 0 is the default when the extra is missing, so an intent without
                        // "scene-sceneID" sends nothing.
                        if (SceneId != 0) {
                            // The command built for this scene is sent to the gateway whose MAC
                            // came with the broadcast; 2 is passed through to ZigbeeGW.EnableScene
                            // unchanged.
                            String Include = ZigbeeGW.EnableScene(SceneId, 2);
                            ZgwManage.getInstance().sendData(Include, null, mac);

                            try {
                                FrdBean frdBean = FrdFragment.getDevice(mac + SceneId);
                                // The scene notification is cancelled and posted again under the
                                // device id combined with the scene id, the same key initData and
                                // onDestroy use; an unknown gateway or scene throws and is ignored
                                // after the command has gone out.
                                Utils.CeancleSceneNotification(devices.getDeviceId() + SceneId);
                                Utils.ShowSceneNotification(frdBean.getGW_name(), frdBean.getName(), frdBean.getGW_mac(), frdBean.getSceneId(), devices.getDeviceId() + frdBean.getSceneId());
                            } catch (Exception e) {
                            }

                        }
                    }
                });
                t.start();

            } else if (action.equals(Constants.BROADCAST_ON_LOGIN)) {
                // The default of 1 means an intent without "status" triggers nothing; only status
                // 0 starts a re-login.
                int status = intent.getIntExtra("status", 1);
                if (status == 0) {// 断线后重新登录

                    // Credentials are read from the "userInfo" preferences; missing values become
                    // empty strings and are sent as they are.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    String ClientName = sharedPreferences.getString("USER_NAME", "");
                    String Password = sharedPreferences.getString("PASSWORD", "");


                    HttpAgent2.getInstance().doLogin(ClientName, Password,
                            new TextHttpResponseHandler() {

                                @Override
                                public void onFailure(int arg0, Header[] arg1,
                                                      String arg2, Throwable arg3) {

                                    JLog.e(TAG, "登陆错误");
                                }

                                @Override
                                public void onSuccess(int arg0, Header[] arg1,
                                                      String arg2) {

                                    JLog.i(TAG, "重新登录成功!");
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                arg2);
                                        int appid = jsonObject.getInt("user_id");
                                        String authorize = jsonObject
                                                .getString("authorize");
                                        String Token = jsonObject
                                                .getString("access_token");
                                        String refresh = jsonObject
                                                .getString("refresh_token");

                                        // The new access and refresh tokens are installed in
                                        // HttpAgent2 before the next request, so onDeleteAPN is
                                        // sent with the fresh session.
                                        HttpAgent2.init(Token, appid, refresh);
                                        // Both callbacks are empty, so the result of this request
                                        // is not checked.
                                        HttpAgent2.getInstance()
                                                .onDeleteAPN(
                                                        new TextHttpResponseHandler() {
                                                            @Override
                                                            public void onFailure(
                                                                    int statusCode,
                                                                    Header[] headers,
                                                                    String responseString,
                                                                    Throwable throwable) {

                                                            }

                                                            @Override
                                                            public void onSuccess(
                                                                    int statusCode,
                                                                    Header[] headers,
                                                                    String responseString) {
                                                            }
                                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }

        }
    };

    /**
     * Posts one notification whose tap opens Zigbee_Controldiary for the given gateway and
     * sub-device; ID serves as both the PendingIntent request code and the notification id, so a
     * later call with the same ID replaces the earlier notification and its extras.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void CreateInform(String Alarm, String Alarm_Content, int ID, String Name, int Index, String Type, String MAC, String zigbeeMac, int onoff) {
        // Sends the same refresh broadcast the alarm path sends, so each notification also
        // triggers it.
        MyApp.getApp().sendBroad(Constants.ACTION_NAME, 0);
        Intent it = new Intent(MyApp.getApp(), Zigbee_Controldiary.class);
        it.putExtra("device-name", Name);
        it.putExtra("Index", Index);
        // Type must be a decimal integer string; the callers build it from an int, and other text
        // would throw NumberFormatException here.
        it.putExtra("device-type", Integer.parseInt(Type));
        it.putExtra("gateway-mac", MAC);
        it.putExtra("zigbeeMac", zigbeeMac);

        JLog.i(TAG, "GatewayMac:" + MAC + "Name:" + Name + "Index:" + Index);
        // SINGLE_TOP reuses Zigbee_Controldiary if it is already on top instead of stacking
        // another copy.
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // new extras, so the latest alarm's details open.
        PendingIntent pi = PendingIntent.getActivity(MyApp.getApp(), ID, it,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);// required from Android 12
        // Auto-cancel removes the notification when it is tapped, and not being ongoing lets the
        // user swipe it away.
        Notification noti = Utils.builder(MyApp.getApp())// the app's notification channel (Android 8)
                .setTicker(Alarm)// 第一次显示标题栏
                .setContentTitle(Alarm)// 设置展开通知栏的标题
                .setContentText(Alarm_Content)// 内容
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())// 设置时间
                .setContentIntent(pi).setAutoCancel(true)// 点击取消
                .setOngoing(false).build(); // 设置为可删除
        // 添加震动
        noti.vibrate = new long[]{100, 1000, 30000, 1000};
        // The pattern waits 100 ms, vibrates 1 s, pauses 30 s and vibrates 1 s; lights blink green
        // for 300 ms every 1000 ms.
        noti.defaults |= Notification.DEFAULT_LIGHTS;// 使用默认灯光
        // 添加灯光
        noti.ledARGB = 0x00ff00;
        noti.ledOnMS = 300;
        noti.ledOffMS = 1000;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
        noti.flags |= Notification.FLAG_INSISTENT;
        // 添加手机通道声音
        if (onoff == 1) {
            noti.sound = Uri.parse("android.resource://" + getPackageName() + "/"
                    + R.raw.alarm_smoke);
        } else if (onoff == 5) {
            //防拆推送
            noti.sound = Uri.parse("android.resource://" + getPackageName() + "/"
                    + R.raw.alarm_smoke);
        } else {
            noti.sound = Uri.parse("android.resource://" + getPackageName() + "/"
                    + R.raw.alarm_lowpower);
        }
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an ID already shown replaces that notification instead of adding a second
        // one.
        nManager.notify(ID, noti);
    }

    @Override
    public void onDestroy() {
        // MainThread is stopped on the main thread, and the disconnect and notification cleanup
        // run on a new thread so they do not block shutdown.
        super.onDestroy();
        MainThread.getInstance(context).kill();
        new Thread() {
            public void run() {
                P2PHandler.getInstance().p2pDisconnect();
                Intent i = new Intent();
                i.setAction("DISCONNECT");
                // Sent after p2pDisconnect returns, so receivers learn about the disconnect only
                // once it is done.
                context.sendBroadcast(i);


                /**
                 * 断开的时候移除全部场景通知
                 * */
                SharedPreferences spList = MyApp.getApp().getSharedPreferences(
                        "NoticeSettings", Context.MODE_PRIVATE);
                // Every key saved in "NoticeSettings" is treated as a scene key; keys whose scene
                // or gateway cannot be found throw and are skipped.
                Map<String, ?> allContent = spList.getAll();
                for (String key : allContent.keySet()) {
                    FrdBean frdBean;
                    try {
                        frdBean = FrdFragment.getDevice(key);
                        Device devices = DeviceManage.getInstance().getDevice(frdBean.getGW_mac());
                        Utils.CeancleSceneNotification(devices.getDeviceId() + frdBean.getSceneId());
                    } catch (Exception e) {
                    }

                }


            }
        }.start();
    }


    /**
     * getService is package-private, so only classes in com.evtera can get the service object from
     * the binder.
     */
    public class LoPongBinder extends Binder {
        HeimanServer getService() {
            return HeimanServer.this;
        }
    }

    /**
     * One pass of the travel diary: compares the current network with the saved home and office
     * Wi-Fi names and, when the state changes, saves a MoblieWifibase record and adds a line to
     * apk_list. wifiname holds the SSID of the last recorded arrival, so staying on the same
     * network records nothing, and the code of the last saved record blocks a repeat of the same
     * event.
     */
    @SuppressLint("SimpleDateFormat")
    private void Wf_start() {


        SharedPreferences spListH = this.getSharedPreferences("at_home_wifi",
                Context.MODE_PRIVATE);// 得到家庭wifi

        List<MoblieWifibase> home_Wifi_list = new ArrayList<MoblieWifibase>();
        // Saved names are read as {"Wifi_Name":[{"name":...}]}; when nothing is saved the empty
        // string fails to parse and the whole home section, including the mobile-data check, is
        // skipped.
        String wifijson = spListH.getString("json", "");
        try {
            JSONObject jObj = new JSONObject(wifijson);
            JSONArray AlarmArry = jObj.getJSONArray("Wifi_Name");// 得到wifi名称数组
            int wificount = AlarmArry.length();

            for (int i = 0; i < wificount; i++) {
                JSONObject jsonObj = AlarmArry.getJSONObject(i);
                String name = jsonObj.getString("name");
                WifiManager wifi = (WifiManager) MyApp.getApp()
                        .getSystemService(Context.WIFI_SERVICE);// 获得WifiManager
                ConnectivityManager connect = (ConnectivityManager) MyApp
                        .getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connect.getActiveNetworkInfo();
                // An arrival counts only when there is an active network and Wi-Fi is switched on.
                if (info != null && wifi.isWifiEnabled()) {
                    if (name.equals(getSSid())) {
                        // If this SSID was the last one recorded as an arrival, only the same
                        // value is stored again and no new entry is made.
                        if (getSSid().equals(wifiname)) {
                            wifiname = getSSid();
                        } else {
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyyMMdd");
                            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                            String str = formatter.format(curDate);

                            Calendar c = Calendar.getInstance();
                            int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
                            int minute = c.get(Calendar.MINUTE);// 分
                            JLog.i("go_office", str);

                            // The date is kept as yyyyMMdd text, and the hour and minute are not
                            // zero-padded, in the same layout onStartCommand rebuilds from the
                            // database.
                            Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                    str, hour + ":" + minute + "                                       " +
                                    this.getResources().getString(R.string.backhome), //回家
                                    true);
                            MoblieWifibase wifibase = new MoblieWifibase();
                            wifibase.setStr(str);
                            wifibase.setHour(hour);
                            wifibase.setMinute(minute);
                            wifibase.setIshomeoroffice(0);
                            home_Wifi_list.add(wifibase);
                            wifiname = getSSid();
                            try {
                                // A null last record means the table is empty, so this first
                                // arrival is saved at once.
                                MoblieWifibase wifinamee = DataSupport
                                        .findLast(MoblieWifibase.class);// 读取最后一条
                                if (wifinamee == null) {
                                    wifibase.save();
                                    apk_list.add(wifi_time);
                                }
                                int Ishomeoroffice = wifinamee.isIshomeoroffice();
                                if (str != null && str.length() > 0) {

                                    // A back-home record is saved only when the last record is not
                                    // already code 0, so repeated home arrivals are not logged
                                    // twice.
                                    if (Ishomeoroffice != 0) {

                                        wifibase.save();
                                        apk_list.add(wifi_time);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Runs inside the loop over home names, once per name: the first pass after
                // leaving turns a last code 0 into 1 or a last code 2 into 3, and later passes see
                // the new code and save nothing.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    wifiname = null;// off the WiFi: the next home WiFi counts as coming home again
                    try {
                        MoblieWifibase wifinamee = DataSupport
                                .findLast(MoblieWifibase.class);// 读取最后一条
                        JLog.i("HeimanServer", "无WIFI模式4");
                        int Ishomeoroffice = wifinamee.isIshomeoroffice();
                        JLog.i("HeimanServer", "无WIFI模式6");
                        if (wifinamee.getStr() == null || wifinamee.getStr().length() <= 0) {

                        } else {
                            JLog.i("HeimanServer", "无WIFI模式7");
                            // Last state was back home, so mobile data is logged as leaving home
                            // (code 1); the inner check on code 1 cannot fail inside this branch.
                            if (Ishomeoroffice == 0) {
                                JLog.i("HeimanServer", "无WIFI模式1");
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyyMMdd");
                                Date curDate = new Date(System
                                        .currentTimeMillis());// 获取当前时间
                                String str = formatter.format(curDate);
                                Calendar c = Calendar.getInstance();
                                int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
                                int minute = c.get(Calendar.MINUTE);// 分
                                JLog.i("go_office", str);
                                Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                        str, hour
                                        + ":"
                                        + minute
                                        + "                                       " +
                                        this.getResources().getString(
                                                R.string.Lefthome),
                                        true);
                                JLog.i("HeimanServer", "无WIFI模式2");
                                MoblieWifibase wifibase = new MoblieWifibase();
                                wifibase.setStr(str);
                                wifibase.setHour(hour);
                                wifibase.setMinute(minute);
                                wifibase.setIshomeoroffice(1);

                                home_Wifi_list.add(wifibase);
                                JLog.i("HeimanServer", "无WIFI模式8离家");
                                if (Ishomeoroffice != 1) {
                                    wifibase.save();
                                    apk_list.add(wifi_time);
                                }

                            } else if (Ishomeoroffice == 2) {
                                JLog.i("HeimanServer", "无WIFI模式OF");
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyyMMdd");
                                Date curDate = new Date(System
                                        .currentTimeMillis());// 获取当前时间
                                String str = formatter.format(curDate);
                                Calendar c = Calendar.getInstance();
                                int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
                                int minute = c.get(Calendar.MINUTE);// 分
                                JLog.i("go_office", str);
                                Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                        str, hour
                                        + ":"
                                        + minute
                                        + "                                       " +
                                        this.getResources().getString(
                                                R.string.Leftoffice),
                                        true);
                                JLog.i("HeimanServer", "无WIFI模式OF");
                                MoblieWifibase wifibase = new MoblieWifibase();
                                wifibase.setStr(str);
                                wifibase.setHour(hour);
                                wifibase.setMinute(minute);
                                wifibase.setIshomeoroffice(3);

                                home_Wifi_list.add(wifibase);

                                if (Ishomeoroffice != 3) {
                                    wifibase.save();
                                    apk_list.add(wifi_time);
                                    JLog.i("HeimanServer", "无WIFI模式OF");
                                }

                            }

                        }
                    } catch (Exception e) {

                    }
                }

            }
        } catch (Exception e) {
        }

        // Office names use the same JSON layout under "at_office_wifi"; an arrival saves code 2
        // unless the last record is already 2.
        SharedPreferences spListO = this.getSharedPreferences("at_office_wifi",
                Context.MODE_PRIVATE);// 得到办公室wifi

        String wifijson0 = spListO.getString("json", "");
        try {
            JSONObject jObj = new JSONObject(wifijson0);
            JSONArray AlarmArry = jObj.getJSONArray("Wifi_Name");// 得到wifi名称数组
            int wificount = AlarmArry.length();
            for (int j = 0; j < wificount; j++) {
                JSONObject jsonObj = AlarmArry.getJSONObject(j);
                String name1 = jsonObj.getString("name");
                if (name1.equals(getSSid())) {
                    if (getSSid().equals(wifiname)) {
                        wifiname = getSSid();
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyyMMdd");
                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                        // Unlike the home branch, this assigns the public static str field rather
                        // than a local.
                        str = formatter.format(curDate);
                        Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
                        int minute = c.get(Calendar.MINUTE);// 分
                        Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(
                                str, hour + ":" + minute + "                                       " +
                                this.getResources().getString(R.string.backtooffice),
                                false);

                        MoblieWifibase wifibase = new MoblieWifibase();
                        wifibase.setStr(str);
                        wifibase.setHour(hour);
                        wifibase.setMinute(minute);
                        wifibase.setIshomeoroffice(2);
                        home_Wifi_list.add(wifibase);
                        wifiname = getSSid();
                        JLog.i("HeimanServer", "办公室1");
                        try {
                            MoblieWifibase wifinamee = DataSupport
                                    .findLast(MoblieWifibase.class);// 读取最后一条
                            JLog.i("HeimanServer", "办公室2");
                            if (wifinamee == null) {
                                wifibase.save();
                                apk_list.add(wifi_time);
                                JLog.i("HeimanServer", "办公室99");
                            }
                            int Ishomeoroffice = wifinamee.isIshomeoroffice();
                            String s = wifinamee.getStr();
                            // A last record with an empty date text blocks the office entry, so
                            // nothing is saved in that case.
                            if (s == null || s.length() <= 0) {
                                JLog.i("HeimanServer", "办公室3");
                            } else {
                                if (Ishomeoroffice != 2) {
                                    JLog.i("HeimanServer", "办公室4");
                                    wifibase.save();
                                    apk_list.add(wifi_time);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts an endless polling thread: every 150000 ms, which is 2.5 minutes, it runs Wf_start
     * and then asks the handler to refresh the adapter; an interrupt is printed and the loop goes
     * on.
     */
    private void WF_thread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(150000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Wf_start();
                    Message msg = new Message();
                    msg.what = 2;
                    // The refresh has to go through the handler because the adapter must be
                    // notified on the main thread, while Wf_start changed its list on this thread.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Starts as null, so the first matching home or office network after the service starts is
     * treated as a new arrival.
     */
    private String wifiname = null;

    /**
     * Reads the sub-device list under PL "2.1.1.3.4" on a new thread and registers each entry with
     * the sending gateway's MAC; one bad entry ends the loop, keeping the entries added before it.
     */
    public void Samrt_ZigbeeGW(String message, String mac) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sets the shared static device even when the payload holds no sub-device
                    // list.
                    device = DeviceManage.getInstance().getDevice(mac);
                    JSONObject jObj = new JSONObject(message);
                    JSONArray zigbee_array = jObj.getJSONObject("PL").getJSONArray("2.1.1.3.4");
                    int length = zigbee_array.length();
                    for (int i = 0; i < length; i++) {
                        Sersonmodle sersonmodle = new Sersonmodle();
                        JSONObject jsonObj = zigbee_array.getJSONObject(i);
                        int deviceType = jsonObj.getInt("deviceType");
                        String name = jsonObj.getString("name");
                        String zigbeeMac = jsonObj.getString("zigbeeMac");
                        int index = jsonObj.getInt("index");
                        sersonmodle.setIndex(index);
                        sersonmodle.setName(name);
                        sersonmodle.setType(deviceType);
                        sersonmodle.setMac(mac);
                        sersonmodle.setZigbeemac(zigbeeMac);
                        // The gateway MAC stored here is what Zigbee_modle_Alarm later matches
                        // against the sender of an alarm.
                        addDevice(sersonmodle);
                    }

                } catch (Exception e) {
                }
            }
        });
        thread.start();

    }

    /**
     * Parses the scene list under PL "2.1.1.3.3.250" on a new thread, builds an FrdBean with
     * display texts for each scene, stores it in FrdManage, and finally posts message 1 so the
     * saved notification settings are applied.
     */
    private void GetScene(final String message, final String mac) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    JSONObject jObj = new JSONObject(message);
                    JSONObject PLjson = jObj.getJSONObject("PL");
                    // A payload without this array throws at once, so no beans are stored and
                    // message 1 is not sent.
                    JSONArray gate_array = PLjson.getJSONArray("2.1.1.3.3.250");


                    int length = gate_array.length();
                    for (int i = 0; i < length; i++) {
                        try {
                        JSONObject jsonObj = gate_array.getJSONObject(i);
                        String name = jsonObj.getString("name");
                        int sceneID = jsonObj.getInt("sceneID");
                        int timeEnable = jsonObj.getInt("timeEnable");

                        JSONObject time = jsonObj.getJSONObject("time");
                        int month = time.getInt("month");
                        int day = time.getInt("day");
                        int hour = time.getInt("hour");
                        int min = time.getInt("min");
                        int type = time.getInt("type");
                        int wkflag = time.getInt("wkflag");


                        JSONArray gate_array1 = jsonObj.getJSONArray("load");
                        int length1 = gate_array1.length();
                        String listtext = null;
                        String listtexts = "";
                        // Joins the load entries with "/", for example ["a","b","c"] gives
                        // "a/b/c"; an empty array gives "".
                        for (int ii = 0; ii < length1; ii++) {
                            String abc = gate_array1.getString(ii);
                            if (ii != 0) {
                                listtexts = listtexts + "/" + abc;
                            } else {
                                listtexts = listtexts + abc;
                            }
                        }

                        // With timeEnable 0 a missing countTime throws here and the per-scene
                        // catch drops the whole scene; with timeEnable non-zero the check
                        // short-circuits and the try below deals with a missing countTime.
                        if (timeEnable == 0 && jsonObj.getInt("countTime") == 0) {
                            listtext = getResources().getString(R.string.time_onoff);
                        } else {
                            // All five time fields set to 255 mean no schedule is set; if any one
                            // differs, the hour, minute and weekday text are shown.
                            if (month == 255 && day == 255 && hour == 255
                                    && min == 255 && type == 255) {// 如果没有设置星期，月，日
                                listtext = getResources().getString(R.string.no_set_time);
                            } else {// 设置了时间
                                try {
                                    // A non-zero countTime appends a delay built from Time.hous
                                    // and Time.cal with the hour and minute labels; a missing
                                    // countTime falls back to the text without a delay.
                                    if (jsonObj.getInt("countTime") == 0) {
                                        listtext = getResources().getString(R.string.alert_time) + "    " + hour
                                                + ":" + min + "    "
                                                + getResources().getString(R.string.open_period) + ":    "
                                                + Utils.getwk(MyApp.getApp(), wkflag);

                                    } else {
                                        listtext = getResources().getString(R.string.alert_time) + "    " + hour
                                                + ":" + min + "    "
                                                + getResources().getString(R.string.open_period) + ":    "
                                                + Utils.getwk(MyApp.getApp(), wkflag) + "   "
                                                + getResources().getString(R.string.at) + Time.hous(jsonObj.getInt("countTime"))
                                                + getResources().getString(R.string.Hour) + Time.cal(jsonObj.getInt("countTime")) + getResources().getString(R.string.Minute) + getResources().getString(R.string.delayation);

                                    }
                                } catch (Exception e) {
                                    listtext = getResources().getString(R.string.alert_time) + "    " + hour
                                            + ":" + min + "    "
                                            + getResources().getString(R.string.open_period) + ":    "
                                            + Utils.getwk(MyApp.getApp(), wkflag);
                                }
                            }

                        }


                        // The gateway name comes from DeviceManage, so the gateway must already be
                        // known there when its scenes arrive.
                        Device device = DeviceManage.getInstance().getDevice(mac);
                        FrdBean frdBean = new FrdBean();
                        frdBean.setGW_mac(mac);
                        frdBean.setGW_name(device.getDevicename());
                        frdBean.setName(name);

                        frdBean.setHour(hour);
                        frdBean.setTimeEnable(timeEnable);
                        frdBean.setLoad(gate_array1);
                        frdBean.setWk(wkflag);
                        frdBean.setListtexts(listtexts);
                        frdBean.setListtext(listtext);
                        frdBean.setMin(min);
                        frdBean.setSceneId(sceneID);
                        try {
                            frdBean.setCountTime(jsonObj.getInt("countTime"));
                        } catch (Exception e) {

                        }
                        // The bean is stored through FrdManage, and initData looks it up there
                        // with the keys from "NoticeSettings".
                        FrdManage.getInstance().addFrdBean(frdBean);
                        } catch (JSONException e) {
                        }
                    }
                    // Sent once per payload after all scenes are handled, even when some of them
                    // were dropped.
                    handler.sendEmptyMessage(1);

                } catch (JSONException e) {
                }
            }
        });
        t.start();
    }

    /**
     * Cleared only when initData's background pass finishes, so saved notification settings are
     * applied after the first scene payload and later ones are left alone.
     */
    private boolean isone = true;
    /**
     * Created while the service is constructed on the main thread, so it handles messages on the
     * main looper: 1 comes from GetScene and 2 from the polling thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isone) {
                        initData();
                    }
                    break;
                case 2:
                    // m_adaper is set in onStartCommand; message 2 first arrives 150 seconds after
                    // onCreate.
                    m_adaper.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Applies the saved per-scene notification switches on a background thread: "true" shows the
     * scene notification and marks the bean, any other value cancels it, and the bean is stored
     * again with its flag.
     */
    private void initData() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences spList = MyApp.getApp().getSharedPreferences(
                        "NoticeSettings", Context.MODE_PRIVATE);

                Map<String, ?> allContent = spList.getAll();
                for (String key : allContent.keySet()) {
                    // Values are compared by their text form, so only the exact string "true"
                    // turns a notification on.
                    String vavle = allContent.get(key).toString();
                    FrdBean frdBean;
                    try {
                        frdBean = FrdManage.getInstance().getFrdBean(key);
                        // A key with no bean or an unknown gateway throws and that key is skipped;
                        // the others still run.
                        Device devices = DeviceManage.getInstance().getDevice(frdBean.getGW_mac());

                        if (vavle.equals("true")) {
                            frdBean.setNotice(true);
                            Utils.ShowSceneNotification(frdBean.getGW_name(), frdBean.getName(), frdBean.getGW_mac(), frdBean.getSceneId(), devices.getDeviceId() + frdBean.getSceneId());
                        } else {
                            Utils.CeancleSceneNotification(devices.getDeviceId() + frdBean.getSceneId());
                            frdBean.setNotice(false);
                        }
                        FrdManage.getInstance().addFrdBean(frdBean);
                    } catch (Exception e) {
                    }

                }

                // Reached even when some keys failed, so a failed key is not tried again on later
                // scene payloads.
                isone = false;
            }
        });
        thread.start();
    }

    /**
     * Returns the SSID of the current Wi-Fi connection without its surrounding quotes, for example
     * "\"HomeNet\"" becomes HomeNet, or "" when there is no Wi-Fi manager or connection info.
     */
    private String getSSid() {
        WifiManager wm = (WifiManager) this
                .getSystemService(Context.WIFI_SERVICE);

        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                String ssid = wi.getSSID();
                // The length check keeps a bare pair of quotes as it is; unquoted values such as
                // the "<unknown ssid>" the platform may report are returned unchanged and match no
                // saved name.
                if (ssid.length() > 2 && ssid.charAt(0) == '"'
                        && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }

        return "";
    }

}
