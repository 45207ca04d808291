// Stand-in for the IP-camera SDK's account service client (the camera SDK is not available): accounts live in memory for the process.
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each call answers a JSONObject holding "error_code" and the fields of its answer; the
 * create...Result methods read it into the result classes.
 */
public class NetManager {

	private static class User {
		String threeNumber;
		String email;
		String phone;
		String password;
		String rCode1;
		String rCode2;
		String sessionId;
	}

	private static final NetManager instance = new NetManager();
	private static final List<User> users = new ArrayList<User>();
	private static final Random random = new Random();
	private static int nextNumber = 2000001;

	public static NetManager getInstance(Context context) {
		return instance;
	}

	/** Creates an account for the e-mail and/or the phone number. */
	public JSONObject register(String versionFlag, String email, String countryCode, String phone, String pwd,
			String rePwd, String verifyCode, String ignoreSafeWarning) {
		synchronized (users) {
			if (find(email) != null || find(phone) != null) {
				return answer("7");
			}
			User u = new User();
			u.threeNumber = "" + nextNumber++;
			u.email = email;
			u.phone = phone;
			u.password = pwd;
			u.rCode1 = "" + random.nextInt(Integer.MAX_VALUE);
			u.rCode2 = "" + random.nextInt(Integer.MAX_VALUE);
			users.add(u);
			return answer("0");
		}
	}

	public static RegisterResult createRegisterResult(JSONObject json) {
		RegisterResult r = new RegisterResult();
		r.error_code = json.optString("error_code");
		return r;
	}

	/** Logs in with an e-mail or a phone number and starts a new session. */
	public JSONObject login(String account, String password) {
		synchronized (users) {
			User u = find(account);
			if (u == null) {
				return answer("2");
			}
			if (!u.password.equals(password)) {
				return answer("3");
			}
			u.sessionId = "" + random.nextInt(Integer.MAX_VALUE);
			try {
				return answer("0").put("contactId", u.threeNumber).put("rCode1", u.rCode1).put("rCode2", u.rCode2)
						.put("sessionId", u.sessionId).put("email", u.email).put("phone", u.phone);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static LoginResult createLoginResult(JSONObject json) {
		LoginResult r = new LoginResult();
		r.error_code = json.optString("error_code");
		r.contactId = json.optString("contactId");
		r.rCode1 = json.optString("rCode1");
		r.rCode2 = json.optString("rCode2");
		r.sessionId = json.optString("sessionId");
		r.email = json.optString("email");
		r.phone = json.optString("phone");
		return r;
	}

	public JSONObject getAccountInfo(String threeNumber, String sessionId) {
		synchronized (users) {
			User u = session(threeNumber, sessionId);
			if (u == null) {
				return answer("23");
			}
			try {
				return answer("0").put("email", u.email).put("phone", u.phone);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static GetAccountInfoResult createGetAccountInfoResult(JSONObject json) {
		GetAccountInfoResult r = new GetAccountInfoResult();
		r.error_code = json.optString("error_code");
		r.email = json.optString("email");
		r.phone = json.optString("phone");
		return r;
	}

	/** Ends the session: 0 done, 23 no such session. */
	public int exit_application(String threeNumber, String sessionId) {
		synchronized (users) {
			User u = session(threeNumber, sessionId);
			if (u == null) {
				return 23;
			}
			u.sessionId = null;
			return 0;
		}
	}

	private static User find(String account) {
		for (User u : users) {
			if (!account.equals("") && (account.equals(u.email) || account.equals(u.phone))) {
				return u;
			}
		}
		return null;
	}

	private static User session(String threeNumber, String sessionId) {
		for (User u : users) {
			if (u.threeNumber.equals(threeNumber) && u.sessionId != null && u.sessionId.equals(sessionId)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject answer(String errorCode) {
		try {
			return new JSONObject().put("error_code", errorCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
