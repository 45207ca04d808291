/*
 * Shows the account name from the "userInfo" preferences and the nickname from Userbean, and
 * offers editing the nickname or changing the phone or e-mail. A new nickname goes to the cloud
 * through HttpAgent2. Only on success is it stored in Userbean, shown and broadcast. The
 * CHANGE_NAME receiver also refreshes the label when the nickname arrives from elsewhere, until
 * onDestroy unregisters it.
 */
package com.garbeno;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

/**
 * 个人资料: the account, the nickname (changed in the cloud, then announced with "UserName") and
 * the ways to change the bound phone or e-mail (ChangePhoneOrEmail).
 */
public class UserManagement extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate before the first showNickName call; the receiver and the HTTP callback
	 * also write to it.
	 */
	private TextView nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_management);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_profile);
		((TextView) findViewById(R.id.user_account)).setText(getString(R.string.acct_account) + ": "
				+ getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME", ""));
		nickname = (TextView) findViewById(R.id.user_nickname);
		showNickName(Userbean.getNickName());
		findViewById(R.id.zigbee_back).setOnClickListener(this);
		nickname.setOnClickListener(this);
		findViewById(R.id.user_phone).setOnClickListener(this);
		findViewById(R.id.user_email).setOnClickListener(this);
		// 个人中心的用户请求可能晚于本界面返回
		registerReceiver(mReceiver, new IntentFilter(Constants.CHANGE_NAME));
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null "username" extra shows as an empty nickname.
			showNickName(intent.getStringExtra("username"));
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void showNickName(String name) {
		// Null becomes "", so the label never reads "null".
		nickname.setText(getString(R.string.acct_nickname) + ": " + (name == null ? "" : name));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zigbee_back:
			finish();
			break;
		case R.id.user_nickname:
			final EditText edit = new EditText(this);
			edit.setText(Userbean.getNickName());
			new AlertDialog.Builder(this).setTitle(R.string.acct_nickname).setView(edit)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Input is trimmed, so spaces only, for example "  ", becomes "" and
							// gets the name_isempty toast with no request sent.
							String name = edit.getText().toString().trim();
							if (name.length() == 0) {
								T.showShort(UserManagement.this, R.string.name_isempty);
							} else {
								onNickname(name);
							}
						}
					}).show();
			break;
		case R.id.user_phone:
		case R.id.user_email:
			Intent intent = new Intent(this, ChangePhoneOrEmail.class);
			// One screen serves both rows; isEmail is true only for the e-mail row.
			intent.putExtra("isEmail", v.getId() == R.id.user_email);
			startActivity(intent);
			break;
		}
	}

	private void onNickname(final String name) {
		HttpAgent2.getInstance().onNickname(name, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showHttpConstant(UserManagement.this, statusCode, responseString);
				HttpAgent2.getInstance().Login(UserManagement.this, statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The nickname is stored first, so the broadcast that follows and any later dialog
				// see the new name.
				Userbean.setNickName(name);
				showNickName(name);
				MyApp.getApp().sendBroad("UserName", 0);
				T.showShort(UserManagement.this, R.string.modify_success);
			}
		});
	}

	/**
	 * Same theming as the other account screens: the current theme colour on the bar, the layout
	 * and the status bar.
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
