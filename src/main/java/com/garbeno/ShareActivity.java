/*
 * Lets the user share one device with another user, named by a phone number typed in or taken from
 * the contacts app. onCreate binds the views, loads the device named by the "device-mac" extra and
 * registers a receiver; an "AddressEditText" broadcast opens the contact picker, and the chosen
 * contact's phone number fills the input field. The share button sends the trimmed number and the
 * device id to the server, and the screen closes only when the reply contains an invite code.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.edittex.AddressEditText;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends SwipeBackActivity {

	private ImageButton back;
	private ImageButton ok;
	private TextView title;
	private AddressEditText editText;
	private FButton sharebtn;
	/**
	 * Looked up in inieven from the "device-mac" extra, then read for its image, name and id.
	 */
	private Device device;
	private TextView sharetext;
	private ImageView shareimg;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initview();
		// Order matters: inieven uses the views that initview binds, and initTheme colors
		// sharebtn, which must already be bound.
		inieven();
		initTheme();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// 底部背景色
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// 底部按键颜色
		sharebtn.setButtonColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void inieven() {

		// The screen needs a "device-mac" extra; the device found for it drives the icon, the
		// label and the id that is sent.
		String mac = getIntent().getExtras().getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("AddressEditText");
		// This flag tells onDestroy whether there is a receiver to unregister.
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// Device types 1042 and 1041 show the plug image; 769 and every other type show the gw
		// image.
		if (device.getDevicetype() == 1042) {
			shareimg.setImageResource(R.drawable.plugsw);
		} else if (device.getDevicetype() == 1041) {
			shareimg.setImageResource(R.drawable.plugsw);
		} else if (device.getDevicetype() == 769) {
			shareimg.setImageResource(R.drawable.gwsw);
		} else {
			shareimg.setImageResource(R.drawable.gwsw);
		}

		sharetext.setText(getResources().getString(R.string.Share) + "  :"
				+ device.getDevicename());

		ok.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.Share));

		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}

		});

		sharebtn.setShadowEnabled(false);
		sharebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is what gets sent. The empty check below also uses the trimmed
				// text.
				String User = editText.getText().toString().trim();

				int deviceid = device.getDeviceId();

				// An empty or all-space entry gives a toast and sends nothing; any other value
				// goes to the server unchanged.
				if (TextUtils.isEmpty(User)) {
					T.showToast(
							ShareActivity.this,
							getResources().getString(
									R.string.phone_ese));
				} else {
					setsharedevice(User, deviceid);
				}
			}
		});

	}

	private void initview() {
		editText = (AddressEditText) findViewById(R.id.shareedit);
		sharebtn = (FButton) findViewById(R.id.sharebtn);
		back = (ImageButton) findViewById(R.id.zigbee_back);
		ok = (ImageButton) findViewById(R.id.zigbee_ok);
		title = (TextView) findViewById(R.id.zigbee_title);
		sharetext = (TextView) findViewById(R.id.sharetext);
		shareimg = (ImageView) findViewById(R.id.shareimg);
	}

	private boolean isRegisterBroadcast = false;

	@Override
	protected void onDestroy() {
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * When an "AddressEditText" broadcast arrives, it opens the system contact picker with request
	 * code 0, and the result comes back to onActivityResult.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddressEditText")) {
				Intent getalluser = (new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
				ShareActivity.this.startActivityForResult(getalluser, 0);
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result is treated as a picked contact.
		// Cancelling leaves the field as it was.
		if (resultCode == RESULT_OK) {

			ContentResolver reContentResolverol = getContentResolver();
			// 获取联系人信息
			Uri contactData = data.getData();
			// 查询联系人姓名
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup._ID));

			// 获取电话号码
			Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			// Every phone row of the contact overwrites the field in turn, so with several numbers
			// only the last row read stays in the field.
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				sharetext.setText(getResources().getString(R.string.Share)
						+ "," + device.getDevicename()
						+ getResources().getString(R.string.share_to)
						+ username);
				editText.setText(usernumber);
			}
			phone.close();

		}
	}

	/**
	 * Sends the user, the device id as a string and "app" to the share call. On failure,
	 * Utils.showHttpConstant shows a message for the status code and response.
	 */
	private void setsharedevice(final String User, int Deviceid) {
		JLog.i("User:" + User + "Deviceid:" + Deviceid);

		HttpAgent2.getInstance().Sharedevices(User, "" + Deviceid, "app",
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						JLog.json(responseString);
						Utils.showHttpConstant(ShareActivity.this, statusCode,
								responseString);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JLog.json(responseString);
						try {
							JSONObject obj = new JSONObject(responseString);
							// getString throws JSONException when invite_code is missing or the
							// body is not JSON; the catch then skips the toast and finish, and the
							// screen stays open.
							obj.getString("invite_code");
							T.showToast(
									ShareActivity.this,
									getResources().getString(
											R.string.fromtouser)
											+ User);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
