/*
 * Immutable value passed to onCallTypeChange, holding the call type being switched to and the
 * state of that switch; the codes for that state are not defined here.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * A change of the call type and the state of that change.
 */
public class NECallTypeChangeInfo {

    public final int callType;

    public final int state;

    public NECallTypeChangeInfo(int callType, int state) {
        this.callType = callType;
        this.state = state;
    }

    @Override
    public String toString() {
        return "NECallTypeChangeInfo{callType=" + callType + ", state=" + state + '}';
    }
}
