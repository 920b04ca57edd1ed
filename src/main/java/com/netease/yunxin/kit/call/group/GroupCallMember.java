/*
 * Holds a group-call member's account id and RTC uid, both fixed at creation, plus a mutable state
 * that starts at 0 until someone sets it.
 */
package com.netease.yunxin.kit.call.group;

/**
 * A member of a group call and its state.
 */
public class GroupCallMember {

  public final String accId;

  public final long rtcUid;

  public int state;

  public GroupCallMember(String accId, long rtcUid) {
    this.accId = accId;
    this.rtcUid = rtcUid;
  }

  @Override
  public String toString() {
    return "GroupCallMember{" +
        "accId='" + accId + '\'' +
        ", rtcUid=" + rtcUid +
        ", state=" + state +
        '}';
  }
}
