/*
 * Drives the personal centre tab of the main screen against the cloud server: renaming, changing
 * the password, the about and feedback screens, logging out, and rebinding a phone or e-mail. Each
 * test gets a fresh account that AccountRun has logged in, with the settings tab already selected.
 * The helpers centre, open and openChange find SettingFragment's view, click a row and build the
 * activity that click started from its recorded intent, because Robolectric only records started
 * activities. Results are checked on the cloud through cloudLogin, on toasts and on shared
 * preferences, and tearDown closes what AppRun opened.
 */
package com.garbeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbeno.bean.Userbean;
import com.garbeno.fragment.SettingFragment;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.jwkj.global.AccountPersist;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.wifi.sdk.XlinkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 11: the personal centre (profile, password, about, feedback, log out) and changing the bound phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
	private MainActivity main;
	private String account;

	@Before
	public void setUp() throws Exception {
		// XlinkAgent and toast state are static, so they are cleared first; a toast left from an
		// earlier test could otherwise satisfy a waitFor here.
		XlinkAgent.reset();
		ShadowToast.reset();
		account = AccountRun.newAccount();
		main = AccountRun.login(account);
		// Clicking the settings tab and idling lets the fragment transaction finish, so centre()
		// can find SettingFragment's view.
		main.findViewById(R.id.id_tab_set).performClick();
		shadowOf(main.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void newNicknameReachesTheCloudAndThePersonalCentre() throws Exception {
		UserManagement profile = open(R.id.user_management, UserManagement.class);
		profile.findViewById(R.id.user_nickname).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The rename dialog's own view is the text field, so it is cast straight to EditText.
		EditText edit = (EditText) shadowOf(dialog).getView();
		edit.setText("Annie");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The centre's name label changes only after the request completes, hence the wait rather
		// than an assertion.
		AppRun.waitFor(() -> "Annie".equals(((TextView) centre().findViewById(R.id.name)).getText().toString()));
		// Blanking the cached nickname and reopening the profile row shows that the name is loaded
		// again from the cloud, not left over in memory.
		Userbean.setNickName("");
		centre().findViewById(R.id.user_management).performClick();
		AppRun.waitFor(() -> "Annie".equals(Userbean.getNickName()));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		ChagePWMactivity screen = open(R.id.contextual_model, ChagePWMactivity.class);
		typePasswords(screen, "wrong1", "newpass1", "newpass1");
		// A wrong old password can only be caught by the cloud, so this toast is awaited, while
		// the two checks below are asserted at once, which shows they are made before any request.
		AppRun.waitFor(() -> screen.getString(R.string.acct_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
		typePasswords(screen, AccountRun.PASSWORD, "short", "short");
		assertEquals(screen.getString(R.string.simple_password_six), ShadowToast.getTextOfLatestToast());
		typePasswords(screen, AccountRun.PASSWORD, "newpass1", "newpass2");
		assertEquals(screen.getString(R.string.differentpassword), ShadowToast.getTextOfLatestToast());
		typePasswords(screen, AccountRun.PASSWORD, "newpass1", "newpass1");
		// The screen finishes only after the cloud has accepted the change.
		AppRun.waitFor(screen::isFinishing);
		// The cloud answers 200 to the new password and 400 to the old one.
		assertEquals(200, cloudLogin(account, "newpass1"));
		assertEquals(400, cloudLogin(account, AccountRun.PASSWORD));
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackGoesToMail() throws Exception {
		AboutActivity about = open(R.id.version_updating, AboutActivity.class);
		// The version label is the Current_version string followed directly by "1.0".
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().equals(about.getString(R.string.Current_version) + "1.0"));

		// as the plug's "more" screen opens it
		FeedBackactivity feedback = Robolectric.buildActivity(FeedBackactivity.class).setup().get();
		// Empty feedback starts no intent and leaves the screen open.
		AccountRun.tapUp(feedback.findViewById(R.id.feedback_ok));
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("The plug is great");
		AccountRun.tapUp(feedback.findViewById(R.id.feedback_ok));
		// Feedback leaves the app as a SENDTO intent with a mailto URI, carrying the message as
		// EXTRA_TEXT.
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("The plug is great", mail.getStringExtra(Intent.EXTRA_TEXT));
		// a contact given goes into the mail too
		feedback = Robolectric.buildActivity(FeedBackactivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("The plug is great");
		((EditText) feedback.findViewById(R.id.et_contact)).setText("me@example.com");
		AccountRun.tapUp(feedback.findViewById(R.id.feedback_ok));
		// Message and contact are joined by a newline into one body.
		assertEquals("The plug is great\nme@example.com", shadowOf(feedback).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void logOutWipesTheSessionAndOpensTheLoginScreen() throws Exception {
		// Seeds the "main" preferences so the test can see that logging out empties them.
		main.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("startmain", "true").commit();
		centre().findViewById(R.id.log_off).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main screen finishes once the confirmed log-out has run.
		AppRun.waitFor(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TASK makes the login screen the only one left, so going back cannot return to the
		// ended session.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The "?" default would come back if the key were gone, so this proves the password is
		// blanked, not removed.
		assertEquals("", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("PASSWORD", "?"));
		// The user name stays, so it is still there for the next login.
		assertEquals(account, main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME", ""));
		assertTrue(main.getSharedPreferences("main", Context.MODE_PRIVATE).getAll().isEmpty());
		// The device list of the ended session is emptied as well.
		assertTrue(DeviceManage.getInstance().getDevices().isEmpty());
	}

	@Test
	public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
		ChangePhoneOrEmail screen = openChange(R.id.user_phone);
		// For a non-negative nanoTime the sum lies in [10^10, 2·10^10), so it has 11 digits
		// starting with 1; for example, a remainder of 2345678901 gives "112345678901".
		String phone = "1" + (System.nanoTime() % 10000000000L + 10000000000L);
		((EditText) screen.findViewById(R.id.user_phoen_enroll)).setText(phone);
		screen.findViewById(R.id.btn_getcode).performClick();
		// The cloud records each code it sends, so the wait ends when the code request has reached
		// it.
		AppRun.waitFor(() -> AppRun.cloud().lastVerifyCode(phone) != null);
		((EditText) screen.findViewById(R.id.user_code_enroll)).setText("000000".equals(AppRun.cloud().lastVerifyCode(phone)) ? "111111" : "000000");
		((EditText) screen.findViewById(R.id.user_pwd_enroll)).setText(AccountRun.PASSWORD);
		// The code typed above is chosen to differ from the real one (111111 when the cloud sent
		// 000000, otherwise 000000), so the cloud rejects it and the screen stays open.
		screen.findViewById(R.id.btn_ok_enroll).performClick();
		AppRun.waitFor(() -> screen.getString(R.string.vfcode_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		String first = AppRun.cloud().lastVerifyCode(phone);
		// Asking again issues a new code; waiting until it differs from the first one keeps the
		// test from typing the stale code.
		screen.findViewById(R.id.btn_getcode).performClick();
		AppRun.waitFor(() -> !first.equals(AppRun.cloud().lastVerifyCode(phone)));
		((EditText) screen.findViewById(R.id.user_code_enroll)).setText(AppRun.cloud().lastVerifyCode(phone));
		((EditText) screen.findViewById(R.id.user_pwd_enroll)).setText("12345");
		screen.findViewById(R.id.btn_ok_enroll).performClick();
		// The short password is rejected before any request, so the toast is checked right away.
		assertEquals(screen.getString(R.string.simple_password_six), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.user_pwd_enroll)).setText(AccountRun.PASSWORD);
		screen.findViewById(R.id.btn_ok_enroll).performClick();
		AppRun.waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// Rebinding a phone leaves the session running, unlike changing the e-mail below.
		assertFalse(main.isFinishing());
		// The new phone number now works as a login name with the same password.
		assertEquals(200, cloudLogin(phone, AccountRun.PASSWORD));
	}

	@Test
	public void changingTheLoginEmailLogsOut() throws Exception {
		ChangePhoneOrEmail screen = openChange(R.id.user_email);
		String email = "new" + account;
		((EditText) screen.findViewById(R.id.user_phoen_enroll)).setText(email);
		screen.findViewById(R.id.btn_getcode).performClick();
		AppRun.waitFor(() -> AppRun.cloud().lastVerifyCode(email) != null);
		((EditText) screen.findViewById(R.id.user_code_enroll)).setText(AppRun.cloud().lastVerifyCode(email));
		((EditText) screen.findViewById(R.id.user_pwd_enroll)).setText(AccountRun.PASSWORD);
		screen.findViewById(R.id.btn_ok_enroll).performClick();
		// Changing the login e-mail ends the session: the main screen finishes, the login screen
		// is started, and the stored user name is blanked.
		AppRun.waitFor(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME", "?"));
		// Logging in with the new e-mail reaches the main screen, with a camera account under that name.
		AccountRun.login(email);
		// The camera account of the new session carries the new e-mail.
		assertEquals(email, AccountPersist.getInstance().getActiveAccountInfo(main).email);
	}

	/** The personal centre tab's view. */
	private View centre() {
		// Throwing when no SettingFragment is attached makes a missing tab fail here, not later as
		// a NullPointerException on a view.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no personal centre");
	}

	/** Taps a row of the personal centre and opens the screen it starts. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		centre().findViewById(row).performClick();
		// The class check fails fast if the row starts a different screen, and the activity is
		// then built from that same intent, so its extras reach it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Profile, then its phone or e-mail row. */
	private ChangePhoneOrEmail openChange(int row) {
		UserManagement profile = open(R.id.user_management, UserManagement.class);
		profile.findViewById(row).performClick();
		// The row's intent comes from the profile screen, not from main.
		return Robolectric.buildActivity(ChangePhoneOrEmail.class, shadowOf(profile).getNextStartedActivity()).setup().get();
	}

	private static void typePasswords(ChagePWMactivity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.pwm_old)).setText(old);
		((EditText) screen.findViewById(R.id.pwm_new)).setText(pwd);
		((EditText) screen.findViewById(R.id.pwm_again)).setText(again);
		// Each call fills all three fields again, so earlier input never carries over between
		// attempts.
		screen.findViewById(R.id.pwm_ok).performClick();
	}

	/** The HTTP status the cloud answers a login with. */
	private static int cloudLogin(String name, String password) throws Exception {
		// A one-element array lets the anonymous handler write the result; 0 marks "no answer
		// yet", and both callbacks store the code, so a 400 counts as an answer too.
		final int[] status = { 0 };
		HttpAgent2.getInstance().doLogin(name, password, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, String body) {
				status[0] = code;
			}

			@Override
			public void onFailure(int code, Header[] headers, String body, Throwable t) {
				status[0] = code;
			}
		});
		AppRun.waitFor(() -> status[0] != 0);
		return status[0];
	}
}
