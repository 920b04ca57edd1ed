/*
 * Carries the identifiers and extra strings of a signalling channel as an immutable value, with
 * Gson names matching the field names; toString prints every field in quotes for logs.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.google.gson.annotations.SerializedName;

public class NESignalInfo {

    @SerializedName("channelId")
    public final String channelId;

    @SerializedName("requestId")
    public final String requestId;

    @SerializedName("channelName")
    public final String channelName;

    @SerializedName("extraInfo")
    public final String extraInfo;

    @SerializedName("globalExtraCopy")
    public final String globalExtraCopy;

    /**
     * No argument is checked, so any field may be null, and toString then prints the word null
     * inside the quotes.
     */
    public NESignalInfo(String channelId,
                        String requestId,
                        String channelName,
                        String extraInfo,
                        String globalExtraCopy) {
        this.channelId = channelId;
        this.requestId = requestId;
        this.channelName = channelName;
        this.extraInfo = extraInfo;
        this.globalExtraCopy = globalExtraCopy;
    }

    @Override
    public String toString() {
        return "NESignalInfo{" +
                "channelId='" + channelId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", globalExtraCopy='" + globalExtraCopy + '\'' +
                '}';
    }

}
