package com.garbeno.json;

import static org.junit.Assert.assertEquals;

import com.evtera.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a built command back the way the device and the screens see it. */
class Cmd {

	/** Checks the envelope (CID, SID, TEID; the appid when teid is null) and returns "PL". */
	static JSONObject pl(String cmd, int cid, String teid) throws JSONException {
		JSONObject o = new JSONObject(cmd);
		assertEquals(cid, o.getInt("CID"));
		assertEquals(Json.getSIDD(), o.getInt("SID"));
		assertEquals(teid == null ? MyApp.getApp().getAppid() + "" : teid, o.getString("TEID"));
		return o.getJSONObject("PL");
	}

	static JSONObject set(String cmd) throws JSONException {
		return pl(cmd, 30011, null);
	}

	/** The OIDs of a read, as text: ["a","b"]. */
	static String oids(String cmd, String teid) throws JSONException {
		return pl(cmd, 30021, teid).getJSONArray("OID").toString();
	}

	static String oids(String cmd) throws JSONException {
		return oids(cmd, null);
	}
}
