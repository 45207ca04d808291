/*
 * Exercises the main screen after login against the cloud server: tab switching, push token
 * registration, message sync into the LitePal store, logging in again after an expired token, a
 * camera session clash, and push alarms. start() creates a fresh account, with one Zigbee gateway
 * known to both the cloud and XlinkAgent plus a camera account through NetManager, and clears
 * stored messages. main() logs in through AppRun and waits for that gateway to appear. end()
 * destroys the main screen so its message sync stops between tests, and waitLong stretches
 * AppRun.waitFor over several sync rounds.
 */
package com.garbeno;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evtera.HeimanServer;
import com.evtera.MyApp;
import com.evtera.RegistrationIntentService;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.fragment.AlsertsFrag;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.fragment.SettingFragment;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.jwkj.fragment.ContactFrag;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cloudstub.CloudServer;
import io.xlink.wifi.sdk.XlinkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: tabs, push registration, staying logged in, message sync and push alarms. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private CloudServer cloud;
	private String account;
	private int gateway;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		cloud = AppRun.cloud();
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		// nanoTime makes the account name new on each run, so no user from an earlier test is
		// reused.
		account = "main" + System.nanoTime() + "@example.com";
		cloud.addUser(account, "secret1");
		NetManager.getInstance(app).register("1", account, "", "", "8888", "8888", "", "1");
		// Masking to the low 48 bits and printing with %012X always gives 12 upper-case hex
		// digits, e.g. 0x1A2B3C4D5E6F prints as "1A2B3C4D5E6F".
		String mac = String.format("%012X", System.nanoTime() & 0xFFFFFFFFFFFFL);
		// The id the cloud returns for the gateway is kept; pushes and events below address it.
		gateway = cloud.addDevice(account, Constants.Zigbee_PRODUCTID, mac, "Hall");
		// The SDK's device list gets the same MAC and id as the cloud, so both sides describe one
		// gateway.
		XlinkAgent.addDevice(mac, Constants.Zigbee_PRODUCTID, gateway, 2, 8888);
		// Stored messages are cleared so each test's count starts from zero.
		DataSupport.deleteAll(MessageModle.class);
	}

	/** Ends the main screen's message sync. */
	@After
	public void end() {
		// main is null when a test never logged in or has already torn the screen down itself.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Logs in and waits until the device list has the user's gateway. */
	private MainActivity main() throws Exception {
		main = AppRun.login(account, "secret1");
		// Waiting for the device list makes sure the login's device load has finished before a
		// test goes on.
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevices().size() == 1);
		return main.get();
	}

	/** As AppRun.waitFor, for the message sync's 3 s rounds. */
	private static void waitLong(Callable<Boolean> condition) throws Exception {
		// Up to four more waitFor calls, each swallowing its timeout, before the final assertion
		// reports a failure once.
		for (int i = 0; i < 4 && !condition.call(); i++) {
			try {
				AppRun.waitFor(condition);
			} catch (AssertionError e) {
			}
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Builds the JSON push body used by these tests, with title and time spliced in as strings.
	 */
	private static String alarm(String title, String time) {
		return "{\"notification\":{\"body_loc_key\":\"ALRMING_17\",\"body_loc_args\":[\"" + time
				+ "\"],\"title\":\"" + title + "\"},\"zigbeeMac\":\"7AAB181200000001\"}";
	}

	private static List<MessageModle> stored() {
		return DataSupport.findAll(MessageModle.class);
	}

	@Test
	public void tabsShowTheirScreensAndThePushTokenIsRegistered() throws Exception {
		MainActivity screen = main();
		// the update check answered "none": its dialog is closed and no other is up
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Each dialog is checked on its own: a progress dialog may have been shown, but it
			// must not still be showing.
			assertFalse(d.isShowing() && d instanceof CustomProgressDialog);
		}
		// Tabs and fragment classes are paired by index.
		int[] tabs = { R.id.id_tab_mall, R.id.id_tab_set, R.id.id_tab_ipc, R.id.id_tab_alserts, R.id.id_tab_home };
		Class<?>[] screens = { FrdFragment.class, SettingFragment.class, ContactFrag.class, AlsertsFrag.class, AddressFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment shown = null;
			// Several fragments can be attached at once; the last one that is not hidden is taken
			// as the shown tab.
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (!f.isHidden()) {
					shown = f;
				}
			}
			assertEquals(screens[i], shown.getClass());
		}
		// the push token goes to the cloud
		Robolectric.buildService(RegistrationIntentService.class, new Intent(screen, RegistrationIntentService.class))
				.create().startCommand(0, 1);
		// The service sets this preference once the token has been sent.
		AppRun.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
	}

	@Test
	public void syncsCloudMessagesIntoTheLocalStore() throws Exception {
		// Pushed before login, so the first sync round already finds it.
		cloud.pushMessage(gateway, alarm("Door", "2026-01-02 10:00:00"), true);
		main();
		waitLong(() -> stored().size() == 1);
		assertEquals("Door", stored().get(0).getName());
		assertEquals("ALRMING_17", stored().get(0).getBody_loc_key());
		// a message that comes later is added by the next round
		Thread.sleep(5);
		cloud.pushMessage(gateway, alarm("Window", "2026-01-02 11:00:00"), true);
		// Two stored messages show the later one was added, not that the store was refilled.
		waitLong(() -> stored().size() == 2);
	}

	@Test
	public void logsInAgainAfterATokenError() throws Exception {
		main();
		// The app writes startmain as "true" when the main screen has started; waiting for it
		// makes the token expire only after that.
		waitLong(() -> "true".equals(app.getSharedPreferences("main", 0).getString("startmain", "")));
		cloud.expireTokens();
		cloud.pushMessage(gateway, alarm("Door", "2026-01-02 10:00:00"), true);
		// the sync fails on the expired token, logs in again and goes on
		waitLong(() -> stored().size() == 1);
	}

	/** Asks the cloud for the profile with the app's token; true when it answers. */
	private static boolean cloudAccepts() throws Exception {
		// -1 marks "no answer yet", so a status of 0 would also end the wait.
		final int[] status = { -1 };
		HttpAgent2.getInstance().onGetuser(new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String body) {
				status[0] = statusCode;
			}

			public void onFailure(int statusCode, Header[] headers, String body, Throwable t) {
				status[0] = statusCode;
			}
		});
		AppRun.waitFor(() -> status[0] != -1);
		return status[0] == 200;
	}

	@Test
	public void theServiceLogsInAgainWhenTheDeviceCloudLogsIn() throws Exception {
		// The intent of the service that the main screen started is kept, so the same service can
		// run on its own.
		Intent service = shadowOf(main()).getNextStartedService();
		// With the screen gone and main set to null, only the service can log in again, and end()
		// does not destroy the screen twice.
		main.pause().stop().destroy();
		main = null;
		Robolectric.buildService(HeimanServer.class, service).create().startCommand(0, 1);
		cloud.expireTokens();
		// The expired token is rejected before the device cloud logs in.
		assertFalse(cloudAccepts());
		// as MyApp does after the device cloud dropped the line
		XlinkAgent.getInstance().login(MyApp.getApp().getAppid(), MyApp.getApp().getAuth());
		waitLong(() -> cloudAccepts());
	}

	@Test
	public void aCameraSessionErrorClosesTheMainScreen() throws Exception {
		LoginActivity login = AppRun.typeLogin(account, "secret1").get();
		// The main screen's intent is only recorded here, not built yet.
		AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// the same account logs in on another phone before the main screen checks its session
		NetManager.getInstance(app).login(account, "8888");
		// Built after the other login, so its session check sees the clash.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		AppRun.waitFor(() -> main.get().isFinishing());
		assertEquals(login.getString(R.string.session_id_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPushAlarmOpensTheAlarmScreenInFrontOrANotificationBehind() throws Exception {
		main();
		// JSONObject.quote escapes the alarm JSON so it fits as a string value inside the event
		// body.
		XlinkAgent.eventNotify(gateway, 7, "{\"value\":" + org.json.JSONObject.quote(alarm("Door", "2026-01-02 10:00:00")) + "}");
		AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The alarm screen is built from the intent the app started.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
		assertEquals("Door", ((TextView) alarm.findViewById(R.id.alarm_title)).getText().toString());

		// with the app behind, the alarm is a notification
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// A process list that shows the app in the background turns the next alarm into a
		// notification.
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
		XlinkAgent.eventNotify(gateway, 8, "{\"value\":" + org.json.JSONObject.quote(alarm("Window", "2026-01-02 11:00:00")) + "}");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by 8, the number passed with this event.
		AppRun.waitFor(() -> shadowOf(nm).getNotification(8) != null);
		Notification n = shadowOf(nm).getNotification(8);
		assertEquals("Window", n.extras.getString(Notification.EXTRA_TITLE));
	}
}
