/*
 * Mutable state of one sub-device under a zigbee gateway, each field with a plain getter and
 * setter and no logic between them. Defaults are Java's false, 0 and null, so a fresh instance
 * reads as offline and unalarmed until filled.
 */
package com.garbeno.modle;

/**
 * 网关下子设备的状态
 * deviceType: 1 RGB light, 17 door, 18 water, 19 PIR, 20 smoke, 21 temperature and humidity,
 * 22 gas, 24 CO, 49 SOS, 50 door unit, 67 plug, 68 metering plug. onoff 1 is the alarm state,
 * 4 and 5 the tamper states; time is in seconds. A plug's power and energy are kept in
 * temperature and humidity.
 */
public class ZigbeeModle {
	private String name;
	/**
	 * zigbeeMac and GW_Mac are separate strings; nothing here links them.
	 */
	private String zigbeeMac;
	private String GW_Mac;
	/**
	 * Only a number here; passed to ZigbeeGW commands it becomes the last OID part, e.g.
	 * Get_THP(3) reads 2.1.1.3.4.22.3.
	 */
	private int index;
	private int deviceType;
	private String device_state;
	/**
	 * Starts false, so a record that is never updated shows offline.
	 */
	private boolean onlineStatus;
	private boolean batteryAlm;
	/**
	 * actAlm and newActAlm are independent flags; setting one leaves the other unchanged.
	 */
	private boolean actAlm;
	private boolean newActAlm;
	/**
	 * An int, unlike the boolean relayonoff and usbonoff, so it can hold codes beyond on and off.
	 */
	private int onoff;
	/**
	 * A long: seconds times 1000 for a millisecond date stays in range, where an int product would
	 * overflow for present-day times.
	 */
	private long time;
	private boolean relayonoff;
	private boolean usbonoff;
	/**
	 * Readings are text with no parsing here; each is null until set, so callers must check before
	 * converting.
	 */
	private String temperature;
	private String humidity;
	private String pressure;
	private int level;
	/**
	 * One int per channel, unchecked and not packed into a single color value.
	 */
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private int batteryPercent;
	/**
	 * Named t_up and h_up, not the t_ckup and h_ckup keys ZigbeeGW.Set_THP writes, so a copy by
	 * name does not line up; only ckvalid matches its key.
	 */
	private int t_up;
	private int t_low;
	private int h_up;
	private int h_low;
	private int ckvalid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZigbeeMac() {
		return zigbeeMac;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public String getGW_Mac() {
		return GW_Mac;
	}

	public void setGW_Mac(String GW_Mac) {
		this.GW_Mac = GW_Mac;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDevice_state() {
		return device_state;
	}

	public void setDevice_state(String device_state) {
		this.device_state = device_state;
	}

	public boolean isOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(boolean onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public boolean isBatteryAlm() {
		return batteryAlm;
	}

	public void setBatteryAlm(boolean batteryAlm) {
		this.batteryAlm = batteryAlm;
	}

	public boolean isactAlm() {
		return actAlm;
	}

	public void setActAlm(boolean actAlm) {
		this.actAlm = actAlm;
	}

	public boolean isNewActAlm() {
		return newActAlm;
	}

	public void setNewActAlm(boolean newActAlm) {
		this.newActAlm = newActAlm;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isRelayonoff() {
		return relayonoff;
	}

	public void setRelayonoff(boolean relayonoff) {
		this.relayonoff = relayonoff;
	}

	public boolean isUsbonoff() {
		return usbonoff;
	}

	public void setUsbonoff(boolean usbonoff) {
		this.usbonoff = usbonoff;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getColorRed() {
		return colorRed;
	}

	public void setColorRed(int colorRed) {
		this.colorRed = colorRed;
	}

	public int getColorGreen() {
		return colorGreen;
	}

	public void setColorGreen(int colorGreen) {
		this.colorGreen = colorGreen;
	}

	public int getColorBlue() {
		return colorBlue;
	}

	public void setColorBlue(int colorBlue) {
		this.colorBlue = colorBlue;
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	public void setBatteryPercent(int batteryPercent) {
		this.batteryPercent = batteryPercent;
	}

	public int getT_up() {
		return t_up;
	}

	public void setT_up(int t_up) {
		this.t_up = t_up;
	}

	public int getT_low() {
		return t_low;
	}

	public void setT_low(int t_low) {
		this.t_low = t_low;
	}

	public int getH_up() {
		return h_up;
	}

	public void setH_up(int h_up) {
		this.h_up = h_up;
	}

	public int getH_low() {
		return h_low;
	}

	public void setH_low(int h_low) {
		this.h_low = h_low;
	}

	public int getCkvalid() {
		return ckvalid;
	}

	public void setCkvalid(int ckvalid) {
		this.ckvalid = ckvalid;
	}
}
