/*
 * Callback contract for the one-to-one engine: an implementer hears of invites, connection,
 * call-type changes, the end of a call, and each user's video availability and mute state.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * Hears of the one-to-one call engine's events.
 */
public interface NECallEngineDelegate {

    void onReceiveInvited(NEInviteInfo info);

    void onCallConnected(NECallInfo info);

    void onCallTypeChange(NECallTypeChangeInfo info);

    void onCallEnd(NECallEndInfo info);

    void onVideoAvailable(String accId, boolean available);

    void onVideoMuted(String accId, boolean mute);

    void onAudioMuted(String accId, boolean mute);
}
