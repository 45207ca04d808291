/*
 * Drives the connection life cycle of Xlink devices and sends pipe data to them, keeping each
 * Device's connected flag (devicestate) in DeviceManage up to date. A scan result is registered
 * and then either connected directly, when it is initialised and has a stored password, or first
 * given an access key through setDevicePassword. That path stores the key and then connects.
 * connectDevice skips the SDK when the flag is already true, and sendData transmits only when the
 * flag is true, otherwise starting a connection instead. The SDK callbacks set or clear the flag
 * and report outcomes as MyApp broadcasts, all through the one instance from getInstance.
 */
package com.garbeno.manage;

import android.os.Handler;
import android.text.TextUtils;

import com.jiongbull.jlog.JLog;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.view.dialog.DialogBase;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;

public class Devicesetmanage {

    private final static String TAG = "Devicesetmanage";
    /**
     * Created lazily by getInstance, and every later call returns this same object, so the
     * listeners, the counter and the handler are shared by all callers.
     */
    private static Devicesetmanage devicesetmanage;
    private boolean isAuthConnect;
    private DialogBase progressDiaJLog;


    public static Devicesetmanage getInstance() {
        if (devicesetmanage == null) {
            devicesetmanage = new Devicesetmanage();
        }
        return devicesetmanage;
    }

    //扫描设备
    private ScanDeviceListener scanListener = new ScanDeviceListener() {
        // Runs for each device found by scanDevice. addDevice runs before getDevice, so the lookup
        // by MAC covers the new scan result. An initialised device with a non-empty stored
        // password connects at once; any other device first gets an access key.
        @Override
        public void onGotDeviceByScan(XDevice device) {
            DeviceManage.getInstance().addDevice(device);
            String MAC = device.getMacAddress();
            Device devices = DeviceManage.getInstance().getDevice(MAC);
            XlinkAgent.getInstance().initDevice(devices.getXDevice());
            if (devices.getXDevice().isInit() && !TextUtils.isEmpty(devices.getPassword())) {
                JLog.i(TAG, "已验证，密码");
                isAuthConnect = true;
                connectDevice(devices.getXDevice());
            } else {
                JLog.i(TAG, "未验证，密码");
                openDevicePassword(devices.getXDevice());
            }
        }
    };

