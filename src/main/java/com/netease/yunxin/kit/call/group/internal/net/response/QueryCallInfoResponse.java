/*
 * Reads the details of an existing call. The base class sets the business code, then the caller,
 * invite, safe and join modes, extra info, start time, channel name and timeout are copied from
 * the body's "data" object. Unlike the join and update replies, this one has no RTC token and no
 * member list. An empty body, a missing "data" object or malformed JSON leaves the fields at null
 * or zero, with failures only logged.
 */
package com.netease.yunxin.kit.call.group.internal.net.response;

import android.text.TextUtils;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.alog.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public final class QueryCallInfoResponse extends BaseResponse {
  public static final String TAG = "QueryCallInfoResponse";

  public String callId;
  public String callerAccId;
  public long callerRtcUid;
  public int inviteMode;
  public int rtcSafeMode;
  public int joinMode;
  public String extraInfo;
  public long startTimestamp;
  public String rtcChannelName;
  /**
   * Raw integer from the "timeout" key, 0 when the key is absent.
   */
  public int timeout;


  public QueryCallInfoResponse(int code, Throwable error, PassthroughProxyData proxyData) {
    super(code, error, proxyData);
  }

  @Override
  public void parse(PassthroughProxyData proxyData) {
    super.parse(proxyData);
    if (proxyData == null || TextUtils.isEmpty(proxyData.getBody())) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(proxyData.getBody());
      JSONObject data = jsonObject.optJSONObject("data");
      if (data == null) {
        return;
      }
      callId = data.optString("callId");
      callerAccId = data.optString("callerAccid");
      callerRtcUid = data.optLong("callerUid");
      startTimestamp = data.optLong("startTimestamp");
      inviteMode = data.optInt("inviteMode");
      // Read from the server key "safeMode".
      rtcSafeMode = data.optInt("safeMode");
      joinMode = data.optInt("joinMode");
      extraInfo = data.optString("extraInfo");
      // This reply names the channel key "channelName", not the "rtcChannelName" used by the call,
      // join and update replies. Reading the wrong key would silently give an empty string.
      rtcChannelName = data.optString("channelName");
      timeout = data.optInt("timeout");
    } catch (JSONException e) {
      // Malformed JSON is logged, and every field here keeps its default because the constructor
      // throws before any assignment.
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    return "QueryCallInfoResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + getDataContent(proxyData) +
        ", dataCode=" + dataCode +
        ", callId='" + callId + '\'' +
        ", callerAccId='" + callerAccId + '\'' +
        ", callerRtcUid=" + callerRtcUid +
        ", inviteMode=" + inviteMode +
        ", rtcSafeMode=" + rtcSafeMode +
        ", joinMode=" + joinMode +
        ", extraInfo='" + extraInfo + '\'' +
        ", startTimestamp=" + startTimestamp +
        ", rtcChannelName='" + rtcChannelName + '\'' +
        ", timeout=" + timeout +
        '}';
  }
}
