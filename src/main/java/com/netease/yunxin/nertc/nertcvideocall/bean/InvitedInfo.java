/*
 * Immutable record of an incoming invite for the legacy listener: who invited, the receiving
 * account, the request and channel ids, the member ids, the call type, group id, channel type,
 * attachment, version and RTC channel name. The constructor stores every argument exactly as
 * given.
 */
package com.netease.yunxin.nertc.nertcvideocall.bean;

import java.util.ArrayList;

/**
 * An invite to a call as the legacy listener receives it.
 */
public class InvitedInfo {

  public final String invitor;

  public final String accId;

  public final String requestId;

  public final String channelId;

  /**
   * The list is stored as given, not copied, so later changes to the caller's list show through
   * here.
   */
  public final ArrayList<String> userIds;

  public final int type;

  public final String groupId;

  public final int channelType;

  public final String attachment;

  public final String version;

  public final String rtcChannelName;

  public InvitedInfo(String invitor, String accId, String requestId, String channelId,
      ArrayList<String> userIds, int type, String groupId, int channelType, String attachment,
      String version, String rtcChannelName) {
    this.invitor = invitor;
    this.accId = accId;
    this.requestId = requestId;
    this.channelId = channelId;
    this.userIds = userIds;
    this.type = type;
    this.groupId = groupId;
    this.channelType = channelType;
    this.attachment = attachment;
    this.version = version;
    this.rtcChannelName = rtcChannelName;
  }

  @Override
  public String toString() {
    // Every field is printed, attachment and member ids included.
    return "InvitedInfo{" +
        "invitor='" + invitor + '\'' +
        ", accId='" + accId + '\'' +
        ", requestId='" + requestId + '\'' +
        ", channelId='" + channelId + '\'' +
        ", userIds=" + userIds +
        ", type=" + type +
        ", groupId='" + groupId + '\'' +
        ", channelType=" + channelType +
        ", attachment='" + attachment + '\'' +
        ", version='" + version + '\'' +
        ", rtcChannelName='" + rtcChannelName + '\'' +
        '}';
  }
}
