/*
 * Persists one cloud message as a LitePal row: the class extends DataSupport, so its fields become
 * columns and an instance is stored through the save call it inherits. Readings such as humidity,
 * gas and the particulate values are kept as text, not numbers. Several fields have setters only;
 * they are written with the row but cannot be read back through this class.
 */
package com.garbeno.modle;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * 云端消息（报警、在线、开关、电量、读数）的本地记录
 * Columns follow the field names; year..ss are the parts of date as text, for the queries by day
 * and hour.
 */
public class MessageModle extends DataSupport {
	/**
	 * The full timestamp; create_date and the text parts year through ss are set separately, and
	 * nothing here keeps them in step with it.
	 */
	private Date date;
	private String name;
	private String Body_loc_key;
	private String Zigbeemac;
	private String Deviceid;
	private String MessageID;
	private String create_date;
	private String year;
	private String month;
	private String day;
	private String HH;
	private String mm;
	private String ss;
	private String Humidity;
	private String Temperatureor;
	private String Gas;
	private String PM10;
	private String PM25;
	private String AQI;
	private String CHCO;
	private String TOVC;
	private String Is_push;
	private String username;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBody_loc_key() {
		return Body_loc_key;
	}

	public void setBody_loc_key(String Body_loc_key) {
		this.Body_loc_key = Body_loc_key;
	}

	public String getZigbeemac() {
		return Zigbeemac;
	}

	public void setZigbeemac(String Zigbeemac) {
		this.Zigbeemac = Zigbeemac;
	}

	/**
	 * Deviceid and MessageID are write-only in this class: they are set before saving and have no
	 * matching getter.
	 */
	public void setDeviceid(String Deviceid) {
		this.Deviceid = Deviceid;
	}

	public void setMessageID(String MessageID) {
		this.MessageID = MessageID;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setHH(String HH) {
		this.HH = HH;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public void setSs(String ss) {
		this.ss = ss;
	}

	public String getHumidity() {
		return Humidity;
	}

	public void setHumidity(String Humidity) {
		this.Humidity = Humidity;
	}

	public String getTemperatureor() {
		return Temperatureor;
	}

	public void setTemperatureor(String Temperatureor) {
		this.Temperatureor = Temperatureor;
	}

	public String getGas() {
		return Gas;
	}

	public void setGas(String Gas) {
		this.Gas = Gas;
	}

	/**
	 * PM10 through TOVC are likewise write-only here; a loaded record exposes only humidity,
	 * temperature and gas through getters.
	 */
	public void setPM10(String PM10) {
		this.PM10 = PM10;
	}

	public void setPM25(String PM25) {
		this.PM25 = PM25;
	}

	public void setAQI(String AQI) {
		this.AQI = AQI;
	}

	public void setCHCO(String CHCO) {
		this.CHCO = CHCO;
	}

	public void setTOVC(String TOVC) {
		this.TOVC = TOVC;
	}

	public void setIs_push(String Is_push) {
		this.Is_push = Is_push;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
