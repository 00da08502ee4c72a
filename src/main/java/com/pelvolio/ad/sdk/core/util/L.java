/*
 * Writes warning-level log messages under the SDK's fixed tag, Constants.LOG_TAG.
 */
package com.pelvolio.ad.sdk.core.util;

import android.util.Log;

import com.pelvolio.ad.sdk.core.personal.Constants;

/**
 * 带默认标签的日志打印
 */
public final class L {

    private L() {
    }

    public static void w(String msg) {
        Log.w(Constants.LOG_TAG, msg);
    }
}
