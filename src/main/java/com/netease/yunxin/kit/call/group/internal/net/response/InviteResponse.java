/*
 * Reads the reply to an invitation. After the base class sets the business code, only "callId" is
 * taken from the body's "data" object. An empty body, a missing object or a parse error leaves
 * callId null.
 */
package com.netease.yunxin.kit.call.group.internal.net.response;

import android.text.TextUtils;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.alog.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteResponse extends BaseResponse {
  public static final String TAG = "InviteResponse";

  public String callId;

  public InviteResponse(int code, Throwable error, PassthroughProxyData proxyData) {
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
      // Gives an empty string, not null, when "data" exists but has no "callId".
      callId = data.optString("callId");
    } catch (JSONException e) {
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    // dataCode is left out of this text, so logs for this type show only the transport code and
    // error.
    return "InviteResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + getDataContent(proxyData) +
        ", callId='" + callId + '\'' +
        '}';
  }
}
