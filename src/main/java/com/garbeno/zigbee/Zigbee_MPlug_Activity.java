/*
 * Shows and controls one metering Zigbee plug that is reached through a gateway. onCreate binds
 * the views, fills them from the launching extras (gateway mac, name, switch state, power values,
 * Index, zigbeeMac, Type) and registers a receiver for gateway traffic. onResume asks the gateway
 * for the plug's state, and the receiver parses each reply from the same gateway mac to update the
 * buttons, status text and power lines. Touch and click handlers send switch commands through
 * ZgwManage and show a progress dialog, which the next reply, connection result or send timeout
 * closes. The static Index, type and zigbeemac are shared by every instance of this activity.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbeno.PlugCustomTime;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 智能插座
 */
public class Zigbee_MPlug_Activity extends SwipeBackActivity implements View.OnClickListener {

    private ImageButton back, more;
    private ImageButton btn_on, btn_off;
    private LinearLayout add_delay, add_period, openoroff, openElectricity;
    private String mac = "";
    /**
     * Set from the "Index" extra; it builds the JSON keys read from replies and the switch
     * commands sent. Being static, it keeps the last opened plug's value across instances.
     */
    private static int Index;
    private static int type;
    private TextView text_socket, showpvn, hd_title;
    private String name;
    /**
     * Last known relay state, set from the extras, from parsed replies, and ahead of any reply
     * when the user taps a switch control.
     */
    private boolean isopen;
    private static String zigbeemac;
    private Context context;

    public Device device;

    private String iszigbee = "false";

