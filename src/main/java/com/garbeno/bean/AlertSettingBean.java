package com.garbeno.bean;

/**
 * The arming schedule of one zigbee sensor: weekday flags, a start and an end time, and whether
 * the schedule is enabled.
 */
public class AlertSettingBean {
	private int wkFlag;
	private int hour1;
	private int min1;
	private int hour2;
	private int min2;
	private boolean heng;
	private boolean enable;
	private String name;
	private int type;
	private int index;

	public int getWkFlag() {
		return wkFlag;
	}

	public int getHour1() {
		return hour1;
	}

	public int getMin1() {
		return min1;
	}

	public int getHour2() {
		return hour2;
	}

	public int getMin2() {
		return min2;
	}

	public boolean isHeng() {
		return heng;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}
}
