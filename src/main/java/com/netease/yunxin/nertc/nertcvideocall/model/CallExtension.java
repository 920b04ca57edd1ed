package com.netease.yunxin.nertc.nertcvideocall.model;

/**
 * Hooks an app adds to the RTC side of a call; the call kit passes it on by reference.
 */
public class CallExtension {
}
