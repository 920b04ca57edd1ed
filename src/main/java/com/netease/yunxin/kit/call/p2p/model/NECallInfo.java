/*
 * Immutable snapshot of a one-to-one call: both users, the call type, signalling and RTC info, and
 * the status. isCaller compares the current account with the caller's account. otherUserInfo
 * builds on isCaller to pick the remote side, and getAccIdByUid maps an RTC uid back to an
 * account.
 */
package com.netease.yunxin.kit.call.p2p.model;

import android.text.TextUtils;

/**
 * A snapshot of the one-to-one call.
 */
public class NECallInfo {

    public final String callId;

    public final String currentAccId;

    public final NEUserInfo callerInfo;

    public final NEUserInfo calleeInfo;

    /** {@link NECallType}, 0 when unknown. */
    public final int callType;

    public final NESignalInfo signalInfo;

    public final NERtcInfo rtcInfo;

    /** 0 when there is no call. */
    public final int callStatus;

    public NECallInfo(String callId, String currentAccId, NEUserInfo callerInfo, NEUserInfo calleeInfo,
                      int callType, NESignalInfo signalInfo, NERtcInfo rtcInfo, int callStatus) {
        this.callId = callId;
        this.currentAccId = currentAccId;
        this.callerInfo = callerInfo;
        this.calleeInfo = calleeInfo;
        this.callType = callType;
        this.signalInfo = signalInfo;
        this.rtcInfo = rtcInfo;
        this.callStatus = callStatus;
    }

    public boolean isCaller() {
        // The null checks make the answer false instead of throwing when the caller or the current
        // account is unknown. So with no callerInfo, otherUserInfo returns callerInfo, which is
        // null.
        return callerInfo != null && currentAccId != null && TextUtils.equals(currentAccId, callerInfo.accId);
    }

    /** The side that is not the current user. */
    public NEUserInfo otherUserInfo() {
        return isCaller() ? calleeInfo : callerInfo;
    }

    /** The account id of the caller or callee with that uid, null if neither. */
    public String getAccIdByUid(long uid) {
        // The caller is checked first, so if both sides have the same uid the caller's account is
        // returned; a null side is skipped.
        for (NEUserInfo info : new NEUserInfo[]{callerInfo, calleeInfo}) {
            if (info != null && info.uid == uid) {
                return info.accId;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "NECallInfo{" +
                "callId='" + callId + '\'' +
                ", currentAccId='" + currentAccId + '\'' +
                ", callerInfo=" + callerInfo +
                ", calleeInfo=" + calleeInfo +
                ", callType=" + callType +
                ", signalInfo=" + signalInfo +
                ", rtcInfo=" + rtcInfo +
                ", callStatus=" + callStatus +
                '}';
    }
}
