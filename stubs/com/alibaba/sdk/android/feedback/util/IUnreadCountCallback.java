// Stand-in for the Alibaba feedback SDK's unread-count callback (the feedback SDK is not available).
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

	void onSuccess(int unreadCount);

	void onError(int code, String message);
}
