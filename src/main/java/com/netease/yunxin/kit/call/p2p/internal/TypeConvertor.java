/*
 * Converts the call state held by a P2PInfoRecorder into the parameter objects sent to the
 * signalling and RTC layers, and back into NECallInfo and NEInviteInfo for the public API. Every
 * method is static and the class holds no state besides its log tag. Most builders check required
 * identifiers with TextUtils.isEmpty, which treats null and "" alike, log an error through ALog
 * and return null, so callers must handle a null result. Custom data is serialised to JSON through
 * P2PCustomInfo or P2PControlInfo, and most outgoing payloads carry the fixed version string
 * "2.6.0".
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.CallExParam;
import com.netease.nimlib.sdk.avsignalling.model.JoinAndAcceptParam;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.kit.call.p2p.model.NERtcInfo;
import com.netease.yunxin.kit.call.p2p.model.NESignalInfo;
import com.netease.yunxin.kit.call.p2p.model.NEUserInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.CloseParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.ControlParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.JoinParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PControlInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallState;

import java.util.ArrayList;

final class TypeConvertor {
    private static final String TAG = "TypeConvertor";

    /**
     * Builds the parameters for starting a call. It returns null when the recorder is null or when
     * the peer account, request id or RTC channel name is empty. otherUser, imInfo and rtcInfo are
     * read directly, so a non-null recorder must carry all three.
     */
    public static CallExParam toCallExParam(P2PInfoRecorder recorder, SignallingPushConfig pushConfig) {
        if (recorder == null) {
            ALog.e(TAG, "toCallExParam, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.otherUser.accId)) {
            ALog.e(TAG, "toCallExParam, error otherUser.accId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
            ALog.e(TAG, "toCallExParam, error imInfo.requestId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.rtcInfo.channelName)) {
            ALog.e(TAG, "toCallExParam, error rtcInfo.channelName is null.");
            return null;
        }

        // The custom info carries the call id, the RTC channel name and the extra data. callType
        // is always written as 0 here, while the recorder's channel type goes to the builder
        // below.
        String customInfo = P2PCustomInfo.instance()
                .callId(recorder.callId)
                .channelName(recorder.rtcInfo.channelName)
                .version("2.6.0")
                .extraInfo(recorder.imInfo.extraInfo)
                .callType(0)
                .globalExtra(recorder.imInfo.globalExtraCopy)
                .toJson();

        // The same globalExtraCopy goes into both the custom JSON and the channel extension.
        // requestForChannelInfo is forwarded as the RTC join-room query map.
        return new CallExParam.CallExParamBuilder(recorder.channelType(), recorder.otherUser.accId, recorder.imInfo.requestId)
                .withSelfUid(recorder.currentUserRtcUid())
                .withPushConfig(pushConfig)
                .withOfflineEnable(recorder.configInfo.enableSignalOffline)
                .withNertcChannelName(recorder.rtcInfo.channelName)
                .withCustomInfo(customInfo)
                .withChannelExt(recorder.imInfo.globalExtraCopy)
                .withNertcJoinRoomQueryParamMap(recorder.rtcInfo.requestForChannelInfo)
                .build();
    }

    /**
     * Maps an integer call type onto the signalling ChannelType. retrieveType may return null for
     * a value it does not map, and that case falls back to AUDIO, so this method never returns
     * null.
     */
    public static ChannelType toChannelType(int type) {
        ALog.i(TAG, new ParameterMap("convertCallTypeToChannelType")
                .append("callType", type)
                .toValue());
        ChannelType channelType = ChannelType.retrieveType(type);
        if (channelType != null) {
            return channelType;
        } else {
            return ChannelType.AUDIO;
        }
    }

    /**
     * Builds close parameters. extInfo is passed through as given, and offline delivery follows
     * the recorder's enableSignalOffline flag.
     */
    public static CloseParam toCloseParam(P2PInfoRecorder recorder, String extInfo) {
        if (recorder == null) {
            ALog.e(TAG, "toCloseParam, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
            ALog.e(TAG, "toCloseParam, error imInfo.channelId is null.");
            return null;
        }
        return new CloseParam(recorder.imChannelId(), extInfo, recorder.configInfo.enableSignalOffline);
    }

    /**
     * Builds a control message to the peer inside the current IM channel. type must be non-null
     * because its value is read without a check. cmd and channelState go into the JSON as cid and
     * state, together with globalExtraCopy.
     */
    public static ControlParam toControlParam(P2PInfoRecorder recorder, Integer cmd, ChannelType type, Integer channelState) {
        if (recorder == null) {
            ALog.e(TAG, "toControlParam, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
            ALog.e(TAG, "toControlParam, error imInfo.channelId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.otherUser.accId)) {
            ALog.e(TAG, "toControlParam, error otherUser.accId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
            ALog.e(TAG, "toControlParam, error imInfo.requestId is null.");
            return null;
        }

        return new ControlParam(recorder.imInfo.channelId,
                recorder.otherUser.accId,
                P2PControlInfo.instance()
                        .cid(cmd)
                        .type(type.getValue())
                        .state(channelState)
                        .globalExtra(recorder.imInfo.globalExtraCopy)
                        .toJson());
    }

    /**
     * Builds the InvitedInfo record used by the older calling delegate. It has no null check and
     * no field checks, so it needs a fully populated recorder. The first account is the current
     * user when isCaller is true and the peer otherwise. A null imInfo.channelType becomes 0, and
     * the invitee list starts empty.
     */
    public static InvitedInfo toInviteInfo(P2PInfoRecorder recorder, int invitedCallType, String logInfo, String channelExt) {
        ALog.d(TAG, new ParameterMap("toInviteInfo")
                .append("recorder", recorder)
                .append("callType", invitedCallType)
                .append("groupId", logInfo)
                .append("extra", channelExt)
                .toValue());
        int channelType = recorder.imInfo.channelType != null ? recorder.imInfo.channelType.getValue() : 0;
        return new InvitedInfo(recorder.isCaller ? recorder.currentUserAccId() : recorder.otherUser.accId,
                recorder.otherUser.accId,
                recorder.imInfo.requestId,
                recorder.imInfo.channelId,
                new ArrayList<>(),
                invitedCallType,
                logInfo,
                channelType,
                channelExt,
                "2.6.0",
                recorder.rtcInfo.channelName);
    }

    /**
     * This overload stamps version "2.6.0" and leaves the hang-up reason and extra info null. All
     * validation happens in the private overload.
     */
    public static InviteParamBuilder toInviteParamBuilder(P2PInfoRecorder recorder) {
        ALog.d(TAG, new ParameterMap("toInviteParamBuilder")
                .append("recorder", recorder)
                .toValue());
        return toInviteParamBuilder(recorder, "2.6.0", null, null);
    }

    /**
     * Builds join-and-accept parameters. The IM channel id, peer account, request id and RTC
     * channel name must all be non-empty, or null is returned. The custom JSON holds only
     * globalExtraCopy and the version.
     */
    public static JoinAndAcceptParam toJoinAndAcceptParam(P2PInfoRecorder recorder) {
        if (recorder == null) {
            ALog.e(TAG, "toJoinAndAcceptParam, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
            ALog.e(TAG, "toJoinAndAcceptParam, error imInfo.channelId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.otherUser.accId)) {
            ALog.e(TAG, "toJoinAndAcceptParam, error otherUser.accId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
            ALog.e(TAG, "toJoinAndAcceptParam, error imInfo.requestId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.rtcInfo.channelName)) {
            ALog.e(TAG, "toJoinAndAcceptParam, error rtcInfo.channelName is null.");
            return null;
        }

        String customInfo = P2PCustomInfo.instance()
                .globalExtra(recorder.imInfo.globalExtraCopy)
                .version("2.6.0")
                .toJson();

        return new JoinAndAcceptParam.JoinAndAcceptParamBuilder(
                recorder.imChannelId(), recorder.otherUser.accId, recorder.imInfo.requestId
        ).withNertcChannelName(recorder.rtcInfo.channelName)
                .withSelfUid(recorder.currentUserRtcUid())
                .withOfflineEnable(recorder.configInfo.enableSignalOffline)
                .withNertcJoinRoomQueryParamMap(recorder.rtcInfo.requestForChannelInfo)
                .withCustomInfo(customInfo)
                .build();
    }

    /**
     * Builds a plain channel join. It does not check the RTC channel name, but it still forwards
     * rtcInfo.channelName together with tokenTTL and the join-room query map.
     */
    public static JoinParam toJoinParam(P2PInfoRecorder recorder) {
        if (recorder == null) {
            ALog.e(TAG, "toJoinParam, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
            ALog.e(TAG, "toJoinParam, error imInfo.channelId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.otherUser.accId)) {
            ALog.e(TAG, "toJoinParam, error otherUser.accId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
            ALog.e(TAG, "toJoinParam, error imInfo.requestId is null.");
            return null;
        }

        return new JoinParam(recorder.imInfo.channelId,
                recorder.currentUserRtcUid(),
                P2PCustomInfo.instance()
                        .globalExtra(recorder.imInfo.globalExtraCopy)
                        .version("2.6.0")
                        .toJson(),
                recorder.configInfo.enableSignalOffline,
                recorder.rtcInfo.channelName,
                recorder.rtcInfo.tokenTTL,
                recorder.rtcInfo.requestForChannelInfo
        );
    }

    /**
     * Never returns null. For a null recorder or an idle state it returns a placeholder with null
     * ids, zero uids, channel type 0 and status 0, so callers can read its fields without a null
     * check.
     */
    public static NECallInfo toNECallInfo(P2PInfoRecorder recorder) {
        if (recorder == null || recorder.currentState.getStatus() == CallState.STATE_IDLE) {
            ALog.e(TAG, "toNECallInfo, error recorder is null.");
            return new NECallInfo(null,
                    null,
                    new NEUserInfo(null, 0L),
                    new NEUserInfo(null, 0L),
                    0,
                    new NESignalInfo(null, null, null, null, null),
                    new NERtcInfo(0L, null, null), 0);
        }

        NEUserInfo callerInfo;
        NEUserInfo calleeInfo;
        // isCaller decides the slots. The current user is the caller when it started the call and
        // the callee otherwise, and the peer's accId and rtcUid fill the other slot.
        if (recorder.isCaller) {
            callerInfo = new NEUserInfo(recorder.currentUserAccId(), recorder.currentUserRtcUid());
            calleeInfo = new NEUserInfo(recorder.otherUser.accId, recorder.otherUser.rtcUid);
        } else {
            calleeInfo = new NEUserInfo(recorder.currentUserAccId(), recorder.currentUserRtcUid());
            callerInfo = new NEUserInfo(recorder.otherUser.accId, recorder.otherUser.rtcUid);
        }
        // A missing signalling channel type is reported as 0, the same fallback used by both
        // toInviteInfo methods.
        int channelType = recorder.imInfo.channelType != null ? recorder.imInfo.channelType.getValue() : 0;
        NESignalInfo signalInfo = new NESignalInfo(recorder.imChannelId(),
                recorder.imInfo.requestId,
                recorder.imInfo.channelName,
                recorder.imInfo.extraInfo,
                recorder.imInfo.globalExtraCopy);
        // The RTC info takes its channel name from rtcInfo, while the signal info above takes its
        // own from imInfo.
        NERtcInfo neRtcInfo = new NERtcInfo(recorder.rtcInfo.channelId,
                recorder.rtcInfo.channelName,
                recorder.rtcInfo.token
        );

        return new NECallInfo(recorder.callId,
                recorder.currentUserAccId(),
                callerInfo,
                calleeInfo,
                channelType,
                signalInfo,
                neRtcInfo,
                recorder.getCurrentState().getStatus());
    }

    /**
     * Copies the public push settings into the SDK push config field by field. A null config
     * yields null, not a default config.
     */
    public static SignallingPushConfig toPushConfig(NECallPushConfig config) {
        if (config == null) {
            ALog.e(TAG, "toPushConfig, error config is null.");
            return null;
        }

        return new SignallingPushConfig.SignallingPushConfigBuilder(config.needPush)
                .withPushContent(config.pushContent)
                .withPushPayload(config.pushPayload)
                .withPushTitle(config.pushTitle)
                .withNeedBadge(config.needBadge)
                .build();
    }

    /**
     * This overload carries a hang-up reason code and extra info, and it passes the version as
     * null instead of "2.6.0".
     */
    public static InviteParamBuilder toInviteParamBuilder(P2PInfoRecorder recorder, int hangupReasonCode, String extraInfo) {
        ALog.d(TAG, new ParameterMap("toInviteParamBuilder")
                .append("recorder", recorder)
                .append("reason", hangupReasonCode)
                .append("extraInfo", extraInfo)
                .toValue());
        return toInviteParamBuilder(recorder, null, hangupReasonCode, extraInfo);
    }

    /**
     * Shared body of both public toInviteParamBuilder overloads. It returns null when the IM
     * channel id, peer account or request id is empty. Otherwise it sets offline delivery and the
     * custom JSON and returns the builder unbuilt, so callers can add further settings.
     */
    private static InviteParamBuilder toInviteParamBuilder(P2PInfoRecorder recorder,
                                                           String version,
                                                           Integer hangupReasonCode,
                                                           String extraInfo) {
        if (recorder == null) {
            ALog.e(TAG, "toInviteParamBuilder, error recorder is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
            ALog.e(TAG, "toInviteParamBuilder, error imInfo.channelId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.otherUser.accId)) {
            ALog.e(TAG, "toInviteParamBuilder, error otherUser.accId is null.");
            return null;
        }
        if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
            ALog.e(TAG, "toInviteParamBuilder, error imInfo.requestId is null.");
            return null;
        }

        return new InviteParamBuilder(recorder.imInfo.channelId,
                recorder.otherUser.accId,
                recorder.imInfo.requestId
        ).offlineEnabled(recorder.configInfo.enableSignalOffline)
                .customInfo(
                        P2PCustomInfo.instance()
                                .globalExtra(recorder.imInfo.globalExtraCopy)
                                .version(version)
                                .extraInfo(extraInfo)
                                .hangupReasonCode(hangupReasonCode)
                                .toJson());
    }

    /**
     * Reads the recorder without a null check. The first field, read elsewhere as callerAccId, is
     * filled from otherUser.accId, and a null channel type becomes 0.
     */
    public static NEInviteInfo toInviteInfo(P2PInfoRecorder recorder) {
        ALog.d(TAG, new ParameterMap("toInviteInfo")
                .append("recorder", recorder)
                .toValue());
        int channelType = recorder.imInfo.channelType != null ? recorder.imInfo.channelType.getValue() : 0;
        return new NEInviteInfo(recorder.otherUser.accId,
                channelType,
                recorder.imInfo.extraInfo,
                recorder.imInfo.channelId);
    }
}
