/*
 * Static helpers that write debug lines, and exceptions with their stack traces, to the Android
 * log under one tag.
 */
package com.meltavex.util;

import android.util.Log;

/**
 * The platform's log, under one tag.
 */
public class LogUtil {
    private static final String TAG = "meltavex";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
