// Stand-in for the Pgyer shake-to-feedback SDK (not available): nothing listens for shakes.
package com.pgyersdk.feedback;

public class PgyFeedbackShakeManager {

	public static void unregister() {
	}
}
