/*
 * Carries a JSON string and writes it to a DataUtils store when asked.
 */
package com.garbeno.remote.sdk.ykmodel;

import com.garbeno.remote.sdk.cache.DataUtils;

public class JsonData {

	private String json;
	private boolean server = false;
	private DataUtils dataUtils;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public boolean isServer() {
		return server;
	}

	public void setServer(boolean server) {
		this.server = server;
	}

	public DataUtils getDataUtils() {
		return dataUtils;
	}

	public void setDataUtils(DataUtils dataUtils) {
		this.dataUtils = dataUtils;
	}

	/**
	 * Stores json under key only when server is true, which defaults to false; with server true,
	 * dataUtils must have been set first.
	 */
	public void setKeyValue(String key) {
		if (server) {
			dataUtils.setKeyValue(key, json);
		}
	}
}
