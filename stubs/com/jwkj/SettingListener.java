// Stand-in for the IP-camera SDK's camera-setting listener (the camera SDK is not available); no setting answers come.
package com.jwkj;

public class SettingListener {
}
