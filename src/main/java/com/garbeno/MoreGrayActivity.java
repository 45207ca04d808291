/*
 * Shows the settings screen for one device, found through DeviceManage by the "device-mac" extra,
 * and routes each row tap to another screen. initView reads the extras and looks up the Device. It
 * shows the two alarm-diary rows only for type 0x412. onClick builds a Bundle from that Device for
 * each target screen. Releasing the connection asks for confirmation, then sends an unsubscribe
 * request; when it succeeds, the device is removed locally and a broadcast is sent. getdevices
 * syncs the local device list to the user's remote "UserDevices" records. The activity joins
 * CloseActivityClass.activityList in onCreate and leaves it in onDestroy.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.util.Timer;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own rows. onClick tells them apart by view id, so only the rows given
 * this listener in initView reach it.
 */
public class MoreGrayActivity extends SwipeBackActivity implements View.OnClickListener {

	protected static final String TAG = null;
	private RelativeLayout Check_firmware_update, Release_connection, More_Feedback, Swichdiary, ElectricityLayout,
			Swichalarmdiary, HengSwichalarmdiary;
	private RelativeLayout rlisonlie;
	private Timer timethread = new Timer();
	/**
	 * Filled from the launch extras in initView.
	 */
	private String Metering_Socket = "";
	/**
	 * Key for every DeviceManage lookup. onClick reuses it to fetch the device again, and it is
	 * the only extra passed to the electricity screen.
	 */
	private String mac = "";
	/**
	 * Set in initView. The firmware and release branches fetch it again so they see the current
	 * DeviceManage entry; the other branches use the instance from initView.
	 */
	public Device device;
	private RelativeLayout theme_table, set_layout;
	private ImageButton more_gray_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the shared list; onDestroy removes it.
		CloseActivityClass.activityList.add(this);
		setContentView(R.layout.activity_more_gray);
		// The launching intent must carry extras with "device-mac" for a device already in
		// DeviceManage. initView dereferences both the Bundle and the Device without checks.
		initView();
		more_gray_img = (ImageButton) findViewById(R.id.more_gray_img);
		// 点击返回按钮时背景闪烁
		more_gray_img.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the pressed image; release closes the screen and restores the normal
				// image.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more_gray_img.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					more_gray_img.setImageResource(R.drawable.top_back1);
				}
				// Returning false leaves the touch unconsumed, so normal view handling still runs.
				return false;
			}
		});
		initTheme();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// Translucent status is applied only from API 19, the level required by
		// setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		// Colours the status bar with the same theme colour resource used for the header layouts.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 设置状态栏颜色
		tintManager.setStatusBarTintEnabled(true);
		// 设置状态栏资源
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 设置滑动返回界面参数
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Turning it on ORs the flag in; turning it off ANDs with its complement. All other window
		// flags keep their values.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// After the cancel the field is set to null, so a second call skips this block.
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	private void initView() {
		Check_firmware_update = (RelativeLayout) this.findViewById(R.id.Check_firmware_update);
		Release_connection = (RelativeLayout) this.findViewById(R.id.Release_connection);
		More_Feedback = (RelativeLayout) this.findViewById(R.id.More_Feedback);
		Swichdiary = (RelativeLayout) this.findViewById(R.id.Swichdiary);
		ElectricityLayout = (RelativeLayout) this.findViewById(R.id.ElectricityLayout);
		HengSwichalarmdiary = (RelativeLayout) this.findViewById(R.id.HengSwichalarmdiary);
		Swichalarmdiary = (RelativeLayout) this.findViewById(R.id.Swichalarmdiary);
		rlisonlie = (RelativeLayout) this.findViewById(R.id.rl_isonlie);
		rlisonlie.setOnClickListener(this);
		Check_firmware_update.setOnClickListener(this);
		Release_connection.setOnClickListener(this);
		More_Feedback.setOnClickListener(this);
		Swichdiary.setOnClickListener(this);
		ElectricityLayout.setOnClickListener(this);
		Swichalarmdiary.setOnClickListener(this);

		Bundle b = this.getIntent().getExtras();
		Metering_Socket = b.getString(Constants.Metering_Socket);
		mac = b.getString("device-mac");

		device = DeviceManage.getInstance().getDevice(mac);
		// 0x412 is 1042, the type Nextactivity labels with the Metering_Plug string. onClick
		// checks the same value for Swichdiary.
		if (device.getDevicetype() == 0x412) {

			Swichalarmdiary.setVisibility(View.VISIBLE);
			// HengSwichalarmdiary is shown and hidden together with Swichalarmdiary but gets no
			// click listener.
			HengSwichalarmdiary.setVisibility(View.VISIBLE);
		} else {

			Swichalarmdiary.setVisibility(View.GONE);
			HengSwichalarmdiary.setVisibility(View.GONE);
		}
	}

	public int getRandom(int x, int y) {
		int result = -1;
		// Math.random is in [0,1), so the value before rounding lies in [x,y) and rounding gives x
		// through y. For x=1, y=3: [1,1.5) gives 1, [1.5,2.5) gives 2, and [2.5,3) gives 3. Each
		// endpoint therefore gets half the share of an inner value.
		result = (int) Math.round(Math.random() * (y - x) + x);
		return result;
	}

	/**
	 * Back finishes the screen and is consumed. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.More_Feedback:
			startActivity(new Intent(this, FeedBackactivity.class));
			break;
		case R.id.Swichalarmdiary: {
			Bundle c = new Bundle();
			// The device MAC goes in as both "gateway-mac" and "zigbeeMac". The battery percentage
			// is sent as an empty string.
			c.putSerializable("gateway-mac", device.getMacAddress());
			c.putSerializable("device-name", device.getDevicename());
			c.putSerializable("device-type", device.getDevicetype());
			c.putSerializable("zigbeeMac", device.getMacAddress());
			c.putSerializable("batteryPercent", "");
			Intent inten = new Intent();
			inten.putExtras(c);
			inten.setClass(v.getContext(), Zigbee_Controldiary.class);
			v.getContext().startActivity(inten);
			break;
		}
		case R.id.Check_firmware_update:
			// Fetched again so that isIsupdevice reflects the current DeviceManage state.
			device = DeviceManage.getInstance().getDevice(mac);
			// "more" selects the mode of the next screen. With 2 it also receives version, MAC and
			// type; with 1 the MAC goes through SocketControl.setmMac.
			if (device.isIsupdevice()) {
				Bundle b = new Bundle();
				b.putSerializable("more", 2);
				b.putSerializable("softwareVerr", device.getSoftwareVer());
				b.putSerializable("Mac", device.getMacAddress());
				b.putSerializable("Type", device.getDevicetype());
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(i);
			} else {
				Bundle b = new Bundle();
				b.putSerializable("more", 1);
				Intent i = new Intent();
				i.putExtras(b);
				// Mode 1 sends no MAC in the Bundle, so the static setter must run before the
				// screen starts.
				SocketControl.setmMac(device.getMacAddress());
				i.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(i);
			}
			break;
		case R.id.rl_isonlie:
			Bundle cline = new Bundle();
			// The device MAC is used for both "gateway-mac" and "device-mac".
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
			device = DeviceManage.getInstance().getDevice(mac);
			// The dialog title is the device name and the body is the Delete_device string. The
			// success listener runs only when the user confirms.
			DialogTips dialog = new DialogTips(v.getContext(), device.getDevicename(),
					getResources().getString(R.string.Delete_device), getResources().getString(R.string.ok), true, true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int userId) {

					// The request is asynchronous. The callbacks below run after this dialog
					// handler and finish() have already returned, so local removal happens later
					// and only on success.
					HttpAgent2.getInstance().Cancelsubscribe("" + device.getXDevice().getDeviceId(),
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, org.apache.http.Header[] headers,
										String responseString, Throwable throwable) {
									JLog.i("取消订阅失败" + responseString);
									HttpAgent2.getInstance().Login(MoreGrayActivity.this, statusCode, responseString);

								}

								@Override
								public void onSuccess(int statusCode, org.apache.http.Header[] headers,
										String responseString) {
									JLog.i("取消订阅成功" + responseString);
									// Removes the device locally first, then broadcasts
									// ACTION_NAME with 1 so receivers can refresh.
									DeviceManage.getInstance().removeDevice(device.getMacAddress());
									MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
								}

							});
					// Any exception is swallowed, such as a NullPointerException when the static
					// instance is null, so the later steps still run.
					try {
						SocketControl.instance.finish();
					} catch (Exception e) {

					}
					try {
						MeteringPluginActivity.instance.finish();
					} catch (Exception e) {

					}

					// Closes this screen straight after the request is queued, without waiting for
					// the response.
					finish();

				}

			});
			dialog.show();
			break;
		case R.id.Swichdiary:
			// Type 0x412 opens the metering-plug diary with device extras. Every other type opens
			// PlugSwitchdiary with no extras.
			if (device.getDevicetype() == 0x412) {
				Bundle c = new Bundle();
				c.putSerializable("gateway-mac", device.getMacAddress());
				c.putSerializable("device-name", device.getDevicename());
				c.putSerializable("device-type", device.getDevicetype());
				c.putSerializable("zigbeeMac", device.getMacAddress());
				Intent inten = new Intent();
				inten.putExtras(c);
				inten.setClass(v.getContext(), MeteringPlugdiaryActivity.class);
				v.getContext().startActivity(inten);

			} else {
				startActivity(new Intent(this, PlugSwitchdiary.class));
			}
			break;
		case R.id.ElectricityLayout:
			startActivity(new Intent(this, ElectricityActivity.class).putExtra("device-mac", mac));
			break;
		default:
			break;
		}
	}

	/* 云云数据上报 */
	private static String jsonData;

	/**
	 * Reads the user's "UserDevices" records. If there are none, it creates one with Puttablet.
	 * Otherwise it overwrites each existing record with Chagedata. Either way the content is all
	 * local devices serialized by savetoDevice.
	 */
	public void getdevices(final String UserName) {
		HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i(TAG, "GetDatas1:" + responseString.toString());
				/* 上报数据 */
				try {
					JSONObject pObject = new JSONObject(responseString);
					// A missing "list" key throws JSONException, which is caught below, and no
					// data is sent.
					JSONArray list = pObject.getJSONArray("list");
					// 第一次上报数据
					if (list.length() == 0) {
						JSONArray tada = new JSONArray();
						for (Device device : DeviceManage.getInstance().getDevices()) {
							tada.put(DeviceManage.getInstance().savetoDevice(device));
						}
						// Serialized after the loop, so the string with all devices is sent. With
						// no local devices an empty list is sent.
						jsonData = tada.toString();
						// Only the success response is logged; failure is ignored.
						HttpAgent2.getInstance().Puttablet("UserDevices", jsonData, UserName,
								new TextHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										Log.i(TAG, "Puttablet:" + responseString.toString());
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString,
											Throwable throwable) {

									}

								});

					} else {
						/* 覆盖以前的数据 */
						JSONArray tada = new JSONArray();
						// Same serialization as the first-upload branch, built once and reused for
						// every record.
						for (Device device : DeviceManage.getInstance().getDevices()) {
							tada.put(DeviceManage.getInstance().savetoDevice(device));
						}
						jsonData = tada.toString();

						// Each remote record receives the same full array. For example, 3 records
						// lead to 3 Chagedata calls, each carrying every local device.
						int iSize = list.length();
						for (int i = 0; i < iSize; i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							// A record without "objectId" throws and ends the loop; requests
							// already queued for earlier records still go out.
							final String object_id = jsonObject.getString("objectId");
							HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName,
									new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers,
												String responseString) {
											Log.i(TAG, "Puttablet:" + responseString.toString());
										}

										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {

										}

									});

						}
					}

				} catch (JSONException e) {
					// Parse errors are only printed; nothing is sent for the remaining records.
					e.printStackTrace();
				}

			}

			// A failed read is ignored, so nothing is uploaded.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}
}
