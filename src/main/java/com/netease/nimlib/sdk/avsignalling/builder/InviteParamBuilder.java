/*
 * Carries the channel, account and request ids fixed at construction, plus two optional settings
 * whose chained setters return the same object. offlineEnabled defaults to false and customInfo to
 * null.
 */
package com.netease.nimlib.sdk.avsignalling.builder;

/**
 * What an invite, or its cancel, needs.
 */
public class InviteParamBuilder {

    public final String channelId;

    public final String accountId;

    public final String requestId;

    public boolean offlineEnabled;

    public String customInfo;

    public InviteParamBuilder(String channelId, String accountId, String requestId) {
        this.channelId = channelId;
        this.accountId = accountId;
        this.requestId = requestId;
    }

    public InviteParamBuilder offlineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
        return this;
    }

    public InviteParamBuilder customInfo(String customInfo) {
        this.customInfo = customInfo;
        return this;
    }
}
