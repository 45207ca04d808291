// Stand-in for the IP-camera SDK's P2P connection handler (the camera SDK is not available).
package com.jwkj;

import android.content.Context;

public class P2PConnect {

	public P2PConnect(Context context) {
	}
}
