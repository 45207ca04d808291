// Stand-in for the IR code service SDK's base remote model (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

import com.google.gson.annotations.Expose;

public class RcDevice {

	@Expose
	protected String rid;
	@Expose
	protected String name;
	@Expose
	protected int tId;
	@Expose
	protected String beRmodel;
	@Expose
	protected String rmodel;
	@Expose
	protected String rdesc;
	@Expose
	protected String orderNo;
	@Expose
	protected int zip;
	@Expose
	protected int version;
	@Expose
	protected String codeset;

	public String getRid() {
		return rid;
	}

	public String getName() {
		return name;
	}

	public String getBeRmodel() {
		return beRmodel;
	}

	public String getRmodel() {
		return rmodel;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getZip() {
		return zip;
	}
}
