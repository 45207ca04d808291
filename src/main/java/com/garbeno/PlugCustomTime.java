/*
 * Shows and sets a countdown for a plug in either the "USBPower" or "Power" mode named in the
 * launch extras, using an hour dial, a minute dial and a start/stop button. A Timer sends a
 * countdown query about once a second through Devicesetmanage. mBroadcastReceiver hands the pipe
 * replies to leftTimejson and leftTimeOK, which store leftTime and onoff. When the time is not
 * zero they post message 2 to mHandler, which redraws the dials, label and button from the stored
 * values; at zero they reset the button themselves. The button either sends a countdown built from
 * the dial values or removes the running one, choosing the command from the mode and the switch
 * flags read in initView. Polling stops in onStop and onDestroy and restarts on a new Timer in
 * onRestart.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.pgyersdk.crash.PgyCrashManager;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.seekcircle.CircularSeekBar;
import com.garbeno.seekcircle.SeekCircle;
import com.garbeno.seekcircle.SeekCircles;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 倒计时
 */
public class PlugCustomTime extends SwipeBackActivity {
    private static final String TAG = "Plug_Custom_Time";
    private CircularSeekBar seekbar;
    private ImageButton imgback;
    /**
     * True while the button is in start mode, so a click sends a new countdown. False once a
     * countdown is requested or reported, so a click removes it. The click handler, mHandler and
     * both reply parsers all set it.
     */
    private boolean isStart = true;
    /**
     * Last progress given to seekbar, derived by Time.calsss from leftTime in mHandler.
     */
    private int values = 1;
    private FButton btn_Start;
    /**
     * Hour picked on the hour dial, copied by uphousText; with minute it forms the total the click
     * handler sends.
     */
    private int hous;
    /**
     * Remaining time from the latest device reply; zero means no countdown is running and puts the
     * button back into start mode.
     */
    private int leftTime;
    private int minute;
    /**
     * Runs the polling task. It is set to null after being cancelled in onStop and onDestroy,
     * which is how onRestart knows to build a new one.
     */
    private Timer timethread = new Timer();
    /**
     * Looked up from the "device-mac" extra in initView; every query and command goes to its
     * XDevice.
     */
    public Device device;
    /**
     * Switch states of the USB output and the main switch at launch. They pick which countdown
     * command the button sends and which label suffix the dials and the zero state show.
     */
    private boolean isUsbSwitch;
    private boolean isSwitch;
    /**
     * Switch state from the latest device reply; while a countdown runs, mHandler uses it to
     * choose the minutesf or minutesn suffix.
     */
    private boolean onoff;
    /**
     * Launch extra "plug-power". Only "USBPower" and "Power" are handled; any other value leaves
     * the label unchanged and makes the button send no countdown.
     */
    private String usborpower;
    /**
     * Set to true on the first run of task and never reset, so the click handler schedules task
     * only before polling has begun.
     */
    private boolean istask = false;
    /**
     * Sender for all device messages. initView replaces it with MeteringPluginActivity's sender
     * when the screen is opened from the metering screen.
     */
    public Devicesetmanage devicesend;
    /**
     * Set just before registration, so onDestroy unregisters only if initEvent got that far.
     */
    private boolean isRegisterBroadcast = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the view updates posted here run there. Both message codes run the same steps.
     * leftTime is read when a message is handled, not when it is posted, so a queued message
     * always shows the latest stored value.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("CutPasteId")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // The minute dial, hour dial and seekbar are moved to match leftTime, using
                    // the parts that Time.cal, Time.hous and Time.calsss take from it.
                    SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
                    seekCircle.setProgress(Time.cal(getLeftTime()));

                    SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
                    seekCircles.setProgress(Time.hous(getLeftTime()));

                    values = Time.calsss(getLeftTime());

                    seekbar.setProgress(values);

