package com.netease.yunxin.kit.call.p2p.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that tells when the RTC engine is initialized for a call (1 by default).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NECallInitRtcMode {
}
