/*
 * Shows and refreshes the list of timers stored on a smart plug picked by the "device-mac" extra.
 * onCreate builds the views, registers a receiver for device broadcasts, and then asks the plug
 * for its timers twice: once at once on a worker thread, and again from a java.util.Timer. Replies
 * arrive as pipe broadcasts and go to Samrt_Timer. Samrt_Timer turns the JSON array into
 * Sockettimer rows, puts them in a fresh adapter, and posts message 1 so mHandler refreshes the
 * ListView. The add button opens PeriodActivity only while the plug reports fewer than five
 * timers.
 */
package com.garbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.pgyersdk.crash.PgyCrashManager;
import com.garbeno.adapter.Light_timer_adpter;
import com.garbeno.bean.Device;
import com.garbeno.bean.Sockettimer;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugTimerTiming extends SwipeBackActivity {
    /**
     * Per-screen copy of the Constants.Metering_Socket extra, read in initEvent and passed on to
     * PeriodActivity when a new timer is added.
     */
    private String Metering_Socket = "";
    /**
     * MeteringSocket and MAC are static, so they keep their values after this screen closes, and
     * each new instance overwrites them in onCreate.
     */
    public static String MeteringSocket = "";
    public static String MAC = "";
    /**
     * Raw count of entries in the last parsed timer array. It starts at 0, so the add button is
     * allowed until the first reply arrives.
     */
    private int myNumber=0;

    private ImageButton back, add;
    private ListView m_listview;
    private RelativeLayout theme_table,set_layout;
    private String usborpower;
    /**
     * Sender used for every request; onCreate and initEvent both replace it with
     * MeteringPluginActivity.devicesend when the Metering_Socket extra equals "MeteringSocket".
     */
    public Devicesetmanage devicesend;

    /**
     * Runs task; onDestroy cancels it and sets it to null, so no request is sent after the screen
     * is gone.
     */
    private Timer timethread = new Timer();
    private ArrayList<Sockettimer> apk_list;
    /**
     * Static adapter, recreated by initView and by each Samrt_Timer call, so it always refers to
     * the newest list.
     */
    public static Light_timer_adpter m_adaper = null;

    public Device device;

    protected static final String TAG = "PlugTimerTiming";
    /**
     * Created while the activity is built, so it handles messages on that thread's looper;
     * Samrt_Timer posts what == 1 here to refresh the list there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-setting the adapter after notifyDataSetChanged makes the ListView rebuild from
            // m_adaper even if Samrt_Timer has swapped the adapter since.
            switch (msg.what) {
                case 1:
                    m_adaper.notifyDataSetChanged();
                    m_listview.setAdapter(m_adaper);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Repeats the timer query done by SendTimerThread, using "9999" as the second argument instead
     * of "999". Any exception, including a null device, is swallowed so the Timer thread keeps
     * running.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                Log.i(TAG, "发送数据");
                devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "9999").getBytes(), null, device.getXDevice());
                Log.i(TAG, "发送数据222");
            } catch (Exception e) {
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_timing);
        CloseActivityClass.activityList.add(PlugTimerTiming.this);
        devicesend = new Devicesetmanage();
        // Precondition: the extras must hold Constants.Metering_Socket and "device-mac", because
        // equals is called on the first and the second looks up the device.
        Bundle bundle = this.getIntent().getExtras();
        MeteringSocket = bundle.getString(Constants.Metering_Socket);
        MAC = bundle.getString("device-mac");
        if (MeteringSocket.equals("MeteringSocket")) {
            devicesend = MeteringPluginActivity.devicesend;
        }
        // The device must already be known to DeviceManage under this MAC, because getXDevice is
        // called on the result at once.
        device = DeviceManage.getInstance().getDevice(MAC);
        XlinkAgent.getInstance().initDevice(device.getXDevice());

        // Order matters. initView must run first so back, add and m_listview exist for initEvent
        // and Samrt_Timer. initEvent registers the receiver before the requests go out, so the
        // replies are caught.
        try {
            initView();
            initEvent();
             Thread sendTimerThread = new Thread(new SendTimerThread());
             sendTimerThread.start();
            // First run comes 1000 ms after onCreate and then repeats every 1,000,000 ms, which is
            // about 16.7 minutes.
            timethread.schedule(task, 1000, 1000000);
        } catch (Exception e) {
            // A failure during setup is reported to the crash service and not rethrown, so the
            // screen still opens and is themed.
            PgyCrashManager.reportCaughtException(PlugTimerTiming.this, e);
        }
        // Runs outside the try, so the theme colours are applied even if setup failed.
        initTheme();
    }
    private void initTheme() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        // The same theme colour is used for both header layouts and for the status-bar tint, so
        // all three match.
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip it and get
        // only the tint manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);

        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));//通知栏所需颜色

        // Enables swipe-back from the left edge of the screen.
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }
    @Override
    protected void onDestroy() {

        // Cancelling the Timer also discards the scheduled task; the null guard prevents a second
        // cancel.
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        // Unregisters only when initEvent reached registration, because unregistering a receiver
        // that was never registered throws.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * Set to true just before registration in initEvent; onDestroy reads it.
     */
    private boolean isRegisterBroadcast = false;

    /**
     * Sets or clears only the translucent-status bit and leaves every other window flag unchanged.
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
     * Handles five actions: both pipe actions feed Samrt_Timer, device-changed updates the device
     * state, device sync is ignored, and exit closes the screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("device-mac");
            // A reply is decoded as UTF-8 and parsed. A JSONException is only printed, so a
            // malformed reply leaves the screen as it was.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                try {
                    String res = new String(data, "UTF-8");
                    Log.i(TAG, "收到SYNC数据：" + res);
                    Log.i(TAG, "进入samrt_time");
                    try {
                        Samrt_Timer(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The hex dump and pipeData still happen after a parse failure, because those
                // errors are caught above.
                Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                try {
                    String res = new String(data, "UTF-8");
                    try {
                        Samrt_Timer(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {//设备掉线，上线状态改变
                // A missing extra gives -1, which logs the same as reconnecting. Only -3 and -2
                // change the device state, and they also show a short tip; any other value is
                // ignored.
                int status = intent.getIntExtra("status", -1);
                if (status == -1) {
                    Log.i(TAG, "正在重连设备...");
                } else if (status == -3) {
                    device.setDevicestate(true);
                    Log.i(TAG, "连接设备成功");
                    XlinkUtils.shortTips("连接设备成功");
                } else if (status == -2) {
                    device.setDevicestate(false);
                    XlinkUtils.shortTips("连接设备失败");
                    Log.i(TAG, "连接设备失败");
                }

            } else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
                // device sync needs no handling here
            } else if (action.equals(Constants.BROADCAST_EXIT)) {
                // Lets a single broadcast close this screen.
                finish();
            }
        }

    };

    /**
     * Last raw payload received by either pipe action; this class only writes it.
     */
    byte[] pipeData;

    /**
     * Expects {"PL":{"2.1.1.2.2":[...]}}, where each entry has enable, timerId and a timerCmd with
     * type, timerFlag, timer1 and optionally timer2. The list is rebuilt from scratch on every
     * call.
     */
    public void Samrt_Timer(String mSendData) throws JSONException {
        Log.i("Samrt_Timer","1");
        Log.i("Samrt_Timer",mSendData);
        JSONArray jsonArray;
        Log.i(TAG, "解析开始");
        // If the root, "PL" or the array is missing, the exception is thrown here, before the old
        // list is replaced.
        JSONObject json = new JSONObject(mSendData);
        Log.i(TAG, "解析1");
        JSONObject PLjson = json.getJSONObject("PL");
        Log.i(TAG, "解析2");
        jsonArray = PLjson.getJSONArray("2.1.1.2.2");
        Sockettimer socket_timer;
        // From here on the old rows are gone. If a later entry lacks a required key, the list
        // shows only the entries parsed before it, and no refresh message is sent.
        apk_list = new ArrayList<Sockettimer>();
        m_adaper = new Light_timer_adpter(this, apk_list);
        m_listview.setAdapter(m_adaper);
        Log.i(TAG, "解析成功");

        int iSize = jsonArray.length();
        Log.i("Samrt_Timer", "3");
        JSONObject jsonObj;
        // The number of timers the plug holds; the add button compares it against 5.
        myNumber = iSize;
        for (int i = 0; i < iSize; i++) {
            jsonObj = jsonArray.getJSONObject(i);
            boolean enable=jsonObj.getBoolean("enable");

            int timerId = jsonObj.getInt("timerId");
            JSONObject timerCmd = jsonObj.getJSONObject("timerCmd");
            String type = timerCmd.getString("type");
            int timerFlag = timerCmd.getInt("timerFlag");
            // "week" entries also carry wkFlag. With timerFlag 1 they give one time and a
            // running/off label from onoff; with timerFlag 2 they give a time range.
            if (type.equals("week")) {
                socket_timer = new Sockettimer();
                socket_timer.setTimerFlag(timerFlag);
                int wkFlag = timerCmd.getInt("wkFlag");
                // Single-time row: for hour 7 and min 5 the start text is "07:05", and the length
                // and end texts are a single space each. An onoff other than 0 or 1 adds no row.
                if (timerFlag == 1) {
                    JSONObject timer1 = timerCmd.getJSONObject("timer1");
                    int hour = timer1.getInt("hour");
                    int min = timer1.getInt("min");
                    JSONObject PLtimer = timer1.getJSONObject("PL");
                    int onoff = PLtimer.getInt("onoff");
                    if (onoff == 1) {
                        try {
                            socket_timer.setOpen_time(getResources().getString(R.string.RunningTime));
                            socket_timer.setEnable(enable);
                            socket_timer.setTimerId(timerId);
                            socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                            socket_timer.setHour1(hour);
                            socket_timer.setMin1(min);
                            socket_timer.setWkFlag(wkFlag);
                            socket_timer.setTimer_leng(" ");
                            socket_timer.setTimer_off(" ");
                            socket_timer.setOnoff(onoff);
                            Log.i("1", "开启时段");
                            apk_list.add(socket_timer);
                        } catch (Exception e) {

                        }
                    } else if (onoff == 0) {
                        try {
                            socket_timer.setOpen_time(getResources().getString(R.string.OffTime));
                            socket_timer.setEnable(enable);
                            socket_timer.setTimerId(timerId);
                            socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                            socket_timer.setHour1(hour);
                            socket_timer.setMin1(min);
                            socket_timer.setWkFlag(wkFlag);
                            socket_timer.setTimer_leng(" ");
                            socket_timer.setTimer_off(" ");
                            socket_timer.setOnoff(onoff);
                            Log.i("0", "关闭时段");
                            apk_list.add(socket_timer);
                        } catch (Exception e) {

                        }
                    }
                    Log.i("时间", "+1");
                } else if (timerFlag == 2) {
                    JSONObject timer1 = timerCmd.getJSONObject("timer1");
                    int hour = timer1.getInt("hour");
                    int min = timer1.getInt("min");
                    socket_timer.setHour1(hour);
                    socket_timer.setMin1(min);
                    JSONObject PLtimer = timer1.getJSONObject("PL");
                    int onoff = PLtimer.getInt("onoff");
                    if (onoff == 1) {
                        JSONObject timer2 = timerCmd.getJSONObject("timer2");
                        int hour1 = timer2.getInt("hour");
                        int min1 = timer2.getInt("min");
                        socket_timer.setHour2(hour1);
                        socket_timer.setMin2(min1);
                        JSONObject PLtimer2 = timer2.getJSONObject("PL");
                        PLtimer2.getInt("onoff");
                        socket_timer.setEnable(enable);
                        socket_timer.setTimerId(timerId);
                        socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                        socket_timer.setTimer_leng("-");
                        socket_timer.setTimer_off(String.format("%02d", hour1) + ":" + String.format("%02d", min1));
                        socket_timer.setWkFlag(wkFlag);
                        socket_timer.setOpen_time(getResources().getString(R.string.RunningPeriod));
                        Log.i("0", "开启时段");
                        apk_list.add(socket_timer);
                        Log.i("时间", "+1");
                    }
                }
                System.out.println("数据" + apk_list.size());
            } else if (type.equals("single")) {
                socket_timer = new Sockettimer();
                socket_timer.setTimerFlag(timerFlag);
                if (timerFlag == 1) {
                    JSONObject timer1 = timerCmd.getJSONObject("timer1");
                    int hour = timer1.getInt("hour");
                    int min = timer1.getInt("min");
                    JSONObject PLtimer = timer1.getJSONObject("PL");
                    int onoff = PLtimer.getInt("onoff");
                    try {
                        if (onoff == 1) {
                            socket_timer.setOpen_time(getResources().getString(R.string.RunningPeriod));
                            socket_timer.setEnable(enable);
                            socket_timer.setTimerId(timerId);
                            socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                            socket_timer.setHour1(hour);
                            socket_timer.setMin1(min);
                            socket_timer.setTimer_leng("");
                            apk_list.add(socket_timer);
                        } else if (onoff == 0) {
                            socket_timer.setOpen_time(getResources().getString(R.string.OffPeriod));
                            socket_timer.setEnable(enable);
                            socket_timer.setTimerId(timerId);
                            socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                            socket_timer.setHour1(hour);
                            socket_timer.setMin1(min);
                            socket_timer.setTimer_leng("");
                            apk_list.add(socket_timer);
                        }
                    } catch (Exception e) {

                    }
                } else if (timerFlag == 2) {
                    JSONObject timer1 = timerCmd.getJSONObject("timer1");
                    int hour = timer1.getInt("hour");
                    int min = timer1.getInt("min");
                    socket_timer.setHour1(hour);
                    socket_timer.setMin1(min);
                    JSONObject PLtimer = timer1.getJSONObject("PL");
                    int onoff = PLtimer.getInt("onoff");
                    if (onoff == 1) {
                        JSONObject timer2 = timerCmd.getJSONObject("timer2");
                        int hour1 = timer2.getInt("hour");
                        int min1 = timer2.getInt("min");
                        socket_timer.setHour2(hour1);
                        socket_timer.setMin2(min1);
                        JSONObject PLtimer2 = timer2.getJSONObject("PL");
                        PLtimer2.getInt("onoff");
                        socket_timer.setEnable(enable);
                        socket_timer.setTimerId(timerId);
                        socket_timer.setTimer_on(String.format("%02d", hour) + ":" + String.format("%02d", min));
                        socket_timer.setTimer_leng("-");
                        socket_timer.setTimer_off(String.format("%02d", hour1) + ":" + String.format("%02d", min1));
                        socket_timer.setOpen_time(getResources().getString(R.string.RunningTime));
                        apk_list.add(socket_timer);

                    }
                }
            }

        }

        // Posting message 1 defers the final refresh to mHandler; only a call that parses every
        // entry gets this far.
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);


        Log.i("时间","线程");

    }

    private void initEvent() {

        // Reads the same extras as onCreate again, plus "plug-power", which is stored through
        // setUsborpower.
        Bundle bundle = this.getIntent().getExtras();
        setUsborpower(bundle.getString("plug-power"));
        Metering_Socket = bundle.getString(Constants.Metering_Socket);
        if (Metering_Socket.equals("MeteringSocket")) {
            devicesend = MeteringPluginActivity.devicesend;
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_EXIT);
        // Set before registering, so if registration throws, onDestroy still tries to unregister.
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
        // Shows the pressed image on DOWN. UP closes the screen and restores the normal image.
        back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    back.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    finish();
                    back.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the touch unconsumed, so the button's own press handling
                // still runs.
                return false;
            }
        });
        add.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    add.setImageResource(R.drawable.um_icon_add_nor);
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    add.setImageResource(R.drawable.um_icon_add_press);
                    // With myNumber at 5 or more, for example after a reply of five entries, only
                    // the SupportMax toast is shown. Otherwise PeriodActivity gets the socket type
                    // and MAC.
                    if(myNumber<5){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.Metering_Socket, Metering_Socket);
                    bundle.putSerializable("device-mac", MAC);
                    JLog.i("Constants.Metering_Socket:"+Metering_Socket+"Constants.DEVICE_MAC"+MAC);
                    Intent intent = new Intent(PlugTimerTiming.this, PeriodActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    }else {
                        showToast(getResources().getString(R.string.SupportMax));
                    }
                }
                // Unconsumed for the same reason as the back button.
                return false;
            }
        });

    }

    private void showToast(String Btn_toast) {
        Toast.makeText(this,Btn_toast, Toast.LENGTH_SHORT).show();
    }


    private void initView() {


        back = (ImageButton) findViewById(R.id.timer_back);
        add = (ImageButton) findViewById(R.id.imgbtn_add);

        // Starts with an empty list and adapter, so the ListView is valid before any reply
        // arrives.
        m_listview = (ListView) findViewById(R.id.List_socket_control);
        apk_list = new ArrayList<Sockettimer>();
        m_adaper = new Light_timer_adpter(PlugTimerTiming.this, apk_list);
        m_listview.setAdapter(m_adaper);


    }

    // 退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed, and it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the "plug-power" extra stored by initEvent, or null before that runs.
     */
    public String getUsborpower() {
        return usborpower;
    }

    public void setUsborpower(String usborpower) {
        this.usborpower = usborpower;
    }


    /**
     * 开启线程发送要透传的数据
     */
    class SendTimerThread implements Runnable {
        @Override
        public void run() {
            Log.d("线程", "发送获取方式");
            // First timer query, run once off the main thread as soon as setup reaches it. The
            // reply comes back through mBroadcastReceiver, not from this call.
            devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999").getBytes(), null, device.getXDevice());
        }
    }

}
