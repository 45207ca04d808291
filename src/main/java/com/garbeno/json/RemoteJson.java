package com.garbeno.json;

import org.json.JSONArray;

/**
 * Pipe commands of the IR remote hub (100), in the envelope of Json. Its OIDs (2.1.1.8.x): 253 name,
 * 240 temperature {temp}, 24 temperature alarm {t_ckup, t_cklow, t_ckvalid_up, t_ckvalid_low},
 * 4.20 an IR code to send, 254 learning (answered with {isSuccess, code, zip}). Commands about one
 * virtual remote carry its "objectId" beside the OID in "PL", and the hub answers the same way.
 */
public class RemoteJson {

	/** Name and basic info. */
	public static String GetDeviceMessage() {
		return Json.read("2.1.1.8.253", "2.1.1.2.1");
	}

	public static String GetTemp() {
		return Json.read("2.1.1.8.240");
	}

	public static String GetRCTempAlarm() {
		return Json.read("2.1.1.8.24");
	}

	public static String SetRCTempAlarm(int t_ckup, int t_cklow, int t_ckvalid_up, int t_ckvalid_low) {
		return Json.write("2.1.1.8.24", Json.obj("t_ckup", t_ckup, "t_cklow", t_cklow,
				"t_ckvalid_up", t_ckvalid_up, "t_ckvalid_low", t_ckvalid_low));
	}

	/**
	 * Fires one IR code. ispower: 1 power on, 0 power off, 2 any other key, 3 a learned key.
	 */
	public static String SetCode(String code, int ispower, int zip, String objectId) {
		return Json.write("objectId", objectId, "2.1.1.8.4.20", Json.obj("code", code, "ispower", ispower, "zip", zip));
	}

	/** Starts learning a key for the remote objectId. */
	public static String SetStudy(String objectId) {
		return Json.write("objectId", objectId, "2.1.1.8.254", 1);
	}

	public static String SetRenoteName(String name) {
		return Json.write("2.1.1.8.253", name);
	}

	/** Empties the power codes the hub keeps for the remote objectId (the "value" list of EchoRemote). */
	public static String deleteECHO(String objectId) {
		return Json.write("objectId", objectId, "value", new JSONArray());
	}
}
