/*
 * Static warning and info calls that pass the tag and message unchanged to android.util.Log.
 */
package com.netease.lava.webrtc;

import android.util.Log;

/**
 * The RTC engine's log, through android.util.Log.
 */
public class Logging {

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
