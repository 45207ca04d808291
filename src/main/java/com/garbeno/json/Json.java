package com.garbeno.json;

import com.evtera.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Random;

/**
 * Pipe commands of the WiFi plugs (1041 with its USB port, 1042 metering plug), and the envelope
 * every device command shares: {"SN":..,"CID":..,"SID":..,"TEID":..,"PL":{..}}. A read (CID 30021)
 * lists its OIDs in "PL":{"OID":[..]}; a write (CID 30011) puts "PL":{OID:value}. The device
 * answers under "PL" with the same OIDs. Builders that take no TEID use the appid, as GasJson.
 *
 * Plug OIDs: 2.1.1.2.1 basic info {softwareVer,type}, 2.1.1.2.2 timers, 2.1.1.2.3 countdown;
 * 2.1.1.4.1 switch, .2 power, .3 current, .4 voltage, .5 USB switch, .6 firmware update, .7 energy,
 * .253 name.
 */
public class Json {

	private static final int READ = 30021;
	private static final int WRITE = 30011;

	private static final String TIMER = "2.1.1.2.2";
	private static final String COUNTDOWN = "2.1.1.2.3";

	private static int SN = 0;
	/** One session id for the life of the process. */
	private static final int SID = new Random().nextInt(Integer.MAX_VALUE);

	/** The next sequence number; each command gets its own. */
	public static synchronized int mgetSN() {
		return ++SN;
	}

	public static int getSNn() {
		return mgetSN();
	}

	public static int getSIDD() {
		return SID;
	}

	static String teid() {
		return MyApp.getApp().getAppid() + "";
	}

	/** Key/value pairs in order into one object. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	static String send(int sn, int cid, String TEID, JSONObject pl) {
		return obj("SN", sn, "CID", cid, "SID", getSIDD(), "TEID", TEID, "PL", pl).toString();
	}

	static String get(int sn, String TEID, String... oids) {
		return send(sn, READ, TEID, obj("OID", new JSONArray(Arrays.asList(oids))));
	}

	static String set(int sn, String TEID, Object... kv) {
		return send(sn, WRITE, TEID, obj(kv));
	}

	/** A read with the next SN and the appid. */
	static String read(String... oids) {
		return get(mgetSN(), teid(), oids);
	}

	/** A write with the next SN and the appid. */
	static String write(Object... kv) {
		return set(mgetSN(), teid(), kv);
	}

	/** Switch state and power, for the metering plug screen. */
	public static String MibGet_SmartPlug() {
		return read("2.1.1.4.1", "2.1.1.4.2");
	}

	/** Basic info, switch, USB switch and name, asked when the device list connects. */
	public static String MibGet_SmartPlug(String TEID) {
		return get(mgetSN(), TEID, "2.1.1.2.1", "2.1.1.4.1", "2.1.1.4.5", "2.1.1.4.253");
	}

	/** Power, current, voltage and energy. */
	public static String MibGet_SmartPlug_PVC() {
		return read("2.1.1.4.2", "2.1.1.4.3", "2.1.1.4.4", "2.1.1.4.7");
	}

	public static String MibGet_basiclnfo(int sn, String TEID) {
		return get(sn, TEID, "2.1.1.2.1");
	}

	public static String SmartPlug_On(int sn, String TEID) {
		return set(sn, TEID, "2.1.1.4.1", true);
	}

	public static String SmartPlug_Off(int sn, String TEID) {
		return set(sn, TEID, "2.1.1.4.1", false);
	}

	public static String SmartPlugUSBONOFF(int sn, String TEID, boolean onoff) {
		return set(sn, TEID, "2.1.1.4.5", onoff);
	}

	public static String Chage_SmartPlug_Name(int sn, String TEID, String name) {
		return set(sn, TEID, "2.1.1.4.253", name);
	}

	/** Firmware update state: 2 starts the update, 666 declines it. */
	public static String SmartPlug_updata(int sn, String TEID, int update) {
		return set(sn, TEID, "2.1.1.4.6", update);
	}

