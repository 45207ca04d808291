/*
 * Keeps the signed-in user's profile in static fields, so one copy is shared by every caller in
 * the process, and each setter call replaces the value for all readers. No method here clears the
 * fields, so a value stays until it is set again or the process ends.
 */
package com.garbeno.bean;

/**
 * The signed-in user's profile, held for the whole app.
 */
public class Userbean {
	private static String UserName;
	private static String NickName;
	private static String CellPhone;
	private static String Email;
	private static String Birthday;
	private static String Gender;
	private static String IamgeURL;
	private static String Password;

	public static void setUserName(String userName) {
		UserName = userName;
	}

	public static String getNickName() {
		return NickName;
	}

	public static void setNickName(String nickName) {
		NickName = nickName;
	}

	public static void setCellPhone(String cellPhone) {
		CellPhone = cellPhone;
	}

	public static void setEmail(String email) {
		Email = email;
	}

	public static void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public static void setGender(String gender) {
		Gender = gender;
	}

	public static String getIamgeURL() {
		return IamgeURL;
	}

	public static void setIamgeURL(String iamgeURL) {
		IamgeURL = iamgeURL;
	}

	public static void setPassword(String password) {
		Password = password;
	}
}
