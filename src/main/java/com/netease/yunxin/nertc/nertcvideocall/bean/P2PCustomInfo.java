/*
 * Builds the custom-info JSON of one-to-one call signalling through chained setters, one key per
 * setter. toJson turns the collected keys into a JSON object string.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom info of a one-to-one call's signalling, as JSON; a null value is left out.
 */
public class P2PCustomInfo {

  private final Map<String, Object> values = new LinkedHashMap<>();

  public static P2PCustomInfo instance() {
    return new P2PCustomInfo();
  }

  /**
   * Dropping nulls means a null callId or reason code leaves the key out; for example,
   * callId("c1").callType(2) gives callId "c1" and callType 2 and nothing else.
   */
  private P2PCustomInfo put(String key, Object value) {
    if (value != null) {
      values.put(key, value);
    }
    return this;
  }

  public P2PCustomInfo callId(String callId) {
    return put("callId", callId);
  }

  public P2PCustomInfo channelName(String channelName) {
    return put("channelName", channelName);
  }

  public P2PCustomInfo version(String version) {
    return put("version", version);
  }

  public P2PCustomInfo extraInfo(String extraInfo) {
    return put("extraInfo", extraInfo);
  }

  public P2PCustomInfo callType(int callType) {
    return put("callType", callType);
  }

  public P2PCustomInfo globalExtra(String globalExtra) {
    // The value goes under the key globalExtraCopy, not globalExtra.
    return put("globalExtraCopy", globalExtra);
  }

  public P2PCustomInfo hangupReasonCode(Integer reasonCode) {
    // The reason code is written under the key reason.
    return put("reason", reasonCode);
  }

  public String toJson() {
    return new JSONObject(values).toString();
  }
}
