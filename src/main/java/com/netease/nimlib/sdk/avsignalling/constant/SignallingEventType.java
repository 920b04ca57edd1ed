/*
 * Plain constants with no values; their ordinals follow declaration order.
 */
package com.netease.nimlib.sdk.avsignalling.constant;

/**
 * Types of signalling event.
 */
public enum SignallingEventType {
    CLOSE,
    JOIN,
    INVITE,
    CANCEL_INVITE,
    REJECT,
    ACCEPT,
    LEAVE,
    CONTROL
}
