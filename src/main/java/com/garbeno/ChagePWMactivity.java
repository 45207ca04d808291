/*
 * Lets the user change the account password. The OK button checks the three fields in order, and
 * only when all checks pass does onResetPwd send the old and new passwords to the cloud while a
 * progress dialog shows. On success the new password replaces the saved one and the screen closes.
 * On failure, error code 4001007 shakes the old-password field, and any other error is shown and
 * passed to HttpAgent2's Login handling.
 */
package com.garbeno;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码: the current password and the new one twice. The new password is also kept in
 * "userInfo", which the automatic re-login reads.
 */
public class ChagePWMactivity extends SwipeBackActivity {
	private ClearEditText oldPwd, newPwd, againPwd;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chage_pwm);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_change_password);
		oldPwd = (ClearEditText) findViewById(R.id.pwm_old);
		newPwd = (ClearEditText) findViewById(R.id.pwm_new);
		againPwd = (ClearEditText) findViewById(R.id.pwm_again);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pwm_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = newPwd.getText().toString();
				// Checks stop at the first failure: empty old password, then a new one shorter
				// than six characters (for example "abc12" fails), then a mismatched repeat. Only
				// the failing field shakes.
				if (TextUtils.isEmpty(oldPwd.getText())) {
					oldPwd.setShakeAnimation();
					T.showShort(ChagePWMactivity.this, R.string.phone_ese);
				} else if (pwd.length() < 6) {
					newPwd.setShakeAnimation();
					T.showShort(ChagePWMactivity.this, R.string.simple_password_six);
				} else if (!pwd.equals(againPwd.getText().toString())) {
					againPwd.setShakeAnimation();
					T.showShort(ChagePWMactivity.this, R.string.differentpassword);
				} else {
					onResetPwd(oldPwd.getText().toString(), pwd);
				}
			}
		});
	}

	/**
	 * A new dialog is created on every call and dismissed in both callbacks, so the screen stays
	 * blocked until the cloud answers.
	 */
	private void onResetPwd(String old, final String pwd) {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(getString(R.string.User_registration));
		progressDialog.show();
		HttpAgent2.getInstance().onResetPwd(old, pwd, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				// Stays 0 when the body is null, is not JSON or lacks error.code; the catch
				// swallows the parse error so the generic branch runs.
				int code = 0;
				try {
					code = new JSONObject(responseString).getJSONObject("error").getInt("code");
				} catch (Exception e) {
				}
				if (code == 4001007) {
					oldPwd.setShakeAnimation();
					T.showShort(ChagePWMactivity.this, R.string.acct_wrong_password);
				} else {
					Utils.showHttpConstant(ChagePWMactivity.this, statusCode, responseString);
					HttpAgent2.getInstance().Login(ChagePWMactivity.this, statusCode, responseString);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				progressDialog.dismiss();
				// commit() writes synchronously, so the stored password is updated before the
				// screen finishes.
				getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("PASSWORD", pwd).commit();
				T.showShort(ChagePWMactivity.this, R.string.modify_success);
				finish();
			}
		});
	}

	/**
	 * Paints the header and the status-bar tint with the current theme colour, as the other
	 * account screens do.
	 */
	private void initTheme() {
		int color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
