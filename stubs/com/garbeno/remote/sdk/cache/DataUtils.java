// Stand-in for the IR code service SDK's key/value cache (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.cache;

import java.util.HashMap;
import java.util.Map;

public class DataUtils {

	private final Map<String, String> values = new HashMap<String, String>();

	public void setKeyValue(String key, String value) {
		values.put(key, value);
	}
}
