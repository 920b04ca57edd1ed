/*
 * Reads a cached LBS configuration string for an app key from a serialized file on local storage,
 * for fetching from native code. init must run first to store the application context; until then
 * getLBSInfo returns an empty string. getLBSInfo locates the per-key directory, deserializes the
 * file through a class allow-list, takes the default section's LBS entry and adds the app key to
 * it as JSON, returning an empty string on every failure.
 */
package com.netease.yunxin.lite.util;

import android.content.Context;
import android.util.Log;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@Keep
public class OldVersionCompatUtil {

    /*
     * 官网兼容LBS模式配置
     */
    public static final String TAG_LBS_INFO = "lbs.channel.info";
    public static final String TAG_DEFAULT = "default";

    private static final String TAG = "OldVersionCompatUtil";

    private static final String CONFIG_PATH = "nertc_config";

    private static Context sContext;

    /*
     * 官网兼容LBS模式配置
     */
    private static final String CONFIG_FILE_NAME = "official_config";

    /**
     * Checked in resolveClass; besides the map types and boxed values the config holds, it lists
     * Number and Dictionary because deserializing a class also resolves its superclasses, such as
     * Number for Integer and Dictionary for Hashtable.
     */
    private static final Set<String> CONFIG_CLASS_NAMES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.TreeMap",
            "java.util.Hashtable",
            "java.util.Dictionary",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Character",
            "java.lang.Byte",
            "java.lang.Short",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double"));

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept rather than the given one, so the static field does not
        // hold a short-lived context such as an activity.
        sContext = context.getApplicationContext();
    }

    private static File getConfigCacheDir(Context context, String appKey) {
        if (context == null || appKey == null) {
            return null;
        }
        // Prefers the external files directory under nertc_config and falls back to the internal
        // cache directory when that is unavailable; if CommonUtils gives no file name for the key,
        // the base directory itself is used.
        File cacheDir = context.getExternalFilesDir(CONFIG_PATH);
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        String internalFileName = CommonUtils.getAppKeyFileName(appKey);
        if (internalFileName != null) {
            cacheDir = new File(cacheDir, internalFileName);
        }
        return cacheDir;
    }
    @CalledByNative
    public static String getLBSInfo(String appKey) {
        File dir = getConfigCacheDir(sContext, appKey);
        if (dir == null) {
            return "";
        }
        File configFile = new File(dir, CONFIG_FILE_NAME);
        if (!configFile.exists() || !configFile.canRead()) {
            Logging.w(TAG, "getLBSInfo failed file:" + configFile.getAbsolutePath());
            return "";
        }

        String lbsResult = null;

        FileInputStream fileStream = null;
        ObjectInputStream inputStream = null;
        try {
            fileStream = new FileInputStream(configFile);
            inputStream = new ObjectInputStream(fileStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Any class outside CONFIG_CLASS_NAMES aborts the read with
                    // InvalidClassException, which the catch below turns into an empty result.
                    if (!CONFIG_CLASS_NAMES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in config");
                    }
                    return super.resolveClass(desc);
                }
            };
            // skip the header written before the config map
            inputStream.readInt();
            inputStream.readUTF();
            Map<String, Map<String, Object>> allInfos =
                    (Map<String, Map<String, Object>>) inputStream.readObject();
            // A missing default section makes globalInfo null so the next line throws, and a
            // non-String entry fails the cast; both end in the catch and yield an empty string.
            Map<String, Object> globalInfo = allInfos.get(TAG_DEFAULT);
            Object infoObj = globalInfo.get(TAG_LBS_INFO);
            if (infoObj != null) {
                lbsResult = (String) infoObj;
            }
            if(lbsResult != null) {
                // The stored value must parse as a JSON object; app_key is added or overwritten,
                // so a stored {"x":1} read for key "k" returns an object holding both x and
                // app_key "k".
                JSONObject lbsJson = new JSONObject(lbsResult);
                lbsJson.put("app_key", appKey);
                lbsResult = lbsJson.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            Logging.i(TAG, "getLBSInfo failed :" + Log.getStackTraceString(e));
            return "";
        } finally {
            FileUtil.closeQuietly(inputStream);
            // Also closes the file when the stream header could not be read.
            FileUtil.closeQuietly(fileStream);
        }
        return lbsResult;
    }
}
