package com.garbeno.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.evtera.MyApp;
import com.garbeno.AlarmActivity;
import com.garbeno.MessagingActivity;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.zigbee.Zigbee_Controldiary;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 工具类：报警文字、通知、设备类型等
 *
 * Alarm keys (body_loc_key) read "<ALARM>_<TYPE>": the type code is the number after the last
 * "_", the alarm is what stands before it with its "_" removed. "Fault_S_1044" is alarm "FaultS"
 * of type 1044 (gas detector), "ALRMING_17" alarm "ALRMING" of type 17 (door sensor). A switch
 * record ("true", "false", "Timing_true") is type 68; a key without a number is type 0.
 */
public class Utils {
	/**
	 * Type of a switch record ("true", "Timing_false").
	 */
	private static final int TYPE_SWITCH = 68;
	private static final String ACTION_SEND_SCENE = "SEND_SCENE";
	private static final String CHANNEL_ID = "alarm";
	private static long lastClickTime;

	/**
	 * The device type code of an alarm key: the number after the last "_"; 68 for a switch record
	 * ending in true or false; 0 otherwise. "TH_OK_21" gives 21, "ARM_0" and "abc" give 0.
	 */
	public static int Gettype(String loc_key) {
		String last = loc_key.substring(loc_key.lastIndexOf('_') + 1);
		try {
			return Integer.parseInt(last);
		} catch (NumberFormatException e) {
			return last.equals("true") || last.equals("false") ? TYPE_SWITCH : 0;
		}
	}

	/**
	 * The alarm part of a key: what stands before the last "_", without "_". "Fault_O_1044" gives
	 * "FaultO", "Timing_true" gives "Timing", a key without "_" is returned as it is.
	 */
	public static String GetAlarm(String loc_key) {
		int i = loc_key.lastIndexOf('_');
		return i < 0 ? loc_key : loc_key.substring(0, i).replace("_", "");
	}

	/**
	 * The text shown for an alarm (see GetAlarm) of a device type (see Gettype). An alarm with no
	 * text of its own is shown as it is.
	 */
	public static String Alarm(Context context, String alarm, int type) {
		int id = alarmText(alarm, type);
		if (id != 0) {
			return context.getString(id);
		}
		if (type == 1042) {// 计量插座：Power、Current、Voltage 及其组合，如 "PowerCurrent"
			String text = "";
			if (alarm.contains("Power")) text += context.getString(R.string.Power_Over) + " ";
			if (alarm.contains("Current")) text += context.getString(R.string.Current_Over) + " ";
			if (alarm.contains("oltage")) text += context.getString(R.string.Voltage_Over) + " ";
			if (text.length() > 0) return text.trim();
		}
		int on = sensorText(type, true);
		if (on != 0) {
			int off = sensorText(type, false);
			if (alarm.equals("ALRMING")) {
				return context.getString(on);
			} else if (alarm.equals("ALRMRESUME")) {
				return context.getString(off);
			} else if (alarm.equals("TAMPERALARM")) {
				return context.getString(on) + "(" + context.getString(R.string.Tamper) + ")";
			} else if (alarm.equals("TAMPERRESUME")) {
				return context.getString(off) + "(" + context.getString(R.string.Tamper) + ")";
			}
		}
		return alarm;
	}

