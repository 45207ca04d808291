// Stand-in for the Umeng feedback SDK's push part (not available): no replies are pushed.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

	private static final FeedbackPush instance = new FeedbackPush();

	public static FeedbackPush getInstance(Context context) {
		return instance;
	}

	public void init(boolean showNotification) {
	}
}
