/*
 * Base class for RTC callbacks with empty defaults, so a listener overrides only what it needs and
 * NERtcCallbackProxyMgr can forward all five events to it.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

/**
 * The RTC engine's callbacks that the call kit listens to; each does nothing unless overridden.
 */
public abstract class NERtcCallbackExTemp {

  public void onJoinChannel(int result, long channelId, long elapsed, long uid) {}

  public void onDisconnect(int reason) {}

  public void onFirstVideoFrameDecoded(long userId, int width, int height) {}

  public void onUserAudioStart(long userId) {}

  public void onUserAudioStop(long userId) {}
}
