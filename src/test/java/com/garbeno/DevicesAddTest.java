/*
 * Follows the adding of a WiFi device from the "+" on the main screen to the cloud's records.
 * Before the screens run, devices are put into XlinkAgent and SmartLinkManipulator, so the app
 * finds them when it scans or provisions. wifi sets the network type that the screens check. Each
 * screen is built from the intent its predecessor started. cloud queries the server directly, so a
 * test can wait for a registration instead of trusting the UI.
 */
package com.garbeno;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.remote.RSmartlinkActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;

import com.example.smartlinklib.SmartLinkManipulator;

import io.xlink.wifi.sdk.XlinkAgent;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a WiFi device: type, Wi-Fi check, wizard step, provisioning, finding it, registering it. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAddTest {
	/**
	 * Static, so the address differs for each test against the cloud server that all tests share.
	 */
	private static int users;
	private String account;

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Before
	public void setUp() throws Exception {
		// Without the reset, devices and sent data left by an earlier test would still turn up in
		// scans.
		XlinkAgent.reset();
		account = "add" + (++users) + "@example.com";
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
	}

	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the type changes: when off, the network still reports connected, but as mobile, not
		// as absent.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Nextactivity as ChoiceAddDeviceActivity starts it, with the instructions read. */
	private static Nextactivity wizard(Intent intent) {
		Nextactivity next = Robolectric.buildActivity(Nextactivity.class, intent).setup().get();
		// Ticks the instructions box before pressing next, the order a user takes.
		next.findViewById(R.id.mycheckbox).performClick();
		next.findViewById(R.id.btn_next).performClick();
		return next;
	}

	private static String cloud(boolean table, String account) throws Exception {
		// A one-element array, so the anonymous handler can write the body the caller reads.
		final String[] body = { null };
		TextHttpResponseHandler h = new TextHttpResponseHandler() {
			public void onSuccess(int status, Header[] hs, String s) {
				body[0] = s;
			}

			public void onFailure(int status, Header[] hs, String s, Throwable t) {
				// A failure sets the body too, so the wait below also ends on errors.
				body[0] = "failed " + s;
			}
		};
		if (table) {
			// The table query lists the account's devices; the other call lists the subscriptions,
			// with "0" as argument.
			HttpAgent2.getInstance().GetDatas("UserDevices", account, h);
		} else {
			HttpAgent2.getInstance().Getsubscribe("0", h);
		}
		// Replies arrive on the main looper, which waitFor idles.
		AppRun.waitFor(() -> body[0] != null);
		return body[0];
	}

	@Test
	public void addsAPlugThatThenShowsInTheList() throws Exception {
		String mac = "ACCF23C00001";
		XlinkAgent.addDevice(mac, Constants.Socket_PRODUCTID, 0, 2, 0);
		// The device starts offline, so it has to come up through provisioning.
		XlinkAgent.setOnline(mac, false);
		SmartLinkManipulator.addWaitingModule(mac);
		wifi(true);
		ActivityController<MainActivity> home = AppRun.login(account, "secret1");
		MainActivity main = home.get();
		// Only ACTION_UP is sent, since the button acts on the finger lifted.
		main.findViewById(R.id.img_btn_add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ChoiceAddDeviceActivity choice = Robolectric.buildActivity(ChoiceAddDeviceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView types = (ListView) choice.findViewById(R.id.mListview);
		// Row 5 is the type that leads through Nextactivity to Smartlinkactivity.
		types.getAdapter().getView(5, null, types).performClick();

		Nextactivity next = wizard(shadowOf(choice).getNextStartedActivity());
		Smartlinkactivity link = Robolectric.buildActivity(Smartlinkactivity.class,
				shadowOf(next).getNextStartedActivity()).setup().get();
		((EditText) link.findViewById(R.id.pwd_smartlink)).setText("wifipass");
		link.findViewById(R.id.btn_peizhi).performClick();
		// Without this, the wave animation would keep the looper busy and waitFor would not
		// return.
		link.findViewById(R.id.wave1).clearAnimation(); // an endless animation would keep the test's looper busy
		AppRun.waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
		Intent found = shadowOf(link).getNextStartedActivity();
		assertEquals(mac, found.getStringExtra("device-mac"));

		ActivityController<Scanningdevice> scan = Robolectric.buildActivity(Scanningdevice.class, found).setup();
		// Each call sends a new query, so this polls the subscriptions until the MAC appears.
		AppRun.waitFor(() -> cloud(false, account).contains(mac));
		assertEquals(8888, DeviceManage.getInstance().getDevice(mac).getAccessKey());
		// At most 2000 rounds of 10 ms, about 20 s, which covers the 14 s circle.
		for (int i = 0; i < 2000 && !scan.get().isFinishing(); i++) { // its progress circle runs about 14 s
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(scan.get().getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		// An added device is both subscribed and listed in the user's device table.
		assertTrue(cloud(true, account).contains(mac));

		scan.pause().stop().destroy();
		// Resuming the main screen reloads its list, where the plug sits at row 1, shown by its
		// MAC with state PFUF.
		home.pause().resume();
		ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		AppRun.waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_state))
				.getText().toString().equals(main.getString(R.string.PFUF)));
		assertEquals(mac, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_name)).getText());
	}

	/** Scanning for a device that has a neighbour of the same kind adds the one asked for. */
	@Test
	public void scanningAddsTheAskedDeviceNotItsNeighbour() throws Exception {
		String mine = "ACCF23C0A001", neighbour = "ACCF23C0B002";
		// Both devices are the same product, so only the MAC tells them apart.
		XlinkAgent.addDevice(mine, Constants.Socket_PRODUCTID, 0, 2, 0); // the scan reports it first
		XlinkAgent.addDevice(neighbour, Constants.Socket_PRODUCTID, 0, 2, 0);
		AppRun.login(account, "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanningDevice2.class);
		intent.putExtra("device-mac", mine);
		intent.putExtra("device-type", 1041);
		AppRun.open(ScanningDevice2.class, intent);
		// Both MACs begin with ACCF23C0, so the wait ends whichever device is registered, and the
		// asserts then say which one it was.
		AppRun.waitFor(() -> cloud(false, account).contains("ACCF23C0"));
		String registered = cloud(false, account);
		assertTrue(registered, registered.contains(mine));
		assertFalse(registered, registered.contains(neighbour));
	}

	@Test
	public void aGasDetectorKeepsItsSetupScreenAfterTheWifiDetour() throws Exception {
		wifi(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Nextactivity.class);
		intent.putExtra("device-type", 0x414);
		Nextactivity next = wizard(intent);
		// With Wi-Fi off, the wizard sends the user to Nowifictivity.
		Intent nowifi = shadowOf(next).getNextStartedActivity();
		assertEquals(Nowifictivity.class.getName(), nowifi.getComponent().getClassName());

		ActivityController<Nowifictivity> screen = Robolectric.buildActivity(Nowifictivity.class, nowifi).setup();
		screen.get().findViewById(R.id.btn_nextnowifi).performClick();
		// Without Wi-Fi the button only shows a toast and opens the system settings.
		assertEquals(screen.get().getString(R.string.PleasesetWIFI), ShadowToast.getTextOfLatestToast());
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());

		wifi(true);
		// The full way back from settings runs onRestart, after which the screen checks Wi-Fi
		// again.
		screen.pause().stop().restart().start().resume();
		screen.get().findViewById(R.id.btn_nextnowifi).performClick();
		// Once Wi-Fi is on, the same button continues to RSmartlinkActivity for this type.
		assertEquals(RSmartlinkActivity.class.getName(),
				shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
