// Stand-in for the HF SmartLink library's found-module record (the SmartLink library is not available).
package com.example.smartlinklib;

public class ModuleInfo {

	private final String mac;
	private final String mid;
	private final String moduleIP;

	public ModuleInfo(String mac, String mid, String moduleIP) {
		this.mac = mac;
		this.mid = mid;
		this.moduleIP = moduleIP;
	}

	public String getMac() {
		return mac;
	}

	public String getMid() {
		return mid;
	}

	public String getModuleIP() {
		return moduleIP;
	}
}
