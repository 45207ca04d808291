/*
 * Keeps one gateway's sub-devices in the static, shared ExcutionManage.deviceMap and in this
 * screen's list, in step with the gateway's replies. onCreate stores the gateway MAC in the static
 * Mac, shows the cached entries, registers the receiver and sends the first requests. Replies
 * arrive as broadcasts; the receiver keeps only those whose device-mac matches Mac and passes the
 * payload to parse. parse applies the name, settings and list replacements and the per-device
 * states, and list() sends one more request per entry, whose answer comes back through parse
 * again. The settings and arming data kept from replies feed the gateway row's action sheet and
 * the arming dialog.
 */
package com.garbeno.zigbee;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.adapter.AlertSettingAdpter;
import com.garbeno.adapter.Zigbee_Equipment_adapter;
import com.garbeno.bean.AlertSettingBean;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.ReFlashListView;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The zigbee gateway screen: its sub-devices (ExcutionManage's device map, shown through
 * Zigbee_Equipment_adapter) and, from the gateway row, its settings screens. On open and on
 * pull-down it asks the gateway for its name, sensors and outputs ("2.1.1.3.4", "2.1.1.3.1") and its
 * settings ("2.1.1.3.248"), then the state of each sub-device. The list entries are kept in the
 * SharedPreferences file named after the gateway MAC, keyed by zigbee MAC, so the list shows before
 * the gateway answers.
 */
