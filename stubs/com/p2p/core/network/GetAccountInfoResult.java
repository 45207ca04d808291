// Stand-in for the IP-camera SDK's account-info answer (the camera SDK is not available).
package com.p2p.core.network;

public class GetAccountInfoResult {

	/** "0" found; "23" the session is not (or no longer) valid. */
	public String error_code;
	public String email;
	public String phone;
}
