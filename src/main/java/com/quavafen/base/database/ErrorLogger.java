/*
 * Logs a caught exception at error level with its message and stack trace; a null exception logs
 * "null".
 */
package com.quavafen.base.database;

import android.util.Log;

/**
 * 记录数据库等操作中捕获的异常
 */
public class ErrorLogger {

    public static void log(String tag, Exception e) {
        Log.e(tag, e != null ? String.valueOf(e.getMessage()) : "null", e);
    }
}
