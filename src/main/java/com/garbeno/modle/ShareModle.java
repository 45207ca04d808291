/*
 * Holds one share invite; state alone has a setter, so the other fields keep their defaults unless
 * something fills them without one.
 */
package com.garbeno.modle;

/**
 * 设备分享邀请（云端分享列表的一项）；expire_date 为毫秒
 */
public class ShareModle {
	private String invite_code;
	private String from_user;
	private String to_user;
	/**
	 * A long, not an int, because a millisecond timestamp overflows an int.
	 */
	private long expire_date;
	private int device_id;
	private String state;

	public String getInvite_code() {
		return invite_code;
	}

	public String getFrom_user() {
		return from_user;
	}

	public String getTo_user() {
		return to_user;
	}

	public long getExpire_date() {
		return expire_date;
	}

	public int getDevice_id() {
		return device_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
