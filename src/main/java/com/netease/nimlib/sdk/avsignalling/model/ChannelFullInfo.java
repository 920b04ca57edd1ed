/*
 * Immutable channel id with its member list. The constructor keeps the list it gets, not a copy,
 * so later changes to that list show through.
 */
package com.netease.nimlib.sdk.avsignalling.model;

import java.util.List;

/**
 * A signalling channel with its members.
 */
public class ChannelFullInfo {

    public final String channelId;

    public final List<MemberInfo> members;

    public ChannelFullInfo(String channelId, List<MemberInfo> members) {
        this.channelId = channelId;
        this.members = members;
    }

    @Override
    public String toString() {
        return "ChannelFullInfo{channelId='" + channelId + "', members=" + members + '}';
    }
}
