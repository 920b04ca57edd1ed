/*
 * Holds one user's id and up-link quality value from an RTC engine network report.
 */
package com.netease.lava.nertc.sdk.stats;

/**
 * The network quality of one user in a report of the RTC engine.
 */
public class NERtcNetworkQualityInfo {

    public long userId;

    /** The up-link quality. */
    public int upStatus;
}
