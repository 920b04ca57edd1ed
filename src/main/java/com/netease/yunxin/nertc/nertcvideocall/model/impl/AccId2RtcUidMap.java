/*
 * Maps each call member's account id to its RTC uid in a ConcurrentHashMap, so the map can be read
 * and written from several threads. Lookups run in both directions, optionally in a 32-bit
 * compatible form.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account id and RTC uid of each member of the current call.
 */
public class AccId2RtcUidMap {

  private final Map<String, Long> uidByAccId = new ConcurrentHashMap<>();

  public void record(String accId, long uid) {
    // Null or empty account ids are dropped, and recording an account again replaces its uid.
    if (!TextUtils.isEmpty(accId)) {
      uidByAccId.put(accId, uid);
    }
  }

  /**
   * @param compatible also match a uid recorded in its 32-bit form, as older signalling sent it
   * @return the account id of the uid, null when none is recorded
   */
  public String getAccId(long uid, boolean compatible) {
    // This is a linear scan. If two accounts hold the same uid, which one is returned depends on
    // the map's iteration order.
    for (Map.Entry<String, Long> entry : uidByAccId.entrySet()) {
      long recorded = entry.getValue();
      // The compatible match compares only the low 32 bits: a recorded 4294967297 and a uid of 1
      // both cast to 1, so they match.
      if (recorded == uid || (compatible && (int) recorded == (int) uid)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * @param compatible give the uid in its unsigned 32-bit form, as older signalling sent it
   * @return the uid of the account, 0 when none is recorded
   */
  public long getRtcUid(String accId, boolean compatible) {
    Long uid = accId == null ? null : uidByAccId.get(accId);
    if (uid == null) {
      return 0;
    }
    // The mask gives the unsigned 32-bit value, so a recorded -1 comes back as 4294967295.
    return compatible ? uid & 0xFFFFFFFFL : uid;
  }

  /** Copies the other map's pairs into this one. */
  public void updateForNew(AccId2RtcUidMap other) {
    // putAll adds or overwrites pairs but keeps this map's other entries; call clear first to
    // replace the whole map.
    uidByAccId.putAll(other.uidByAccId);
  }

  public void clear() {
    uidByAccId.clear();
  }

  @Override
  public String toString() {
    return "AccId2RtcUidMap" + uidByAccId;
  }
}
