// Stand-in for the IR code service client (its server can't be had): answers from the code library in ircodes.json beside this package.
package com.garbeno.remote.sdk.ir;

import com.garbeno.remote.sdk.api.YkanSDKManager;
import com.garbeno.remote.sdk.ir.model.BrandResult;
import com.garbeno.remote.sdk.ir.model.DeviceTypeResult;
import com.garbeno.remote.sdk.ir.model.MatchRemoteControlResult;
import com.garbeno.remote.sdk.utils.HTTPERROR;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YkanIRInterfaceImpl implements YkanIRInterface {

	private static final int AIR_CONDITIONER = 7;
	private static JSONObject library;
	private static final Set<String> registered = new HashSet<String>();

	@Override
	public String registerDevice(String lang) {
		String deviceId = YkanSDKManager.getInstance().getDeviceId();
		synchronized (registered) {
			registered.add(deviceId);
		}
		try {
			return new JSONObject().put("device_id", deviceId).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DeviceTypeResult getDeviceType(String lang) {
		try {
			JSONArray types = library().getJSONArray("types");
			JSONArray rs = new JSONArray();
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				rs.put(new JSONObject().put("tid", t.getInt("tid")).put("name", t.getString(lang)));
			}
			return result(rs, DeviceTypeResult.class);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public BrandResult getBrandsByType(int type, String lang) {
		try {
			JSONArray brands = library().getJSONArray("brands");
			JSONArray rs = new JSONArray();
			for (int i = 0; i < brands.length(); i++) {
				JSONObject b = brands.getJSONObject(i);
				if (b.getInt("tid") == type) {
					rs.put(new JSONObject().put("bid", b.getInt("bid")).put("name", b.getString(lang)));
				}
			}
			return result(rs, BrandResult.class);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** zip and version are the code format the caller asks for; the library has one format. */
	@Override
	public MatchRemoteControlResult getRemoteMatched(int bid, int type, int zip, int version, String lang) {
		try {
			JSONArray rs = new JSONArray();
			JSONArray brands = library().getJSONArray("brands");
			for (int i = 0; i < brands.length(); i++) {
				JSONObject b = brands.getJSONObject(i);
				if (b.getInt("bid") != bid || b.getInt("tid") != type) {
					continue;
				}
				JSONArray sets = b.getJSONArray("sets");
				for (int j = 0; j < sets.length(); j++) {
					JSONObject set = sets.getJSONObject(j);
					String key = type == 1 ? "vol+" : type == AIR_CONDITIONER ? "on" : "power";
					JSONObject keyCode = new JSONObject().put("src", testCode(set, type, key));
					rs.put(remote(b, set, lang).put("orderNo", "" + (j + 1)).put("rc_command", new JSONObject().put(key, keyCode)));
				}
			}
			return new Gson().fromJson(new JSONObject().put("rs", rs).put("sm", rs.length()).toString(),
					MatchRemoteControlResult.class);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON array with the one remote whose rc_command is the text of its full command set, or an error object. */
	@Override
	public String getRemoteDetailsb(String rid, int zip, String lang) {
		try {
			synchronized (registered) {
				if (!registered.contains(YkanSDKManager.getInstance().getDeviceId())) {
					return new JSONObject().put("error", "device id invalid").put("code", HTTPERROR.DEVICEID_INVALID).toString();
				}
			}
			JSONArray brands = library().getJSONArray("brands");
			for (int i = 0; i < brands.length(); i++) {
				JSONObject b = brands.getJSONObject(i);
				JSONArray sets = b.getJSONArray("sets");
				for (int j = 0; j < sets.length(); j++) {
					JSONObject set = sets.getJSONObject(j);
					if (set.getString("rid").equals(rid)) {
						JSONObject remote = remote(b, set, lang).put("orderNo", "" + (j + 1))
								.put("rc_command", command(set, b.getInt("tid")).toString());
						return new JSONArray().put(remote).toString();
					}
				}
			}
			return new JSONObject().put("error", "no data").put("code", HTTPERROR.NULL_DATA).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T result(JSONArray rs, Class<T> type) throws JSONException {
		return new Gson().fromJson(new JSONObject().put("rs", rs).toString(), type);
	}

	private static JSONObject remote(JSONObject brand, JSONObject set, String lang) throws JSONException {
		return new JSONObject().put("rid", set.getString("rid")).put("name", brand.getString(lang))
				.put("tId", brand.getInt("tid")).put("beRmodel", set.getString("rmodel"))
				.put("rmodel", set.getString("rmodel")).put("rdesc", "").put("zip", 1)
				.put("version", set.getInt("version"));
	}

	/**
	 * The command set of a code set: key name to {"kn","src"}, where the key list comes from the
	 * appliance type (for air conditioners from the code version). A list of part lists stands
	 * for every key made by joining one part of each. Version 2 air conditioners get the slot
	 * template instead.
	 */
	private static JSONObject command(JSONObject set, int tid) throws JSONException {
		JSONArray keys = null;
		if (tid == AIR_CONDITIONER) {
			JSONObject ac = library().getJSONObject("ac").getJSONObject("" + set.getInt("version"));
			if (ac.has("template")) {
				return new JSONObject(ac.getJSONObject("template").toString());
			}
			keys = ac.getJSONArray("keys");
		} else {
			JSONArray types = library().getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				if (types.getJSONObject(i).getInt("tid") == tid) {
					keys = types.getJSONObject(i).getJSONArray("keys");
				}
			}
		}
		String rid = set.getString("rid");
		JSONObject command = new JSONObject();
		for (int i = 0; i < keys.length(); i++) {
			if (keys.get(i) instanceof String) {
				putKey(command, rid, keys.getString(i));
				continue;
			}
			List<String> names = new ArrayList<String>();
			names.add("");
			JSONArray groups = keys.getJSONArray(i);
			for (int g = 0; g < groups.length(); g++) {
				List<String> longer = new ArrayList<String>();
				for (String name : names) {
					for (int p = 0; p < groups.getJSONArray(g).length(); p++) {
						longer.add(name + groups.getJSONArray(g).getString(p));
					}
				}
				names = longer;
			}
			for (String name : names) {
				putKey(command, rid, name);
			}
		}
		return command;
	}

	private static void putKey(JSONObject command, String rid, String key) throws JSONException {
		command.put(key, new JSONObject().put("kn", key).put("src",
				String.format("%08X%08X", (rid + key).hashCode(), (key + rid).hashCode())));
	}

	/** The code sent to try a candidate: the key's code, "power" where the set has no such key, or the switched-on template. */
	private static String testCode(JSONObject set, int tid, String key) throws JSONException {
		JSONObject command = command(set, tid);
		if (command.has("tpl")) {
			String[] slots = command.getString("tpl").split(",");
			JSONObject on = command.getJSONObject("power").getJSONObject("on");
			JSONArray names = on.names();
			for (int i = 0; i < names.length(); i++) {
				slots[Integer.parseInt(names.getString(i))] = on.getString(names.getString(i));
			}
			StringBuilder code = new StringBuilder();
			for (String slot : slots) {
				code.append(slot);
			}
			return code.toString();
		}
		return command.getJSONObject(command.has(key) ? key : "power").getString("src");
	}

	private static synchronized JSONObject library() throws JSONException {
		if (library == null) {
			try {
				InputStream in = YkanIRInterfaceImpl.class.getResourceAsStream("/com/garbeno/remote/sdk/ircodes.json");
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					text.write(buf, 0, n);
				}
				in.close();
				library = new JSONObject(text.toString("UTF-8"));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return library;
	}
}
