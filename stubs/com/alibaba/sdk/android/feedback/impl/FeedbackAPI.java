// Stand-in for the Alibaba feedback SDK (not available): there is no feedback service, so nothing is unread and no feedback screen opens.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

	public static void init(Application application, String appKey) {
	}

	public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
		callback.onSuccess(0);
	}

	public static void openFeedbackActivity() {
	}
}
