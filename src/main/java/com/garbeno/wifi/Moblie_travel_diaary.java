/*
 * Shows the travel diary list from the adapter the background service holds, with an empty message
 * when there is no adapter or no rows, and lets the user file the current WiFi as a home or office
 * network. The add button opens a two-item choice; the chosen index picks the SharedPreferences
 * file, and addWifi appends the SSID to the JSON array kept there under "json". Nothing here
 * writes to the list's adapter; it only displays it.
 */
package com.garbeno.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.evtera.HeimanServer;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出行日记: arriving at and leaving the home and office WiFi, as the background service keeps
 * them (HeimanServer.m_adaper, made when the service starts). The add button names the WiFi the
 * phone is on as a home or office WiFi ("at_home_wifi" / "at_office_wifi"), which the recorder reads.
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
		// When the service has not made its adapter yet, the list stays without one and only the
		// empty view shows.
		if (HeimanServer.m_adaper != null) {
			list.setAdapter(HeimanServer.m_adaper);
		}
		ImageButton add = (ImageButton) findViewById(R.id.zigbee_ok);
		add.setImageResource(R.drawable.top_add_on);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Moblie_travel_diaary.this).setItems(
						new String[] { getString(R.string.acctb_home_wifi), getString(R.string.acctb_office_wifi) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 is home; any other index is office.
								addWifi(which == 0 ? "at_home_wifi" : "at_office_wifi");
							}
						}).show();
			}
		});
	}

	private void addWifi(String prefs) {
		if (!NetUtils.isWifiConnected(this)) {
			T.showShort(this, R.string.network_error);
			return;
		}
		// getSSID wraps a named network's SSID in double quotes, which the replace below strips.
		String ssid = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
		SharedPreferences sp = getSharedPreferences(prefs, Context.MODE_PRIVATE);
		try {
			// A missing entry starts from an empty Wifi_Name array, so the first add writes
			// {"Wifi_Name":[{"name":...}]}; adding the same SSID again appends a second element
			// rather than merging.
			JSONObject json = new JSONObject(sp.getString("json", "{\"Wifi_Name\":[]}"));
			json.getJSONArray("Wifi_Name").put(new JSONObject().put("name", ssid.replace("\"", "")));
			sp.edit().putString("json", json.toString()).commit();
			// A stored value that is not valid JSON ends in the empty catch: nothing is saved and
			// no message shows.
			T.showShort(this, R.string.modify_success);
		} catch (JSONException e) {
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
