/*
 * Maps each channel type to a fixed int value. retrieveType searches the constants in order, so 2
 * gives VIDEO and 3 gives null.
 */
package com.netease.nimlib.sdk.avsignalling.constant;

/**
 * Types of signalling channel.
 */
public enum ChannelType {
    AUDIO(1),
    VIDEO(2);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of that value, null for an unknown one. */
    public static ChannelType retrieveType(int value) {
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
