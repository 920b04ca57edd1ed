/*
 * Immutable arguments for joining a signalling channel and its RTC channel: the channel id, the
 * user's own uid, custom info, offline flag, RTC channel name, token lifetime and the
 * requestForChannelInfo string.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

/**
 * What joining a signalling channel and its RTC channel needs.
 */
public class JoinParam {

  public final String channelId;

  public final long selfUid;

  public final String customInfo;

  public final boolean offlineEnabled;

  public final String rtcChannelName;

  public final long tokenTTL;

  public final String requestForChannelInfo;

  public JoinParam(String channelId, long selfUid, String customInfo, boolean offlineEnabled,
      String rtcChannelName, long tokenTTL, String requestForChannelInfo) {
    this.channelId = channelId;
    this.selfUid = selfUid;
    this.customInfo = customInfo;
    this.offlineEnabled = offlineEnabled;
    this.rtcChannelName = rtcChannelName;
    this.tokenTTL = tokenTTL;
    this.requestForChannelInfo = requestForChannelInfo;
  }
}
