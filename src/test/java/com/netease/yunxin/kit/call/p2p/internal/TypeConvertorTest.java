/*
 * Checks TypeConvertor, which turns a P2PInfoRecorder into signalling and call parameter objects.
 * filled() sets every field the converters read, in the calling-out state with this user as
 * caller, so one test can trace each field into its output. The other test shows that a null
 * channel id, channel name or request id makes the matching converter return null.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.CallExParam;
import com.netease.nimlib.sdk.avsignalling.model.JoinAndAcceptParam;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.CloseParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.ControlParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.JoinParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeConvertorTest {

  static P2PInfoRecorder filled() {
    P2PInfoRecorder recorder = new P2PInfoRecorder();
    recorder.currentUser.accId = "me";
    recorder.currentUser.rtcUid = 1;
    recorder.otherUser.accId = "you";
    recorder.otherUser.rtcUid = 2;
    recorder.callId = "call";
    recorder.isCaller = true;
    recorder.imInfo.channelId = "im";
    recorder.imInfo.requestId = "req";
    recorder.imInfo.channelType = ChannelType.VIDEO;
    recorder.imInfo.extraInfo = "extra";
    recorder.imInfo.globalExtraCopy = "global";
    recorder.rtcInfo.channelName = "rtc";
    recorder.rtcInfo.channelId = 9;
    recorder.rtcInfo.tokenTTL = 60;
    recorder.setCurrentState(recorder.getCallOutState());
    return recorder;
  }

  @Test
  public void everyConverterBuildsFromTheRecorder() throws Exception {
    P2PInfoRecorder recorder = filled();
    // Title and badge flag pass straight into SignallingPushConfig, and the same config later
    // appears in CallExParam.
    SignallingPushConfig push = TypeConvertor.toPushConfig(new NECallPushConfig(true, "title", "content", "payload", true));
    assertEquals("title", push.pushTitle);
    assertTrue(push.needBadge);

    CallExParam call = TypeConvertor.toCallExParam(recorder, push);
    assertEquals(ChannelType.VIDEO, call.channelType);
    // accountId takes the other user, and selfUid takes the current user's uid 1.
    assertEquals("you", call.accountId);
    assertEquals("req", call.requestId);
    assertEquals(1, call.selfUid);
    assertEquals(push, call.pushConfig);
    assertEquals("rtc", call.nertcChannelName);
    assertEquals("global", call.channelExt);
    // customInfo is a JSON string carrying the call id, the rtc channel name, a version string and
    // callType 0.
    JSONObject custom = new JSONObject(call.customInfo);
    assertEquals("call", custom.getString("callId"));
    assertEquals("rtc", custom.getString("channelName"));
    assertEquals("2.6.0", custom.getString("version"));
    assertEquals(0, custom.getInt("callType"));

    CloseParam close = TypeConvertor.toCloseParam(recorder, "ext");
    assertEquals("im", close.channelId);
    assertEquals("ext", close.extInfo);

    // cid 4 is copied through, AUDIO yields type 1, and the null last argument leaves state out of
    // the JSON.
    ControlParam control = TypeConvertor.toControlParam(recorder, 4, ChannelType.AUDIO, null);
    assertEquals("you", control.accId);
    JSONObject controlInfo = new JSONObject(control.customInfo);
    assertEquals(4, controlInfo.getInt("cid"));
    assertEquals(1, controlInfo.getInt("type"));
    assertFalse(controlInfo.has("state"));

    JoinAndAcceptParam accept = TypeConvertor.toJoinAndAcceptParam(recorder);
    assertEquals("im", accept.channelId);
    assertEquals("rtc", accept.nertcChannelName);
    // Unlike the call parameters, the accept JSON leaves callId out.
    assertFalse(new JSONObject(accept.customInfo).has("callId"));

    JoinParam join = TypeConvertor.toJoinParam(recorder);
    assertEquals(1, join.selfUid);
    assertEquals(60, join.tokenTTL);

    InviteParamBuilder invite = TypeConvertor.toInviteParamBuilder(recorder);
    assertEquals("2.6.0", new JSONObject(invite.customInfo).getString("version"));
    // The overload that takes a code and a text builds a different customInfo, in which extraInfo
    // holds the text and no version is written.
    InviteParamBuilder hangup = TypeConvertor.toInviteParamBuilder(recorder, 5, "why");
    JSONObject hangupInfo = new JSONObject(hangup.customInfo);
    assertFalse(hangupInfo.has("version"));
    assertEquals("why", hangupInfo.getString("extraInfo"));

    InvitedInfo invited = TypeConvertor.toInviteInfo(recorder, 1, "group", "ext");
    // invitor comes out as the current user and channelType as 2.
    assertEquals("me", invited.invitor);
    assertEquals(2, invited.channelType);
    NEInviteInfo neInvite = TypeConvertor.toInviteInfo(recorder);
    // The NEInviteInfo form names the other user as callerAccId, with callType 2.
    assertEquals("you", neInvite.callerAccId);
    assertEquals(2, neInvite.callType);

    NECallInfo info = TypeConvertor.toNECallInfo(recorder);
    // With isCaller true, callerInfo is the current user. The other user's uid 2 resolves back to
    // you, and callStatus 1 matches the calling-out state.
    assertEquals("me", info.callerInfo.accId);
    assertEquals("you", info.otherUserInfo().accId);
    assertEquals("you", info.getAccIdByUid(2));
    assertEquals(9, info.rtcInfo.channelId);
    assertEquals(1, info.callStatus);
  }

  @Test
  public void missingFieldsGiveNullOrThePlaceholder() {
    P2PInfoRecorder noChannel = filled();
    noChannel.imInfo.channelId = null;
    // A null IM channel id makes the close, join and invite converters return null.
    assertNull(TypeConvertor.toCloseParam(noChannel, null));
    assertNull(TypeConvertor.toJoinParam(noChannel));
    assertNull(TypeConvertor.toInviteParamBuilder(noChannel));
    P2PInfoRecorder noName = filled();
    noName.rtcInfo.channelName = null;
    // A null rtc channel name voids the call and accept parameters, and a null request id voids
    // the control parameter.
    assertNull(TypeConvertor.toCallExParam(noName, null));
    assertNull(TypeConvertor.toJoinAndAcceptParam(noName));
    P2PInfoRecorder noRequest = filled();
    noRequest.imInfo.requestId = null;
    assertNull(TypeConvertor.toControlParam(noRequest, 1, ChannelType.AUDIO, 1));
    assertNull(TypeConvertor.toPushConfig(null));
    // A null config or a null recorder gives null rather than throwing.
    assertNull(TypeConvertor.toCallExParam(null, null));

    // A fresh recorder is idle, so the result has status 0, no call id and no uid mapping.
    NECallInfo idle = TypeConvertor.toNECallInfo(new P2PInfoRecorder());
    assertEquals(0, idle.callStatus);
    assertNull(idle.callId);
    assertNull(idle.getAccIdByUid(2));
    // An unknown type number falls back to AUDIO, while 2 maps to VIDEO.
    assertEquals(ChannelType.AUDIO, TypeConvertor.toChannelType(99));
    assertEquals(ChannelType.VIDEO, TypeConvertor.toChannelType(2));
  }
}
