// Stand-in for the IP-camera SDK's P2P link (the camera SDK is not available): no packet leaves the phone.
package com.p2p.core;

import android.content.Context;

import com.jwkj.P2PListener;
import com.jwkj.SettingListener;

public class P2PHandler {

	private static final P2PHandler instance = new P2PHandler();
	private Context context;
	private String linked;

	public static P2PHandler getInstance() {
		return instance;
	}

	public synchronized void p2pInit(Context context, P2PListener p2pListener, SettingListener settingListener) {
		this.context = context.getApplicationContext();
	}

	/** The stand-in has no P2P server: the link to it is up at once. */
	public synchronized boolean p2pConnect(String threeNumber, int code1, int code2) {
		linked = threeNumber;
		return true;
	}

	public synchronized void p2pDisconnect() {
		linked = null;
	}

	/** The account number the link is up for, null while it is down. */
	public synchronized String getLinkedNumber() {
		return linked;
	}

	/** The application context given to p2pInit (null before it). */
	public synchronized Context getContext() {
		return context;
	}
}
