/*
 * Fans each network quality report out, unchanged and in registration order, to every listener
 * held by the one shared instance.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stats observer handed to the RTC engine: forwards each network quality report to every
 * registered observer.
 */
public final class NERtcStatsObserverProxyMgr implements NERtcNetworkObserver {

  private static final NERtcStatsObserverProxyMgr INSTANCE = new NERtcStatsObserverProxyMgr();

  /**
   * Copy-on-write means each dispatch walks a snapshot, so listeners may register or leave
   * mid-report; addIfAbsent stops a listener from getting the same report twice.
   */
  private final CopyOnWriteArrayList<NERtcNetworkObserver> observers = new CopyOnWriteArrayList<>();

  public static NERtcStatsObserverProxyMgr getInstance() {
    return INSTANCE;
  }

  public void addNetworkObserver(NERtcNetworkObserver observer) {
    observers.addIfAbsent(observer);
  }

  public void removeNetworkObserver(NERtcNetworkObserver observer) {
    observers.remove(observer);
  }

  @Override
  public void onNetworkQuality(NERtcNetworkQualityInfo[] qualityInfoList) {
    for (NERtcNetworkObserver observer : observers) {
      observer.onNetworkQuality(qualityInfoList);
    }
  }
}
