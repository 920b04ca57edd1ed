/*
 * Immutable RTC channel details of a call: the numeric channel id, the channel name and the join
 * token.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * The RTC channel of the call.
 */
public class NERtcInfo {

    public final long channelId;

    public final String channelName;

    public final String token;

    public NERtcInfo(long channelId, String channelName, String token) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.token = token;
    }

    @Override
    public String toString() {
        // token is left out here, so logging this object never prints the token.
        return "NERtcInfo{" +
                "channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
