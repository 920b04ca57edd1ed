/*
 * Hands out Android Handlers, each bound to the Looper of a newly started HandlerThread, and keeps
 * one shared handler that is created on first use. Each newHandler call starts one more thread,
 * and nothing in this class stops those threads.
 */
package com.netease.nimlib.thread.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Makes Handlers that run on their own background threads.
 */
public class HandlerFactory {

    private static final HandlerFactory INSTANCE = new HandlerFactory();

    private Handler defaultHandler;

    public static HandlerFactory getInstance() {
        return INSTANCE;
    }

    /** A Handler on a new HandlerThread of that name. */
    public Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must be started before getLooper, because getLooper waits for the started
        // thread to prepare its Looper.
        thread.start();
        return new Handler(thread.getLooper());
    }

    /** The one shared Handler, on a thread started at the first call. */
    public synchronized Handler getDefaultHandler() {
        // The method is synchronized, so two first calls at the same time share one thread instead
        // of starting two.
        if (defaultHandler == null) {
            defaultHandler = newHandler("Default");
        }
        return defaultHandler;
    }
}
