/*
 * Forwards call-engine events and raw RTC and network callbacks to an older NERTCCallingDelegate,
 * translating call state and RTC uids into account ids. init registers three observers with the
 * RTC callback, network stats and local action managers, and destroy unregisters them. Every
 * forward resolves the call through getCallInfo, which prefers the cached tempCallInfo snapshot
 * over the engine's live info, so events handled after the engine has moved on can still read the
 * earlier call. With a null delegate, each forwarding callback does nothing, though
 * onCallConnected and onReceiveInvited still update the snapshot.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.extra.NECallLocalActionMgr;
import com.netease.yunxin.kit.call.p2p.extra.NECallLocalActionObserver;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcNetworkObserver;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcStatsObserverProxyMgr;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.state.CallState;

import java.util.ArrayList;
import java.util.Collections;

class WrapperCallKitDelegate implements NECallEngineDelegate {
    private static final String TAG = "WrapperCallKitDelegate";
    private final NERTCCallingDelegate delegate;
    /**
     * Set on call connect, on an incoming invite and when a local action reports flag 1. Cleared
     * on disconnect, on destroy and on every call end except reason code 10.
     */
    private NECallInfo tempCallInfo;

    /**
     * RTC callbacks registered by init. Each one does nothing when there is no delegate or when
     * the resolved call status is STATE_IDLE.
     */
    private final NERtcCallbackExTemp neRtcCallbackExTemp = new NERtcCallbackExTemp(){
        @Override
        public void onDisconnect(int reason) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            delegate.onDisconnect(reason);
            // With the snapshot cleared after a disconnect, later events fall back to the engine's
            // live call info.
            tempCallInfo = null;
        }

        @Override
        public void onFirstVideoFrameDecoded(long user, int width, int height) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            // The uid of the decoded stream is not used. The frame is reported against the other
            // party of the call.
            delegate.onFirstVideoFrameDecoded(callInfo.otherUserInfo().accId, width, height);
        }

        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            // Passes the local account, the uid from the RTC layer, the RTC channel name from the
            // call info and the numeric channel id.
            delegate.onJoinChannel(callInfo.currentAccId, uid, callInfo.rtcInfo.channelName, channelId);
        }

        @Override
        public void onUserAudioStart(long userId) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            delegate.onAudioAvailable(callInfo.otherUserInfo().accId, true);
        }

        @Override
        public void onUserAudioStop(long userId) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            delegate.onAudioAvailable(callInfo.otherUserInfo().accId, false);
        }
    };

    private final NERtcNetworkObserver neRtcNetworkObserver = new NERtcNetworkObserver() {
        @Override
        public void onNetworkQuality(NERtcNetworkQualityInfo[] qualityInfoList) {
            NECallInfo callInfo = getCallInfo();
            if (delegate == null || callInfo.callStatus == CallState.STATE_IDLE) {
                return;
            }

            // Each entry pairs the account id found by getAccIdByUid with that user's upstream
            // status, in the same order as qualityInfoList.
            Entry<String, Integer>[] qualities = new Entry[qualityInfoList.length];
            for (int i = 0; i < qualityInfoList.length; i++) {
                qualities[i] = new Entry<>(callInfo.getAccIdByUid(qualityInfoList[i].userId), qualityInfoList[i].upStatus);
            }
            delegate.onUserNetworkQuality(qualities);
        }
    };

    private final NECallLocalActionObserver localActionObserver = new NECallLocalActionObserver() {
        @Override
        public void onLocalAction(int flag, int callType, Object channelType) {
            // Only flag 1 refreshes the snapshot; other flags change nothing.
            if (1 == flag) {
                tempCallInfo = NECallEngine.sharedInstance().getCallInfo();
            }
        }
    };

    /**
     * Returns the cached snapshot when one is present, otherwise the engine's current call info.
     */
    private NECallInfo getCallInfo() {
        return tempCallInfo == null ? NECallEngine.sharedInstance().getCallInfo() : tempCallInfo;
    }

    public WrapperCallKitDelegate(NERTCCallingDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Undoes init by removing the same three observer instances and dropping the snapshot. Call it
     * once for each init, or the managers keep this wrapper registered.
     */
    public void destroy() {
        NERtcCallbackProxyMgr.getInstance().removeCallback(neRtcCallbackExTemp);
        NERtcStatsObserverProxyMgr.getInstance().removeNetworkObserver(neRtcNetworkObserver);
        NECallLocalActionMgr.getInstance().removeCallback(localActionObserver);
        tempCallInfo = null;
    }

    public void init() {
        NERtcCallbackProxyMgr.getInstance().addCallback(neRtcCallbackExTemp);
        NERtcStatsObserverProxyMgr.getInstance().addNetworkObserver(neRtcNetworkObserver);
        NECallLocalActionMgr.getInstance().addCallback(localActionObserver);
    }

    @Override
    public void onAudioMuted(String accId, boolean mute) {
        if (delegate == null) {
            return;
        }
        delegate.onAudioMuted(accId, mute);
    }

    @Override
    public void onCallConnected(NECallInfo callInfo) {
        // The snapshot is stored before the delegate check, so it is kept even when there is no
        // delegate.
        tempCallInfo = callInfo;
        if (delegate != null) {
            delegate.onUserEnter(callInfo.otherUserInfo().accId);
        }
    }

    @Override
    public void onCallEnd(NECallEndInfo info) {
        if (delegate == null) {
            return;
        }

        NECallInfo callInfo = getCallInfo();
        ALog.d(TAG, new ParameterMap("onCallEnd")
                .append("callInfo", callInfo)
                .append("info", info)
                .append("this", this)
                .toValue());
        // Codes 2 and 12 can both become a cancel. Code 2 reaches the caller as timeOut and the
        // callee as onCancelByUserId. Codes 17 and 18 become errors 2002 and 2001. Any code not
        // listed, such as 10, forwards nothing.
        switch (info.reasonCode) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
                delegate.onCallEnd(callInfo.otherUserInfo().accId);
                break;
            case 2:
                if (callInfo.isCaller()) {
                    delegate.timeOut();
                } else {
                    delegate.onCancelByUserId(callInfo.otherUserInfo().accId);
                }
                break;
            case 3:
                delegate.onUserBusy(callInfo.otherUserInfo().accId);
                break;
            case 12:
                delegate.onCancelByUserId(callInfo.otherUserInfo().accId);
                break;
            case 14:
                delegate.onRejectByUserId(callInfo.otherUserInfo().accId);
                break;
            case 17:
                delegate.onError(2002, "other client had rejected.", true);
                break;
            case 18:
                delegate.onError(2001, "other client had accepted.", true);
                break;
            case 19:
                delegate.onUserDisconnect(callInfo.otherUserInfo().accId);
                break;
            case 20:
                delegate.onUserLeave(callInfo.otherUserInfo().accId);
                break;
            default:
                break;
        }

        // Reason code 10 keeps the cached call info.
        if (info.reasonCode != 10) {
            tempCallInfo = null;
        }
    }

    @Override
    public void onCallTypeChange(NECallTypeChangeInfo info) {
        if (delegate == null) {
            return;
        }

        // Unlike TypeConvertor.toChannelType, there is no AUDIO fallback here. An unmapped
        // callType is forwarded as whatever retrieveType returns.
        delegate.onCallTypeChange(ChannelType.retrieveType(info.callType), info.state);
    }

    @Override
    public void onReceiveInvited(NEInviteInfo info) {
        // The snapshot is refreshed from the engine before it is read, so the invite below is
        // built from the engine's call info at the time the invite arrives.
        tempCallInfo = NECallEngine.sharedInstance().getCallInfo();
        NECallInfo callInfo = getCallInfo();
        if (delegate != null && callInfo.callStatus != CallState.STATE_IDLE) {
            // The invitee list holds only the current account. The sixth and seventh arguments are
            // fixed at 0 and null, and callInfo.callType goes in the eighth position.
            delegate.onInvited(new InvitedInfo(info.callerAccId, callInfo.currentAccId,
                    callInfo.signalInfo.requestId,
                    callInfo.signalInfo.channelId,
                    new ArrayList<>(Collections.singletonList(callInfo.currentAccId)),
                    0, null,
                    callInfo.callType,
                    callInfo.signalInfo.extraInfo,
                    "2.6.0",
                    callInfo.rtcInfo.channelName));
        }
    }

    @Override
    public void onVideoAvailable(String accId, boolean available) {
        if (delegate == null) {
            return;
        }

        delegate.onCameraAvailable(accId, available);
    }

    @Override
    public void onVideoMuted(String accId, boolean mute) {
        if (delegate == null) {
            return;
        }

        delegate.onVideoMuted(accId, mute);
    }
}
