// Stand-in for the IR code service SDK's brand model (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

public class Brand {

	private int bid;
	private String name;

	public int getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
