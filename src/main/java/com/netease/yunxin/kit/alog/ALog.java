/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, info or error
 * level.
 */
package com.netease.yunxin.kit.alog;

import android.util.Log;

/**
 * The call kit's log, through android.util.Log.
 */
public class ALog {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable) {
    Log.e(tag, msg, throwable);
  }

  /** Logs an API call with its parameters. */
  public static void dApi(String tag, ParameterMap parameters) {
    // parameters must not be null; the text from its toValue becomes the debug message.
    Log.d(tag, parameters.toValue());
  }
}
