/*
 * Static debug and error calls, with an optional Throwable, that pass straight to
 * android.util.Log; the wrapper Logger inherits them.
 */
package com.netease.nimlib.log.core.base;

import android.util.Log;

/**
 * Writes the SDK's log lines through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
