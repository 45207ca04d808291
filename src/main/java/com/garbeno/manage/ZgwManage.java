/*
 * Lazily created singleton that connects Xlink devices looked up by MAC in DeviceManage, sends
 * string payloads to them over the pipe, and reacts to the SDK's asynchronous callbacks.
 * connectDevice and sendData both store the looked-up Device in the shared devices field. The
 * callbacks, openDevicePassword, SUCCEED and fail later read that field, so they rely on a prior
 * lookup. Connect results are rebroadcast as a "connect" intent and send results as "sendpipe",
 * each carrying the MAC and the result code. An authentication failure reported to the connect
 * listener sets an access key through setDevicePassword, and on success SUCCEED stores the key and
 * connects again.
 */
package com.garbeno.manage;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.SharedPreferencesUtil;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;

public class ZgwManage {
	private static final String TAG = "ZgwManage";
	private static ZgwManage instance;
	public Device devices;
	private Dialog progressDialog;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ZgwManage getInstance() {
		if (instance == null) {
			instance = new ZgwManage();
		}
		return instance;
	}

	/**
	 * Uses the fixed password from Constants. Only a negative synchronous return is handled here;
	 * the asynchronous outcome arrives in the listener built by setDevicePassword. The log wording
	 * depends on whether the shared device reports itself initialised.
	 */
	private void openDevicePassword(XDevice xdevice) {
		int error = setDevicePassword(Constants.passwrods, xdevice);
		if (error < 0) {
			String tips = "";
			if (devices.getXDevice().isInit())
				tips = "认证设备失败" + error;
			else
				tips = "设置初始密码失败" + error;
			Log.e(TAG, tips);
		}
	}

	public void connectDevice(String Mac) {
		// Overwrites the shared devices field, which later callbacks for this connection read, so
		// a call for another MAC changes what they see.
		devices=DeviceManage.getInstance().getDevice(Mac);
		int ret = 0;
		// A negative return means the request was not issued; the real connect outcome is
		// delivered to connectDeviceListener.
		ret = XlinkAgent.getInstance().connectDevice(devices.getXDevice(),
				devices.getAccessKey(), connectDeviceListener);

		if (ret < 0) {
			String tips = "";
			switch (ret) {
			case -4:
				tips = "连接设备" + devices.getMacAddress() + "失败:" + ret;
				// On -4 the agent is restarted and logged in again with the appId and authKey
				// saved in preferences, but only while the phone has a network connection. The
				// device itself is not reconnected here.
				if (XlinkUtils.isConnected()) {

					int appid = SharedPreferencesUtil.queryIntValue("appId");

					String auth = SharedPreferencesUtil.queryValue("authKey",
							"");

					XlinkAgent.getInstance().start();

					XlinkAgent.getInstance().login(appid, auth);
				}
				break;
			case -6:
				tips = "连接设备" + devices.getMacAddress() + "失败:" + ret;
				// On -6 the device is passed back to the agent's initDevice.
				XlinkAgent.getInstance().initDevice(devices.getXDevice());
				break;
			case -9:
			case -10:
			case -7:
				tips = "连接设备" + devices.getMacAddress() + "失败:" + ret;
				break;
			default:
				tips = "连接设备" + devices.getMacAddress() + "失败:" + ret;
				Log.e(TAG, tips);
			}
		}
	}

