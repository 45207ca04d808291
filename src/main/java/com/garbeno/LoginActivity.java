/*
 * Logs in to two services in turn. login() posts to the cloud through HttpAgent2; on success it
 * stores the tokens in HttpAgent2, the user id and authorize key in MyApp, and the account in
 * "userInfo", then runs P2PLoginTask. That task logs in to the camera service off the main thread
 * and, on success, saves the active Account and opens MainActivity. The progress dialog spans both
 * steps and is closed by whichever step ends the chain. onCreate also fills the fields from the
 * saved account and logs in at once when both saved values are non-empty.
 */
package com.garbeno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.MyApp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 (launcher). Logs in to the cloud, keeps the tokens and the account, logs in to the camera
 * service with the same account and its fixed password "8888", then opens MainActivity. A saved
 * password (kept until logout) logs in at once.
 */
public class LoginActivity extends Activity {
	private ClearEditText user, pwd;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		user = (ClearEditText) findViewById(R.id.login_user);
		pwd = (ClearEditText) findViewById(R.id.login_pwd);
		findViewById(R.id.zigbee_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_login);
		initTheme();
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user name is trimmed before checking and sending, but the password is used
				// exactly as typed.
				if (TextUtils.isEmpty(user.getText().toString().trim())) {
					user.setShakeAnimation();
					T.showShort(LoginActivity.this, R.string.phone_ese);
				} else if (TextUtils.isEmpty(pwd.getText())) {
					pwd.setShakeAnimation();
					T.showShort(LoginActivity.this, R.string.phone_ese);
				} else {
					login(user.getText().toString().trim(), pwd.getText().toString());
				}
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
			}
		});
		// 注册成功后填入帐号
		registerReceiver(mReceiver, new IntentFilter(Constants.Action.REPLACE_EMAIL_LOGIN));

		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String name = sp.getString("USER_NAME", "");
		String password = sp.getString("PASSWORD", "");
		user.setText(name);
		pwd.setText(password);
		// The saved values are also put into the fields, so after a failed automatic login they
		// stay there to edit.
		if (!name.equals("") && !password.equals("")) {
			login(name, password);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			user.setText(intent.getStringExtra("username"));
			pwd.setText(intent.getStringExtra("password"));
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initTheme() {
		int color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
	}

	/**
	 * Opens the dialog, which stays up through the camera login if the cloud login succeeds.
	 */
	private void login(final String name, final String password) {
		startProgressDialog();
		HttpAgent2.getInstance().doLogin(name, password, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				stopProgressDialog();
				// Stays 0 when the failure body is null, is not JSON or lacks error.code, which
				// leads to the generic error branch.
				int code = 0;
				try {
					code = new JSONObject(responseString).getJSONObject("error").getInt("code");
				} catch (Exception e) {
				}
				// Both of these cloud error codes are shown as a wrong password.
				if (code == 4001007 || code == 4041001) {
					T.showShort(LoginActivity.this, R.string.acct_wrong_password);
				} else {
					Utils.showHttpConstant(LoginActivity.this, statusCode, responseString);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					int user_id = json.getInt("user_id");
					String authorize = json.getString("authorize");
					// Every key is read before anything is stored; a missing key throws before
					// HttpAgent2.init and goes to the catch.
					HttpAgent2.init(json.getString("access_token"), user_id, json.getString("refresh_token"));
					MyApp.getApp().setAppid(user_id);
					MyApp.getApp().setAuth(authorize);
					MyApp.getApp().UserName = name;
					// appId/authKey live with the account in "userInfo" (SharedPreferencesUtil.NAME)
					getSharedPreferences(SharedPreferencesUtil.NAME, Context.MODE_PRIVATE).edit()
							.putString("USER_NAME", name).putString("PASSWORD", password)
							.putInt("appId", user_id).putString("authKey", authorize).commit();
					// The dialog is left open here; the task's onPostExecute closes it.
					new P2PLoginTask(name).execute();
				} catch (JSONException e) {
					// The task never starts on this path, so the dialog must be closed here.
					stopProgressDialog();
					T.showShort(LoginActivity.this, R.string.operator_error);
				}
			}
		});
	}

	/**
	 * 摄像头帐号登录: the account made at registration with the password "8888".
	 */
	class P2PLoginTask extends AsyncTask<Void, Void, JSONObject> {
		private String name;

		P2PLoginTask(String name) {
			this.name = name;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			NetManager net = NetManager.getInstance(MyApp.getApp());
			// Runs in doInBackground because NetManager login and register are network calls.
			JSONObject result = net.login(name, "8888");
			// A name the camera service doesn't know (the bound e-mail or phone was changed) gets
			// its camera account as at registration.
			boolean email = Utils.isEmial(name);
			if (!"0".equals(NetManager.createLoginResult(result).error_code) && "0".equals(NetManager.createRegisterResult(
					net.register("1", email ? name : "", "86", email ? "" : name, "8888", "8888", "", "1")).error_code)) {
				result = net.login(name, "8888");
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			stopProgressDialog();
			LoginResult r = NetManager.createLoginResult(result);
			// An error_code other than "0" ends the chain with a toast while the user stays on
			// this screen.
			if (!"0".equals(r.error_code)) {
				T.showShort(LoginActivity.this, R.string.acct_camera_login_failed);
				return;
			}
			Account account = new Account();
			account.three_number = r.contactId;
			account.email = r.email;
			account.phone = r.phone;
			account.sessionId = r.sessionId;
			account.rCode1 = r.rCode1;
			account.rCode2 = r.rCode2;
			AccountPersist.getInstance().setActiveAccount(MyApp.getApp(), account);
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// Tells MainActivity this start did not come from the AP-WiFi flow.
			intent.putExtra("isConnectApWifi", false);
			startActivity(intent);
			// Finishing removes the login screen from the back stack.
			finish();
		}
	}

	private void startProgressDialog() {
		// A dialog is created only when none exists, so repeated logins reuse the current one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.acct_logging_in));
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
