/*
 * Shows a list of device kinds to pick from, built from one of two fixed catalogues chosen by the
 * iswifi intent extra. Each entry pairs a numeric code with a localized label and a flag: true in
 * the getWifiData list and false in the getZigbeeData list. The chosen list goes to
 * ChoiceAddDeviceAdapter for display. initView must run before initEven, because initEven uses the
 * list, buttons and title that initView looks up. The back image button and the BACK key both
 * close the screen with the same slide animation.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.adapter.ChoiceAddDeviceAdapter;
import com.garbeno.bean.ChoiceAddDevice;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * @Description 添加设备选择界面
 */
public class ChoiceAddDeviceActivity extends SwipeBackActivity {
	private ListView mListview;
	private ChoiceAddDeviceAdapter mAdater;
	/**
	 * Holds the last catalogue built; each get...Data call replaces it with a new list and returns
	 * that same list.
	 */
	private ArrayList<ChoiceAddDevice> chioseAddDevices;
	private TextView textname;
	private ImageButton imgok, imgback;
	private RelativeLayout set_layout, theme_table;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chiose_device);
		initView();
		initTheme();
		initEven();
	}

	private void initEven() {
		// A missing extra counts as true, so a caller that passes nothing gets the getWifiData
		// catalogue.
		boolean iswifi = getIntent().getBooleanExtra("iswifi", true);
		if (iswifi) {
			mAdater = new ChoiceAddDeviceAdapter(ChoiceAddDeviceActivity.this, getWifiData());
		} else {
			mAdater = new ChoiceAddDeviceAdapter(ChoiceAddDeviceActivity.this, getZigbeeData());
		}
		mListview.setAdapter(mAdater);

		imgok.setVisibility(View.GONE);
		// On ACTION_DOWN the button shows the pressed image. On ACTION_UP the screen finishes and
		// the image is set back. Returning false leaves the event unconsumed, so the button's own
		// handling still runs.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ChoiceAddDeviceActivity.this.finish();
					// Called straight after finish so the exit uses the left-to-right slide
					// instead of the default transition.
					ChoiceAddDeviceActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		textname.setText(this.getResources().getString(R.string.choice_add_device));
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(ChoiceAddDeviceActivity.this); // 当前主题

		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip it and keep
		// an opaque status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// Colours the status bar with the same theme colour as the two title bars set just above.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 设置滑动返回
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// are. The params must be written back with setAttributes for the window to apply them.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Builds twelve entries, each with the false flag, in display order; the hex codes are passed
	 * to the adapter unchanged. Labels can repeat across catalogues with other codes:
	 * Metering_Plug is 0x44 here and 0x412 in getWifiData.
	 */
	private ArrayList<ChoiceAddDevice> getZigbeeData() {

		chioseAddDevices = new ArrayList<ChoiceAddDevice>();
		chioseAddDevices.add(new ChoiceAddDevice(0x01, this.getResources().getString(R.string.rgb), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x11, this.getResources().getString(R.string.door_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x12, this.getResources().getString(R.string.water_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x13, this.getResources().getString(R.string.pir_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x14, this.getResources().getString(R.string.smoke_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x15, this.getResources().getString(R.string.thp_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x16, this.getResources().getString(R.string.gas_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x18, this.getResources().getString(R.string.co_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x31, this.getResources().getString(R.string.sos_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x32, this.getResources().getString(R.string.sw_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x43, this.getResources().getString(R.string.smart_plug), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x44, this.getResources().getString(R.string.Metering_Plug), false));

		return chioseAddDevices;
	}

	/**
	 * Builds six entries, each with the true flag; smart_plug is 0x411 here and 0x43 in the other
	 * catalogue.
	 */
	private ArrayList<ChoiceAddDevice> getWifiData() {
		chioseAddDevices = new ArrayList<ChoiceAddDevice>();
		chioseAddDevices
				.add(new ChoiceAddDevice(0x301, this.getResources().getString(R.string.Intelligent_gateway), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x412, this.getResources().getString(R.string.Metering_Plug), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x64, this.getResources().getString(R.string.Remote), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x414, this.getResources().getString(R.string.WIFI_GAS), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x413, this.getResources().getString(R.string.Air), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x411, this.getResources().getString(R.string.smart_plug), true));
		return chioseAddDevices;
	}

	private void initView() {
		mListview = (ListView) findViewById(R.id.mListview);
		// The title-bar ids carry the zigbee_ prefix but serve both catalogues.
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is handled here. It closes the screen with the same slide animation as the
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
