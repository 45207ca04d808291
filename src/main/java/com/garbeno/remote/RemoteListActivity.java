/*
 * Shows the remote-control sub-devices of one parent device, picked by the "device-mac" intent
 * extra. initView looks up the device and connects to it through Devicesetmanage, and getData
 * fills the list first from LitePal rows and then from a server query whose result replaces them.
 * A broadcast receiver handles pipe data, connection results and the custom "updataRC"/"starRC"
 * actions, and passes list and dialog work to mHandler by message code. A temperature request
 * (RemoteJson.GetTemp) goes out on a background thread at creation, on every resume and after a
 * connect success, and setTemp parses the reply. The device, its sender, the list and the live
 * instance are kept in public static fields.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.adater.RCDeviceAdapter;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.AWSUtils;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.ReFlashListView;
import com.garbeno.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RemoteListActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Preferences file "zigbeemac"; its "remotemac" key records which device's sub-devices the
     * RCDeviceManage singleton last held.
     */
    private SharedPreferences sp;
    private LinearLayout zigbeeLinear;
    private RelativeLayout setLayout;
    private LinearLayout zigbeeliner;
    private RCDeviceAdapter mAdapter;
    private LinearLayout gatewayControl;
    private ImageView imageGateway;
    private TextView howManyDevicesText;
    private TextView tTextName;
    // 设备
    public static Device device;
    // 指令发送
    public static Devicesetmanage devicesend;
    /**
     * Set to the newest instance in onCreate, and cleared in onDestroy only while it still points
     * at that same instance, so a newer screen's value is not wiped.
     */
    public static RemoteListActivity isactivity;
    // 创建数据源
    public static ArrayList<RemoteControl> devices;
    private ReFlashListView m_listview;
    private RelativeLayout isempty;
    private ImageView isemptyimage;
    /**
     * Raw payload of the last pipe broadcast received while resumed, whichever device sent it.
     */
    byte[] pipeData;
    private TextView textView16;
    private TextView textView17;
    private RelativeLayout zigbeehengxian;
    private ImageButton imgback;
    private ImageButton imgok;
    private TextView textname;
    private ImageView imgNew;
    /**
     * Replaced in initView by the intent extra, and used to keep only pipe data from this device.
     */
    private String mac = "";
    private RelativeLayout theme_table;
    private RelativeLayout set_layout;
    /**
     * False from onPause until onResume, so broadcasts that arrive while paused are dropped, not
     * queued.
     */
    private boolean isresume = true;
    /**
     * Guards unregisterReceiver in onDestroy so it runs only after regFilter has registered.
     */
    private boolean isRegisterBroadcast = false;

    private TextView irTextTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView sets device, mac and the view fields that initEven, initTheme
        // and getData then use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigeegw);
        isactivity = this;
        sp = getSharedPreferences("zigbeemac", MODE_PRIVATE);
        initView();
        initEven();
        initTheme();
        getData();
        regFilter();
        upDeviceList();
    }

    private void upDeviceList() {
        // Sends the current list with its parent device; runs once at creation and again every
        // time message 1 refreshes the list.
        AWSUtils.upDataRCSubAws(devices, device);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isactivity == this)
            isactivity = null;
        if (isRegisterBroadcast)
            unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isresume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        upDateTemp();
        isresume = true;
    }

    // 透传广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isresume) {
                String action = intent.getAction();
                String macs = intent.getStringExtra("device-mac");

                // Async and sync pipe messages are handled the same way: decoded as UTF-8 and
                // parsed only when the sender's mac equals this screen's mac.
                if (action.equals(Constants.BROADCAST_RECVPIPE)) {// 异步透传信息
                    byte[] data = intent.getByteArrayExtra("data");
                    pipeData = data;
                    try {
                        String res = new String(data, "UTF-8");
                        if (mac.equals(macs))
                            setTemp(res, macs);
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {// 同步透传信息
                    byte[] data = intent.getByteArrayExtra("data");
                    pipeData = data;
                    try {
                        String res = new String(data, "UTF-8");
                        if (mac.equals(macs))
                            setTemp(res, macs);
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
                    // The connect attempt from initView has finished, so the connecting dialog
                    // closes and a temperature request is sent off the main thread.
                    stopProgressDialog();
                    Thread th = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            devicesend.sendData(
                                    RemoteJson.GetTemp().getBytes(), null, device
                                            .getXDevice());
                        }
                    });
                    th.start();
                } else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
                    stopProgressDialog();
                    XlinkUtils.shortTips(getResources().getString(
                            R.string.conn_fail));
                    // 发送指令超时
                } else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
                    stopProgressDialog();
                    XlinkUtils.shortTips(getResources().getString(
                            R.string.SendTimeout));
                } else if (action.equals("updataRC")) {
                    // A missing "status" reads as 0, which refreshes the list (message 1); any
                    // other value shows the operation-error tip (message 3).
                    int data = intent.getIntExtra("status", 0);
                    if (data == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } else if (action.equals("starRC")) {
                    // Message 2 shows the "sending" dialog.
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    };
    /**
     * Single dialog instance; null means none is showing.
     */
    private CustomProgressDialog progressDialog = null;

    private void upDateTemp() {
        /**
         * 获取温度
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The reply does not come back here; it arrives later as a pipe broadcast, and
                // setTemp handles it.
                devicesend.sendData(RemoteJson.GetTemp().getBytes(), null,
                        device.getXDevice());
            }
        }).start();
    }

    private void regFilter() {
        // 透传过滤
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
        myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
        myIntentFilter.addAction("updataRC");
        myIntentFilter.addAction("starRC");
        // The flag is set just before registering; onDestroy reads it to decide whether to
        // unregister.
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    private void setTemp(String res, String macs) {
        try {
            JSONObject json_temp_outer;
            // Expects {"PL":{"2.1.1.8.240":{"temp":...}}}; for example a temp of "25" becomes
            // "25℃". If any key is missing, a JSONException is thrown and silently dropped, and
            // the label keeps its previous text.
            json_temp_outer = new JSONObject(res);
            JSONObject pj = json_temp_outer.getJSONObject("PL");
            JSONObject pj2 = pj.getJSONObject("2.1.1.8.240");
            String temp = pj2.getString("temp");
            irTextTemp.setText(temp + "℃");
            irTextTemp.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
        }
    }

    private void getData() {
        String isdevicemac = sp.getString("remotemac", "");
        // When the device differs from the one cached last time, the shared singleton is emptied
        // so it can't show another device's sub-devices.
        if (!isdevicemac.equals(device.getMacAddress())) {
            RCDeviceManage.getInstance().deviceMap.clear();
            RCDeviceManage.getInstance().listDev.clear();
        }
        SharedPreferences.Editor spEd = sp.edit();
        spEd.putString("remotemac", device.getMacAddress());
        spEd.commit();
        // Loads the locally stored sub-devices of this device first, so the list fills before the
        // server answers.
        List<RemoteControl> dataAlarm = DataSupport.where("devicemac == ? ", device
                .getMacAddress()).find(RemoteControl.class);
        if (dataAlarm != null) {
            if (!dataAlarm.isEmpty()) {
                // Message 1 is posted once per row; each one redraws the whole list, so the last
                // one shows every row.
                for (RemoteControl de : dataAlarm) {
                    Gson gson = new Gson();
                    String json = gson.toJson(de);
                    RCDeviceManage.getInstance().addVDevice(de);
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
        // The server query runs after the local load and replaces its result.
        getYData();
    }

    /**
     * Created on the main thread, so every case runs there. Code 1 refreshes the list and count, 2
     * shows the sending dialog, 3 shows the error tip, and 4 ends the pull-to-refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Also closes any dialog still showing, the connecting one included.
                    stopProgressDialog();
                    devices = RCDeviceManage.getInstance().getVDevices();
                    // With three sub-devices this reads "<Altogether> 3 <Intelligent_device>".
                    howManyDevicesText.setText(getResources().getString(
                            R.string.Altogether)
                            + " "
                            + devices.size()
                            + " " + getResources().getString(R.string.Intelligent_device));
                    mAdapter.notifyDataSetChanged();
                    upDeviceList();
                    break;
                case 2:
                    startProgressDialog(getResources().getString(R.string.sending));
                    break;
                case 3:
                    XlinkUtils.shortTips(getResources().getString(R.string.net_error_operator_fault));
                    break;
                case 4:
                    try {
                        // Any exception from ending the refresh is ignored.
                        m_listview.onRefreshFinished();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    private void getYData() {
        // Builds {"limit":50,"offset":0,"query":{"devicemac":{"$in":["<mac>"]}}}. The objects are
        // nested before they are filled, which works because each put stores the object reference.
        // At most 50 rows are asked for.
        JSONObject json = new JSONObject();
        try {

            JSONObject query = new JSONObject();
            JSONObject devicemac = new JSONObject();
            JSONArray devicemacs = new JSONArray();
            json.put("limit", 50);
            json.put("offset", 0);
            json.put("query", query);
            query.put("devicemac", devicemac);
            devicemac.put("$in", devicemacs);
            devicemacs.put(device.getMacAddress());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JLog.json(json.toString());
        HttpAgent2.getInstance().querydatas("RemoteDevice", json.toString(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                JLog.e("失败responseString:" + responseString);
                // On failure the status code and body go to HttpAgent2.Login; the list stays as
                // the local load left it.
                HttpAgent2.getInstance().Login(RemoteListActivity.this,
                        statusCode, responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    JSONObject jsonStr = new JSONObject(
                            responseString);
                    // "list" and "count" are read before anything is cleared, so if either is
                    // missing the cached data stays and the catch only redraws it.
                    JSONArray list = jsonStr.getJSONArray("list");
                    int iTotal = jsonStr.getInt("count");
                    // Empties the in-memory lists and deletes this device's LitePal rows before
                    // adding the server rows, so the server result replaces what the local load
                    // gave.
                    RCDeviceManage.getInstance().deviceMap.clear();
                    RCDeviceManage.getInstance().listDev.clear();
                    DataSupport.deleteAll(RemoteControl.class, "devicemac == ? "
                            , device.getMacAddress());
                    int iSize = list.length();
                    // Both branches redraw; with an empty list the screen shows a count of 0.
                    if (list != null && iSize != 0) {
                        for (int i = 0; i < iSize; i++) {
                            JSONObject jsonObj = list.getJSONObject(i);
                            Gson gson = new Gson();
                            RemoteControl remoteControl = gson.fromJson(jsonObj.toString(), RemoteControl.class);
                            RCDeviceManage.getInstance().addVDevice(remoteControl);
                        }
                        // If a row fails to parse partway through, the catch still redraws with
                        // the rows added so far.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                }

            }
        });


    }

    /**
     * 主题
     * Method_Name: initTheme  
     */
    private void initTheme() {

        // One theme color is used for the header, the settings bar, the gateway icon tint and the
        // status bar.
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(theme)));
        set_layout.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(theme)));
        imageGateway.setColorFilter(getResources().getColor(
                ThemeUtils.changeTheme(theme)));

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it and only set
        // the tint.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));

        // 这是返回时启动的移动动画
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);

    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initEven() {
        // The zigbee-specific section is hidden on this screen.
        zigbeeLinear.setVisibility(View.GONE);
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shows the pressed icon; release closes the screen with a slide-right
                // animation. Returning false lets the view's normal touch handling go on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) // 按下
                {
                    imgback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) // 抬起
                {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    imgback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });

        imgok.setImageResource(R.drawable.top_add_on);
        imgok.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) // 按下
                {
                    imgok.setImageResource(R.drawable.top_add);
                } else if (event.getAction() == MotionEvent.ACTION_UP) // 抬起
                {
                    imgok.setImageResource(R.drawable.top_add_on);

                    // Opens the type picker for adding a remote, passing the same parent mac.
                    Intent intent = new Intent();
                    intent.putExtra("device-mac", mac);
                    intent.setClass(RemoteListActivity.this, RCTypeActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        try {
            m_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {

                @Override
                public void toRefresh() {
                    // Reloads local and server data. A separate thread waits a fixed 3 seconds and
                    // then posts message 4, which ends the refresh indicator whether or not the
                    // server has answered.
                    getData();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                mHandler.sendEmptyMessage(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
        }
        gatewayControl.setOnClickListener(this);
    }

    private void initView() {
        zigbeeliner = (LinearLayout) findViewById(R.id.zigbeeliner);
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);
        gatewayControl = (LinearLayout) findViewById(R.id.Gateway_control);
        imageGateway = (ImageView) findViewById(R.id.image_gateway);
        imgNew = (ImageView) findViewById(R.id.img_news);
        howManyDevicesText = (TextView) findViewById(R.id.How_many_devices_text);
        irTextTemp = (TextView) findViewById(R.id.irTextTemp);
        // Gateway_img_add also routes to onClick, but only Gateway_control has a case there, so
        // this click does nothing.
        findViewById(R.id.Gateway_img_add).setOnClickListener(this);

        isempty = (RelativeLayout) findViewById(R.id.isempty);
        m_listview = (ReFlashListView) findViewById(R.id.zigbee_list);
        isemptyimage = (ImageView) findViewById(R.id.isemptyimage);
        textView16 = (TextView) findViewById(R.id.textView16);
        textView17 = (TextView) findViewById(R.id.textView17);
        zigbeehengxian = (RelativeLayout) findViewById(R.id.zigbeehengxian);
        zigbeeLinear = (LinearLayout) findViewById(R.id.zigbee_linear);
        imgback = (ImageButton) findViewById(R.id.zigbee_back);
        imgok = (ImageButton) findViewById(R.id.zigbee_ok);
        textname = (TextView) findViewById(R.id.zigbee_title);
        tTextName = (TextView) findViewById(R.id.tTextName);
        tTextName.setText(getResources().getString(R.string.Remote));
        // 获得设备标记号
        mac = getIntent().getExtras().getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);
        textname.setText(device.getDevicename());
        devicesend = new Devicesetmanage();
        // The dialog stays up until a connect success, failure or timeout broadcast, or message 1,
        // closes it.
        startProgressDialog(getResources().getString(
                R.string.connecting_network));
        // 连接netLink设备
        devicesend.connectDevice(device.getXDevice());

        imageGateway.setImageResource(R.drawable.device_list_rc);
        // 初始化已经存在的数据
        devices = RCDeviceManage.getInstance().getVDevices();
        mAdapter = new RCDeviceAdapter(this, devices);
        m_listview.setAdapter(mAdapter);
        // The news badge appears only when the device reports isIsupdevice as true.
        if (device.isIsupdevice()) {
            imgNew.setVisibility(View.VISIBLE);
        } else {
            imgNew.setVisibility(View.GONE);
        }
        // 获取温度
        upDateTemp();
    }

    private void startProgressDialog(String message) {
        // An existing dialog is reused and keeps its first message, so, for example, "starRC"
        // arriving while the connecting dialog is up leaves the connecting text shown.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }

        progressDialog.show();

    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next startProgressDialog builds a fresh dialog with its own message.
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the more-options screen for the same parent mac.
            case R.id.Gateway_control:
                Intent intent = new Intent();
                intent.putExtra("device-mac", mac);
                intent.setClass(this, RCMoreActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
