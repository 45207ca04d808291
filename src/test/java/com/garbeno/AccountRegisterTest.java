/*
 * Walks the registration and forgotten-password flows that the login screen's links open, checking
 * the results against the cloud server and by logging in. Each test builds a fresh LoginActivity.
 * open() clicks a link, builds the started activity from the recorded intent into host and waits
 * until the wanted fragment page has a view, while type, field, toastIs and logsIn drive and read
 * widgets by id. Successful registration must fill the login screen's fields, and every flow
 * except the e-mail reset ends by logging in and seeing the main screen started.
 */
package com.garbeno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.garbeno.fragment.EmailForgetFragment;
import com.garbeno.fragment.EmailRegisterFragment;
import com.garbeno.fragment.PhoenForgetFragment;
import com.garbeno.fragment.PhoenRegisterFragment;
import com.p2p.core.network.NetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset a password from the login screen's links, then log in with the result. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	private CloudServer cloud;
	private ActivityController<LoginActivity> login;
	/** The screen that open() started last. */
	private ActivityController<? extends Activity> host;

	@Before
	public void start() throws Exception {
		cloud = AppRun.cloud();
		// A fresh login screen per test, since every flow starts from its links and tests read its
		// fields.
		login = Robolectric.buildActivity(LoginActivity.class).setup();
	}

	private static String phone() {
		// "13" plus nine zero-padded digits from nanoTime, e.g. a remainder of 42 gives
		// "13000000042", eleven characters in all.
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** Opens the screen behind a link of the login screen and returns its page of the given class. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T open(int link, Class<? extends Activity> screen, final Class<T> page) throws Exception {
		login.get().findViewById(link).performClick();
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The field keeps the controller so a test can destroy this screen; the local variable
		// below shadows it with the activity.
		this.host = Robolectric.buildActivity(screen, next).setup();
		final FragmentActivity host = (FragmentActivity) this.host.get();
		final Fragment[] found = new Fragment[1];
		// The page may be attached after setup, so the lookup is retried until a fragment of the
		// wanted class has its view.
		AppRun.waitFor(() -> {
			for (Fragment f : host.getSupportFragmentManager().getFragments()) {
				if (page.isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return (T) found[0];
	}

	private static void type(Fragment page, int id, String text) {
		((EditText) page.getView().findViewById(id)).setText(text);
	}

	private String field(int id) {
		return ((EditText) login.get().findViewById(id)).getText().toString();
	}

	private void toastIs(final int text) throws Exception {
		// The login screen's resources supply the expected text, since the fragments' screens may
		// already be destroyed.
		AppRun.waitFor(() -> login.get().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The login button with what the fields hold opens the main screen. */
	private void logsIn() throws Exception {
		login.get().findViewById(R.id.login_btn).performClick();
		// peek waits without consuming the intent; the get below consumes it.
		AppRun.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registersByEmailThenLogsIn() throws Exception {
		final String email = "reg" + System.nanoTime() + "@example.com";
		EmailRegisterFragment page = open(R.id.login_register, RegisterActivity.class, EmailRegisterFragment.class);
		type(page, R.id.user_maill_enroll, email);
		type(page, R.id.user_pwd_enroll, "secret1");
		type(page, R.id.user_pwdag_enroll, "secret1");
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		// the login screen is filled in with the new account and its own password
		AppRun.waitFor(() -> email.equals(field(R.id.login_user)));
		assertEquals("secret1", field(R.id.login_pwd));
		logsIn();
	}

	@Test
	@Config(qualifiers = "zh")
	public void registersByPhoneWithTheSmsCodeThenLogsIn() throws Exception {
		final String phone = phone();
		PhoenRegisterFragment page = open(R.id.login_register, RegisterActivity.class, PhoenRegisterFragment.class);
		type(page, R.id.user_phoen_enroll, phone);
		page.getView().findViewById(R.id.btn_getcode).performClick();
		// The app's own prompt is the string followed by the phone number.
		AppRun.waitFor(() -> (login.get().getString(R.string.phone_verify_prompt) + phone).equals(ShadowToast.getTextOfLatestToast()));
		String code = cloud.lastVerifyCode(phone);
		// Changing the first digit makes a wrong code (one starting with 1 gets a 2, any other
		// gets a 1), e.g. "123456" becomes "223456".
		type(page, R.id.user_code_enroll, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		type(page, R.id.user_pwd_enroll, "secret2");
		type(page, R.id.user_pwdag_enroll, "secret2");
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		toastIs(R.string.vfcode_error);

		type(page, R.id.user_code_enroll, code);
		// The right code on the same page, with the passwords already typed, completes the
		// registration.
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		AppRun.waitFor(() -> phone.equals(field(R.id.login_user)));
		assertEquals("secret2", field(R.id.login_pwd));
		logsIn();
	}

	/** A phone account with the password "oldpass1" and its camera account, as registration leaves them. */
	private String accountToReset() throws Exception {
		String phone = phone();
		cloud.addUser(phone, "oldpass1");
		// Sets up the camera account as registration would, with the phone in its phone field.
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", "", "86", phone, "8888", "8888", "", "1");
		return phone;
	}

	private void logsInAs(String account, String password) throws Exception {
		((EditText) login.get().findViewById(R.id.login_user)).setText(account);
		((EditText) login.get().findViewById(R.id.login_pwd)).setText(password);
		logsIn();
	}

	@Test
	@Config(qualifiers = "zh")
	public void resetsThePasswordBySmsCodeThenLogsIn() throws Exception {
		final String phone = accountToReset();
		PhoenForgetFragment page = open(R.id.login_forget, ForgetPasswordActivity.class, PhoenForgetFragment.class);
		type(page, R.id.user_phoen_enroll, phone);
		page.getView().findViewById(R.id.btn_getcode).performClick();
		// the app's own prompt says the code is sent (a later toast would hide the one checked below)
		AppRun.waitFor(() -> (login.get().getString(R.string.phone_verify_prompt) + phone).equals(ShadowToast.getTextOfLatestToast()));
		// The code the cloud recorded for this phone is typed back.
		type(page, R.id.user_code_enroll, cloud.lastVerifyCode(phone));
		// five characters are one too few
		type(page, R.id.user_pwd_enroll, "new12");
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		// The short password is rejected with this toast.
		toastIs(R.string.simple_password_six);

		type(page, R.id.user_pwd_enroll, "newpass1");
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		final Activity host = page.getActivity();
		// The reset screen finishes once the cloud accepts the new password.
		AppRun.waitFor(() -> host.isFinishing());
		logsInAs(phone, "newpass1");
	}

	/** The replies of a reset whose screen was closed while they were on the way change the password, and nothing else. */
	@Test
	@Config(qualifiers = "zh")
	public void resetRepliesAfterTheScreenClosedLeaveTheAppRunning() throws Exception {
		final String phone = accountToReset();
		PhoenForgetFragment page = open(R.id.login_forget, ForgetPasswordActivity.class, PhoenForgetFragment.class);
		type(page, R.id.user_phoen_enroll, phone);
		final TextView getcode = (TextView) page.getView().findViewById(R.id.btn_getcode);
		getcode.performClick();
		// The screen is destroyed while the code request is still pending, so its reply arrives
		// with the screen gone.
		host.pause().stop().destroy();
		// the countdown that the reply starts, the last step of its handler, locks the button
		AppRun.waitFor(() -> !getcode.isClickable());

		// A second screen finishes the reset with the code sent to the first one.
		page = open(R.id.login_forget, ForgetPasswordActivity.class, PhoenForgetFragment.class);
		type(page, R.id.user_phoen_enroll, phone);
		type(page, R.id.user_code_enroll, cloud.lastVerifyCode(phone));
		type(page, R.id.user_pwd_enroll, "newpass1");
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		// Destroyed again before the replies arrive; the login below shows the password still
		// changed and the app still running.
		host.pause().stop().destroy();
		logsInAs(phone, "newpass1");
	}

	@Test
	public void resetByEmailSendsTheMail() throws Exception {
		final String email = "lost" + System.nanoTime() + "@example.com";
		cloud.addUser(email, "oldpass1");
		EmailForgetFragment page = open(R.id.login_forget, ForgetPasswordActivity.class, EmailForgetFragment.class);
		// With the address empty, the phone_ese toast is shown.
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		toastIs(R.string.phone_ese);

		type(page, R.id.user_maill_enroll, email);
		page.getView().findViewById(R.id.btn_ok_enroll).performClick();
		final Activity host = page.getActivity();
		AppRun.waitFor(() -> host.isFinishing());
		// The cloud recorded a code for the address, which shows the reset mail was requested.
		assertNotNull(cloud.lastVerifyCode(email));
		// showedToast checks every toast shown, not only the latest one.
		assertTrue(ShadowToast.showedToast(login.get().getString(R.string.forgeteuitlmail)));
	}
}
