/*
 * State for an incoming call not yet answered; it accepts a move only to a dialog (3) on answering
 * or back to idle (0).
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

/** Invited: the call is accepted or ends. */
public class InvitedState extends CallState {

  public InvitedState(P2PInfoRecorder recorder) {
    super(recorder);
  }

  @Override
  public int getStatus() {
    return STATE_INVITED;
  }

  @Override
  protected boolean canMoveTo(int status) {
    return status == STATE_DIALOG || status == STATE_IDLE;
  }
}
