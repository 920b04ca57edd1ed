/*
 * Immutable record of the channel id and the member that joined, both public and final; toString
 * prints both.
 */
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

/**
 * A user joined a signalling channel.
 */
public class UserJoinEvent {

    public final String channelId;

    public final MemberInfo member;

    public UserJoinEvent(String channelId, MemberInfo member) {
        this.channelId = channelId;
        this.member = member;
    }

    @Override
    public String toString() {
        return "UserJoinEvent{channelId='" + channelId + "', member=" + member + '}';
    }
}
