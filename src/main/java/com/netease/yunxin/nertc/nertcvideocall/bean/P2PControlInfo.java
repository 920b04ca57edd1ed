/*
 * Builds the custom-info JSON of a control command through chained setters. Each setter writes one
 * key, and toJson serializes the collected keys.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom info of a one-to-one call's control command, as JSON; a null value is left out.
 */
public class P2PControlInfo {

  private final Map<String, Object> values = new LinkedHashMap<>();

  public static P2PControlInfo instance() {
    return new P2PControlInfo();
  }

  /**
   * Null values are skipped, so an unset cid or state is left out instead of being written as
   * null. Setting a key twice keeps the last value.
   */
  private P2PControlInfo put(String key, Object value) {
    if (value != null) {
      values.put(key, value);
    }
    return this;
  }

  public P2PControlInfo cid(Integer cid) {
    return put("cid", cid);
  }

  public P2PControlInfo type(int type) {
    return put("type", type);
  }

  public P2PControlInfo state(Integer state) {
    return put("state", state);
  }

  public P2PControlInfo globalExtra(String globalExtra) {
    // The value goes under the key globalExtraCopy, not globalExtra.
    return put("globalExtraCopy", globalExtra);
  }

  public String toJson() {
    return new JSONObject(values).toString();
  }
}
