/*
 * Serves as the app's Application object and its single listener for the Xlink device SDK, turning
 * SDK callbacks into in-app broadcasts and notifications. onCreate sets up logging, crash
 * reporting, the database and a background worker thread. It then initialises XlinkAgent,
 * registers itself as listener, starts the local connection and logs in with the stored
 * appid/authKey. Incoming pipe data is reassembled from framed packets in getData and shared
 * through the static pendingData map and the newdatas/olddatas strings. Complete payloads are
 * broadcast, and their power states are written into per-MAC SharedPreferences by initdatajson.
 * Cloud push events are parsed in onEventNotify into share-invite or alarm notifications, or into
 * a dialog.
 */
package com.evtera;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.jiongbull.jlog.JLog;
import com.jiongbull.jlog.constant.ZoneOffset;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.fb.push.FeedbackPush;
import com.garbeno.R;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.Cockroach;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.Time;
import com.garbeno.util.TrafficInfoProvider;
import com.garbeno.util.Utils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

/**
 * Extends LitePalApplication so the LitePal database is available through Connector; implementing
 * XlinkNetListener lets the same object receive every SDK callback once it is registered in
 * onCreate.
 */
public class MyApp extends LitePalApplication implements XlinkNetListener {

    public static final int NOTIFICATION_DOWN_ID = 1394959714;
    /**
     * instance, application and app all point to this object and are assigned in onCreate, so the
     * static getters return null until that has run.
     */
    private static MyApp instance;
    private static MyApp application;
    /**
     * Held only in memory through the getter and setter; nothing in this class sets or reads it.
     */
    private String accessToken;
    public int appid;
    public String authKey;
    public String UserName;
    private Activity currentActivity;
    private SQLiteDatabase db;

    /**
     * Static preferences file assigned in onCreate; it is null for any code that reads it before
     * that.
     */
    public static SharedPreferences sharedPreferences;

    public boolean auth;
    public static MyApp app;
    public static final String PREFERENCE_NAME = "_sharedinfo";
    /**
     * Created lazily by getSpUtil and then reused for the rest of the process.
     */
    SharePreferenceUtil mSpUtil;
    /**
     * Cloud server host and port passed to XlinkAgent.setCMServer in onCreate, before
     * XlinkAgent.init is called.
     */
    private static String Url = "cm.server.example";
    private static int Port=23778;

    /**
     * Filled by initHandler; the post helpers below dereference these without a null check, so
     * initHandler must have run first.
     */
    private static Handler workHandler = null;
    private static Handler mainHandler = null;
    private static HandlerThread bgThread = null;
    /**
     * Copied from PackageInfo in onCreate; they keep their defaults (0 and null) if the package
     * lookup throws.
     */
    public int versionCode;
    public String versionName;
    public String packageName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is configured first so that every later JLog call in onCreate is already written
        // to the log file under the app-name directory, using a +08:00 zone offset.
        JLog.init(this)
                // 打印日志
                .setDebug(true)
                // 日志记录到文件
                .writeToFile(true)
                // 日志文件路径
                .setLogDir(getString(R.string.app_name))
                // 设置时区
                .setZoneOffset(ZoneOffset.P0800);
        // All three static self-references are set before any SDK callback can arrive, because the
        // callbacks reach the app through getApp().
        app=this;

        instance = this;
        application= this;
        auth=false;