    /**
     * Number of runs of runnable since scanDevice last reset it to zero.
     */
    int count = 0;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 800 ms while count is below 7. After a reset it runs with count 1
     * through 7, which is seven runs spread over 6 × 800 = 4800 ms, and then it stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            if (count < 7) {
                mHandler.postDelayed(runnable, 800);
                switch (count) {
                    default:
                        break;
                }
            }

        }
    };


    /**
     * A negative return means the scan did not start. For -4 the agent is restarted only when on
     * Wi-Fi, and the scan is not retried here. A non-negative return restarts the timer from count
     * 0.
     */
    private void scanDevice() {
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(Constants.PRODUCTID, scanListener);
        JLog.e(TAG, ret + "");
        if (ret < 0) {
            switch (ret) {
                case -4:
                    if (XlinkUtils.isWifi()) {
                        XlinkAgent.getInstance().start();
                    }
                    break;

            }
        } else {
            count = 0;
            mHandler.post(runnable);
        }
    }

    /**
     * setDevicePassword returns at once. A negative value is an immediate failure, shown as a tip
     * whose text depends on whether the device is already initialised. Otherwise the outcome
     * arrives later in the access-key callback.
     */
    private void openDevicePassword(final XDevice xdevice) {
        isAuthConnect = false;
        final int ret = setDevicePassword(Constants.passwrods, xdevice);
        Device devices = DeviceManage.getInstance().getDevice(xdevice);
        if (ret < 0) {
            String tips = "";
            if (devices.getXDevice().isInit()) {
                tips = "认证设备失败" + ret;
            } else {
                tips = "设置初始密码失败" + ret;
            }
            XlinkUtils.shortTips(tips);
        } else {
            if (devices.getXDevice().isInit()) {
                String msgID = "认证设备 msgID" + ret;
            } else {
                String msgID = "设置初始授权码msgID" + ret;
            }
        }
    }

    /**
     * Resolves the Device by MAC and uses its stored XDevice and access key. If the flag already
     * says connected, only a success broadcast is sent and the SDK is not called. Otherwise the
     * real result comes later through connectDeviceListener, and only an immediate negative return
     * is handled here.
     */
    public void connectDevice(final XDevice xdevice) {
        String MAC = xdevice.getMacAddress();
        Device devices = DeviceManage.getInstance().getDevice(MAC);
        if (devices.isDevicestate()) {
            JLog.i("连接成功");
            MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_SUCCESS, 0);
        } else {
            int ret = XlinkAgent.getInstance().connectDevice(devices.getXDevice(), devices.getAccessKey(), connectDeviceListener);
            if (ret < 0) {
                MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_FAIL, 0);
                switch (ret) {
                    // Re-registers the device with the agent; no new connect attempt is made here.
                    case -6:
                        XlinkAgent.getInstance().initDevice(devices.getXDevice());
                        break;
                    case -4:
                        //重新上线
                        if (XlinkUtils.isConnected()) {//手机联网
                            // Logs in again with the appId and authKey kept in SharedPreferences;
                            // a missing authKey falls back to an empty string.
                            int appid = SharedPreferencesUtil.queryIntValue("appId");
                            String authKey = SharedPreferencesUtil.queryValue("authKey", "");
                            XlinkAgent.getInstance().start();
                            XlinkAgent.getInstance().login(appid, authKey);
                        }
                        break;

                }
            }
        }
    }

    /**
     * Returns true only when the SDK accepts the data for sending, with a non-negative msgId;
     * delivery is reported later to pipeListener. When the device is not marked connected nothing
     * is sent: a connection is started and false is returned, and the data is not kept, so sending
     * again is up to the caller.
     */
    public boolean sendData(final byte[] data, final String name, final XDevice xdevice) {
        boolean senstate = false;
        String MAC = xdevice.getMacAddress();
        Device devices = DeviceManage.getInstance().getDevice(MAC);
        if (devices.isDevicestate()) {
            int ret = XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), data, pipeListener);
            if (ret < 0) {
                MyApp.getApp().sendBroad(Constants.BROADCAST_FAIL, 0);
                switch (ret) {
                    case -4://手机未连接服务器
                        JLog.e(TAG, "发送数据失败，手机未连接服务器");
                        // Clearing the flag makes the next sendData start a reconnection instead
                        // of sending.
                        devices.setDevicestate(false);
                        break;
                    case -6://未找到设备,重新添加
                        JLog.e(TAG, "未找到设备");
                        XlinkAgent.getInstance().initDevice(devices.getXDevice());
                        break;
                    case -10:
                        JLog.e(TAG, "当前网络不可用,发送数据失败");
                        devices.setDevicestate(false);
                        break;
                    default:
                        JLog.e(TAG, "发送数据失败，错误码：" + ret);
                        break;
                }
            } else {
                // name only labels the log line; both branches log the bytes as UTF-8 text and as
                // hex.
                if (name != null) {
                    try {
                        String res = new String(data, "UTF-8");
                        JLog.e(TAG, res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    JLog.e(TAG, "发送数据,msgId:" + ret + " data:(" + name + ")" + XlinkUtils.getHexBinString(data));
                } else {
                    try {
                        String res = new String(data, "UTF-8");
                        JLog.e(TAG, res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    JLog.e(TAG, "发送数据,msgId:" + ret + " data:" + XlinkUtils.getHexBinString(data));
                }
                senstate = true;
            }
        } else {
            connectDevice(devices.getXDevice());
        }

        return senstate;
    }


    /**
     * Receives the delivery result for each msgId. Code 0 sets the flag and broadcasts success,
     * while -1, 5 and 10 clear it. -100 reports a timeout without touching the flag, and 10 sends
     * the same timeout broadcast.
     */
    private SendPipeListener pipeListener = new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(XDevice device, int code, int msgId) {
            String MAC = device.getMacAddress();
            Device devices = DeviceManage.getInstance().getDevice(MAC);
            switch (code) {
                case 0:
                    if (!devices.isDevicestate()) {
                        devices.setDevicestate(true);
                    }
                    JLog.i(TAG, "发送数据,msgId:" + msgId + "成功");
                    MyApp.getApp().sendBroad(Constants.BROADCAST_SEND_SUCCESS, 0);
                    break;
                case -1:
                    JLog.e(TAG, "连接公网服务器失败（解析域名失败/无网络连接/网络响应超时）");
                    devices.setDevicestate(false);
                    break;

                case -100:
                    JLog.i(TAG, "发送数据,msgId:" + msgId + "超时");
                    MyApp.getApp().sendBroad(Constants.BROADCAST_SEND_OVERTIME, 0);
                    break;
                case 5://未连接设备,直接连接
                    // The flag must be cleared first, because connectDevice only broadcasts
                    // success, without calling the SDK, while the flag is true.
                    devices.setDevicestate(false);
                    connectDevice(device);
                    break;
                case 10:
                    JLog.e(TAG, "设备不在线");
                    devices.setDevicestate(false);
                    MyApp.getApp().sendBroad(Constants.BROADCAST_SEND_OVERTIME, 0);
                    break;

                default:
                    JLog.e(TAG, "控制设备其他错误码:" + code);
                    break;
            }
        }
    };

    /**
     * Result of XlinkAgent.connectDevice. Codes 0 and 1 both mark the device connected, store it
     * and broadcast success, and 0 also sends a probe. 102 retries by setting the access key
     * again, 104 changes nothing, 111 clears the flag with no broadcast, and other codes clear it
     * and broadcast failure.
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int result) {
            String MAC = xDevice.getMacAddress();
            Device devices = DeviceManage.getInstance().getDevice(MAC);
            switch (result) {
                case 0:
                    devices.setDevicestate(true);
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
                    JLog.e(TAG, tips);
                    DeviceManage.getInstance().addDevice(xDevice);
                    XlinkAgent.getInstance().sendProbe(xDevice);
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_SUCCESS, 0);
                    break;

                case 1:
                    devices.setDevicestate(true);
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips2 = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    DeviceManage.getInstance().addDevice(xDevice);
                    JLog.e(TAG, tips2);
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_SUCCESS, 0);
                    break;

                case 104:

                    break;

                case 102:
                    devices.setDevicestate(false);
                    openDevicePassword(devices.getXDevice());
                    JLog.e(TAG, "Device:" + xDevice.getMacAddress() + "设备认证失败");
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_FAIL, 0);
                    break;

                case 110:
                    devices.setDevicestate(false);
                    JLog.e(TAG, "设备不在线");
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_FAIL, 0);
                    break;
                // The flag follows isLAN(): a LAN device stays marked connected even though a
                // failure broadcast is sent.
                case 200:
                    if (devices.getXDevice().isLAN()) {  //局域网
                        devices.setDevicestate(true);
                    } else {
                        devices.setDevicestate(false);
                    }
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_FAIL, 0);
                    break;
                case 111:
                    devices.setDevicestate(false);
                    break;
                default:
                    devices.setDevicestate(false);
                    MyApp.getApp().sendBroad(Constants.BROADCAST_CONNENCT_FAIL, 0);
                    break;

            }
        }
    };

    /**
     * Returns the SDK's immediate result for the request. In the callback, code 0 succeeds
     * directly, code 5 falls back to subscribeDevice with the same password and succeeds only if
     * that returns 0, and every other code goes to fail. The log line after the switch runs for
     * every code.
     */
    private int setDevicePassword(final int password, final XDevice xdevice) {

        final int ret = XlinkAgent.getInstance().setDeviceAccessKey(xdevice, password, new SetDeviceAccessKeyListener() {
            @Override
            public void onSetLocalDeviceAccessKey(final XDevice xdevice, int code, int msgId) {
                if (progressDiaJLog != null) {
                    progressDiaJLog.dismiss();
                }
                switch (code) {
                    case 0:
                        SUCCEED(xdevice, password);
                        break;
                    case 5:
                        XlinkAgent.getInstance().subscribeDevice(xdevice, password, new SubscribeDeviceListener() {

                            @Override
                            public void onSubscribeDevice(XDevice xdevice, int code) {
                                switch (code) {
                                    case 0:
                                        SUCCEED(xdevice, password);
                                        break;
                                    default:
                                        fail(code);
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        fail(code);
                        break;
                }
                JLog.e(TAG, "设置默认密码:" + code);
            }
        });
        return ret;
    }


    /**
     * Stores the device and password in its Device and re-adds it before connecting. The order
     * matters because connectDevice reads the access key from the Device registered under that
     * MAC.
     */
    private void SUCCEED(XDevice xd, int pwd) {
        Device devices = DeviceManage.getInstance().getDevice(xd);
        devices.setxDevice(xd);
        devices.setAccessKey(pwd);
        DeviceManage.getInstance().addDevice(devices);
        connectDevice(xd);
    }

    /**
     * Codes 2 and 10 are ignored silently; any other code is only logged, with no broadcast and no
     * retry.
     */
    private void fail(int code) {
        switch (code) {
            case 2:
            case 10:
                break;
            default:
                String tips = "错误码：" + code;
                JLog.e(TAG, tips);
                break;
        }
    }


}
