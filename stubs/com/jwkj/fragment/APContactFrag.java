// Stand-in for the IP-camera SDK's access-point camera screen (the camera SDK is not available); the app uses only its mode-change callback.
package com.jwkj.fragment;

public class APContactFrag {

	public interface ChangeMode {
		void OnChangeMode();
	}
}
