/*
 * Parameters built through CallExParamBuilder: the private constructor fixes the channel type and
 * the account and request ids, and each with method sets one optional field on the same instance.
 * build returns that instance, not a copy, so later builder calls still change a param already
 * built.
 */
package com.netease.nimlib.sdk.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;

/**
 * What a call needs: create a channel, join it and invite the callee in one step.
 */
public class CallExParam {

    public final ChannelType channelType;

    public final String accountId;

    public final String requestId;

    /**
     * The optional fields keep Java defaults until set: 0, false or null.
     */
    public long selfUid;

    public SignallingPushConfig pushConfig;

    public boolean offlineEnabled;

    public String nertcChannelName;

    public String customInfo;

    public String channelExt;

    /**
     * Held as a plain String and passed on as given; nothing parses it here.
     */
    public String nertcJoinRoomQueryParamMap;

    private CallExParam(ChannelType channelType, String accountId, String requestId) {
        this.channelType = channelType;
        this.accountId = accountId;
        this.requestId = requestId;
    }

    public static class CallExParamBuilder {

        private final CallExParam param;

        public CallExParamBuilder(ChannelType channelType, String accountId, String requestId) {
            // The builder creates the param up front and does no checks, so null ids and a null
            // channel type pass through.
            param = new CallExParam(channelType, accountId, requestId);
        }

        public CallExParamBuilder withSelfUid(long selfUid) {
            param.selfUid = selfUid;
            return this;
        }

        public CallExParamBuilder withPushConfig(SignallingPushConfig pushConfig) {
            param.pushConfig = pushConfig;
            return this;
        }

        public CallExParamBuilder withOfflineEnable(boolean offlineEnabled) {
            param.offlineEnabled = offlineEnabled;
            return this;
        }

        public CallExParamBuilder withNertcChannelName(String nertcChannelName) {
            param.nertcChannelName = nertcChannelName;
            return this;
        }

        public CallExParamBuilder withCustomInfo(String customInfo) {
            param.customInfo = customInfo;
            return this;
        }

        public CallExParamBuilder withChannelExt(String channelExt) {
            param.channelExt = channelExt;
            return this;
        }

        public CallExParamBuilder withNertcJoinRoomQueryParamMap(String queryParamMap) {
            param.nertcJoinRoomQueryParamMap = queryParamMap;
            return this;
        }

        /**
         * Returns the same object on every call.
         */
        public CallExParam build() {
            return param;
        }
    }
}
