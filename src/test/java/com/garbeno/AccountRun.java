package com.garbeno;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.p2p.core.network.NetManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the account screens: new accounts as registration leaves them, and a tap. */
public class AccountRun {

	public static final String PASSWORD = "secret1";

	/** A new cloud account (an e-mail) with its camera account, as registration makes them. */
	public static String newAccount() throws Exception {
		String account = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		AppRun.cloud().addUser(account, PASSWORD);
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		return account;
	}

	private static final List<ActivityController<MainActivity>> opened = new ArrayList<ActivityController<MainActivity>>();

	/** Logs in through the launcher; the main screen is closed again by {@link #closeAll()}. */
	public static MainActivity login(String account) throws Exception {
		ActivityController<MainActivity> main = AppRun.login(account, PASSWORD);
		opened.add(main);
		return main.get();
	}

	/**
	 * Closes the main screens of the test, so their timers and loops end with it. Replies still on
	 * their way are handled first, while the test's app stands (not in the next test's start).
	 */
	public static void closeAll() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (ActivityController<MainActivity> main : opened) {
			try {
				main.pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		}
		opened.clear();
	}

	/** A finger lifted from a view with a touch listener (the title bar buttons act on ACTION_UP). */
	public static void tapUp(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
