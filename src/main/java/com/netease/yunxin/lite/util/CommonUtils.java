/*
 * Derives a stable file name from an app key by hashing it.
 */
package com.netease.yunxin.lite.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**
     * A file-system-safe name derived from the app key: the hex MD5 of the key, null for an empty
     * key.
     */
    public static String getAppKeyFileName(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return null;
        }
        try {
            // The key is encoded as UTF-8 before hashing, so the same key always gives the same
            // 16-byte digest, which becomes 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase digits, so 5 becomes 05; a negative byte is
                // printed from its low 8 bits, so -1 becomes ff.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on the Java platform; this branch only exists because
            // the checked exception must be handled.
            return null;
        }
    }
}
