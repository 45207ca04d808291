// Stand-in for the IP-camera SDK's login answer (the camera SDK is not available).
package com.p2p.core.network;

public class LoginResult {

	/** "0" logged in; "2" no account for that e-mail or phone; "3" wrong password. */
	public String error_code;
	public String contactId;
	public String rCode1;
	public String rCode2;
	public String sessionId;
	public String email;
	public String phone;
}
