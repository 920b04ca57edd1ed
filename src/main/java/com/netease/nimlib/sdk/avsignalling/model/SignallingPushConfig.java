/*
 * Built through SignallingPushConfigBuilder: needPush is fixed at construction, and the title,
 * content, payload and badge flag are set one by one on the same instance that build returns.
 */
package com.netease.nimlib.sdk.avsignalling.model;

/**
 * The offline push of a signalling invite.
 */
public class SignallingPushConfig {

    public final boolean needPush;

    /**
     * Unset text fields stay null and needBadge stays false.
     */
    public String pushTitle;

    public String pushContent;

    public String pushPayload;

    public boolean needBadge;

    private SignallingPushConfig(boolean needPush) {
        this.needPush = needPush;
    }

    public static class SignallingPushConfigBuilder {

        private final SignallingPushConfig config;

        public SignallingPushConfigBuilder(boolean needPush) {
            config = new SignallingPushConfig(needPush);
        }

        public SignallingPushConfigBuilder withPushTitle(String pushTitle) {
            config.pushTitle = pushTitle;
            return this;
        }

        public SignallingPushConfigBuilder withPushContent(String pushContent) {
            config.pushContent = pushContent;
            return this;
        }

        public SignallingPushConfigBuilder withPushPayload(String pushPayload) {
            config.pushPayload = pushPayload;
            return this;
        }

        public SignallingPushConfigBuilder withNeedBadge(boolean needBadge) {
            config.needBadge = needBadge;
            return this;
        }

        /**
         * No copy is made, so builder calls after build still change the returned config.
         */
        public SignallingPushConfig build() {
            return config;
        }
    }
}