public class Zigbee_Activity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Sent as the TEID of every request from this screen.
	 */
	private static final String TEID = "999";
	/** The gateway of the screen last opened; every zigbee screen sends through it. */
	private static String Mac = "";
	/**
	 * The open screen, used by removeDevice; it is set on create and cleared on destroy only while
	 * it still points here.
	 */
	private static Zigbee_Activity instance;
	private String name;
	private Zigbee_Equipment_adapter mAdapter;
	private ReFlashListView m_listview;
	private TextView textname, howManyDevicesText;
	private ImageButton imgback;
	private SharedPreferences splist;
	/** The last "2.1.1.3.248" settings, handed to the settings screens. */
	private JSONObject gwset = new JSONObject();
	/** The last setActAlmEn of each sensor, by index, for the alarm time list. */
	private Map<Integer, JSONObject> armings = new HashMap<Integer, JSONObject>();
	private CustomProgressDialog progressDialog = null;
	private boolean isRegisterBroadcast = false;

	/**
	 * "" until a screen has been opened; after that, the MAC of the most recent one, even once it
	 * has closed.
	 */
	public static String getMac() {
		return Mac;
	}

	/**
	 * Drops the sub-device(s) with this index from the list and asks the gateway for its lists again:
	 * sensors and outputs are numbered apart, so the one of the other kind with the same index
	 * comes back with the answer.
	 */
	public static void removeDevice(String index) {
		for (ZigbeeModle m : ExcutionManage.getInstance().getDevices()) {
			if (index.equals("" + m.getIndex())) {
				ExcutionManage.deviceMap.remove("" + m.getZigbeeMac());
			}
		}
		// Without an open screen, only the map changes; nothing is redrawn or requested.
		if (instance != null) {
			instance.refresh();
			instance.getData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zigeegw);
		CloseActivityClass.activityList.add(this);
		instance = this;
		// Mac must be set before the preferences file named after it is opened.
		Mac = getIntent().getStringExtra("device-mac");
		name = getIntent().getStringExtra("device-name");
		splist = getSharedPreferences(Mac, Context.MODE_PRIVATE);
		// initView comes before loadCache because refresh uses the adapter and count text made
		// there.
		initView();
		initTheme();
		// The receiver is registered before getData sends, so replies to those requests are
		// caught.
		regFilter();
		loadCache();
		getData();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
		if (instance == this)
			instance = null;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast whose device-mac differs from Mac, or that has none, is ignored.
			if (!Mac.equals(intent.getStringExtra("device-mac")))
				return;
			if (action.equals(Constants.BROADCAST_RECVPIPE) || action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				stopProgressDialog();
				try {
					// The payload bytes are read as UTF-8 JSON; a reply that fails to parse is
					// dropped, and the progress dialog has already been closed.
					parse(new String(intent.getByteArrayExtra("data"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
				}
			} else if (intent.getIntExtra("data", 0) != 0) {
				// "sendpipe": a failed send ends the wait.
				stopProgressDialog();
				m_listview.onRefreshFinished();
			}
		}
	};

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction("sendpipe");
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private void getData() {
		// The first reply or a failed send closes this dialog.
		startProgressDialog(getResources().getString(R.string.loading));
		// Both requests go out back to back; their replies may come in either order, and parse
		// handles each key only if it is present.
		ZgwManage.getInstance().sendData(ZigbeeGW.MibGet_ZigbeeGW_Nameand_Includes(Json.mgetSN(), TEID), null, Mac);
		ZgwManage.getInstance().sendData(ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, TEID), null, Mac);
	}

	/** The sub-devices of the last gateway opened are replaced by the ones cached for this one. */
	private void loadCache() {
		// Cleared first because deviceMap is static and shared; each cached value is the JSON
		// object list() stored, made back into an online entry, and a value that fails to parse is
		// skipped.
		ExcutionManage.deviceMap.clear();
		for (Object entry : splist.getAll().values()) {
			try {
				ExcutionManage.getInstance().addDevice(entry(new JSONObject(entry.toString()), null));
			} catch (JSONException e) {
			}
		}
		refresh();
	}

	private void refresh() {
		// The count uses the adapter's count after the new list is handed over; four entries give
		// the Altogether label, 4 and the Intelligent_device label.
		mAdapter.onDateChange(ExcutionManage.getInstance().getDevices());
		howManyDevicesText.setText(getResources().getString(R.string.Altogether) + " " + mAdapter.getCount() + " "
				+ getResources().getString(R.string.Intelligent_device));
	}

	/** Bulbs and plugs are the gateway's outputs ("2.1.1.3.1"); the rest are its sensors ("2.1.1.3.4"). */
	private static boolean isOutput(int deviceType) {
		return deviceType == 1 || deviceType == 67 || deviceType == 68;
	}

	/** One list entry {deviceType, name, zigbeeMac, index}, into m or, when m is null, a new online entry. */
	private ZigbeeModle entry(JSONObject o, ZigbeeModle m) throws JSONException {
		// A new entry starts online; an existing one keeps all its state, and only its identity
		// fields and gateway MAC are overwritten.
		if (m == null) {
			m = new ZigbeeModle();
			m.setOnlineStatus(true);
		}
		m.setName(o.getString("name"));
		m.setZigbeeMac(o.getString("zigbeeMac"));
		m.setIndex(o.getInt("index"));
		m.setDeviceType(o.getInt("deviceType"));
		m.setGW_Mac(Mac);
		return m;
	}

	protected void parse(String res) throws JSONException {
		// Ends the pull-down animation on any reply, even one carrying no list.
		m_listview.onRefreshFinished();
		// Every reply must hold a PL object; without one, getJSONObject throws and the receiver
		// drops the reply.
		JSONObject PL = new JSONObject(res).getJSONObject("PL");
		if (PL.has("2.1.1.3.253")) {
			textname.setText(PL.getString("2.1.1.3.253"));
		}
		if (PL.has(ZigbeeGW.ZIGBEE)) {
			gwset = PL.getJSONObject(ZigbeeGW.ZIGBEE);
		}
		// Sensors are replaced before outputs; each call does nothing when its key is absent from
		// this reply.
		list(PL, "2.1.1.3.4", false);
		list(PL, "2.1.1.3.1", true);
		// State keys are looked up per entry by index, so one reply may update several devices,
		// and a reply about one device leaves the others as they are.
		for (ZigbeeModle m : ExcutionManage.getInstance().getDevices()) {
			String i = "" + m.getIndex();
			if (isOutput(m.getDeviceType())) {
				// Each opt call falls back to the entry's current value, so a field missing from
				// the reply keeps its old state; power_w and power_kwh are stored in the
				// temperature and humidity fields.
				JSONObject o = PL.optJSONObject("2.1.1.3.1.0." + i);
				if (o != null) {
					m.setOnlineStatus(o.optBoolean("onlineStatus", m.isOnlineStatus()));
					m.setRelayonoff(o.optBoolean("relayonoff", m.isRelayonoff()));
					m.setUsbonoff(o.optBoolean("usbonoff", m.isUsbonoff()));
					m.setTemperature(o.optString("power_w", m.getTemperature()));
					m.setHumidity(o.optString("power_kwh", m.getHumidity()));
					m.setOnoff(o.optInt("onoff", m.getOnoff()));
					m.setLevel(o.optInt("level", m.getLevel()));
					m.setColorRed(o.optInt("colorRed", m.getColorRed()));
					m.setColorGreen(o.optInt("colorGreen", m.getColorGreen()));
					m.setColorBlue(o.optInt("colorBlue", m.getColorBlue()));
				}
				// A port-1 value sets both relay and onoff; port 2 sets the USB state. Any value
				// other than 1 means off.
				if (PL.has("2.1.1.3.1.30." + i + ".1")) {
					boolean on = PL.getInt("2.1.1.3.1.30." + i + ".1") == 1;
					m.setRelayonoff(on);
					m.setOnoff(on ? 1 : 0);
				}
				if (PL.has("2.1.1.3.1.30." + i + ".2")) {
					m.setUsbonoff(PL.getInt("2.1.1.3.1.30." + i + ".2") == 1);
				}
			} else {
				// list() asks type 21 under the 22 key and other sensors under 20; either key,
				// when present, feeds sensor().
				JSONObject o = PL.optJSONObject("2.1.1.3.4.20." + i);
				if (o != null) {
					sensor(m, o);
				}
				o = PL.optJSONObject("2.1.1.3.4.22." + i);
				if (o != null) {
					sensor(m, o);
					m.setTemperature(o.optString("temperature", m.getTemperature()));
					m.setHumidity(o.optString("humidity", m.getHumidity()));
					// The gateway keeps the thresholds in hundredths (THP_Seting_Activity sends x100).
					m.setT_up(o.optInt("t_ckup", m.getT_up() * 100) / 100);
					// Each of the four defaults is multiplied by 100 before the division, so a
					// missing value stays unchanged: a stored 25 becomes 2500 and then 25 again,
					// while a reply of 2550 gives 25 through integer division.
					m.setT_low(o.optInt("t_cklow", m.getT_low() * 100) / 100);
					m.setH_up(o.optInt("h_ckup", m.getH_up() * 100) / 100);
					m.setH_low(o.optInt("h_cklow", m.getH_low() * 100) / 100);
					m.setCkvalid(o.optInt("ckvalid", m.getCkvalid()));
					// Temperature 23.5 and humidity 60 give "23.5℃  60%".
					m.setDevice_state(m.getTemperature() + "℃  " + m.getHumidity() + "%");
				}
			}
		}
		refresh();
	}

	/**
	 * A sensors or outputs list replaces the entries of that kind (keeping the state of those still
	 * there) and the cache, and asks the state of each entry.
	 */
	private void list(JSONObject PL, String key, boolean outputs) throws JSONException {
		// A reply without this list leaves the entries of that kind and their cache untouched.
		JSONArray array = PL.optJSONArray(key);
		if (array == null)
			return;
		// The snapshot is taken before removing, so entries still listed keep their state through
		// entry(), while entries of this kind that are no longer listed leave both the map and the
		// cache.
		Map<String, ZigbeeModle> old = new HashMap<String, ZigbeeModle>(ExcutionManage.deviceMap);
		SharedPreferences.Editor editor = splist.edit();
		for (ZigbeeModle m : old.values()) {
			if (isOutput(m.getDeviceType()) == outputs) {
				ExcutionManage.deviceMap.remove("" + m.getZigbeeMac());
				editor.remove(m.getZigbeeMac());
			}
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Looked up by zigbeeMac in the snapshot: a device whose index changed keeps its
			// state, while a new MAC starts fresh and online.
			ZigbeeModle m = entry(o, old.get(o.getString("zigbeeMac")));
			ExcutionManage.getInstance().addDevice(m);
			editor.putString(m.getZigbeeMac(), o.toString());
			// Outputs are asked at "2.1.1.3.1.0.<index>", type 21 at "2.1.1.3.4.22.<index>" and
			// other sensors at "2.1.1.3.4.20.<index>"; an output at index 2 sends "2.1.1.3.1.0.2".
			// These are the keys parse reads back.
			String state = outputs ? "2.1.1.3.1.0." : m.getDeviceType() == 21 ? "2.1.1.3.4.22." : "2.1.1.3.4.20.";
			ZgwManage.getInstance().sendData(ZigbeeGW.Get_ZigbeeGW(state + m.getIndex(), TEID), null, Mac);
		}
		// The cache is committed once per list, after all removals and additions.
		editor.commit();
	}

	/** Battery and the latest alarm {actAlm:[{SC "set"|"clear", onoff (int or bool), time (s)}]}. */
	private void sensor(ZigbeeModle m, JSONObject o) throws JSONException {
		m.setOnlineStatus(o.optBoolean("onlineStatus", m.isOnlineStatus()));
		m.setBatteryAlm(o.optBoolean("batteryAlm", m.isBatteryAlm()));
		m.setBatteryPercent(o.optInt("batteryPercent", m.getBatteryPercent()));
		// Kept by index for showArmings; a sensor whose reply lacks setActAlmEn keeps the last one
		// seen.
		if (o.has("setActAlmEn")) {
			armings.put(m.getIndex(), o.getJSONObject("setActAlmEn"));
		}
		JSONArray actAlm = o.optJSONArray("actAlm");
		// Only the first actAlm element is read.
		if (actAlm != null && actAlm.length() > 0) {
			JSONObject alarm = actAlm.getJSONObject(0);
			Object onoff = alarm.opt("onoff");
			m.setActAlm(true);
			// SC "set" marks the alarm new; "clear" or any other SC unmarks it.
			m.setNewActAlm("set".equals(alarm.optString("SC")));
			// onoff may come as a boolean, where true gives 1, or as an int; when it is missing,
			// the current value stays.
			m.setOnoff(onoff instanceof Boolean ? ((Boolean) onoff ? 1 : 0) : alarm.optInt("onoff", m.getOnoff()));
			m.setTime(alarm.optLong("time", m.getTime()));
		}
	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		textname = (TextView) findViewById(R.id.zigbee_title);
		howManyDevicesText = (TextView) findViewById(R.id.How_many_devices_text);
		m_listview = (ReFlashListView) findViewById(R.id.zigbee_list);
		textname.setText(name);
		((TextView) findViewById(R.id.tTextName)).setText(getResources().getString(R.string.Intelligent_gateway));
		((ImageView) findViewById(R.id.image_gateway)).setImageResource(R.drawable.gateway);
		// Arming and adding sub-devices have no gateway command here.
		findViewById(R.id.zigbee_ok).setVisibility(View.GONE);
		findViewById(R.id.Gateway_img_add).setVisibility(View.GONE);
		findViewById(R.id.zigbee_linear).setVisibility(View.GONE);
		findViewById(R.id.isempty).setVisibility(View.GONE);
		findViewById(R.id.Gateway_control).setOnClickListener(this);
		// The adapter starts on the current device list; refresh hands it each new list through
		// onDateChange.
		mAdapter = new Zigbee_Equipment_adapter(this, ExcutionManage.getInstance().getDevices());
		m_listview.setAdapter(mAdapter);
		m_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				getData();
			}
		});
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
	}

	private void initTheme() {
		// One theme colour tints the title bar, the gateway row, the gateway icon and the status
		// bar.
		int color = getResources().getColor(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		findViewById(R.id.theme_table).setBackgroundColor(color);
		findViewById(R.id.set_layout).setBackgroundColor(color);
		((ImageView) findViewById(R.id.image_gateway)).setColorFilter(color);
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	private void startProgressDialog(String message) {
		// An open dialog is reused rather than a second one being stacked; the message is set only
		// when the dialog is made.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissing so the next start makes a fresh dialog.
			progressDialog = null;
		}
	}

	/** The gateway row: its settings screens, its arm records and its firmware check. */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.Gateway_control)
			return;
		// Every intent is built before the sheet shows, from gwset as last received; before any
		// settings reply, the opt calls give "" and 0.
		Intent volume = new Intent(this, Zigbee_Volume.class);
		volume.putExtra("device-mac", Mac);
		volume.putExtra("gwlanguage", gwset.optString("gwlanguage"));
		Intent light = new Intent(this, Zigbee_Night_light_Set.class);
		light.putExtra("lgtimer", gwset.optInt("lgtimer"));
		light.putExtra("lgenable", gwset.optInt("lgenable"));
		light.putExtra("lgenable_door", gwset.optInt("lgenable_door"));
		Intent duration = new Intent(this, DurationActivity.class);
		duration.putExtra("device-mac", Mac);
		duration.putExtra("duration", gwset.optInt("betimer"));
		Intent records = new Intent(this, Zigbee_Controldiary.class);
		records.putExtra("gateway-mac", Mac);
		records.putExtra("device-name", textname.getText().toString());
		records.putExtra("device-type", 99);
		records.putExtra("zigbeeMac", Mac);
		// As MoreGrayActivity: a gateway flagged for update (by the cloud's firmware check) opens the update mode.
		Device gateway = DeviceManage.getInstance().getDevice(Mac);
		Intent firmware = new Intent(this, TestFirmwareVersionActivity.class);
		firmware.putExtra("more", gateway.isIsupdevice() ? 2 : 3);
		firmware.putExtra("softwareVerr", gateway.getSoftwareVer());
		firmware.putExtra("Mac", Mac);
		firmware.putExtra("Type", gateway.getDevicetype());
		// screens and labels are paired by position, so both arrays must keep the same order and
		// length.
		Intent[] screens = { volume, light, duration, records, firmware };
		int[] labels = { R.string.zgw_volume, R.string.zgw_night_light, R.string.zgw_alarm_time, R.string.zgw_arm_records,
				R.string.zgw_firmware };
		ActionSheetDialog sheet = new ActionSheetDialog(this).builder().setTitle(textname.getText().toString());
		for (int i = 0; i < screens.length; i++) {
			// Copied to a final local so each listener starts its own intent.
			final Intent screen = screens[i];
			sheet.addSheetItem(getResources().getString(labels[i]), ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							startActivity(screen);
						}
					});
		}
		// The arming item comes last and builds its dialog only when picked, from the arming data
		// held at that moment.
		sheet.addSheetItem(getResources().getString(R.string.zgw_arm_time), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						showArmings();
					}
				});
		sheet.show();
	}

	/**
	 * The arming schedules of the door and motion sensors (AlertSettingAdpter): a row's toggle sends
	 * its schedule on or off, a tap opens Zigbee_Enable_Alarm.
	 */
	private void showArmings() {
		ArrayList<AlertSettingBean> beans = new ArrayList<AlertSettingBean>();
		for (ZigbeeModle m : ExcutionManage.getInstance().getDevices()) {
			// Only device types 17 and 19 are listed.
			if (m.getDeviceType() != 17 && m.getDeviceType() != 19)
				continue;
			// A sensor with no setActAlmEn yet gets defaults: disabled, wkFlag 0x80 and 00:00 for
			// both timers.
			JSONObject set = armings.containsKey(m.getIndex()) ? armings.get(m.getIndex()) : new JSONObject();
			JSONObject t1 = set.optJSONObject("timer1"), t2 = set.optJSONObject("timer2");
			try {
				JSONObject bean = new JSONObject().put("name", m.getName()).put("type", m.getDeviceType())
						.put("index", m.getIndex()).put("enable", set.optBoolean("enable"))
						.put("wkFlag", set.optInt("wkFlag", 0x80)).put("heng", true)
						.put("hour1", t1 == null ? 0 : t1.optInt("hour")).put("min1", t1 == null ? 0 : t1.optInt("min"))
						.put("hour2", t2 == null ? 0 : t2.optInt("hour")).put("min2", t2 == null ? 0 : t2.optInt("min"));
				// The bean is built as JSON and mapped through Gson, so its keys must match
				// AlertSettingBean's field names.
				beans.add(new Gson().fromJson(bean.toString(), AlertSettingBean.class));
			} catch (JSONException e) {
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new AlertSettingAdpter(this, beans));
		new AlertDialog.Builder(this).setTitle(R.string.zgw_arm_time).setView(list).show();
	}
}
