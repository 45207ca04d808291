package com.garbeno.json;

import com.garbeno.bean.addExecutedevice;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Pipe commands of the zigbee gateway (769), in the envelope of Json. Gateway OIDs (2.1.1.3.x):
 * 253 name, 248 settings {gwlanguage, betimer, lgtimer, lgenable, lgenable_door}, 247 voice
 * language, 246 volume, 245 alarm sound time (s), 244 night light, 252 time zone; 4 the sensors
 * [{deviceType, name, zigbeeMac, index}] with 4.20.i the state of sensor i and 4.22.i the readings
 * and thresholds of a THP sensor; 1 the outputs (bulbs, plugs) with 1.30.i.port the on/off of an
 * output port; 3.250 the scenes, 3.250.id.255 the removal of scene id. Sub-device attributes are
 * addressed OID.attribute.index, 253 a name and 255 a removal.
 */
public class ZigbeeGW {

	/** The settings entry, read by the volume and night light screens. */
	public static final String ZIGBEE = "2.1.1.3.248";

	/** Basic info and name, asked when the device list connects. */
	public static String MibGet_ZigbeeGW(String TEID) {
		return Json.get(Json.mgetSN(), TEID, "2.1.1.2.1", "2.1.1.3.253");
	}

	/** Name and sensors. */
	public static String MibGet_ZigbeeGW_Nameand_Include(int sn, String TEID) {
		return Json.get(sn, TEID, "2.1.1.3.253", "2.1.1.3.4");
	}

	/** Name, sensors and outputs. */
	public static String MibGet_ZigbeeGW_Nameand_Includes(int sn, String TEID) {
		return Json.get(sn, TEID, "2.1.1.3.253", "2.1.1.3.4", "2.1.1.3.1");
	}

	/** gmt as "+08" or "+05.3" (sign, hours, quarter hours). */
	public static String MibGet_ZigbeeGW_set_GMT(int sn, String TEID, String gmt) {
		return Json.set(sn, TEID, "2.1.1.3.252", gmt);
	}

	public static String Chage_ZigbeeGW_Name(int sn, String TEID, String name) {
		return Json.set(sn, TEID, "2.1.1.3.253", name);
	}

	public static String MibGet_ZigbeeGW_Sensor_Name(int sn, String TEID, int index, String name) {
		return Json.set(sn, TEID, "2.1.1.3.4.253." + index, name);
	}

	public static String MibGet_ZigbeeGW_Sensor_remove(int sn, String TEID, int index) {
		return Json.set(sn, TEID, "2.1.1.3.4.255." + index, 1);
	}

	public static String MibGet_ZigbeeGW_RGB_rmove(int sn, String TEID, int index) {
		return Json.set(sn, TEID, "2.1.1.3.1.255." + index, 1);
	}

	/** Arms (enable) the sensor's alarm from hour1:min1 to hour2:min2 on the days of wkFlag. */
	public static String MibGet_ZigbeeGW_Sensor_SetActAlmEn(int sn, String TEID, int index, boolean enable, int hour1,
			int min1, int hour2, int min2, int wkFlag) {
		return Json.set(sn, TEID, "2.1.1.3.4.20." + index, Json.obj("setActAlmEn", Json.obj("enable", enable,
				"wkFlag", wkFlag, "timer1", Json.obj("hour", hour1, "min", min1),
				"timer2", Json.obj("hour", hour2, "min", min2))));
	}

	public static String GetScene() {
		return Json.read("2.1.1.3.3.250");
	}

	/**
	 * A new scene in the shape the scene list reads back: started at hour1:min1 on the days of
	 * wkFlag (0: no time, the time fields 255), delayed hour2:min2 (countTime, s), by the input
	 * OID in state onoff (none when OID is ""), switching each of the outputs (keyed by their OID)
	 * to its state; load lists their names as the scene list reads them back.
	 */
	public static String AddScene(String name, int hour1, int min1, int hour2, int min2, int wkFlag, String OID,
			boolean onoff, ArrayList<addExecutedevice> outputs) {
		boolean timed = wkFlag != 0;
		Object[] output = new Object[outputs.size() * 2];
		JSONArray load = new JSONArray();
		for (int i = 0; i < outputs.size(); i++) {
			output[2 * i] = outputs.get(i).getDevicemac();
			output[2 * i + 1] = outputs.get(i).isOnoff();
			load.put(outputs.get(i).getDevicename());
		}
		return Json.write("2.1.1.3.3.250", Json.obj("name", name, "timeEnable", timed ? 1 : 0,
				"countTime", hour2 * 3600 + min2 * 60, "time", Json.obj("month", 255, "day", 255,
						"hour", timed ? hour1 : 255, "min", timed ? min1 : 255, "type", 255, "wkflag", wkFlag),
				"input", OID.length() == 0 ? Json.obj() : Json.obj(OID, onoff), "output", Json.obj(output),
				"load", load));
	}

	/** Runs the scene (2); 1 and 0 switch its timed start on and off. */
	public static String EnableScene(int sceneId, int enable) {
		return Json.write("2.1.1.3.3.250." + sceneId, enable);
	}

	public static String RemoveScene(int sceneId, boolean remove) {
		return Json.write("2.1.1.3.3.250." + sceneId + ".255", remove ? 1 : 0);
	}

	public static String Get_THP(int index) {
		return Json.read("2.1.1.3.4.22." + index);
	}

	/** The thresholds go under the keys the THP reply carries; ckvalid 1 arms them. */
	public static String Set_THP(int index, int t_ckup, int t_cklow, int h_ckup, int h_cklow, int ckvalid) {
		return Json.write("2.1.1.3.4.22." + index, Json.obj("t_ckup", t_ckup, "t_cklow", t_cklow,
				"h_ckup", h_ckup, "h_cklow", h_cklow, "ckvalid", ckvalid));
	}

	public static String Get_ZigbeeGW(String OID, String TEID) {
		return Json.get(Json.mgetSN(), TEID, OID);
	}

	/** Port 1 is the relay; on is sent as 1, off as 0, as the gateway reports it. */
	public static String SetZigbeeGW_Plug(int index, int port, boolean onoff) {
		return Json.write("2.1.1.3.1.30." + index + "." + port, onoff ? 1 : 0);
	}

	public static String SetZigbeeGW_Sound(int volume) {
		return Json.write("2.1.1.3.246", volume);
	}

	public static String SetZigbeeGW_Sound_time(int seconds) {
		return Json.write("2.1.1.3.245", seconds);
	}

	/** "CN" or "US". */
	public static String SetZigbeeGW_language(String language) {
		return Json.write("2.1.1.3.247", language);
	}

	/** The light stays on for seconds; the two flags go as 1/0. */
	public static String SetZigbeeGW_light_time(int seconds, boolean lgenable, boolean lgenable_door) {
		return Json.write("2.1.1.3.244", Json.obj("lgtimer", seconds, "lgenable", lgenable ? 1 : 0,
				"lgenable_door", lgenable_door ? 1 : 0));
	}
}
