// Stand-in for the IR code service SDK's match answer (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

import java.util.List;

public class MatchRemoteControlResult {

	private List<MatchRemoteControl> rs;
	private int sm;

	public List<MatchRemoteControl> getRs() {
		return rs;
	}

	public int getSm() {
		return sm;
	}
}
