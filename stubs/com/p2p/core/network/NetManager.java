// Stand-in for the IP-camera SDK's account service client (the camera SDK is not available): the accounts are kept, as a server keeps them, in a file of the stand-in's own.
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each call answers a JSONObject holding "error_code" and the fields of its answer; the
 * create...Result methods read it into the result classes. The accounts live in the file
 * "camera-accounts" of the app's files folder, one a line, so they outlast the app's process.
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

	private static final Object lock = new Object();
	private static final Random random = new Random();
	private final File file;

	private NetManager(File file) {
		this.file = file;
	}

	public static NetManager getInstance(Context context) {
		return new NetManager(new File(context.getFilesDir(), "camera-accounts"));
	}

	/** Creates an account for the e-mail and/or the phone number. */
	public JSONObject register(String versionFlag, String email, String countryCode, String phone, String pwd,
			String rePwd, String verifyCode, String ignoreSafeWarning) {
		synchronized (lock) {
			List<User> users = load();
			if (find(users, email) != null || find(users, phone) != null) {
				return answer("7");
			}
			User u = new User();
			u.threeNumber = "" + (2000001 + users.size());
			u.email = email;
			u.phone = phone;
			u.password = pwd;
			u.rCode1 = "" + random.nextInt(Integer.MAX_VALUE);
			u.rCode2 = "" + random.nextInt(Integer.MAX_VALUE);
			u.sessionId = "";
			users.add(u);
			save(users);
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
		synchronized (lock) {
			List<User> users = load();
			User u = find(users, account);
			if (u == null) {
				return answer("2");
			}
			if (!u.password.equals(password)) {
				return answer("3");
			}
			u.sessionId = "" + random.nextInt(Integer.MAX_VALUE);
			save(users);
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
		synchronized (lock) {
			User u = session(load(), threeNumber, sessionId);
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
		synchronized (lock) {
			List<User> users = load();
			User u = session(users, threeNumber, sessionId);
			if (u == null) {
				return 23;
			}
			u.sessionId = "";
			save(users);
			return 0;
		}
	}

	private static User find(List<User> users, String account) {
		for (User u : users) {
			if (!account.equals("") && (account.equals(u.email) || account.equals(u.phone))) {
				return u;
			}
		}
		return null;
	}

	private static User session(List<User> users, String threeNumber, String sessionId) {
		for (User u : users) {
			if (u.threeNumber.equals(threeNumber) && !u.sessionId.equals("") && u.sessionId.equals(sessionId)) {
				return u;
			}
		}
		return null;
	}

	/** A line: number, e-mail, phone, password, rCode1, rCode2, session ("" for none), split by tabs. */
	private List<User> load() {
		List<User> users = new ArrayList<User>();
		if (!file.exists()) {
			return users;
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] f = line.split("\t", -1);
					User u = new User();
					u.threeNumber = f[0];
					u.email = f[1];
					u.phone = f[2];
					u.password = f[3];
					u.rCode1 = f[4];
					u.rCode2 = f[5];
					u.sessionId = f[6];
					users.add(u);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return users;
	}

	private void save(List<User> users) {
		try {
			PrintWriter out = new PrintWriter(file);
			for (User u : users) {
				out.println(u.threeNumber + "\t" + u.email + "\t" + u.phone + "\t" + u.password + "\t" + u.rCode1
						+ "\t" + u.rCode2 + "\t" + u.sessionId);
			}
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject answer(String errorCode) {
		try {
			return new JSONObject().put("error_code", errorCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
