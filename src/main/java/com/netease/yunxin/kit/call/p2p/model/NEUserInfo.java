/*
 * Pairs an account id with a numeric uid as an immutable value that Gson serializes under the
 * field names, and toString prints both for logs.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.google.gson.annotations.SerializedName;

public class NEUserInfo {

    @SerializedName("accId")
    public final String accId;

    @SerializedName("uid")
    public final long uid;

    public NEUserInfo(String accId, long uid) {
        this.accId = accId;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "NEUserInfo{" +
                "accId='" + accId + '\'' +
                ", uid=" + uid +
                '}';
    }
}
