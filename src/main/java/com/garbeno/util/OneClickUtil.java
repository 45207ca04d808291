package com.garbeno.util;

/**
 * 单个标记的防抖动计时
 */
public class OneClickUtil {
	/**
	 * A second call for the same flag within this many milliseconds counts as a repeat.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 500;

	private String methodName;
	private long lastClickTime = 0;

	public OneClickUtil(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * True for a repeat: less than MIN_CLICK_DELAY_TIME since the last accepted call. A repeat
	 * does not move the accepted time.
	 */
	public boolean check() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			return false;
		}
		return true;
	}
}
