/*
 * Mutable holder with no logic of its own: each setter stores its argument unchecked, and each
 * getter returns it unchanged.
 */
package com.garbeno.bean;

import org.json.JSONArray;

public class FrdBean {
	private String name;
	private String listtext;	
	private int SceneId;
	private int hour;
	private int min;
	private boolean isNotice;
	private String listtexts;
	private int countTime;
	private int timeEnable;
	private int wk;
	private JSONArray load;
	private String GW_mac;
	private String GW_name;
	
	
	/**
	 * The flag's accessors are isNotice and setNotice, so bean tools see a property named notice
	 * rather than isNotice.
	 */
	public boolean isNotice() {
		return isNotice;
	}
	public void setNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
	public int getCountTime() {
		return countTime;
	}
	public void setCountTime(int countTime) {
		this.countTime = countTime;
	}
	public int getTimeEnable() {
		return timeEnable;
	}
	public void setTimeEnable(int timeEnable) {
		this.timeEnable = timeEnable;
	}
	public int getWk() {
		return wk;
	}
	public void setWk(int wk) {
		this.wk = wk;
	}
	public JSONArray getLoad() {
		return load;
	}
	/**
	 * Keeps the caller's array reference, so later changes to that array show through getLoad.
	 */
	public void setLoad(JSONArray load) {
		this.load = load;
	}
	public String getGW_mac() {
		return GW_mac;
	}
	/**
	 * The parameter differs from the field only in case, so this plain assignment writes the
	 * field. The same holds in setSceneId and setGW_name.
	 */
	public void setGW_mac(String gW_mac) {
		GW_mac = gW_mac;
	}
	public String getListtexts() {
		return listtexts;
	}
	public void setListtexts(String listtexts) {
		this.listtexts = listtexts;
	}
	public String getListtext() {
		return listtext;
	}
	public void setListtext(String listtext) {
		this.listtext = listtext;
	}
	public int getSceneId() {
		return SceneId;
	}
	public void setSceneId(int sceneId) {
		SceneId = sceneId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public String getGW_name() {
		return GW_name;
	}
	public void setGW_name(String gW_name) {
		GW_name = gW_name;
	}
	
	
}
