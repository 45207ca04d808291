/*
 * Thin static wrappers over android.util.Log that write only while the shared flag mLogGrade is
 * true. Each message is concatenated onto an empty string, so a null message is logged as the text
 * null.
 */
package com.garbeno.remote.sdk.utils;

import android.util.Log;

/**
 * Manages log messages.
 */
public class Logger {
	
    /**
     * Public and mutable, so setting it to false from anywhere silences every method here at once.
     */
    public static boolean mLogGrade = true;

    /**
     * Logs methodName alone; the Exception argument is not passed on to Log.
     */
    public static void e(String className, String methodName, Exception e) {
        if (mLogGrade) {
            Log.e(className, "" + methodName);
        }
    }

    public static void e(String className, String paramString) {
        if (mLogGrade) {
            Log.e(className, "" + paramString);
        }
    }

    public static void i(String className, String paramString) {
        if (mLogGrade) {
            Log.i(className, "" + paramString);
        }
    }

    public static void w(String className, String paramString) {
        if (mLogGrade) {
            Log.w(className, "" + paramString);
        }
    }

    /**
     * As with the Exception overload of e, only methodName reaches the log in both of these
     * warning overloads.
     */
    public static void w(String className, String methodName, Exception warnException) {
        if (mLogGrade) {
            Log.w(className, "" + methodName);
        }
    }

    public static void w(String className, String methodName, Throwable warnException) {
        if (mLogGrade) {
            Log.w(className, "" + methodName);
        }
    }

    public static void v(String className, String paramString) {
        if (mLogGrade) {
            Log.v(className, "" + paramString);
        }
    }

    public static void d(String className, String paramString) {
        if (mLogGrade) {
            Log.d(className, "" + paramString);
        }
    }

}
