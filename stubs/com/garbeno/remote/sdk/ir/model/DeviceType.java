// Stand-in for the IR code service SDK's appliance type model (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

public class DeviceType {

	private int tid;
	private String name;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
