/*
 * Immutable value passed to onCallEnd that holds the hangup reason code of the finished call.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * Why the call ended.
 */
public class NECallEndInfo {

    @NEHangupReasonCode
    public final int reasonCode;

    public NECallEndInfo(@NEHangupReasonCode int reasonCode) {
        this.reasonCode = reasonCode;
    }

    @Override
    public String toString() {
        return "NECallEndInfo{reasonCode=" + reasonCode + '}';
    }
}
