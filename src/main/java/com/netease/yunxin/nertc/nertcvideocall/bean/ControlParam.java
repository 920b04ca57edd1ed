/*
 * Immutable arguments for a control command: the target channel, the target account and the custom
 * info string sent with the command.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

/**
 * A control command sent to the other user of a channel.
 */
public class ControlParam {

  public final String channelId;

  public final String accId;

  public final String customInfo;

  public ControlParam(String channelId, String accId, String customInfo) {
    this.channelId = channelId;
    this.accId = accId;
    this.customInfo = customInfo;
  }
}
