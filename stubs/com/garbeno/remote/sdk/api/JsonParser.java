// Stand-in for the IR code service SDK's JSON parser (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.api;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

	public Object parseObjecta(String json, Type type) {
		return new Gson().fromJson(json, type);
	}
}
