/*
 * Reads the reply to joining a call. The base class first sets the business code. Then the caller,
 * group, mode settings, extra info, start time, RTC token and channel name are copied from the
 * body's "data" object, and each object in its "members" array becomes a GroupCallMember in
 * userList. Missing parts are tolerated: an empty body, no "data" object or no array leaves the
 * matching fields at their defaults, and malformed JSON is logged rather than thrown. Modes and
 * states are kept as the raw integers the server sends.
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

public final class JoinResponse extends BaseResponse {
  public static final String TAG = "JoinResponse";

  public String callId;
  public String callerAccId;
  public long callerRtcUid;
  public int callerState;
  /**
   * Created up front so readers never see null. parse only appends to it, so a second parse on the
   * same instance would add the members again.
   */
  public List<GroupCallMember> userList = new ArrayList<>();
  public String groupId;
  public int groupType;
  public int inviteMode;
  public int rtcSafeMode;
  public int joinMode;
  public String extraInfo;
  public long startTimestamp;
  public String rtcToken;
  public String rtcChannelName;


  public JoinResponse(int code, Throwable error, PassthroughProxyData proxyData) {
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
      // Server keys differ from the field names: "callerAccid" feeds callerAccId and "callerUid"
      // feeds callerRtcUid.
      callerAccId = data.optString("callerAccid");
      callerRtcUid = data.optLong("callerUid");
      callerState = data.optInt("callerState");
      startTimestamp = data.optLong("startTimestamp");
      rtcToken = data.optString("rtcToken");
      groupId = data.optString("groupId");
      groupType = data.optInt("groupType");
      inviteMode = data.optInt("inviteMode");
      // The server key is "safeMode"; the field adds the rtc prefix.
      rtcSafeMode = data.optInt("safeMode");
      joinMode = data.optInt("joinMode");
      extraInfo = data.optString("extraInfo");
      rtcChannelName = data.optString("rtcChannelName");

      JSONArray jsonArray = data.optJSONArray("members");
      if (jsonArray != null) {
        for (int i = 0; i < jsonArray.length(); i++) {
          Object object = jsonArray.opt(i);
          // Entries that are not objects, such as numbers or nulls, are skipped, so userList can
          // be shorter than the array. For example, [{"imAccid":"a","rtcUid":5,"state":1}, 7]
          // yields one member with account "a", uid 5 and state 1.
          if (object instanceof JSONObject) {
            JSONObject user = (JSONObject) object;
            GroupCallMember member = new GroupCallMember(
                user.optString("imAccid"),
                user.optLong("rtcUid")
            );
            // state is not a constructor argument, so it is set after construction, and a missing
            // key leaves it 0.
            member.state = user.optInt("state");
            userList.add(member);
          }
        }
      }
    } catch (JSONException e) {
      // The opt getters do not throw JSONException, so this path is reached only when the
      // JSONObject constructor rejects the body, before any field is set.
      ALog.e(TAG, "parse error.", e);
    }
  }

  @Override
  public String toString() {
    return "JoinResponse{" +
        "code=" + code +
        ", error=" + error +
        ", proxyData=" + getDataContent(proxyData) +
        ", dataCode=" + dataCode +
        ", callId='" + callId + '\'' +
        ", callerAccId='" + callerAccId + '\'' +
        ", callerRtcUid=" + callerRtcUid +
        ", callerState=" + callerState +
        ", userList=" + userList +
        ", groupId='" + groupId + '\'' +
        ", groupType=" + groupType +
        ", inviteMode=" + inviteMode +
        ", rtcSafeMode=" + rtcSafeMode +
        ", joinMode=" + joinMode +
        ", extraInfo='" + extraInfo + '\'' +
        ", startTimestamp=" + startTimestamp +
        ", rtcToken='" + rtcToken + '\'' +
        ", rtcChannelName='" + rtcChannelName + '\'' +
        '}';
  }
}
