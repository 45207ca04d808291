/*
 * Shows and changes the language setting of a gas alarm device. onCreate reads the device MAC and
 * the current choice from the intent extras, marks that choice, shows a progress dialog and sends
 * a language query on a worker thread through GasActivity.devicesend. Replies arrive as
 * broadcasts, and payloads from the matching MAC go to JsonAnalysis, which closes the dialog and
 * moves the check mark and `choice`. Tapping a row shows the dialog and sends a set-language
 * command, and the answer comes back by the same broadcast path. Connection-fail and send-timeout
 * broadcasts close the dialog and show a short tip.
 */
package com.garbeno.gas.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * 气敏报警语言设置界面
 */

public class GasLanguageActiviy extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout setLayout; // 设置界面

    private RelativeLayout cNRe;
    private RelativeLayout uSRe;
    private TextView cN;
    private TextView uS;
    private ImageView imgCN; // 当前选中标识
    private ImageView imgUS;

    private TextView title; // 标题栏标题
    private ImageButton btnback; // 标题栏返回按钮
    private ImageButton btnok; // 标题栏完成按钮

    /**
     * Set to 1 when CN is marked and 0 when US is marked; any value other than 1 shows the US
     * mark.
     */
    private int choice; // 语言选中标识

    private RelativeLayout themetable;

    private Device device;
    /**
     * Receives each pipe payload before the MAC check, so it can hold data from another device.
     */
    byte[] pipeData; // 管道数据

    /**
     * Set before registering and checked in onDestroy so that unregister only runs after
     * regFilter.
     */
    private boolean isRegisterBroadcast = false;

    /**
     * Null whenever no dialog is held: startProgressDialog creates it lazily and
     * stopProgressDialog dismisses it and clears it, so repeated stops are harmless.
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_choice);

        // initView must run first because the later steps use its views, and initEven loads
        // `device`, which the query thread needs.
        initView();
        initEven();
        initTheme();
        regFilter();

        // The dialog stays up until a reply is parsed or a connection-fail or timeout broadcast
        // arrives.
        startProgressDialog(getResources().getString(R.string.sending));

        Thread getTHPThread = new Thread(new GetLanguageThread());
        getTHPThread.start();

    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
        if (isRegisterBroadcast)
            unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The five actions registered here are the only ones onReceive handles.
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

    /**
     * 自定义广播接收器 - 接收管道数据 以及子设备等
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The sender's MAC is compared with `device` so that replies from other devices are
            // ignored.
            String macs = intent.getStringExtra("device-mac");

            // Both pipe actions are handled the same way: the bytes are decoded as UTF-8 and
            // parsed only for the matching MAC.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) { // 数据是透传回来的
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                String res;
                try {
                    res = new String(data, "UTF-8");
                    if (device.getMacAddress().equals(macs))
                        JsonAnalysis(res, macs);
                } catch (UnsupportedEncodingException e) {
                }
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                try {
                    String res = new String(data, "UTF-8");
                    if (device.getMacAddress().equals(macs))
                        JsonAnalysis(res, macs);
                } catch (UnsupportedEncodingException e) {
                }
            } else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
                stopProgressDialog();
            } else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
            } else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
            }
        }
    };

    /**
     * 透传json数据解析
     *
     * @param res
     * @param macs
     */
    private void JsonAnalysis(String res, String macs) {
        // An integer RC of 0 shows the warming-up tip and leaves the mark unchanged; a missing or
        // non-integer RC throws, which is ignored, and parsing continues.
        try {
            int rc = new JSONObject(res).getInt("RC");
            if (rc == 0) {
                stopProgressDialog();
                XlinkUtils.shortTips(getString(R.string.Itswarmingup));
                return;
            }
        } catch (Exception e) {
        }

        // A message from this device that carries neither language key keeps the current mark.
        String language = choice == 1 ? "CN" : "US";
        // Push form: PL, then the object under "2.1.1.9.248", then its "language" string; the
        // dialog closes only if every step succeeds.
        try { // 语言发生改变 -推送
            language = new JSONObject(res).getJSONObject("PL").getJSONObject("2.1.1.9.248").getString("language");
            //解析到数据
            stopProgressDialog(); // 活动关闭对话框
        } catch (Exception e) {
        }

        // Response form: a string directly under PL at "2.1.1.9.247". It runs after the push form,
        // so if both keys are present this value wins.
        try { // 语言发生改变 - 回应
            language = new JSONObject(res).getJSONObject("PL").getString("2.1.1.9.247");
            //解析到数据
            stopProgressDialog(); // 活动关闭对话框
        } catch (Exception e) {
        }


        // Only the exact string "CN" selects Chinese, for example "CN" sets choice 1. "US" or any
        // other value sets choice 0.
        if (language.equals("CN")) {
            imgCN.setVisibility(View.VISIBLE);
            imgUS.setVisibility(View.GONE);
            choice = 1;
        } else {
            imgCN.setVisibility(View.GONE);
            imgUS.setVisibility(View.VISIBLE);
            choice = 0;
        }
    }

    private void initEven() {
        cNRe.setOnClickListener(this);
        uSRe.setOnClickListener(this);

        // 上个页面传递过来的数据
        Bundle b = this.getIntent().getExtras();
        // The starting intent must carry extras, and the MAC looks up the Device used for every
        // send.
        String mac = b.getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);

        cN.setText(this.getResources().getString(R.string.CN));
        uS.setText(this.getResources().getString(R.string.US));
        // 初始化标题栏内容
        title.setText(this.getResources().getString(R.string.Language_set));

        // Bundle.getInt returns 0 when "Choice" is absent, so the US mark is the default.
        choice = b.getInt("Choice");

        if (choice == 1) {
            imgCN.setVisibility(View.VISIBLE);
            imgUS.setVisibility(View.GONE);
        } else {
            imgCN.setVisibility(View.GONE);
            imgUS.setVisibility(View.VISIBLE);
        }

        // 返回按钮
        btnback.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The pressed image shows on down; on up the activity finishes with a slide
                // animation. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    btnback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });

        // No save step exists because each tap sends its command at once.
        btnok.setVisibility(View.GONE);  // 保存按钮
    }

    private void initTheme() {
        themetable = (RelativeLayout) this.findViewById(R.id.theme_table);
        setLayout = (RelativeLayout) this.findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(GasLanguageActiviy.this);
        // The title bar, the page layout and the status-bar tint below all use the same theme
        // color.
        themetable.setBackgroundColor(getResources().getColor((ThemeUtils.changeTheme(currentTheme))));
        setLayout.setBackgroundColor(getResources().getColor((ThemeUtils.changeTheme(currentTheme))));
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource((ThemeUtils.changeTheme(currentTheme)));
        // 设置侧滑
        setEdgeFromLeft();
        // disable the right out animation
        setOverrideExitAniamtion(false);
    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this bit is set or cleared; the other window flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        // 该界面的布局文件
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);

        cNRe = (RelativeLayout) findViewById(R.id.CN_re);
        cN = (TextView) findViewById(R.id.CN);
        imgCN = (ImageView) findViewById(R.id.img_CN);
        uSRe = (RelativeLayout) findViewById(R.id.US_re);
        uS = (TextView) findViewById(R.id.US);
        imgUS = (ImageView) findViewById(R.id.img_US);

        title = (TextView) findViewById(R.id.zigbee_title);
        btnback = (ImageButton) findViewById(R.id.zigbee_back);
        btnok = (ImageButton) findViewById(R.id.zigbee_ok);


    }

    /**
     * 开启对话框
     *
     * @param message
     */
    private void startProgressDialog(String message) {
        // The message is applied only when a new dialog is created, so a call while one is held
        // reshows the old text.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /**
     * 关闭对话框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The mark is not moved here; it changes only when the device's reply reaches
        // JsonAnalysis.
        switch (v.getId()) {
            case R.id.CN_re:       // 设置-中文简体
                startProgressDialog(getResources().getString(R.string.sending));
                GasActivity.devicesend.sendData(GasJson.SetGasLanguage("CN").getBytes(), null, device.getXDevice());
                break;
            case R.id.US_re:  // 设置-英文
                startProgressDialog(getResources().getString(R.string.sending));
                GasActivity.devicesend.sendData(GasJson.SetGasLanguage("US").getBytes(), null, device.getXDevice());
                break;

            default:
                break;
        }
    }

    /**
     * 线程 -  获取语言
     */
    class GetLanguageThread implements Runnable {
        @Override
        public void run() {
            // Queries the same key that the push branch of JsonAnalysis reads, and sends it off
            // the UI thread.
            String TempAlarmMessage = GasJson.GetGasMessage("2.1.1.9.248");
            GasActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
        }
    }

    /**
     * 该handler用于处理修改界面的任务
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0x01 carries a "language" string in its data bundle. It always closes the
            // dialog, and a null or empty value leaves the mark and `choice` unchanged.
            switch (msg.what) {
                case 0x01:
                    stopProgressDialog();  // 关闭dialog
                    String language = msg.getData().getString("language");
                    if (language != null && !language.equals("")) {
                        // As in JsonAnalysis, only "CN" selects Chinese, and any other non-empty
                        // value selects US.
                        if (language.equals("CN")) {  // 中文
                            imgCN.setVisibility(View.VISIBLE);
                            imgUS.setVisibility(View.GONE);
                            choice = 1;
                        } else {
                            imgCN.setVisibility(View.GONE);
                            imgUS.setVisibility(View.VISIBLE);
                            choice = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


}