	public static String SmartPlug_Get_Countdown(int sn, String TEID) {
		return get(sn, TEID, COUNTDOWN);
	}

	/**
	 * A countdown is {"leftTime":seconds,"PL":{state key:state}}: when it runs out the port goes to
	 * the state.
	 */
	private static String countdown(int sn, String TEID, int seconds, String key, boolean onoff) {
		return set(sn, TEID, COUNTDOWN, obj("leftTime", seconds, "PL", obj(key, onoff)));
	}

	public static String SmartPlug_CountDown_ON(int sn, String TEID, int seconds) {
		return countdown(sn, TEID, seconds, "onoff", true);
	}

	public static String SmartPlug_CountDown_OFF(int sn, String TEID, int seconds) {
		return countdown(sn, TEID, seconds, "onoff", false);
	}

	public static String USBCountDown_ONOFF(int sn, String TEID, int seconds, boolean onoff) {
		return countdown(sn, TEID, seconds, "usbonoff", onoff);
	}

	/** A power countdown with no time left. */
	public static String Remove_CountDown(int sn, String TEID) {
		return countdown(sn, TEID, 0, "onoff", false);
	}

	public static String SmartPlug_Get_Timer(int sn, String TEID) {
		return get(sn, TEID, TIMER);
	}

	public static String SmartPlug_Enable(int sn, String TEID, int timerId, boolean enable) {
		return set(sn, TEID, TIMER, obj("timerId", timerId, "enable", enable));
	}

	public static String SmartPlug_Remove_Timer(int sn, String TEID, int timerId) {
		return set(sn, TEID, TIMER, obj("timerId", timerId, "remove", true));
	}

	/**
	 * One timer entry as the timer list holds it: {timerId, enable, timerCmd:{type "week"|"single",
	 * timerFlag 1|2, wkFlag (week), timer1:{[month, day,] hour, min, PL:{onoff 1|0}}, timer2}}.
	 */
	private static String timer(int sn, String TEID, int timerId, JSONObject timerCmd) {
		return set(sn, TEID, TIMER, obj("timerId", timerId, "enable", true, "timerCmd", timerCmd));
	}

	private static JSONObject time(int hour, int min, boolean onoff) {
		return obj("hour", hour, "min", min, "PL", obj("onoff", onoff ? 1 : 0));
	}

	private static JSONObject date(int month, int day, int hour, int min, boolean onoff) {
		return obj("month", month, "day", day, "hour", hour, "min", min, "PL", obj("onoff", onoff ? 1 : 0));
	}

	public static String SmartPlug_TimeTable_timeCmd_week_timeFlag1(int sn, String TEID, int wkFlag, int hour, int min,
			boolean onoff, int timerId) {
		return timer(sn, TEID, timerId, obj("type", "week", "timerFlag", 1, "wkFlag", wkFlag,
				"timer1", time(hour, min, onoff)));
	}

	/** On at hour1:min1, off at hour2:min2. */
	public static String SmartPlug_TimeTable_timeCmd_week_timeFlag2(int sn, String TEID, int wkFlag, int hour1, int min1,
			int hour2, int min2, int timerId) {
		return timer(sn, TEID, timerId, obj("type", "week", "timerFlag", 2, "wkFlag", wkFlag,
				"timer1", time(hour1, min1, true), "timer2", time(hour2, min2, false)));
	}

	public static String SmartPlug_TimeTable_timeCmd_single_timeFlag1(int sn, String TEID, int month, int day, int hour,
			int min, boolean onoff, int timerId) {
		return timer(sn, TEID, timerId, obj("type", "single", "timerFlag", 1,
				"timer1", date(month, day, hour, min, onoff)));
	}

	public static String SmartPlug_TimeTable_timeCmd_single_timeFlag2(int sn, String TEID, int month1, int day1,
			int hour1, int min1, int month2, int day2, int hour2, int min2, int timerId) {
		return timer(sn, TEID, timerId, obj("type", "single", "timerFlag", 2,
				"timer1", date(month1, day1, hour1, min1, true), "timer2", date(month2, day2, hour2, min2, false)));
	}
}
