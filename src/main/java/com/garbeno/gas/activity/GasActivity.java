/*
 * Shows live gas readings and manipulator status for the one device whose MAC arrives in the
 * "device-mac" extra, and runs a press-and-hold self-check on the progress ring. On creation it
 * registers for pipe and connection broadcasts, looks up the device, shows a connecting dialog,
 * connects, and asks for current data; each resume asks again. Payloads for the matching MAC go
 * through parseJSON, which tries several payload shapes and posts Bundles to mHandler, and
 * mHandler updates the texts, images and ring colour on the main thread. Holding the ring feeds 40
 * ms ticks into addhandler until progress reaches 100, then sends the self-check command and
 * starts ThreadShow blinking through handlerb until a result or warm-up reply clears isTwinkle.
 * The value, isTwinkle and stGas fields are written from both the main thread and worker threads.
 */
package com.garbeno.gas.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jiongbull.jlog.JLog;
import com.garbeno.AirChartActivity;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.gas.modle.GasData;
import com.garbeno.gas.modle.GasDatabean;
import com.garbeno.gas.modle.GasmData;
import com.garbeno.gas.widget.AutoTextView;
import com.garbeno.gas.widget.BlurBehind;
import com.garbeno.gas.widget.OnBlurCompleteListener;
import com.garbeno.gas.widget.shadowviewhelper.ShadowProperty;
import com.garbeno.gas.widget.shadowviewhelper.ShadowViewHelper;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.loading.CircularProgressBar;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Each new instance also adds itself to CloseActivityClass.activityList, stores itself in the
 * static instance field and replaces the static devicesend, so those shared references always
 * point at the screen created most recently.
 */
