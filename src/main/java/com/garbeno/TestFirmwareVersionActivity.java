/*
 * Shows a device's firmware version and lets the user start or decline an update. onCreate
 * registers a receiver for pipe broadcasts, then init reads the "more" extra and sends a
 * basic-info query to the device or gateway; for "more" 2 it also asks the server for current and
 * newest versions through updata(Device) and shows the cancel/update buttons. A Timer task resends
 * the basic-info query until updata(byte[], String) parses a reply and sets isok, and that reply
 * also closes the progress dialog. Notification helpers show download progress, driven by
 * DownloadThread, which steps a shared progress value. onDestroy cancels the timer and unregisters
 * the receiver.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.gas.activity.GasActivity;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.loading.rotate.RotateLoading;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFirmwareVersionActivity extends SwipeBackActivity {
	private static final String TAG = "TestFirmwareVersionActivity";

	private TextView name;
	private TextView softwareVer, hardwareVer, text_newsoftware;
	private FButton ok;
	private ImageButton back;
	public Device device;
	public Devicesetmanage devicesend;
	/**
	 * Set before registering so onDestroy unregisters only a receiver that was actually
	 * registered.
	 */
	private boolean isRegisterBroadcast = false;
	private boolean isRun;
	/**
	 * Last raw payload received from either pipe broadcast, kept even when parsing it failed.
	 */
	byte[] pipeData;
	/**
	 * Read by DownloadThread on every one-second tick; while true the loop keeps sleeping but
	 * progress stops advancing.
	 */
	public boolean isPause = false;
	/**
	 * Percentage 0..100 written by DownloadThread and read by the notification methods, so both
	 * must agree on the 0..100 range.
	 */
	int progress = 0;
	/**
	 * Selects between the RemoteViews layout (showCustomProgressNotify) and the builder's own
	 * progress bar.
	 */
	public boolean isCustom = false;
	NotificationCompat.Builder mBuilder;
	/**
	 * Every notify call reuses this id, so each update replaces the previous notification instead
	 * of adding one.
	 */
	int notifyId = 102;
	public Boolean indeterminate = false;
	private TextView up_text;
	String Mac;
	private FButton sign_cancle;
	private FButton sign_define;
	private RotateLoading rotateLoading;
	/**
	 * Device type code choosing the send path: 1041, 1042, 1043, 1044 and 100 go through
	 * devicesend with the device's XDevice, while 769 goes through ZgwManage addressed by the Mac
	 * string.
	 */
	int Type;
	private TextView textView4;
	private LinearLayout Layout_btn;
	/**
	 * Becomes true only when updata(byte[], String) parses a basic-info reply outside the "more" 2
	 * path; after that the timer ticks send nothing.
	 */
	private boolean isok = false;
	private CustomProgressDialog progressDialog = null;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	
	/**
	 * Each Timer accepts a given TimerTask only once, and scheduling it a second time throws
	 * IllegalStateException, so task must be scheduled from only one place per activity instance.
	 */
	private Timer timethread = new Timer();
	/**
	 * Runs on the Timer's own background thread; the catch-all keeps a failed send from throwing
	 * out of run, which would end the Timer thread and stop later resends.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			try
			{
				if (!isok) {
					if (Type == 1041
							|| Type == 1042
							|| Type == 1043
							|| Type == 1044
							|| Type == 100) {
						String Include = Json.MibGet_basiclnfo(Json.mgetSN(),
								"999");
						devicesend.sendData(Include.getBytes(), null,
								device.getXDevice());

					} else if (Type == 769) {
						String Include = Json.MibGet_basiclnfo(Json.mgetSN(),
								"999");
						ZgwManage.getInstance().sendData(Include, null, Mac);
					}
				}
			}catch(Exception e){}
		}
	};

	/**
	 * The receiver is registered before init sends its first queries, init must run before ieven
	 * and initTheme because both use the views it looks up, and the dialog shown last is dismissed
	 * by the first reply that updata(byte[], String) handles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_firmware_version);
		CloseActivityClass.activityList.add(this);
		devicesend = new Devicesetmanage();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_NUMBER);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
		init();
		ieven();
		initTheme();
		startProgressDialog();
	}
	
	// 初始化主题
	private void initTheme() {
		theme_table = (RelativeLayout)findViewById(R.id.theme_table);
		set_layout = (RelativeLayout)findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if(Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
		}
		ok.setShadowEnabled(false);
		ok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		sign_cancle.setShadowEnabled(false);
		sign_cancle.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		sign_define.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		sign_define.setShadowEnabled(false);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));// 通知栏所需颜色
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	
	@TargetApi(19)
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
	 * Creates the dialog lazily and reuses it; because stopProgressDialog nulls the field, a later
	 * call builds a fresh dialog.
	 */
	private void startProgressDialog(){  
		if (progressDialog == null){  
			progressDialog = CustomProgressDialog.createDialog(this);   
			progressDialog.setMessage(getResources().getString(R.string.check_device_update));  
		}  

		progressDialog.show();  
	}  

	private void stopProgressDialog(){  
		if (progressDialog != null){  
			progressDialog.dismiss();  
			progressDialog = null;  
		}  
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
	}

	/**
	 * Wires the back and OK buttons; the name is set inside a try because device stays null on the
	 * "more" 3 path, and the resulting exception is swallowed so the title is just left empty.
	 */
	private void ieven() {
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
					finish();
				}
				return false;
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
		});
		try {
			name.setText(device.getDevicename());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
		if (isRegisterBroadcast) {
			this.unregisterReceiver(mBroadcastReceiver);
		}
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Maps the device type to a product id for the version query. Types without a case send a
	 * null product id.
	 */
	protected void updata(Device devIce) {
		String product_id = null;
		String type = "";
		String identify = "";
		if (devIce.getDevicetype() == 769) {
			product_id = Constants.Zigbee_PRODUCTID;
		} else if (devIce.getDevicetype() == 1041) {
			product_id = Constants.Socket_PRODUCTID;
		} else if (devIce.getDevicetype() == 1042) {
			product_id = Constants.Metering_Socket_PRODUCTID;
		} else if (devIce.getDevicetype() == 1043) {
			product_id = Constants.AIR_PRODUCTID;
		} else if (devIce.getDevicetype() == 100) {
			product_id = Constants.REMOTE_PRODUCTID;
		} else if (devIce.getDevicetype() == 1044) {
			product_id = Constants.GAS_PRODUCTID;
		}

		// type and identify are always sent as empty strings, and the device id is converted to
		// text by concatenation.
		HttpAgent2.getInstance().onVersion(product_id,
				devIce.getDeviceId() + "", type, identify,
				new TextHttpResponseHandler() {
					// Logs the status and body, then hands both to HttpAgent2.Login with this
					// activity.
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						JLog.i("arg2:" + arg2 + "\targ0:" + arg0);
						HttpAgent2.getInstance().Login(TestFirmwareVersionActivity.this,arg0, arg2);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject json = new JSONObject(arg2);
							int current = json.getInt("current");
							int newest = json.getInt("newest");
							if (newest > current) {
								String description = json
										.getString("description");
								// description may itself be JSON with "CN" and "US" keys, picked
								// by Utils.isZh; if it does not parse, the raw string is shown
								// instead.
								try {
									JSONObject descriptionjson = new JSONObject(
											description);

									if (Utils.isZh(TestFirmwareVersionActivity.this)) {
										description = descriptionjson
												.getString("CN");
									} else {
										description = descriptionjson
												.getString("US");
									}
								} catch (Exception e) {
								}
								hardwareVer.setText(description);
								text_newsoftware.setText(getResources()
										.getString(R.string.Newversionfound));
								TextView text_old = (TextView) findViewById(R.id.text_old);
								if (devIce.getSoftwareVer() != null
										|| devIce.equals("")) {
									// The "new" version shown is the current one plus 0.1,
									// formatted with ".0": softwareVer "1.2" gives 1.2f + 0.1f =
									// 1.3000001, shown as "1.3", and the current is shown as
									// "1.2"; a value below 1 such as 0.5 is shown as ".5".
									float weight = Stringtotype
											.stringToFloat(devIce
													.getSoftwareVer()) + 0.1f;
									DecimalFormat decimalFormat = new DecimalFormat(
											".0");
									String p = decimalFormat.format(weight);
									String weightp = decimalFormat.format(Stringtotype.stringToFloat(devIce.getSoftwareVer()));
									text_old.setText(getResources()
											.getString(R.string.Current_version)
											+ weightp
											+ "\n"
											+ getResources()
													.getString(
															R.string.Current_new_version)
											+ p);
									softwareVer.setText("");
								}
							} else {
								hardwareVer.setText(getResources().getString(R.string.Current_version)
												+ devIce.getSoftwareVer());
								softwareVer.setText("");
								text_newsoftware.setText(getResources().getString(
										R.string.Firmwareisthelatestversion));
							}
						} catch (JSONException e) {
						}

					}
				});
	}

	/**
	 * Looks up every view, then branches on the "more" extra (1, 2 or 3); getExtras is used
	 * without a null check, so the starting intent must carry extras, and any other "more" value
	 * sends nothing and schedules no timer.
	 */
	private void init() {
		name = (TextView) findViewById(R.id.name_smar_two);
		softwareVer = (TextView) findViewById(R.id.softwareVer);
		hardwareVer = (TextView) findViewById(R.id.hardwareVer);
		Layout_btn = (LinearLayout) findViewById(R.id.Layout_btn);
		sign_cancle = (FButton) findViewById(R.id.sign_cancle);
		sign_define = (FButton) findViewById(R.id.sign_define);
		sign_define.setText(getResources().getString(R.string.update_now));
		text_newsoftware = (TextView) findViewById(R.id.text_newsoftware);
		rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
		textView4 = (TextView) findViewById(R.id.textView4);
		up_text = (TextView) findViewById(R.id.up_text);
		ok = (FButton) findViewById(R.id.OK_btn);
		back = (ImageButton) findViewById(R.id.img_btn_back_test);
		Bundle b = getIntent().getExtras();
		int more = b.getInt("more");
		Mac = b.getString("Mac");
		// This path takes the device from SocketControl.getmMac() rather than from the "Mac"
		// extra.
		if (more == 1) {
			Type = 1041;
			device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
			try {
				// A missing "Type" keeps the 1041 default, so the timer task still resends.
				Type = b.getInt("Type", Type);
				// Types 1043, 1044 and 100 send through the static devicesend of their own
				// activities; any exception there, including one from those fields, falls back to
				// initialising the device and sending through this activity's devicesend.
				if (Type == 1043) {
					Air2Activity.devicesend.sendData(
							Json.MibGet_basiclnfo(Json.mgetSN(), "999")
									.getBytes(), null, device.getXDevice());
				} else if (Type == 1044) {
					GasActivity.devicesend
							.sendData(
									Json.MibGet_basiclnfo(Json.mgetSN(), "999")
											.getBytes(), null, device
											.getXDevice());
				} else if (Type == 100) {
					RemoteListActivity.devicesend
							.sendData(
									Json.MibGet_basiclnfo(Json.mgetSN(), "999")
											.getBytes(), null, device
											.getXDevice());
				} else {
					XlinkAgent.getInstance().initDevice(device.getXDevice());
					devicesend.sendData(
							Json.MibGet_basiclnfo(Json.mgetSN(), "999")
									.getBytes(), null, device.getXDevice());

				}
			} catch (Exception e) {
				XlinkAgent.getInstance().initDevice(device.getXDevice());
				devicesend.sendData(
						Json.MibGet_basiclnfo(Json.mgetSN(), "999").getBytes(),
						null, device.getXDevice());

			}
			// The first resend runs after 1000 ms and later ones every 1000000 ms, that is every
			// 1000 seconds, so in practice one retry follows the first send.
			Layout_btn.setVisibility(View.GONE);
			timethread.schedule(task, 1000, 1000000);

		} else if (more == 2) {
			// Here "Type" has no default, so a missing extra reads as 0 and neither branch below
			// runs, though the button listeners are still attached.
			Type = b.getInt("Type");
			if (Type == 1041 || Type == 1042 || Type == 1043 ||Type == 1044 || Type == 100) {
				// Connects, starts the server version check, then sends the basic-info query; a
				// connected device receives the query a second time below, and the timer repeats
				// it every 10 s because isok never becomes true on this path.
				device = DeviceManage.getInstance().getDevice(b.getString("Mac"));
				if (device.getXDevice().isLAN()) {
					device.setDevicestate(false);
				}
				devicesend.connectDevice(device.getXDevice());
				updata(device);
				XlinkAgent.getInstance().initDevice(device.getXDevice());
				devicesend.sendData(Json.MibGet_basiclnfo(Json.mgetSN(), "999")
						.getBytes(), null, device.getXDevice());
				timethread.schedule(task, 1000, 10000);
				Layout_btn.setVisibility(View.VISIBLE);
				rotateLoading.start();
				if (device.isConnect()) {
					devicesend.sendData(
							Json.MibGet_basiclnfo(Json.mgetSN(), "999")
									.getBytes(), null, device.getXDevice());
				}
			} else if (Type == 769) {
				// The device lookup and server check are wrapped so a missing device only skips
				// the version query; the gateway still receives the ZigbeeGW name query and then
				// the basic-info query.
				try {
					device = DeviceManage.getInstance().getDevice(
							b.getString("Mac"));
					updata(device);
				} catch (Exception e) {
				}
				String RGB = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(
						Json.mgetSN(), "999");
				ZgwManage.getInstance().sendData(RGB, null, b.getString("Mac"));
				timethread.schedule(task, 1000, 10000);
				Layout_btn.setVisibility(View.VISIBLE);
				rotateLoading.start();
				String Include = Json.MibGet_basiclnfo(Json.mgetSN(), "999");
				ZgwManage.getInstance().sendData(Include, null, b.getString("Mac"));
			}
			// Cancel sends SmartPlug_updata with 666 and Update sends it with 2, each through the
			// path matching Type; Update then opens Updeviceversion, and both finish this screen.
			sign_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Type == 769) {
						String Include = Json.SmartPlug_updata(Json.mgetSN(),
								"999", 666);
						ZgwManage.getInstance().sendData(Include, null, Mac);
					} else if (Type == 1041
							|| Type == 1042
							|| Type == 1043
							|| Type == 1044
							|| Type == 100) {
						devicesend.sendData(Json.SmartPlug_updata(
								Json.mgetSN(), "999", 666).getBytes(), null,
								device.getXDevice());
					}
					finish();
				}
			});
			sign_define.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Type == 769) {
						String Include = Json.SmartPlug_updata(Json.mgetSN(),
								"999", 2);
						ZgwManage.getInstance().sendData(Include, null, Mac);
					} else if (Type == 1041
							|| Type == 1042
							|| Type == 1043
							|| Type == 1044
							|| Type == 100) {
						devicesend.sendData(
								Json.SmartPlug_updata(Json.mgetSN(), "999", 2)
										.getBytes(), null, device.getXDevice());
					}
					rotateLoading.stop();
					startActivity(new Intent(TestFirmwareVersionActivity.this,
							Updeviceversion.class));
					finish();
				}
			});

		} else if (more == 3) {
			// Type 769 routes the timer's resends through ZgwManage to the "Mac" extra, whereas
			// the first query goes to Zigbee_Activity.getMac().
			Type = 769;
			String ZigbeeLight_ONOFF = Json.MibGet_basiclnfo(Json.mgetSN(),
					"999");
			ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null,
					Zigbee_Activity.getMac());
			Layout_btn.setVisibility(View.GONE);
			timethread.schedule(task, 1000, 1000000);
		}

	}

	/**
	 * Precondition: task must not already be scheduled on timethread, or the schedule call throws;
	 * the 769 check uses the type parameter while the other types are checked against the Type
	 * field.
	 */
	protected void Activeupdate(final int type, String mac, String softwarever) {

		timethread.schedule(task, 1000, 1000000);
		Layout_btn.setVisibility(View.VISIBLE);
		rotateLoading.start();
		hardwareVer.setText(softwarever);
		softwareVer.setText(softwarever);
		text_newsoftware.setText(getResources().getString(
				R.string.Newversionfound));
		up_text.setText(getResources()
				.getString(R.string.Current_new_version));

		sign_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 769) {
					String Include = Json.SmartPlug_updata(Json.mgetSN(),
							"999", 666);
					ZgwManage.getInstance().sendData(Include, null, Mac);

				} else if (Type == 1041
						|| Type == 1042
						|| Type == 1043
						|| Type == 1044
						|| Type == 100) {
					devicesend.sendData(Json.SmartPlug_updata(Json.mgetSN(),
							"999", 666).getBytes(), null, device.getXDevice());

				}
				finish();
			}
		});
		sign_define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 769) {
					String Include = Json.SmartPlug_updata(Json.mgetSN(),
							"999", 2);
					ZgwManage.getInstance().sendData(Include, null, Mac);
				} else if (Type == 1041
						|| Type == 1042
						|| Type == 1043
						|| Type == 1044
						|| Type == 100) {
					devicesend.sendData(
							Json.SmartPlug_updata(Json.mgetSN(), "999", 2)
									.getBytes(), null, device.getXDevice());
				}
				rotateLoading.stop();
				startActivity(new Intent(TestFirmwareVersionActivity.this,
						Updeviceversion.class));
				finish();
			}

		});

	}

	/**
	 * Runs on the main thread, so views can be updated directly; both pipe actions are handled
	 * identically, and BROADCAST_NUMBER is accepted but ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					updata(data, mac);
				} catch (Exception e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					updata(data, mac);
				} catch (Exception e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_NUMBER)) {

			}
		}

	};

	/**
	 * Decodes the payload as UTF-8 and, outside the "more" 2 path, reads softwareVer from
	 * PL."2.1.1.2.1"; for example {"PL":{"2.1.1.2.1":{"softwareVer":"1.2"}}} shows "1.2", sets
	 * isok and closes the dialog.
	 */
	protected void updata(byte[] data, String mac) {
		String res = null;
		try {
			res = new String(data, "UTF-8");
			try {
				// On the "more" 2 path any decodable payload closes the dialog without being
				// parsed, because versions there come from the server.
				if (getIntent().getExtras().getInt("more") == 2) {
				} else {
					JSONObject basiclnfo = new JSONObject(res).getJSONObject(
							"PL").getJSONObject("2.1.1.2.1");
					hardwareVer.setText("");
					softwareVer.setText(basiclnfo.getString("softwareVer"));
					device = DeviceManage.getInstance().getDevice(mac);
					XlinkAgent.getInstance().initDevice(device.getXDevice());
					isok = true;
				}
				// Reached only when parsing succeeded, so a malformed reply leaves the dialog up
				// until a later reply parses.
				stopProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * An indeterminate bar uses max 0 with the indeterminate flag; otherwise the bar is drawn as
	 * progress out of 100.
	 */
	public void showProgressNotify() {
		// 设置通知栏标题
		mBuilder.setContentTitle("等待下载").setContentText("进度:").setTicker("开始下载");
		// 设置通知栏显示内容
		if (indeterminate) {
			mBuilder.setProgress(0, 0, true);
		} else {
			mBuilder.setProgress(100, progress, false);
		}
		// 发出通知
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * The bar is shown only while progress is below 100 and a download thread exists; otherwise it
	 * is hidden, and the layout is also assigned to contentView after build.
	 */
	private void showCustomProgressNotify(String status) {
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.view_custom_progress);
		mRemoteViews.setImageViewResource(R.id.custom_progress_icon,
				R.drawable.ic_launcher);
		mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, "智能家居");
		mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, status);
		if (progress < 100 && downloadThread != null) {
			mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, progress,
					false);
			mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
		} else {
			mRemoteViews.setProgressBar(R.id.custom_progressbar, 0, 0, false);
			mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.GONE);
		}

		mBuilder.setContent(mRemoteViews).setContentIntent(getDefalutIntent(0))
		.setTicker("插座更新")/* 通知首次出现在通知栏，带上升动画效果的 */;
		Notification nitify = mBuilder.build();
		nitify.contentView = mRemoteViews;
		mNotificationManager.notify(notifyId, nitify);
	}

	public void setNotify(int progress) {
		// 设置通知栏显示内容
		mBuilder.setProgress(100, progress, false);
		// 发出通知
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * Clears the pause flag and starts a new thread only if none is alive, so repeated calls do
	 * not run two loops.
	 */
	public void startDownloadNotify() {
		this.isPause = false;
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadThread();
			downloadThread.start();
		}
	}

	public void pauseDownloadNotify() {
		this.isPause = true;
		if (!isCustom) {
			mBuilder.setContentTitle("已暂停");
			setNotify(progress);
		} else {
			showCustomProgressNotify("已暂停");
		}
	}

	/**
	 * Nulling downloadThread ends the thread's loop at its next check and makes it skip the
	 * completion message, so only the cancelled text is shown.
	 */
	public void stopDownloadNotify() {
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		downloadThread = null;
		if (!isCustom) {
			// 取消圆形进度条
			mBuilder.setContentTitle("下载已取消").setProgress(0, 0, false);
			// 发出通知
			mNotificationManager.notify(notifyId, mBuilder.build());
		} else {
			showCustomProgressNotify("下载已取消");
		}
	}

	/** 默认的 PendingIntent */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	private void initService() {
		// Must run before any notify, clear or cancel method, since they all use this manager.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts 0, 10, …, 100 at one step per second while not paused, which is 11 updates or about
	 * 11 s; an interrupt only cuts the sleep short and the loop condition then sees the nulled
	 * thread field.
	 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			int now_progress = 0;
			while (now_progress <= 100 && downloadThread != null) {
				if (!isPause) {
					progress = now_progress;// 需要更新的值
					if (!isCustom) {
						// 设置通知栏标题
						mBuilder.setContentTitle("下载中");
						if (!indeterminate) {
							setNotify(progress);
						}
					} else {
						showCustomProgressNotify("下载中");
					}
					now_progress += 10;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			// The completion message appears only when the loop ended by reaching past 100 rather
			// than through stopDownloadNotify.
			if (downloadThread != null) {
				if (!isCustom) {
					mBuilder.setContentText("下载完成").setProgress(0, 0, false);
					// 发出通知
					mNotificationManager.notify(notifyId, mBuilder.build());
				} else {
					showCustomProgressNotify("下载完成");
				}
			}
		}
	}

	public NotificationManager mNotificationManager;
	DownloadThread downloadThread;
}
