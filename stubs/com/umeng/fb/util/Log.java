// Stand-in for the Umeng feedback SDK's log switch (the feedback SDK is not available).
package com.umeng.fb.util;

public class Log {

	public static boolean LOG;
}
