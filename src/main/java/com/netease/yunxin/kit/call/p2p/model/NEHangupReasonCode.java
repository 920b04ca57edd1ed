package com.netease.yunxin.kit.call.p2p.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that gives the reason a call ended.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NEHangupReasonCode {
}
