/*
 * Scans for one Xlink device of the product picked by Nextactivity.getType(), and once a scan
 * returns the MAC passed in the "device-mac" extra, adds it, connects or sets its access key,
 * registers it over HTTP and syncs the user's device list to the "UserDevices" table. A Timer
 * calls scan() every 500 ms from onCreate until onDestroy cancels it, while a separate thread
 * moves the progress circle from 0 to 100 and then finishes the activity. The scan listener, the
 * connect and access-key callbacks and the two handlers share the fields isaddok, devices and MAC.
 * Device data flows from the scan listener through connectDevice, connectDeviceListener and
 * sendData, and the user's list flows through handler and getdevice.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.view.loading.AnimatedCircleLoadingView;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scanningdevice extends Activity {
	private AnimatedCircleLoadingView animatedCircleLoadingView;
	private static final String TAG = "Scanningdevice";
	private ImageView imageView1;
	/**
	 * Read once in onCreate from the "userInfo" preferences, defaulting to an empty string, and
	 * sent with every "UserDevices" request.
	 */
	private String UserName;
	/**
	 * True between onResume and onPause; only the pipe-data branch of the receiver reads it.
	 */
	private boolean isRun;
	private Dialog progressDialog;
	/**
	 * Cleared by openDevicePassword and set back to true just before each direct connect in the
	 * scan listener.
	 */
	boolean isAuthConnect = true;
	/**
	 * Nulled in onDestroy after cancel(), so the null check there keeps a second onDestroy from
	 * touching a cancelled timer.
	 */
	private Timer timethread = new Timer();
	/**
	 * Set once, by the first scan result whose MAC matches the extra; it then blocks further
	 * matches and makes step 100 report success.
	 */
	private boolean isaddok = false;

	/**
	 * Runs on the Timer's own thread, so scan() and its listener callbacks are not on the UI
	 * thread; catching everything keeps one failing scan from ending the timer thread. The message
	 * with what 2 goes to mHandler, not to handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			try {
				scan();
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} catch (Exception e) {
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scanning_device);
		CloseActivityClass.activityList.add(this);
		MyApp.getApp().auth = true;
		// The user name must be read before anything reaches getdevice, which sends it to the
		// server.
		SharedPreferences SP;// 取谋个共享数据去调用
		SP = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		UserName = SP.getString("USER_NAME", ""); // 这个地方读第一个数据
		// Starts the local service and logs in to the cloud only when each link is down, so a
		// repeated onCreate does not restart a working connection.
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			XlinkAgent.getInstance().login(MyApp.getApp().getAppid(),
					MyApp.getApp().getAuth());
		}
		// 扫描设备的线程
		timethread.schedule(task, 0, 500);
		// The views must be bound before startLoading uses the circle, and the receiver is
		// registered before the scan can produce callbacks.
		iniview();
		ineven();
		startLoading();
		// The mocked percent starts about 6 s later and ends the activity after 101 more steps of
		// 80 ms, roughly 14 s after this call.
		startPercentMockThread();
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why setTranslucentStatus is
		// limited to KITKAT and up.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and keeps every other window flag as it
		// was.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the shared list first, so a later close-all pass does not
		// finish it again.
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		// The flag is set in ineven, so unregistering only when it is true avoids an
		// IllegalArgumentException for a receiver that was never registered.
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		// Cancelling the timer stops the 500 ms scan loop; otherwise scans and their listener
		// would keep running after the activity is gone.
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
		JLog.e(TAG, "onDestroy");

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
		isRun = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
	}

	private void ineven() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		// The flag is set before the call, so onDestroy will still try to unregister if
		// registration itself throws.
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private void iniview() {
		animatedCircleLoadingView = (AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Picks the icon from the same type codes that scan() uses; any other code gets the same
		// icon as 769.
		if (Nextactivity.getType() == 1041) {
			imageView1.setImageResource(R.drawable.device_list_intelligent_plugin);
		} else if (Nextactivity.getType() == 769) {
			imageView1.setImageResource(R.drawable.device_list_router_mini);
		} else if (Nextactivity.getType() == 1042) {
			imageView1.setImageResource(R.drawable.device_list_intelligent_m_plugin);
		} else if (Nextactivity.getType() == 1043) {
			imageView1.setImageResource(R.drawable.device_list_intelligent_air);
		} else if (Nextactivity.getType() == 100) {
			imageView1.setImageResource(R.drawable.device_list_rc);
		}else if (Nextactivity.getType() == 1044) {
			imageView1.setImageResource(R.drawable.device_list_router_gas);
		}else {
			imageView1.setImageResource(R.drawable.device_list_router_mini);
		}
	}

	// 让加载的圈圈出来
	private void startLoading() {
		animatedCircleLoadingView.startDeterminate();
		JLog.i("startLoading", "startLoading");

	}

	/**
	 * Posts percent updates from a plain background thread; changePercent moves each one onto the
	 * UI thread. An interrupt ends the loop early and the activity then never finishes by itself.
	 */
	private void startPercentMockThread() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					Thread.sleep(6000);
					// The bounds are inclusive, giving 101 calls, so the 100 branch in
					// changePercent is always reached unless the thread is interrupted.
					for (int i = 0; i <= 100; i++) {
						Thread.sleep(80);
						changePercent(i);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	private void changePercent(final int percent) {
		runOnUiThread(new Runnable() {
			public void run() {
				// At 100 the toast depends only on isaddok, whatever happened after the match, and
				// the activity finishes either way.
				if (percent == 100) {
					if (isaddok) {
						 XlinkUtils.shortTips(getResources().getString(R.string.add_success));
					} else {
						XlinkUtils.shortTips(getResources().getString(R.string.operator_error));
					}
					finish();
				} else {
					// Each step before 100 stops the circle as success once isaddok is set, or
					// as failure only at step 99, then sets the percent.
					if (isaddok) {
						// 完成
						animatedCircleLoadingView.stopOk();
					} else if (percent == 99) {
						// 失败
						animatedCircleLoadingView.stopFailure();
					}
					animatedCircleLoadingView.setPercent(percent);
				}

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JLog.i(TAG, "----onNewIntent()");
		// Sets the same auth flag as onCreate, because a reused instance goes through onNewIntent
		// and not onCreate.
		MyApp.getApp().auth = true;

	}

	/**
	 * Called every 500 ms on the timer thread; it picks the product id from the selected type,
	 * with Constants.PRODUCTID for any code not listed, and matching devices arrive in
	 * scanListener.
	 */
	private void scan() {
		int ret;
		if (Nextactivity.getType() == 1041) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.Socket_PRODUCTID, scanListener);
		} else if (Nextactivity.getType() == 769) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.Zigbee_PRODUCTID, scanListener);
		} else if (Nextactivity.getType() == 1042) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.Metering_Socket_PRODUCTID, scanListener);
		} else if (Nextactivity.getType() == 1043) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.AIR_PRODUCTID, scanListener);
		} else if (Nextactivity.getType() == 100) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.REMOTE_PRODUCTID, scanListener);
		}else if (Nextactivity.getType() == 1044) {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(
					Constants.GAS_PRODUCTID, scanListener);
		}
		else {
			ret = XlinkAgent.getInstance().scanDeviceByProductId(Constants.PRODUCTID, scanListener);
		}
		JLog.e(TAG, "有" + ret + "个设备");
		// A negative return is an SDK error code; -4 means the local service is not running, so it
		// is restarted, but only while on Wi-Fi.
		if (ret < 0) {
			switch (ret) {
			case -10:
				JLog.e(TAG, "手机无网络/wifi环境");
				break;
			case -4:
				JLog.e(TAG, "未开启局域网服务");

				if (XlinkUtils.isWifi()) {
					XlinkAgent.getInstance().start();

				}
				break;
			default:
				JLog.e(TAG, "调用扫描失败:" + ret);
				break;
			}
		} else {
			// Each successful call resets count and posts another copy of runnable, so several
			// self-reposting chains can be queued at once.
			count = 0;
			mHandler.post(runnable);
		}

	}

	/**
	 * 开启密码验证
	 */
	private void openDevicePassword() {
		// Clearing this marks that the access-key path, not a direct connect, is under way.
		isAuthConnect = false;
		int ret;
		// Type 1041 uses the fixed key 8888; every other type uses Constants.passwrods.
		if (Nextactivity.getType() == 1041) {
			ret = setDevicePassword(8888);
		} else {
			ret = setDevicePassword(Constants.passwrods);
		}
		// A negative result means the request was never sent, so setDevicePassword's listener will
		// not fire; the toast text depends on whether the device is already initialised.
		if (ret < 0) {
			String tips;
			if (devices.getXDevice().isInit()) {
				tips = getResources().getString(
						R.string.Verifydevicefailed)
						+ ret;
			} else {
				tips = getResources().getString(
						R.string.Settinginitialpasswordfailed)
						+ ret;
			}
			XlinkUtils.shortTips(tips);
		} else {
			if (devices.getXDevice().isInit()) {
				String tips = "认证设备 msgID" + ret;
			} else {
				String tips = "设置初始授权码msgID" + ret;
			}
		}
	}

	/**
	 * 控制设备 连接设备
	 */
	private void connectDevice() {
		// Connects with the key stored on devices; the result comes later in
		// connectDeviceListener, and only negative return codes are handled here.
		int ret = XlinkAgent.getInstance().connectDevice(devices.getXDevice(),
				devices.getAccessKey(), connectDeviceListener);
		JLog.i("连接设备ret:" + ret);
		if (ret < 0) {
			switch (ret) {
			// -6 means the device was not found, so it is handed to initDevice again before a
			// later retry.
			case -6:
				XlinkUtils.shortTips(getResources().getString(
						R.string.Devicenotfounds));
				XlinkAgent.getInstance().initDevice(devices.getXDevice());
				break;
			case -10:
				XlinkUtils.shortTips(getResources().getString(
						R.string.Currentnetworkunavailable));
				break;
			case -9:
				XlinkUtils.shortTips(getResources().getString(
						R.string.InvalidID));
				break;
			// On -4 the service is restarted and a login is sent with the app id and auth key from
			// preferences, but only when the phone has a network connection.
			case -4:
				XlinkUtils.shortTips(getResources().getString(
						R.string.Sendingdatafailed));
				if (XlinkUtils.isConnected()) {
					int appid = SharedPreferencesUtil.queryIntValue("appId");
					String authKey = SharedPreferencesUtil.queryValue(
							"authKey", "");
					XlinkAgent.getInstance().start();
					XlinkAgent.getInstance().login(appid, authKey);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * After a connect it sends a status query built for the selected type; a type not listed here
	 * leaves data empty and sends zero bytes.
	 */
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		@Override
		public void onConnectDevice(XDevice xDevice, int result) {
			String data = "";
			if (Nextactivity.getType() == 1041
					|| Nextactivity.getType() == 1042) {
				data = Json.MibGet_SmartPlug("999");
			} else if (Nextactivity.getType() == 769) {
				data = ZigbeeGW.MibGet_ZigbeeGW("999");
			} else if (Nextactivity.getType() == 1043) {
				data = AirDetector.GetDeviceMessage();
			}else if (Nextactivity.getType() == 100) {
				data = RemoteJson.GetDeviceMessage();
			}else if (Nextactivity.getType() == 1044) {
				data = GasJson.GetDeviceMessage();
			}

			JLog.json(data);
			byte[] datas = data.getBytes();
			String msg = "";
			switch (result) {
			// Result 0 is a LAN connection and sends a probe before the query; result 1 is a cloud
			// connection and also adds the device to DeviceManage.
			case 0:// 局域网连接
				DeviceManage.getInstance().updateDevice(xDevice);
				msg = getResources().getString(
						R.string.ControllingdeviceinLAN)
						+ "(" + xDevice.getMacAddress() + ")";
				JLog.e(TAG, msg);
				XlinkAgent.getInstance().sendProbe(xDevice);
				sendData(datas, null, xDevice);
				break;
			case 1:// 外网连接
				DeviceManage.getInstance().updateDevice(xDevice);
				msg = getResources().getString(
						R.string.Controllingdeviceoverthecloud)
						+ "(" + xDevice.getMacAddress() + ")";
				DeviceManage.getInstance().addDevice(xDevice);
				sendData(datas, null, xDevice);
				JLog.e(TAG, msg);
				break;
			case 110:// 设备不在线
				JLog.e(TAG, "设备不在线");
				break;
			case 200:
				break;
			// 102 is an authentication failure, so the access-key path is started instead of
			// retrying.
			case 102:
				openDevicePassword();
				msg = "Device:" + xDevice.getMacAddress() + "设备认证失败";
				JLog.e(TAG, msg);
				break;
			case 111:
				break;
			case 104:
				break;
			// Any code not listed retries connectDevice, which can go round again if the same code
			// comes back.
			default:
				connectDevice();
				break;
			}
		}
	};

	/**
	 * 发送管道数据，成功返回true
	 */
	public boolean sendData(byte[] bs, String name, XDevice xdevice) {
		// Returns false only when the SDK refuses the send; a non-negative return is the message
		// id, and the delivery result arrives later in pipeListener.
		boolean success = true;
		int ret = XlinkAgent.getInstance()
				.sendPipeData(xdevice, bs, pipeListener);
		if (ret < 0) {
			switch (ret) {
			case -10:
				JLog.e(TAG, "当前网络不可用,发送数据失败");
				break;
			case -6:
				JLog.e(TAG, "未找到设备");
				XlinkAgent.getInstance().initDevice(xdevice);
				break;
			case -4:
				JLog.e(TAG, "发送数据失败，手机未连接服务器");
				break;
			default:
				JLog.e(TAG, "发送数据失败，错误码：" + ret);
				break;
			}
			success = false;
		} else {
			// The name is used only in the log line; both branches log the payload as UTF-8 text
			// and as hex.
			if (name != null) {
				try {
					String data = new String(bs, "UTF-8");
					JLog.e(TAG, data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JLog.e(TAG, "发送数据,msgId:" + ret + " data:(" + name + ")"
						+ XlinkUtils.getHexBinString(bs));
			} else {
				try {
					String data = new String(bs, "UTF-8");
					JLog.e(TAG, data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JLog.e(TAG,
						"发送数据,msgId:" + ret + " data:"
								+ XlinkUtils.getHexBinString(bs));
			}
		}
		return success;
	}

	/**
	 * 发送管道数据结果回调
	 */
	private SendPipeListener pipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(XDevice xDevice, int code, int msgId) {
			switch (code) {
			// Code 5 triggers a fresh connectDevice before anything is resent.
			case 5:
				connectDevice();
				break;
			case 0:
				JLog.i(TAG, "发送数据,msgId:" + msgId + "成功");
				break;
			case -100:
				JLog.i(TAG, "发送数据,msgId:" + msgId + "超时");
				break;
			case 10:
				JLog.e(TAG, "设备不在线");
				break;
			default:
				JLog.e(TAG, "控制设备其他错误码:" + code);
				break;
			}
		}
	};

	/**
	 * Called for every device the scan finds; only the first one whose MAC equals the "device-mac"
	 * extra is processed, and all later results are ignored through isaddok.
	 */
	private ScanDeviceListener scanListener = new ScanDeviceListener() {

		@Override
		public void onGotDeviceByScan(XDevice device) {
			Bundle b = Scanningdevice.this.getIntent().getExtras();
			MAC = device.getMacAddress();
			if (!isaddok) {
				JLog.i(TAG, "scanListener扫描一个设备" + MAC + "传递的：" + b.getString("device-mac"));
				// equals is called on the scanned MAC, so a missing extra yields a non-match
				// rather than a crash at this line.
				if (MAC.equals(b.getString("device-mac"))) {
					JLog.i(TAG, "scanListener添加一个设备" + device.getAccessKey());
					DeviceManage.getInstance().addDevice(device);
					// Set before connecting, so the next 500 ms scan cannot process the same
					// device again while the connect is still pending.
					isaddok = true;
					// Uses the DeviceManage entry for this MAC, which exists because addDevice ran
					// just above.
					devices = DeviceManage.getInstance().getDevice(MAC);
					XlinkAgent.getInstance().initDevice(devices.getXDevice());
					devices.setDevicetype(Nextactivity.getType());
					// Version 1 connects at once; version 2 connects and subscribes only with a
					// positive access key, and otherwise goes through openDevicePassword. Any
					// other version does neither.
					if (device.getVersion() == 1) {
						isAuthConnect = true;
						connectDevice();
					} else if (device.getVersion() == 2) {
						if (device.getAccessKey() > 0) {
							devices.setAccessKey(device.getAccessKey());
							isAuthConnect = true;
							connectDevice();
							XlinkAgent.getInstance().subscribeDevice(device,
									device.getAccessKey(),
									new SubscribeDeviceListener() {

										@Override
										public void onSubscribeDevice(
												XDevice xDevice, int result) {
											JLog.i("绑定:" + result);
										}
									});
						} else {
							openDevicePassword();
						}
					}
					// Uses the same type-to-product mapping as scan(), so registration and the
					// property update use the id that was scanned for.
					String Product_ID = null;
					if (Nextactivity.getType() == 1041) {
						Product_ID = Constants.Socket_PRODUCTID;
					} else if (Nextactivity.getType() == 769) {
						Product_ID = Constants.Zigbee_PRODUCTID;
					} else if (Nextactivity.getType() == 1042) {
						Product_ID = Constants.Metering_Socket_PRODUCTID;
					} else if (Nextactivity.getType() == 1043) {
						Product_ID = Constants.AIR_PRODUCTID;
					}else if (Nextactivity.getType() == 100) {
						Product_ID = Constants.REMOTE_PRODUCTID;
					}else if (Nextactivity.getType() == 1044) {
						Product_ID = Constants.GAS_PRODUCTID;
					}
					else {
						Product_ID = Constants.PRODUCTID;
					}

					HttpAgent2.getInstance().registerDevice(Product_ID, MAC,
							devices.getDevicename(),
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									JLog.e("onFailure:" + responseString);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String responseString) {
									JLog.i("onSuccess:" + responseString);
								}
							});

					// The serialized device is uploaded as its "device" property, but only when it
					// already has a non-zero device id.
					String devs = DeviceManage.getInstance().savetoDevice(
							devices).toString();
					try {
						if (devices.getDeviceId() != 0) {
							HttpAgent2.getInstance().SetdeviceProperty(
									Product_ID, devices.getDeviceId(), "device",
									devs, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												String responseString) {
											JLog.i("SetdeviceProperty:"
													+ responseString);

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											JLog.i("SetdeviceProperty:"
													+ responseString);

										}
									});
						}
						// Message 2 on handler starts getdevice, which pushes the full device list
						// to the server.
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
					}


				}
			}
		}
	};

	/**
	 * Last scanned MAC, overwritten by every scan result, matching or not.
	 */
	private String MAC;
	/**
	 * Set by a matching scan and replaced by SUCCEED; openDevicePassword, connectDevice and fail
	 * read it without a null check, so they depend on a match having happened first.
	 */
	public Device devices;

	/**
	 * 验证设备或设置初始密码成功
	 */
	private void SUCCEED(XDevice xd, int pwd) {
		// Runs after the SDK accepted the access key; it builds a new Device with that key, the
		// selected type and the MAC as its name, then connects and subscribes with the same key.
		XlinkUtils.shortTips(getResources().getString(
				R.string.Verifyingdevicesuccessfully));
		devices = new Device(xd);
		devices.setxDevice(xd);
		devices.setAccessKey(pwd);
		devices.setDevicetype(Nextactivity.getType());
		devices.setDevicename(xd.getMacAddress());
		DeviceManage.getInstance().addDevice(devices);
		JLog.i(TAG, "设置密码成功+连接设备");
		connectDevice();
		XlinkAgent.getInstance().subscribeDevice(xd, pwd,
				new SubscribeDeviceListener() {

					@Override
					public void onSubscribeDevice(XDevice xDevice, int result) {
						JLog.i(TAG, "订阅成功" + result);
					}
				});

	}

	/**
	 * 验证设备或设置初始密码失败
	 */
	private void fail(int result) {
		// Maps result 2 to a wrong-password text and 10 to an offline text; any other code is
		// embedded as a number.
		String code;
		switch (result) {
		case 2:
			code = "密码错误";
			break;
		case 10:
			code = "设备不在线";
			break;
		default:
			code = "错误码：" + result;
			break;
		}
		String tips;
		if (devices.getXDevice().isInit()) {
			tips = "设备认证失败," + code;
		} else {
			tips = "设置初始密码失败,：" + code;
		}
	}

	/**
	 * Returns the SDK message id, or a negative error that openDevicePassword reports; the outcome
	 * arrives in the listener, where 0 leads to SUCCEED and anything else leads to fail.
	 */
	private int setDevicePassword(final int Password) {
		JLog.i(TAG, "开始验证" + Password);
		int ret = XlinkAgent.getInstance().setDeviceAccessKey(
				devices.getXDevice(), Password,
				new SetDeviceAccessKeyListener() {

					@Override
					public void onSetLocalDeviceAccessKey(XDevice xdevice,
							int result, int messageid) {
						// progressDialog is never assigned in this class, so the null check is
						// what keeps this line from throwing.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						JLog.i("setDevicePassword", "开始验证" + result);
						switch (result) {
						case 0:
							JLog.i(TAG, "成功");
							SUCCEED(xdevice, Password);
							break;
						default:
							JLog.e(TAG, "失败");
							fail(result);
							break;
						}
						JLog.e(TAG, "设置默认密码:" + result);
					}
				});
		return ret;
	}

	/**
	 * Counter for runnable; scan() resets it to 0 on each successful call.
	 */
	int count = 0;
	private Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			count++;
			// Reposts itself every 800 ms until count reaches 7, so one chain runs six repeats
			// (about 4.8 s) if scan() does not reset count meanwhile.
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
	 * Holds the last pipe payload from either receive broadcast; each new one overwrites it.
	 */
	byte[] pipeData;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			// Every action, including BROADCAST_EXIT, is dropped when device-mac is missing or
			// blank, so an exit broadcast without that extra does not finish this screen.
			if (mac == null || mac.trim().length() == 0) {
				return;
			}
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				JLog.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
				if (!isRun) {
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String datas = new String(data, "UTF-8");
					JLog.i(TAG, "收到SYNC数据：" + datas);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				JLog.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// A missing status defaults to -1 and is logged as reconnecting, the same as an
				// explicit -1.
				int status = (int) intent.getIntExtra("status", -1);
				if (status == -1) {
					JLog.i(TAG, "正在重连设备...");
				} else if (status == -3) {
					JLog.i(TAG, "连接设备成功");
				} else if (status == -2) {
					JLog.i(TAG, "连接设备失败");
				}

			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
				// 同步广播不做处理
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				finish();
			}
		}
	};
	/**
	 * Set in ineven and read in onDestroy, so unregisterReceiver is only called after a
	 * registration.
	 */
	private boolean isRegisterBroadcast = false;
	private boolean isadd = false;

	public interface FragmentDeviceAuthorizeListener {
		public void onSetLocalDeviceAuthorizeCode(Device xdevice,
				int authorizeCodeStatus);
	}

	/**
	 * Runs on the main thread: what 1 updates one existing "UserDevices" row, and what 2 fetches
	 * the user's rows through getdevice.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// object_id and jsonData come from the Bundle built by the threads in getdevice, one
			// message per existing row.
			case 1:
				String object_id = msg.getData().getString("object_id");
				String jsonData = msg.getData().getString("jsonData");
				JLog.i("object_id:" + object_id + "jsonData:" + jsonData);
				try {
					HttpAgent2.getInstance().Chagedata("UserDevices",
							object_id, jsonData, UserName,
							new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String responseString) {
									JLog.i(TAG,
											"Puttablet:"
													+ responseString
															.toString());

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {

								}
							});
				} catch (Exception e) {
				}
				break;
			case 2:
				isadd = true;
				Scanningdevice.this.getdevice(UserName);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Static, so it is shared by every instance of this activity; getdevice writes it and the
	 * worker threads read it when they run.
	 */
	private static String jsonData;

	/**
	 * Fetches the user's "UserDevices" rows; with no row it creates one holding the whole device
	 * list, and otherwise it sends one message per row so handler overwrites each with the same
	 * list.
	 */
	public void getdevice(final String UserName) {
		HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JLog.i(TAG, "GetDatas1:" + responseString.toString());
						try {
							JSONObject jasonobject = new JSONObject(
									responseString);
							// A response without a "list" array throws JSONException, which is
							// caught below, so nothing is uploaded.
							final JSONArray list = jasonobject
									.getJSONArray("list");
							// Every managed device is serialized into one array, and jsonData is
							// set from it after the loop. For two devices it is a two-element JSON
							// array; with no devices it is an empty one.
							JSONArray tada = new JSONArray();
							// Every managed device is serialized, not just the one added here.
							for (Device dev : DeviceManage.getInstance()
									.getDevices()) {
								tada.put(DeviceManage.getInstance()
										.savetoDevice(dev));
							}
							jsonData = tada.toString();
							// An empty list means the user has no row yet, so one is created with
							// Puttablet instead of updating.
							if (list.length() == 0) {
								HttpAgent2.getInstance().Puttablet(
										"UserDevices", jsonData, UserName,
										new TextHttpResponseHandler() {

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String responseString) {
												JLog.i(TAG,
														"Puttablet:"
																+ responseString
																		.toString());

											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													String responseString,
													Throwable throwable) {

											}
										});

							} else {
								for (int i = 0, iSize = list.length(); i < iSize; i++) {
									final String object_id = list.getJSONObject(i)
											.getString("objectId");
									// Each thread only builds a message, and handler moves the
									// actual Chagedata call back onto the main thread.
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											// 创建一个消息
											Message msg = new Message();
											// 创建一个Bundle对象
											Bundle data = new Bundle();
											data.putString("object_id",
													object_id);
											// Reads the static jsonData when the thread runs, so a
											// later getdevice call could change what is sent.
											data.putString("jsonData", jsonData);
											// 将Bundle对象放入消息中
											msg.setData(data);
											msg.what = 1;

											handler.sendMessage(msg);
										}
									});
									// 让线程执行
									thread.start();

								}

							}

						} catch (JSONException e) {

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				});
	}
}
