/*
 * Runs callbacks that need the IM account of an RTC uid, and defers them while the recorder cannot
 * resolve that uid. handleSync either runs the callback at once or queues it with its uid.
 * sendJoinEvent drains the queue, runs each entry that now resolves, and re-queues the rest. The
 * queue is static, so all recorders share it until clear empties it.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 同步Join通知的工具类：根据rtcUid查找accId，查找不到时先缓存，待收到IM的UserJoin事件后再回调。
 */
final class SyncJoinEventDispatcher {

  public interface SyncRunnable {
    /** 查找到 rtcUid 对应的 accId 后的回调。 */
    void run(String accId);
  }

  public static class TargetRunnable {
    public final long rtcUid;

    public final SyncRunnable runnable;

    public TargetRunnable(SyncRunnable runnable, long rtcUid) {
      this.runnable = runnable;
      this.rtcUid = rtcUid;
    }

    @Override
    public String toString() {
      return "TargetRunnable{" + "runnable=" + runnable + ", rtcUid=" + rtcUid + '}';
    }
  }

  private static final String TAG = "SyncJoinEventDispatcher";

  /**
   * Shared by every caller through the static methods, and accessed without locking.
   */
  private static final LinkedList<TargetRunnable> targetList = new LinkedList<>();

  public SyncJoinEventDispatcher() {}

  public static void clear() {
    targetList.clear();
  }

  /**
   * A null callback or recorder returns without queueing. A null or empty accId queues the
   * callback. Example: uid 5 not yet mapped is queued, then runs from sendJoinEvent once the map
   * has an account for 5.
   */
  public static void handleSync(P2PInfoRecorder recorder, long rtcUid, SyncRunnable r) {
    ALog.d(
        TAG,
        new ParameterMap("handleSync")
            .append("recorder", recorder)
            .append("rtcUid", rtcUid)
            .append("runnable", r)
            .toValue());
    if (r == null) {
      return;
    }

    if (recorder == null) {
      return;
    }
    String accId = recorder.getAccId(rtcUid, true);

    ALog.d(TAG, "handleSync accId is " + accId);

    if (TextUtils.isEmpty(accId)) {
      targetList.add(new TargetRunnable(r, rtcUid));
    } else {
      r.run(accId);
    }
  }

  /**
   * Only checks event for null; the lookups use the recorder's map, so that map must hold the new
   * member before this call or the entry stays queued.
   */
  public static void sendJoinEvent(P2PInfoRecorder recorder, UserJoinEvent event) {
    ALog.d(
        TAG,
        new ParameterMap("sendJoinEvent")
            .append("recorder", recorder)
            .append("event", event)
            .toValue());
    if (event == null || recorder == null) {
      return;
    }
    // Unresolved entries are held aside and appended only after the pass, so this pass does not
    // poll them again and their order is kept.
    LinkedList<TargetRunnable> unresolved = new LinkedList<>();
    for (Iterator<TargetRunnable> iterator = targetList.iterator(); iterator.hasNext(); ) {
      TargetRunnable target = targetList.poll();
      // Entries with no callback or uid 0 are logged and dropped, not re-queued.
      if (target == null || target.runnable == null || target.rtcUid == 0) {
        ALog.e(TAG, new ParameterMap("sendJoinEvent-error").append("target", target).toValue());
        continue;
      }
      String accId = recorder.getAccId(target.rtcUid, true);
      if (TextUtils.isEmpty(accId)) {
        ALog.e(TAG, new ParameterMap("sendJoinEvent-error").append("accId", accId).toValue());
        // An entry whose uid is still unknown waits for the next event; later entries go on.
        unresolved.add(target);
        continue;
      }
      target.runnable.run(accId);
    }
    targetList.addAll(unresolved);
  }
}
