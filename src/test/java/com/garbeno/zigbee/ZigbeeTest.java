/*
 * Drives the app's zigbee gateway screens under Robolectric and checks both the screens and the
 * commands the app sends. XlinkAgent delivers byte frames to the app as if the gateway sent them,
 * and records each command the app sends. setUp creates a fresh cloud account and gateway, logs
 * in, answers the app's first queries, and opens the gateway screen with five sub-devices. Each
 * test then acts on screens or dialogs and checks them, usually in a fixed order: tap, wait for a
 * command with waitSent, answer with reply, then check the screen. The static reply counter keeps
 * every delivered payload distinct.
 */
package com.garbeno.zigbee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtera.HeimanServer;
import com.garbeno.AppRun;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.fragment.ZigbeeUSBSowerSupplyFragment;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.ZigbeeModle;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zigbee gateway from the device list: its sub-devices and their screens, the gateway answering through the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeTest {
	/**
	 * The gateway's id, used as the cloud device, the XlinkAgent device, the key for reading sent
	 * data and the shared-preferences file name checked after a removal.
	 */
	private static final String GW = "ACCF23000301";
	/**
	 * Static, so it keeps counting across the tests in one run and each setUp registers an unused
	 * account, such as zga1, then zga2.
	 */
	private static int users;
	private MainActivity main;
	private Zigbee_Activity gw;
	/**
	 * The cloud's id for the gateway; it is also given to XlinkAgent and used to push cloud
	 * messages for this gateway.
	 */
	private int gwId;
	/** Each reply differs from the last one (the app drops a repeated payload). */
	private static int replies;

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		// Clears XlinkAgent and the app's device stores, so no devices or sent commands are left
		// over from an earlier test.
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		ExcutionManage.deviceMap.clear();
		String account = "zga" + (++users) + "@example.com";
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		gwId = AppRun.cloud().addDevice(account, Constants.Zigbee_PRODUCTID, GW, "Gate");
		// Makes the gateway known to XlinkAgent under the same id as in the cloud, so frames from
		// reply reach the device the app loaded.
		XlinkAgent.addDevice(GW, Constants.Zigbee_PRODUCTID, gwId, 2, 0);
		main = AppRun.login(account, "secret1").get();
		// The app must ask for 2.1.1.2.1 before an answer is useful, so this waits for that query
		// before replying.
		waitSent("2.1.1.2.1");
		// The reply carries the firmware version and the gateway name; the name shows in the
		// device list, which the next wait relies on.
		reply("{\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"2.3.1\",\"type\":769},\"2.1.1.3.253\":\"Home GW\"}}");
		final ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Position 1 is the row expected to show the gateway; the same position is clicked
				// below and long-clicked in the rename test.
				View row = list.getAdapter().getView(1, null, list);
				return ((TextView) row.findViewById(R.id.device_name)).getText().toString().equals("Home GW");
			}
		});
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// start checks that the click launched Zigbee_Activity and opens it with that intent.
		gw = (Zigbee_Activity) start(main, Zigbee_Activity.class);
		// Waits for the query that asks for both sub-device lists in one command, before answering
		// both lists.
		waitSent("\"2.1.1.3.4\",\"2.1.1.3.1\"");
		// Two sensors (Door, Climate) under 2.1.1.3.4 and three outputs (Plug, Meter, Bulb) under
		// 2.1.1.3.1, each with its own index within its list.
		reply("{\"PL\":{\"2.1.1.3.4\":[{\"deviceType\":17,\"name\":\"Door\",\"zigbeeMac\":\"Z1\",\"index\":1},"
				+ "{\"deviceType\":21,\"name\":\"Climate\",\"zigbeeMac\":\"Z2\",\"index\":2}],"
				+ "\"2.1.1.3.1\":[{\"deviceType\":67,\"name\":\"Plug\",\"zigbeeMac\":\"Z3\",\"index\":1},"
				+ "{\"deviceType\":68,\"name\":\"Meter\",\"zigbeeMac\":\"Z4\",\"index\":2},"
				+ "{\"deviceType\":1,\"name\":\"Bulb\",\"zigbeeMac\":\"Z5\",\"index\":3}]}}");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The setup is done only when all five sub-devices (two sensors plus three
				// outputs) are in the app's store.
				return ExcutionManage.getInstance().getDevices().size() == 5;
			}
		});
	}

	// ---- the user's steps

	/** The gateway sends this JSON, framed as the app reads it. */
	private static void reply(String json) throws Exception {
		// Puts the counter into the payload before the final brace, so {"PL":{}} with counter 3
		// becomes {"PL":{},"n":3}. The JSON must end with a closing brace.
		byte[] p = (json.substring(0, json.length() - 1) + ",\"n\":" + (++replies) + "}").getBytes("UTF-8");
		// The frame is four bytes longer than the payload. Byte 0 is 0xAA, bytes 1 and 2 stay
		// zero, the payload starts at byte 3, and the last byte is 0xFF. A 10-byte payload gives a
		// 14-byte frame with 0xFF at index 13.
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(GW, f);
		// The waits use a condition that is already true, then five more rounds 20 ms apart,
		// giving the app time to handle the frame before the caller reads the screen.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		for (int i = 0; i < 5; i++) {
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
			Thread.sleep(20);
		}
	}

	/** The last command sent to the gateway that contains this text. */
	private static String sent(String part) throws Exception {
		// Walks from the newest command back, so the latest matching command is returned; null if
		// none matches.
		List<byte[]> all = XlinkAgent.getSentData(GW);
		for (int i = all.size() - 1; i >= 0; i--) {
			String s = new String(all.get(i), "UTF-8");
			if (s.contains(part)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Counts every sent command containing the text. Tests compare counts before and after an
	 * action to see that a query was sent once more.
	 */
	private static int count(String part) throws Exception {
		int n = 0;
		for (byte[] b : XlinkAgent.getSentData(GW)) {
			n += new String(b, "UTF-8").contains(part) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Waits until a matching command exists, then returns the newest one. A command sent earlier
	 * already satisfies the wait.
	 */
	private static String waitSent(final String part) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(part) != null;
			}
		});
		return sent(part);
	}

	/**
	 * Throws if the text is not JSON or has no PL object, so a malformed command fails the test.
	 */
	private static JSONObject pl(String sent) throws Exception {
		return new JSONObject(sent).getJSONObject("PL");
	}

	/** The screen that `from` started, built with the intent it gave. */
	private static Activity start(Activity from, Class<? extends Activity> type) {
		// Takes the next activity start that Robolectric recorded for from. It fails if none was
		// started or if it is of another class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return AppRun.open(type, next);
	}

	/** The gateway screen's row of a sub-device. */
	private View row(String name) {
		// Matches rows by the item's name and skips items that are not ZigbeeModle. It returns
		// null when no row matches, which the removal test checks with assertNull.
		ListView list = (ListView) gw.findViewById(R.id.zigbee_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ZigbeeModle && name.equals(((ZigbeeModle) item).getName())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/**
	 * The view must have a TextView under this id, or the cast or the null lookup throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window of the activity, including views inside its fragments.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps the row with this text in the dialog shown last (action sheets). */
	private static void tap(String label) {
		// Fails with the label in the message when the latest dialog has no view showing exactly
		// that text.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		assertTrue("no " + label, v != null);
		v.performClick();
	}

	/**
	 * Depth-first search by exact text; the first match in child order wins, and a parent matching
	 * before its children is returned itself.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types a name in the rename popup shown last and confirms it. */
	private static void rename(String name) {
		// Reads the latest popup window shown in the application, so the rename popup must be the
		// last popup opened.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.chage_device_name)).setText(name);
		pop.findViewById(R.id.device_chage_define).performClick();
	}

	// ---- job 1: the gateway screen

	@Test
	public void showsTheSubDevicesWithTheirStateAndOpensTheirScreens() throws Exception {
		// batteryAlm true and an alarm (onoff 1) for sensor 1; the row checks below read this
		// state.
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"batteryAlm\":true,\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":1700000000}]}}}");
		// a reply in two packets: the first starts the frame, the second ends it
		byte[] p = "{\"PL\":{\"2.1.1.3.1.0.2\":{\"relayonoff\":true,\"usbonoff\":false,\"power_w\":\"12.5\",\"power_kwh\":\"3000\"}}}"
				.getBytes("UTF-8");
		// The first packet holds 0xAA, two zero bytes and the first 20 payload bytes but no 0xFF.
		// The second packet holds the rest of the payload and the closing 0xFF.
		byte[] first = new byte[3 + 20], second = new byte[p.length - 20 + 1];
		first[0] = (byte) 0xAA;
		System.arraycopy(p, 0, first, 3, 20);
		System.arraycopy(p, 20, second, 0, p.length - 20);
		second[second.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(GW, first);
		XlinkAgent.deviceSend(GW, second);
		// An empty payload delivered after the split frame, giving the app time to finish with it
		// before the rows are read.
		reply("{\"PL\":{}}");
		View door = row("Door");
		assertTrue(text(door, R.id.device_state).endsWith(gw.getString(R.string.Doors_or_windows_open) + gw.getString(R.string.Newalarm)));
		assertEquals(View.VISIBLE, door.findViewById(R.id.lowbattery).getVisibility());
		// power_w "12.5" from the split frame shows at the end of the Meter row as "12.5 W", so
		// the two packets were joined into one frame.
		assertTrue(text(row("Meter"), R.id.device_state).endsWith("12.5 W"));

		door.performClick();
		Intent next = shadowOf(gw).getNextStartedActivity();
		assertEquals(Zigbee_Controldiary.class.getName(), next.getComponent().getClassName());
		// The records screen gets the alarm's key and its time in seconds, the same time as in the
		// payload above.
		assertEquals("ALRMING_17", next.getStringExtra("Body_loc_key"));
		assertEquals(1700000000L, next.getLongExtra("Date", 0));
	}

	/** The tamper states: 5 is the tamper alarm, 4 its end (as the row texts and the notifications read them). */
	@Test
	public void tamperStatesOpenTheirOwnRecords() throws Exception {
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"actAlm\":[{\"SC\":\"set\",\"onoff\":5,\"time\":1700000000}]}}}");
		// With onoff 5 the Door row shows both the tamper text and the door-open text.
		assertTrue(text(row("Door"), R.id.device_state).contains(gw.getString(R.string.Tamper)));
		assertTrue(text(row("Door"), R.id.device_state).contains(gw.getString(R.string.Doors_or_windows_open)));
		Thread.sleep(600); // a second tap within a moment is dropped
		row("Door").performClick();
		assertEquals("TAMPER_ALARM_17", shadowOf(gw).getNextStartedActivity().getStringExtra("Body_loc_key"));
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"actAlm\":[{\"SC\":\"set\",\"onoff\":4,\"time\":1700000100}]}}}");
		Thread.sleep(600);
		row("Door").performClick();
		assertEquals("TAMPER_RESUME_17", shadowOf(gw).getNextStartedActivity().getStringExtra("Body_loc_key"));
	}

	// ---- job 2: rename and remove

	@Test
	public void renamesASubDeviceAndTheGatewayAndRemovesASubDevice() throws Exception {
		// A long click opens an action sheet; tap picks the rename entry and rename fills in the
		// popup.
		row("Door").performLongClick();
		tap(gw.getString(R.string.Modify_name));
		rename("Front door");
		// The new name goes out under the sensor's rename entry for index 1.
		assertEquals("Front door", pl(waitSent("2.1.1.3.4.253.1")).getString("2.1.1.3.4.253.1"));

		// The number of list queries before the removal, used to check that the removal triggers
		// exactly one new query.
		int asked = count("\"2.1.1.3.4\",\"2.1.1.3.1\"");
		row("Plug").performLongClick();
		tap(gw.getString(R.string.Release_connection));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal command for output 1 carries the value 1; the Plug row is gone afterwards
		// and Z3 is dropped from the gateway's preferences.
		assertEquals(1, pl(waitSent("2.1.1.3.1.255.1")).getInt("2.1.1.3.1.255.1"));
		assertNull(row("Plug"));
		assertFalse(gw.getSharedPreferences(GW, 0).contains("Z3"));
		// sensors and outputs are numbered apart: the door (sensor 1) comes back with the gateway's lists
		assertEquals(asked + 1, count("\"2.1.1.3.4\",\"2.1.1.3.1\""));
		// The gateway's lists after the removal: the Door keeps sensor index 1 while the outputs
		// lose the Plug.
		reply("{\"PL\":{\"2.1.1.3.4\":[{\"deviceType\":17,\"name\":\"Door\",\"zigbeeMac\":\"Z1\",\"index\":1}],"
				+ "\"2.1.1.3.1\":[{\"deviceType\":68,\"name\":\"Meter\",\"zigbeeMac\":\"Z4\",\"index\":2}]}}");
		assertTrue(row("Door") != null);
		assertNull(row("Plug"));

		ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		// Calls the device list's long-click listener directly for the gateway's row to open its
		// action sheet.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		tap(main.getString(R.string.Modify_name));
		rename("Hall");
		// The gateway's new name is sent as the value of 2.1.1.3.253.
		assertEquals("Hall", pl(waitSent("\"2.1.1.3.253\":\"Hall\"")).getString("2.1.1.3.253"));
	}

	// ---- job 3: the zigbee plug

	@Test
	public void switchesThePlugsRelayAndUsb() throws Exception {
		// Waits past the window in which a second tap is dropped, since setUp tapped shortly
		// before.
		Thread.sleep(600);
		row("Plug").performClick();
		FragmentActivity plug = (FragmentActivity) start(gw, Zigbee_ZPlug.class);
		View relay = null, usb = null;
		// The plug screen holds a USB fragment and a relay fragment. Each fragment that is not the
		// USB one is taken as the relay fragment.
		for (Fragment f : plug.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZigbeeUSBSowerSupplyFragment) {
				usb = f.getView();
			} else {
				relay = f.getView();
			}
		}
		relay.findViewById(R.id.open_plug).performClick();
		// Tapping the relay switch sends 1 for output 1's first switch; the text changes only
		// after the gateway's reply.
		assertEquals(1, pl(waitSent("2.1.1.3.1.30.1.1")).getInt("2.1.1.3.1.30.1.1"));
		reply("{\"PL\":{\"2.1.1.3.1.30.1.1\":1}}");
		assertEquals(plug.getString(R.string.Smart_socket_has_been_opened), text(relay, R.id.text_socket));

		usb.findViewById(R.id.open_plug).performClick();
		assertEquals(1, pl(waitSent("2.1.1.3.1.30.1.2")).getInt("2.1.1.3.1.30.1.2"));
		// The USB state here comes from a full state report, not from an echo of the command.
		reply("{\"PL\":{\"2.1.1.3.1.0.1\":{\"relayonoff\":true,\"usbonoff\":true}}}");
		assertEquals(plug.getString(R.string.Smart_usb_has_been_opened), text(usb, R.id.text_socket));
	}

	// ---- job 4: the metering plug and its energy

	@Test
	public void meteringPlugReadsPowerSwitchesAndChartsItsEnergy() throws Exception {
		Thread.sleep(600);
		// The number of state queries for output 2 so far; the wait below needs exactly one more,
		// sent when the meter screen opens.
		final int asked = count("\"OID\":[\"2.1.1.3.1.0.2\"]");
		row("Meter").performClick();
		Activity meter = start(gw, Zigbee_MPlug_Activity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return count("\"OID\":[\"2.1.1.3.1.0.2\"]") == asked + 1;
			}
		});
		reply("{\"PL\":{\"2.1.1.3.1.0.2\":{\"relayonoff\":true,\"usbonoff\":false,\"power_w\":\"40\",\"power_kwh\":\"2500\"}}}");
		String shown = text(meter, R.id.showpvn);
		// power_kwh "2500" is expected as 2.5, a division by 1000, and power_w "40" as 40.
		assertTrue(shown, shown.contains("40") && shown.contains("2.5"));
		assertEquals(meter.getString(R.string.Smart_socket_has_been_opened), text(meter, R.id.text_socket));
		meter.findViewById(R.id.open_plug).performClick();
		// The relay is on, so a tap sends 0 to switch it off.
		assertEquals(0, pl(waitSent("2.1.1.3.1.30.2.1")).getInt("2.1.1.3.1.30.2.1"));

		// Today has 3000 and 2000 for Z4 and yesterday has 1000; Z9 belongs to another device.
		// Expected total: today's highest 3000 gives 3.0 plus yesterday's 1000 gives 1.0, which is
		// 4.0. Z9's 9000 must not count.
		saveReading("Z4", new Date(), "3000");
		saveReading("Z4", new Date(), "2000");
		saveReading("Z4", new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), "1000");
		saveReading("Z9", new Date(), "9000");
		meter.findViewById(R.id.open_Electricity).performClick();
		final ZigbeeElectricityActivity chart = (ZigbeeElectricityActivity) start(meter, ZigbeeElectricityActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// th turning positive is taken as the chart having loaded its data.
				return ZigbeeElectricityActivity.th > 0;
			}
		});
		// the day's highest reading, in kWh, summed over the days, shown by the week's page
		assertEquals(4.0f, ZigbeeElectricityActivity.one, 0.001f);
		// The first fragment is the week page, and its total text must show the same 4.0.
		final View week = chart.getSupportFragmentManager().getFragments().get(0).getView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) week.findViewById(R.id.texttotal)).getText().toString().contains("4.0");
			}
		});
	}

	/**
	 * Stores a record of the kind the records and chart screens read. The date is split into year,
	 * month, day and hour strings, and value goes into the temperature field.
	 */
	private static void saveReading(String zigbeeMac, Date date, String value) {
		MessageModle m = new MessageModle();
		m.setZigbeemac(zigbeeMac);
		m.setDate(date);
		m.setYear(new java.text.SimpleDateFormat("yyyy").format(date));
		m.setMonth(new java.text.SimpleDateFormat("MM").format(date));
		m.setDay(new java.text.SimpleDateFormat("dd").format(date));
		m.setHH(new java.text.SimpleDateFormat("HH").format(date));
		m.setHumidity("50");
		m.setTemperatureor(value);
		m.setBody_loc_key("ALRMING_17");
		m.setName("Door");
		m.save();
	}

	// ---- job 5: a sensor's records

	@Test
	public void sensorRecordsShowTheAlarmTheStoredOnesAndTheCloudsNewOnes() throws Exception {
		// Eleven stored records for Door, one to eleven hours old, all older than the live alarm.
		for (int i = 1; i <= 11; i++) {
			saveReading("Z1", new Date(System.currentTimeMillis() - i * 3600 * 1000L), "0");
		}
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":"
				+ (System.currentTimeMillis() / 1000 - 60) + "}]}}}");
		Thread.sleep(600);
		row("Door").performClick();
		final Zigbee_Controldiary records = (Zigbee_Controldiary) start(gw, Zigbee_Controldiary.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// There are 12 entries in all, 11 stored plus the alarm. The screen shows 11 at
				// first, and onLoadMore brings the last one.
				return records.listDev.size() == 11;
			}
		});
		// The live alarm is newer than any stored record, so it comes first.
		assertEquals("ALRMING_17", records.listDev.get(0).getLoc_key());
		records.onLoadMore();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.listDev.size() == 12;
			}
		});

		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// another door sensor's alarm is not this one's
		AppRun.cloud().pushMessage(gwId, "{\"notification\":{\"body_loc_key\":\"ALRMING_17\",\"body_loc_args\":[\"" + now
				+ "\"],\"title\":\"Back door\"},\"zigbeeMac\":\"Z7\"}", true);
		AppRun.cloud().pushMessage(gwId, "{\"notification\":{\"body_loc_key\":\"ALRM_RESUME_17\",\"body_loc_args\":[\"" + now
				+ "\"],\"title\":\"Door\"},\"zigbeeMac\":\"Z1\"}", true);
		records.onRefresh();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.listDev.size() == 13;
			}
		});
		// The resume message is the newest, so it is listed first after the refresh.
		assertEquals("ALRM_RESUME_17", records.listDev.get(0).getLoc_key());
	}

	/** A first alarm with no stored records is still shown at its own time. */
	@Test
	public void firstAlarmOfASensorShowsItsTime() throws Exception {
		long time = System.currentTimeMillis() / 1000 - 60;
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":" + time + "}]}}}");
		Thread.sleep(600);
		row("Door").performClick();
		Zigbee_Controldiary records = (Zigbee_Controldiary) start(gw, Zigbee_Controldiary.class);
		assertEquals(1, records.listDev.size());
		// The time in seconds is multiplied by 1000 for Date and formatted in the local zone, as
		// the screen is expected to show it.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000)),
				records.listDev.get(0).getTimer());
	}

	// ---- job 6: the temperature and humidity sensor

	@Test
	public void thpSensorShowsItsReadingsAndSetsItsThresholds() throws Exception {
		// Thresholds are expected in hundredths: t_ckup 3000 shows as 30℃ and h_cklow 2000 as 20%.
		// t_cklow -1000 is expected to show as not set.
		reply("{\"PL\":{\"2.1.1.3.4.22.2\":{\"temperature\":\"23.5\",\"humidity\":\"41\",\"batteryAlm\":false,"
				+ "\"t_ckup\":3000,\"t_cklow\":-1000,\"h_ckup\":10000,\"h_cklow\":2000,\"ckvalid\":1}}}");
		assertTrue(text(row("Climate"), R.id.device_state).startsWith("23.5"));
		// A stored reading of 21 from two hours ago, which the 24-hour chart must show as a point
		// with y equal to 21.
		saveReading("Z2", new Date(System.currentTimeMillis() - 2 * 3600 * 1000L), "21");
		Thread.sleep(600);
		row("Climate").performClick();
		final Activity thp = start(gw, Zigbee_thp.class);
		// the 24 hours chart has the stored reading of two hours ago
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				LineChartView chart = (LineChartView) thp.findViewById(R.id.temperature_chart);
				if (chart.getLineChartData().getLines().isEmpty())
					return false;
				for (PointValue p : chart.getLineChartData().getLines().get(0).getValues()) {
					if (p.getY() == 21f)
						return true;
				}
				return false;
			}
		});
		thp.findViewById(R.id.zigbee_ok).performClick();
		tap(thp.getString(R.string.temphumalarmset));
		Activity set = start(thp, THP_Seting_Activity.class);
		assertEquals("30℃", text(set, R.id.text_t_up));
		assertEquals(set.getString(R.string.NotSetting), text(set, R.id.text_t_low));
		assertEquals("20%", text(set, R.id.text_h_low));

		// The settings screen asks for the sensor's state once opened; the answer changes the
		// upper limit to 2800 (28℃) and the lower limit to 500 (5℃).
		waitSent("\"OID\":[\"2.1.1.3.4.22.2\"]");
		reply("{\"PL\":{\"2.1.1.3.4.22.2\":{\"temperature\":\"23.5\",\"humidity\":\"41\",\"batteryAlm\":false,"
				+ "\"t_ckup\":2800,\"t_cklow\":500,\"h_ckup\":10000,\"h_cklow\":2000,\"ckvalid\":1}}}");
		assertEquals("28℃", text(set, R.id.text_t_up));
		assertEquals("5℃", text(set, R.id.text_t_low));
		set.findViewById(R.id.thp_enble).performClick();
		// Switching the alarm off sends ckvalid 0 together with the current thresholds, which must
		// be the values from the last answer.
		JSONObject off = pl(waitSent("\"ckvalid\":0")).getJSONObject("2.1.1.3.4.22.2");
		assertEquals(2800, off.getInt("t_ckup"));
		assertEquals(500, off.getInt("t_cklow"));
		assertEquals(2000, off.getInt("h_cklow"));
	}

	// ---- job 7: the bulb and the sensors' arming schedules

	@Test
	public void switchesTheBulb() throws Exception {
		// The bulb is reported off, so the first tap sends 1 to switch it on.
		reply("{\"PL\":{\"2.1.1.3.1.0.3\":{\"onoff\":0,\"level\":80}}}");
		Thread.sleep(600);
		row("Bulb").performClick();
		Activity bulb = start(gw, Zigbee_RGB.class);
		bulb.findViewById(R.id.rgb_bulb).performClick();
		assertEquals(1, pl(waitSent("2.1.1.3.1.30.3.1")).getInt("2.1.1.3.1.30.3.1"));
		reply("{\"PL\":{\"2.1.1.3.1.30.3.1\":1}}");
		// The on text appears only after the gateway echoes the new state.
		assertEquals(bulb.getString(R.string.zgw_light_on), text(bulb, R.id.rgb_state));
	}

	@Test
	public void setsASensorsArmingSchedule() throws Exception {
		// The arming schedule for sensor 1: enabled, wkFlag 145, armed from 22:00 to 6:30.
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"setActAlmEn\":{\"enable\":true,\"wkFlag\":145,"
				+ "\"timer1\":{\"hour\":22,\"min\":0},\"timer2\":{\"hour\":6,\"min\":30}}}}}");
		gw.findViewById(R.id.Gateway_control).performClick();
		tap(gw.getString(R.string.zgw_arm_time));
		// The arming list is the first ListView found in the latest dialog; only one entry is
		// expected.
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		View door = list.getAdapter().getView(0, null, list);
		// Minutes are not padded with zeros, so hour 22 and minute 0 show as 22:0.
		assertEquals("22:0", text(door, R.id.timer_on));
		assertEquals("6:30", text(door, R.id.timer_off));
		assertEquals("Mon Fri", text(door, R.id.today_new));
		door.performClick();
		Activity alarm = start(gw, Zigbee_Enable_Alarm.class);
		// The schedule screen asks for the sensor's state; the answer fills in the day text
		// checked below.
		waitSent("\"OID\":[\"2.1.1.3.4.20.1\"]");
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"setActAlmEn\":{\"enable\":true,\"wkFlag\":145,"
				+ "\"timer1\":{\"hour\":22,\"min\":0},\"timer2\":{\"hour\":6,\"min\":30}}}}}");
		assertEquals("Mon Fri", text(alarm, R.id.alarm_days_text));
		alarm.findViewById(R.id.zigbee_ok).performClick();
		// Confirming sends the schedule back with the same days, the same second timer and enable
		// still true.
		JSONObject set = pl(waitSent("setActAlmEn")).getJSONObject("2.1.1.3.4.20.1").getJSONObject("setActAlmEn");
		assertEquals(145, set.getInt("wkFlag"));
		assertEquals(30, set.getJSONObject("timer2").getInt("min"));
		assertTrue(set.getBoolean("enable"));
	}

	// ---- the background service's notifications and the gateway's firmware

	/** Two sensors' alarms (and a low battery): each notification opens its own sensor's records. */
	@Test
	public void eachNotificationOpensItsOwnDevicesRecords() throws Exception {
		Intent started;
		// Skips the services that main started until it reaches HeimanServer, then builds that
		// service with the same intent.
		while (!(started = shadowOf(main).getNextStartedService()).getComponent().getClassName().equals(HeimanServer.class.getName())) {
		}
		final HeimanServer service = Robolectric.buildService(HeimanServer.class, started).create().startCommand(0, 1).get();
		reply("{\"PL\":{\"2.1.1.3.4\":[{\"deviceType\":17,\"name\":\"Door\",\"zigbeeMac\":\"Z1\",\"index\":1},"
				+ "{\"deviceType\":18,\"name\":\"Water\",\"zigbeeMac\":\"Z6\",\"index\":2}]}}");
		// The service holds its own device list, filled from the sensor list in this reply.
		AppRun.waitFor(() -> service.getDevices().size() == 2);
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"batteryAlm\":false,\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":1700000000}]}}}");
		reply("{\"PL\":{\"2.1.1.3.4.20.2\":{\"batteryAlm\":true,\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":1700000100}]}}}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications 1 and 2 are the two alarms, and 102 is Water's low battery. Each content
		// intent must carry its own sensor's zigbeeMac.
		assertEquals("Z1", shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("zigbeeMac"));
		assertEquals("Z6", shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getStringExtra("zigbeeMac"));
		assertEquals("Z6", shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent().getStringExtra("zigbeeMac"));
	}

	/** A newer gateway firmware in the cloud: the gateway's firmware entry offers it and sends the update to the gateway. */
	@Test
	public void offersTheGatewaysNewFirmwareAndSendsTheUpdate() throws Exception {
		// Publishes firmware version 2 for the gateway's product, with release notes per region;
		// the US entry is the text shown below.
		AppRun.cloud().publishFirmware(Constants.Zigbee_PRODUCTID, 2, "{\"CN\":\"-\",\"US\":\"New scenes\"}");
		// Sending the gateway's version again lets the app compare it with the cloud, and
		// isIsupdevice turns true when it finds the newer version.
		reply("{\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"2.3.1\",\"type\":769},\"2.1.1.3.253\":\"Home GW\"}}");
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(GW).isIsupdevice());
		gw.findViewById(R.id.Gateway_control).performClick();
		tap(gw.getString(R.string.zgw_firmware));
		final Activity check = start(gw, TestFirmwareVersionActivity.class);
		AppRun.waitFor(() -> text(check, R.id.hardwareVer).equals("New scenes"));
		assertEquals(check.getString(R.string.Newversionfound), text(check, R.id.text_newsoftware));
		check.findViewById(R.id.sign_define).performClick();
		// Confirming sends the new version number 2 to the gateway under 2.1.1.4.6.
		assertEquals(2, pl(waitSent("\"2.1.1.4.6\":2")).getInt("2.1.1.4.6"));
	}

	/**
	 * Depth-first search for the first view of this class, in the same order as the text search
	 * above.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
