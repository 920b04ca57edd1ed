/*
 * Pairs a call type with a state code as raw ints in an immutable value that Gson serializes under
 * the field names, with toString for logging.
 */
package com.netease.yunxin.kit.call.p2p.param;

import com.google.gson.annotations.SerializedName;

public class NESwitchParam {
    @SerializedName("callType")
    public final int callType;

    @SerializedName("state")
    public final int state;

    public NESwitchParam(int callType, int state) {
        this.callType = callType;
        this.state = state;
    }

    @Override
    public String toString() {
        return "NESwitchParam{" +
                "callType=" + callType +
                ", state=" + state +
                '}';
    }
}
