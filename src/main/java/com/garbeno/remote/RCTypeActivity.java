/*
 * Lists the remote-control device types that an infrared SDK returns for the gateway whose MAC
 * arrives in the "device-mac" extra, and starts adding a control of the chosen type. initView
 * binds the views, sets up the SDK with the gateway's device id, shows a progress dialog and
 * starts two background threads: one registers the device, the other fetches the types and posts
 * them to mHandler. mHandler fills mainList on the main thread and dismisses the dialog. Picking a
 * regular type opens BrandActivity. The custom entry (tid 99) asks for a name, sends a
 * RemoteControl as JSON, and on success opens RCControlActivity.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.adater.RCTypeAdapter;
import com.garbeno.remote.sdk.api.YkanSDKManager;
import com.garbeno.remote.sdk.ir.YkanIRInterface;
import com.garbeno.remote.sdk.ir.YkanIRInterfaceImpl;
import com.garbeno.remote.sdk.ir.model.DeviceType;
import com.garbeno.remote.sdk.ir.model.DeviceTypeResult;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.dialog.MDDialog;
import com.evtera.MyApp;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

public class RCTypeActivity extends SwipeBackActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance being destroyed cannot clear a newer one.
	 */
	public static RCTypeActivity isactivity = null;
	private ImageButton imgback,imgok;
	private TextView textname;

	private RelativeLayout theme_table, set_layout;

	private Device device;

	private YkanIRInterface ykanInterface;

	private ArrayList<DeviceType> mainList;

	private FamiliarRecyclerView mRecyclerView;
	private RCTypeAdapter mAdapter;

	/**
	 * Passed to YkanSDKManager.init together with deviceId.
	 */
	private String appID = "YOUR_YKAN_APP_ID";

	/**
	 * Default that initView overwrites with the gateway's device id, or with Json.mgetSN() when
	 * that lookup throws.
	 */
	private String deviceId = "test_device";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rctype);

		isactivity = this;

		// initView must run first: initEvent sets listeners on mRecyclerView and imgback, which
		// initView assigns.
		initView();
		initEvent();
		initTheme();
	}

	@Override
	protected void onDestroy() {
		if (isactivity == this) {
			isactivity = null;
		}
		super.onDestroy();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		// The same theme colour fills both bars and, below, the status bar tint.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

		// On KitKat and newer the status bar is made translucent, so the tint set by
		// SystemBarTintManager shows through it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager=new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initEvent() {
		mRecyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
				// Indexing mainList is valid because the adapter was given this same list in
				// initView.
				DeviceType mainBeen = mainList.get(position);
				// Tid 99 is the custom entry that runnable appends. Any other type goes to brand
				// selection with its tid, its name and the gateway MAC.
				if (mainBeen.getTid() != 99) {
					Bundle b = new Bundle();
					b.putSerializable("rctype", mainBeen.getTid());
					b.putSerializable("vdevicename", mainBeen.getName());
					b.putSerializable("device-mac", getIntent().getExtras().getString("device-mac"));
					Intent i = new Intent();
					i.putExtras(b);
					i.setClass(RCTypeActivity.this, BrandActivity.class);
					startActivity(i);
				} else {
					RemoteControl remoteControl = new RemoteControl();
					// A custom control has no command yet, so it starts with an empty command
					// string and type 99.
					remoteControl.settId(99);
					remoteControl.setRcCommand("");

					ShowMDDialog(remoteControl, 99);
				}
			}
		});
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the pressed icon. Release closes the screen with a slide-out and
				// restores the icon. Returning false lets the button's own touch handling go on.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
        imgok.setVisibility(View.GONE);
	}

	/**
	 * Builds a name dialog prefilled with a default name. The positive button checks the name
	 * before anything is sent.
	 */
	private void ShowMDDialog(final RemoteControl remoteControl, final int vdevicetype) {
		new MDDialog.Builder(this).setContentView(R.layout.content_dialog).setContentViewOperator(new MDDialog.ContentViewOperator() {
			@Override
			public void operate(View contentView) {
				EditText et = (EditText) contentView.findViewById(R.id.edit0);
				et.setHint(getResources().getString(R.string.set_rc_name));
				et.setText(getResources().getString(R.string.tatble_name));
			}
		}).setTitle(getResources().getString(R.string.set_rc_name)).setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
			@Override
			public void onClick(View clickedView, View contentView) {
				EditText et = (EditText) contentView.findViewById(R.id.edit0);
				String vdevicename = et.getText().toString();

				// An empty name only shows a toast, and no request is made.
				if (TextUtils.isEmpty(et.getText())) {
					T.showToast(RCTypeActivity.this, getResources().getString(R.string.name_empty));
				} else {
					// At most 30 virtual devices are allowed. With 29 stored the save goes ahead;
					// with 30 a tip is shown and nothing is sent.
					if (RCDeviceManage.getInstance().getVDevices().size() < 30) {
						remoteControl.setVdevicename(vdevicename);
						remoteControl.setDevicemac(getIntent().getExtras().getString("device-mac"));
						remoteControl.setVdevicetype(vdevicetype);
						Gson gson = new Gson();
						// The JSON carries the tid, empty command, name, gateway MAC and type set
						// above.
						String jsonObject = gson.toJson(remoteControl);
						putdata(jsonObject);
					} else {
						XlinkUtils.shortTips(getResources().getString(R.string.sorry_deviceover));
					}
				}
			}
		}).setWidthMaxDp(600).setShowButtons(true).create().show();
	}

	private void putdata(String jsonObject) {
		// PUT to the "RemoteDevice" collection. Both callbacks dismiss the progress dialog.
		HttpAgent2.getInstance().Puttablets("RemoteDevice", jsonObject, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				JLog.e("失败responseString:" + s);
				XlinkUtils.shortTips(getResources().getString(R.string.add_fail));
				stopProgressDialog();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				JLog.json(s);
				Gson gson = new Gson();
				// The server reply is parsed back into a RemoteControl, whose objectId identifies
				// the new control on the next screen.
				RemoteControl remoteControl = gson.fromJson(s, RemoteControl.class);
				RCDeviceManage.getInstance().addVDevice(remoteControl);
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.add_success));
				// Sends "updataRC" through MyApp.sendBroad so other listeners can refresh their
				// remote-control data.
				MyApp.getApp().sendBroad("updataRC", 0);
				Intent intent = new Intent();
				intent.putExtra("device-mac", getIntent().getExtras().getString("device-mac"));
				intent.putExtra("rc-objectid", remoteControl.getObjectId());
				intent.putExtra("vdevice-name", remoteControl.getVdevicename());
				intent.setClass(RCTypeActivity.this, RCControlActivity.class);
				startActivity(intent);
				// Finishing removes this type list from the back stack once the control screen
				// opens.
				finish();
			}
		});
	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);

		mRecyclerView = (FamiliarRecyclerView) findViewById(R.id.mRecyclerView);
		mainList = new ArrayList<DeviceType>();
		mAdapter = new RCTypeAdapter(this, mainList);
		mRecyclerView.setAdapter(mAdapter);

		textname.setText(getResources().getString(R.string.chiocevdevicetype));
		// The MAC from the launching intent is used to find the gateway in DeviceManage.
		String mac = getIntent().getExtras().getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
		// If no device matches, device.getDeviceId() throws, and the serial from Json.mgetSN() is
		// used instead.
		try {
			deviceId = "" + device.getDeviceId();
		} catch (Exception e) {
			deviceId = "" + Json.mgetSN();
		}

		// The SDK is set up before the interface is created and before either thread calls it.
		YkanSDKManager.init(this, appID, deviceId);
		YkanSDKManager.getInstance().setLogger(true);

		ykanInterface = new YkanIRInterfaceImpl();
		// The dialog stays up until mHandler handles the fetch result.
		startProgressDialog(getResources().getString(R.string.loading));
		// Both SDK calls run off the main thread.
		new Thread(runregister).start();
		new Thread(runnable).start();
	}

	Runnable runregister = new Runnable() {
		@Override
		public void run() {
			// The SDK gets "zh" for a Chinese locale and "en" for any other.
			String iszh;
			if (Utils.isZh(MyApp.getApp())) {
				iszh = "zh";
			} else {
				iszh = "en";
			}
			String deviceResult = ykanInterface.registerDevice(iszh);
			JLog.json(deviceResult);
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String iszh;
			if (Utils.isZh(MyApp.getApp())) {
				iszh = "zh";
			} else {
				iszh = "en";
			}
			DeviceTypeResult deviceResult = ykanInterface.getDeviceType(iszh);
			try {
				ArrayList<DeviceType> fetched = new ArrayList<DeviceType>();
				// Results are copied into a new list. The custom entry is added only when the SDK
				// returned at least one type, so an empty result gives an empty list with no
				// custom entry.
				int issize = deviceResult.getRs().size();
				if (issize != 0) {
					for (int i = 0; i < issize; i++) {
						fetched.add(deviceResult.getRs().get(i));
					}
					// 自定义
					DeviceType deviceType = new DeviceType();
					deviceType.setName(getResources().getString(R.string.custom));
					deviceType.setTid(99);
					fetched.add(deviceType);
				}
				// Message 1 hands the list to mHandler, which touches mainList and the adapter
				// only on the main thread.
				mHandler.obtainMessage(1, fetched).sendToTarget();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Created during field setup in onCreate's thread, so handleMessage runs on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The obj is null on the error path, so only a real list is appended.
			if (msg.obj != null) {
				mainList.addAll((ArrayList<DeviceType>) msg.obj);
			}
			mAdapter.notifyDataSetChanged();
			stopProgressDialog();
		}
	};

	private CustomProgressDialog progressDialog = null;

	/**
	 * The dialog is created once and its message set only then. Later calls reuse it until
	 * stopProgressDialog clears the field.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a fresh dialog with its
			// own message, and makes repeat stop calls do nothing.
			progressDialog = null;
		}
	}
}
