/*
 * Finds one device, identified by the MAC and device type passed in the intent extras, and adds it
 * to the local device list. A timer repeats a product-ID scan every 500 ms until a scan result
 * matches the MAC. Meanwhile, a 12-second countdown drives the progress bar and then closes the
 * screen with a success or error tip, depending on isAdd. A match stores the device and posts
 * message 2, so the handler sends it to the HTTP service; it then connects, setting an access key
 * first when needed. On connect, a type-specific query is sent over the pipe, and the send result
 * is logged.
 */
package com.garbeno;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.json.GasJson;
import com.garbeno.json.Json;
import com.garbeno.json.RemoteJson;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Utils;
import com.garbeno.view.loading.LovelyProgressBar;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 设备连接类
 */
public class ScanningDevice2 extends Activity {

    /**
     * Raised by one on each 100 ms countdown tick, so it passes 99 well before the 12-second end.
     */
    private int progress = 0;//默认显示一进度值
    /**
     * Set only by a scan result whose MAC matches; handler case 2 reads it.
     */
    private Device dev;
    private LinearLayout socketControlLayout;
    /**
     * Set to true on a match; it stops further scans from the timer task and picks the success
     * branch when the countdown ends.
     */
    private boolean isAdd = false;
    private TextView textView1;
    private ImageView imageView1;
    private int deviceType;
    private String prouctid;//产品ID
    private String deviceMac;
    private boolean isRun;
    private LovelyProgressBar loadbar;
    private Timer timethread = new Timer();
    /**
     * Exceptions are swallowed because an uncaught exception in a TimerTask would end the Timer's
     * thread and stop all later scans.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                if (!isAdd)
                    setScanning();
            } catch (Exception e) {
            }
        }
    };
    private boolean isRegisterBroadcast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_device);
        initData();   //获取相应的参数
        initView();
        initEvent();
        initTheme();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isRun = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getApp().setCurrentActivity(this);
        isRun = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops the repeated scans once the screen is gone; the field is then
        // set to null, hence the null check.
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
        JLog.e("onDestroy");
    }

    /**
     * Precondition: the intent must carry extras with "device-mac" and "device-type". prouctid is
     * derived from the type and is used for both scanning and the HTTP calls.
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        deviceMac = b.getString("device-mac");
        deviceType = b.getInt("device-type");
        prouctid = Utils.getPID(deviceType);
    }

    /**********************************************************
     * <p>
     * 按产品ID扫描设备
     **********************************************************
     */
    private void setScanning() {
        // Called repeatedly by the timer; each result is delivered to scanListener.
        XlinkAgent.getInstance().scanDeviceByProductId(prouctid,
                scanListener);
    }

