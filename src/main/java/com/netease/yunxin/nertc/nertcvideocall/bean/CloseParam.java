/*
 * Immutable arguments for closing a signalling channel: the channel id, the extra info sent along,
 * and the offlineEnabled flag.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

/**
 * What closing a signalling channel needs.
 */
public class CloseParam {

  public final String channelId;

  public final String extInfo;

  public final boolean offlineEnabled;

  public CloseParam(String channelId, String extInfo, boolean offlineEnabled) {
    this.channelId = channelId;
    this.extInfo = extInfo;
    this.offlineEnabled = offlineEnabled;
  }
}
