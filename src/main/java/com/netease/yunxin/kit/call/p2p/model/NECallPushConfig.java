/*
 * Immutable settings for the offline push sent with a call: whether to push, its title, content
 * and payload, and whether to update the badge.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * The offline push sent with a call.
 */
public class NECallPushConfig {

    public final boolean needPush;

    public final String pushTitle;

    public final String pushContent;

    public final String pushPayload;

    public final boolean needBadge;

    public NECallPushConfig(boolean needPush, String pushTitle, String pushContent, String pushPayload, boolean needBadge) {
        this.needPush = needPush;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.pushPayload = pushPayload;
        this.needBadge = needBadge;
    }

    @Override
    public String toString() {
        // Every field is printed, payload included, so all of it shows up wherever this object is
        // logged.
        return "NECallPushConfig{" +
                "needPush=" + needPush +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushContent='" + pushContent + '\'' +
                ", pushPayload='" + pushPayload + '\'' +
                ", needBadge=" + needBadge +
                '}';
    }
}