	public boolean sendData(String mag, String name, String Mac) {
		boolean flag = false;
		String tips = "";
		devices=DeviceManage.getInstance().getDevice(Mac);
		// Encodes with the platform default charset, while the success log decodes the same bytes
		// as UTF-8.
		byte[] b = mag.getBytes();
		int ret = XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), b,
				pipeListener);
		if (ret < 0) {
			switch (ret) {
			case -4:
				tips = "发送数据失败，手机未连接服务器";
				Log.e(TAG, tips);
				break;
			case -6:
				tips = "未找到设备";
				Log.e(TAG, tips);
				// Same -6 handling as connectDevice: the device is re-initialised in the agent.
				XlinkAgent.getInstance().initDevice(devices.getXDevice());
				break;
			case -10:
				tips = "当前网络不可用,发送数据失败";
				Log.e(TAG, tips);
				break;
			default:
				flag = false;
				tips = "发送数据失败，错误码：";
				Log.e(TAG, tips + ret);
			}
			flag = false;
		} else {
			// true only means the SDK accepted the request; delivery is reported later to
			// pipeListener.
			flag = true;
			// Both branches log the payload the same way, so name does not change the outcome.
			if (name != null) {
				try {
					String te = new String(b, "UTF-8");
					Log.e(TAG, te);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				try {
					String te = new String(b, "UTF-8");
					Log.e(TAG, te);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
			
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		@Override
		public void onConnectDevice(XDevice xDevice, int result) {
			String tips = "";
			// The broadcast is sent before the switch, so receivers get every result code,
			// failures included.
			Intent intent = new Intent("connect");
			intent.putExtra("device-mac", xDevice.getMacAddress());
			intent.putExtra("data", result);
			MyApp.getApp().sendBroadcast(intent);
			switch (result) {

			case 0:
				// Results 0 and 1 both mark the device online and update and add it in
				// DeviceManage; only 0 also sends a probe.
				setDeviceStatus(xDevice, true);
				DeviceManage.getInstance().updateDevice(xDevice);
				tips = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
				Log.e(TAG, tips);
				DeviceManage.getInstance().addDevice(xDevice);
				XlinkAgent.getInstance().sendProbe(xDevice);
				break;
			case 1:
				setDeviceStatus(xDevice, true);
				DeviceManage.getInstance().updateDevice(xDevice);
				tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
				DeviceManage.getInstance().addDevice(xDevice);
				Log.e(TAG, tips);
				break;
			case 102:
				// Re-authenticates with the device held in the shared devices field, not the one
				// passed to this callback.
				openDevicePassword(devices.getXDevice());
				Log.e(TAG, "Device:" + xDevice.getMacAddress() + "设备认证失败");
				break;
			case 200:
			case 111:
			case 104:
				tips = result + "错误码";
				break;
			case 110:
				// 110 marks the device offline.
				setDeviceStatus(xDevice, false);

				Log.e(TAG, "Device:" + xDevice.getMacAddress() + "设备不在线");
				break;

			default:
				tips = "连接设备失败，其他错误码:" + result;
				Log.e(TAG, tips);
				break;

			}
		}
	};

	private SendPipeListener pipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(XDevice xDevice, int result, int msgId) {
			String tips = "";
			Intent intent = new Intent("sendpipe");
			intent.putExtra("device-mac", xDevice.getMacAddress());
			intent.putExtra("data", result);

			MyApp.getApp().sendBroadcast(intent);
			// Codes 5 and -100 start a fresh connectDevice by MAC, which also replaces the shared
			// devices field; 10 marks the device offline.
			switch (result) {
			case 0:
				setDeviceStatus(xDevice, true);

				tips = "发送数据,msgId:" + msgId + "成功";
				Log.i(TAG, tips);
				break;
			case 5:
				connectDevice(xDevice.getMacAddress());
				break;
			case 10:
				tips = "设备不在线";
				Log.e(TAG, tips);
				setDeviceStatus(xDevice, false);
				break;
			case -100:
				tips = "发送数据,msgId:" + msgId + "超时";
				Log.i(TAG, tips);
				// Any exception from the reconnect is swallowed so the callback still returns
				// normally.
				try {
					connectDevice(xDevice.getMacAddress());
				} catch (Exception e) {
				}
				break;
			default:
				tips = "控制设备其他错误码:" + result;
				Log.e(TAG, tips);
				break;
			}
		}
	};

	/**
	 * Acts on the shared devices field, so it needs a prior connectDevice or sendData. It
	 * broadcasts ACTION_NAME with value 1 after updating the state.
	 */
	public void setDeviceStatus(boolean devicestate) {
		devices.setDevicestate(devicestate);
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
		if (devices.getXDevice().isLAN()) {

		}
	}

	private void setDeviceStatus(XDevice xDevice, boolean devicestate) {
		// Prefers the device DeviceManage holds for the callback's MAC and falls back to the
		// shared field when none is found.
		Device d = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
		(d != null ? d : devices).setDevicestate(devicestate);
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}

	/**
	 * Returns the synchronous code; the outcome of the key change arrives in the listener. Result
	 * 0 goes to SUCCEED, 5 falls back to subscribing with the same password (whose success also
	 * goes to SUCCEED), and anything else goes to fail.
	 */
	private int setDevicePassword(final int password, final XDevice xdevice) {
		int ret = XlinkAgent.getInstance().setDeviceAccessKey(xdevice,
				password, new SetDeviceAccessKeyListener() {
					@Override
					public void onSetLocalDeviceAccessKey(
							final XDevice xdevice, int result, int msgId) {
						// Dismisses the dialog only when one has been assigned.
						if (progressDialog != null)
							progressDialog.dismiss();
						switch (result) {
						case 0:
							SUCCEED(xdevice, password);

							break;

						case 5:
							XlinkAgent.getInstance().subscribeDevice(xdevice,
									password, new SubscribeDeviceListener() {

										@Override
										public void onSubscribeDevice(
												XDevice xdevice, int result) {
											switch (result) {
											case 0:
												SUCCEED(xdevice, password);
												break;
											default:
												fail(result);
												break;
											}
										}
									});
							break;
						default:
							fail(result);
							break;
						}
						Log.e(TAG, "设置默认密码:" + result);

					}

				});
		return ret;
	}

	/**
	 * Stores the returned XDevice and the key in the shared device and registers it, then connects
	 * again so the next attempt uses the new access key.
	 */
	private void SUCCEED(XDevice xd, int pwd) {


		devices.setxDevice(xd);
		devices.setAccessKey(pwd);

		DeviceManage.getInstance().addDevice(devices);
		connectDevice(xd.getMacAddress());
	}

	/**
	 * Maps 10 and 2 to fixed messages and any other code to a generic one. It then logs that
	 * message with wording chosen by whether the shared device is initialised.
	 */
	private void fail(int result) {
		String errormsg = "";
		switch (result) {
		case 10:
			errormsg = "设备不在线";
			break;
		case 2:
			errormsg = "密码错误";
			break;
		default:
			errormsg = "错误码：" + result;
			break;
		}
		String tips = "";
		if (devices.getXDevice().isInit())
			tips = "设备认证失败," + errormsg;
		else
			tips = "设置初始密码失败," + "：" + errormsg;
		Log.e(TAG, tips);
	}

}
