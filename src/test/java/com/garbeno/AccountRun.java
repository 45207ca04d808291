package com.garbeno;

import android.view.MotionEvent;
import android.view.View;

import com.p2p.core.network.NetManager;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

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

	/** Logs in through the launcher; the main screen is closed again by {@link AppRun#closeAll()}. */
	public static MainActivity login(String account) throws Exception {
		return AppRun.login(account, PASSWORD).get();
	}

	/** A finger lifted from a view with a touch listener (the title bar buttons act on ACTION_UP). */
	public static void tapUp(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
