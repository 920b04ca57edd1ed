/*
 * Reads the reply to starting a call. The base class first sets the business code, then the call
 * id, caller uid, RTC token, start time and channel name are copied from the body's "data" object.
 * An empty body, a missing "data" object or malformed JSON leaves these fields at null or zero.
 * Any failure is logged, not thrown.
 */
package com.netease.yunxin.kit.call.group.internal.net.response;

import android.text.TextUtils;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.alog.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallResponse extends BaseResponse {
  private static final String TAG = "CallResponse";

  public String callId;
  public long callerRtcUid;
  public String rtcToken;
  public long startTimestamp;
  public String rtcChannelName;


  public CallResponse(int code, Throwable error, PassthroughProxyData proxyData) {
    super(code, error, proxyData);
  }

  @Override
  public void parse(PassthroughProxyData proxyData) {
    // Runs first so dataCode is set even when the "data" object below is missing.
    super.parse(proxyData);
    // The body is parsed again here because the base class keeps no parsed JSON to share.
    if (proxyData == null || TextUtils.isEmpty(proxyData.getBody())) {
      return;
    }

    try {
      JSONObject jsonObject = new JSONObject(proxyData.getBody());
      JSONObject data = jsonObject.optJSONObject("data");
      if (data == null) {
        return;
      }
      // Absent keys give "" from optString and 0 from optLong, so after a successful parse missing
      // values read as empty or zero, not null. The server key "callerUid" feeds callerRtcUid.
      callId = data.optString("callId");
      callerRtcUid = data.optLong("callerUid");
      startTimestamp = data.optLong("startTimestamp");
      rtcToken = data.optString("rtcToken");
      rtcChannelName = data.optString("rtcChannelName");
    } catch (JSONException e) {
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    return "CallResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + getDataContent(proxyData) +
        ", dataCode=" + dataCode +
        ", callId='" + callId + '\'' +
        ", callerRtcUid=" + callerRtcUid +
        ", rtcToken='" + rtcToken + '\'' +
        ", startTimestamp=" + startTimestamp +
        ", rtcChannelName='" + rtcChannelName + '\'' +
        '}';
  }
}
