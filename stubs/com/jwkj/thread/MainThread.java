// Stand-in for the IP-camera SDK's background worker (the camera SDK is not available): no camera can be reached, so it has nothing to do.
package com.jwkj.thread;

import android.content.Context;

public class MainThread {

	private static final MainThread instance = new MainThread();

	public static MainThread getInstance(Context context) {
		return instance;
	}

	public void go() {
	}

	public void kill() {
	}
}
