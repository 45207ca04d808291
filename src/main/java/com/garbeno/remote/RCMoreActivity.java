/*
 * Shows a "more functions" screen for one remote device, found by the "device-mac" extra, and asks
 * that device for its temperature alarm settings. onCreate binds the views, wires the click
 * handlers, applies the theme, registers a pipe-data receiver and starts a thread that sends the
 * alarm query. Replies addressed to this device's MAC go to the receiver and are parsed into the
 * alarm fields, which the alarm row later passes as extras. initView must run first, because the
 * handlers, the receiver and the query thread all read the device it looks up.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.garbeno.Air2Activity;
import com.garbeno.OnLineDiaryActivity;
import com.garbeno.R;
import com.garbeno.SocketControl;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCMoreActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView title;
	private ImageButton btnok;
	private ImageButton btnback;
	private RelativeLayout irChangeName, temphumalarmset, alertDiary, checkFirmwareUpdate, releaseConnection,rlisonlie;
	private TextView textClientName;
	private Device device;
	private ImageView imgNewz, imageSb;
	/**
	 * Static, so it is shared by every instance of this screen; getdevices fills it with the JSON
	 * array of all local devices before uploading it.
	 */
	private static String jsonData;
	//温湿度报警参数
	private int t_ckup = 50;
	/**
	 * These defaults are sent to the alarm screen until a reply is parsed. JsonAnalysis only
	 * overwrites the temperature fields, so the humidity fields keep these values.
	 */
	private int t_cklow = -10;
	private int h_ckup = 99;
	private int h_cklow = 1;
	private int ist_ckvalid_up = 0;
	private int ist_ckvalid_low = 0;
	private int ish_ckvalid_up = 0;
	private int ish_ckvalid_low = 0;
	private RelativeLayout themetable,setLayout,setlayout;
	/**
	 * Set by regFilter so that onDestroy only unregisters a receiver that was registered.
	 */
	private boolean isRegisterBroadcast = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcmore);
		initView();
		initEven();
		initTheme();
		regFilter();
		Thread getTHPThread = new Thread(new GetAirMess());
		getTHPThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which is why the flag is checked here.
		if(isRegisterBroadcast)
		{
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * 解析数据
	 *
	 * @param res
	 */
	private void JsonAnalysis(String res, String macs) {
		try {
			JSONObject obj;
			// The reply must be a JSON object with a "PL" object. Invalid JSON or a missing "PL"
			// throws JSONException, which is caught below, and every alarm field keeps its value.
			obj = (JSONObject) (new JSONObject(res).getJSONObject("PL"));
			try {
				//报警温度阈值
				JSONObject OID = obj.getJSONObject("2.1.1.8.24");
				// The fields are assigned one at a time, so a missing key stops partway through.
				// For example, if "t_ckvalid_up" is absent, t_ckup and t_cklow take the new values
				// but both valid flags keep their old ones.
				t_ckup = OID.getInt("t_ckup");
				t_cklow = OID.getInt("t_cklow");
				ist_ckvalid_up = OID.getInt("t_ckvalid_up");
				ist_ckvalid_low = OID.getInt("t_ckvalid_low");
			} catch (Exception ex) {
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Holds the last payload from either action, stored before the MAC check, so it may belong to
	 * another device.
	 */
	byte[] pipeData;

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// The flag is set before the registration call is made.
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String macs = intent.getStringExtra("device-mac");
			// Both actions are handled the same way. The payload is decoded as UTF-8 and parsed
			// only when the sender MAC equals this device's MAC; a null "device-mac" extra never
			// matches.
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

	private void initTheme() {
		themetable = (RelativeLayout) findViewById(R.id.theme_table);
		setlayout = (RelativeLayout) findViewById(R.id.set_layout);
		final ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		setlayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older systems skip it and get only
		// the tint manager's colouring.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();//边缘侧滑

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
		// Changing the params object alone does nothing; the window applies the flags only when
		// setAttributes is called.
		win.setAttributes(winParams);
	}

	// 初始化事件
	private void initEven() {
		irChangeName.setOnClickListener(this);
		temphumalarmset.setOnClickListener(this);
		alertDiary.setOnClickListener(this);
		checkFirmwareUpdate.setOnClickListener(this);
		releaseConnection.setOnClickListener(this);
		rlisonlie.setOnClickListener(this);
		// A press swaps to the pressed image. Releasing closes the screen with a slide animation
		// and restores the image. Returning false leaves the event unconsumed.
		btnback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		// This screen has no confirm action, so the ok button is hidden.
		btnok.setVisibility(View.GONE);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.zigbee_title);
		setLayout = (RelativeLayout) findViewById(R.id.set_layout);
		irChangeName = (RelativeLayout) findViewById(R.id.irChangeName);
		temphumalarmset = (RelativeLayout) findViewById(R.id.Temphumalarmset);
		alertDiary = (RelativeLayout) findViewById(R.id.AlertDiary);
		checkFirmwareUpdate = (RelativeLayout) findViewById(R.id.Check_firmware_update);
		imgNewz = (ImageView) findViewById(R.id.img_newz);
		textClientName = (TextView) findViewById(R.id.text_ClientName);
		imageSb = (ImageView) findViewById(R.id.image_sb);
		releaseConnection = (RelativeLayout) findViewById(R.id.Release_connection);
		rlisonlie = (RelativeLayout) findViewById(R.id.rl_isonlie);
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		btnok = (ImageButton) findViewById(R.id.zigbee_ok);
		title.setText(getResources().getString(R.string.More_functions));
		// getExtras() returns null when no extras were passed, so this screen must be launched
		// with a "device-mac" extra.
		String mac = getIntent().getExtras().getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
		// The same update flag shows the new-version badge here and picks the firmware branch in
		// onClick.
		if (device.isIsupdevice()) {
			imgNewz.setVisibility(View.VISIBLE);
		} else {
			imgNewz.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.irChangeName:
				PopChageDeviceName chageName = new PopChageDeviceName(v.getContext(), device.getMacAddress(), device.getDevicetype(), device.getDevicename(), false);
				chageName.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.Temphumalarmset://温湿度报警设置
				Intent intent4 = new Intent();
				intent4.putExtra("device-mac", device.getMacAddress());
				// These are the defaults or the values parsed from the device's reply. If the
				// reply has not arrived yet, the defaults are sent.
				intent4.putExtra("t_ckvalid_up", ist_ckvalid_up);
				intent4.putExtra("t_ckvalid_low", ist_ckvalid_low);
				intent4.putExtra("h_ckvalid_up", ish_ckvalid_up);
				intent4.putExtra("h_ckvalid_low", ish_ckvalid_low);
				intent4.putExtra("t_ckup", t_ckup);
				intent4.putExtra("t_cklow", t_cklow);
				intent4.putExtra("h_ckup", h_ckup);
				intent4.putExtra("h_cklow", h_cklow);
				intent4.setClass(RCMoreActivity.this, RCTHPAlarmActivity.class);
				startActivity(intent4);
				break;
			case R.id.AlertDiary:
				Intent intent1 = new Intent();
				intent1.putExtra("device-mac", device.getMacAddress());
				intent1.putExtra("device-name", device.getDevicename());
				intent1.putExtra("device-type", device.getDevicetype());
				// The device's own MAC is given as both the zigbee and the gateway MAC.
				intent1.putExtra("zigbeeMac", device.getMacAddress());
				intent1.putExtra("gateway-mac", device.getMacAddress());
				intent1.setClass(RCMoreActivity.this, Zigbee_Controldiary.class);
				startActivity(intent1);
				break;
			case R.id.Check_firmware_update://固件升级
				// With an update available, "more"=2 is sent together with the version, MAC and
				// type. Otherwise "more"=1 is sent, and the MAC is handed over through
				// SocketControl.setmMac instead of the extras.
				if (device.isIsupdevice()) {
					Bundle b = new Bundle();
					b.putSerializable("more", 2);//表示如果固件升级需要
					b.putSerializable("softwareVerr", device.getSoftwareVer());//软件升级版本号
					b.putSerializable("Mac", device.getMacAddress());
					b.putSerializable("Type", device.getDevicetype());
					Intent i = new Intent();
					i.putExtras(b);
					i.setClass(RCMoreActivity.this, TestFirmwareVersionActivity.class);
					startActivity(i);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("more", 1);//否则不需要升级
					Intent i = new Intent();
					i.putExtras(b);
					SocketControl.setmMac(device.getMacAddress());
					i.setClass(RCMoreActivity.this, TestFirmwareVersionActivity.class);
					startActivity(i);
				}
				break;
			case R.id.rl_isonlie:
				Bundle cline = new Bundle();
				cline.putSerializable("gateway-mac", device.getMacAddress());
				cline.putSerializable("device-name", device.getDevicename());
				cline.putSerializable("device-type", device.getDevicetype());
				cline.putSerializable("device-mac", device.getMacAddress());
				Intent intens = new Intent();
				intens.putExtras(cline);
				intens.setClass(RCMoreActivity.this, OnLineDiaryActivity.class);
				startActivity(intens);
				break;
			case R.id.Release_connection:
				DialogTips dialog = new DialogTips(v.getContext(), device.getDevicename(), getResources().getString(R.string.Delete_device), getResources().getString(R.string.ok), true, true);
				// Only confirming the dialog sends the unsubscribe request, which runs
				// asynchronously.
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int userId) {
						//获取设备取消订阅
						HttpAgent2.getInstance().Cancelsubscribe("" + device.getXDevice().getDeviceId(), new TextHttpResponseHandler() {
							@Override
							public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
								JLog.i("取消订阅失败" + s);
								// On failure, the status code and body go to HttpAgent2.Login, and
								// the device stays in the local list.
								HttpAgent2.getInstance().Login(RCMoreActivity.this, i, s);
							}

							@Override
							public void onSuccess(int i, Header[] headers, String s) {
								JLog.i("取消订阅成功" + s);
								// The device is removed locally and ACTION_NAME is broadcast with
								// 1 only after the server confirms the unsubscribe.
								DeviceManage.getInstance().removeDevice(device.getMacAddress());
								MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
							}
						});
						// The screens finish right away without waiting for the unsubscribe
						// result. RemoteListActivity.isactivity may not exist, so any exception
						// here is ignored.
						try{
							RemoteListActivity.isactivity.finish();
						}catch (Exception e){

						}
						finish();
					}
				});
				dialog.show();
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the user's "UserDevices" records and then uploads the full local device list. With
	 * no records a new one is created; otherwise every record found is overwritten. Upload
	 * failures are ignored, and a parse error only prints a stack trace.
	 */
	public void getdevices(final String UserName) {

		HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JLog.i("GetDatas1:" + arg2.toString());
				JSONObject messobj;
				try {
					messobj = new JSONObject(arg2);
					JSONArray list = (messobj.getJSONArray("list"));
					// An empty "list" means the user has no stored record yet, so Puttablet
					// creates one instead of updating.
					if (list.length() == 0) {
						JSONArray tada = new JSONArray();
						// jsonData is rebuilt from every local device. With no devices it holds an
						// empty array.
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
						// The payload is built once and reused for every record below.
						for (Device device : DeviceManage.getInstance().getDevices()) {
							tada.put(DeviceManage.getInstance().savetoDevice(device));
						}
						jsonData = tada.toString();
						int iSize = list.length();
						// One update request is sent per record. For example, three records give
						// three Chagedata calls, all with the same jsonData.
						for (int i = 0; i < iSize; i++) {
							JSONObject user = list.getJSONObject(i);
							String object_id = user.getString("objectId");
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

	/**
	 * Runs off the UI thread and only sends the query; the answer arrives later through
	 * mBroadcastReceiver and is parsed by JsonAnalysis. It reads device, so it is started after
	 * initView.
	 */
	class GetAirMess implements Runnable {
		@Override
		public void run() {
			String TempAlarmMessage = RemoteJson.GetRCTempAlarm();
			// String.getBytes() with no argument uses the platform default charset, which is UTF-8
			// on Android. The message goes out through the static sender held by
			// RemoteListActivity.
			RemoteListActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
		}
	}

}
