/*
 * Logs in through the launcher against the cloud server: a correct password opens MainActivity and
 * stores the user, while a wrong one shows a toast and starts no screen.
 */
package com.garbeno;

import android.content.Context;

import com.garbeno.http.HttpAgent2;
import com.p2p.core.network.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void logsInAndOpensTheMainScreen() throws Exception {
		// addUser returns the cloud id of the user, which is compared below with the app id that
		// login stores.
		int id = AppRun.cloud().addUser("ann@example.com", "secret1");
		// The camera service gets the account as well, as the other tests do before AppRun.login.
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", "ann@example.com", "", "", "8888", "8888", "", "1");
		MainActivity main = AppRun.login("ann@example.com", "secret1").get();
		assertEquals(MainActivity.class, main.getClass());
		Context app = RuntimeEnvironment.getApplication();
		// Login saves the account under USER_NAME in the userInfo preferences.
		assertEquals("ann@example.com", app.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
		assertEquals(id, com.evtera.MyApp.getApp().getAppid());
	}

	@Test
	public void reportsAWrongPassword() throws Exception {
		AppRun.cloud().addUser("bob@example.com", "secret1");
		final LoginActivity login = AppRun.typeLogin("bob@example.com", "wrong").get();
		// Waits for any toast at all, and only then checks which one it is.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(login.getString(R.string.acct_wrong_password), ShadowToast.getTextOfLatestToast());
		// A wrong password starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
