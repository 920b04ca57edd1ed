/*
 * Public entry point for one-to-one calls. sharedInstance always returns the single
 * NECallEngineImpl, so every caller works against the same engine and the same call state.
 */
package com.netease.yunxin.kit.call.p2p;

import com.netease.yunxin.kit.call.p2p.internal.NECallEngineImpl;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;

/**
 * The one-to-one call engine.
 */
public abstract class NECallEngine {

    public static NECallEngine sharedInstance() {
        return NECallEngineImpl.getInstance();
    }

    /** The current call, or a placeholder with status 0 when there is none. */
    public abstract NECallInfo getCallInfo();
}
