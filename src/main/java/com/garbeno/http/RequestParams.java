package com.garbeno.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key/value pairs of a cloud request, sent as one JSON object body.
 */
public class RequestParams {

	private final JSONObject json = new JSONObject();

	/** value: a String, an int, a JSONObject or a JSONArray. */
	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HttpEntity getJsonEntity() {
		return new StringEntity(json.toString(), "UTF-8");
	}

	public String getStringData() {
		return json.toString();
	}
}
