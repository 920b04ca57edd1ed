package com.netease.lava.nertc.sdk;

/**
 * Options of the RTC engine; the call kit passes them on by reference.
 */
public class NERtcOption {
}
