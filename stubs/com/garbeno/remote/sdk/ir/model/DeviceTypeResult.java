// Stand-in for the IR code service SDK's appliance type list answer (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

import java.util.List;

public class DeviceTypeResult {

	private List<DeviceType> rs;

	public List<DeviceType> getRs() {
		return rs;
	}
}
