package com.garbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloudstub.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the cloud stand-in on 127.0.0.1, waiting on the app's replies, and the app's start as a user meets it. */
public class AppRun {

	private static CloudServer cloud;
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	/** The cloud stand-in of this sandbox, started once, with the app's cloud setting pointed at it. */
	public static synchronized CloudServer cloud() throws Exception {
		if (cloud == null) {
			cloud = new CloudServer();
			System.setProperty("cloud.url", cloud.start());
		}
		return cloud;
	}

	/** Runs the main looper until the condition holds (HTTP replies and device answers arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** The launcher with an account and password typed in and the login button pressed. */
	public static ActivityController<LoginActivity> typeLogin(String account, String password) throws Exception {
		cloud();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.login_user)).setText(account);
		((EditText) login.get().findViewById(R.id.login_pwd)).setText(password);
		login.get().findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs in through the launcher and opens the screen it starts (MainActivity); {@link #closeAll()} closes it. */
	public static ActivityController<MainActivity> login(String account, String password) throws Exception {
		final Activity login = typeLogin(account, password).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		opened.add(main);
		return main;
	}

	/** Opens a screen with the intent that started it; {@link #closeAll()} closes it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	/**
	 * Closes the screens the test opened, so their timers and loops end with it; replies still on
	 * their way are then handled within this test, not in the next test's start.
	 */
	public static void closeAll() throws Exception {
		for (ActivityController<? extends Activity> screen : opened) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		}
		opened.clear();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
