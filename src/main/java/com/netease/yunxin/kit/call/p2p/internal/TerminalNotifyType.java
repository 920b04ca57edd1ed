package com.netease.yunxin.kit.call.p2p.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that tells whom the end of a call is told to. */
@Retention(RetentionPolicy.SOURCE)
@interface TerminalNotifyType {}
