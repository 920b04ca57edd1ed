/*
 * Callbacks of the legacy call listener: errors and invites; each remote user entering, leaving,
 * disconnecting, rejecting, being busy or cancelling; camera, audio and mute changes; channel
 * joins and disconnects; network quality; call-type changes; timeout; and the first decoded video
 * frame with its size. Each remote user is identified by account id, and join and network
 * callbacks also carry RTC details.
 */
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;

/**
 * The legacy call listener.
 */
public interface NERTCCallingDelegate {

  void onError(int errorCode, String errorMsg, boolean needFinish);

  void onInvited(InvitedInfo invitedInfo);

  void onUserEnter(String accId);

  void onCallEnd(String accId);

  void onUserLeave(String accId);

  void onUserDisconnect(String accId);

  void onRejectByUserId(String accId);

  void onUserBusy(String accId);

  void onCancelByUserId(String accId);

  void onCameraAvailable(String accId, boolean isVideoAvailable);

  void onVideoMuted(String accId, boolean mute);

  void onAudioMuted(String accId, boolean mute);

  void onJoinChannel(String accId, long uid, String channelName, long channelId);

  void onAudioAvailable(String accId, boolean isAudioAvailable);

  void onDisconnect(int res);

  void onUserNetworkQuality(Entry<String, Integer>[] stats);

  void onCallTypeChange(ChannelType type, int state);

  void timeOut();

  void onFirstVideoFrameDecoded(String accId, int width, int height);
}
