/*
 * Records a pending termination with its recorder, options, signal extra info and event type,
 * timestamped at creation. isValid decides whether the record can still be acted on: both
 * references must be present, the recorder must still have an IM channel id, and the record must
 * be no older than the given timeout.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;

/** 期望事件到来后，就需要对入参call中的事件某些配置进行校验 */
final class ToTerminalCall {
  public final P2PInfoRecorder infoRecorder;

  public final TerminalOptions options;

  public final String signalExtraInfo;

  public final SignallingEventType eventType;

  public final long logTimestamp;

  public ToTerminalCall(
      P2PInfoRecorder infoRecorder,
      TerminalOptions options,
      String signalExtraInfo,
      SignallingEventType eventType) {
    this.infoRecorder = infoRecorder;
    this.options = options;
    this.signalExtraInfo = signalExtraInfo;
    this.eventType = eventType;
    // elapsedRealtime counts since boot and is not affected by wall-clock changes, so the age
    // check in isValid keeps working after the clock is set.
    logTimestamp = SystemClock.elapsedRealtime();
  }

  /**
   * The channel id is read live, so a recorder reset after creation makes this invalid. Example:
   * created at 1000 ms with a 30000 ms timeout, it is valid at 31000 (difference 30000) and
   * invalid at 31001.
   */
  public boolean isValid(long timeoutMs) {
    boolean valid =
        infoRecorder != null
            && options != null
            && !TextUtils.isEmpty(infoRecorder.imChannelId())
            && SystemClock.elapsedRealtime() - logTimestamp <= timeoutMs;
    return valid;
  }

  @Override
  public String toString() {
    return "ToTerminalCall{"
        + "infoRecorder="
        + infoRecorder
        + ", options="
        + options
        + ", signalExtraInfo='"
        + signalExtraInfo
        + '\''
        + ", eventType="
        + eventType
        + ", logTimestamp="
        + logTimestamp
        + '}';
  }
}
