/*
 * Drives the camera section through its screens, giving each test a new account so that tests
 * sharing the one cloud server from AppRun never meet. setUp clears the camera account and the P2P
 * link held by singletons. newUser puts the same account into both the cloud and the camera
 * service, and openCameras reaches IpcMainActivity through the real login. The helpers tap, add
 * and next turn touches into the intents the screens start, and each test builds the following
 * screen from that intent itself.
 */
package com.garbeno;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtera.HeimanServer;
import com.jwkj.activity.AddContactActivity;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.p2p.core.P2PHandler;
import com.p2p.core.network.NetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IP-camera section, the camera account and the P2P link, from the login screen on. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Static, so each test (JUnit makes a new instance per test) gets a new address: cam1, then
	 * cam2, and so on.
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
		account = "cam" + (++users) + "@example.com";
		AppRun.cloud();
		// AccountPersist and P2PHandler are singletons that outlive a test. An empty Account and a
		// dropped link make every test start logged out of the camera service, which
		// mainScreenWithoutACameraAccountOpensTheLoginScreen relies on.
		AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), new Account());
		P2PHandler.getInstance().p2pDisconnect();
	}

	/** A user the cloud and the camera service know, as registration leaves them. */
	private void newUser() throws Exception {
		AppRun.cloud().addUser(account, "secret1");
		// The camera service gets the same account, so after AppRun.login the tests can read an
		// active camera account.
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
	}

	/**
	 * DOWN and UP are both sent because the title bar buttons act on touch events rather than on
	 * clicks.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Taps "+" and the popup's row. */
	private static void add(Activity screen, int row) {
		tap(screen.findViewById(R.id.img_btn_add));
		// The "+" opens a PopupWindow rather than an activity, so the latest popup is read from
		// the application shadow. Row 0 leads to the radar screen and row 1 to AddContactActivity,
		// as the first test checks.
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.getChildAt(0)).getChildAt(row).performClick();
	}

	private static Intent next(Activity a) {
		// This takes the intent off the queue, so a second call returns the next intent started,
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs in and taps the camera row of the device list. */
	private ActivityController<IpcMainActivity> openCameras() throws Exception {
		MainActivity main = AppRun.login(account, "secret1").get();
		// IPC_control only starts an intent, and the screen is built from it below.
		main.findViewById(R.id.IPC_control).performClick();
		return Robolectric.buildActivity(IpcMainActivity.class, next(main)).setup();
	}

	@Test
	public void cameraSectionAddsACameraByHandAndSwitchesTabs() throws Exception {
		newUser();
		ActivityController<IpcMainActivity> ipc = openCameras();
		IpcMainActivity screen = ipc.get();
		add(screen, 1);
		ActivityController<AddContactActivity> add = Robolectric.buildActivity(AddContactActivity.class, next(screen)).setup();
		// The form fields are reached by their position in the content view: number, name, then
		// the save button.
		ViewGroup form = (ViewGroup) ((ViewGroup) add.get().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("1234567");
		((EditText) form.getChildAt(1)).setText("Porch");
		form.getChildAt(2).performClick();
		assertTrue(add.get().isFinishing());
		// Pausing and resuming the section reloads the list in its first fragment, so the new
		// camera shows.
		ipc.pause().resume();
		ListView list = (ListView) ((ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		// The row joins the name and the number with two spaces and parentheses.
		assertEquals("Porch  (1234567)", list.getAdapter().getItem(0));

		add(screen, 0);
		assertEquals("com.jwkj.activity.RadarAddFirstActivity", next(screen).getComponent().getClassName());
		TextView title = (TextView) screen.findViewById(R.id.tabtlel);
		screen.findViewById(R.id.id_tab_mall).performClick();
		assertEquals(screen.getString(R.string.Alerts), title.getText().toString());
		tap(screen.findViewById(R.id.img_btn_add));
		// On the Alerts tab the same "+" opens a dialog instead of the popup.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		screen.findViewById(R.id.id_tab_set).performClick();
		assertEquals(screen.getString(R.string.tab_image), title.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.img_btn_add).getVisibility());
		tap(screen.findViewById(R.id.menu));
		assertTrue(screen.isFinishing());
	}

	/** A second switch of the camera user (as the AP mode change sends it) finds no account left to log out. */
	@Test
	public void cameraUserSwitchedTwiceLeavesNoAccount() throws Exception {
		newUser();
		IpcMainActivity screen = openCameras().get();
		// The first broadcast logs the camera account out, and the second must then cope with none
		// being active.
		for (int i = 0; i < 2; i++) {
			screen.sendBroadcast(new Intent(com.garbeno.http.Constants.Action.ACTION_SWITCH_USER));
			// Lets the receiver's work run on the main looper before the next broadcast is sent.
			DetectorRun.idle();
		}
		assertNull(AccountPersist.getInstance().getActiveAccountInfo(screen));
	}

	@Test
	public void registrationMakesTheCameraAccountThatLoginUses() throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
		((EditText) register.findViewById(R.id.user_maill_enroll)).setText(account);
		((EditText) register.findViewById(R.id.user_pwd_enroll)).setText("secret1");
		((EditText) register.findViewById(R.id.user_pwdag_enroll)).setText("secret1");
		register.findViewById(R.id.btn_ok_enroll).performClick();
		// Registration ends by writing the new address into the login field, which is the sign
		// waited for.
		AppRun.waitFor(() -> ((EditText) login.findViewById(R.id.login_user)).getText().toString().equals(account));
		AppRun.login(account, "secret1");
		Account camera = AccountPersist.getInstance().getActiveAccountInfo(login);
		assertEquals(account, camera.email);
	}

	@Test
	public void endedCameraSessionReturnsToTheLoginScreen() throws Exception {
		newUser();
		MainActivity main = AppRun.login(account, "secret1").get();
		// The wait is by time alone, since no visible change marks the end of that check.
		final long settled = System.currentTimeMillis() + 1500; // the main screen's own account check is done
		AppRun.waitFor(() -> System.currentTimeMillis() > settled);
		Account camera = AccountPersist.getInstance().getActiveAccountInfo(main);
		// Ends the active account's session through the service; the assert requires a 0 status.
		assertEquals(0, NetManager.getInstance(main).exit_application(camera.three_number, camera.sessionId));
		main.findViewById(R.id.IPC_control).performClick();
		final IpcMainActivity screen = Robolectric.buildActivity(IpcMainActivity.class, next(main)).setup().get();
		// IpcMainActivity notices the ended session by itself and finishes.
		AppRun.waitFor(() -> screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void mainScreenWithoutACameraAccountOpensTheLoginScreen() throws Exception {
		MainActivity main = AppRun.open(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isConnectApWifi", false));
		// setUp left an empty Account active, so the screen finishes during setup and starts the
		// login screen.
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void backgroundServiceKeepsTheP2PLinkOfTheActiveAccount() throws Exception {
		newUser();
		AppRun.login(account, "secret1");
		// Login started the service, but Robolectric only records the intent, so the service is
		// built from it here.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<HeimanServer> service = Robolectric.buildService(HeimanServer.class, start).create().startCommand(0, 1);
		String number = AccountPersist.getInstance().getActiveAccountInfo(service.get()).three_number;
		assertEquals(number, P2PHandler.getInstance().getLinkedNumber());
		service.destroy();
		// Destroying the service drops the link, possibly later, hence the wait.
		AppRun.waitFor(() -> P2PHandler.getInstance().getLinkedNumber() == null);
	}
}
