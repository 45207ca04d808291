// Stand-in for the Umeng feedback SDK (not available): there is no feedback service to talk to.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void openAudioFeedback() {
	}

	public void openFeedbackPush() {
	}

	public void updateUserInfo() {
	}
}
