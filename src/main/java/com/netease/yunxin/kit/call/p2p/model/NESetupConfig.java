/*
 * Holds the immutable setup options for a call component, built either through the public
 * constructor or through Builder, and serialized by Gson under the names in each SerializedName
 * annotation. Builder collects values through chained setters, and build passes all nine to the
 * private constructor, so only Builder-made objects get framework and channel at construction.
 * toReportParamMap flattens the options into a map for reporting, and toString gives a one-line
 * dump for logs.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.google.gson.annotations.SerializedName;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.yunxin.nertc.nertcvideocall.model.CallExtension;

import java.util.HashMap;
import java.util.Map;

public class NESetupConfig {
    @SerializedName("appKey")
    public final String appKey;

    @SerializedName("currentUserRtcUid")
    public final long currentUserRtcUid;

    @SerializedName("rtcConfig")
    public final NERtcOption rtcConfig;

    @SerializedName("enableAutoJoinSignalChannel")
    public final boolean enableAutoJoinSignalChannel;

    @SerializedName("enableJoinRtcWhenCall")
    public final boolean enableJoinRtcWhenCall;

    @NECallInitRtcMode
    @SerializedName("initRtcMode")
    public final int initRtcMode;

    @SerializedName("rtcCallExtension")
    public final CallExtension rtcCallExtension;

    /**
     * Unlike the fields above, framework and channel are not final, so code holding the object can
     * still assign them after construction.
     */
    @SerializedName("framework")
    public String framework;

    @SerializedName("channel")
    public String channel;

    /**
     * Builds a new HashMap on each call with seven entries, leaving out framework and channel. The
     * two object-typed options go through String.valueOf, so a null rtcConfig or rtcCallExtension
     * is stored as the text "null" rather than a null value, while the primitives are autoboxed.
     */
    public Map<String, Object> toReportParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("currentUserRtcUid", currentUserRtcUid);
        map.put("rtcConfig", String.valueOf(rtcConfig));
        map.put("enableAutoJoinSignalChannel", enableAutoJoinSignalChannel);
        map.put("enableJoinRtcWhenCall", enableJoinRtcWhenCall);
        map.put("initRtcMode", initRtcMode);
        map.put("rtcCallExtension", String.valueOf(rtcCallExtension));
        return map;
    }

    @Override
    public String toString() {
        return "NESetupConfig{"
                + "appKey='"
                + appKey
                + "', currentUserRtcUid="
                + currentUserRtcUid
                + ", rtcConfig="
                + rtcConfig
                + ", enableAutoJoinSignalChannel="
                + enableAutoJoinSignalChannel
                + ", enableJoinRtcWhenCall="
                + enableJoinRtcWhenCall
                + ", initRtcMode="
                + initRtcMode
                + ", rtcCallExtension="
                + rtcCallExtension
                + ", framework="
                + framework
                + ", channel="
                + channel
                + '}';
    }


    /**
     * Used only by Builder.build, which passes every Builder field, including any still at its
     * default.
     */
    private NESetupConfig(
            String appKey,
            long currentUserRtcUid,
            NERtcOption rtcConfig,
            boolean enableAutoJoinSignalChannel,
            boolean enableJoinRtcWhenCall,
            @NECallInitRtcMode int initRtcMode,
            CallExtension rtcCallExtension,
            String framework,
            String channel) {
        this.appKey = appKey;
        this.currentUserRtcUid = currentUserRtcUid;
        this.rtcConfig = rtcConfig;
        this.enableAutoJoinSignalChannel = enableAutoJoinSignalChannel;
        this.enableJoinRtcWhenCall = enableJoinRtcWhenCall;
        this.initRtcMode = initRtcMode;
        this.rtcCallExtension = rtcCallExtension;
        this.framework = framework;
        this.channel = channel;
    }

    /**
     * framework and channel are not assigned here, so they keep their default of null.
     */
    public NESetupConfig(
            String appKey,
            long currentUserRtcUid,
            NERtcOption rtcConfig,
            boolean enableAutoJoinSignalChannel,
            boolean enableJoinRtcWhenCall,
            @NECallInitRtcMode int initRtcMode,
            CallExtension rtcCallExtension) {
        this.appKey = appKey;
        this.currentUserRtcUid = currentUserRtcUid;
        this.rtcConfig = rtcConfig;
        this.enableAutoJoinSignalChannel = enableAutoJoinSignalChannel;
        this.enableJoinRtcWhenCall = enableJoinRtcWhenCall;
        this.initRtcMode = initRtcMode;
        this.rtcCallExtension = rtcCallExtension;
    }

    /**
     * Only appKey is required; every other option starts at the Java default (0, false or null)
     * except initRtcMode. Each setter returns this, so calls chain in any order, and calling a
     * setter twice keeps the last value.
     */
    public static class Builder {
        private final String appKey;

        private long currentUserRtcUid;

        private NERtcOption rtcOption;

        private boolean enableAutoJoinSignalChannel;

        private boolean enableJoinRtcWhenCall;

        /**
         * Defaults to 1 when initRtcMode is never called, while the other numeric and boolean
         * options default to 0 and false.
         */
        @NECallInitRtcMode
        private int initRtcMode = 1;

        private CallExtension callExtension;

        private String framework;

        private String channel;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        /**
         * Each call makes a new config from the current field values, so one Builder can produce
         * several configs, and later setter calls do not change configs already built.
         */
        public NESetupConfig build() {
            return new NESetupConfig(appKey, currentUserRtcUid, rtcOption,
                    enableAutoJoinSignalChannel, enableJoinRtcWhenCall,
                    initRtcMode, callExtension, framework, channel);
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder currentUserRtcUid(long currentUserRtcUid) {
            this.currentUserRtcUid = currentUserRtcUid;
            return this;
        }

        public Builder enableAutoJoinSignalChannel(boolean enableAutoJoinSignalChannel) {
            this.enableAutoJoinSignalChannel = enableAutoJoinSignalChannel;
            return this;
        }

        public Builder enableJoinRtcWhenCall(boolean enableJoinRtcWhenCall) {
            this.enableJoinRtcWhenCall = enableJoinRtcWhenCall;
            return this;
        }

        public Builder framework(String framework) {
            this.framework = framework;
            return this;
        }

        public Builder initRtcMode(@NECallInitRtcMode int initRtcMode) {
            this.initRtcMode = initRtcMode;
            return this;
        }

        public Builder rtcCallExtension(CallExtension callExtension) {
            this.callExtension = callExtension;
            return this;
        }

        public Builder rtcOption(NERtcOption rtcOption) {
            this.rtcOption = rtcOption;
            return this;
        }
    }
}
