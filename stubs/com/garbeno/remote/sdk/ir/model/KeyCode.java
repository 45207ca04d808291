// Stand-in for the IR code service SDK's key code model (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyCode {

	@Expose
	@SerializedName("src")
	private String srcCode;

	public String getSrcCode() {
		return srcCode;
	}
}
