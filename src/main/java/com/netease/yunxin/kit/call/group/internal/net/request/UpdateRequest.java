/*
 * Builds the request that reports one member's state in a group call. The URL path carries the app
 * key, call id, member account and state, and the body carries the reason plus the member's RTC
 * uid when it is known. The constructor fills every field, and the prepare methods only read them.
 * toString passes the app key through InfoFilterUtils.subInfo before it is logged.
 */
package com.netease.yunxin.kit.call.group.internal.net.request;

import android.text.TextUtils;

import com.netease.yunxin.nertc.nertcvideocall.utils.InfoFilterUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateRequest extends BaseRequest {

  public String callId;

  public String userAccId;

  public long userRtcUid;

  public String state;

  public String reason;

  public UpdateRequest(String callId, String userAccId, long userRtcUid, String state,
      String reason) {
    this.callId = callId;
    this.userAccId = userAccId;
    this.userRtcUid = userRtcUid;
    this.state = state;
    this.reason = reason;
  }

  @Override
  public int prepareForMethod() {
    return 2;
  }

  @Override
  public Map<String, Object> prepareForBodyWithMap() {
    Map<String, Object> map = new HashMap<>();
    // A uid of zero or below is treated as unknown, so the key is left out of the body rather than
    // sent as 0.
    if (userRtcUid > 0) {
      map.put("currentUserUid", userRtcUid);
    }
    // The reason is always put, even when null, because HashMap accepts null values.
    map.put("reason", reason);
    return map;
  }

  @Override
  public String prepareForPath() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("/scene/groupCall/");
    // appKey comes from BaseRequest and is not set by this constructor.
    stringBuilder.append(appKey);
    stringBuilder.append("/call/");
    // A null or empty callId skips only this segment, and the slashes around it stay. For example,
    // appKey "k", callId "", userAccId "u" and state "s" give
    // "/scene/groupCall/k/call//member/u/state/s".
    if (!TextUtils.isEmpty(callId)) {
      stringBuilder.append(callId);
    }
    stringBuilder.append("/member/");
    stringBuilder.append(userAccId);
    stringBuilder.append("/state/");
    stringBuilder.append(state);
    return stringBuilder.toString();
  }

  @Override
  public String toString() {
    return "UpdateRequest{" +
        "appKey='" + InfoFilterUtils.subInfo(appKey) + '\'' +
        ", callId='" + callId + '\'' +
        ", userAccId='" + userAccId + '\'' +
        ", userRtcUid=" + userRtcUid +
        ", state='" + state + '\'' +
        ", reason='" + reason + '\'' +
        '}';
  }
}