	private static int alarmText(String alarm, int type) {
		if (alarm.equals("LowPower")) {
			return R.string.Low_power_tips;
		}
		if (alarm.startsWith("temp")) {
			return R.string.TemperatureAlarm;
		}
		switch (type) {
			case 0:// 网关布防撤防
				if (alarm.equals("ARM")) return R.string.Out_alert;
				if (alarm.equals("HOMEARM")) return R.string.At_home;
				if (alarm.equals("DISARM")) return R.string.DeviceDisarm;
				break;
			case 21:// 温湿度
				return alarm.equals("THOK") ? R.string.Noalarm : R.string.TemperatureAlarm;
			case TYPE_SWITCH:// 开关记录
				if (alarm.equals("true")) return R.string.poweron;
				if (alarm.equals("false")) return R.string.poweroff;
				break;
			case 2000:// 在线记录
				if (alarm.equals("true")) return R.string.Gateway_Online;
				if (alarm.equals("false")) return R.string.Equipment_offline;
				break;
			case 1043:// 空气盒子
				if (alarm.equals("TOVCH")) return R.string.Heavypollution;
				if (alarm.equals("TOVCS")) return R.string.Mildpollution;
				if (alarm.equals("PM25")) return R.string.airpmw5;
				if (alarm.equals("PM10")) return R.string.airpmw10s;
				if (alarm.equals("CHCO")) return R.string.airchco;
				if (alarm.startsWith("hum")) return R.string.Humidity;
				break;
			case 1044:// 燃气
				if (alarm.equals("GASH")) return R.string.Gas_Serious;
				if (alarm.equals("GASS")) return R.string.Gas_Slight;
				if (alarm.equals("GASN")) return R.string.Gas_Normal;
				if (alarm.startsWith("Fault")) return R.string.Gas_Fault;
				break;
		}
		return 0;
	}

	/**
	 * The alarm (or normal) state text of a zigbee sensor type, as the device list shows it; 0 for
	 * a type that is not such a sensor.
	 */
	private static int sensorText(int type, boolean alarm) {
		switch (type) {
			case 17:// 门磁
				return alarm ? R.string.Doors_or_windows_open : R.string.Doors_or_windows_closed;
			case 18:// 水浸
				return alarm ? R.string.Water_immersion : R.string.Water_level_recovery;
			case 19:// 人体
				return alarm ? R.string.Someone_passing_by : R.string.No_one_passes;
			case 20:// 烟感
				return alarm ? R.string.Smoke : R.string.No_smoke;
			case 22:// 有毒气体
				return alarm ? R.string.Gas_sensing_alarm : R.string.Gas_sensing_normal;
			case 24:// CO
				return alarm ? R.string.co_alarm : R.string.co_normal;
			case 49:// SOS
			case 50:// 门口机
				return alarm ? R.string.Sos_alarm : R.string.Sos;
		}
		return 0;
	}

	/**
	 * The icon of an alarm row by device type; switch and online records show on or off.
	 */
	public static int setIamgDevice(Context context, String alarm, int type) {
		switch (type) {
			case 0:
				return R.drawable.gateway;
			case 1:
				return R.drawable.smartlight_on;
			case 17:
				return R.drawable.zigbeemagnetometer;
			case 18:
				return R.drawable.device_list_intelligent_water;
			case 19:
				return R.drawable.zigbee_infra;
			case 20:
				return R.drawable.device_list_intelligent_smoke;
			case 21:
				return R.drawable.device_list_intelligent_temperature;
			case 22:
				return R.drawable.device_list_intelligent_qiti;
			case 24:
				return R.drawable.device_list_intelligent_co;
			case 49:
				return R.drawable.device_list_intelligent_sos;
			case 50:
				return R.drawable.device_list_intelligent_sw;
			case 67:
			case 1041:
				return R.drawable.device_list_intelligent_plugin;
			case TYPE_SWITCH:
			case 2000:
				if (alarm.equals("true")) return R.drawable.poweron;
				if (alarm.equals("false")) return R.drawable.poweroff;
				return R.drawable.device_list_intelligent_m_plugin;
			case 1042:
				return R.drawable.device_list_intelligent_m_plugin;
			case 1043:
				return R.drawable.device_list_intelligent_air;
			case 1044:
				return R.drawable.device_list_router_gas;
			case 100:
				return R.drawable.device_list_rc;
		}
		return R.drawable.ic_launcher;
	}

