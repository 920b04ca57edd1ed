/*
 * Singleton that acts as a single RTC callback and relays each of the five events, in registration
 * order, to every registered NERtcCallbackExTemp. Listeners join and leave through addCallback and
 * removeCallback, which may be called at any time, even while an event is being delivered.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callback handed to the RTC engine: forwards each callback to every registered one.
 */
public final class NERtcCallbackProxyMgr extends NERtcCallbackExTemp {

  private static final NERtcCallbackProxyMgr INSTANCE = new NERtcCallbackProxyMgr();

  /**
   * Iteration runs over a snapshot, so a callback may remove itself or add another during delivery
   * without breaking the loop; the change takes effect from the next event.
   */
  private final CopyOnWriteArrayList<NERtcCallbackExTemp> callbacks = new CopyOnWriteArrayList<>();

  public static NERtcCallbackProxyMgr getInstance() {
    return INSTANCE;
  }

  public void addCallback(NERtcCallbackExTemp callback) {
    // addIfAbsent keeps a listener registered only once, so it never receives the same event
    // twice.
    callbacks.addIfAbsent(callback);
  }

  public void removeCallback(NERtcCallbackExTemp callback) {
    callbacks.remove(callback);
  }

  @Override
  public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    for (NERtcCallbackExTemp callback : callbacks) {
      // There is no catch here, so an exception thrown by one callback stops delivery to the
      // callbacks registered after it; the same holds for the other four relays.
      callback.onJoinChannel(result, channelId, elapsed, uid);
    }
  }

  @Override
  public void onDisconnect(int reason) {
    for (NERtcCallbackExTemp callback : callbacks) {
      callback.onDisconnect(reason);
    }
  }

  @Override
  public void onFirstVideoFrameDecoded(long userId, int width, int height) {
    for (NERtcCallbackExTemp callback : callbacks) {
      callback.onFirstVideoFrameDecoded(userId, width, height);
    }
  }

  @Override
  public void onUserAudioStart(long userId) {
    for (NERtcCallbackExTemp callback : callbacks) {
      callback.onUserAudioStart(userId);
    }
  }

  @Override
  public void onUserAudioStop(long userId) {
    for (NERtcCallbackExTemp callback : callbacks) {
      callback.onUserAudioStop(userId);
    }
  }
}
