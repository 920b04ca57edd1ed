/*
 * State with no call in progress; it allows moving only to calling out (1) or invited (2), never
 * straight to a dialog.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

/** No call: a call can go out or an invite come in. */
public class IdleState extends CallState {

  public IdleState(P2PInfoRecorder recorder) {
    super(recorder);
  }

  @Override
  public int getStatus() {
    return STATE_IDLE;
  }

  @Override
  protected boolean canMoveTo(int status) {
    return status == STATE_CALL_OUT || status == STATE_INVITED;
  }
}
