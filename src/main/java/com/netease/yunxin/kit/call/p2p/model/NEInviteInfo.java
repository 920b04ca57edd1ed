/*
 * Immutable invite passed to onReceiveInvited: the calling account, the call type, the caller's
 * extra info and the signalling channel id.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * An invite received from a caller.
 */
public class NEInviteInfo {

    public final String callerAccId;

    public final int callType;

    public final String extraInfo;

    public final String channelId;

    public NEInviteInfo(String callerAccId, int callType, String extraInfo, String channelId) {
        this.callerAccId = callerAccId;
        this.callType = callType;
        this.extraInfo = extraInfo;
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        // All four fields are printed, so extraInfo shows up wherever the invite is logged.
        return "NEInviteInfo{" +
                "callerAccId='" + callerAccId + '\'' +
                ", callType=" + callType +
                ", extraInfo='" + extraInfo + '\'' +
                ", channelId='" + channelId + '\'' +
                '}';
    }
}
