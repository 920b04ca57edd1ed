/*
 * Base type for group-call server requests: subclasses supply the method code, the body map and
 * the path. appKey is a public field left for callers to set.
 */
package com.netease.yunxin.kit.call.group.internal.net.request;

import java.util.Map;

/**
 * A group-call request to the server: its method, body and path.
 */
public abstract class BaseRequest {

  public String appKey;

  /** The HTTP method code of the passthrough proxy. */
  public abstract int prepareForMethod();

  public abstract Map<String, Object> prepareForBodyWithMap();

  public abstract String prepareForPath();
}
