/*
 * Int constants for the call type, 1 for audio and 2 for video; the class cannot be instantiated.
 */
package com.netease.yunxin.kit.call.p2p.model;

/**
 * Call types.
 */
public final class NECallType {

    public static final int AUDIO = 1;

    public static final int VIDEO = 2;

    private NECallType() {
    }
}
