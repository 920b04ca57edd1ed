/*
 * Describes an outgoing call request: the callee's account id, the call type, optional extra
 * strings, an RTC channel name and a push configuration. Callers use Builder, which needs only
 * accId and fills the rest with defaults before build hands all six values to the public
 * constructor. The result is immutable and Gson-serializable under the annotated names.
 */
package com.netease.yunxin.kit.call.p2p.param;

import com.google.gson.annotations.SerializedName;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NECallType;

public class NECallParam {

    @SerializedName("accId")
    public final String accId;

    @SerializedName("callType")
    public final int callType;

    @SerializedName("extraInfo")
    public final String extraInfo;

    @SerializedName("rtcChannelName")
    public final String rtcChannelName;

    @SerializedName("globalExtraCopy")
    public final String globalExtraCopy;

    @SerializedName("pushConfig")
    public final NECallPushConfig pushConfig;

    /**
     * Copies its arguments as given without checks, so null strings or a null pushConfig pass
     * through unchanged.
     */
    public NECallParam(String accId, int callType, String extraInfo, String rtcChannelName, String globalExtraCopy, NECallPushConfig pushConfig) {
        this.accId = accId;
        this.callType = callType;
        this.extraInfo = extraInfo;
        this.rtcChannelName = rtcChannelName;
        this.globalExtraCopy = globalExtraCopy;
        this.pushConfig = pushConfig;
    }

    public static class Builder {

        private final String accId;

        /**
         * Without a call to callType, a built param is an audio call; the other optional fields
         * stay null.
         */
        private int callType = NECallType.AUDIO;

        private String extraInfo;

        private String rtcChannelName;

        private String globalExtraCopy;

        private NECallPushConfig pushConfig;

        public Builder(String accId) {
            this.accId = accId;
        }

        /**
         * Can be called repeatedly; each call creates a new NECallParam from the current builder
         * values.
         */
        public NECallParam build() {
            return new NECallParam(accId, callType, extraInfo, rtcChannelName, globalExtraCopy, pushConfig);
        }

        /**
         * The value is not checked against NECallType, so any int is accepted.
         */
        public Builder callType(int callType){
            this.callType = callType;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder globalExtraCopy(String globalExtraCopy) {
            this.globalExtraCopy = globalExtraCopy;
            return this;
        }

        public Builder pushConfig(NECallPushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public Builder rtcChannelName(String rtcChannelName) {
            this.rtcChannelName = rtcChannelName;
            return this;
        }
    }

    @Override
    public String toString() {
        return "NECallParam{" +
                "accId='" + accId + '\'' +
                ", callType=" + callType +
                ", extraInfo='" + extraInfo + '\'' +
                ", rtcChannelName='" + rtcChannelName + '\'' +
                ", globalExtraCopy='" + globalExtraCopy + '\'' +
                ", pushConfig=" + pushConfig +
                '}';
    }
}
