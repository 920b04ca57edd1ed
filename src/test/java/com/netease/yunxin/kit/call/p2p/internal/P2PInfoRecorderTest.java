/*
 * Tests P2PInfoRecorder, which holds one-to-one call data and the current CallState. The tests
 * cover filling rtc uids, what reset and destroy clear, the state lock, copying, and permission
 * checks that follow the state. They also cover the join-event dispatcher and terminal-call
 * validity, both of which read the recorder. inCall() gives each test a recorder in the
 * calling-out state, mid-call as the caller.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class P2PInfoRecorderTest {

  private static P2PInfoRecorder inCall() {
    P2PInfoRecorder recorder = new P2PInfoRecorder();
    // Fields are set directly rather than through signalling; a timeout of 5 lets later checks see
    // whether reset keeps the config.
    recorder.currentUser.accId = "me";
    recorder.otherUser.accId = "you";
    recorder.callId = "call";
    recorder.isCaller = true;
    recorder.imInfo.channelId = "im";
    recorder.rtcInfo.token = "token";
    recorder.configInfo.timeout = 5;
    recorder.setCurrentState(recorder.getCallOutState());
    return recorder;
  }

  @Test
  public void batchUpdateFillsUsersAndTheMap() {
    P2PInfoRecorder recorder = inCall();
    // The null entry must be skipped. me and you fill the two users, while x, matching neither,
    // can only be found through the uid map.
    recorder.batchUpdateRtcUid(Arrays.asList(new MemberInfo("me", 1), null, new MemberInfo("you", 2), new MemberInfo("x", 3)));
    assertEquals(1, recorder.currentUserRtcUid());
    assertEquals(2, recorder.otherUserRtcUid());
    assertEquals("x", recorder.getAccId(3, false));
    assertEquals(3, recorder.getRtcUid("x", false));
    assertNull(recorder.getAccId(4, true));
  }

  @Test
  public void resetAndDestroyClearTheirDataAndHonourTheLock() {
    P2PInfoRecorder recorder = inCall();
    recorder.memberInfoMap.record("you", 2);
    // reset drops the call's data (id, other user, channel and uid map) but keeps the current user
    // and config, and returns the state to idle.
    recorder.reset();
    assertNull(recorder.callId);
    assertNull(recorder.otherUserAccId());
    assertNull(recorder.imChannelId());
    assertNull(recorder.getAccId(2, false));
    assertEquals("me", recorder.currentUserAccId());
    assertEquals(5, recorder.configInfo.timeout);
    assertSame(recorder.getIdleState(), recorder.getCurrentState());

    // While dialog is locked, reset leaves the state alone; unlocking with the same state lets the
    // next reset go to idle.
    recorder.lockCurrentState(recorder.getDialogState());
    recorder.reset();
    assertSame(recorder.getDialogState(), recorder.getCurrentState());
    recorder.unlockCurrentState(recorder.getDialogState());
    recorder.reset();
    assertSame(recorder.getIdleState(), recorder.getCurrentState());

    // destroy goes further than reset by clearing the current user and setting timeout back to
    // 30000.
    recorder.destroy();
    assertNull(recorder.currentUserAccId());
    assertEquals(30000, recorder.configInfo.timeout);
  }

  @Test
  public void cloneNewCopiesWithoutSharing() {
    P2PInfoRecorder recorder = inCall();
    recorder.memberInfoMap.record("you", 2);
    P2PInfoRecorder clone = recorder.cloneNew();
    // Resetting the original after cloning shows that the clone holds its own data, not shared
    // references.
    recorder.reset();
    assertEquals("call", clone.callId);
    assertEquals("you", clone.otherUserAccId());
    assertEquals("token", clone.getRtcToken());
    assertEquals("you", clone.getAccId(2, false));
    assertNotSame(recorder.rtcInfo, clone.rtcInfo);
    assertEquals(1, clone.getCurrentState().getStatus());
  }

  @Test
  public void canOperateFollowsTheCurrentState() {
    P2PInfoRecorder recorder = new P2PInfoRecorder();
    // A fresh recorder is idle, so canOperate gives 0 for 1 and 2 and non-zero for 3 and 0,
    // matching the state classes' canMoveTo.
    assertEquals(0, recorder.canOperate(1));
    assertEquals(0, recorder.canOperate(2));
    assertNotEquals(0, recorder.canOperate(3));
    assertNotEquals(0, recorder.canOperate(0));
    recorder.setCurrentState(recorder.getInvitedState());
    assertEquals(0, recorder.canOperate(3));
    assertNotEquals(0, recorder.canOperate(1));
    recorder.setCurrentState(recorder.getDialogState());
    assertEquals(0, recorder.canOperate(0));
    assertNotEquals(0, recorder.canOperate(2));
  }

  @Test
  public void joinSyncRunsAtOnceOrWhenTheUidIsLearnt() {
    // The dispatcher is used only through static calls, so it is cleared first to keep work left
    // pending by other tests out of this one.
    SyncJoinEventDispatcher.clear();
    P2PInfoRecorder recorder = inCall();
    List<String> ran = new ArrayList<>();
    recorder.memberInfoMap.record("you", 2);
    // Uid 2 already maps to you, so the action runs at once.
    SyncJoinEventDispatcher.handleSync(recorder, 2, ran::add);
    assertEquals(List.of("you"), ran);

    // Uid 3 is unknown, so the action waits; once late is recorded under 3, sendJoinEvent releases
    // it with that account.
    SyncJoinEventDispatcher.handleSync(recorder, 3, ran::add);
    assertEquals(1, ran.size());
    recorder.memberInfoMap.record("late", 3);
    SyncJoinEventDispatcher.sendJoinEvent(recorder, new UserJoinEvent("im", new MemberInfo("late", 3)));
    assertEquals(List.of("you", "late"), ran);
  }

  @Test
  public void terminalOptionsLandInTheirFields() {
    TerminalOptions options = new TerminalOptions.Builder()
        .checkId("id").checkType(2).reasonCode(3).notifyReasonCode(4)
        .reasonMessage("message").extraInfo("extra").enableStateCheck(true).needRecord(true)
        .terminalNotifyType(5).fromSignalType(6).build();
    assertEquals("id", options.checkId);
    assertEquals(2, options.checkType);
    assertEquals(3, options.reasonCode);
    assertEquals(4, options.notifyReasonCode);
    assertEquals("message", options.reasonMessage);
    assertEquals("extra", options.extraInfo);
    assertTrue(options.enableStateCheck);
    assertTrue(options.needRecord);
    assertEquals(5, options.terminalNotifyType);
    assertEquals(6, options.fromSignalType);

    P2PInfoRecorder recorder = inCall();
    // Within a 30000 window the call is valid. Moving the shadow clock 31 seconds pushes it past
    // that window but not past 60000, and reset voids it regardless of time.
    ToTerminalCall call = new ToTerminalCall(recorder, options, null, SignallingEventType.CLOSE);
    assertTrue(call.isValid(30000));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
    assertFalse(call.isValid(30000));
    assertTrue(call.isValid(60000));
    recorder.reset();
    assertFalse(call.isValid(60000));
  }
}
