/*
 * Gives milliseconds from either the wall clock, which jumps when it is set, or elapsedRealtime,
 * which counts steadily since boot.
 */
package com.netease.nimlib.common.time;

import android.os.SystemClock;

public class TimeSource {

    /**
     * @param wallClock true for the wall-clock time, false for the time since boot, both in ms
     */
    public static long now(boolean wallClock) {
        return wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
