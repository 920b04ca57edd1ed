/*
 * Closes a Closeable, ignoring null and swallowing any Exception that close throws, so a failed
 * close does not interrupt the cleanup path.
 */
package com.netease.yunxin.lite.util;

import java.io.Closeable;

public class FileUtil {

    /** Closes, ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
