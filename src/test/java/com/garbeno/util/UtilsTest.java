/*
 * Exercises the static helpers of Utils. They turn gateway alarm keys into a type number, an alarm
 * name, display text and an icon, and week flags into day labels. They also turn cloud records
 * into Device objects, alarms into notifications and HTTP errors into toasts. Robolectric supplies
 * the application context, and the expected values come from its string and drawable resources.
 * The subscribe test clears the shared DeviceManage singleton first, because whether a MAC is
 * already known decides the result.
 */
package com.garbeno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;

import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Expected texts are read from the same resources the code uses, so the checks follow whatever
	 * strings the build holds.
	 */
	private String s(int id) {
		return ctx.getString(id);
	}

	/**
	 * Feeds a key through GetAlarm and Gettype into Alarm, the same split the first test checks
	 * piece by piece.
	 */
	private String alarm(String key) {
		return Utils.Alarm(ctx, Utils.GetAlarm(key), Utils.Gettype(key));
	}

	@Test
	public void alarmKeySplitsIntoTypeAndAlarm() {
		// The number after the last underscore is the type, and the rest with underscores removed
		// is the alarm name: Fault_O_1044 gives 1044 and FaultO.
		assertEquals(1044, Utils.Gettype("Fault_O_1044"));
		assertEquals("FaultO", Utils.GetAlarm("Fault_O_1044"));
		assertEquals(17, Utils.Gettype("ALRMING_17"));
		assertEquals("TAMPERALARM", Utils.GetAlarm("TAMPER_ALARM_18"));
		assertEquals(0, Utils.Gettype("HOME_ARM_0"));
		assertEquals(2000, Utils.Gettype("true_2000"));
		// switch records are type 68, other keys without a number type 0
		assertEquals(68, Utils.Gettype("true"));
		assertEquals(68, Utils.Gettype("Timing_false"));
		assertEquals("Timing", Utils.GetAlarm("Timing_false"));
		assertEquals("false", Utils.GetAlarm("false"));
		assertEquals(0, Utils.Gettype("isonline"));
	}

	@Test
	public void sensorAlarmTextFollowsStateAndTamper() {
		// Type 17 reads as open with ALRMING and as closed with ALRM_RESUME.
		assertEquals(s(R.string.Doors_or_windows_open), alarm("ALRMING_17"));
		assertEquals(s(R.string.Doors_or_windows_closed), alarm("ALRM_RESUME_17"));
		// A TAMPER key puts the Tamper text in brackets after the sensor text of its type; 18 and
		// 19 name different sensors whether the key is an alarm or a resume.
		assertEquals(s(R.string.Water_immersion) + "(" + s(R.string.Tamper) + ")", alarm("TAMPER_ALARM_18"));
		assertEquals(s(R.string.No_one_passes) + "(" + s(R.string.Tamper) + ")", alarm("TAMPER_RESUME_19"));
		assertEquals(s(R.string.co_alarm), alarm("ALRMING_24"));
		assertEquals(s(R.string.Sos_alarm), alarm("ALRMING_49"));
	}

	@Test
	public void deviceAlarmTextPerType() {
		assertEquals(s(R.string.Out_alert), alarm("ARM_0"));
		assertEquals(s(R.string.At_home), alarm("HOME_ARM_0"));
		assertEquals(s(R.string.DeviceDisarm), alarm("DISARM_0"));
		assertEquals(s(R.string.Gas_Fault), alarm("Fault_S_1044"));
		assertEquals(s(R.string.Gas_Serious), alarm("GAS_H_1044"));
		assertEquals(s(R.string.Gas_Normal), alarm("GAS_N_1044"));
		assertEquals(s(R.string.TemperatureAlarm), alarm("tempup_100"));
		assertEquals(s(R.string.Heavypollution), alarm("TOVC_H_1043"));
		assertEquals(s(R.string.airpmw5), alarm("PM25_1043"));
		assertEquals(s(R.string.Low_power_tips), alarm("LowPower_1043"));
		assertEquals(s(R.string.Noalarm), alarm("TH_OK_21"));
		// A key naming several faults gives their texts joined by single spaces.
		assertEquals(s(R.string.Power_Over) + " " + s(R.string.Current_Over) + " " + s(R.string.Voltage_Over),
				alarm("Power_Currentvoltage_1042"));
		assertEquals(s(R.string.Voltage_Over), alarm("Voltage_1042"));
		assertEquals(s(R.string.Gateway_Online), alarm("true_2000"));
		assertEquals(s(R.string.poweroff), alarm("false"));
		// a key with no text of its own is shown as it is
		assertEquals("Manually", alarm("Manually_true"));
		// The icon depends on both the alarm and the type: false with 2000 gives the power-off
		// drawable, and ALRMING with 17 gives the door sensor's.
		assertEquals(R.drawable.poweroff, Utils.setIamgDevice(ctx, "false", 2000));
		assertEquals(R.drawable.zigbeemagnetometer, Utils.setIamgDevice(ctx, "ALRMING", 17));
	}

	@Test
	public void weekFlagLabels() {
		// 0x81 is the repeat bit 0x80 plus Monday 0x01.
		assertEquals(s(R.string.Monday), Utils.getwk(ctx, 0x81));
		// 0xC3 = 0x80 + 0x40 + 0x02 + 0x01 names Sunday, Tuesday and Monday, listed Monday first.
		assertEquals(s(R.string.Monday) + " " + s(R.string.Tuesday) + " " + s(R.string.Sunday), Utils.getwk(ctx, 0xC3));
		// 0xFF sets all seven day bits and reads as every day.
		assertEquals(s(R.string.everyday), Utils.getwk(ctx, 0xFF));
		assertEquals(s(R.string.PerformOnce), Utils.getwk(ctx, 0x80));
		// 0x03 names Monday and Tuesday but lacks 0x80, and still reads as once, like 0x80 alone.
		assertEquals(s(R.string.PerformOnce), Utils.getwk(ctx, 0x03));
	}

	@Test
	public void productIdAndSubscribedDevice() throws Exception {
		// Type 1044 maps to the gas product; type 5 falls back to the default product.
		assertEquals(Constants.GAS_PRODUCTID, Utils.getPID(1044));
		assertEquals(Constants.PRODUCTID, Utils.getPID(5));
		// Cleared so that AABB is unknown and a new Device is built.
		DeviceManage.getInstance().clearAllDevice();
		Device d = Utils.Subscribetodevice(new JSONObject(
				"{\"id\":7,\"mac\":\"AABB\",\"product_id\":\"" + Constants.Zigbee_PRODUCTID + "\",\"name\":\"\"}"));
		// A new device of the Zigbee product gets type 0x0301, and its empty name is replaced by
		// its MAC.
		assertEquals(0x0301, d.getDevicetype());
		assertEquals("AABB", d.getDevicename());
		assertEquals(7, d.getDeviceId());
		// a known device keeps its name and key and takes the cloud id
		Device known = new Device(XlinkAgent.JsonToDevice(new JSONObject(
				"{\"device\":{\"macAddress\":\"CCDD\",\"accessKey\":55},\"protocol\":1}")));
		known.setDevicename("hall");
		DeviceManage.getInstance().addDevice(known);
		// The record's name x and gas product do not override the registered device, and the same
		// object comes back.
		Device again = Utils.Subscribetodevice(new JSONObject(
				"{\"id\":9,\"mac\":\"CCDD\",\"product_id\":\"" + Constants.GAS_PRODUCTID + "\",\"name\":\"x\"}"));
		assertSame(known, again);
		assertEquals("hall", again.getDevicename());
		assertEquals(9, again.getDeviceId());
		assertEquals(55, again.getAccessKey());
		assertEquals(1, again.getVersion());
	}

	@Test
	public void alarmNotificationOpensDiaryWithChosenSound() {
		// Ids 3 and 4 let each notification be fetched alone. The second one, naming message.mp3,
		// ends up with no sound.
		Utils.CreateInform(ctx, "Hall", "12:00 smoke", 3, "Hall", 20, "GWMAC", "ZMAC", "alarm_lowpower.mp3");
		Utils.CreateInform(ctx, "Plug", "over", 4, "Plug", 1042, "PMAC", "", "message.mp3");
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("Hall", shadowOf(n).getContentTitle());
		// The sound file name, without its extension, resolves to a raw resource id inside an
		// android.resource URI.
		assertEquals("android.resource://" + ctx.getPackageName() + "/" + R.raw.alarm_lowpower, n.sound.toString());
		assertNull(shadowOf(nm).getNotification(4).sound);
		// Tapping opens the diary screen, with the device type and both MACs as extras.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.garbeno.zigbee.Zigbee_Controldiary", tap.getComponent().getClassName());
		assertEquals(20, tap.getIntExtra("device-type", 0));
		assertEquals("GWMAC", tap.getStringExtra("gateway-mac"));
		assertEquals("ZMAC", tap.getStringExtra("zigbeeMac"));
	}

	@Test
	public void cloudErrorsShowTheirReason() {
		// Status 0 with no body gives the operator-fault text.
		Utils.showHttpConstant(ctx, 0, null);
		assertEquals(s(R.string.net_error_operator_fault), ShadowToast.getTextOfLatestToast());
		// A 400 whose JSON error code is 4001005 gives the phone-in-use text. A body that is not
		// JSON falls back to the generic operator error.
		Utils.showHttpConstant(ctx, 400, "{\"error\":{\"code\":4001005}}");
		assertEquals(s(R.string.phone_used), ShadowToast.getTextOfLatestToast());
		Utils.showHttpConstant(ctx, 400, "not json");
		assertEquals(s(R.string.operator_error), ShadowToast.getTextOfLatestToast());
	}
}
