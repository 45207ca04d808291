package com.garbeno.wifi;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.HeimanServer;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 出行日记: arriving at and leaving the home and office WiFi, as the background service keeps
 * them (HeimanServer.m_adaper, made when the service starts).
 */
public class Moblie_travel_diaary extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acct_list);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_travel_diary);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView empty = (TextView) findViewById(R.id.acct_empty);
		empty.setText(R.string.acct_travel_empty);
		ListView list = (ListView) findViewById(R.id.acct_list);
		list.setEmptyView(empty);
		if (HeimanServer.m_adaper != null) {
			list.setAdapter(HeimanServer.m_adaper);
		}
	}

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
