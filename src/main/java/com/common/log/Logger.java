/*
 * Sends the app's log messages to the Android log under one fixed tag. debug, info and json print
 * only while DebugConfig reports debug mode, while warn and error always print. Every method turns
 * its argument into text through toText, and error also hands a Throwable to Log.e so its stack
 * trace is logged.
 */
package com.common.log;

import android.util.Log;

import com.quavafen.debug.DebugConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局日志工具：debug/info/json只在调试模式下输出，warn/error总是输出
 */
public class Logger {

    private static final String TAG = "Quavafen";

    public static void debug(Object msg) {
        if (DebugConfig.isDebug()) {
            Log.d(TAG, toText(msg));
        }
    }

    public static void info(Object msg) {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, toText(msg));
        }
    }

    public static void warn(Object msg) {
        Log.w(TAG, toText(msg));
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, toText(msg), (Throwable) msg);
        } else {
            Log.e(TAG, toText(msg));
        }
    }

    /**
     * 以缩进格式输出JSON（JSONObject、JSONArray或JSON字符串）
     */
    public static void json(Object json) {
        // Returning before any formatting means release builds never parse the JSON text.
        if (!DebugConfig.isDebug()) {
            return;
        }
        // The plain text is the fallback: input that is neither JSON type and does not start with
        // a brace or bracket, or that fails to parse, is printed unchanged.
        String text = toText(json);
        try {
            if (json instanceof JSONObject) {
                text = ((JSONObject) json).toString(2);
            } else if (json instanceof JSONArray) {
                text = ((JSONArray) json).toString(2);
            } else if (text.trim().startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.trim().startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (Exception e) {
            // 不是合法JSON，按原文输出
        }
        Log.d(TAG, text);
    }

    /**
     * For example, new IllegalStateException("bad") gives "IllegalStateException: bad", a
     * Throwable with no message gives only its class name, and a null message gives "null".
     */
    private static String toText(Object msg) {
        if (msg instanceof Throwable) {
            String m = ((Throwable) msg).getMessage();
            return msg.getClass().getSimpleName() + (m != null ? ": " + m : "");
        }
        return String.valueOf(msg);
    }
}
