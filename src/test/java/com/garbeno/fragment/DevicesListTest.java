/*
 * Tests the device tab of MainActivity against the CloudServer stub and the XlinkAgent device SDK
 * stub. setUp clears the SDK stub and the device list and registers a fresh account, then each
 * test adds devices with own and calls login. Device answers are injected as framed byte packets
 * through XlinkAgent.deviceSend, which the answer and part helpers build. Assertions read rows
 * through the list adapter, which has one leading header row, and the Intents, dialogs, popups and
 * toasts that Robolectric records.
 */
package com.garbeno.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtera.MyApp;
import com.garbeno.Air2Activity;
import com.garbeno.AppRun;
import com.garbeno.MainActivity;
import com.garbeno.MeteringPluginActivity;
import com.garbeno.R;
import com.garbeno.ShareActivity;
import com.garbeno.SocketControl;
import com.garbeno.gas.activity.GasActivity;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.zigbee.Zigbee_Activity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tab: devices loaded from the cloud, connected through the device SDK, and what a long press offers. */
@RunWith(RobolectricTestRunner.class)
public class DevicesListTest {
	/**
	 * MAC addresses of the plug and the gateway that most tests own.
	 */
	static final String PLUG = "ACCF23A00001", GATEWAY = "ACCF23A00002";
	/**
	 * Static counter, so every test within one run gets its own account name and friend name.
	 */
	private static int users;
	private String account;
	private MainActivity main;
	private ListView list;

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		// Clears the devices, online states and sent packets that the SDK stub kept from the
		// previous test.
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		account = "list" + (++users) + "@example.com";
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
	}

	/** A device of the user, known to the cloud and on the network with the key the app gives its type. */
	private void own(String mac, String pid, String name) throws Exception {
		AppRun.cloud().addDevice(account, pid, mac, name);
		// Socket devices are registered with the key 8888 and every other type with
		// Constants.passwrods.
		XlinkAgent.addDevice(mac, pid, 0, 2, pid.equals(Constants.Socket_PRODUCTID) ? 8888 : Constants.passwrods);
	}

	private void login() throws Exception {
		main = AppRun.login(account, "secret1").get();
		list = (ListView) main.findViewById(R.id.Lstv_Device);
	}

	/** A device's answer as the device SDK delivers it: 0xAA, two header bytes, the payload, 0xFF. */
	static void answer(String mac, String payload) {
		// The frame is four bytes longer than the payload. A two-byte payload "{}" becomes AA, 0,
		// 0, '{', '}', FF, and the two header bytes stay zero.
		byte[] p = payload.getBytes();
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(mac, f);
	}

	private View row(int i) {
		// Adds one to the position to skip the header row, and builds a fresh view each time so
		// the row reflects the adapter's current data.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private void waitForText(int i, int id, String text) throws Exception {
		AppRun.waitFor(() -> text(i, id).equals(text));
	}

	private static String cloudDevices() throws Exception {
		// A one-element array lets the anonymous handler store its result. It stays null until the
		// request answers, and a failure is stored as text so the wait still ends.
		final String[] body = { null };
		HttpAgent2.getInstance().Getsubscribe("0", new TextHttpResponseHandler() {
			public void onSuccess(int status, Header[] h, String s) {
				body[0] = s;
			}

			public void onFailure(int status, Header[] h, String s, Throwable t) {
				body[0] = "failed " + s;
			}
		});
		AppRun.waitFor(() -> body[0] != null);
		return body[0];
	}

	private Intent tap(int i) throws Exception {
		// Position and id are both i+1 because of the header row. getNextStartedActivity returns
		// null when the tap started no screen.
		list.performItemClick(row(i), i + 1, i + 1);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Long-presses a row and picks an item of the action sheet. */
	private void longPress(int i, int item) throws Exception {
		// Calls the long-click listener directly and then takes the newest dialog as the action
		// sheet.
		list.getOnItemLongClickListener().onItemLongClick(list, row(i), i + 1, i + 1);
		Dialog sheet = ShadowDialog.getLatestDialog();
		String label = main.getString(item);
		// The first child of the sheet's content view holds one TextView per action, and any entry
		// whose text equals the label is clicked.
		ViewGroup rows = (ViewGroup) sheet.findViewById(android.R.id.content);
		rows = (ViewGroup) rows.getChildAt(0);
		for (int r = 0; r < rows.getChildCount(); r++) {
			if (((TextView) rows.getChildAt(r)).getText().toString().equals(label)) {
				rows.getChildAt(r).performClick();
			}
		}
	}

	@Test
	public void showsEachDevicesLiveState() throws Exception {
		own(PLUG, Constants.Socket_PRODUCTID, "Lamp");
		own(GATEWAY, Constants.Zigbee_PRODUCTID, "Hub");
		login();
		assertEquals("Lamp", text(0, R.id.device_name));
		AppRun.waitFor(() -> !XlinkAgent.getSentData(PLUG).isEmpty() && !XlinkAgent.getSentData(GATEWAY).isEmpty());
		// The first packet sent to the plug contains the key 2.1.1.4.253, the same key under which
		// the plug's answer below returns its name.
		assertTrue(new String(XlinkAgent.getSentData(PLUG).get(0)).contains("2.1.1.4.253"));
		waitForText(1, R.id.device_state, main.getString(R.string.Gateway_Online));

		answer(PLUG, "{\"CID\":30022,\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"1.0\",\"type\":1041},"
				+ "\"2.1.1.4.1\":true,\"2.1.1.4.5\":false,\"2.1.1.4.253\":\"Desk\"}}");
		answer(GATEWAY, "{\"CID\":30022,\"PL\":{\"2.1.1.3.253\":\"Hub\",\"2.1.1.3.4\":["
				+ "{\"deviceType\":17,\"name\":\"Door\",\"zigbeeMac\":\"00124B0000000001\",\"index\":1},"
				+ "{\"deviceType\":19,\"name\":\"Hall\",\"zigbeeMac\":\"00124B0000000002\",\"index\":2}],"
				+ "\"2.1.1.3.1\":[{\"deviceType\":67,\"name\":\"Fan\",\"zigbeeMac\":\"00124B0000000003\",\"index\":3}]}}");
		waitForText(0, R.id.device_name, "Desk");
		assertEquals(main.getString(R.string.PNUF), text(0, R.id.device_state));
		// The gateway lists two sub-devices under 2.1.1.3.4 and one under 2.1.1.3.1, and the row
		// is expected to count all three.
		waitForText(1, R.id.device_state, main.getString(R.string.Connected_device) + " 3 " + main.getString(R.string.onedevice));
	}

	@Test
	public void opensTheScreenOfEachTypeOrTheOfflinePopup() throws Exception {
		// Slots 6 and 7 are taken offline below. The offline socket opens no screen, while the
		// offline gas device still opens GasActivity.
		String[] pids = { Constants.Socket_PRODUCTID, Constants.Metering_Socket_PRODUCTID, Constants.Zigbee_PRODUCTID,
				Constants.AIR_PRODUCTID, Constants.REMOTE_PRODUCTID, Constants.GAS_PRODUCTID, Constants.Socket_PRODUCTID,
				Constants.GAS_PRODUCTID };
		Class<?>[] screens = { SocketControl.class, MeteringPluginActivity.class, Zigbee_Activity.class,
				Air2Activity.class, RemoteListActivity.class, GasActivity.class, null, GasActivity.class };
		for (int i = 0; i < pids.length; i++) {
			// The MACs run from ACCF23B00000 to ACCF23B00007, matching the setOnline calls by
			// index.
			own("ACCF23B0000" + i, pids[i], "D" + i);
		}
		XlinkAgent.setOnline("ACCF23B00006", false);
		XlinkAgent.setOnline("ACCF23B00007", false);
		login();
		// Waits until the gas row at index 5 reads online before any row is tapped.
		waitForText(5, R.id.device_state, main.getString(R.string.Gateway_Online));
		for (int i = 0; i < pids.length; i++) {
			Intent started = tap(i);
			if (screens[i] == null) {
				assertEquals(null, started);
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertTrue(popup.isShowing());
				assertEquals(main.getString(R.string.Deviceoffline), text(i, R.id.device_state));
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
				assertEquals("ACCF23B0000" + i, started.getStringExtra("device-mac"));
				assertEquals("D" + i, started.getStringExtra("device-name"));
			}
		}
	}

	@Test
	public void renamesSharesAndUnbindsADevice() throws Exception {
		own(PLUG, Constants.Socket_PRODUCTID, "Lamp");
		own(GATEWAY, Constants.Zigbee_PRODUCTID, "Hub");
		// The setUp increment has already run, so the friend's name shares the number of this
		// test's account.
		String friend = "friend" + users + "@example.com";
		AppRun.cloud().addUser(friend, "secret1");
		login();
		// Waits until the plug is connected before the rename is sent to it.
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(PLUG).isDevicestate());

		longPress(0, R.string.Modify_name);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.chage_device_name)).setText("Bedroom");
		popup.getContentView().findViewById(R.id.device_chage_define).performClick();
		AppRun.waitFor(() -> main.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()));
		int sent = XlinkAgent.getSentData(PLUG).size();
		// The newest packet sent to the plug must carry the new name in quotes.
		assertTrue(new String(XlinkAgent.getSentData(PLUG).get(sent - 1)).contains("\"Bedroom\""));
		// The plug confirms the name with CID 30012, and only then is the cloud's device list
		// expected to show Bedroom.
		answer(PLUG, "{\"CID\":30012,\"PL\":{\"2.1.1.4.253\":\"Bedroom\"}}");
		AppRun.waitFor(() -> cloudDevices().contains("\"Bedroom\""));
		assertEquals("Bedroom", text(0, R.id.device_name));

		longPress(0, R.string.share_device);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		((EditText) screen.findViewById(R.id.shareedit)).setText(friend);
		screen.findViewById(R.id.sharebtn).performClick();
		AppRun.waitFor(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.fromtouser) + friend, ShadowToast.getTextOfLatestToast());

		longPress(0, R.string.Release_connection);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// A count of 2 means the header row plus one device, so the plug's row is gone and the Hub
		// moves to index 0.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Hub", text(0, R.id.device_name));
		assertFalse(cloudDevices().contains(PLUG));
	}

	@Test
	public void reassemblesSplitAnswersAndMarksOnlyTheChangedDevice() throws Exception {
		own(PLUG, Constants.Socket_PRODUCTID, "Lamp");
		own(GATEWAY, Constants.Zigbee_PRODUCTID, "Hub");
		login();
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(GATEWAY).isDevicestate()
				&& DeviceManage.getInstance().getDevice(PLUG).isDevicestate());
		byte[] p = "{\"CID\":30012,\"PL\":{\"2.1.1.4.1\":false,\"2.1.1.4.5\":true,\"2.1.1.4.253\":\"Split\"}}".getBytes();
		// The first packet holds 3 header bytes and the first 20 payload bytes, 23 in all. The
		// rest holds the remaining payload plus the closing 0xFF.
		byte[] first = new byte[23], rest = new byte[p.length - 20 + 1];
		first[0] = (byte) 0xAA;
		System.arraycopy(p, 0, first, 3, 20);
		System.arraycopy(p, 20, rest, 0, p.length - 20);
		rest[rest.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(PLUG, first);
		XlinkAgent.deviceSend(PLUG, rest);
		waitForText(0, R.id.device_name, "Split");
		assertEquals(main.getString(R.string.PFUN), text(0, R.id.device_state));

		// the plug answered last; the SDK then reports the gateway lost
		MyApp.getApp().onDeviceStateChanged(DeviceManage.getInstance().getDevice(GATEWAY).getXDevice(), -2);
		waitForText(1, R.id.device_state, main.getString(R.string.Deviceoffline));
		assertTrue(DeviceManage.getInstance().getDevice(PLUG).isDevicestate());
	}

	/** Each device's split answer is joined on its own, in as many parts as it comes. */
	@Test
	public void joinsEachDevicesPartsEvenWhenTheyInterleave() throws Exception {
		own(PLUG, Constants.Socket_PRODUCTID, "Lamp");
		own(GATEWAY, Constants.Zigbee_PRODUCTID, "Hub");
		login();
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(GATEWAY).isDevicestate()
				&& DeviceManage.getInstance().getDevice(PLUG).isDevicestate());
		// The plug's payload is sent in three parts and the gateway's in two, with the gateway's
		// first part sent between the plug's parts.
		byte[] p = "{\"CID\":30012,\"PL\":{\"2.1.1.4.1\":false,\"2.1.1.4.5\":true,\"2.1.1.4.253\":\"Three parts\"}}".getBytes();
		byte[] g = "{\"CID\":30022,\"PL\":{\"2.1.1.3.253\":\"Hub two\"}}".getBytes();
		XlinkAgent.deviceSend(PLUG, part(p, 0, 20));
		XlinkAgent.deviceSend(GATEWAY, part(g, 0, 10));
		XlinkAgent.deviceSend(PLUG, part(p, 20, 40));
		XlinkAgent.deviceSend(PLUG, part(p, 40, p.length));
		XlinkAgent.deviceSend(GATEWAY, part(g, 10, g.length));
		waitForText(0, R.id.device_name, "Three parts");
		waitForText(1, R.id.device_name, "Hub two");
	}

	/** Bytes from..to of a payload as one packet: the first gets 0xAA and two header bytes, the last 0xFF. */
	private static byte[] part(byte[] p, int from, int to) {
		// Only the part that starts at 0 gets the 3-byte head, and only the part that ends the
		// payload gets the tail. For example, part(p, 0, 20) is 23 bytes, part(p, 20, 40) is 20
		// bytes, and the last part is p.length - 40 + 1 bytes.
		int head = from == 0 ? 3 : 0, tail = to == p.length ? 1 : 0;
		byte[] b = new byte[head + to - from + tail];
		if (head > 0)
			b[0] = (byte) 0xAA;
		System.arraycopy(p, from, b, head, to - from);
		if (tail > 0)
			b[b.length - 1] = (byte) 0xFF;
		return b;
	}
}
