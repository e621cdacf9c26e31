/*
 * Writes an exception to the Android error log with its stack trace; valueOf keeps a null message
 * printable.
 */
package com.jd.util;

import android.util.Log;

/**
 * 错误日志
 */
public class ErrorLogger {

    public static void log(Exception e) {
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