    boolean isRefreshMessage = true;
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metering_plugin);
        // Added to the shared activity list here and removed again in onDestroy.
        CloseActivityClass.activityList.add(Zigbee_MPlug_Activity.this);
        context = this;

        // initView must run first: it binds the views that initData and initTheme use and reads
        // the extras that set mac and Index.
        initView();

        initData();

        initTheme();

        regFilter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the gateway for this plug's state on every resume, so the state and power lines
        // refresh from the reply the receiver gets.
        ZgwManage.getInstance().sendData(ZigbeeGW.Get_ZigbeeGW("2.1.1.3.1.0." + Index, "999"), null, mac);

    }

    /**
     * Guards the unregister in onDestroy so it runs only after regFilter has registered the
     * receiver.
     */
    private boolean isRegisterBroadcast = false;

    /**
     * Listens for pipe data, synced pipe data, connect success, connect failure and send timeout.
     */
    private void regFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
        myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);

        // 注册广播
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        // Unregisters after super.onDestroy, only when registration happened.
        if (isRegisterBroadcast)
            unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds the raw payload of the latest pipe broadcast, whichever gateway sent it.
     */
    byte[] pipeData;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This extra carries the gateway mac and is compared with the mac this screen was
            // opened with.
            String macs = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                String res = null;
                try {
                    res = new String(data, "UTF-8");
                    // Only replies from this screen's gateway reach the UI; both parsers get the
                    // same string, and each reads only the keys it looks for.
                    if (mac.equals(macs)) {
                        Changestate(res, macs);
                        information(res, macs);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {

                // Same handling as the plain pipe case, except that pipeData is stored after
                // parsing rather than before.
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;
                try {
                    res = new String(data, "UTF-8");
                    if (mac.equals(macs)) {
                        Changestate(res, macs);
                        information(res, macs);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;

            } else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
                // Connect results and send timeouts all close the sending dialog before showing
                // their tip.
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.conn_success));
            } else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
            } else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
            }
        }
    };

    // 电量
    private void information(String res, String mac) {
        // Needs "PL" and, under key "2.1.1.3.1.0." plus Index, the fields power_w, power_kwh and
        // relayonoff; any missing field throws into the empty catch, so the screen keeps its
        // earlier state.
        try {
            JSONObject JSON = new JSONObject(res);
            JSONObject PLjson = JSON.getJSONObject("PL");
            JSONObject infomationjson = PLjson.getJSONObject("2.1.1.3.1.0." + Index);
            String power = infomationjson.getString("power_w");
            String power_kwh = infomationjson.getString("power_kwh");
            boolean relayonoff = infomationjson.getBoolean("relayonoff");
            // The visible button shows the current state: btn_on while on, btn_off while off, and
            // tapping it sends the opposite state.
            if (relayonoff) {
                isopen = true;
                btn_off.setVisibility(View.GONE);
                btn_on.setVisibility(View.VISIBLE);
                // 当前状态
                text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));

                // Mirrors the parsed state into Zigbee_ZPlug so that class sees the same switch
                // value.
                Zigbee_ZPlug.setSwitch(true);
            } else {
                isopen = false;
                btn_off.setVisibility(View.VISIBLE);
                btn_on.setVisibility(View.GONE);
                // 当前状态
                text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));

                Zigbee_ZPlug.setSwitch(false);
            }

            // 总电量
            power_kwh = (Stringtotype.stringToFloat(power_kwh) / 1000) + "";
            // 当前功率
            showpvn.setText(getResources().getString(R.string.nowpower)
                    + " "
                    + power
                    + "  W" + "\n" + getResources().getString(R.string.u_v_ls) + " "
                    + power_kwh + " " + getResources().getString(R.string.kwh));

            // Sent only after every field above parsed without an exception.
            MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
        } catch (Exception e) {

        }

    }

    /**
     * Reads switch state from a reply in one of two shapes, and stops the progress dialog first
     * even when nothing in the reply can be parsed.
     */
    protected void Changestate(String res, String mac) {
        try {
            stopProgressDialog();

            JSONObject JSON = new JSONObject(res);
            JSONObject PLjson = JSON.getJSONObject("PL");
            try {
                // With Index 3 the key is "2.1.1.3.1.30.3.1"; 1 means on and any other integer
                // means off.
                int a = PLjson.getInt("2.1.1.3.1.30." + Index + ".1");
                if (a == 1) {
                    try {
                        //当前状态
                        btn_off.setVisibility(View.GONE);
                        btn_on.setVisibility(View.VISIBLE);
                        text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
                        isopen = true;
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        btn_off.setVisibility(View.VISIBLE);
                        btn_on.setVisibility(View.GONE);
                        text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
                        isopen = false;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Fallback when the integer key is absent: reads relayonoff under the ".0." key
                // built from Zigbee_ZPlug.getIndex() rather than this activity's Index; a failure
                // here is caught by the outer JSONException catch.
                Boolean relayonoff = PLjson.getJSONObject("2.1.1.3.1.0." + Zigbee_ZPlug.getIndex()).getBoolean("relayonoff");
                if (relayonoff) {
                    isopen = true;
                    btn_off.setVisibility(View.GONE);
                    btn_on.setVisibility(View.VISIBLE);
                    // 当前状态
                    text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));

                    // Only this fallback path updates Zigbee_ZPlug; the integer-key path changes
                    // the views and isopen alone.
                    Zigbee_ZPlug.setSwitch(true);
                } else {
                    isopen = false;
                    btn_off.setVisibility(View.VISIBLE);
                    btn_on.setVisibility(View.GONE);
                    // 当前状态
                    text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));

                    Zigbee_ZPlug.setSwitch(false);
                }
            }
            // Runs after either path sets the state.
            MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
        } catch (JSONException e) {
        }
    }

    /**
     * Tints btn_on with the current theme colour, makes the status bar translucent and tinted, and
     * lets the swipe-back gesture start from the left edge.
     */
    private void initTheme() {
        // 沉浸式处理
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        btn_on.setColorFilter(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.base_color_text_black);
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags as they
     * were.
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

    private void initData() {

        // Shows the pressed image on press; on release it finishes with a slide animation.
        // Returning false lets the event carry on to the view's own handling.
        back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setImageResource(R.drawable.back_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    back.setImageResource(R.drawable.back);
                }
                return false;
            }
        });

        more.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    more.setImageResource(R.drawable.more_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    more.setImageResource(R.drawable.more);

                    /** 界面跳转 */
                    Bundle bundle = new Bundle();
                    // Hands the plug's zigbee mac, gateway mac, name and type to the control diary
                    // screen.
                    bundle.putSerializable("zigbeeMac", zigbeemac);
                    bundle.putSerializable("gateway-mac", mac);
                    bundle.putSerializable("device-name", name);
                    bundle.putSerializable("device-type", type);


                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), Zigbee_Controldiary.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                return false;
            }
        });

        // btn_on is shown while the plug is on, so its release sends state false (off) and sets
        // isopen to false before any reply; the next reply corrects the views.
        btn_on.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_on.setImageResource(R.drawable.e_poweron_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isopen = false;
                    startProgressDialog(getResources().getString(R.string.sending));
                    btn_on.setImageResource(R.drawable.e_poweron);

                    String s = ZigbeeGW.SetZigbeeGW_Plug(Index, 1, false);
                    ZgwManage.getInstance().sendData(s, null, mac);
                }
                return false;

            }

        });

        // btn_off is shown while the plug is off; its release sends state true (on), the mirror of
        // the btn_on handler.
        btn_off.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_off.setImageResource(R.drawable.e_poweroff);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isopen = true;
                    startProgressDialog(getResources().getString(R.string.sending));
                    btn_off.setImageResource(R.drawable.e_poweroff_press);

                    String s = ZigbeeGW.SetZigbeeGW_Plug(Index, 1, true);
                    ZgwManage.getInstance().sendData(s, null, mac);
                }
                return false;

            }
        });

        // All four rows route to onClick; the delay and period rows are then hidden, so only the
        // open and electricity rows can be tapped.
        add_delay.setOnClickListener(this);
        add_period.setOnClickListener(this);
        openoroff.setOnClickListener(this);
        openElectricity.setOnClickListener(this);

        //取消延时 定时 界面
        add_delay.setVisibility(View.GONE);
        add_period.setVisibility(View.GONE);

    }

    /**
     * Without extras, mac stays "", device stays null and the static Index keeps its earlier
     * value.
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.img_back_about);
        more = (ImageButton) findViewById(R.id.zigbee_ok);
        btn_on = (ImageButton) findViewById(R.id.img_btn_conteol_on);
        btn_off = (ImageButton) findViewById(R.id.img_btn_conteol_off);
        add_delay = (LinearLayout) findViewById(R.id.add_delay);
        add_period = (LinearLayout) findViewById(R.id.add_period);
        openoroff = (LinearLayout) findViewById(R.id.open_plug);
        openElectricity = (LinearLayout) findViewById(R.id.open_Electricity);

        text_socket = (TextView) findViewById(R.id.text_socket);
        showpvn = (TextView) findViewById(R.id.showpvn);
        hd_title = (TextView) findViewById(R.id.hd_title);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mac = b.getString("device-mac");
            name = b.getString("device-name");
            // The device is looked up by the gateway mac and its XDevice is handed to XlinkAgent
            // before anything is sent.
            device = DeviceManage.getInstance().getDevice(mac);

            XlinkAgent.getInstance().initDevice(device.getXDevice());
            hd_title.setText(name);
            // The switch extra picks which button shows; in the off case the current power line is
            // fixed at 0.0 W and the power_w extra is ignored.
            if (b.getBoolean("device-switch")) {

                // 当前开关状态
                btn_off.setVisibility(View.GONE);
                btn_on.setVisibility(View.VISIBLE);
                text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));

                String power_kwh = (Stringtotype.stringToFloat(b.getString("power_kwh")) / 1000) + "";
                showpvn.setText(getResources().getString(R.string.nowpower) + " " + b.getString("power_w") + " W" + "\n"
                        + getResources().getString(R.string.u_v_ls) + " " + power_kwh + " " + getResources().getString(R.string.kwh));

                isopen = b.getBoolean("device-switch");
            } else {
                btn_off.setVisibility(View.VISIBLE);
                btn_on.setVisibility(View.GONE);
                text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
                isopen = b.getBoolean("device-switch");

                String power_kwh = (Stringtotype.stringToFloat(b.getString("power_kwh")) / 1000) + "";
                showpvn.setText(getResources().getString(R.string.nowpower) + " 0.0 W" + "\n"
                        + getResources().getString(R.string.u_v_ls) + " " + power_kwh + " " + getResources().getString(R.string.kwh));
            }

            // Read after the display is filled; onResume uses it for the first state request.
            Index = b.getInt("Index");
            zigbeemac = b.getString("zigbeeMac");
            type = b.getInt("Type");

        }
    }

    private CustomProgressDialog progressDialog = null;

    /**
     * The dialog and its message are created only once; later calls while one exists reuse it with
     * its old message.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Clearing the reference makes the next start build a new dialog with the new message.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_plug:

                // Flips isopen, writes it to the device object and sends the new state, so a plug
                // believed on is sent off and one believed off is sent on.
                if (isopen) {
                    isopen = false;
                    device.setSwitch_(isopen);
                    String s = ZigbeeGW.SetZigbeeGW_Plug(Index, 1, false);
                    ZgwManage.getInstance().sendData(s, null, mac);
                } else {
                    isopen = true;
                    device.setSwitch_(isopen);
                    String s = ZigbeeGW.SetZigbeeGW_Plug(Index, 1, true);
                    ZgwManage.getInstance().sendData(s, null, mac);
                }
                startProgressDialog(getResources().getString(R.string.sending));
                break;
            // Opens the custom time screen for this gateway mac; its row is hidden in initData.
            case R.id.add_delay:
                Bundle bundle = new Bundle();
                bundle.putSerializable("plug-power", "Power");
                bundle.putSerializable(Constants.Metering_Socket, "MeteringSocket");
                bundle.putSerializable("device-mac", mac);
                Intent intent = new Intent();
                intent.setClass(v.getContext(), PlugCustomTime.class);
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);
                break;
            // Here "device-mac" carries the zigbee mac and "gateway-mac" the gateway mac, unlike
            // the extras this screen received, where "device-mac" was the gateway.
            case R.id.open_Electricity:
                //耗电量
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("gateway-mac", mac);// 网关号
                bundle2.putSerializable("device-mac", zigbeemac);//zigbeemac
                bundle2.putSerializable("device-type", 68);
                Intent intelctricity = new Intent();
                intelctricity.putExtras(bundle2);
                intelctricity.setClass(v.getContext(), ZigbeeElectricityActivity.class);
                v.getContext().startActivity(intelctricity);
                break;
            default:
                break;
        }
    }

}
