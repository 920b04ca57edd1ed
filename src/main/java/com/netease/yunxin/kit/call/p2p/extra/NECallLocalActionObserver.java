package com.netease.yunxin.kit.call.p2p.extra;

/**
 * Hears of actions the local user takes on the call.
 */
public interface NECallLocalActionObserver {

    /**
     * @param flag        which action
     * @param callType    the call type at that moment
     * @param channelType the signalling channel type, if any
     */
    void onLocalAction(int flag, int callType, Object channelType);
}
