/*
 * Collects key/value pairs in insertion order through chained append calls. toValue then renders
 * them as name{k=v, ...} for a single log line.
 */
package com.netease.yunxin.kit.alog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named list of parameters for one log line.
 */
public class ParameterMap {

  private final String name;

  private final Map<String, Object> values = new LinkedHashMap<>();

  public ParameterMap(String name) {
    this.name = name;
  }

  public ParameterMap append(String key, Object value) {
    // Appending an existing key replaces its value but keeps the key in its first position.
    values.put(key, value);
    return this;
  }

  /** For example "onCallEnd{reason=2, callId=c1}". */
  public String toValue() {
    StringBuilder builder = new StringBuilder(name).append('{');
    // The separator is empty before the first pair and ", " after it, so none leads or trails.
    // With no pairs the result is name{}.
    String separator = "";
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
      separator = ", ";
    }
    return builder.append('}').toString();
  }
}
