// Stand-in for the IR code service SDK's brand list answer (the vendor IR-code SDK is not available).
package com.garbeno.remote.sdk.ir.model;

import java.util.List;

public class BrandResult {

	private List<Brand> rs;

	public List<Brand> getRs() {
		return rs;
	}
}