                    // At zero the label shows 00 for both fields, with a suffix chosen by mode and
                    // launch switch state. The button returns to start mode.
                    if (getLeftTime() == 0) {
                        if (usborpower.equals("USBPower")) {
                            if (isUsbSwitch) {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.usbxminutesf));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            } else {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.usbxminutesn));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                            }
                        } else if (usborpower.equals("Power")) {
                            if (isSwitch) {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.powerxminutesf));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            } else {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.powerxminutesn));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            }

                        }
                    } else {
                        // While the countdown runs, the suffix follows onoff from the device reply
                        // rather than the launch flags. The button shows Stop so that the next
                        // click cancels.
                        if (isOnoff()) {
                            TextView textProgres = (TextView) findViewById(R.id.textProgress);
                            textProgres.setText(String.format("%02d", Time.hous(getLeftTime())) + getResources().getString(R.string.Hour)
                                    + String.format("%02d", Time.cal(getLeftTime())) + getResources().getString(R.string.minutesf));
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            isStart = false;
                        } else {

                            TextView textProgres = (TextView) findViewById(R.id.textProgress);
                            textProgres.setText(String.format("%02d", Time.hous(getLeftTime())) + getResources().getString(R.string.Hour)
                                    + String.format("%02d", Time.cal(getLeftTime())) + getResources().getString(R.string.minutesn));
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            isStart = false;
                        }

                    }
                    break;
                // Runs the same steps as case 1; the reply parsers post this code.
                case 2:
                    SeekCircle seekCircle1 = (SeekCircle) findViewById(R.id.seekCircle);
                    seekCircle1.setProgress(Time.cal(getLeftTime()));

                    SeekCircles seekCircles1 = (SeekCircles) findViewById(R.id.seekCircles);
                    seekCircles1.setProgress(Time.hous(getLeftTime()));

                    values = Time.calsss(getLeftTime());

                    seekbar.setProgress(values);

                    if (getLeftTime() == 0) {
                        if (usborpower.equals("USBPower")) {
                            if (isUsbSwitch) {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.usbxminutesf));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            } else {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.usbxminutesn));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                            }
                        } else if (usborpower.equals("Power")) {
                            if (isSwitch) {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.powerxminutesf));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            } else {
                                TextView textProgres = (TextView) findViewById(R.id.textProgress);
                                textProgres.setText(
                                        String.format("%02d", 0) + getResources().getString(R.string.Hour) + String.format("%02d", 0) + getResources().getString(R.string.powerxminutesn));
                                isStart = true;
                                btn_Start.setText(getResources().getString(R.string.Startup));
                                seekbar.setProgress(0);
                            }

                        }
                    } else {
                        if (isOnoff()) {
                            TextView textProgres = (TextView) findViewById(R.id.textProgress);
                            textProgres.setText(String.format("%02d", Time.hous(getLeftTime())) + getResources().getString(R.string.Hour)
                                    + String.format("%02d", Time.cal(getLeftTime())) + getResources().getString(R.string.minutesf));
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            isStart = false;
                        } else {

                            TextView textProgres = (TextView) findViewById(R.id.textProgress);
                            textProgres.setText(String.format("%02d", Time.hous(getLeftTime())) + getResources().getString(R.string.Hour)
                                    + String.format("%02d", Time.cal(getLeftTime())) + getResources().getString(R.string.minutesn));
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            isStart = false;
                        }

                    }
                    break;
            }
        }

    };

    /**
     * 定时查询倒计时
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread. It sends the same countdown query that initView
            // sends once, and the reply arrives through mBroadcastReceiver, not here. Every
            // exception is swallowed, because one escaping run would end the Timer thread and stop
            // all later polls.
            try {
                istask = true;
                JLog.i(TAG, "发送数据");
                devicesend.sendData(Json.SmartPlug_Get_Countdown(Json.mgetSN(), "9999").getBytes(), null,
                        device.getXDevice());

                JLog.i(TAG, "发送数据222");
            } catch (Exception e) {

            }
        }
    };
    /**
     * Raw bytes of the latest pipe or sync payload, kept as received after parsing.
     */
    byte[] pipeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_time);
        // Added here and removed in onDestroy, so the shared list holds this screen only for its
        // lifetime.
        CloseActivityClass.activityList.add(this);
        // Must exist before initView, which uses it for the first query unless it swaps in the
        // metering screen's sender.
        devicesend = new Devicesetmanage();
        try {
            // Order matters: initView sets device, imgback and btn_Start, which initEvent and task
            // depend on. If initView throws, the receiver is not registered and polling is not
            // scheduled; the exception is reported instead.
            initView();
            initEvent();
            // First poll after 500 ms, then one every 1000 ms.
            timethread.schedule(task, 500, 1000);
        } catch (Exception e) {
            PgyCrashManager.reportCaughtException(this, e);
        }

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Tints the area behind the status bar white.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);

    }


    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only this bit and keeps the other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the copied LayoutParams take effect only once they are written back to the
        // window.
        win.setAttributes(winParams);
    }

    @Override
    protected void onRestart() {
        JLog.d(TAG, "onRestart");
        super.onRestart();
        // timethread is null only after onStop or onDestroy cancelled it.
        if (timethread == null) {
            timethread = new Timer();
            // task is wrapped in a new TimerTask because one TimerTask instance can be scheduled
            // only once. Scheduling it again would throw IllegalStateException.
            timethread.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, 500, 1000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        JLog.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        JLog.d(TAG, "onPause");
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Stops polling before teardown; timethread is already null if onStop ran first.
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        // Unregisters only if initEvent registered the receiver, since unregistering a receiver
        // that was never registered throws.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onStop() {
        JLog.d(TAG, "onStop");
        super.onStop();
        // Polling stops whenever the screen leaves view. onRestart schedules it again on a new
        // Timer, because a cancelled Timer cannot take new tasks.
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
    }

    /**
     * 初始化广播事件
     */
    private void initEvent() {
        // 注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // Pipe and sync actions carry countdown replies, device-changed carries connection status,
        // and exit closes the screen.
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_EXIT);
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
        // DOWN shows the pressed image, and UP finishes the screen and restores the normal image.
        // Returning false lets the touch continue to other handling. A cancelled touch leaves the
        // pressed image showing.
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.back_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    imgback.setImageResource(R.drawable.back);
                }
                return false;
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Expects the extras "plug-power", Constants.Metering_Socket and "device-mac". A missing
        // Metering_Socket string fails at equals, and onCreate reports the exception.
        Bundle bundle = getIntent().getExtras();
        usborpower = bundle.getString("plug-power");
        // From the metering screen, the sender comes from MeteringPluginActivity and the main
        // switch state from the "onoff" extra. Otherwise both switch states are read from
        // SocketControl.
        if (bundle.getString(Constants.Metering_Socket).equals("MeteringSocket")) {
            devicesend = MeteringPluginActivity.devicesend;
            isSwitch = bundle.getBoolean("onoff");
        } else {
            isUsbSwitch = SocketControl.isUsbSwitch();
            isSwitch = SocketControl.isSwitch();
        }
        // The device is registered with XlinkAgent before anything is sent to it.
        device = DeviceManage.getInstance().getDevice(bundle.getString("device-mac"));
        XlinkAgent.getInstance().initDevice(device.getXDevice());
        // One query right away when connected, so a reply can arrive before the first timer poll
        // at 500 ms.
        if (device.isConnect()) {
            devicesend.sendData(Json.SmartPlug_Get_Countdown(Json.mgetSN(), "9999").getBytes(), null,
                    device.getXDevice());
        }
        imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
        btn_Start = (FButton) findViewById(R.id.btn_Start);
        SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        // Moving the minute dial rewrites the label, and so does moving the hour dial below.
        seekCircle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {

            }

            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {

            }

            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                updateText();
            }
        });
        // Draws the label before any input. hous is still 0 here, so the hour part reads 00 until
        // uphousText runs just after.
        updateText();
        SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
        // The hour dial ranges from 0 to 23.
        seekCircles.setMax(23);
        seekCircles.setOnSeekCircleChangeListener(new SeekCircles.OnSeekCircleChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekCircles seekCircle) {

            }

            @Override
            public void onStartTrackingTouch(SeekCircles seekCircle) {

            }

            @Override
            public void onProgressChanged(SeekCircles seekCircle, int progress, boolean fromUser) {
                uphousText();
            }
        });
        uphousText();

        seekbar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
        // The receiver is registered only after initView returns, so no reply has been parsed yet
        // and leftTime is still its default of 0 here.
        seekbar.setProgress(Time.calsss(getLeftTime()));
        btn_Start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start mode sends a countdown built from the two dials.
                if (isStart) {
                    // Total in seconds, for example 1 hour and 30 minutes gives 30*60 + 1*3600 =
                    // 5400.
                    int time = minute * 60 + hous * 60 * 60;
                    if (usborpower.equals("USBPower")) {
                        // USB mode sends USBCountDown_ONOFF with false when isUsbSwitch is set and
                        // with true when it is not.
                        if (isUsbSwitch) {

                            devicesend.sendData(Json.USBCountDown_ONOFF(Json.mgetSN(), "999", time, false).getBytes(), null,
                                    device.getXDevice());
                            JLog.e(TAG, "跳出1");
                        } else {
                            devicesend.sendData(Json.USBCountDown_ONOFF(Json.mgetSN(), "999", time, true).getBytes(), null,
                                    device.getXDevice());
                            JLog.e(TAG, "跳出2");
                        }
                    } else if (usborpower.equals("Power")) {
                        // Power mode sends SmartPlug_CountDown_OFF when isSwitch is set and
                        // SmartPlug_CountDown_ON when it is not.
                        if (isSwitch) {

                            devicesend.sendData(Json.SmartPlug_CountDown_OFF(Json.mgetSN(), "999", time).getBytes(), null,
                                    device.getXDevice());
                            JLog.e(TAG, "跳出3");
                        } else {
                            devicesend.sendData(Json.SmartPlug_CountDown_ON(Json.mgetSN(), "999", time).getBytes(), null,
                                    device.getXDevice());
                            JLog.e(TAG, "跳出4");
                        }
                    }
                    // The button flips to Stop at once, before any reply; the next poll reply
                    // redraws it from the device's leftTime.
                    btn_Start.setText(getResources().getString(R.string.Stop));
                    isStart = false;
                } else {
                    // Stop mode removes the countdown. In USB mode it also sends
                    // USBCountDown_ONOFF with 0 seconds and false.
                    devicesend.sendData(Json.Remove_CountDown(Json.mgetSN(), "999").getBytes(), null,
                            device.getXDevice());
                    if (usborpower.equals("USBPower")) {

                        devicesend.sendData(Json.USBCountDown_ONOFF(Json.mgetSN(), "999", 0, false).getBytes(), null,
                                device.getXDevice());
                    }
                    isStart = true;
                    btn_Start.setText(getResources().getString(R.string.Start));
                }
                JLog.i(TAG, isStart + "+++++++++++++++++++++++++++++++++++222222222");
                try {
                    // istask is false only until the first poll has run. Scheduling task while it
                    // is already scheduled throws IllegalStateException, which the catch below
                    // absorbs.
                    if (istask == false) {
                        JLog.i(TAG, "来来来啊");
                        timethread.schedule(task, 500, 1000);
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * 小时
     */
    private void uphousText() {

        // Reads the hour dial into hous and rewrites the label with the stored minute, so the
        // label always shows both dials. Nothing happens if either view is missing.
        SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
        TextView textProgres = (TextView) findViewById(R.id.textProgress);
        if (textProgres != null && seekCircles != null) {
            hous = seekCircles.getProgress();
            try {
                // The suffix depends on the mode and the launch switch flag. Any other mode leaves
                // the label as it was, and an exception such as a null mode is swallowed.
                if (usborpower.equals("USBPower")) {
                    if (isUsbSwitch) {
                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.usbxminutesf));

                    } else {

                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.usbxminutesn));
                    }
                } else if (usborpower.equals("Power")) {
                    if (isSwitch) {
                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.powerxminutesf));
                    } else {

                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.powerxminutesn));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 分钟
     */
    private void updateText() {

        // Works like uphousText for the minute dial: it stores the progress in minute and rewrites
        // the same label using the stored hous.
        SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        TextView textProgres = (TextView) findViewById(R.id.textProgress);
        if (textProgres != null && seekCircle != null) {
            minute = seekCircle.getProgress();
            try {
                if (usborpower.equals("USBPower")) {
                    if (isUsbSwitch) {
                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.usbxminutesf));

                    } else {

                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.usbxminutesn));
                    }
                } else if (usborpower.equals("Power")) {
                    if (isSwitch) {
                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.powerxminutesf));
                    } else {

                        textProgres.setText(
                                String.format("%02d", hous) + getResources().getString(R.string.Hour) + String.format("%02d", minute) + getResources().getString(R.string.powerxminutesn));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the key as handled, so the default back handling does not run
            // as well.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 解析 PL 中 2.1.1.2.3 的 leftTime（倒计时剩余时间）
     *
     * @throws JSONException
     */
    private void leftTimeOK(String Result, String node_mac) throws JSONException {

        // Handles the object form of PL "2.1.1.2.3". Every payload is passed to both parsers, and
        // a key cannot be both an object and an array, so at most one of them succeeds. A leftTime
        // of 0 returns the button to start mode, as in leftTimejson, and leaves the dials alone.
        JSONObject jsonObj = new JSONObject(Result);
        JSONObject jsonPL = jsonObj.getJSONObject("PL");
        JSONObject obj = jsonPL.getJSONObject("2.1.1.2.3");

        // getInt throws JSONException when leftTime is absent, before anything is stored, so the
        // previous value stays.
        setLeftTime(obj.getInt("leftTime"));
        if (getLeftTime() != 0) {
            // When the time is not zero, the redraw goes through mHandler as message 2.
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        } else {
            isStart = true;
            btn_Start.setText(getResources().getString(R.string.Start));
            seekbar.setProgress(0);
        }
    }

    /**
     * Handles the array form of PL "2.1.1.2.3". Each element has its own leftTime and a nested PL
     * object with the switch state. Each element overwrites leftTime and onoff in turn, so after
     * the loop the stored values are those of the last element processed. A JSONException on any
     * element ends the loop and reaches the receiver's catch, keeping what the earlier elements
     * set.
     */
    protected void leftTimejson(String Result, String node_mac) throws JSONException {
        JSONObject jsonObj = new JSONObject(Result);
        JSONObject jsonPL = jsonObj.getJSONObject("PL");
        JSONArray array = jsonPL.getJSONArray("2.1.1.2.3");

        int iSize = array.length();

        for (int i = 0; i < iSize; i++) {

            JSONObject jsonObj1 = array.getJSONObject(i);

            JSONObject PL = jsonObj1.getJSONObject("PL");

            // In USB mode the usbonoff flag is optional: if it is missing or not a boolean, onoff
            // keeps its previous value.
            if (usborpower.equals("USBPower")) {
                JLog.i("Samrt_Timer", "5");
                setLeftTime(jsonObj1.getInt("leftTime"));
                try {
                    setOnoff(PL.getBoolean("usbonoff"));
                } catch (Exception e) {
                }
                // A time that is not zero is redrawn through mHandler; a zero time resets the
                // button and seekbar here.
                if (getLeftTime() != 0) {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                } else {

                    // Each branch of this block does the same reset to start mode and clears the
                    // seekbar.
                    if (usborpower.equals("USBPower")) {
                        if (isUsbSwitch) {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        } else {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        }
                    } else if (usborpower.equals("Power")) {
                        if (isSwitch) {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        } else {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        }
                    }

                }
                JLog.i("Samrt_Timer", "5");
            } else if (usborpower.equals("Power")) {

                // Power mode needs onoff. getBoolean throws if it is absent, and that happens
                // before leftTime is read.
                setOnoff(PL.getBoolean("onoff"));
                setLeftTime(jsonObj1.getInt("leftTime"));

                boolean s = PL.getBoolean("onoff");
                if (s == true) {

                }
                // Split the same way as the USB branch: a time that is not zero posts message 2,
                // and zero resets to start mode.
                if (getLeftTime() != 0) {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                } else {

                    if (usborpower.equals("USBPower")) {
                        if (isUsbSwitch) {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        } else {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        }
                    } else if (usborpower.equals("Power")) {
                        if (isSwitch) {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        } else {
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Start));
                            seekbar.setProgress(0);
                            JLog.i(TAG, "关闭延时");
                        }
                    }

                }
                JLog.i("Samrt_Timer", "6");
            }
        }
    }

    /**
     * Registered in initEvent and unregistered in onDestroy. It turns pipe replies into countdown
     * state and reacts to connection status and exit broadcasts.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String node_mac = intent.getStringExtra("device-mac");
            // Live replies and sync replies are handled the same way.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {

                byte[] data = intent.getByteArrayExtra("data");
                try {
                    // The payload is decoded as UTF-8 and offered to both parsers. Each parser's
                    // JSONException is caught separately, so a failure of the array form does not
                    // keep the object form from being tried.
                    String result = new String(data, "UTF-8");
                    JLog.i(TAG, "收到数据：" + result);
                    try {

                        leftTimejson(result, node_mac);
                    } catch (JSONException e) {
                    }
                    try {
                        leftTimeOK(result, node_mac);
                    } catch (JSONException e) {
                    }

                } catch (UnsupportedEncodingException e) {

                }
                // The hex dump logs the raw bytes even when neither parser matched.
                JLog.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                try {
                    String result = new String(data, "UTF-8");
                    JLog.i(TAG, "收到SYNC数据：" + result);
                    try {

                        leftTimejson(result, node_mac);
                    } catch (JSONException e) {
                    }
                    try {
                        leftTimeOK(result, node_mac);

                    } catch (JSONException e) {
                    }
                } catch (UnsupportedEncodingException e) {

                }
                JLog.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
                // -1 is also the default when the extra is missing, so a missing status is logged
                // as a reconnect. -3 means connected and -2 means failed; each is shown as a short
                // toast as well as logged.
                int iStatus = intent.getIntExtra("status", -1);
                if (iStatus == -1) {
                    JLog.i(TAG, "正在重连设备...");
                } else if (iStatus == -3) {

                    JLog.i(TAG, "连接设备成功");
                    XlinkUtils.shortTips("连接设备成功");
                } else if (iStatus == -2) {
                    XlinkUtils.shortTips("连接设备失败");
                    JLog.i(TAG, "连接设备失败");
                }
            } else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {

            } else if (action.equals(Constants.BROADCAST_EXIT)) {
                // The exit broadcast closes this screen.
                finish();
            }

        }
    };

    /**
     * @return leftTime
     */
    public int getLeftTime() {
        // mHandler reads this when it handles a message, not when the message is posted.
        return leftTime;
    }

    /**
     * @param leftTime 要设置的 leftTime
     */
    public void setLeftTime(int leftTime) {
        // Called by the two reply parsers in this class before they decide between a redraw and a
        // reset.
        this.leftTime = leftTime;
    }

    /**
     * @return onoff
     */
    public boolean isOnoff() {
        // Picks the minutesf or minutesn label suffix in mHandler while a countdown runs.
        return onoff;
    }

    /**
     * @param onoff 要设置的 onoff
     */
    public void setOnoff(boolean onoff) {
        // Set by leftTimejson from "usbonoff" in USB mode or "onoff" in Power mode.
        this.onoff = onoff;
    }

}
