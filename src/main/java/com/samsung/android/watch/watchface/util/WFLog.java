/*
 * Thin wrappers that write to one tag, Watchface, with the category in brackets before the
 * message, so e("Clock", "tick") logs "[Clock] tick". Methods starting with s send the same text
 * through SemLog instead of android.util.Log.
 */
package com.samsung.android.watch.watchface.util;

import android.util.Log;

import com.samsung.android.util.SemLog;

public class WFLog {
    private static final String TAG = "Watchface";
    public static void e(String category, String message) {
        Log.e(TAG, "[" + category + "] " + message);
    }
    /**
     * Writes at info level, the same as i.
     */
    public static void d(String category, String message) {
        Log.i(TAG, "[" + category + "] " + message);
    }
    public static void i(String category, String message) {
        Log.i(TAG, "[" + category + "] " + message);
    }
    public static void v(String category, String message) {
        Log.v(TAG, "[" + category + "] " + message);
    }
    public static void w(String category, String message) {
        Log.w(TAG, "[" + category + "] " + message);
    }
    /**
     * Only category and message are written; the throwable is not passed on.
     */
    public static void w(String category, String message, Throwable throwable) {
        Log.w(TAG, "[" + category + "] " + message);
    }
    /**
     * Logs the throwable's string form and returns the int that Log.w returns.
     */
    public static int w(String category, Throwable throwable) {
        return Log.w(TAG, "[" + category + "] " + throwable);
    }

    public static void se(String category, String message) {
        SemLog.e(TAG, "[" + category + "] " + message);
    }
    /**
     * Writes at info level, the same as si.
     */
    public static void sd(String category, String message) {
        SemLog.i(TAG, "[" + category + "] " + message);
    }
    public static void si(String category, String message) {
        SemLog.i(TAG, "[" + category + "] " + message);
    }
    public static void sv(String category, String message) {
        SemLog.v(TAG, "[" + category + "] " + message);
    }
    public static void sw(String category, String message) {
        SemLog.w(TAG, "[" + category + "] " + message);
    }
    /**
     * As with w, only category and message reach the log.
     */
    public static void sw(String category, String message, Throwable throwable) {
        SemLog.w(TAG, "[" + category + "] " + message);
    }
    public static int sw(String category, Throwable throwable) {
        return SemLog.w(TAG, "[" + category + "] " + throwable);
    }
}
