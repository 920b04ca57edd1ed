/*
 * Singleton behind NECallEngine. It owns one P2PInfoRecorder for the current call, and every
 * getCallInfo call builds a fresh NECallInfo snapshot from that recorder through TypeConvertor.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;

/**
 * The engine: owns the recorder of the current call.
 */
public final class NECallEngineImpl extends NECallEngine {

    private static final NECallEngineImpl INSTANCE = new NECallEngineImpl();

    /**
     * Package-private, so other classes in this internal package can reach the call record.
     */
    final P2PInfoRecorder recorder = new P2PInfoRecorder();

    /**
     * The constructor is private, so INSTANCE stays the only engine.
     */
    private NECallEngineImpl() {
    }

    public static NECallEngineImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public NECallInfo getCallInfo() {
        return TypeConvertor.toNECallInfo(recorder);
    }
}