        PgyCrashManager.register(this);
        // The server address has to be set before XlinkAgent.init and start below run.
        XlinkAgent.setCMServer(Url,Port);
        try {
            // A NameNotFoundException here is only printed, so startup continues without this data
            // insert.
            TrafficInfoProvider.getInstance().datainsert();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        FeedbackPush.getInstance(this).init(false);

        // Creates the worker and main handlers before the SDK is started, so callbacks can already
        // use postToWorkerThread and postToMainThread.
        initHandler();

        // first！！！ You must call init before start
        XlinkAgent.init(this);
        // Registers this object for every XlinkNetListener callback; this must come after
        // XlinkAgent.init.
        XlinkAgent.getInstance().addXlinkListener(this);

        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
        appid = SharedPreferencesUtil.queryIntValue("appId");
        authKey = SharedPreferencesUtil.queryValue("authKey", "");
        // The auth key is masked in the log: an empty key prints as empty and any other key prints
        // as asterisks.
        JLog.e("1appid:" + appid  + "authKey:" + (TextUtils.isEmpty(authKey) ? "" : "******"));
        // The local connection is started only when it is not already up; its result comes back
        // through onStart.
        if(!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
        }

        // Logs in to the cloud with the appid/authKey just read. An appid of 0 or an empty key is
        // still sent here, whereas onDisconnect checks for both before it logs in again.
        if(!XlinkAgent.getInstance().isConnectedOuterNet()) {
            XlinkAgent.getInstance().login(getApp().getAppid(), getApp().getAuth());
        }

        // UserName is read once here and later feeds the file name chosen by getSpUtil.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        UserName = sp.getString("USER_NAME", "");

        //开启预发测试开关
        XlinkAgent.getInstance().setPreInnerServiceMode(true);
        FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");
        try {
            // Looks up this app's own package. If the lookup fails, the exception is ignored and
            // the version fields stay unset.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Opens the LitePal database, creating or upgrading it as needed, and keeps the handle for
        // the life of the process.
        db = Connector.getDatabase();

        // The installed handler only logs the thread and throwable. The logging is posted to the
        // main looper, and any error thrown while logging is swallowed so that the handler itself
        // cannot throw.
        Cockroach.install(new Cockroach.ExceptionHandler() {
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        JLog.e(thread + "\n" + throwable.toString());

                        throwable.printStackTrace();
                    } catch (Throwable e) {
                    }
                });
            }
        });
    }
    private int value = 0;

    private String sb = "｛\n" +
            "“id”:1,\n" +
            "“from”:””，\n" +
            "“to”:””\n" +
            "“action”:”poweron”\n" +
            "“pass”:””\n" +
            "“msgtype”:”control”\n" +
            "｝" ;
    private byte[] sv=new byte[15];

    @Override
    public void onTerminate() {
        JLog.d("onTerminate");
        super.onTerminate();
    }


    public static MyApp getInstance() {
        return instance;
    }
    public static MyApp getApp() {
        return application;
    }


    public String getResourceString(int resourceId) {
        return instance.getApplicationContext().getResources().getString(resourceId);
    }
    private static  String newdatas;
    private static  String olddatas;
    /**
     * Starts a background-priority HandlerThread and binds workHandler to its looper. Each call
     * starts a new thread and replaces both handlers, so it is meant to run once, from onCreate.
     */
    public static void initHandler() {
        bgThread = new HandlerThread("Xlink Worker Thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        bgThread.start();
        workHandler = new Handler(bgThread.getLooper());
        // new Handler() binds to the calling thread's looper, which is the main looper because
        // initHandler is called from onCreate.
        mainHandler = new Handler();
    }

    public static void postToMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Exactly one of three queueing modes is chosen. Front-of-queue wins and ignores delayMillis,
     * a non-zero delay uses postDelayed, and a delay of 0 is a plain post. For example, (task,
     * true, 500) runs next with no delay.
     */
    protected static void postToWorkerThread(Runnable task, Boolean AtFrontOfQueue, long delayMillis) {
        if (AtFrontOfQueue) {
            workHandler.postAtFrontOfQueue(task);
        } else {
            if(delayMillis != 0) {
                workHandler.postDelayed(task, delayMillis);
            }else {
                workHandler.post(task);
            }
        }
    }

    /**
     * Public entry point equal to (task, false, 0): the task goes to the end of the worker queue.
     */
    public static void postToWorkerThread(Runnable task) {
        postToWorkerThread(task,false,0);
    }

    protected void postToWorkerThread(Runnable task, long delayMillis) {
        postToWorkerThread(task, false, delayMillis);
    }

    protected void postToWorkerThread(Runnable task, Boolean AtFrontOfQueue) {
        postToWorkerThread(task, AtFrontOfQueue, 0);
    }

    public static void postToMainThread(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void setAppid(int id)
    {
        this.appid=id;
    }
    public void setAuth(String id)
    {
        this.authKey=id;
    }

    public int getAppid()
    {
        return this.appid;
    }
    public String getAuth()
    {
        return this.authKey;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public void onStart(int state) {
        // Forwards the SDK start result as the "status" extra of BROADCAST_ON_START, without
        // restricting the broadcast to this package.
        JLog.e("onStart code" + state);
        sendBroad(Constants.BROADCAST_ON_START,state);
    }
    // xlink login callback
    @Override
    public void onLogin(int code) {
        JLog.e("login code" + code);
        sendBroad(Constants.BROADCAST_ON_LOGIN,code);

        // Code 0 shows nothing. A code of -2, or no network reported by XlinkUtils, shows the
        // network-unavailable tip, and any other non-zero code shows the cloud-failure tip.
        if(code != 0) {
            if(code == -2 ||!XlinkUtils.isConnected()){
                XlinkUtils.shortTips(getApp().getString(R.string.Networkunavailable));
            }else{
                XlinkUtils.shortTips(getApp().getString(R.string.Connectiontocloudfailed));
            }
        }
    }

    @Override
    public void onLocalDisconnect(int reason) {
        // Only reason -2 restarts the local connection; every other reason leaves it stopped.
        if(reason == -2 ){
            XlinkAgent.getInstance().start();
        }
    }

    @Override
    public void onDisconnect(int reason) {
        // Only reason -3 triggers a new cloud login, and only when both an appid and an auth key
        // are stored.
        if(reason == -3 ){
            if(appid != 0 && !TextUtils.isEmpty(authKey)) {
                    XlinkAgent.getInstance().login(appid, authKey);
            }
        }
    }
    /**
     * Maps a device MAC to the bytes collected so far for a packet sequence that has begun but not
     * yet ended; the entry is removed when a new first packet arrives for that MAC.
     */
    private static final Map<String, byte[]> pendingData = new HashMap<>();
      private static  String start;
    private static  String end;
    /**
     * Reassembles framed pipe data. A first packet has the first byte 10101010, and its first
     * three bytes are dropped. A last packet has the final byte 11111111, which is dropped. Middle
     * packets are appended whole. Example: one packet [0xAA,a,b,p1,p2,0xFF] gives the payload
     * [p1,p2], which is broadcast, stored by initdatajson and logged.
     */
    private static void getData(String BROAD, Device device,byte[] data, XDevice xdevice){
    String res = null;
        try {
        res = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         // newdatas and olddatas are static and shared by all devices, so a payload whose text
         // equals the previously handled one is skipped, whichever device sent either of them.
         newdatas=res;

        if (!newdatas.equals(olddatas)) {//判断是否更新之前字符串
        // Packets shorter than five bytes are ignored and do not update olddatas.
        if (data.length>=5) {
            start = XlinkUtils.getBinString(data[0]);
            if (start.equals("10101010")) {//判断第一个包
                end = XlinkUtils.getBinString(data[data.length - 1]);
                // A new first packet discards any unfinished sequence for the same MAC before it
                // is handled.
                pendingData.remove(device.getMacAddress());
                if (end.equals("11111111")) {//判断最后一个包
                    try {
                        // A single packet that is both first and last is complete at once: bytes 3
                        // up to, but not including, the end marker make up the payload.
                        byte[] new_bts = Arrays.copyOfRange(data, 3, data.length - 1);
                        getApp().sendPipeBroad(BROAD, device, new_bts);
                        initdatajson(new_bts, device.getMacAddress());
                        String resb = new String(new_bts, "UTF-8");
                        JLog.json(resb);
                    } catch (UnsupportedEncodingException | JSONException e) {
                    }
                } else {
                    // A first packet with no end marker is stored without its three header bytes,
                    // but with its last byte, to wait for further packets.
                    pendingData.put(device.getMacAddress(), Arrays.copyOfRange(data, 3, data.length));
                }
            } else {
                end = XlinkUtils.getBinString(data[data.length - 1]);
                byte[] part = pendingData.get(device.getMacAddress());
                // A middle packet is appended only when a sequence is pending for that MAC;
                // otherwise it is dropped.
                if (!end.equals("11111111")) {
                    if (part != null) {
                        pendingData.put(device.getMacAddress(), getApp().combineTowBytes(part, data));
                    }
                } else
                try {
                    // The end marker is removed from the last packet, and the rest is appended to
                    // the pending bytes.
                    byte[] new_bts = Arrays.copyOfRange(data, 0, data.length - 1);
                    byte[] todata = getApp().combineTowBytes(part, new_bts);
                    // With no pending bytes, combineTowBytes returns the single byte 0x01, which
                    // fails this test, so nothing is broadcast in that case.
                    if (todata.length != 1 && todata[0] != 1) {
                        getApp().sendPipeBroad(BROAD, device, todata);
                    initdatajson(todata,device.getMacAddress());
                    String resb = new String(new_bts, "UTF-8");
                    JLog.json(resb);
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                }
            }
            // Records the handled text so that an identical next packet is skipped by the check
            // above.
            olddatas=newdatas;
      }

    }
}
    @Override
    public void onRecvPipeData(short messageId, XDevice xDevice, byte[] data) {
        Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        // Packets from a MAC that DeviceManage does not know, and null or empty data, are dropped
        // before reassembly.
        if(device == null || data == null || data.length == 0) return;

        getData( Constants.BROADCAST_RECVPIPE,device,data,xDevice);
    }

    /**
     * Same handling as onRecvPipeData, but the result goes out under BROADCAST_RECVPIPE_SYNC.
     */
    @Override
    public void onRecvPipeSyncData(short messageId,  XDevice xDevice, byte[] data) {
        Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if(device == null || data == null || data.length == 0) return;

        getData(Constants.BROADCAST_RECVPIPE_SYNC,device,data,xDevice);

    }


    /**
     * Concatenates bytes1 followed by bytes2. For example, [1,2] and [3] give [1,2,3].
     */
    public byte[] combineTowBytes(byte[] bytes1,byte[] bytes2){
         byte[] k=null;
        try {
            k  = new byte[bytes1.length + bytes2.length];
            System.arraycopy(bytes1, 0, k, 0, bytes1.length);
            System.arraycopy(bytes2, 0, k, bytes1.length, bytes2.length);
        }
        catch (Exception e){
            // If either array is null, the exception is caught and the one-byte array {0x01} is
            // returned instead.
            k=new byte[]{0x01};
        }
        return k;

    }

    /**
     * This overload and the next one do not call setPackage, so other apps' receivers can match
     * their broadcasts as well.
     */
    public void sendBroad(String action,int status) {
        Intent intent = new Intent(action);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }
    /**
     * The first argument is the extra's key and the second is the intent action.
     */
    public void sendBroad(String Constant,String action,int event_id) {
        Intent intent = new Intent(action);
        intent.putExtra(Constant,event_id);
        sendBroadcast(intent);
    }
    public void sendBroad(String action,int status,String data) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app; the username extra is added
        // only when data is non-null.
        intent.setPackage(getPackageName());
        intent.putExtra("status", status);
        if(data != null) {
            intent.putExtra("username", data);
        }
        sendBroadcast(intent);
    }
    /**
     * Receivers find the device by the "device-mac" extra. "data" is absent when data is null.
     */
    public void sendPipeBroad(String action, Device device,byte[] data){
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("device-mac", device.getMacAddress());
        if(data != null) {
            intent.putExtra("data", data);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, int state) {
        //Notify UI with device state changed notification
        JLog.e("onDeviceStateChanged::" + xDevice.getMacAddress() + " state:" + state);
        // State changes for unknown MACs are only logged. For known devices, the fresh XDevice is
        // stored on the Device before the broadcast is sent, so receivers already see the updated
        // object.
        Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if(device != null) {
            device.setxDevice(xDevice);
            Intent intent = new Intent(Constants.BROADCAST_DEVICE_CHANGED);
            intent.putExtra("device-mac", device.getMacAddress());
            intent.putExtra("status", state);
            getApp().sendBroadcast(intent);
        }
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, List<DataPoint> dataPoints, int channel) {
        //@dataPoints is feature & value that change from last data point update
        Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if(device != null) {
            Intent intent = new Intent(Constants.BROADCAST_DATAPOINT_RECV);
            intent.setPackage(getPackageName());
            intent.putExtra("device-mac", device.getMacAddress());
            if(dataPoints != null) {
                // The list is sent as a Serializable extra, so its DataPoint elements have to be
                // serializable for the broadcast to be delivered.
                intent.putExtra("data", (Serializable)dataPoints);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Parses a payload as JSON. For CID 30012 it reads the update flag "2.1.1.4.6", the type and
     * softwareVer from PL, and when the flag is true it posts a firmware notification and sends
     * BROADCAST_UPDEVICE carrying the type and version as strings.
     */
    private static void Activeupdate(String Mac,byte[] data, XDevice xdevice) {
        String res = null;
        try {
            res = new String(data, "UTF-8");
            JLog.json(res);
            JSONObject json = null;
            JSONObject PLjson = null;
            json = new JSONObject(res);
            PLjson = json.getJSONObject("PL");
            int CID = json.getInt("CID");
            // Any other CID is logged and ignored; JSON or encoding errors are swallowed.
            if (CID==30012){
                //是否处于更新态中
                boolean update=PLjson.getBoolean("2.1.1.4.6");
                int Type =PLjson.getInt("type");
                String softwareVer = PLjson.getString("softwareVer");
                if (update){
                    Device device = DeviceManage.getInstance().getDevice(Mac);
                    // The device type is passed both as the notification ID and as Type, so a
                    // later notice for the same type replaces the earlier one.
                    ShowCreateInform(device.getDevicename()+getApp().getString(R.string.Newfirmwarefound), getApp().getString(R.string.CurrentversionNo)+ softwareVer,Type,Mac,Type,softwareVer,xdevice);
                    Intent intent = new Intent(Constants.BROADCAST_UPDEVICE);
                    intent.putExtra("status", 0);
                    intent.putExtra("device-type", "" + Type);
                    intent.putExtra("device-softwareVer", "" + softwareVer);
                    intent.putExtra("device-mac", Mac);
                    getApp().sendBroadcast(intent);
                }
            }

        } catch (UnsupportedEncodingException | JSONException e) {
        }
    }
    /**
     * 通知栏提示
     *
     * @param Held    标题
     * @param Content 内容
     */

    public static void ShowCreateInform(String Held, String Content, int ID,String MAC,int Type ,String softwareVer,XDevice xdevice) {
        // The intent takes the MAC from xdevice, not from the MAC parameter, and passes the
        // version under the key "softwareVerr".
        Intent intent = new Intent(application, TestFirmwareVersionActivity.class);
        intent.putExtra("more", 2);
        intent.putExtra("softwareVerr", softwareVer);
        intent.putExtra("Mac", xdevice.getMacAddress());
        intent.putExtra("Type", Type);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
        // PendingIntent, whose extras are replaced by those of the latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = new Notification.Builder(application)
                // 标题
                .setTicker(Held)
                .setContentTitle(Held)
                // 内容
                .setContentText(Content)
                .setSmallIcon(R.drawable.gwsw)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .build();
        // Sound, lights and vibration come from the defaults flags; the custom vibrate pattern set
        // next is overridden by DEFAULT_VIBRATE.
        noti.defaults |= Notification.DEFAULT_SOUND;//声音
        noti.defaults |= Notification.DEFAULT_LIGHTS;//呼吸灯
        noti.vibrate = new long[]{100, 200, 100, 300};
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same ID updates the existing notification instead of adding a
        // second one.
        nManager.notify(ID, noti);
    }

    /**
     * Logs power states from a complete payload into a preferences file named after the device
     * MAC, with the current time as the key and the state name as the value.
     */
    protected static void initdatajson(byte[] datab, String mac) throws JSONException, UnsupportedEncodingException {
        String  res = new String(datab, "UTF-8");
        // One preferences file per device, so the history of each MAC is kept separate.
        SharedPreferences sp= getApp().getSharedPreferences(mac, Context.MODE_APPEND);
        JSONObject json = null;
        JSONObject PLjson = null;
        json = new JSONObject(res);
        int CID = json.getInt("CID");
        // Only CID 30012 is recorded; a JSON parse failure or a missing CID is thrown to the
        // caller, which swallows it.
        if(CID==30012){
            PLjson = json.getJSONObject("PL");
                try {
                    // The main switch flag: true writes "poweron", false writes "poweroff". A
                    // missing key or a non-boolean value skips this entry without affecting the
                    // USB entry below.
                    boolean controlState=PLjson.getBoolean("2.1.1.4.1");
                    if (controlState){
                        Date date = new Date();
                        String time = String.valueOf(Time.dateToLong(date));
                            SharedPreferences.Editor editor =sp.edit();
                            editor.putString(time, "poweron");
                            editor.commit();
                            JLog.i("数据保存swichdiary+++++++poweron");
                    }else {
                        Date date = new Date();
                        String time = String.valueOf(Time.dateToLong(date));
                            SharedPreferences.Editor editor =sp.edit();
                            editor.putString(time, "poweroff");
                            editor.commit();
                            JLog.i("数据保存swichdiary+++++++poweroff");
                    }
                }catch (Exception e){
                }
                // The USB flag "2.1.1.4.5" is handled in the same way in its own try block, so the
                // two entries are recorded independently.
                try {
                   PLjson.getBoolean("2.1.1.4.5");
                    if (PLjson.getBoolean("2.1.1.4.5")){
                        SharedPreferences.Editor editor =sp.edit();
                        Date date = new Date();
                        String time = String.valueOf(Time.dateToLong(date));
                            editor.putString(time, "usbpoweron");
                            editor.commit();
                            JLog.i("数据保存swichdiary+++++++usbpoweron");
                    }else {
                        Date date = new Date();
                        String time = String.valueOf(Time.dateToLong(date));
                            SharedPreferences.Editor editor =sp.edit();
                            editor.putString(time, "usbpoweroff");
                            editor.commit();
                            JLog.i("数据保存swichdiary+++++++usbpoweroff");
                    }
                }catch (Exception e){
                }

        }

    }



    /**
     * 获取sp存储对象
     *
     * @return
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        // The file name is UserName plus "_sharedinfo", for example "alice_sharedinfo", or just
        // "_sharedinfo" when no user is stored. It is fixed on the first call, so later UserName
        // changes do not affect it.
        if (mSpUtil == null) {
            String currentId = UserName;
            String sharedName = currentId+ PREFERENCE_NAME;
            mSpUtil = new SharePreferenceUtil(this, sharedName);
        }
        return mSpUtil;
    }

    @Override
    public void onEventNotify(EventNotify eventNotify) {
        // Every event first sends the "EventNotify" broadcast with status 2, before the payload is
        // parsed.
        sendBroad("EventNotify",2);
        try {
         // The first two bytes of notifyData are dropped, and the rest is decoded as UTF-8 JSON.
         byte[] new_bts = Arrays.copyOfRange(eventNotify.notifyData, 2, eventNotify.notifyData.length);
            String res = new String(new_bts, "UTF-8");
            String str= "EventNotify{" +
                    "notyfyFlags=" + eventNotify.notyfyFlags +
                    ", formId=" + eventNotify.formId +
                    ", messageId=" + eventNotify.messageId +
                    ", messageType=" + eventNotify.messageType +
                    ", notifyData=" + res +
                    '}';
            int id=eventNotify.formId;
            JLog.e("消息推送:" + str);

            JLog.json(res);
            // First interpretation, a share invite: it needs invite_code, device_id and type. If
            // any one is missing, the exception ends this block silently, and no notification or
            // SHARE_MESSAGING broadcast is sent.
            try {
                JSONObject object = new JSONObject(res); //转换为JSONObject
                String invite_code=object.getString("invite_code");
                String device_id=object.getString("device_id");
                String type=object.getString("type");
                Utils.showNotification(this,invite_code,device_id,eventNotify.messageId);
                sendBroad(Constants.SHARE_MESSAGING, 1);// the main screen's "new" mark
            }catch (Exception e){

            }

            // Second interpretation, an alarm: "value" is itself a JSON string whose
            // "notification" object holds body_loc_key, body_loc_args (whose first element is the
            // time) and title. Each event goes through both blocks, and the one whose fields are
            // missing quietly does nothing.
            try {
                JSONObject object = new JSONObject(res); //转换为JSONObject
                String value=object.getString("value");
                JSONObject valuer = new JSONObject(value);
                JSONObject notification =valuer.getJSONObject("notification");
                String loc_key=notification.getString("body_loc_key");
                JSONArray loc_args =notification.getJSONArray("body_loc_args");
                String timer=loc_args.getString(0);//时间
                String name =notification.getString("title");//标题
                // zigbeeMac is optional and defaults to an empty string; sound is optional and
                // defaults to "message.mp3".
                String  zigbeeMac ="";
                try {
                    zigbeeMac =valuer.getString("zigbeeMac");//mac
                }catch (Exception e){

                }

                String sound = "message.mp3";
                try {
                    sound =notification.getString("sound");
                }catch (Exception e){
                }

                // Types 1042, 1043 and 100 always produce a system notification for each device
                // whose id equals formId, whether the app is in the foreground or the background.
                int type= Utils.Gettype(loc_key);
                if(type==1042||type==1043||type==100){
                    JLog.i("消息推送"+type);
                    ArrayList<Device> device =DeviceManage.getInstance().getDevices();
                    for (int i=0 ; i<device.size();i++ ) {
                        if(device.get(i).getDeviceId()==(eventNotify.formId)){
                            Utils.CreateInform(this,name,timer+"  "+ Utils.Alarm(this,Utils.GetAlarm(loc_key),type),eventNotify.messageId,name,type,device.get(i).getMacAddress(),zigbeeMac,sound);
                        }
                    }
                }else {
                    JLog.i("消息推送"+type);
                    // For other types, a backgrounded app gets a system notification.
                    if(Utils.isApplicationBroughtToBackground(this)){ //应用程序处在后台
                        ArrayList<Device> device =DeviceManage.getInstance().getDevices();
                        for (int i=0 ; i<device.size();i++ ){
                            if(device.get(i).getDeviceId()==(id)){
                                Utils.CreateInform(this,name,timer+"  "+ Utils.Alarm(this,Utils.GetAlarm(loc_key),type),eventNotify.messageId,name,type,device.get(i).getMacAddress(),zigbeeMac,sound);
                            }
                        }
                    }else{  //应用程序处在前台
                        // In the foreground, an in-app dialog is shown instead of a notification,
                        // again for each device whose id equals formId.
                        ArrayList<Device> device =DeviceManage.getInstance().getDevices();
                        for (int i=0 ; i<device.size();i++ ){

                            if (device.get(i).getDeviceId()==(eventNotify.formId)){
                                Utils.ShowDialog(name,Utils.Alarm(this,Utils.GetAlarm(loc_key),type),type,timer,device.get(i).getMacAddress(),device.get(i).getDevicename(),zigbeeMac,loc_key,sound);
                            }
                        }
                    }
                }


            }catch (Exception e){

            }



        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
