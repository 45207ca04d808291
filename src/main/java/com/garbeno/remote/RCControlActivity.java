/*
 * Shows the remote-control screen for one virtual remote attached to a device, loading that device
 * and remote from the launching intent's extras and showing one type-specific fragment in
 * R.id.mFrameLayout. onCreate runs setup in a fixed order: views and data, the back button, the
 * theme, the broadcast receiver, then the fragment choice. The receiver listens for pipe replies
 * and connection or send outcomes, and sets the public issendok flag back to true when one
 * arrives. The static isactivity field exposes the live instance, and onDestroy clears it.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.fragment.AirConditioner;
import com.garbeno.remote.fragment.AirPurifierFragment;
import com.garbeno.remote.fragment.CameraFragment;
import com.garbeno.remote.fragment.CustomFragment;
import com.garbeno.remote.fragment.DvdFragment;
import com.garbeno.remote.fragment.FanFragment;
import com.garbeno.remote.fragment.InternetBoxFragment;
import com.garbeno.remote.fragment.LightFragment;
import com.garbeno.remote.fragment.ProjectorFragment;
import com.garbeno.remote.fragment.SoundFragment;
import com.garbeno.remote.fragment.SweepingRobotsFragment;
import com.garbeno.remote.fragment.TVBoxFragment;
import com.garbeno.remote.fragment.TVFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RCControlActivity extends SwipeBackActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
	 * older instance being destroyed does not null out a newer one.
	 */
	public static RCControlActivity isactivity;
	private ImageButton imgok, imgback;
	private TextView textname;
	/**
	 * Looked up in initView by the "rc-objectid" extra; its objectId is what getRC compares pipe
	 * replies against, and its type codes choose the fragment in onCreate.
	 */
	public RemoteControl remoteControl;
	/**
	 * Each stays null until its type code first reaches setTab, so each fragment is created and
	 * added at most once per activity instance.
	 */
	private Fragment mTabAIRCONDITIONER, mTabFAN, mTabLIGHT, mTabTVBOX, mTabTV,
			mTabDVD, mTabPROJECTOR, mTabINTERNETBOX, mTabROOMBA, mTabSOUND,
			mTabCAMERA, mTabACUSTOM, mTabAIRCLENER;
	public Device device;
	private RelativeLayout set_layout, theme_table;
	/**
	 * Starts true; the receiver resets it to true on connect success or failure, send timeout,
	 * generic failure, or a matching pipe reply, and no code in this class sets it to false.
	 */
	public boolean issendok = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rccontrol);
		CloseActivityClass.activityList.add(this);

		// initView must run first because it assigns imgback, which initEvent uses, and
		// remoteControl, which the type check below dereferences.
		initView();
		initEvent();
		initTheme();
		regFilter();
		isactivity = this;

		// A zero vdevicetype means the fragment is picked by gettId() instead, and that value
		// has to be one of the codes handled in setTab.
		if (remoteControl.getVdevicetype() != 0)
			setSelect(remoteControl.getVdevicetype());
		else
			setSelect(remoteControl.gettId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag keeps onDestroy from unregistering a receiver that regFilter never registered.
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		CloseActivityClass.activityList.remove(this);
		if (isactivity == this) {
			isactivity = null;
		}
	}

	/**
	 * Set only by regFilter, just before registration, and read only in onDestroy.
	 */
	private boolean isRegisterBroadcast = false;

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		myIntentFilter.addAction(Constants.BROADCAST_FAIL);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read for every action, but the mac is only compared for the two pipe actions.
			String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				// The raw payload is kept even when the mac below does not match this device.
				pipeData = data;
				try {
					String res = new String(data, "UTF-8");

					// The reply is parsed only if it comes from this activity's device; a missing
					// "device-mac" extra makes the equals call false.
					if (device.getMacAddress().equals(macs)) {
						getRC(res, macs);
					}

				} catch (UnsupportedEncodingException e) {
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				try {
					String res = new String(data, "UTF-8");

					if (device.getMacAddress().equals(macs)) {
						getRC(res, macs);
					}
				} catch (UnsupportedEncodingException e) {
				}
			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				// Success only clears the busy flag; failure and timeout also show a short tip.
				issendok = true;
			} else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				issendok = true;
				XlinkUtils.shortTips(getResources()
						.getString(R.string.conn_fail));
			} else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				issendok = true;
				XlinkUtils.shortTips(getResources()
						.getString(R.string.SendTimeout));
			} else if (action.equals(Constants.BROADCAST_FAIL)) {
				issendok = true;
			}
		}

		// Marks the send as finished when the reply belongs to this remote control
		private void getRC(String res, String macs) {
			try {
				// The reply must hold a "PL" object with an "objectId" string; a reply with
				// {"PL":{"objectId":"abc",...}} matches only when remoteControl.getObjectId() is
				// "abc".
				JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
				String objectIds = PLjson.getString("objectId");

				if (objectIds.equals(remoteControl.getObjectId())) {
					// The value is discarded, but getInt throws JSONException if the key is
					// missing or not numeric, so control jumps to the catch and issendok is left
					// unchanged.
					PLjson.getInt("2.1.1.8.4.20");
					issendok = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Thin wrapper, so both branches in onCreate go through setTab.
	 */
	private void setSelect(int i) {
		setTab(i);
	}

	private void setTab(int rctype) {

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();

		// Every fragment created so far is hidden first, so after commit at most the one chosen
		// below is visible.
		hideFragment(transaction);

		ThemeUtils.getCurrentTheme(RCControlActivity.this);
		// The remote type code selects the fragment to show
		switch (rctype) {

		// Example: the first call with code 1 creates a TVBoxFragment and adds it; a later call
		// with 1 only shows the existing instance. The other cases follow the same pattern.
		case 1:
			if (mTabTVBOX == null) {
				mTabTVBOX = new TVBoxFragment();
				transaction.add(R.id.mFrameLayout, mTabTVBOX);
			} else {
				transaction.show(mTabTVBOX);
			}
			break;
		case 2:
			if (mTabTV == null) {
				mTabTV = new TVFragment();
				transaction.add(R.id.mFrameLayout, mTabTV);
			} else {
				transaction.show(mTabTV);
			}
			break;
		case 3:
			if (mTabDVD == null) {
				mTabDVD = new DvdFragment();
				transaction.add(R.id.mFrameLayout, mTabDVD);
			} else {
				transaction.show(mTabDVD);
			}
			break;
		case 5:
			if (mTabPROJECTOR == null) {
				mTabPROJECTOR = new ProjectorFragment();
				transaction.add(R.id.mFrameLayout, mTabPROJECTOR);
			} else {
				transaction.show(mTabPROJECTOR);
			}
			break;
		case 6:
			if (mTabFAN == null) {
				mTabFAN = new FanFragment();
				transaction.add(R.id.mFrameLayout, mTabFAN);
			} else {
				transaction.show(mTabFAN);
			}
			break;
		case 7:
			if (mTabAIRCONDITIONER == null) {
				mTabAIRCONDITIONER = new AirConditioner();
				transaction.add(R.id.mFrameLayout, mTabAIRCONDITIONER);
			} else {
				transaction.show(mTabAIRCONDITIONER);
			}
			break;
		case 8:
			if (mTabLIGHT == null) {
				mTabLIGHT = new LightFragment();
				transaction.add(R.id.mFrameLayout, mTabLIGHT);
			} else {
				transaction.show(mTabLIGHT);
			}
			break;

		case 10:
			if (mTabINTERNETBOX == null) {
				mTabINTERNETBOX = new InternetBoxFragment();
				transaction.add(R.id.mFrameLayout, mTabINTERNETBOX);
			} else {
				transaction.show(mTabINTERNETBOX);
			}
			break;

		case 12:
			if (mTabROOMBA == null) {
				mTabROOMBA = new SweepingRobotsFragment();
				transaction.add(R.id.mFrameLayout, mTabROOMBA);
			} else {
				transaction.show(mTabROOMBA);
			}
			break;

		case 13:
			if (mTabSOUND == null) {
				mTabSOUND = new SoundFragment();
				transaction.add(R.id.mFrameLayout, mTabSOUND);
			} else {
				transaction.show(mTabSOUND);
			}
			break;

		case 14:
			if (mTabCAMERA == null) {
				mTabCAMERA = new CameraFragment();
				transaction.add(R.id.mFrameLayout, mTabCAMERA);
			} else {
				transaction.show(mTabCAMERA);
			}
			break;

		case 15:
			if (mTabAIRCLENER == null) {
				mTabAIRCLENER = new AirPurifierFragment();
				transaction.add(R.id.mFrameLayout, mTabAIRCLENER);
			} else {
				transaction.show(mTabAIRCLENER);
			}
			break;

		// Code 99 is the custom remote. A code with no case here, such as 4, 9 or 0, leaves every
		// fragment hidden and the frame empty.
		case 99:
			if (mTabACUSTOM == null) {
				mTabACUSTOM = new CustomFragment();
				transaction.add(R.id.mFrameLayout, mTabACUSTOM);
			} else {
				transaction.show(mTabACUSTOM);
			}
			break;

		}

		// Nothing takes effect until this commit, which applies the hides and the add or show
		// together.
		transaction.commit();

	}

	/**
	 * Holds the last pipe payload received for either pipe action, whatever device sent it.
	 */
	byte[] pipeData;

	/**
	 * Covers the same thirteen fields as setTab; a new fragment field must be added to both
	 * methods, or it would stay visible over the others.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mTabTVBOX != null) {
			transaction.hide(mTabTVBOX);
		}
		if (mTabTV != null) {
			transaction.hide(mTabTV);
		}
		if (mTabDVD != null) {
			transaction.hide(mTabDVD);
		}
		if (mTabPROJECTOR != null) {
			transaction.hide(mTabPROJECTOR);
		}
		if (mTabFAN != null) {
			transaction.hide(mTabFAN);
		}
		if (mTabAIRCONDITIONER != null) {
			transaction.hide(mTabAIRCONDITIONER);
		}
		if (mTabLIGHT != null) {
			transaction.hide(mTabLIGHT);
		}
		if (mTabINTERNETBOX != null) {
			transaction.hide(mTabINTERNETBOX);
		}
		if (mTabROOMBA != null) {
			transaction.hide(mTabROOMBA);
		}
		if (mTabSOUND != null) {
			transaction.hide(mTabSOUND);
		}
		if (mTabCAMERA != null) {
			transaction.hide(mTabCAMERA);
		}
		if (mTabAIRCLENER != null) {
			transaction.hide(mTabAIRCLENER);
		}
		if (mTabACUSTOM != null) {
			transaction.hide(mTabACUSTOM);
		}

	}

	private void initEvent() {
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN swaps the icon as press feedback; ACTION_UP closes the screen with a
				// left-to-right slide and restores the icon.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					RCControlActivity.this.finish();
					RCControlActivity.this.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		// The confirm button is not used on this screen.
		imgok.setVisibility(View.GONE);
	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		// Expects the extras "device-mac", "vdevice-name" and "rc-objectid"; the mac and objectId
		// are resolved through the device and remote managers.
		Bundle b = getIntent().getExtras();
		String mac = b.getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
		textname.setText(b.getString("vdevice-name"));

		String rcobj = b.getString("rc-objectid");
		remoteControl = RCDeviceManage.getInstance().getVDevices(rcobj);
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		// The current theme's colour is applied to both header layouts and to the status-bar tint,
		// so they always match.
		ThemeUtils.Theme currentTheme = ThemeUtils
				.getCurrentTheme(RCControlActivity.this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so on older versions the status bar stays
		// opaque and only the tint setup below runs.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(
				RCControlActivity.this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// With on true the translucent-status bit is OR-ed into the window flags; with false it is
		// masked out. All other flags are left untouched, and setAttributes then applies the
		// change.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
