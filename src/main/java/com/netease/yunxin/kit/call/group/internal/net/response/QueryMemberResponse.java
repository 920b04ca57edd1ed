/*
 * Reads a call's member list. After the base class sets the business code, the call id and the
 * caller's account, uid and state come from the body's "data" object. Each object in its "members"
 * array becomes a GroupCallMember appended to userList. Missing pieces leave defaults and an empty
 * list, and malformed JSON is only logged.
 */
package com.netease.yunxin.kit.call.group.internal.net.response;

import android.text.TextUtils;

import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.call.group.GroupCallMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryMemberResponse extends BaseResponse {
  private static final String TAG = "QueryMemberResponse";

  public String callId;
  public String callerAccId;
  public long callerRtcUid;
  public int callerState;
  /**
   * Never null, even when the body has no members. Entries are appended by parse, so parsing twice
   * duplicates them.
   */
  public List<GroupCallMember> userList = new ArrayList<>();

  public QueryMemberResponse(int code, Throwable error, PassthroughProxyData proxyData) {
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
      // Read as a raw integer; 0 if "callerState" is absent.
      callerState = data.optInt("callerState");

      JSONArray jsonArray = data.optJSONArray("members");
      if (jsonArray != null) {
        for (int i = 0; i < jsonArray.length(); i++) {
          Object object = jsonArray.opt(i);
          // Non-object entries are dropped without notice. For example, an array holding one
          // member object and one null gives a list of size 1.
          if (object instanceof JSONObject) {
            JSONObject user = (JSONObject) object;
            GroupCallMember member = new GroupCallMember(
                user.optString("imAccid"),
                user.optLong("rtcUid")
            );
            // Set after construction because GroupCallMember takes only account and uid; a missing
            // "state" yields 0.
            member.state = user.optInt("state");
            userList.add(member);
          }
        }
      }
    } catch (JSONException e) {
      // Only the JSONObject constructor can throw here, so a malformed body leaves every field at
      // its default and the list empty.
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    return "QueryMemberResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + getDataContent(proxyData) +
        ", dataCode=" + dataCode +
        ", callId='" + callId + '\'' +
        ", callerAccId='" + callerAccId + '\'' +
        ", callerRtcUid=" + callerRtcUid +
        ", callerState=" + callerState +
        ", userList=" + userList +
        '}';
  }
}
