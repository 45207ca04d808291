/*
 * Opens the plug named by the "device-mac" extra, initialises and connects its SDK handle, builds
 * a two-page pager and registers for pipe broadcasts. The switch flags start from the
 * "device-switch" and "device-usbswitch" extras. Afterwards the receiver overwrites them whenever
 * a reply for this MAC carries the matching key. The static instance lets other screens call
 * sendData while this activity lives. onDestroy clears it only if it still points to this object,
 * so a newer SocketControl is not dropped.
 */
package com.garbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.bean.Device;
import com.garbeno.fragment.SowerSupplyFragment;
import com.garbeno.fragment.USBSowerSupplyFragment;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Control screen of the WiFi smart plug (0x411): the main power page and the USB page. The plug's
 * MAC, its device and both switch states are static, so the pages, timers and countdown screens
 * read them without holding this activity.
 */
public class SocketControl extends SwipeBackActivity {

	protected static final String TAG = "Socket_Control";
	/**
	 * Set on each onCreate and not cleared on destroy, so later screens still read the last plug
	 * shown.
	 */
	private static String mMac;
	private static boolean Switch;
	private static boolean UsbSwitch;
	public static Device device;
	/**
	 * Null before the first onCreate and after the current activity is destroyed.
	 */
	public static SocketControl instance = null;
	private Devicesetmanage devicesend;
	private ImageButton img_btn_back_control, img_btn_more;
	private ImageView img_indicator, img_indicator2;
	private TextView pule_name;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_control);
		// Stays in CloseActivityClass.activityList until onDestroy removes it.
		CloseActivityClass.activityList.add(this);
		instance = this;
		Bundle b = getIntent().getExtras();
		// mMac must be set before the lookup below and before the receiver is registered, since
		// onReceive compares against it.
		setmMac(b.getString("device-mac"));
		setSwitch(b.getBoolean("device-switch"));
		setUsbSwitch(b.getBoolean("device-usbswitch"));
		// device must be known before the next two calls, which both take its XDevice.
		device = DeviceManage.getInstance().getDevice(mMac);
		devicesend = new Devicesetmanage();
		// The SDK handle is initialised before Devicesetmanage connects it.
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		devicesend.connectDevice(device.getXDevice());
		// init must come before the name is set and before ieven, because those fields are null
		// until findViewById assigns them.
		init();
		pule_name.setText(b.getString("device-name"));
		ieven();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_RECVPIPE);
		filter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		Utils.registerReceiver(this, mBroadcastReceiver, filter);

		// The translucent status flag is set only from KitKat on; the tint manager then colours
		// the bar behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.plugtable_bg);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		CloseActivityClass.activityList.remove(this);
		// A newer SocketControl may already have replaced instance; only this activity's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Sends one pipe message to this plug. False when it did not go out (the plug is reconnected).
	 */
	public boolean sendData(byte[] data, String name) {
		// Uses the devicesend and device set in onCreate, so it is only valid between onCreate and
		// destroy.
		return devicesend.sendData(data, name, device.getXDevice());
	}

	/**
	 * Keeps the static switch states in step with what the plug reports (PL 2.1.1.4.1 power,
	 * 2.1.1.4.5 USB); the pages show the same replies.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies for other devices are ignored; this comparison needs mMac to be non-null.
			if (!mMac.equals(intent.getStringExtra("device-mac"))) {
				return;
			}
			// The payload is decoded as UTF-8 JSON. Any decode error or a missing "PL" object
			// drops the message and leaves both flags unchanged.
			try {
				JSONObject PLjson = new JSONObject(new String(intent.getByteArrayExtra("data"), "UTF-8"))
						.getJSONObject("PL");
				// Each key is optional: a reply carrying only "2.1.1.4.5" updates the USB flag
				// alone.
				if (PLjson.has("2.1.1.4.1")) {
					setSwitch(PLjson.getBoolean("2.1.1.4.1"));
				}
				if (PLjson.has("2.1.1.4.5")) {
					setUsbSwitch(PLjson.getBoolean("2.1.1.4.5"));
				}
			} catch (Exception e) {
			}
		}
	};

	private void ieven() {
		img_btn_back_control.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on ACTION_DOWN and restores it on ACTION_UP, where it
				// also closes the screen. Returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_back_control.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					img_btn_back_control.setImageResource(R.drawable.back);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				return false;
			}
		});
		img_btn_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_more.setImageResource(R.drawable.more_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					img_btn_more.setImageResource(R.drawable.more);
					Bundle c = new Bundle();
					// MoreGrayActivity is told the caller is the "Socket" kind and which MAC it
					// concerns.
					c.putSerializable(Constants.Metering_Socket, "Socket");
					c.putSerializable("device-mac", mMac);
					Intent intent = new Intent(SocketControl.this, MoreGrayActivity.class);
					intent.putExtras(c);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	private void init() {
		img_btn_back_control = (ImageButton) findViewById(R.id.img_btn_back_control);
		img_btn_more = (ImageButton) findViewById(R.id.img_btn_more);
		pule_name = (TextView) findViewById(R.id.pule_name);
		img_indicator = (ImageView) findViewById(R.id.img_indicator);
		img_indicator2 = (ImageView) findViewById(R.id.img_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.socketviewpager);
		// Page 0 is the main power, page 1 the USB output.
		final Fragment[] mFragments = { new SowerSupplyFragment(), new USBSowerSupplyFragment() };
		// The adapter hands back the same two fragment instances; position is only 0 or 1.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 focuses the first dot and unfocuses the second; position 1 does the
				// reverse.
				img_indicator.setImageResource(position == 0 ? R.drawable.device_shop_image_indicator_focus
						: R.drawable.device_shop_image_indicator_unfocus);
				img_indicator2.setImageResource(position == 1 ? R.drawable.device_shop_image_indicator_focus
						: R.drawable.device_shop_image_indicator_unfocus);
			}
		});
	}

	public static String getmMac() {
		return mMac;
	}

	public static void setmMac(String mac) {
		mMac = mac;
	}

	public static boolean isSwitch() {
		return Switch;
	}

	public static void setSwitch(boolean _switch) {
		Switch = _switch;
	}

	public static boolean isUsbSwitch() {
		return UsbSwitch;
	}

	public static void setUsbSwitch(boolean usbSwitch) {
		UsbSwitch = usbSwitch;
	}
}
