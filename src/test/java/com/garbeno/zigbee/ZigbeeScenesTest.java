/*
 * Runs the app from login against one gateway whose replies are framed and pushed into XlinkAgent
 * as if received, while the frames the app sends are read back from it. setUp gives each test a
 * new cloud account owning that gateway. It answers the app's first queries with the gateway's
 * info and its sensor and output lists, then waits until both outputs are loaded. Helpers open
 * screens from queued intents, pick in child screens and hand their results back, and find views
 * by text in dialogs and list rows. The tests cover gateway settings, scene building, listing,
 * running, switching and deleting, the service's notifications, and the scene JSON and week-flag
 * rules.
 */
package com.garbeno.zigbee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evtera.HeimanServer;
import com.garbeno.AppRun;
import com.garbeno.GatewaySceneActivity;
import com.garbeno.MainActivity;
import com.garbeno.NoticeSettingsActivity;
import com.garbeno.R;
import com.garbeno.SetTimerActivity;
import com.garbeno.adapter.Intelligen_scene_adapetr;
import com.garbeno.bean.Sockettimer;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.manage.FrdManage;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zigbee gateway's settings, its scenes and the background service's notifications, from the
 * app's start, the gateway answering through the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeScenesTest {
	/**
	 * MAC of the one gateway: it is registered with the cloud and XlinkAgent in setUp, every reply
	 * goes to it and every sent frame is read from it.
	 */
	private static final String GW = "ACCF23000302";
	/**
	 * Static so the counts carry on across the new instance JUnit makes per test: users keeps each
	 * account name unique and replies numbers each reply.
	 */
	private static int users, replies;
	/**
	 * The main screen that setUp logs in to; most tests start from it.
	 */
	private MainActivity main;

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		// Cleared so that no device, scene or friend entry from an earlier test is left in these
		// static collections.
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		ExcutionManage.deviceMap.clear();
		FrdFragment.frdMap.clear();
		FrdManage.frdMap.clear();
		String account = "zgb" + (++users) + "@example.com";
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		// The cloud's id is handed to the agent with the same MAC and product, so both describe
		// one gateway.
		int id = AppRun.cloud().addDevice(account, Constants.Zigbee_PRODUCTID, GW, "Gate");
		XlinkAgent.addDevice(GW, Constants.Zigbee_PRODUCTID, id, 2, 0);
		main = AppRun.login(account, "secret1").get();
		// The app's first query must be answered before it asks for the lists; type 769 in the
		// reply is 0x0301, the type UtilsTest expects of a new Zigbee device.
		waitSent("2.1.1.2.1");
		reply("{\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"2.3.1\",\"type\":769},\"2.1.1.3.253\":\"Home GW\"}}");
		// Waits for the query naming both list keys, then answers it with lists().
		waitSent("\"2.1.1.3.4\",\"2.1.1.3.1\"");
		lists();
		// Ready once both outputs, plug and bulb, are in the output list.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AddressFragment.output_list.size() == 2;
			}
		});
	}

	/** The gateway's sensors (door 1) and outputs (plug 1, bulb 3). */
	private static void lists() throws Exception {
		reply("{\"PL\":{\"2.1.1.3.4\":[{\"deviceType\":17,\"name\":\"Door\",\"zigbeeMac\":\"Z1\",\"index\":1}],"
				+ "\"2.1.1.3.1\":[{\"deviceType\":67,\"name\":\"Plug\",\"zigbeeMac\":\"Z3\",\"index\":1},"
				+ "{\"deviceType\":1,\"name\":\"Bulb\",\"zigbeeMac\":\"Z5\",\"index\":3}]}}");
	}

	/** The gateway sends this JSON, framed as the app reads it; each reply differs from the last. */
	private static void reply(String json) throws Exception {
		// The closing brace is cut and a field n with the reply count added, keeping the JSON
		// valid: {"PL":{...}} becomes {"PL":{...},"n":3} on the third reply.
		byte[] p = (json.substring(0, json.length() - 1) + ",\"n\":" + (++replies) + "}").getBytes("UTF-8");
		// Frame layout: 0xAA at index 0, indexes 1 and 2 left zero, the payload from index 3 and
		// 0xFF last. A 10-byte payload gives a 14-byte frame ending at index 13.
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(GW, f);
		// Five rounds of a waitFor whose condition is already true, 20 ms apart, give the app's
		// threads and main looper time to handle the frame before the caller asserts.
		for (int i = 0; i < 5; i++) {
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
			Thread.sleep(20);
		}
	}

	/**
	 * Searches newest first, so the latest frame containing part wins, or null if none does;
	 * frames are read as whole UTF-8 text.
	 */
	private static String sent(String part) throws Exception {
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
	 * Blocks until such a frame exists, then parses it whole as JSON and returns its PL object.
	 */
	private static JSONObject waitSent(final String part) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(part) != null;
			}
		});
		return new JSONObject(sent(part)).getJSONObject("PL");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so calls must follow the order the
	 * screens were started in.
	 */
	private static Activity start(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return AppRun.open(type, next);
	}

	/** Starts the screen `from` asked a result of, lets `act` choose in it and hands the result back. */
	private static Activity pick(Activity from, Class<? extends Activity> type, Chooser act) throws Exception {
		Intent ask = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), ask.getComponent().getClassName());
		// Built from the very intent that was started, so the picker sees the caller's extras.
		Activity picker = Robolectric.buildActivity(type, ask).setup().get();
		act.choose(picker);
		// The picker must finish itself after choosing; receiveResult then delivers its code and
		// data to the caller's onActivityResult.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	/**
	 * Lets a choice throw checked exceptions, which pick passes on.
	 */
	interface Chooser {
		void choose(Activity picker) throws Exception;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void visible(Activity a, int id, boolean shown) {
		// Hidden means GONE here; an INVISIBLE view fails the check.
		assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
	}

	private static void tap(String label) {
		// Searches the whole view tree of the latest dialog for a TextView with exactly this text,
		// and fails naming the label if there is none.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, TextView.class);
		assertTrue("no " + label, v != null);
		v.performClick();
	}

	/**
	 * Clicks the positive button of the latest dialog, which must be an AlertDialog.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The first view of this type (with this text, for a TextView) under v. */
	private static View find(View v, String label, Class<?> type) {
		// The type test runs first, so the TextView cast only happens on a match; passing a label
		// therefore needs a TextView type. The search is pre-order, so the first match in layout
		// order is returned.
		if (type.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list that shows this text. */
	private static View row(ListView list, String label) {
		// Each row is a new view from getView with nothing to recycle, not one attached to the
		// list. Clicks on it reach the listeners getView set.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, label, TextView.class) != null) {
				return row;
			}
		}
		return null;
	}

	/** A finger lifted from a title-bar button (those act on ACTION_UP). */
	private static void touch(View v) {
		// The point (0, 0) and a lone ACTION_UP with no down before it are all these buttons need.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Picks an output of the scene, in the state of this label of its long-press sheet. */
	private static void output(Activity scene, final String name, final int state) throws Exception {
		// A long press opens the row's state sheet, where the label is tapped. The plain click
		// then picks the row and finishes the picker.
		scene.findViewById(R.id.scene_output).performClick();
		pick(scene, Execution_condition.class, new Chooser() {
			public void choose(Activity picker) {
				View device = row((ListView) picker.findViewById(R.id.output_list), name);
				device.performLongClick();
				tap(picker.getString(state));
				device.performClick();
			}
		});
	}

	private Zigbee_Activity gateway() throws Exception {
		ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		// Item 1 of the device list opens the gateway screen. The 248 reply that follows sets the
		// state the checks start from: language US, betimer 60, lgtimer 120, lgenable 1 and
		// lgenable_door 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Zigbee_Activity gw = (Zigbee_Activity) start(main, Zigbee_Activity.class);
		reply("{\"PL\":{\"2.1.1.3.248\":{\"gwlanguage\":\"US\",\"betimer\":60,\"lgtimer\":120,\"lgenable\":1,\"lgenable_door\":0}}}");
		return gw;
	}

	private Activity setting(Zigbee_Activity gw, int label, Class<? extends Activity> type) {
		// Opens the gateway's control sheet, taps the entry with this label and returns the screen
		// it starts.
		gw.findViewById(R.id.Gateway_control).performClick();
		tap(gw.getString(label));
		return start(gw, type);
	}

	private HeimanServer service() {
		Intent started;
		// Skips any other services main started, taking queued intents in order until it reaches
		// HeimanServer's.
		while (!(started = shadowOf(main).getNextStartedService()).getComponent().getClassName()
				.equals(HeimanServer.class.getName())) {
		}
		// Created and started with that intent and start id 1.
		return Robolectric.buildService(HeimanServer.class, started).create().startCommand(0, 1).get();
	}

	// ---- job 8: the gateway's settings

	@Test
	public void setsTheGatewaysVoiceAlarmSoundAndNightLight() throws Exception {
		Zigbee_Activity gw = gateway();
		Activity duration = setting(gw, R.string.zgw_alarm_time, DurationActivity.class);
		visible(duration, R.id.img_60, true);
		duration.findViewById(R.id.time_120).performClick();
		// Choosing 120 sends key 2.1.1.3.245 with 120. The marks are checked only after the
		// gateway echoes it.
		assertEquals(120, waitSent("\"2.1.1.3.245\":120").getInt("2.1.1.3.245"));
		reply("{\"PL\":{\"2.1.1.3.245\":120}}");
		visible(duration, R.id.img_120, true);
		visible(duration, R.id.img_60, false);

		Activity volume = setting(gw, R.string.zgw_volume, Zigbee_Volume.class);
		visible(volume, R.id.img_US, true);
		// A second 248 reply with betimer 90 updates the open volume screen, and time_volume then
		// reads 90 followed by the seconds word.
		reply("{\"PL\":{\"2.1.1.3.248\":{\"gwlanguage\":\"US\",\"betimer\":90,\"lgtimer\":120,\"lgenable\":1,\"lgenable_door\":0}}}");
		assertEquals("90" + volume.getString(R.string.Second), text(volume.getWindow().getDecorView(), R.id.time_volume));
		volume.findViewById(R.id.CN_re).performClick();
		// The CN choice goes out under 2.1.1.3.247 and is marked once the gateway echoes it.
		assertEquals("CN", waitSent("\"2.1.1.3.247\"").getString("2.1.1.3.247"));
		reply("{\"PL\":{\"2.1.1.3.247\":\"CN\"}}");
		visible(volume, R.id.img_CN, true);

		Activity light = setting(gw, R.string.zgw_night_light, Zigbee_Night_light_Set.class);
		// lgtimer 120 s marks option 2, two minutes; time_3 sends 180 s, three minutes.
		visible(light, R.id.img_2, true);
		light.findViewById(R.id.time_3).performClick();
		// The night light goes out as one object under 2.1.1.3.244, with lgenable and
		// lgenable_door carried from the state last received.
		JSONObject set = waitSent("\"lgtimer\":180").getJSONObject("2.1.1.3.244");
		assertEquals(1, set.getInt("lgenable"));
		assertEquals(0, set.getInt("lgenable_door"));
		// The echo sets lgenable_door to 1, which the custom time's send below carries on.
		reply("{\"PL\":{\"2.1.1.3.244\":{\"lgtimer\":180,\"lgenable\":1,\"lgenable_door\":1}}}");
		visible(light, R.id.img_3, true);
		light.findViewById(R.id.Custom_time).performClick();
		Activity custom = start(light, Zigbee_Custom_time.class);
		// 180 s shows as 3 in the minute picker. With 30 in the seconds picker, 3 × 60 + 30 = 210
		// is sent.
		reply("{\"PL\":{\"2.1.1.3.248\":{\"lgtimer\":180,\"lgenable\":1,\"lgenable_door\":1}}}");
		assertEquals(3, ((NumberPicker) custom.findViewById(R.id.custom_minute)).getValue());
		((NumberPicker) custom.findViewById(R.id.custom_second)).setValue(30);
		custom.findViewById(R.id.zigbee_ok).performClick();
		set = waitSent("\"lgtimer\":210").getJSONObject("2.1.1.3.244");
		assertEquals(1, set.getInt("lgenable_door"));
	}

	// ---- job 9: scenes

	@Test
	public void buildsASceneFromTheScenesTab() throws Exception {
		main.findViewById(R.id.id_tab_mall).performClick();
		// The add button acts on a lifted finger, so touch() is used rather than performClick.
		touch(main.findViewById(R.id.img_btn_add));
		Activity choose = start(main, GatewaySceneActivity.class);
		ListView gws = (ListView) choose.findViewById(R.id.acct_list);
		// Row 0 is the only gateway; choosing it opens a new scene for it.
		gws.performItemClick(gws.getAdapter().getView(0, null, gws), 0, 0);
		final Activity scene = start(choose, New_intelligent_scene.class);

		scene.findViewById(R.id.scene_condition).performClick();
		pick(scene, Conditional_choice.class, new Chooser() {
			public void choose(Activity picker) {
				// The condition picker's first ListView holds the sensors. Door is long-pressed
				// for its state sheet, set to open, then clicked to pick it.
				View door = row((ListView) find(picker.getWindow().getDecorView(), null, ListView.class), "Door");
				door.performLongClick();
				tap(picker.getString(R.string.open_));
				door.performClick();
			}
		});
		// The condition line shows the sensor name and then the chosen state's text.
		assertEquals("Door 门磁打开", text(scene.getWindow().getDecorView(), R.id.scene_condition_text));
		output(scene, "Bulb", R.string.open_);
		output(scene, "Plug", R.string.closed);
		// The bulb's row shows its own open text; the plug's row is found by its name.
		assertTrue(row((ListView) scene.findViewById(R.id.scene_execute_list), "彩灯打开") != null);
		assertTrue(row((ListView) scene.findViewById(R.id.scene_execute_list), "Plug") != null);

		// zigbee_ok asks for a name in a popup window, and sign_define confirms it and sends the
		// add under 2.1.1.3.3.250.
		scene.findViewById(R.id.zigbee_ok).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.rename)).setText("Evening");
		pop.findViewById(R.id.sign_define).performClick();
		JSONObject added = waitSent("\"Evening\"").getJSONObject("2.1.1.3.3.250");
		// The door condition becomes a true input entry, the open bulb a true output entry and the
		// closed plug a false one. With no time chosen timeEnable is 0, and the scene screen
		// closes.
		assertTrue(added.getJSONObject("input").getBoolean("2.1.1.3.4.20.1"));
		assertTrue(added.getJSONObject("output").getBoolean("2.1.1.3.1.30.3.1"));
		assertFalse(added.getJSONObject("output").getBoolean("2.1.1.3.1.30.1.1"));
		assertEquals(0, added.getInt("timeEnable"));
		assertTrue(scene.isFinishing());

		// the gateway lists it back; its row opens it with both outputs
		reply("{\"PL\":{\"2.1.1.3.3.250\":[" + added.put("sceneID", 1) + "]}}");
		// JSONObject.put returns the same object, so the echo above is the sent scene plus sceneID
		// 1.
		final ListView scenes = (ListView) main.findViewById(R.id.main_list);
		// The scene list fills from the echo on another path, so the row is waited for; its label
		// is the Scenename text followed by the name.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(scenes, main.getString(R.string.Scenename) + "Evening") != null;
			}
		});
		row(scenes, main.getString(R.string.Scenename) + "Evening").performClick();
		// Opening the listed scene loads both outputs with their names joined by a slash, in
		// either order.
		String loads = text(start(main, New_intelligent_scene.class).getWindow().getDecorView(), R.id.scene_output_text);
		assertTrue(loads, loads.equals("Bulb/Plug") || loads.equals("Plug/Bulb"));
	}

	@Test
	public void listsRunsSwitchesAndDeletesAScene() throws Exception {
		// The service is taken first because the notification later runs the scene through it.
		HeimanServer service = service();
		main.findViewById(R.id.id_tab_mall).performClick();
		// Opening the scenes tab asks the gateway for its scenes.
		waitSent("\"OID\":[\"2.1.1.3.3.250\"]");
		// One timed scene at 19:30 with wkflag 224 = 0x80 + 0x40 + 0x20: repeat, Sunday and
		// Saturday.
		reply("{\"PL\":{\"2.1.1.3.3.250\":[{\"name\":\"Evening\",\"sceneID\":1,\"timeEnable\":1,\"countTime\":0,"
				+ "\"time\":{\"month\":255,\"day\":255,\"hour\":19,\"min\":30,\"type\":255,\"wkflag\":224},\"load\":[\"Bulb\"]}]}}");
		final ListView scenes = (ListView) main.findViewById(R.id.main_list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(scenes, main.getString(R.string.Scenename) + "Evening") != null;
			}
		});
		View evening = row(scenes, main.getString(R.string.Scenename) + "Evening");
		evening.findViewById(R.id.primary_button).performClick();
		// The run button sends 2 under 2.1.1.3.3.250.1.
		assertEquals(2, waitSent("\"2.1.1.3.3.250.1\":2").getInt("2.1.1.3.3.250.1"));

		// the timed scenes of the side menu: off with its switch
		main.findViewById(R.id.Intelligentscene).performClick();
		Activity timed = start(main, Intelligent_scene.class);
		ListView list = (ListView) timed.findViewById(R.id.scene_list);
		View row = row(list, "Evening");
		// The flag 224 reads as Sat Sun, its two day bits.
		assertEquals("Sat Sun", text(row, R.id.today_new));
		row.findViewById(R.id.ToggleButton_sw).performClick();
		// Switching the scene off sends 0 under the same key the run used.
		assertEquals(0, waitSent("\"2.1.1.3.3.250.1\":0").getInt("2.1.1.3.3.250.1"));

		// its notification runs it through the service
		touch(main.findViewById(R.id.img_btn_scene));
		Activity notices = start(main, NoticeSettingsActivity.class);
		ListView n = (ListView) notices.findViewById(R.id.List_socket_control);
		// Turning on the first notice row posts a notification for the scene.
		n.getAdapter().getView(0, null, n).findViewById(R.id.ToggleButton_sw).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// The frame count before the notification's intent is sent. An earlier frame already
		// matches the run payload, so only a growing count shows a new one was sent.
		int runs = XlinkAgent.getSentData(GW).size();
		shown.contentIntent.send();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return XlinkAgent.getSentData(GW).size() > runs;
			}
		});
		assertTrue(sent("\"2.1.1.3.3.250.1\":2") != null);

		evening = row(scenes, main.getString(R.string.Scenename) + "Evening");
		// A long press asks for confirmation, and its OK sends 1 under 2.1.1.3.3.250.1.255.
		evening.performLongClick();
		ok();
		assertEquals(1, waitSent("2.1.1.3.3.250.1.255").getInt("2.1.1.3.3.250.1.255"));
		reply("{\"PL\":{\"2.1.1.3.3.250.1.255\":1}}");
		// After the gateway's echo the list has no scene rows, headers and footers aside, and
		// FrdManage holds none either.
		assertEquals(0, scenes.getAdapter().getCount() - scenes.getHeaderViewsCount() - scenes.getFooterViewsCount());
		assertTrue(FrdManage.getInstance().getFrdBean().isEmpty());
		// Stopped directly because the test built the service itself.
		service.onDestroy();
	}

	// ---- job 10: the service's notifications of the gateway's sensors

	@Test
	public void theServiceNotifiesALowBatteryAndAnAlarm() throws Exception {
		HeimanServer service = service();
		// The lists are sent again now that the service runs, so it knows the door sensor; the
		// sleep gives it time to take them in.
		lists();
		Thread.sleep(200);
		// One report under the door's key, the same one the scene test's door condition used,
		// carries both a low battery and a set alarm.
		reply("{\"PL\":{\"2.1.1.3.4.20.1\":{\"batteryAlm\":true,\"actAlm\":[{\"SC\":\"set\",\"onoff\":1,\"time\":1700000000}]}}}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Low battery is posted with id 101 and the alarm with id 1.
		Notification low = shadowOf(nm).getNotification(101);
		assertEquals(main.getString(R.string.Low_power_tips), shadowOf(low).getContentTitle().toString());
		Notification alarm = shadowOf(nm).getNotification(1);
		assertEquals("Door", shadowOf(alarm).getContentTitle().toString());
		// The alarm text ends with type 17's open text, and its tap intent carries the door's type
		// and Zigbee MAC.
		assertTrue(shadowOf(alarm).getContentText().toString().endsWith(main.getString(R.string.Doors_or_windows_open)));
		Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
		assertEquals(17, open.getIntExtra("device-type", 0));
		assertEquals("Z1", open.getStringExtra("zigbeeMac"));
		service.onDestroy();
	}

	// ---- the rules they rest on

	/** A scene started by hand goes without a time; a timed one with its time and days. */
	@Test
	public void theScenesJson() throws Exception {
		ArrayList<addExecutedevice> plug = new ArrayList<addExecutedevice>();
		// One output, the plug, in the off state.
		plug.add(new addExecutedevice("2.1.1.3.1.30.1.1", "Plug", 67, "", false));
		// With the fourth and fifth arguments at 0 the scene has no time, and hour is 255. It has
		// no inputs, only the plug output set false.
		JSONObject manual = new JSONObject(ZigbeeGW.AddScene("A", 7, 5, 0, 0, 0, "", false, plug))
				.getJSONObject("PL").getJSONObject("2.1.1.3.3.250");
		assertEquals(255, manual.getJSONObject("time").getInt("hour"));
		assertEquals(0, manual.getJSONObject("input").length());
		assertFalse(manual.getJSONObject("output").getBoolean("2.1.1.3.1.30.1.1"));
		// With 1 and 30 the scene is timed: timeEnable is 1, hour 7 matches the second argument,
		// wkflag is passed through and countTime 5400 = (1 × 60 + 30) × 60.
		JSONObject timed = new JSONObject(ZigbeeGW.AddScene("B", 7, 5, 1, 30, 0x9F, "", false, plug))
				.getJSONObject("PL").getJSONObject("2.1.1.3.3.250");
		assertEquals(1, timed.getInt("timeEnable"));
		assertEquals(7, timed.getJSONObject("time").getInt("hour"));
		assertEquals(0x9F, timed.getJSONObject("time").getInt("wkflag"));
		assertEquals(5400, timed.getInt("countTime"));
	}

	/** The days a scene's flag shows (0x80 the repeat bit, Monday 0x01 ... Sunday 0x40). */
	@Test
	public void weekdayFlags() {
		// Each flag is 0x80 plus day bits: 0x30 = 0x10 + 0x20 gives Fri Sat, 0x5C = 0x04 + 0x08 +
		// 0x10 + 0x40 gives Wed Thu Fri Sun, and 0x0D = 0x01 + 0x04 + 0x08 gives Mon Wed Thu.
		int[] flags = { 0x80 | 0x30, 0x80 | 0x5C, 0x80 | 0x78, 0x80 | 0x01, 0x80 | 0x7F, 0x80, 0x80 | 0x0E, 0x80 | 0x0D };
		// Several days show as short English names in week order. One day alone, all seven or none
		// show the resource strings instead.
		String[] shown = { "Fri Sat", "Wed Thu Fri Sun", "Thu Fri Sat Sun", main.getString(R.string.Monday),
				main.getString(R.string.everyday), main.getString(R.string.PerformOnce), "Tue Wed Thu", "Mon Wed Thu" };
		ArrayList<Sockettimer> rows = new ArrayList<Sockettimer>();
		for (int f : flags) {
			Sockettimer t = new Sockettimer();
			t.setWkFlag(f);
			rows.add(t);
		}
		// The adapter gets a fresh ListView as parent and main, from setUp, as context.
		ListView list = new ListView(main);
		Intelligen_scene_adapetr adapter = new Intelligen_scene_adapetr(main, rows);
		for (int i = 0; i < flags.length; i++) {
			assertEquals(shown[i], text(adapter.getView(i, null, list), R.id.today_new));
		}
		// the repeat picked for a timed start (Conditional_choice opens it with no extras)
		Activity timer = Robolectric.buildActivity(SetTimerActivity.class).setup().get();
		// Items 2 and 3 of the repeat dialog set the weekdays and weekends labels in every_period.
		int[] picks = { 2, 3 };
		int[] labels = { R.string.Weekdays, R.string.zgwb_weekends };
		for (int i = 0; i < picks.length; i++) {
			timer.findViewById(R.id.repeat_period).performClick();
			ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, ListView.class);
			items.performItemClick(items.getAdapter().getView(picks[i], null, items), picks[i], picks[i]);
			assertEquals(main.getString(labels[i]), text(timer.getWindow().getDecorView(), R.id.every_period));
		}
	}
}
