/*
 * Tests the hub's own screens: the remote list with its temperature, renaming and deleting
 * remotes, the settings screen, the temperature alarm, and Wi-Fi provisioning of a new hub.
 * Messages from the hub are injected with send, and the app's outgoing ones are read through sent
 * and sentAfter from RemoteRun. Cloud state is read through rows() and AppRun.cloud(), local state
 * through LitePal's DataSupport. Tests that seed remotes log in first, while openHub logs in by
 * itself for the others.
 */
package com.garbeno.remote;

import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.AppRun;
import com.garbeno.R;
import com.garbeno.modle.RemoteControl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteHubTest extends RemoteRun {

	@Test
	public void opensTheHubWithItsRemotesAndTemperature() throws Exception {
		login();
		seed("211", "Living TV");
		// Saves one matched remote and one custom entry (tId 99, empty rc_command) straight to the
		// cloud.
		put("{\"tId\":99,\"vdevicetype\":99,\"vdevicename\":\"Learned\",\"rc_command\":\"\",\"devicemac\":\"" + mac + "\"}");
		RemoteListActivity hub = openHub();
		// Opening the hub makes the app send a query starting with {"SN": that names
		// "2.1.1.8.240". The reply with temp "23" must then appear as "23℃".
		assertEquals("{\"SN\":", sent().get(sent().size() - 1).substring(0, 6));
		assertTrue(sent().get(sent().size() - 1).contains("2.1.1.8.240"));
		send("{\"CID\":30022,\"PL\":{\"2.1.1.8.240\":{\"temp\":\"23\"}}}");
		assertEquals("23℃", ((TextView) hub.findViewById(R.id.irTextTemp)).getText().toString());
		ListView list = (ListView) hub.findViewById(R.id.zigbee_list);
		// The count text must include both remotes, and both must also be stored locally.
		assertTrue(((TextView) hub.findViewById(R.id.How_many_devices_text)).getText().toString().contains("2"));
		assertEquals(2, DataSupport.where("devicemac == ?", mac).find(RemoteControl.class).size());
		// Takes the rows in the order they were put: the TV first, the custom one second.
		String tv = rows().get(0).getString("objectId"), custom = rows().get(1).getString("objectId");
		// The hub's subdevice list names the TV under its objectId and leaves the custom remote
		// out.
		JSONObject subs = new JSONObject(AppRun.cloud().subdevices(deviceId)).getJSONObject("d");
		assertEquals("Living TV", subs.getJSONObject(tv).getString("n"));
		assertFalse(subs.has(custom));
	}

	private android.view.View row(RemoteListActivity hub, int i) {
		ListView list = (ListView) hub.findViewById(R.id.zigbee_list);
		// Remote i sits at adapter position i + 1. Passing a null convertView builds a fresh row
		// each call, so polling sees the adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	@Test
	public void renamesAndDeletesARemote() throws Exception {
		login();
		seed("211", "Living TV");
		seed("611", "Fan");
		final RemoteListActivity hub = openHub();
		String fan = rows().get(1).getString("objectId");
		// Long-pressing the first remote opens a dialog. Choosing the rename entry opens a popup
		// whose field and confirm button are used next.
		row(hub, 0).performLongClick();
		clickInDialog(hub.getString(R.string.Modify_name));
		android.view.View pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.chage_device_name)).setText("Bedroom TV");
		pop.findViewById(R.id.device_chage_define).performClick();
		// Waits for the list row to show the new name, then checks both the cloud row and the
		// local copy.
		AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Bedroom TV".equals(((TextView) row(hub, 0).findViewById(R.id.device_name)).getText().toString());
			}
		});
		assertEquals("Bedroom TV", rows().get(0).getString("vdevicename"));
		assertEquals("Bedroom TV", DataSupport.where("objectId = ?", rows().get(0).getString("objectId")).find(RemoteControl.class).get(0).getVdevicename());

		int n = sent().size();
		// Releasing the second remote (the fan) must send a message carrying the fan's objectId.
		row(hub, 1).performLongClick();
		clickInDialog(hub.getString(R.string.Release_connection));
		confirm();
		assertEquals(fan, sentAfter(n).getJSONObject("PL").getString("objectId"));
		AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A count of 2 means one remote row plus the extra leading position.
				return ((ListView) hub.findViewById(R.id.zigbee_list)).getAdapter().getCount() == 2;
			}
		});
		assertEquals(1, rows().size());
		// The fan is gone from both the cloud table and the local database.
		assertEquals(0, DataSupport.where("objectId = ?", fan).find(RemoteControl.class).size());
	}

	@Test
	public void hubSettings() throws Exception {
		final RemoteListActivity hub = openHub();
		hub.findViewById(R.id.Gateway_control).performClick();
		final RCMoreActivity more = next(hub, RCMoreActivity.class);
		// sentAfter(0) returns the latest message, which must name "2.1.1.8.24" once the settings
		// screen opens.
		assertTrue(sentAfter(0).toString().contains("2.1.1.8.24"));
		assertEquals(android.view.View.GONE, more.findViewById(R.id.rl_Mechanical_onoff).getVisibility());
		assertEquals(android.view.View.GONE, more.findViewById(R.id.btn_device_language).getVisibility());
		int n = sent().size();
		more.findViewById(R.id.irChangeName).performClick();
		android.view.View pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.chage_device_name)).setText("Hall hub");
		pop.findViewById(R.id.device_chage_define).performClick();
		// Renaming the hub sends the new name under "2.1.1.8.253".
		assertEquals("Hall hub", sentAfter(n).getJSONObject("PL").getString("2.1.1.8.253"));
		more.findViewById(R.id.AlertDiary).performClick();
		// getNextStartedActivity consumes the intent, so each of these checks sees only the screen
		// started by the click just before it.
		assertEquals(com.garbeno.zigbee.Zigbee_Controldiary.class.getName(), org.robolectric.Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.rl_isonlie).performClick();
		assertEquals(com.garbeno.OnLineDiaryActivity.class.getName(), org.robolectric.Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.Check_firmware_update).performClick();
		assertEquals(com.garbeno.TestFirmwareVersionActivity.class.getName(), org.robolectric.Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		more.findViewById(R.id.Release_connection).performClick();
		confirm();
		// Releasing the hub finishes both screens, then the wait below holds until DeviceManage no
		// longer knows the MAC.
		assertTrue(more.isFinishing());
		assertTrue(hub.isFinishing());
		AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return com.garbeno.manage.DeviceManage.getInstance().getDevice(mac) == null;
			}
		});
	}

	@Test
	public void setsTheTemperatureAlarm() throws Exception {
		RemoteListActivity hub = openHub();
		hub.findViewById(R.id.Gateway_control).performClick();
		RCMoreActivity more = next(hub, RCMoreActivity.class);
		// The limits are sent once before the alarm screen opens and again, with SN 2, while it is
		// open. The screen then shows the upper limit as " :50".
		send("{\"CID\":30022,\"PL\":{\"2.1.1.8.24\":{\"t_ckup\":50,\"t_cklow\":-10,\"t_ckvalid_up\":0,\"t_ckvalid_low\":0}}}");
		more.findViewById(R.id.Temphumalarmset).performClick();
		RCTHPAlarmActivity alarm = next(more, RCTHPAlarmActivity.class);
		send("{\"CID\":30022,\"PL\":{\"2.1.1.8.24\":{\"t_ckup\":50,\"t_cklow\":-10,\"t_ckvalid_up\":0,\"t_ckvalid_low\":0}},\"SN\":2}");
		assertEquals(" :50", ((TextView) alarm.findViewById(R.id.t_temp_up)).getText().toString());
		int n = sent().size();
		// Enabling the upper alarm and confirming sends the unchanged limit 50 with t_ckvalid_up
		// 1.
		alarm.findViewById(R.id.btn_temp_up).performClick();
		clickInDialog(alarm.getString(android.R.string.ok));
		JSONObject set = sentAfter(n).getJSONObject("PL").getJSONObject("2.1.1.8.24");
		assertEquals(50, set.getInt("t_ckup"));
		assertEquals(1, set.getInt("t_ckvalid_up"));
		n = sent().size();
		// Toggling the lower alarm sends t_ckvalid_low 1 and keeps t_cklow at -10.
		alarm.findViewById(R.id.temp_low_togb).performClick();
		set = sentAfter(n).getJSONObject("PL").getJSONObject("2.1.1.8.24");
		assertEquals(1, set.getInt("t_ckvalid_low"));
		assertEquals(-10, set.getInt("t_cklow"));
	}

	/** The phone on the Wi-Fi "Home", and the provisioning screen reached as the add-device list opens it for a hub. */
	private RSmartlinkActivity smartlink() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi named "Home", so the provisioning screen can read its
		// SSID.
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		org.robolectric.Shadows.shadowOf(info).setSSID("Home");
		org.robolectric.Shadows.shadowOf(info).setBSSID("0a:00:00:00:00:01");
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
		com.garbeno.Nextactivity nextScreen = org.robolectric.Robolectric.buildActivity(com.garbeno.Nextactivity.class,
				new android.content.Intent(app, com.garbeno.Nextactivity.class).putExtra("device-type", 100)).setup().get();
		nextScreen.findViewById(R.id.btn_next).performClick();
		// not made visible: the endless wave animation would keep the main looper busy
		RSmartlinkActivity link = org.robolectric.Robolectric.buildActivity(RSmartlinkActivity.class,
				org.robolectric.Shadows.shadowOf(nextScreen).getNextStartedActivity()).create().start().resume().get();
		assertEquals("Home", ((TextView) link.findViewById(R.id.ssid)).getText().toString());
		((TextView) link.findViewById(R.id.pwd_smartlink)).setText("wifipass");
		return link;
	}

	@Test
	public void connectsANewHubToWifiAndRegistersIt() throws Exception {
		login();
		final String fresh = "ACCF23ABCDEF";
		// Registers a new hub MAC with XlinkAgent as offline and queues it as waiting to be found
		// by the Esptouch task.
		io.xlink.wifi.sdk.XlinkAgent.addDevice(fresh, com.garbeno.http.Constants.REMOTE_PRODUCTID, 0, 2, 0);
		io.xlink.wifi.sdk.XlinkAgent.setOnline(fresh, false);
		com.garbeno.remote.esptochsdk.EsptouchTask.addWaitingDevice(fresh);
		RSmartlinkActivity link = smartlink();
		link.findViewById(R.id.btn_peizhi).performClick();
		com.garbeno.Scanningdevice scan = next(link, com.garbeno.Scanningdevice.class);
		// Provisioning finds the waiting MAC, opens Scanningdevice with it, and saves the typed
		// password under WIFI_PWM.
		assertEquals(fresh, scan.getIntent().getStringExtra("device-mac"));
		assertEquals("wifipass", link.getSharedPreferences("userInfo", 0).getString("WIFI_PWM", ""));
		AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				com.garbeno.bean.Device d = com.garbeno.manage.DeviceManage.getInstance().getDevice(fresh);
				// Waits until DeviceManage holds the new hub with type 100 and the cloud
				// UserDevices table lists its MAC.
				return d != null && d.getDevicetype() == 100 && AppRun.cloud().rows("UserDevices").toString().contains(fresh);
			}
		});
	}

	@Test
	public void stopEndsTheProvisioning() throws Exception {
		login();
		RSmartlinkActivity link = smartlink();
		// The first tap starts provisioning and the second stops it. A hub that becomes waiting
		// afterwards must not open any screen.
		link.findViewById(R.id.btn_peizhi).performClick();
		link.findViewById(R.id.btn_peizhi).performClick();
		String fresh = "ACCF23ABCDE0";
		io.xlink.wifi.sdk.XlinkAgent.addDevice(fresh, com.garbeno.http.Constants.REMOTE_PRODUCTID, 0, 2, 0);
		com.garbeno.remote.esptochsdk.EsptouchTask.addWaitingDevice(fresh);
		Thread.sleep(1500);
		idle();
		assertEquals(null, org.robolectric.Shadows.shadowOf(link).getNextStartedActivity());
		// A third tap starts provisioning again, and this time it reaches the waiting hub.
		link.findViewById(R.id.btn_peizhi).performClick();
		assertEquals(fresh, next(link, com.garbeno.Scanningdevice.class).getIntent().getStringExtra("device-mac"));
	}
}