	/**
	 * The days of a weekly flag: bit 7 (0x80) marks a repeat, bits 0..6 are Monday..Sunday.
	 * 0xFF is every day; a flag with no day, or without bit 7, runs once. Days are joined by " ",
	 * e.g. 0x83 gives Monday and Tuesday.
	 */
	public static String getwk(Context context, int wkflag) {
		int days = wkflag - 0x80;
		if (days <= 0 || days > 0x7F) {
			return context.getString(R.string.PerformOnce);
		}
		if (days == 0x7F) {
			return context.getString(R.string.everyday);
		}
		int[] names = {R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
				R.string.Friday, R.string.Saturday, R.string.Sunday};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((days & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(context.getString(names[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * The product id of a device type; unknown types get the generic one.
	 */
	public static String getPID(int type) {
		switch (type) {
			case 0x0411:
				return Constants.Socket_PRODUCTID;
			case 0x0412:
				return Constants.Metering_Socket_PRODUCTID;
			case 0x0301:
				return Constants.Zigbee_PRODUCTID;
			case 0x0413:
				return Constants.AIR_PRODUCTID;
			case 0x0064:
				return Constants.REMOTE_PRODUCTID;
			case 0x0414:
				return Constants.GAS_PRODUCTID;
		}
		return Constants.PRODUCTID;
	}

	/**
	 * A device of the cloud's subscription list {id, mac, product_id, name}. A device already known
	 * by its MAC keeps its state, key and protocol and takes the cloud id; a new one gets the type
	 * of its product id, the cloud name (or the MAC when unnamed) and protocol 2.
	 */
	public static Device Subscribetodevice(JSONObject json) throws JSONException {
		String mac = json.getString("mac");
		String pid = json.getString("product_id");
		Device old = DeviceManage.getInstance().getDevice(mac);
		JSONObject d = new JSONObject();
		d.put("macAddress", mac);
		d.put("productId", pid);
		d.put("deviceId", json.getInt("id"));
		d.put("accessKey", old == null ? 0 : old.getAccessKey());
		JSONObject obj = new JSONObject();
		obj.put("device", d);
		obj.put("protocol", old == null ? 2 : old.getVersion());
		XDevice xDevice = XlinkAgent.JsonToDevice(obj);
		if (old != null) {
			old.setxDevice(xDevice);
			return old;
		}
		Device device = new Device(xDevice);
		for (int type : new int[]{0x0411, 0x0412, 0x0301, 0x0413, 0x0064, 0x0414}) {
			if (getPID(type).equals(pid)) {
				device.setDevicetype(type);
			}
		}
		String name = json.optString("name");
		device.setDevicename(name.length() == 0 ? mac : name);
		return device;
	}

	/**
	 * The cloud ids of all known devices.
	 */
	public static JSONArray getdeviceid() {
		JSONArray ids = new JSONArray();
		ArrayList<Device> devices = DeviceManage.getInstance().getDevices();
		for (int i = 0; i < devices.size(); i++) {
			ids.put(devices.get(i).getDeviceId());
		}
		return ids;
	}

	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	public static boolean isEmial(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True when less than 500 ms passed since the last accepted click; a repeat is not accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static float dip2px(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void sleepThread(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Shows the reason of a failed cloud request: no answer (status 0) is a network fault, a
	 * body {"error":{"code":n}} names the fault.
	 */
	public static void showHttpConstant(Context context, int status, String body) {
		int text = R.string.operator_error;
		if (status == 0) {
			text = R.string.net_error_operator_fault;
		} else {
			try {
				switch (new JSONObject(body).getJSONObject("error").getInt("code")) {
					case 4001003:
						text = R.string.vfcode_timeout;
						break;
					case 4001004:
						text = R.string.vfcode_error;
						break;
					case 4001005:
						text = R.string.phone_used;
						break;
					case 4001006:
					case 4001096:
						text = R.string.email_used;
						break;
				}
			} catch (Exception e) {
			}
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Registers a receiver for the app's own broadcasts, which no other app can send to it: it is
	 * not exported from Android 13 on, and needs the app's own signature permission before that.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.INTERNAL", null);
		}
	}

	/**
	 * True when no screen of the app is in front.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static Notification.Builder builder(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.Alerts), NotificationManager.IMPORTANCE_HIGH));
			return new Notification.Builder(context, CHANNEL_ID);
		}
		return new Notification.Builder(context);
	}

	private static void notify(Context context, int id, Notification notification) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	private static int piFlags() {
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}

	/**
	 * A device-share invitation; a tap opens the invitation list.
	 */
	public static void showNotification(Context context, String invite_code, String device_id, int messageId) {
		Intent intent = new Intent(context, MessagingActivity.class);
		intent.putExtra("invite_code", invite_code);
		intent.putExtra("device_id", device_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, messageId, intent, piFlags());
		notify(context, messageId, builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.share_device))
				.setContentText(context.getString(R.string.deviceid) + ":" + device_id)
				.setContentIntent(pi).setAutoCancel(true).build());
	}

	/**
	 * An alarm from the cloud as a system notification. A tap opens the device's alarm diary.
	 * The push's sound "message.mp3" is the phone's own; a "lowpower" sound plays the low-power
	 * tone and any other the alarm tone.
	 */
	public static void CreateInform(Context context, String title, String text, int messageId, String name,
									int type, String mac, String zigbeeMac, String sound) {
		Intent intent = new Intent(context, Zigbee_Controldiary.class);
		intent.putExtra("device-name", name);
		intent.putExtra("device-type", type);
		intent.putExtra("gateway-mac", mac);
		intent.putExtra("zigbeeMac", zigbeeMac);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, messageId, intent, piFlags());
		Notification.Builder b = builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(title).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pi).setAutoCancel(true);
		// the vibration and sound switches of the settings (SetupActivity)
		SharePreferenceUtil settings = MyApp.getApp().getSpUtil();
		if (settings.isAllowVibrate()) {
			b.setVibrate(new long[]{100, 1000, 300, 1000});
		}
		if (!settings.isAllowVoice()) {
			b.setDefaults(Notification.DEFAULT_LIGHTS);
		} else if (sound == null || sound.equals("message.mp3")) {
			b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		} else {
			int raw = sound.contains("lowpower") ? R.raw.alarm_lowpower : R.raw.alarm_smoke;
			b.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + raw));
		}
		notify(context, messageId, b.build());
	}

	/**
	 * An alarm while the app is in front: opens the alarm screen.
	 */
	public static void ShowDialog(String name, String alarmText, int type, String time, String mac,
								  String devName, String zigbeeMac, String loc_key, String sound) {
		Context context = MyApp.getApp();
		Intent intent = new Intent(context, AlarmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("alarm_name", name);
		intent.putExtra("alarm_text", alarmText);
		intent.putExtra("alarm_type", type);
		intent.putExtra("Timer", time);
		intent.putExtra("GatewayMac", mac);
		intent.putExtra("GatewayName", devName);
		intent.putExtra("zigbeeMac", zigbeeMac);
		intent.putExtra("Body_loc_key", loc_key);
		intent.putExtra("sound", sound);
		context.startActivity(intent);
	}

	/**
	 * A lasting notification for a gateway scene; a tap sends SEND_SCENE with "device-mac" and
	 * "scene-sceneID", which runs the scene.
	 */
	public static void ShowSceneNotification(String gwName, String sceneName, String gwMac, int sceneId, int id) {
		Context context = MyApp.getApp();
		Intent intent = new Intent(ACTION_SEND_SCENE).setPackage(context.getPackageName());
		intent.putExtra("device-mac", gwMac);
		intent.putExtra("scene-sceneID", sceneId);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, piFlags());
		notify(context, id, builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(sceneName).setContentText(gwName)
				.setContentIntent(pi).setOngoing(true).build());
	}

	public static void CeancleSceneNotification(int id) {
		((NotificationManager) MyApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
