/*
 * Lists the devices from DeviceManage through GatewaySceneAdapter under a choose-gateway title,
 * showing empty text when the list has none. Tapping an offline entry only shows a toast. An
 * online entry opens New_intelligent_scene with its MAC and closes this screen, so going back
 * skips the chooser.
 */
package com.garbeno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.adapter.GatewaySceneAdapter;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.zigbee.New_intelligent_scene;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 新建场景: choose the gateway the new scene runs on; an online gateway opens the scene editor.
 */
public class GatewaySceneActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acct_list);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_choose_gateway);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView empty = (TextView) findViewById(R.id.acct_empty);
		empty.setText(R.string.acct_no_gateway);
		ListView list = (ListView) findViewById(R.id.acct_list);
		// The empty-text view replaces the list whenever the adapter reports no items.
		list.setEmptyView(empty);
		list.setAdapter(new GatewaySceneAdapter(this, DeviceManage.getInstance().getDevices()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items must be Device objects for this cast to hold.
				Device gateway = (Device) parent.getItemAtPosition(position);
				if (!gateway.isDevicestate()) {
					T.showShort(GatewaySceneActivity.this, R.string.Deviceoffline);
					return;
				}
				Intent intent = new Intent(GatewaySceneActivity.this, New_intelligent_scene.class);
				intent.putExtra("device-mac", gateway.getMacAddress());
				startActivity(intent);
				// Finishing here means leaving the scene editor returns to the screen before the
				// chooser.
				finish();
			}
		});
	}

	/**
	 * Paints the header and the status-bar tint with the current theme colour.
	 */
	private void initTheme() {
		int color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
