/*
 * Gives two clocks in ms: wall-clock time, which moves if the system clock is set, and time since
 * boot, which keeps counting forward.
 */
package com.netease.nimlib.util;

import android.os.SystemClock;

public class Clock {

    /** Wall-clock time in ms. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Time since boot in ms. */
    public static long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
