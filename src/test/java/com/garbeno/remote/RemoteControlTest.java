/*
 * Drives the remote-control screens end to end under Robolectric. Each test saves remotes to the
 * cloud table through RemoteRun, opens the hub's list, taps a remote's row to reach
 * RCControlActivity, presses buttons and checks the messages the hub received against the remote's
 * own rc_command JSON. expect and keySent match a sent "code" to the "src" of a command entry.
 * After sending, tests poll the cloud rows until the saved state (ispower, Mode, Temp) matches.
 * Seeding writes through the logged-in session, so login must come before any seed.
 */
package com.garbeno.remote;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbeno.AppRun;
import com.garbeno.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends RemoteRun {

	/** Seeds the code sets, opens the hub and returns it. */
	private RemoteListActivity hubWith(String... ridAndName) throws Exception {
		// Logs in only once per test, and before the seeding loop. A test that already logged in
		// to prepare its own remote keeps its main screen.
		if (main == null) {
			login();
		}
		// Arguments come in pairs of code set and name. For example ("111","Box","211","TV") seeds
		// two remotes, while an odd count throws on the missing name.
		for (int i = 0; i < ridAndName.length; i += 2) {
			seed(ridAndName[i], ridAndName[i + 1]);
		}
		return openHub();
	}

	/** Taps the remote's row in the hub's list. */
	private RCControlActivity open(RemoteListActivity hub, String name) throws Exception {
		// Uses the same spacing as press before tapping the row.
		Thread.sleep(510);
		clickRow((ListView) hub.findViewById(R.id.zigbee_list), name, false);
		// next asserts that the started screen is RCControlActivity and stores its controller in
		// RemoteRun.last, which the no-code test reads back.
		return next(hub, RCControlActivity.class);
	}

	/** A tap, spaced from the last so the screens' double-tap guard lets it through. */
	private static void press(View v) throws Exception {
		Thread.sleep(510);
		v.performClick();
	}

	private static String src(RCControlActivity c, String key) throws Exception {
		// Throws JSONException when the remote has no such key, so a wrong key name fails the test
		// rather than matching nothing.
		return new JSONObject(c.remoteControl.getRcCommand()).getJSONObject(key).getString("src");
	}

	/** Presses a button and checks the hub got the code of key with this ispower. */
	private void expect(RCControlActivity c, int button, String key, int ispower) throws Exception {
		// Counts the messages first so that only those caused by this press are scanned.
		int n = sent().size();
		press(c.findViewById(button));
		// sentAfter blocks until at least one new message exists. idle then lets any further
		// messages from the same press arrive before the scan.
		sentAfter(n);
		idle();
		for (String s : sent().subList(n, sent().size())) {
			JSONObject pl = new JSONObject(s).getJSONObject("PL");
			// Matching is by code, not by position among the new messages. A message without "PL"
			// or this body throws JSONException instead of being skipped.
			if (pl.getJSONObject("2.1.1.8.4.20").getString("code").equals(src(c, key))) {
				assertEquals(key, ispower, pl.getJSONObject("2.1.1.8.4.20").getInt("ispower"));
				assertEquals(c.remoteControl.getObjectId(), pl.getString("objectId"));
				return;
			}
		}
		// Reached when no new message carries the key's code; the message names the remote and
		// lists every new message.
		throw new AssertionError(c.remoteControl.getVdevicename() + " did not send " + key + ": " + sent().subList(n, sent().size()));
	}

	@Test
	public void operatesEachKindOfRemote() throws Exception {
		RemoteListActivity hub = hubWith("111", "Box", "211", "TV", "311", "DVD", "511", "Beamer", "611", "Fan", "1011", "Mi box",
				"1211", "Robot", "1311", "Audio", "1411", "Camera", "1511", "Purifier", "811", "Lamp");
		// kinds and buttons are parallel arrays. For example, i = 1 opens "TV", presses
		// irButtonMute and expects the "mute" code. Robot, Camera and Lamp are checked separately
		// below.
		String[][] kinds = { { "Box", "vol+" }, { "TV", "mute" }, { "DVD", "play" }, { "Beamer", "homepage" }, { "Fan", "timer" },
				{ "Mi box", "menu" }, { "Audio", "mute" }, { "Purifier", "sleep" } };
		int[] buttons = { R.id.irButtonVolumeAdd, R.id.irButtonMute, R.id.irButtonPlay, R.id.irButtonHome, R.id.irButtonTimer,
				R.id.irButtonMenu, R.id.irButtonMute, R.id.irButtonSleep };
		for (int i = 0; i < kinds.length; i++) {
			final RCControlActivity c = open(hub, kinds[i][0]);
			expect(c, R.id.irButtonPower, "power", 1);
			expect(c, buttons[i], kinds[i][1], 2);
			final String id = c.remoteControl.getObjectId();
			// After the two presses, waits until this remote's cloud row shows ispower 0. The -1
			// default keeps a row with no ispower from passing, and the wait stays false until the
			// row exists.
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					for (JSONObject row : rows()) {
						if (row.getString("objectId").equals(id)) {
							return row.optInt("ispower", -1) == 0;
						}
					}
					return false;
				}
			});
		}
		RCControlActivity box = open(hub, "Mi box");
		int n = sent().size();
		Thread.sleep(510);
		// On Mi box, "settings" is a row in a RecyclerView rather than a fixed button, so clickRow
		// finds it by its text.
		clickRow((ViewGroup) box.findViewById(R.id.mRecyclerView), "settings", false);
		assertEquals(src(box, "settings"), codeAfter(n).getString("code"));

		expect(open(hub, "Robot"), R.id.irButtonHome, "charge", 2);
		RCControlActivity camera = open(hub, "Camera");
		// The camera is first pressed on irButtonOnePower, and only then is irImagePower expected
		// to send power with ispower 0.
		press(camera.findViewById(R.id.irButtonOnePower));
		expect(camera, R.id.irImagePower, "power", 0);

		RCControlActivity lamp = open(hub, "Lamp");
		expect(lamp, R.id.irButtonMode, "flash", 2);
		ViewGroup colours = (ViewGroup) lamp.findViewById(R.id.mRecyclerView);
		// Measuring and laying out by hand at 480×4000 makes the RecyclerView create its child
		// views. Without this, getChildAt(0) would be null.
		colours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		colours.layout(0, 0, 480, 4000);
		n = sent().size();
		press(colours.getChildAt(0).findViewById(R.id.rc_color));
		JSONObject code = codeAfter(n);
		assertEquals(2, code.getInt("ispower"));
		// The colour's code is not tied to a named key. It only has to appear somewhere in the
		// lamp's command JSON.
		assertEquals(true, new JSONObject(lamp.remoteControl.getRcCommand()).toString().contains(code.getString("code")));
	}

	/** The key of the command set whose code the hub got last after n messages. */
	private String keySent(RCControlActivity c, int n) throws Exception {
		String code = codeAfter(n).getString("code");
		JSONObject command = new JSONObject(c.remoteControl.getRcCommand());
		for (java.util.Iterator<String> it = command.keys(); it.hasNext(); ) {
			String key = it.next();
			// Reverse lookup skips entries that are not objects. If no src matches, the raw code
			// is returned, so a failed assertion shows what was actually sent.
			if (command.get(key) instanceof JSONObject && code.equals(command.getJSONObject(key).optString("src"))) {
				return key;
			}
		}
		return code;
	}

	@Test
	public void operatesAirConditionersOfEachCodeVersion() throws Exception {
		// Logs in first because remote() and put need the session. hubWith then sees main set and
		// skips login.
		login();
		com.garbeno.modle.RemoteControl v3 = remote("722", "AC3");
		v3.setWindSppd(2);
		put(new com.google.gson.Gson().toJson(v3));
		RemoteListActivity hub = hubWith("721", "AC1", "712", "AC2", "711", "AC4");
		// Expected key of each remote after pressing cool. For AC2 only the first eight characters
		// of the key are compared.
		String[][] cool = { { "AC1", "ar26" }, { "AC2", "A101000A" }, { "AC3", "r_s2_26_u0_l0_p0" }, { "AC4", "mr" } };
		for (String[] ac : cool) {
			final RCControlActivity c = open(hub, ac[0]);
			int n = sent().size();
			press(c.findViewById(R.id.irButtonModelCool));
			String key = keySent(c, n);
			assertEquals(ac[0], ac[1], ac[0].equals("AC2") ? key.substring(0, 8) : key);
			final String id = c.remoteControl.getObjectId();
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					for (JSONObject row : rows()) {
						if (row.getString("objectId").equals(id)) {
							// Waits until the remote's cloud row records Mode 1 and Temp 26.
							return row.optInt("Mode") == 1 && row.optInt("Temp") == 26;
						}
					}
					return false;
				}
			});
		}
	}

	/** A key with no code, pressed just before the screen closes, leaves the app running. */
	@Test
	public void aKeyWithNoCodePressedJustBeforeLeavingLeavesTheAppRunning() throws Exception {
		login();
		com.garbeno.modle.RemoteControl fan = remote("611", "Fan");
		JSONObject command = new JSONObject(fan.getRcCommand());
		// Removing "timer" leaves the timer button with no code to send.
		command.remove("timer");
		fan.setRcCommand(command.toString());
		put(new com.google.gson.Gson().toJson(fan));
		open(hubWith(), "Fan");
		org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen = last;
		press(screen.get().findViewById(R.id.irButtonTimer));
		// Tears the screen down right after the press. The sleep and idle let any delayed work run
		// after destroy, and the test passes if nothing throws.
		screen.pause().stop().destroy();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
