/*
 * Built through JoinAndAcceptParamBuilder: the private constructor fixes the channel, account and
 * request ids, and each with method sets one optional field on the same instance that build
 * returns.
 */
package com.netease.nimlib.sdk.avsignalling.model;

/**
 * What accepting an invite needs: join the channel and accept in one step.
 */
public class JoinAndAcceptParam {

    public final String channelId;

    public final String accountId;

    public final String requestId;

    /**
     * The optional fields keep Java defaults until set: null, 0 or false.
     */
    public String nertcChannelName;

    public long selfUid;

    public boolean offlineEnabled;

    /**
     * Stored as given, with no parsing.
     */
    public String nertcJoinRoomQueryParamMap;

    public String customInfo;

    private JoinAndAcceptParam(String channelId, String accountId, String requestId) {
        this.channelId = channelId;
        this.accountId = accountId;
        this.requestId = requestId;
    }

    public static class JoinAndAcceptParamBuilder {

        private final JoinAndAcceptParam param;

        /**
         * No checks run here, so null ids pass through unchanged.
         */
        public JoinAndAcceptParamBuilder(String channelId, String accountId, String requestId) {
            param = new JoinAndAcceptParam(channelId, accountId, requestId);
        }

        public JoinAndAcceptParamBuilder withNertcChannelName(String nertcChannelName) {
            param.nertcChannelName = nertcChannelName;
            return this;
        }

        public JoinAndAcceptParamBuilder withSelfUid(long selfUid) {
            param.selfUid = selfUid;
            return this;
        }

        public JoinAndAcceptParamBuilder withOfflineEnable(boolean offlineEnabled) {
            param.offlineEnabled = offlineEnabled;
            return this;
        }

        public JoinAndAcceptParamBuilder withNertcJoinRoomQueryParamMap(String queryParamMap) {
            param.nertcJoinRoomQueryParamMap = queryParamMap;
            return this;
        }

        public JoinAndAcceptParamBuilder withCustomInfo(String customInfo) {
            param.customInfo = customInfo;
            return this;
        }

        /**
         * Returns the same instance on every call, so a builder used after build still changes the
         * param it handed out.
         */
        public JoinAndAcceptParam build() {
            return param;
        }
    }
}
