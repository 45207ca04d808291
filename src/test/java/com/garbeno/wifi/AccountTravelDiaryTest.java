/*
 * Logs in a fresh account and walks the main screen's side menu to the settings screen and to the
 * travel diary. It then checks the diary's home WiFi choice and its list of arrivals and
 * departures. Network state comes from Robolectric's WiFi and connectivity shadows. The background
 * service's Wf_start is called by reflection to record the current state, so the order of network
 * changes and calls decides the rows. AppRun.closeAll closes the screens after the test.
 */
package com.garbeno.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtera.HeimanServer;
import com.garbeno.AccountRun;
import com.garbeno.AppRun;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.SetupActivity;
import com.garbeno.modle.Moblie_travel_diaary_base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;

import io.xlink.wifi.sdk.XlinkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the side menu of the main screen, and the travel diary of coming to and leaving the home WiFi. */
@RunWith(RobolectricTestRunner.class)
public class AccountTravelDiaryTest {

	@After
	public void tearDown() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void sideMenuOpensTheDiaryWhichRecordsComingHomeAndLeaving() throws Exception {
		// Clears the device SDK state left by any earlier test.
		XlinkAgent.reset();
		MainActivity main = AccountRun.login(AccountRun.newAccount());
		main.findViewById(R.id.menu).performClick();
		main.findViewById(R.id.tvMySettings).performClick();
		// getNextStartedActivity hands out intents in start order, so the settings intent is taken
		// before the diary's is read.
		assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Mobiletraveldiary).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Moblie_travel_diaary.class.getName(), next.getComponent().getClassName());

		// Created and started with start id 1 before the diary opens, so reflection can call into
		// this instance later.
		HeimanServer service = Robolectric.buildService(HeimanServer.class).create().startCommand(0, 1).get();
		// Built from the intent the menu started, so the diary sees the same extras.
		Moblie_travel_diaary diary = Robolectric.buildActivity(Moblie_travel_diaary.class, next).setup().get();
		onWifi("HomeNet");
		// With HomeNet connected, zigbee_ok offers a list dialog. Its first item saves that SSID,
		// quoted in the JSON, under json in the at_home_wifi preferences.
		diary.findViewById(R.id.zigbee_ok).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(diary.getSharedPreferences("at_home_wifi", Context.MODE_PRIVATE).getString("json", "").contains("\"HomeNet\""));

		// getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke
		// call it.
		Method record = HeimanServer.class.getDeclaredMethod("Wf_start");
		record.setAccessible(true);
		record.invoke(service);
		// Home WiFi gives a back-home row, mobile a left row, mobile again no row because nothing
		// changed, and home WiFi again a back-home row. That makes three rows, oldest first.
		onMobile();
		record.invoke(service);
		record.invoke(service);
		onWifi("HomeNet");
		record.invoke(service);
		ListAdapter rows = ((ListView) diary.findViewById(R.id.acct_list)).getAdapter();
		assertEquals(3, rows.getCount());
		assertTrue(text(rows, 0).endsWith(diary.getString(R.string.backhome)));
		assertTrue(text(rows, 1).endsWith(diary.getString(R.string.Lefthome)));
		assertTrue(text(rows, 2).endsWith(diary.getString(R.string.backhome)));
	}

	private static String text(ListAdapter rows, int i) {
		return ((Moblie_travel_diaary_base) rows.getItem(i)).getText();
	}

	/**
	 * Makes WiFi enabled, reports this SSID as the connection and makes WiFi the active connected
	 * network, so the WiFi manager and connectivity service agree.
	 */
	private static void onWifi(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Turns WiFi off and makes mobile data the active network.
	 */
	private static void onMobile() {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		network(ConnectivityManager.TYPE_MOBILE);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available network of the given type; the 0 is its subtype.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
