// Stand-in for the IP-camera SDK's registration answer (the camera SDK is not available).
package com.p2p.core.network;

public class RegisterResult {

	/** "0" registered; "7" the e-mail or phone already has an account. */
	public String error_code;
}
