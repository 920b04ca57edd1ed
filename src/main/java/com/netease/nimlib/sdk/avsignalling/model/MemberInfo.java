/*
 * Immutable pair of a member's account id and uid, both set once in the constructor and read
 * through getters.
 */
package com.netease.nimlib.sdk.avsignalling.model;

/**
 * A member of a signalling channel.
 */
public class MemberInfo {

    private final String accountId;

    private final long uid;

    public MemberInfo(String accountId, long uid) {
        this.accountId = accountId;
        this.uid = uid;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "MemberInfo{accountId='" + accountId + "', uid=" + uid + '}';
    }
}