    /**
     * Result code 0 leads to succeed with the same key; any other code goes to fail.
     */
    private void setDevicePassword(final XDevice device, final int password) {

        XlinkAgent.getInstance().setDeviceAccessKey(device, password,
                new SetDeviceAccessKeyListener() {

                    public void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int msgId) {
                        switch (code) {

                            case 0:
                                succeed(xDevice, password);
                                break;
                            default:
                                fail(code);
                                break;
                        }
                    }
                });
    }

    /**
     * Codes 2 and 10 map to fixed texts, and any other code to a text that includes the number;
     * the result is only logged, not shown to the user.
     */
    private void fail(int code) {
        String strCode;
        switch (code) {

            case 2:
                strCode = "密码错误";
                break;
            case 10:
                strCode = "设备不在线";
                break;
            default:
                strCode = "错误码：" + code;
        }
        JLog.e(strCode);
    }

    /**
     * Shows a tip, records the device with the key, the type and the MAC as its name, then
     * connects. connectDevice reads the key from the XDevice, not from pwd.
     */
    private void succeed(XDevice xd, int pwd) {

        XlinkUtils.shortTips(getResources().getString(R.string.Verifyingdevicesuccessfully));
        Device devices = new Device(xd);
        devices.setAccessKey(pwd);
        devices.setDevicetype(deviceType);
        devices.setDevicename(xd.getMacAddress());
        DeviceManage.getInstance().addDevice(devices);
        connectDevice(xd);
    }

    /**
     * Type 1041 uses a literal key; every other type uses the shared key from Constants.
     */
    private void openDevicePassword(XDevice device) {
        if (deviceType == 1041) {
            setDevicePassword(device, 8888);
        } else {
            setDevicePassword(device, Constants.passwrods);
        }
    }

    /**
     * The outcome arrives in connectDeviceListener, whose default case calls this method again.
     */
    private void connectDevice(XDevice device) {
        XlinkAgent
                .getInstance()
                .connectDevice(device, device.getAccessKey(),
                        connectDeviceListener);
    }

    /**
     * Sends the raw bytes over the device pipe; the send status is reported to pipeListener.
     */
    private void sendData(byte[] b, String id, XDevice dev) {

        XlinkAgent.getInstance().sendPipeData(dev, b, pipeListener);

    }

    /**
     * Unlike the themed screens, the status bar here is tinted with the fixed bg colour.
     */
    private void initTheme() {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.bg);// 通知栏所需颜色
    }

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

        // The first scan runs at once, and another follows every 500 ms.
        timethread.schedule(task, 0, 500);

        /***
         * 进度条原始状态
         */

        loadbar.startload(); //开始状态
        progress = 0;//原始值
        // 12000 ms at 100 ms intervals gives roughly 120 ticks. progress reaches 99 around the
        // hundredth tick, when the bar switches to success or error, and it keeps being set above
        // 99 until onFinish.
        new CountDownTimer(12000, 100) {

            @Override
            public void onTick(long arg0) {
                // The equality test triggers the end state only on the tick where progress is
                // exactly 99, before it is incremented.
                if (progress == 99) {
                    if (isAdd) {
                        loadbar.succesLoad();//完成状态
                    } else {
                        loadbar.errorLoad();//错误状态
                    }

                }
                loadbar.setProgress(progress++);
            }

            @Override
            public void onFinish() {

                // Both branches finish, so the screen closes when the countdown ends whatever the
                // outcome; only the tip differs.
                if (isAdd) {
                    XlinkUtils.shortTips(getResources().getString(R.string.add_success));
                    finish();
                } else {
                    XlinkUtils.shortTips(getResources().getString(R.string.operator_error));
                    finish();
                }
            }
        }.start();
    }

    private void initView() {
        socketControlLayout = (LinearLayout)findViewById(R.id.socket_control_Layout);
        imageView1 = (ImageView)findViewById(R.id.imageView1);
        loadbar = (LovelyProgressBar)findViewById(R.id.loadbar);
        textView1 = (TextView)findViewById(R.id.textView1);
        // The image is picked by device type; any unlisted type falls back to the same image as
        // 769.
        if (deviceType == 1041) {
            imageView1.setImageResource(R.drawable.device_list_intelligent_plugin);
        } else if (deviceType == 769) {
            imageView1.setImageResource(R.drawable.device_list_router_mini);
        } else if (deviceType == 1042) {
            imageView1.setImageResource(R.drawable.device_list_intelligent_m_plugin);
        } else if (deviceType == 1043) {
            imageView1.setImageResource(R.drawable.device_list_intelligent_air);
        } else if (deviceType == 100) {
            imageView1.setImageResource(R.drawable.device_list_rc);
        } else if (deviceType == 1044) {
            imageView1.setImageResource(R.drawable.device_list_router_gas);
        } else {
            imageView1.setImageResource(R.drawable.device_list_router_mini);
        }

    }

    /************************************************************
     * 扫描设备的监听实现方法
     ***********************************************************
     */
    private ScanDeviceListener scanListener = new ScanDeviceListener() {

        public void onGotDeviceByScan(XDevice device) {
            String macStr = device.getMacAddress();
            // This is an exact, case-sensitive match against the MAC passed in the intent. Only
            // the matching device replaces dev, which handler case 2 reads later.
            if (deviceMac.equals(macStr)) {
                dev = new Device(device);
                handler.sendEmptyMessage(2);
                XlinkAgent.getInstance().initDevice(device);
                dev.setDevicetype(deviceType);
                DeviceManage.getInstance().addDevice(dev);
                loadbar.succesLoad();//添加完成，设置状态为完成
                isAdd = true;
                // Type 1041 connects at once without a key step. Other types reuse a positive key
                // already on the device, and only a key of zero or less goes through
                // openDevicePassword.
                if (deviceType == 1041) {
                    connectDevice(device);
                    return;
                }
                if (device.getAccessKey() > 0) {
                    dev.setAccessKey(device.getAccessKey());
                    connectDevice(device);
                    return;
                }
                openDevicePassword(device);
            }
        }
    };

    /**
     * Case 2 serialises dev through DeviceManage.savetoDevice. It then updates the device property
     * when dev already has a non-zero id, or registers the device by MAC otherwise. Both HTTP
     * results are only logged.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2: {
                    final String json = DeviceManage.getInstance().savetoDevice(dev).toString();
                    // An id of 0 means no id is known yet, so the device is registered instead of
                    // updated.
                    if (dev.getDeviceId() != 0) {
                        HttpAgent2.getInstance().SetdeviceProperty(prouctid, dev.getDeviceId(),
                                "device", json, new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, String s) {
                                        JLog.i("成功");
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                        JLog.e("失败");
                                    }
                                });
                    } else {
                        HttpAgent2.getInstance().registerDevice(prouctid, dev.getMacAddress(), dev.getMacAddress(),
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, String s) {
                                        JLog.i("成功");
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                        JLog.e("失败");
                                    }
                                });
                    }
                }
                break;
                default:
                    break;
            }
        }

        ;
    };

    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {


        // The query string depends on the device type; for any other type it stays empty and an
        // empty byte array is sent.
        public void onConnectDevice(final XDevice xDevice, int code) {

            String mibGet_Plug = "";
            if (deviceType == 1041 || deviceType == 1042) {
                mibGet_Plug = Json.MibGet_SmartPlug("999");
            } else if (deviceType == 769) {
                mibGet_Plug = ZigbeeGW.MibGet_ZigbeeGW("999");
            } else if (deviceType == 1043) {
                mibGet_Plug = AirDetector.GetDeviceMessage();//PM2.5以及温湿度
            } else if (deviceType == 100) {
                mibGet_Plug = RemoteJson.GetDeviceMessage();
            } else if (deviceType == 1044) {
                mibGet_Plug = GasJson.GetDeviceMessage();
            }

            JLog.json(mibGet_Plug);
            final byte[] b = mibGet_Plug.getBytes();
            // Codes 0 and 1 both send the query, and 1 also adds the device to the manager. 102
            // sets the access key again, which leads back to connecting on success. A timeout (200)
            // and the failures 104 and 111 end the attempt, and any other code reconnects at once.
            switch (code) {
                case 0:
                    // Code 0 also sends a probe before the query; code 1 adds the device to the
                    // manager instead.
                    DeviceManage.getInstance().updateDevice(xDevice);
                    XlinkAgent.getInstance().sendProbe(xDevice);
                    sendData(b, null, xDevice);
                    break;

                case 1:
                    DeviceManage.getInstance().updateDevice(xDevice);
                    DeviceManage.getInstance().addDevice(xDevice);
                    sendData(b, null, xDevice);
                    break;

                case 102:
                    openDevicePassword(xDevice);
                    break;
                // Code 110 only shows the offline tip and does not retry.
                case 110:
                    XlinkUtils.shortTips(getString(R.string.Deviceoffline));
                    break;
                case 200:
                case 111:
                case 104:
                    break;
                default:
                    connectDevice(xDevice);
                    break;
            }
        }
    };


    /**
     * Only codes -100 and 0 are logged, with the message id; any other code is ignored.
     */
    private SendPipeListener pipeListener = new SendPipeListener() {

        // int id:发送数据的ID.这个要注意,因为一般设备发送数据一次可需要很长的事件，这个时候要重新在发送数据，
        // 那么发送数据是有先后顺序的，看你这个数据是最新的还是旧的。
        // 收数据也是如此
        // code:发送数据返回的状态码，成功或者超时
        public void onSendLocalPipeData(XDevice xDevice, int code, int msgId) {
            switch (code) {
                case -100:
                    JLog.i("发送数据,msgId:" + msgId + "超时");

                    break;
                case 0:
                    JLog.i("发送数据,msgId:" + msgId + "成功");
                    break;
            }
        }

    };


}
