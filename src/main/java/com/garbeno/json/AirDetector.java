package com.garbeno.json;

/**
 * Pipe commands of the WiFi air detector (1043), in the envelope of Json. Its OIDs (2.1.1.7.x), as
 * the air screens read them: 253 name, 248 settings {language, istmpec}, 247 voice language
 * "CN"|"US", 250 temperature unit (1 = F), 24 temperature alarm {t_ckup, t_cklow, t_ckvalid_up,
 * t_ckvalid_low} and 25 humidity alarm {h_ckup, h_cklow, h_ckvalid_up, h_ckvalid_low}, the limits in
 * hundredths.
 */
public class AirDetector {

	/** Name and basic info. */
	public static String GetDeviceMessage() {
		return Json.read("2.1.1.7.253", "2.1.1.2.1");
	}

	/** Reads 2.1.1.7.oid. */
	public static String GetAirMessage(int oid) {
		return Json.read("2.1.1.7." + oid);
	}

	/** Writes value to 2.1.1.7.oid. */
	public static String SetAirMessage(int oid, int value) {
		return Json.write("2.1.1.7." + oid, value);
	}

	public static String GetTHPAlarm() {
		return Json.read("2.1.1.7.24", "2.1.1.7.25");
	}

	public static String SetAirTEMP(int t_ckup, int t_cklow, int t_ckvalid_up, int t_ckvalid_low) {
		return Json.write("2.1.1.7.24", Json.obj("t_ckup", t_ckup, "t_cklow", t_cklow,
				"t_ckvalid_up", t_ckvalid_up, "t_ckvalid_low", t_ckvalid_low));
	}

	public static String SetAirHUMP(int h_ckup, int h_cklow, int h_ckvalid_up, int h_ckvalid_low) {
		return Json.write("2.1.1.7.25", Json.obj("h_ckup", h_ckup, "h_cklow", h_cklow,
				"h_ckvalid_up", h_ckvalid_up, "h_ckvalid_low", h_ckvalid_low));
	}

	public static String SetAirLanguage(String language) {
		return Json.write("2.1.1.7.247", language);
	}

	public static String SetAirName(String name) {
		return Json.write("2.1.1.7.253", name);
	}
}
