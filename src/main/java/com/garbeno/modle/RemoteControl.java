package com.garbeno.modle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

/**
 * 虚拟遥控器：云端表 RemoteDevice 的一条记录，本地另存一份
 * Field names are both the cloud's JSON keys and the local columns; only the key code set is
 * sent as "rc_command". tId is the remote's kind (99 = custom), version the AC protocol, ispower
 * 1 = on; Temp, Mode, WindDirection and WindSppd are the AC state last sent.
 */
public class RemoteControl extends DataSupport {
	@Expose
	private String objectId;
	@Expose
	private String devicemac;
	@Expose
	private String vdevicename;
	@Expose
	private int vdevicetype;
	@Expose
	private int tId;
	@Expose
	private String rmodel;
	@Expose
	private int zip;
	@Expose
	private int version;
	@Expose
	@SerializedName("rc_command")
	private String rcCommand;
	@Expose
	private int ispower;
	@Expose
	private int Temp;
	@Expose
	private int Mode;
	@Expose
	private int WindDirection;
	@Expose
	private int WindSppd;

	public String getObjectId() {
		return objectId;
	}

	public String getDevicemac() {
		return devicemac;
	}

	public void setDevicemac(String devicemac) {
		this.devicemac = devicemac;
	}

	public String getVdevicename() {
		return vdevicename;
	}

	public void setVdevicename(String vdevicename) {
		this.vdevicename = vdevicename;
	}

	public int getVdevicetype() {
		return vdevicetype;
	}

	public void setVdevicetype(int vdevicetype) {
		this.vdevicetype = vdevicetype;
	}

	public int gettId() {
		return tId;
	}

	public void settId(int tId) {
		this.tId = tId;
	}

	public String getRmodel() {
		return rmodel;
	}

	public int getZip() {
		return zip;
	}

	public int getVersion() {
		return version;
	}

	public String getRcCommand() {
		return rcCommand;
	}

	public void setRcCommand(String rcCommand) {
		this.rcCommand = rcCommand;
	}

	public int getIspower() {
		return ispower;
	}

	public void setIspower(int ispower) {
		this.ispower = ispower;
	}

	public int getTemp() {
		return Temp;
	}

	public void setTemp(int temp) {
		Temp = temp;
	}

	public int getMode() {
		return Mode;
	}

	public void setMode(int mode) {
		Mode = mode;
	}

	public int getWindDirection() {
		return WindDirection;
	}

	public void setWindDirection(int windDirection) {
		WindDirection = windDirection;
	}

	public int getWindSppd() {
		return WindSppd;
	}

	public void setWindSppd(int windSppd) {
		WindSppd = windSppd;
	}
}
