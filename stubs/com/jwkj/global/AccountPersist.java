// Stand-in for the IP-camera SDK's account store (the camera SDK is not available): the active account, kept in memory.
package com.jwkj.global;

import android.content.Context;

import com.jwkj.entity.Account;

public class AccountPersist {

	private static final AccountPersist instance = new AccountPersist();
	private Account active;

	public static AccountPersist getInstance() {
		return instance;
	}

	/** The active account, or null when none is logged in (an account without a number counts as none). */
	public synchronized Account getActiveAccountInfo(Context context) {
		if (active == null || active.three_number == null || active.three_number.equals("")) {
			return null;
		}
		return active;
	}

	public synchronized void setActiveAccount(Context context, Account account) {
		active = account;
	}
}
