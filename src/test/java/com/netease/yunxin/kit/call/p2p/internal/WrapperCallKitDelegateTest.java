/*
 * Checks that WrapperCallKitDelegate passes engine callbacks on to a NERTCCallingDelegate. It
 * names the peer by its account id instead of its RTC uid. setUp puts the engine's shared
 * P2PInfoRecorder into a caller-in-dialog state, with uid 22 as "you", then builds and inits the
 * wrapper. A dynamic proxy serves as the delegate and logs every call made on it. tearDown
 * destroys both, since the recorder belongs to a singleton and would otherwise carry its state
 * into the next test.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.yunxin.kit.call.p2p.extra.NECallLocalActionMgr;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcStatsObserverProxyMgr;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperCallKitDelegateTest {

  /**
   * Each delegate call is logged as its name plus its printed arguments, e.g.
   * "onAudioAvailable[you, true]". A call with no arguments is logged as the bare name.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * Holds the raw argument arrays in step with calls, for checks that need the objects rather than
   * their printed form.
   */
  private final List<Object[]> arguments = new ArrayList<>();
  private WrapperCallKitDelegate wrapper;
  private P2PInfoRecorder recorder;

  @Before
  public void setUp() {
    NERTCCallingDelegate delegate = (NERTCCallingDelegate) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[]{NERTCCallingDelegate.class}, (proxy, method, args) -> {
          calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
          arguments.add(args);
          return null;
        });
    recorder = NECallEngineImpl.getInstance().recorder;
    // Clears whatever an earlier test left in the shared recorder before the fields below are set.
    recorder.destroy();
    recorder.currentUser.accId = "me";
    recorder.otherUser.accId = "you";
    recorder.otherUser.rtcUid = 22;
    recorder.isCaller = true;
    recorder.setCurrentState(recorder.getDialogState());
    wrapper = new WrapperCallKitDelegate(delegate);
    wrapper.init();
  }

  @After
  public void tearDown() {
    wrapper.destroy();
    recorder.destroy();
  }

  @Test
  public void rtcQualityAndLocalActionsReachTheDelegate() {
    // Uid 22 resolves to the recorder's otherUser, so the delegate hears "you" rather than 22.
    NERtcCallbackProxyMgr.getInstance().onUserAudioStart(22);
    assertEquals(List.of("onAudioAvailable[you, true]"), calls);

    NERtcNetworkQualityInfo quality = new NERtcNetworkQualityInfo();
    quality.userId = 22;
    quality.upStatus = 3;
    NERtcStatsObserverProxyMgr.getInstance().onNetworkQuality(new NERtcNetworkQualityInfo[]{quality});
    // The second recorded call's first argument is an Entry array. Its entry pairs the account id
    // "you" with upStatus 3.
    Entry<?, ?> entry = ((Entry<?, ?>[]) arguments.get(1)[0])[0];
    assertEquals("you", entry.key);
    assertEquals(3, entry.value);

    // a local action takes a snapshot that outlives the engine's reset
    NECallLocalActionMgr.getInstance().notifyLocalAction(1, 1, null);
    recorder.reset();
    NERtcCallbackProxyMgr.getInstance().onUserAudioStop(22);
    // Index 2 also shows that the local action itself made no delegate call: entries 0 and 1 are
    // the audio start and the network quality.
    assertEquals("onAudioAvailable[you, false]", calls.get(2));
  }

  @Test
  public void callEndMapsReasonCodes() {
    // Reason 2 gives timeOut for the caller but a cancel for the callee. Reason 99 gives no call
    // at all, which is why six ends yield five entries.
    wrapper.onCallEnd(new NECallEndInfo(2));
    recorder.isCaller = false;
    wrapper.onCallEnd(new NECallEndInfo(2));
    wrapper.onCallEnd(new NECallEndInfo(3));
    wrapper.onCallEnd(new NECallEndInfo(14));
    wrapper.onCallEnd(new NECallEndInfo(17));
    wrapper.onCallEnd(new NECallEndInfo(99));
    assertEquals(List.of("timeOut", "onCancelByUserId[you]", "onUserBusy[you]", "onRejectByUserId[you]",
        "onError[2002, other client had rejected., true]"), calls);
  }

  @Test
  public void nothingArrivesWithoutACallOrAfterDestroy() {
    // In the idle state the callbacks still come in but are dropped, because no call is running.
    recorder.setCurrentState(recorder.getIdleState());
    NERtcCallbackProxyMgr.getInstance().onUserAudioStart(22);
    NERtcCallbackProxyMgr.getInstance().onDisconnect(1);
    recorder.setCurrentState(recorder.getDialogState());
    // The recorder is back in the dialog state, so whatever is blocked below is blocked by destroy
    // alone, not by the state.
    wrapper.destroy();
    NERtcCallbackProxyMgr.getInstance().onUserAudioStart(22);
    NECallLocalActionMgr.getInstance().notifyLocalAction(1, 1, null);
    NERtcStatsObserverProxyMgr.getInstance().onNetworkQuality(new NERtcNetworkQualityInfo[0]);
    assertTrue(calls.isEmpty());
  }
}
