/*
 * Drives the gas detector screens under Robolectric against a simulated device on one MAC. Each
 * test opens GasActivity with open, pushes JSON replies with send or raw bytes with
 * XlinkAgent.deviceSend, and checks both what the screens show and the commands they emit, using
 * waitSent. The helpers must run in the order open, then more, because more uses the gas field
 * that open sets. open's waitSent also makes sure the screen's first read has gone out before a
 * test sends replies. closeScreens shuts the screens after each test.
 */
package com.garbeno.gas.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garbeno.AppRun;
import com.garbeno.DetectorRun;
import com.garbeno.OnLineDiaryActivity;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.zigbee.Zigbee_Controldiary;

import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garbeno.DetectorRun.next;
import static com.garbeno.DetectorRun.send;
import static com.garbeno.DetectorRun.text;
import static com.garbeno.DetectorRun.waitSent;
import static com.garbeno.DetectorRun.waitText;
import static com.garbeno.DetectorRun.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GasScreensTest {
	/**
	 * The simulated detector is registered and addressed under this MAC. waitSent, send,
	 * deviceSend and the final DeviceManage lookup all key on it.
	 */
	private static final String MAC = "ACCF23000414";
	/**
	 * Set by open and used by every test and by more, so open has to run first.
	 */
	private GasActivity gas;

	/** Taps the gas detector in the device list; the screen asks for the reading. */
	private void open() throws Exception {
		// The intent comes from DetectorRun.tap, so the activity starts with the extras a tap in
		// the device list gives it.
		Intent i = DetectorRun.tap(Constants.GAS_PRODUCTID, MAC, 1044, "2.1.1.9.253");
		// setup() takes the activity through create, start and resume, so the screen's initial
		// read is issued before the waitSent below looks for it.
		gas = Robolectric.buildActivity(GasActivity.class, i).setup().get();
		// Both the reading entry and the valve entry are requested in one read. Waiting for it
		// here means that replies a test sends come after the screen's request.
		waitSent(MAC, "\"OID\":[\"2.1.1.9.240\",\"2.1.1.9.248\"]");
	}

	private GasMoreActivity more() {
		// Only the release event is delivered, and that is what opens the more screen. next then
		// returns the GasMoreActivity the gas screen started.
		DetectorRun.touch(gas.findViewById(R.id.zigbee_ok), MotionEvent.ACTION_UP);
		return next(gas, GasMoreActivity.class);
	}

	/**
	 * Builds the valve entry with a given switch state and language, with the beep level fixed at
	 * 1. For example, valve(1, "US") gives
	 * "2.1.1.9.248":{"Handonoff":1,"beepsoundlevel":1,"language":"US"}. Callers wrap it in
	 * {"PL":{...}}, either alone or after a reading entry and a comma.
	 */
	private static String valve(int handonoff, String language) {
		return "\"2.1.1.9.248\":{\"Handonoff\":" + handonoff + ",\"beepsoundlevel\":1,\"language\":\"" + language + "\"}";
	}

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void showsTheGasReadingAlarmAndValve() throws Exception {
		open();
		// One reply carries both the reading (GAS 120, GASAlarm 2) and the valve (Handonoff 0), so
		// three views must be filled from a single message.
		send(MAC, "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":120,\"GASAlarm\":2,\"Temp\":2500}," + valve(0, "CN") + "}}");
		// Once waitText sees 120, the two assertions can read the other views directly, because
		// the same reply set them.
		waitText(gas, R.id.tv_gasData, "120");
		assertEquals(gas.getString(R.string.Gas_Serious), text(gas, R.id.tv_gasAlarm));
		assertEquals(gas.getString(R.string.Gas_Manipulator_off), text(gas, R.id.tv_isOpenHand));
		// the valve reported alone leaves the reading as it is
		send(MAC, "{\"PL\":{" + valve(1, "CN") + "}}");
		// Handonoff 1 maps to the on text, while the 120 reading and the serious alarm text must
		// survive a message that has no 2.1.1.9.240 entry.
		waitText(gas, R.id.tv_isOpenHand, gas.getString(R.string.Gas_Manipulator_on));
		assertEquals("120", text(gas, R.id.tv_gasData));
		assertEquals(gas.getString(R.string.Gas_Serious), text(gas, R.id.tv_gasAlarm));
	}

	@Test
	public void selfChecksByLongPressAndByConfirm() throws Exception {
		open();
		// Only ACTION_DOWN is sent, with no release. The 3000 ms sleep keeps the press held long
		// enough for the screen to send the self check, 2.1.1.9.245 set to 1.
		DetectorRun.touch(gas.findViewById(R.id.circleProgress_gas), MotionEvent.ACTION_DOWN);
		Thread.sleep(3000);
		waitSent(MAC, "\"2.1.1.9.245\":1");
		// A self check reply of 0 shows the normal toast. Further down, a reply of 1 shows the
		// fault toast instead.
		send(MAC, "{\"PL\":{\"2.1.1.9.245\":0}}");
		waitToast(gas.getString(R.string.Gas_Normals));

		GasMoreActivity more = more();
		more.findViewById(R.id.rl_Selfchek).performClick();
		GasSelfCheckActivity check = next(more, GasSelfCheckActivity.class);
		check.findViewById(R.id.image_gas).performClick();
		// The self check screen asks for confirmation first. The red image is expected visible
		// right after the confirm click, before any reply has arrived.
		DetectorRun.clickInDialog(check.getString(R.string.confirm));
		assertEquals(View.VISIBLE, check.findViewById(R.id.image_gas_red).getVisibility());
		waitSent(MAC, "\"2.1.1.9.245\":1");
		send(MAC, "{\"PL\":{\"2.1.1.9.245\":1}}");
		waitToast(check.getString(R.string.Gas_Fault));
		// The fault reply both shows the toast and hides the red image again.
		assertEquals(View.GONE, check.findViewById(R.id.image_gas_red).getVisibility());
	}

	@Test
	public void opensAndClosesTheValve() throws Exception {
		open();
		GasMoreActivity more = more();
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_Mechanical_onoff).getVisibility());
		more.findViewById(R.id.rl_Mechanical_onoff).performClick();
		GasManipulatorActivity valve = next(more, GasManipulatorActivity.class);
		// On opening, the valve screen reads only the valve entry. The reply with Handonoff 0 then
		// sets the off text.
		waitSent(MAC, "\"OID\":[\"2.1.1.9.248\"]");
		send(MAC, "{\"PL\":{" + valve(0, "CN") + "}}");
		waitText(valve, R.id.tv_onoff, valve.getString(R.string.Gas_Manipulator_off));
		valve.findViewById(R.id.btn_onoff).performClick();
		DetectorRun.clickInDialog(valve.getString(R.string.confirm));
		// After the confirm dialog, the new state goes out as a bare 1. The device's echo uses the
		// same bare form, not the object that valve() builds.
		waitSent(MAC, "\"2.1.1.9.248\":1");
		send(MAC, "{\"PL\":{\"2.1.1.9.248\":1}}");
		waitText(valve, R.id.tv_onoff, valve.getString(R.string.Gas_Manipulator_on));
	}

	@Test
	public void setsTheVoiceLanguageAndTheTemperatureAlarm() throws Exception {
		open();
		GasMoreActivity more = more();
		// Opening the more screen itself requests the temperature alarm entry 2.1.1.9.24.
		waitSent(MAC, "\"OID\":[\"2.1.1.9.24\"]");
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_device_language).getVisibility());
		more.findViewById(R.id.btn_device_language).performClick();
		GasLanguageActiviy language = next(more, GasLanguageActiviy.class);
		waitSent(MAC, "\"OID\":[\"2.1.1.9.248\"]");
		// The language mark follows the language field of the valve entry, which is US here.
		send(MAC, "{\"PL\":{" + valve(0, "US") + "}}");
		assertEquals(View.VISIBLE, language.findViewById(R.id.img_US).getVisibility());
		// a reading pushed meanwhile does not change the mark
		send(MAC, "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":10,\"GASAlarm\":0,\"Temp\":2500}}}");
		assertEquals(View.VISIBLE, language.findViewById(R.id.img_US).getVisibility());
		// Tapping the CN row sends the language as a string under 2.1.1.9.247. The reply with the
		// same key moves the mark from US to CN.
		language.findViewById(R.id.CN_re).performClick();
		waitSent(MAC, "\"2.1.1.9.247\":\"CN\"");
		send(MAC, "{\"PL\":{\"2.1.1.9.247\":\"CN\"}}");
		assertEquals(View.VISIBLE, language.findViewById(R.id.img_CN).getVisibility());
		assertEquals(View.GONE, language.findViewById(R.id.img_US).getVisibility());

		more.findViewById(R.id.Temphumalarmset).performClick();
		// The temperature alarm screen sends its own read of 2.1.1.9.24, even though the more
		// screen already sent one.
		GasTempAlarmActivity alarm = next(more, GasTempAlarmActivity.class);
		waitSent(MAC, "\"OID\":[\"2.1.1.9.24\"]");
		// The reply has an upper limit of 65 with the upper alarm on (t_ckvalid_up 1). The lower
		// fields are present, but the write checked below carries only the upper pair.
		send(MAC, "{\"PL\":{\"2.1.1.9.24\":{\"t_ckup\":65,\"t_cklow\":0,\"t_ckvalid_up\":1,\"t_ckvalid_low\":0}}}");
		// the alarm is on as the detector said, so a tap turns it off
		alarm.findViewById(R.id.temp_up_togb).performClick();
		// The write keeps the limit 65 taken from the reply and changes only t_ckvalid_up, to 0.
		waitSent(MAC, "\"2.1.1.9.24\":{\"t_ckup\":65,\"t_ckvalid_up\":0}");
	}

	@Test
	public void moreScreenRenamesShowsTipsManualLogsFirmwareAndDeletes() throws Exception {
		open();
		gas.findViewById(R.id.image_gastip).performClick();
		// idle runs the pending main-looper work, so the start of GasTipActivity is recorded
		// before next looks for it.
		DetectorRun.idle();
		next(gas, GasTipActivity.class);
		GasMoreActivity more = more();
		more.findViewById(R.id.irChangeName).performClick();
		// The rename dialog is a PopupWindow rather than a Dialog, so it is taken from the
		// application shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.chage_device_name)).setText("Kitchen");
		pop.getContentView().findViewById(R.id.device_chage_define).performClick();
		// The new name goes to the device under 2.1.1.9.253, the same key that open passed to tap.
		waitSent(MAC, "\"2.1.1.9.253\":\"Kitchen\"");
		more.findViewById(R.id.rl_Instructions).performClick();
		next(more, GasInstructionsActity.class);
		more.findViewById(R.id.AlertDiary).performClick();
		next(more, Zigbee_Controldiary.class);
		more.findViewById(R.id.rl_isonlie).performClick();
		next(more, OnLineDiaryActivity.class);
		more.findViewById(R.id.Check_firmware_update).performClick();
		com.garbeno.TestFirmwareVersionActivity firmware = next(more, com.garbeno.TestFirmwareVersionActivity.class);
		// The firmware screen reads 2.1.1.2.1 through the same MAC and shows the reply's
		// softwareVer unchanged.
		waitSent(MAC, "2.1.1.2.1");
		send(MAC, "{\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"2.0.1\",\"type\":1044}}}");
		waitText(firmware, R.id.softwareVer, "2.0.1");

		more.findViewById(R.id.Release_connection).performClick();
		// Release_connection asks for confirmation in an AlertDialog. Its positive button removes
		// the device and closes both gas screens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		DetectorRun.idle();
		assertTrue(gas.isFinishing());
		assertTrue(more.isFinishing());
		// Removal from DeviceManage is polled with waitFor rather than asserted once, since it may
		// land after idle returns.
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(MAC) == null);
	}

	/** A packet as the detector sends it: the first of a message starts AA and two header bytes, the last ends FF. */
	private static byte[] packet(boolean first, String text, boolean last) {
		// getBytes uses the platform charset. The JSON used here is plain ASCII, so each character
		// becomes one byte.
		byte[] t = text.getBytes();
		int h = first ? 3 : 0;
		// A first-and-last packet around n text bytes is n + 4 bytes long: AA at index 0, indexes
		// 1 and 2 left at zero, the text from index 3, and FF at the end. A piece with neither
		// flag is the bare text.
		byte[] f = new byte[h + t.length + (last ? 1 : 0)];
		System.arraycopy(t, 0, f, h, t.length);
		if (first) {
			f[0] = (byte) 0xAA;
		}
		if (last) {
			f[f.length - 1] = (byte) 0xFF;
		}
		return f;
	}

	@Test
	public void readsAFrameSplitInTwoAndDropsARepeatedOne() throws Exception {
		open();
		String reading = "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":75,\"GASAlarm\":1,\"Temp\":2500}}}";
		// The reading is cut after 20 characters. The first piece has the AA header but no FF, and
		// the second has the FF but no header, so 75 can only appear once the two pieces are
		// joined.
		XlinkAgent.deviceSend(MAC, packet(true, reading.substring(0, 20), false));
		XlinkAgent.deviceSend(MAC, packet(false, reading.substring(20), true));
		waitText(gas, R.id.tv_gasData, "75");
		// GASAlarm 1 maps to the slight text.
		assertEquals(gas.getString(R.string.Gas_Slight), text(gas, R.id.tv_gasAlarm));
		byte[] check = packet(true, "{\"PL\":{\"2.1.1.9.245\":0}}", true);
		XlinkAgent.deviceSend(MAC, check);
		// The identical self check frame is delivered twice, but the assertion below allows
		// exactly one toast in this test.
		XlinkAgent.deviceSend(MAC, check);
		waitToast(gas.getString(R.string.Gas_Normals));
		// idle runs the queued main-thread work first, so a second toast, if one were posted,
		// would be counted.
		DetectorRun.idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void showsEachAlarmLevelAndKeepsItOnAnUnknownOne() throws Exception {
		open();
		send(MAC, "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":5,\"GASAlarm\":0,\"Temp\":2500}}}");
		// Level 0 shows the normal text and level 1 the slight text. Level 2 gave the serious text
		// in the first test.
		waitText(gas, R.id.tv_gasAlarm, gas.getString(R.string.Gas_Normal));
		send(MAC, "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":40,\"GASAlarm\":1,\"Temp\":2500}}}");
		waitText(gas, R.id.tv_gasAlarm, gas.getString(R.string.Gas_Slight));
		// GASAlarm 7 matches none of those levels. The reading still updates to 45, but the alarm
		// text stays at the slight text from the previous message.
		send(MAC, "{\"PL\":{\"2.1.1.9.240\":{\"GAS\":45,\"GASAlarm\":7,\"Temp\":2500}}}");
		waitText(gas, R.id.tv_gasData, "45");
		assertEquals(gas.getString(R.string.Gas_Slight), text(gas, R.id.tv_gasAlarm));
	}
}
