/*
 * Holds process-wide SDK state that init sets and other code reads through the static getters.
 * Before init, getContext returns null and getOptions returns a default SDKOptions.
 */
package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * The options and application Context that the app's start call sets.
 */
public class NimSdkConfig {

    private static Context context;
    private static SDKOptions options = new SDKOptions();

    /**
     * The start call: keeps the application Context and the options (defaults for null).
     */
    public static void init(Context context, SDKOptions options) {
        // A null context throws NullPointerException here, before the options change.
        NimSdkConfig.context = context.getApplicationContext();
        NimSdkConfig.options = options == null ? new SDKOptions() : options;
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }
}
