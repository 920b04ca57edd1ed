/*
 * Callback contract for the RTC engine's network quality reports, delivered as one array of
 * per-user entries.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;

/**
 * Hears of the RTC engine's network quality reports.
 */
public interface NERtcNetworkObserver {

  void onNetworkQuality(NERtcNetworkQualityInfo[] qualityInfoList);
}
