/*
 * Shows the infrared-remote brands for one device type in an expandable list with an alphabetic
 * side bar, and opens MatchingRCActivity for the brand tapped. initView reads rctype, the title
 * and the device MAC from the intent extras, shows a progress dialog and starts a background
 * thread. That thread fetches brands through YkanIRInterface into persons and then posts message 1
 * to mHandler. The handler, on the main thread, closes the dialog, builds the adapter over persons
 * and wires the side bar. initView must run before initEvent, because initEvent attaches listeners
 * to buttons that initView looks up.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.remote.adater.PingyinAdapter;
import com.garbeno.remote.sdk.ir.YkanIRInterface;
import com.garbeno.remote.sdk.ir.YkanIRInterfaceImpl;
import com.garbeno.remote.sdk.ir.model.Brand;
import com.garbeno.remote.sdk.ir.model.BrandResult;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.MyApp;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@SuppressLint("UseValueOf")
public class BrandActivity extends SwipeBackActivity {

	/**
	 * Holds the live instance. onDestroy clears it only while it still points to this instance, so
	 * a newer instance set by its own onCreate is not wiped.
	 */
	public static BrandActivity isactivity = null;
	private TextView textname;
	private ImageButton imgback, imgok;
	private ExpandableListView lvContent;
	private PingyinAdapter<Brand> adapter;
	private WaveSideBar sideBar;
	/**
	 * Index letters offered by the side bar; picking one selects the adapter group whose key
	 * matches it, ignoring case.
	 */
	private static final String[] DEFAULT_INDEX_ITEMS = { "@", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private YkanIRInterface ykanInterface;
	private int rctype;
	/**
	 * Filled by the background thread and read by the adapter only after the handler message, so
	 * the list is complete before it is shown.
	 */
	final ArrayList<Brand> persons = new ArrayList<Brand>();

	private Device device;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		isactivity = this;
		initView();
		initEvent();
		initTheme();
	}

	@Override
	protected void onDestroy() {
		if (isactivity == this) {
			isactivity = null;
		}
		super.onDestroy();
	}

	private RelativeLayout theme_table, set_layout;

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// The translucent status flag needs KITKAT (API 19) or later; the tint manager then paints
		// the status bar in the theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they are.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initEvent() {
		sideBar = (WaveSideBar) findViewById(R.id.side_bar);
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the icon on press and finishes with a slide animation on release.
				// Returning false lets the button's normal touch handling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		imgok.setVisibility(View.GONE);
	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		lvContent = (ExpandableListView) findViewById(R.id.lv_content);
		sideBar = (WaveSideBar) findViewById(R.id.side_bar);
		// getExtras must be non-null here; a missing rctype reads as 0.
		Bundle b = getIntent().getExtras();
		rctype = b.getInt("rctype");
		textname.setText(b.getString("vdevicename"));
		ykanInterface = new YkanIRInterfaceImpl();

		startProgressDialog(getResources().getString(R.string.loading));
		String mac = b.getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);

		// The network calls run off the main thread, and all UI work waits for mHandler.
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			if (Utils.isZh(MyApp.getApp())) {
				BrandResult zhResult = ykanInterface.getBrandsByType(rctype, "zh");
				try {
					for (int i = 0; i < zhResult.getRs().size(); i++) {
						persons.add(zhResult.getRs().get(i));
					}
				} catch (Exception e) {
				}

				// Append the English brand name where it differs from the Chinese one
				BrandResult enResult = ykanInterface.getBrandsByType(rctype, "en");
				// Pairs entries by index, so both lists must share order and length. If the
				// Chinese brand is "X" and the English one at the same index is "Y", the name
				// becomes "X Y". A shorter Chinese list or a null result ends the loop through the
				// swallowed exception, which keeps the names merged so far.
				try {
					for (int i = 0; i < enResult.getRs().size(); i++) {
						if (!persons.get(i).getName()
								.equals(((Brand) enResult.getRs().get(i)).getName())) {
							persons.get(i).setName(
									persons.get(i).getName() + " "
											+ ((Brand) enResult.getRs().get(i)).getName());
						}
					}
				} catch (Exception e) {
				}
			} else {
				// Other locales use the English list alone; a failed fetch leaves persons empty,
				// but the message is still sent.
				try {
					BrandResult enResult = ykanInterface.getBrandsByType(rctype, "en");
					for (int i = 0; i < enResult.getRs().size(); i++) {
						persons.add(enResult.getRs().get(i));
					}
				} catch (Exception e) {
				}

			}
			// Sent even when every fetch failed, so the dialog always closes.
			mHandler.sendEmptyMessage(1);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();

			// Removes the default expand arrow from the groups.
			lvContent.setGroupIndicator(null);
			// The adapter receives the brand list and the row layout; getItemName supplies the
			// text each brand is listed by.
			adapter = new PingyinAdapter<Brand>(lvContent, persons,

			R.layout.item_man) {
				@Override
				public String getItemName(Brand config) {
					return config.getName();
				}

				@Override
				public ViewHolder getViewHolder(final Brand config) {
					class DataViewHolder extends ViewHolder implements
							View.OnClickListener {
						public TextView tv_name;

						public DataViewHolder(Brand obj) {
							super(obj);
						}

						@Override
						public ViewHolder getHolder(final View v) {
							tv_name = (TextView) v.findViewById(R.id.tv_name);

							v.setOnClickListener(this);
							return this;
						}

						@Override
						public void show() {
							tv_name.setText(((Brand) getItem()).getName());
						}

						@Override
						public void onClick(View v) {
							Toast.makeText(v.getContext(), ((Brand) getItem()).getName(),
									Toast.LENGTH_SHORT).show();

							Bundle b = new Bundle();
							// Passes the brand id, the type, the display name and the MAC from
							// this activity's own intent on to MatchingRCActivity.
							b.putSerializable("bid", ((Brand) getItem()).getBid());
							b.putSerializable("rctype", rctype);
							b.putSerializable("name", ((Brand) getItem()).getName());
							b.putSerializable("device-mac",
									getIntent().getExtras().getString("device-mac"));
							Intent i = new Intent();
							i.putExtras(b);
							i.setClass(BrandActivity.this,
									MatchingRCActivity.class);
							startActivity(i);
						}
					}
					return new DataViewHolder(config);
				}

				@Override
				public void onItemClick(Brand config, View v, int position) {
					// Only shows a toast with the position and name; navigation happens in the row
					// holder's onClick.
					Toast.makeText(v.getContext(),
							position + " " + config.getName(),
							Toast.LENGTH_SHORT).show();
				}

			};
			// Expands the groups before the side bar is set up, so the list appears expanded from
			// the start.
			adapter.expandGroup();
			sideBar.setIndexItems(DEFAULT_INDEX_ITEMS);
			sideBar.setMaxOffset(100);
			sideBar.setPosition(0);
			sideBar.setLazyRespond(false);
			sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
				@Override
				public void onSelectIndexItem(String index) {
					Log.d("WaveSideBar", index);
					// Scans every group key and selects each match. With duplicate keys the last
					// match wins, and no match leaves the selection unchanged.
					int j = adapter.getKeyMapList().getTypes().size();
					for (int i = 0; i < j; i++) {
						String s = (String) adapter.getKeyMapList().getTypes().get(i);
						if (index.toUpperCase().equals(s.toUpperCase())) {
							lvContent.setSelectedGroup(i);
						}
					}
				}
			});
		}
	};

	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog(String p) {
		// Reuses an existing dialog and keeps its first message; only a newly created dialog
		// receives p.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(p);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulled so that the next start creates a fresh dialog with the new message.
			progressDialog = null;
		}
	}
}
