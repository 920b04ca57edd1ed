/*
 * Checks that OldVersionCompatUtil.getLBSInfo reads the LBS JSON from a config file in an older
 * serialized layout. The JSON comes back with app_key replaced by the key asked for. writeConfig
 * writes that file for the test application, and setUp calls init with the same application before
 * each test. Whenever the file, the key, the section, the JSON or the stored object's class does
 * not fit, getLBSInfo returns the empty string.
 */
package com.netease.yunxin.lite.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldVersionCompatUtilTest {

    private static final String APP_KEY = "appkey";

    @Before
    public void setUp() {
        OldVersionCompatUtil.init(RuntimeEnvironment.getApplication());
    }

    /** Writes the config file as an older version left it. */
    private static void writeConfig(Object config) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The path is nertc_config under the external files dir, or the cache dir when there is
        // none. Under that comes a folder named from the app key, then the file official_config.
        File dir = context.getExternalFilesDir("nertc_config");
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, CommonUtils.getAppKeyFileName(APP_KEY));
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "official_config")))) {
            // The layout is an int, then a UTF header, then the map object.
            out.writeInt(1);
            out.writeUTF("header");
            out.writeObject(config);
        }
    }

    /**
     * Builds one config section's inner map, holding the LBS JSON text under lbs.channel.info.
     */
    private static Map<String, Object> defaults(Object lbsInfo) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("lbs.channel.info", lbsInfo);
        return defaults;
    }

    @Test
    public void readsTheLbsInfoWithTheAppKeySet() throws Exception {
        HashMap<String, Map<String, Object>> config = new HashMap<>();
        // Only the "default" section is read. The stored app_key "old" must come back as APP_KEY.
        config.put("default", defaults("{\"lbs\":\"x\",\"app_key\":\"old\"}"));
        writeConfig(config);
        JSONObject lbs = new JSONObject(OldVersionCompatUtil.getLBSInfo(APP_KEY));
        assertEquals("x", lbs.getString("lbs"));
        assertEquals(APP_KEY, lbs.getString("app_key"));
    }

    @Test
    public void badOrMissingConfigGivesEmpty() throws Exception {
        // No file has been written in this test yet. A null key also gives the empty string.
        assertEquals("", OldVersionCompatUtil.getLBSInfo(APP_KEY));
        assertEquals("", OldVersionCompatUtil.getLBSInfo(null));

        HashMap<String, Map<String, Object>> noDefault = new HashMap<>();
        // A section other than default counts as missing.
        noDefault.put("other", defaults("{}"));
        writeConfig(noDefault);
        assertEquals("", OldVersionCompatUtil.getLBSInfo(APP_KEY));

        HashMap<String, Map<String, Object>> notJson = new HashMap<>();
        notJson.put("default", defaults("not json"));
        writeConfig(notJson);
        assertEquals("", OldVersionCompatUtil.getLBSInfo(APP_KEY));

        // a class outside the allowed list, though it would read well
        HashMap<String, Map<String, Object>> foreign = new HashMap<>();
        foreign.put("default", new ConcurrentHashMap<>(defaults("{}")));
        writeConfig(foreign);
        assertEquals("", OldVersionCompatUtil.getLBSInfo(APP_KEY));
    }
}
