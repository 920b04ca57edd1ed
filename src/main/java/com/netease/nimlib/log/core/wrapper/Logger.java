package com.netease.nimlib.log.core.wrapper;

/**
 * The wrapper layer's logger: the same static calls as the base logger, through android.util.Log.
 */
public class Logger extends com.netease.nimlib.log.core.base.Logger {
}
