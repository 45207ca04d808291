// Stand-in for the IP-camera SDK's account entity (the camera SDK is not available).
package com.jwkj.entity;

public class Account {

	public String three_number;
	public String email;
	public String phone;
	public String sessionId;
	public String rCode1;
	public String rCode2;
}
