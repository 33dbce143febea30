/*
 * Writes ad-module messages to the debug log under one tag; a null message is logged as "null".
 */
package com.quavafen.ad;

import android.util.Log;

/**
 * 广告模块日志。
 */
public class AdLogger {
    private static final String TAG = "AdLogger";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