public class GasActivity extends SwipeBackActivity {
    private ImageButton btnback;// 返回
    private ImageButton btnok;// 拓展
    private TextView title;// 标题
    private ImageView imageGas;
    private ImageView imgGasTip;
    private TextView tvGasData;// 空气质量值
    private TextView tvGasTemp;
    private TextView tvGasAlarm;// 空气质量标识
    private TextView tvGasPPM;
    private ScrollView slGasbg;// 整个背景ScrollView
    /**
     * Runs the rotating tip text and the delayed cancel notice after an early release; onDestroy
     * removes every callback and message queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Only runnableg posts to this handler.
     */
    private Handler mhandler = new Handler();
    /**
     * count indexes arrList and counts indexes gList, each taken modulo the list size, so both
     * simply keep growing.
     */
    private int count = 0;
    private int counts = 0;
    /**
     * Filled with six tip strings by getData and with fifteen colours by getclorData.
     */
    private List<String> arrList = new ArrayList<String>();
    private List<Integer> gList = new ArrayList<Integer>();
    /**
     * Treated as dp and converted to pixels each time runnableg runs.
     */
    private static final int ANIMATIONEACHOFFSET = 100;
    /**
     * Gates the broadcast receiver: it is false from onPause until the next onResume and after
     * onDestroy, and broadcasts arriving then are dropped, not queued.
     */
    private boolean isresume = true;
    public static Devicesetmanage devicesend;// 设备控制
    public static GasActivity instance = null;
    private ImageView imageHand;
    private ImageView imageIsConnetHand;
    private TextView tvIsConnetHand;
    private TextView tvIsOpenHand;
    private ImageView imageLine;
    private AutoTextView autoTextView;
    /**
     * Holds the latest gas value as text for the chart and more screens; until the first reading
     * arrives they receive the one-space placeholder.
     */
    private String stGas = " ";// 记录传递给图表的值
    private String stTemp = " ";
    /**
     * Last raw pipe payload, stored before the MAC check, so it may come from a different device.
     */
    byte[] pipeData;
    private boolean isRegisterBroadcast = false;
    private Device device;// 当前设备
    private CircularProgressBar circularProgressBar;
    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView sets device and devicesend, which later steps use; getData fills
        // arrList before initEven starts the tip rotation; and initEven assigns
        // circularProgressBar, which the handlers and parseJSON draw on.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gas);
        CloseActivityClass.activityList.add(this);
        regFilter();
        initView();
        getData();
        getclorData();
        initEven();
        initTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the receiver ignore every broadcast while the screen is not in front.
        isresume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first open sends the data request twice:
        // once from initView through XlinkAgent and once here.
        upDateTemp();
        isresume = true;
    }

    /**
     * 请求设备当前的气体数据
     */
    private void upDateTemp() {
        // The send runs on a worker thread so the device call does not block the main thread; any
        // reply comes back through the broadcast receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                devicesend.sendData(
                        GasJson.GetDeviceGasDate().getBytes(), null,
                        GasActivity.this.device.getXDevice()
                );
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
        // Unregisters only when regFilter ran, since unregistering a receiver that was never
        // registered throws.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Clearing isTwinkle ends the ThreadShow loop once its current three-step round finishes.
        isTwinkle = false;
        isresume = false;
        // Removes the pending tip rotation and any cancel notice still queued on handler.
        handler.removeCallbacksAndMessages(null);
        stopProgressDialog();
    }

    // 注册广播
    private void regFilter() {
        // Both pipe actions carry payloads and are handled the same way; the other three only
        // close the dialog and sometimes show a short notice.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
        myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
        // The flag is set before the registration call, so onDestroy will try to unregister even
        // if that call fails.
        isRegisterBroadcast = true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While paused even the connection results are ignored, so the connecting dialog stays
            // up until a later broadcast or onDestroy.
            if (!isresume) {
                return;
            }
            String action = intent.getAction();
            // Both pipe branches check this MAC so that payloads from other devices are never
            // parsed here.
            String macs = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                try {
                    // Java guarantees UTF-8 support, so this catch never runs in practice.
                    String res = new String(data, "UTF-8");
                    // Comparing from the device side means a missing "device-mac" extra simply
                    // fails the check.
                    if (device.getMacAddress().equals(macs)) {
                        parseJSON(res);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                pipeData = data;
                try {
                    String res = new String(data, "UTF-8");
                    if (device.getMacAddress().equals(macs)) {
                        parseJSON(res);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            } else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
                // Any connection outcome or send timeout closes the connecting dialog opened in
                // initView.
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
     * Created on the main thread, so it applies each parsed Bundle to the views there; only what
     * == 1 is handled. Bundle.getInt returns 0 for an absent key, so fields missing from a message
     * read as 0.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Manipulator-only messages store "temp" as a null String, and getInt on a key
                    // holding a non-int value also returns 0.
                    int temp = msg.getData().getInt("temp");
                    int gas = msg.getData().getInt("gas");
                    int gasAlarm = msg.getData().getInt("gasAlarm");
                    // A manipulator-only message carries no gas reading and leaves it as shown.
                    if (msg.getData().containsKey("gas")) {
                    // stTemp receives the alarm level, not the temperature.
                    stGas = gas + "";
                    stTemp = gasAlarm + "";
                    tvGasData.setText(gas + "");
                    if (temp != 0) {
                        if (temp / 100 < 100) {
                        }
                    }
                    // Alarm level 0 shows normal, green; 1 slight, yellow; 2 serious, red; each
                    // sets the ring to full. Any other level leaves the previous display
                    // unchanged.
                    switch (gasAlarm) {
                        case 0:
                            tvGasAlarm.setText(getResources().getString(
                                    R.string.Gas_Normal));
                            imageGas.setImageResource(R.drawable.gas_g);
                            circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_g));
                            circularProgressBar.setProgress(100);

                            break;
                        case 1:
                            tvGasAlarm.setText(getResources().getString(
                                    R.string.Gas_Slight));
                            imageGas.setImageResource(R.drawable.gas_y);
                            circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_y));
                            circularProgressBar.setProgress(100);
                            break;
                        case 2:
                            tvGasAlarm.setText(getResources().getString(
                                    R.string.Gas_Serious));
                            imageGas.setImageResource(R.drawable.gas_red);
                            circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_r));
                            circularProgressBar.setProgress(100);
                            break;

                        default:
                            break;
                    }
                    }
                    // Only messages that carry a non-empty language update the manipulator area;
                    // gas-only messages have no language key, so getString returns null and this
                    // part is skipped.
                    String language = msg.getData().getString("language");
                    if (!Utils.isEmptyString(language)) {
                        int handonoff = msg.getData().getInt("handonoff");// 机械手状态
                        int beepsounlevel = msg.getData().getInt(
                                "beepsounlevel");// 蜂鸣器音量
                        // States 2 and 3 change only the connection text, icon and line; the hand
                        // image keeps whatever the last on/off state set.
                        switch (handonoff) {
                            // 机械手状态(0-关;1-开;2-未连接;3-连接中)
                            case 0:
                                tvIsOpenHand.setVisibility(View.VISIBLE);
                                tvIsConnetHand.setVisibility(View.GONE);
                                tvIsOpenHand.setText(getResources().getString(
                                        R.string.Gas_Manipulator_off));
                                imageIsConnetHand
                                        .setImageResource(R.drawable.gas_connect_successfully);
                                imageLine
                                        .setImageResource(R.drawable.gas_connection_line);
                                imageHand
                                        .setImageResource(R.drawable.gas_self_check_hand_off);
                                break;
                            case 1:
                                tvIsOpenHand.setVisibility(View.VISIBLE);
                                tvIsConnetHand.setVisibility(View.GONE);
                                tvIsOpenHand.setText(getResources().getString(
                                        R.string.Gas_Manipulator_on));
                                imageIsConnetHand
                                        .setImageResource(R.drawable.gas_connect_successfully);
                                imageLine
                                        .setImageResource(R.drawable.gas_connection_line);
                                imageHand
                                        .setImageResource(R.drawable.gas_self_check_hand_on);
                                break;
                            case 2:
                                tvIsConnetHand.setVisibility(View.VISIBLE);
                                tvIsOpenHand.setVisibility(View.GONE);
                                tvIsConnetHand
                                        .setText(getResources()
                                                .getString(
                                                        R.string.Gas_Manipulator_not_connected));
                                imageIsConnetHand
                                        .setImageResource(R.drawable.gas_connection_fail);
                                imageLine
                                        .setImageResource(R.drawable.gas_no_connection_line);
                                break;
                            case 3:
                                tvIsConnetHand.setVisibility(View.VISIBLE);
                                tvIsOpenHand.setVisibility(View.GONE);
                                tvIsConnetHand
                                        .setText(getResources()
                                                .getString(
                                                        R.string.Gas_Manipulator_connecting));
                                imageIsConnetHand
                                        .setImageResource(R.drawable.gas_connect_successfully);
                                imageLine
                                        .setImageResource(R.drawable.gas_connection_line);
                                break;

                            default:
                                break;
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
     * value is the self-check hold progress from 0 to 100; isTwinkle keeps ThreadShow blinking,
     * and is set from the UI thread, the sender thread and parseJSON.
     */
    private int value = 0;
    private boolean isTwinkle = false;
    /**
     * Paints the ring for blink step 0 red, 1 yellow, 2 green; other codes are ignored.
     */
    Handler handlerb = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 自检闪烁
                case 0:
                    circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_r));
                    break;
                case 1:
                    circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_y));
                    break;
                case 2:
                    circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_g));
                    break;
            }
        }
    };

    /**
     * Receives one message per executor tick, with the touched view id as what; only the ring's id
     * does anything.
     */
    private Handler addhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int viewId = msg.what;

            switch (viewId) {
                // 长按自检进度
                case R.id.circleProgress_gas:
                    // Each tick adds 1 to value, so at one tick every 40 ms a full hold from 0
                    // takes about 100 × 40 = 4000 ms before the command is sent.
                    if (value < 100) {
                        value++;
                        circularProgressBar.setProgress(value);

                    } else {
                        // Sent from a worker thread; blinking starts only if sendData reports
                        // success, and the blinking then runs until parseJSON or a new touch
                        // clears isTwinkle.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JLog.i("满了发送");
                                boolean isok = devicesend.sendData(
                                        GasJson.SetGasCheck(1).getBytes(),
                                        null,
                                        device.getXDevice()
                                );
                                if (!isok) {
                                    isTwinkle = false;
                                } else {
                                    isTwinkle = true;
                                    new Thread(new ThreadShow()).start();
                                }
                            }
                        }).start();
                        // Runs right away without waiting for the send, and resets value to 0;
                        // that is why the release that follows sees 0 and shows no cancel notice.
                        stopAddOrSubtract();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Steps through red, yellow and green with 800 ms sleeps. isTwinkle is checked only between
     * rounds, so after it is cleared up to three more colour changes, about 2.4 s, can still
     * arrive.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            while (isTwinkle) {
                for (int i = 0; i < 3; i++) {
                    Utils.sleepThread(800);
                    Message msg = new Message();
                    msg.what = i;
                    handlerb.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 接收到网络数据
     *
     * @param res :从网络上接收到的原始json数据
     */
    private void parseJSON(String res) {
        try {
            // A payload whose RC is 0 means the device is still warming up: blinking stops, a
            // notice shows and nothing else is parsed. A missing RC throws here and parsing
            // carries on below.
            JSONObject jsons = new JSONObject(res);
            int reint = jsons.getInt("RC");
            if (reint == 0) {
                isTwinkle = false;
                XlinkUtils.shortTips(this.getString(R.string.Itswarmingup));
                return;
            }
        } catch (Exception e1) {
        }

        // serializeNulls only changes JSON output, so it has no effect on the fromJson calls
        // below.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // 气体数据与机械手状态
        try {
            // The blocks below are independent. Each one that parses and finds all its fields
            // posts its own message, and a failure, such as a null part causing an exception, only
            // skips that block. One payload can therefore produce several updates.
            GasData Gasdate = gson.fromJson(res, GasData.class);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("gas", Gasdate.getPL().getData().getGAS());
            bundle.putInt("gasAlarm",
                    Gasdate.getPL().getData().getGASAlarm());
            bundle.putInt("temp", Gasdate.getPL().getData().getTemp());
            bundle.putInt("beepsounlevel", Gasdate.getPL().getMData()
                    .getBeepsoundlevel());
            bundle.putInt("handonoff", Gasdate.getPL().getMData()
                    .getHandonoff());
            bundle.putString("language", Gasdate.getPL().getMData()
                    .getLanguage());
            message.setData(bundle);
            mHandler.sendMessage(message);
            message.what = 1;
        } catch (Exception e) {
        }

        // 机械手状态
        try {
            // Manipulator-only shape: there is no gas key, so mHandler leaves the gas display
            // alone.
            GasmData Gasdate = gson.fromJson(res, GasmData.class);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("beepsounlevel", Gasdate.getPL().getMData()
                    .getBeepsoundlevel());
            bundle.putInt("handonoff", Gasdate.getPL().getMData()
                    .getHandonoff());
            bundle.putString("language", Gasdate.getPL().getMData()
                    .getLanguage());
            bundle.putString("temp", null);
            message.setData(bundle);
            mHandler.sendMessage(message);
            message.what = 1;
        } catch (Exception e) {
        }

        // 气体数据
        try {
            // Gas-only shape: no language is put in the Bundle, so mHandler skips the manipulator
            // area.
            GasDatabean Gasdatebean = gson.fromJson(res, GasDatabean.class);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("gas", Gasdatebean.getPL().getData().getGAS());
            bundle.putInt("gasAlarm", Gasdatebean.getPL().getData()
                    .getGASAlarm());
            bundle.putInt("temp", Gasdatebean.getPL().getData().getTemp());
            message.setData(bundle);
            mHandler.sendMessage(message);
            message.what = 1;
        } catch (Exception e) {
        }

        // 机械手状态再解析一次
        try {
            // Reads the manipulator values straight from the JSON for payloads the model classes
            // above do not cover; the key names here are matched exactly, including capitalised
            // "Handonoff".
            JSONObject json = new JSONObject(res);
            JSONObject pl = json.getJSONObject("PL");
            JSONObject sub = pl.getJSONObject("2.1.1.9.248");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("beepsounlevel", sub.getInt("beepsoundlevel"));
            bundle.putInt("handonoff", sub.getInt("Handonoff"));
            bundle.putString("language", sub.getString("language"));
            bundle.putString("temp", null);
            message.setData(bundle);
            mHandler.sendMessage(message);
            message.what = 1;
        } catch (Exception e) {
        }

        // 解析 2.1.1.9.245(自检结果)
        try {
            // A self-check result under PL ends blinking: 0 turns the ring green with the normal
            // notice, and any other number turns it red with the fault notice.
            String faultCode = "2.1.1.9.245";// 自检
            JSONObject json = new JSONObject(res);
            JSONObject pl = json.getJSONObject("PL");
            int getMsg = pl.getInt(faultCode);
            isTwinkle = false;
            if (getMsg == 0) {
                circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_g));
                XlinkUtils.shortTips(getResources().getString(R.string.Gas_Normals));
            } else {
                circularProgressBar.setColor(getResources().getColor(R.color.gas_image_color_r));
                XlinkUtils
                        .shortTips(getResources().getString(R.string.Gas_Fault));
            }
        } catch (Exception e) {
        }

    }

    /**
     * 绑定界面事件
     */
    private void initEven() {
        // A delay of 0 still waits for the next main-loop turn, so the first tip appears after
        // onCreate has finished.
        handler.postDelayed(runnable, 0);
        title.setText(device.getDevicename());
        tvGasTemp.setText(getResources().getString(R.string.Long_press_self_chek));

        // Blurs the current screen first and opens the tip screen without animation only when the
        // blur reports completion.
        imgGasTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BlurBehind.getInstance().execute(GasActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(GasActivity.this,
                                GasTipActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });

            }
        });

        // Returns false so the button still receives its normal touch handling; the image swap on
        // down and up gives the press feedback.
        btnback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnback.setImageResource(R.drawable.top_back);
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    btnback.setImageResource(R.drawable.top_back1);
                }

                return false;
            }
        });

        btnok.setImageResource(R.drawable.um_more_pressed);
        // Passes the MAC and the latest gas text; stGas is whatever the last reading set.
        btnok.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnok.setImageResource(R.drawable.um_more_normal);
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    btnok.setImageResource(R.drawable.um_more_pressed);
                    Intent intent = new Intent();
                    intent.putExtra("device-mac", device.getMacAddress());
                    intent.putExtra("stGas", stGas);
                    intent.setClass(GasActivity.this, GasMoreActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });

        // Opens the chart for this device with type 6 and the current gas text.
        imageGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentgas = new Intent();
                intentgas.putExtra("device-mac", device.getMacAddress());
                intentgas.putExtra("air-type", 6);
                intentgas.putExtra("air-data", stGas);
                intentgas.setClass(GasActivity.this, AirChartActivity.class);
                startActivity(intentgas);
            }
        });
        tvGasAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Found here rather than in initView, so any code that paints the ring must run after
        // initEven.
        circularProgressBar = (CircularProgressBar) findViewById(R.id.circleProgress_gas);
        circularProgressBar.setProgress(100);
        circularProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new press restarts progress from 0 and stops any blinking from an earlier
                // check.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    value = 0;
                    isTwinkle = false;
                    updateAddOrSubtract(v.getId());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release between 1 and 98 counts as cancelled: after 1 s a notice shows and
                    // the ring animates back to full. value is 0 when the check completed, because
                    // stopAddOrSubtract reset it.
                    if (value < 99 && value != 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                XlinkUtils.shortTips(GasActivity.this.getString(R.string.Cancel_self_check));
                                int animationDuration = 100;
                                circularProgressBar.setProgressWithAnimation(100, animationDuration);
                            }
                        }, 1000);
                    }
                    stopAddOrSubtract();
                }
                // Returning true consumes the press, which keeps the ring receiving the matching
                // ACTION_UP.
                return true;
            }
        });

    }

    private ScheduledExecutorService scheduledExecutor;

    /**
     * Starts a new single-thread scheduler on every press; its task only posts messages, so all
     * view changes stay on the main thread in addhandler.
     */
    private void updateAddOrSubtract(int viewId) {
        final int vid = viewId;
        // The task first runs at once and then every 40 ms after the previous run ends.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = vid;
                addhandler.sendMessage(msg);
            }
        }, 0, 40, TimeUnit.MILLISECONDS);
    }

    /**
     * Calling it twice is harmless, because the null check skips the second call. shutdownNow
     * stops future ticks, but messages already posted to addhandler are still delivered.
     */
    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            value = 0;
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * Besides finding the views, this picks the device and starts the connection, so it must run
     * before anything that uses device or devicesend.
     */
    private void initView() {
        imageGas = (ImageView) this.findViewById(R.id.image_gas);// 气质质量图片
        imgGasTip = (ImageView) this.findViewById(R.id.image_gastip);// 气质质量tip图片
        imageHand = (ImageView) this.findViewById(R.id.image_Hand);// 手臂图片
        imageIsConnetHand = (ImageView) this
                .findViewById(R.id.image_isConnetHand);// 手臂连接图片
        imageLine = (ImageView) this.findViewById(R.id.image_line);// 手臂线的图片
        autoTextView = (AutoTextView) this.findViewById(R.id.autoTextView);
        title = (TextView) this.findViewById(R.id.hd_title);// 标题

        btnback = (ImageButton) this.findViewById(R.id.zigbee_back);
        btnok = (ImageButton) this.findViewById(R.id.zigbee_ok);
        tvGasAlarm = (TextView) this.findViewById(R.id.tv_gasAlarm);// 气质质量醒目字样
        tvIsConnetHand = (TextView) this.findViewById(R.id.tv_isConnetHand);// 手臂连接的醒目字样
        tvGasData = (TextView) this.findViewById(R.id.tv_gasData);
        tvGasTemp = (TextView) this.findViewById(R.id.tv_gasTemp);
        tvGasPPM = (TextView) this.findViewById(R.id.tv_gasPPM);
        tvIsOpenHand = (TextView) this.findViewById(R.id.tv_isOpenHand);// 手臂打开的醒目字样
        slGasbg = (ScrollView) this.findViewById(R.id.sl_gasbg);// 整个背景的ScrollView
        devicesend = new Devicesetmanage();// 初始化设备控制
        // Requires the caller to pass extras with "device-mac"; the device is then looked up by
        // that MAC in DeviceManage.
        String mac = this.getIntent().getExtras().getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);
        // The dialog stays up until a connection broadcast or onDestroy closes it.
        this.startProgressDialog(this.getResources().getString(R.string.connecting_network));
        // 重连在线设备
        devicesend.connectDevice(device.getXDevice());
        // Asks for current data right away through XlinkAgent directly, not through devicesend;
        // the reply comes back as a pipe broadcast.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                XlinkAgent.getInstance().sendPipeData(device.getXDevice(),
                        GasJson.GetDeviceGasDate().getBytes(), null);
            }
        });
        thread.start();
        ImageView img_new = (ImageView) this.findViewById(R.id.img_new);
        // Shows the marker only when the device reports isIsupdevice as true.
        if (device.isIsupdevice()) {
            img_new.setVisibility(View.VISIBLE);
        } else {
            img_new.setVisibility(View.GONE);
        }
        instance = this;
    }

    /**
     * 根据返回码关闭进度框并提示
     *
     * @param code 返回码
     */
    private void ShowTip(int code) {
        // Return code 0 only closes the dialog; -100 and 10 close it and show the timeout or
        // offline notice; any other code leaves the dialog showing.
        switch (code) {

            case 0:
                this.stopProgressDialog();
                break;
            case -100:
                this.stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
                break;
            case 10:
                this.stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.Deviceoffline));
                break;

            default:
                break;
        }
    }

    private CustomProgressDialog progressDialog = null;

    /**
     * The message is set only when the dialog is created, so a second call while one exists shows
     * the old text.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Nulling the field lets the next start create a fresh dialog with its own message.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * initTheme() 方法说明：沉侵式主题
     */
    private void initTheme() {
        // Translucent status bars exist from API 19 onward; the tint manager then colours the area
        // behind them transparent.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(getResources().getColor(R.color.transparency));

		/*
         * 向左滑动finish Activity
		 */
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears only the translucent-status bit, keeping every other window flag, then writes
     * the attributes back so the window applies them.
     */
    @SuppressWarnings("deprecation")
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

    /**
     * Shows the next tip every 3 s. It reposts itself before touching the view, so an exception in
     * the text update is logged and the rotation still goes on; for example, count 7 shows tip 7 %
     * 6 = 1.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {

                handler.postDelayed(this, 3000);
                autoTextView.next();
                autoTextView.setText(arrList.get(count % arrList.size()));
                count++;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reposts itself every 100 ms and redraws the shadow around the gas image with the next colour
     * from gList. With fifteen entries a full cycle takes 1.5 s; counts 14 and 15 map to entries
     * 14 and 0.
     */
    Runnable runnableg = new Runnable() {
        @Override
        public void run() {
            try {

                mhandler.postDelayed(this, 100);
                float r = Utils.dip2px(GasActivity.this, ANIMATIONEACHOFFSET);
                ShadowViewHelper
                        .bindShadowHelper(
                                new ShadowProperty()
                                        .setShadowColor(
                                                gList.get(counts
                                                        % gList.size()))
                                        .setShadowRadius(
                                                Utils.dip2px(
                                                        GasActivity.this, 15)),
                                findViewById(R.id.image_gas),
                                getResources().getColor(R.color.whitecc), r, r);

                counts++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Six tip strings, shown in this order by runnable.
     */
    private void getData() {
        arrList.add(getResources().getString(R.string.Gas_tips1));
        arrList.add(getResources().getString(R.string.Gas_tips2));
        arrList.add(getResources().getString(R.string.Gas_tips3));
        arrList.add(getResources().getString(R.string.Gas_tips4));
        arrList.add(getResources().getString(R.string.Gas_tips5));
        arrList.add(getResources().getString(R.string.Gas_tips6));

    }

    /**
     * The entries after the eighth repeat the first seven in reverse, so runnableg walks forward
     * to the middle entry and then back to the first one.
     */
    private void getclorData() {
        gList.add(getResources().getColor(R.color.white11));
        gList.add(getResources().getColor(R.color.white22));
        gList.add(getResources().getColor(R.color.white44));
        gList.add(getResources().getColor(R.color.white88));
        gList.add(getResources().getColor(R.color.whiteaa));
        gList.add(getResources().getColor(R.color.whitebb));
        gList.add(getResources().getColor(R.color.whitec0));
        gList.add(getResources().getColor(R.color.whitecc));
        gList.add(getResources().getColor(R.color.whitec0));
        gList.add(getResources().getColor(R.color.whitebb));
        gList.add(getResources().getColor(R.color.whiteaa));
        gList.add(getResources().getColor(R.color.white88));
        gList.add(getResources().getColor(R.color.white44));
        gList.add(getResources().getColor(R.color.white22));
        gList.add(getResources().getColor(R.color.white11));
    }
}
