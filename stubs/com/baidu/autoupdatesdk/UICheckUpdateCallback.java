// Stand-in for the Baidu auto-update SDK's check callback (the update SDK is not available; nothing in the app starts a check).
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

	void onCheckComplete();
}
