/*
 * State for an outgoing call that is still ringing; from here the recorder may move only to a
 * dialog (status 3) or back to idle (0).
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

/** Calling out: the call is answered or ends. */
public class CallOutState extends CallState {

  public CallOutState(P2PInfoRecorder recorder) {
    super(recorder);
  }

  @Override
  public int getStatus() {
    return STATE_CALL_OUT;
  }

  @Override
  protected boolean canMoveTo(int status) {
    return status == STATE_DIALOG || status == STATE_IDLE;
  }
}
