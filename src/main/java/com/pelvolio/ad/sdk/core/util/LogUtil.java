/*
 * Thin static wrappers over android.util.Log that write info and error messages under a tag the
 * caller chooses.
 */
package com.pelvolio.ad.sdk.core.util;

import android.util.Log;

/**
 * 日志打印
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
