/*
 * Holds the outcome of one passthrough proxy call: the transport code, any error, the raw proxy
 * data and a business code read from the JSON body. Subclasses call parse here first to fill
 * dataCode, then read their own fields from the body's "data" object. A response counts as
 * successful only when both codes agree.
 */
package com.netease.yunxin.kit.call.group.internal.net.response;

import android.text.TextUtils;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.alog.ALog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
  private static final String TAG = "BaseResponse";

  public final int code;
  public final Throwable error;
  public final PassthroughProxyData proxyData;
  /**
   * Stays -1 until parse finds a readable body, so an unparsed response or one without a body is
   * never successful.
   */
  public int dataCode = -1;

  public BaseResponse(int code, Throwable error, PassthroughProxyData proxyData) {
    this.code = code;
    this.error = error;
    this.proxyData = proxyData;
  }

  /**
   * Renders path, header, method and body for logging. Subclasses use it in toString instead of
   * the proxy object's own string.
   */
  public String getDataContent(PassthroughProxyData proxyData) {
    if (proxyData == null) {
      return "PassthroughProxyData{}";
    }
    return "PassthroughProxyData{" +
        "path:" + proxyData.getPath() +
        ",header:" + proxyData.getHeader() +
        ",method:" + proxyData.getMethod() +
        ",body:" + proxyData.getBody() +
        "}";
  }

  public boolean isSuccessfull() {
    // Needs transport code 200 and business code 0 together. For example, code 200 with body
    // {"code":401} gives dataCode 401, so the result is false.
    return code == 200 && dataCode == 0;
  }

  public void parse(PassthroughProxyData proxyData) {
    if (proxyData == null || TextUtils.isEmpty(proxyData.getBody())) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(proxyData.getBody());
      // optInt returns 0 when "code" is absent or not numeric, so such a body counts as successful
      // if the transport code is 200.
      dataCode = jsonObject.optInt("code");
    } catch (JSONException e) {
      // A malformed body is logged and swallowed, and dataCode stays -1.
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    return "BaseResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + proxyData +
        ", dataCode=" + dataCode +
        '}';
  }
}
