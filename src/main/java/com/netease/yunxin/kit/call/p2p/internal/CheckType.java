package com.netease.yunxin.kit.call.p2p.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that tells how the signalling id is checked before a call is ended. */
@Retention(RetentionPolicy.SOURCE)
@interface CheckType {}
