package com.netease.yunxin.kit.call.p2p.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that tells which signalling event led to the end of a call. */
@Retention(RetentionPolicy.SOURCE)
@interface FromSignalType {}
