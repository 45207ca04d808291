/*
 * Drives the account settings screens end to end on Robolectric. Each test logs a fresh account
 * in, taps through the real activities, and opens each next screen from the intent the previous
 * one recorded. It then checks what reached the cloud, the shared preferences, the notification
 * manager and the device link. Device replies are pushed in with send(), which wraps a JSON
 * payload in the frame the app unpacks. Background work is awaited with AppRun.waitFor, and each
 * test's screens are closed again in tearDown.
 */
package com.garbeno;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtera.MyApp;
import com.garbeno.bean.FrdBean;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.wifi.sdk.XlinkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10 and 12: scene notice settings, the app settings with storage, and a firmware update. */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {
	/**
	 * Set anew before every test, so no cloud setting or device belongs to an earlier test.
	 */
	private String account;

	@Before
	public void setUp() throws Exception {
		XlinkAgent.reset();
		// Toasts are recorded across tests; resetting them lets the firmware test read only the
		// toast its own update produced.
		ShadowToast.reset();
		// A fresh random address matters for the first test: its wait on the cloud's not-disturb
		// setting only means something while that setting is still null for the account.
		account = AccountRun.newAccount();
	}

	/** A device answers with a framed payload, as MyApp reassembles it. */
	private static void send(String mac, String payload) {
		byte[] p = payload.getBytes();
		// The frame is four bytes longer than the payload: 0xAA first, the payload from index 3,
		// 0xFF last, with indexes 1 and 2 left at zero. For the two-byte payload "{}" that gives
		// AA 00 00 '{' '}' FF.
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(mac, f);
	}

	@After
	public void tearDown() throws Exception {
		// Closes the main screen each login opened, so the next test's login starts with no
		// screens open.
		AppRun.closeAll();
	}

	@Test
	public void settingsAreKeptAndPushOffReachesTheCloud() throws Exception {
		MainActivity main = AccountRun.login(account);
		main.findViewById(R.id.id_tab_set).performClick();
		// The tab switch posts work to the main looper; idling runs it so the Set entry is there
		// to click.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.Set).performClick();
		// Robolectric only records the intent a click starts; building the activity from that
		// intent is what opens the next screen, and the same pattern is used for ManageStorage.
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		setup.findViewById(R.id.Notification_display).performClick();
		setup.findViewById(R.id.Sound).performClick();
		setup.findViewById(R.id.Vibration).performClick();
		setup.findViewById(R.id.heng_toggle).performClick();
		// The upload of the push setting happens in the background, so the test waits until the
		// cloud holds a value before parsing it as a JSON array.
		AppRun.waitFor(() -> AppRun.cloud().notDisturb(account) != null);
		JSONArray disturb = new JSONArray(AppRun.cloud().notDisturb(account));
		assertEquals(2, disturb.length());
		assertFalse(disturb.getJSONObject(0).getBoolean("receive"));
		assertFalse(disturb.getJSONObject(1).getBoolean("receive"));
		SharePreferenceUtil kept = MyApp.getApp().getSpUtil();
		assertFalse(kept.isAllowPushNotify());
		assertFalse(kept.isAllowVoice());
		assertFalse(kept.isAllowVibrate());
		assertTrue(kept.isSHARED_KEY_CROSS());
		// Raises a real notification with id 7 under the settings just switched off, so their
		// effect is checked and not only the stored flags: no vibration pattern and no default
		// sound bit.
		Utils.CreateInform(main, "Door", "opened", 7, "Gateway", 1042, "ACCF23000099", "", "message.mp3");
		Notification alarm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals(null, alarm.vibrate);
		assertEquals(0, alarm.defaults & Notification.DEFAULT_SOUND);

		setup.findViewById(R.id.download).performClick();
		// The second item of the download dialog is the one that turns automatic download off and
		// shows Never.
		setup.dialog.getWindow().findViewById(R.id.tv_item2).performClick();
		assertEquals(setup.getString(R.string.Never), ((TextView) setup.findViewById(R.id.text_setdown)).getText().toString());
		assertFalse(kept.isSHARED_KEY_Automatic());

		setup.findViewById(R.id.backgroundset).performClick();
		GridView colours = (GridView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		// Clicking position 2 of the colour grid must select the third theme; idling lets the
		// posted theme change land before it is read back.
		colours.performItemClick(null, 2, 2);
		shadowOf(main.getMainLooper()).idle();
		assertEquals(ThemeUtils.Theme.values()[2], ThemeUtils.getCurrentTheme(main));

		// Seeds one saved message and a main-screen preference so clearing has data to remove;
		// only the message table and its count label are checked afterwards.
		new MessageModle().save();
		main.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("startmain", "true").commit();
		setup.findViewById(R.id.Clearstorage).performClick();
		ManageStorage storage = Robolectric.buildActivity(ManageStorage.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		storage.findViewById(R.id.storage_clear).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the work posted by the confirmation finish before the table is counted.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(0, DataSupport.findAll(MessageModle.class).size());
		assertEquals(storage.getString(R.string.acct_storage_messages, 0), ((TextView) storage.findViewById(R.id.storage_messages)).getText().toString());
	}

	@Test
	public void sceneNoticeIsShownAndKeptPerScene() throws Exception {
		final String mac = "ACCF23000081";
		// The device id the cloud returns is reused for the link and, plus the scene id, as the
		// notification id below.
		int id = AppRun.cloud().addDevice(account, Constants.Zigbee_PRODUCTID, mac, "Gateway");
		XlinkAgent.addDevice(mac, Constants.Zigbee_PRODUCTID, id, 2, Constants.passwrods);
		MainActivity main = AccountRun.login(account);
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac) != null);
		main.findViewById(R.id.id_tab_mall).performClick();
		// Reports one scene, Night with scene id 3, for the gateway while the mall tab is showing.
		send(mac, "{\"CID\":30022,\"PL\":{\"2.1.1.3.3.250\":[{\"name\":\"Night\",\"sceneID\":3,\"timeEnable\":0,\"countTime\":0,"
				+ "\"time\":{\"month\":255,\"day\":255,\"hour\":255,\"min\":255,\"type\":255,\"wkflag\":0},\"load\":[]}]}}");
		// Scenes are keyed by gateway address followed by scene id, so Night here is
		// "ACCF23000081" + 3, that is "ACCF230000813".
		AppRun.waitFor(() -> FrdFragment.getDevice(mac + 3) != null);

		AccountRun.tapUp(main.findViewById(R.id.img_btn_scene));
		Intent next = shadowOf(main).getNextStartedActivity();
		NoticeSettingsActivity notices = Robolectric.buildActivity(NoticeSettingsActivity.class, next).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.List_socket_control);
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0);
		int row = 0;
		// The list may hold scenes of other gateways; the loop stops at the first row of this one
		// and relies on such a row existing.
		while (!((FrdBean) list.getAdapter().getItem(row)).getGW_mac().equals(mac)) {
			row++;
		}
		// getView with no recycled view builds a row bound to the current item, so a click here
		// acts on that item even though the row is never on screen.
		list.getAdapter().getView(row, null, list).findViewById(R.id.ToggleButton_sw).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A device id of 5, for example, would put Night's notice under id 8; the content title is
		// the scene name.
		assertEquals("Night", shadowOf(shadowOf(nm).getNotification(id + 3)).getContentTitle().toString());
		assertEquals("true", main.getSharedPreferences("NoticeSettings", Context.MODE_PRIVATE).getString(mac + 3, ""));

		// A second click on a freshly built row flips the same scene back off, removing the notice
		// and storing "false".
		list.getAdapter().getView(row, null, list).findViewById(R.id.ToggleButton_sw).performClick();
		assertEquals(null, shadowOf(nm).getNotification(id + 3));
		assertEquals("false", main.getSharedPreferences("NoticeSettings", Context.MODE_PRIVATE).getString(mac + 3, ""));
	}

	@Test
	public void versionQueryIsAskedAgainUntilThePlugAnswers() throws Exception {
		final String mac = "ACCF23000092";
		int id = AppRun.cloud().addDevice(account, Constants.Socket_PRODUCTID, mac, "Desk");
		// 8888 is the password the account was registered with in AccountRun.newAccount.
		XlinkAgent.addDevice(mac, Constants.Socket_PRODUCTID, id, 2, 8888);
		AccountRun.login(account);
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac) != null);
		// as the plug's "more" screen opens it for a device without an update
		SocketControl.setmMac(mac);
		Intent i = new Intent(MyApp.getApp(), TestFirmwareVersionActivity.class);
		i.putExtra("more", 1);
		// The baseline is taken before the screen opens, so queries sent during login are not
		// counted; waiting for two more than that proves the query is repeated while no answer
		// comes.
		final long before = asked(mac);
		TestFirmwareVersionActivity check = Robolectric.buildActivity(TestFirmwareVersionActivity.class, i).setup().get();
		AppRun.waitFor(() -> asked(mac) >= before + 2);
		send(mac, "{\"CID\":30022,\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"1.3\",\"type\":1041}}}");
		AppRun.waitFor(() -> ((TextView) check.findViewById(R.id.softwareVer)).getText().toString().equals("1.3"));
	}

	/** How many version queries the device got. */
	private static long asked(String mac) {
		// Counts frames, not occurrences: a frame naming the key twice still counts once.
		return XlinkAgent.getSentData(mac).stream().filter(b -> new String(b).contains("\"2.1.1.2.1\"")).count();
	}

	@Test
	public void newFirmwareIsOfferedAndTheUpdateRuns() throws Exception {
		final String mac = "ACCF23000091";
		int id = AppRun.cloud().addDevice(account, Constants.GAS_PRODUCTID, mac, "Kitchen");
		XlinkAgent.addDevice(mac, Constants.GAS_PRODUCTID, id, 2, Constants.passwrods);
		// Publishes version 2 with release notes per language; the screen later shows the "US"
		// text.
		AppRun.cloud().publishFirmware(Constants.GAS_PRODUCTID, 2, "{\"CN\":\"-\",\"US\":\"Faster alarms\"}");
		AccountRun.login(account);
		// the device list has connected the detector, so its answer below reaches the device it keeps
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac) != null && DeviceManage.getInstance().getDevice(mac).isDevicestate());
		// The detector reports version 1.0 against the published 2, after which the kept device
		// must be marked as having an update.
		send(mac, "{\"CID\":30022,\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"1.0\",\"type\":1044},\"2.1.1.9.253\":\"Kitchen\"}}");
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac).isIsupdevice());

		// as the gas detector's "more" screen opens it for a device with an update
		Intent i = new Intent(MyApp.getApp(), TestFirmwareVersionActivity.class);
		i.putExtra("more", 2);
		i.putExtra("softwareVerr", "1.0");
		i.putExtra("Mac", mac);
		i.putExtra("Type", 1044);
		TestFirmwareVersionActivity check = Robolectric.buildActivity(TestFirmwareVersionActivity.class, i).setup().get();
		// The notes arrive from the cloud asynchronously, so the test waits for them before
		// checking the heading.
		AppRun.waitFor(() -> ((TextView) check.findViewById(R.id.hardwareVer)).getText().toString().equals("Faster alarms"));
		assertEquals(check.getString(R.string.Newversionfound), ((TextView) check.findViewById(R.id.text_newsoftware)).getText().toString());

		check.findViewById(R.id.sign_define).performClick();
		java.util.List<byte[]> sent = XlinkAgent.getSentData(mac);
		// Only the last sent frame is checked, so it must be the one the confirm button sent,
		// asking for version 2.
		assertTrue(new String(sent.get(sent.size() - 1)).contains("\"2.1.1.4.6\":2"));
		Updeviceversion progress = Robolectric.buildActivity(Updeviceversion.class, shadowOf(check).getNextStartedActivity()).setup().get();
		// The device's report of the finished update, now at 2.0; the progress screen must then
		// finish and toast success.
		send(mac, "{\"CID\":30012,\"PL\":{\"2.1.1.4.6\":false,\"type\":1044,\"softwareVer\":\"2.0\"}}");
		AppRun.waitFor(progress::isFinishing);
		assertEquals(progress.getString(R.string.gpio_success), ShadowToast.getTextOfLatestToast());
	}
}
