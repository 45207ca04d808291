/*
 * Settings screen for one air-detector device, chosen by the "device-mac" extra, that opens
 * sub-screens for renaming, alarm and online logs, language, temperature unit, temperature and
 * humidity alarm limits, firmware update and device removal. On creation a background thread sends
 * two query messages to the device, and a broadcast receiver parses the JSON replies into fields
 * that hold the current language choice, unit choice and alarm limits. onClick later copies those
 * fields into the intents it starts, so each sub-screen shows the last reply received, or the
 * field defaults if none has arrived. getdevices writes the local device list to the "UserDevices"
 * records on the server.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.AirDetector;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirMoreActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Index of the language option that starts out selected: 1 when the device reports language
     * "CN", otherwise 0. It is sent as the "Choice" extra.
     */
    private int Choice = 0;
    private int TChoice = 0;

    /**
     * Temperature and humidity alarm limits. These defaults stay in place until a reply with the
     * matching key is parsed, and they are passed as-is to the alarm screen.
     */
    private int t_ckup = 65;
    private int t_cklow = -40;
    private int h_ckup = 99;
    private int h_cklow = 1;

    /**
     * Flags read from the "t_ckvalid_*" and "h_ckvalid_*" reply fields. They start at 0 and are
     * passed unchanged to the alarm screen.
     */
    private int ist_ckvalid_up = 0;
    private int ist_ckvalid_low = 0;
    private int ish_ckvalid_up = 0;
    private int ish_ckvalid_low = 0;

    private TextView title;
    private RelativeLayout changename;
    private RelativeLayout alarmdiary;
    private RelativeLayout languageset;
    private RelativeLayout tempunit;
    private RelativeLayout checkupdate;
    private RelativeLayout deletedevice;
    private ImageButton btnback;
    private ImageButton btnok;
    private RelativeLayout Temphumalarmset;
    private RelativeLayout rlisonlie;
    private RelativeLayout themetable;
    private RelativeLayout setlayout;

    private Device device;
    /**
     * Set in regFilter so that onDestroy only unregisters a receiver that was registered.
     */
    private boolean isRegisterBroadcast = false;

    /**
     * Static, so the last serialized device list built by getdevices is shared by all instances of
     * this activity.
     */
    private static String jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView loads the device and the views that initEvent attaches
        // listeners to, and the receiver is registered before the query thread starts, so the
        // device's replies have a listener when they arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airmore);
        CloseActivityClass.activityList.add(this);
        initView();
        initEvent();
        initTheme();
        regFilter();
        Thread getTHPThread = new Thread(new GetAirMess());
        getTHPThread.start();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only when regFilter ran, so it is never unregistered twice
        // or without having been registered.
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }


    private void regFilter() {
        // 实例化过滤器并设置要过滤的广播
        IntentFilter myIntentFilter = new IntentFilter();
        // Both actions carry device replies and are handled the same way in the receiver.
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        // 注册广播
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Holds the payload of the last broadcast of either action, including ones addressed to other
     * devices, because it is set before the MAC check.
     */
    byte[] pipeData;
    // 监听广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String macs = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                if (device.getMacAddress().equals(macs)) {
                    try {
                        String res = new String(data, "UTF-8");
                        JsonAnalysis(res, macs);
                    } catch (UnsupportedEncodingException e) {

                    }
                }
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                if (device.getMacAddress().equals(macs)) {
                    try {
                        String res = new String(data, "UTF-8");
                        JsonAnalysis(res, macs);
                    } catch (UnsupportedEncodingException e) {
                    }
                }

            }
        }
    };

    /**
     * Runs off the UI thread and sends two queries through Air2Activity's shared sender: first the
     * message built from AirDetector.GetAirMessage(248), then the alarm-limit query. The answers
     * arrive later through mBroadcastReceiver, not as return values.
     */
    class GetAirMess implements Runnable {

        @Override
        public void run() {
            String Message = AirDetector.GetAirMessage(248);
            Air2Activity.devicesend.sendData(Message.getBytes(), null, device.getXDevice());
            String TempAlarmMessage = AirDetector.GetTHPAlarm();
            Air2Activity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
        }

    }

    /**
     * Reads the "PL" object and then three keyed sub-objects, each in its own try block, so a
     * missing or malformed key only skips its own section. If "PL" itself is missing, nothing
     * changes. Inside a section, fields are assigned one by one, so a failure part-way leaves the
     * earlier fields updated and the later ones unchanged.
     */
    private void JsonAnalysis(String res, String macs) {
        JSONObject PLjson, airms;
        try {
            PLjson = new JSONObject(res).getJSONObject("PL");
            try {
                airms = PLjson.getJSONObject("2.1.1.7.248");
                // For example, {"language":"CN"} sets Choice to 1, and "EN" or any other string
                // sets it to 0. A missing "language" key throws before istmpec is read, so TChoice
                // is then left unchanged.
                if (airms.getString("language").equals("CN")) {
                    Choice = 1;
                } else {
                    Choice = 0;
                }

                // Only istmpec == 1 selects option 1. Any other value selects 0.
                if (airms.getInt("istmpec") == 1) {
                    TChoice = 1;
                } else {
                    TChoice = 0;
                }

            } catch (Exception e) {

            }

            try {
                JSONObject OID = PLjson.getJSONObject("2.1.1.7.24");
                // Integer division by 100 truncates toward zero, so 2550 becomes 25 and -4050
                // becomes -40.
                t_ckup = OID.getInt("t_ckup") / 100;
                t_cklow = OID.getInt("t_cklow") / 100;

                ist_ckvalid_up = OID.getInt("t_ckvalid_up");
                ist_ckvalid_low = OID.getInt("t_ckvalid_low");
            } catch (Exception e) {

            }

            try {
                JSONObject OID = PLjson.getJSONObject("2.1.1.7.25");
                // Same truncating division as the temperature limits, so 8599 becomes 85.
                h_ckup = OID.getInt("h_ckup") / 100;
                h_cklow = OID.getInt("h_cklow") / 100;

                ish_ckvalid_up = OID.getInt("h_ckvalid_up");
                ish_ckvalid_low = OID.getInt("h_ckvalid_low");
            } catch (Exception e) {

            }

        } catch (JSONException e1) {

        }

    }

    /**
     * Uses one theme colour for the title bar, the settings layout and the status bar tint, and
     * makes the status bar translucent on API 19 and above. It also configures the swipe-back edge
     * and the exit animation from SwipeBackActivity.
     */
    private void initTheme() {
        themetable = (RelativeLayout) findViewById(R.id.theme_table);
        setlayout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }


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
        win.setAttributes(winParams);
    }

    private void initEvent() {
        changename.setOnClickListener(this);
        alarmdiary.setOnClickListener(this);
        languageset.setOnClickListener(this);
        tempunit.setOnClickListener(this);
        checkupdate.setOnClickListener(this);
        deletedevice.setOnClickListener(this);
        Temphumalarmset.setOnClickListener(this);
        rlisonlie.setOnClickListener(this);

        // A press swaps in the pressed image. A release closes the screen with a slide-right
        // animation and restores the normal image. Returning false leaves the touch event
        // unconsumed, so the button's normal handling still runs.
        btnback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    // 设置回退动画
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    btnback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
        // The confirm button is not used on this screen.
        btnok.setVisibility(View.GONE);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.zigbee_title);
        changename = (RelativeLayout) findViewById(R.id.More_Feedback);
        alarmdiary = (RelativeLayout) findViewById(R.id.Swichalarmdiary);
        languageset = (RelativeLayout) findViewById(R.id.btn_device_language_set);
        tempunit = (RelativeLayout) findViewById(R.id.Temperature_unit_set);
        checkupdate = (RelativeLayout) findViewById(R.id.Check_firmware_update);
        deletedevice = (RelativeLayout) findViewById(R.id.Release_connection);
        Temphumalarmset = (RelativeLayout) findViewById(R.id.Temphumalarmset);
        rlisonlie = (RelativeLayout) findViewById(R.id.rl_isonlie);
        btnback = (ImageButton) findViewById(R.id.zigbee_back);
        btnok = (ImageButton) findViewById(R.id.zigbee_ok);

        title.setText(getResources().getString(R.string.More_functions));

        // This assumes the launching intent carries extras and that DeviceManage knows the MAC.
        // The rest of the activity uses device without a null check.
        String mac = this.getIntent().getExtras()
                .getString("device-mac");
        this.device = DeviceManage.getInstance().getDevice(mac);
        ImageView img_new = (ImageView) findViewById(R.id.img_newz);
        // The update badge is shown only when the device is flagged as having an update, the same
        // flag that decides which branch of the firmware case runs in onClick.
        if (device.isIsupdevice()) {
            img_new.setVisibility(View.VISIBLE);
        } else {
            img_new.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a bottom popup for renaming the device, given its MAC, type and current name.
            case R.id.More_Feedback:
                PopChageDeviceName popupWindow = new PopChageDeviceName(v.getContext(),
                        device.getMacAddress(), device.getDevicetype(), device.getDevicename(), false);
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.Swichalarmdiary:
                // The same device MAC is sent under three keys: "device-mac", "zigbeeMac" and
                // "gateway-mac".
                Intent intent1 = new Intent();
                intent1.putExtra("device-mac", device.getMacAddress());
                intent1.putExtra("device-name", device.getDevicename());
                intent1.putExtra("device-type", device.getDevicetype());
                intent1.putExtra("zigbeeMac", device.getMacAddress());
                intent1.putExtra("gateway-mac", device.getMacAddress());
                intent1.setClass(this, Zigbee_Controldiary.class);
                startActivity(intent1);
                break;
            case R.id.Temphumalarmset:
                // Passes the limits and flags last parsed from the device reply, or the field
                // defaults (65, -40, 99, 1 and 0 flags) if no reply has been parsed yet.
                Intent intent4 = new Intent();
                intent4.putExtra("device-mac", device.getMacAddress());
                intent4.putExtra("t_ckvalid_up", ist_ckvalid_up);
                intent4.putExtra("t_ckvalid_low", ist_ckvalid_low);
                intent4.putExtra("h_ckvalid_up", ish_ckvalid_up);
                intent4.putExtra("h_ckvalid_low", ish_ckvalid_low);
                intent4.putExtra("t_ckup", t_ckup);
                intent4.putExtra("t_cklow", t_cklow);
                intent4.putExtra("h_ckup", h_ckup);
                intent4.putExtra("h_cklow", h_cklow);

                intent4.setClass(this, AirTHPAlarmActivity.class);
                startActivity(intent4);
                break;
            case R.id.btn_device_language_set:
                // The language and unit screens are the same activity, told apart by "islaguage".
                // They use different keys for the selected index: "Choice" here and "TChoice" for
                // the unit.
                Intent intent2 = new Intent();
                intent2.putExtra("device-mac", device.getMacAddress());
                intent2.putExtra("Choice", Choice);//选中的是哪一项
                intent2.putExtra("islaguage", true);
                intent2.setClass(this, SingleChoiceActivity.class);
                startActivity(intent2);
                break;
            case R.id.Temperature_unit_set:
                Intent intent3 = new Intent();
                intent3.putExtra("device-mac", device.getMacAddress());
                // Index of the option that starts out selected, taken from istmpec.
                intent3.putExtra("TChoice", TChoice);//选中的是哪一项
                intent3.putExtra("islaguage", false);
                intent3.setClass(this, SingleChoiceActivity.class);
                startActivity(intent3);
                break;

            case R.id.Check_firmware_update:
                // With an update flagged, the firmware screen gets mode 2 with the current
                // software version, MAC and type. Otherwise it gets mode 1, and the MAC is stored
                // in SocketControl instead of being passed in the bundle.
                if (device.isIsupdevice()) {
                    Bundle b1 = new Bundle();
                    b1.putSerializable("more", 2);
                    b1.putSerializable("softwareVerr", device.getSoftwareVer());
                    b1.putSerializable("Mac", device.getMacAddress());
                    b1.putSerializable("Type", device.getDevicetype());
                    Intent i1 = new Intent();
                    i1.putExtras(b1);
                    i1.setClass(this, TestFirmwareVersionActivity.class);
                    startActivity(i1);
                } else {
                    Bundle b = new Bundle();
                    b.putSerializable("more", 1);
                    Intent i = new Intent();
                    i.putExtras(b);
                    SocketControl.setmMac(device.getMacAddress());
                    i.setClass(this, TestFirmwareVersionActivity.class);
                    startActivity(i);
                }
                break;

            case R.id.rl_isonlie:
                Bundle cline = new Bundle();
                // The device MAC is passed as both "gateway-mac" and "device-mac".
                cline.putSerializable("gateway-mac", device.getMacAddress());
                cline.putSerializable("device-name", device.getDevicename());
                cline.putSerializable("device-type", device.getDevicetype());
                cline.putSerializable("device-mac", device.getMacAddress());
                Intent intens = new Intent();
                intens.putExtras(cline);
                intens.setClass(this, OnLineDiaryActivity.class);
                startActivity(intens);
                break;

            case R.id.Release_connection:
                // After confirmation the unsubscribe request is sent asynchronously, and both this
                // screen and Air2Activity close right away without waiting for the result. The
                // device is removed locally and ACTION_NAME is broadcast only when the server
                // reports success. A failure is logged and passed to Login with its status code
                // and body.
                DialogTips dialog = new DialogTips(v.getContext(), device.getDevicename(),
                        getResources().getString(R.string.Delete_device), getResources().getString(R.string.ok), true, true);
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int userId) {

                        HttpAgent2.getInstance().Cancelsubscribe(device.getXDevice().getDeviceId() + "", new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                JLog.i("取消订阅失败" + s);
                                HttpAgent2.getInstance().Login(AirMoreActivity.this, i, s);
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {
                                JLog.i("取消订阅成功" + s);
                                DeviceManage.getInstance().removeDevice(device.getMacAddress());
                                MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
                            }
                        });
                        // Any exception from finishing Air2Activity is ignored, so this screen
                        // still closes.
                        try {
                            Air2Activity.instance.finish();
                        } catch (Exception e) {

                        }
                        AirMoreActivity.this.finish();

                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches this user's "UserDevices" records and makes the server match the local device list.
     * With no record, it creates one via Puttablet. Otherwise it overwrites every returned record
     * with the same serialized list, so three records lead to three Chagedata calls with identical
     * data. Request failures are ignored, and a malformed response only prints its stack trace.
     */
    public void getdevices(String UserName) {
        //获取当前用户所有设备
        HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                JLog.i("GetDatas1:" + arg2.toString());
                try {
                    JSONArray list = new JSONObject(arg2).getJSONArray("list");

                    if (list.length() == 0) {

                        JSONArray tada = new JSONArray();

                        // After the loop jsonData holds the whole array. If DeviceManage has no
                        // devices, it holds an empty array. The field is static and shared by all
                        // instances.
                        for (Device device : DeviceManage.getInstance().getDevices()) {
                            tada.put(DeviceManage.getInstance().savetoDevice(device));
                        }
                        jsonData = tada.toString();

                        HttpAgent2.getInstance().Puttablet("UserDevices", jsonData, UserName, new TextHttpResponseHandler() {

                            @Override
                            public void onSuccess(int arg0, Header[] arg1, String arg2) {

                                JLog.i("Puttablet:" + arg2.toString());

                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                            }

                        });

                    } else {

                        JSONArray tada = new JSONArray();

                        //更新当前的信息
                        for (Device device : DeviceManage.getInstance().getDevices()) {
                            tada.put(DeviceManage.getInstance().savetoDevice(device));

                        }
                        jsonData = tada.toString();

                        //获取所有设备的ojectId
                        int iSize = list.length();

                        for (int i = 0; i < iSize; i++) {
                            // Each record's objectId selects the record that Chagedata overwrites.
                            String object_id = (String) list.getJSONObject(i).getString("objectId");


                            HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName, new TextHttpResponseHandler() {

                                @Override
                                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                    JLog.i("Puttablet:" + arg2.toString());
                                }

                                @Override
                                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                }
                            });
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

        });

    }


}
