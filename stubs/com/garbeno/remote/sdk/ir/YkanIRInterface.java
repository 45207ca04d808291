// Stand-in for the IR code service SDK's client interface (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir;

import com.garbeno.remote.sdk.ir.model.BrandResult;
import com.garbeno.remote.sdk.ir.model.DeviceTypeResult;
import com.garbeno.remote.sdk.ir.model.MatchRemoteControlResult;

public interface YkanIRInterface {

	String registerDevice(String lang);

	DeviceTypeResult getDeviceType(String lang);

	BrandResult getBrandsByType(int type, String lang);

	MatchRemoteControlResult getRemoteMatched(int bid, int type, int zip, int version, String lang);

	String getRemoteDetailsb(String rid, int zip, String lang);
}
