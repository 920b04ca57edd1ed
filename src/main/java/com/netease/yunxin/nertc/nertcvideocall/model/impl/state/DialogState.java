/*
 * State for a connected call; the only move it allows is back to idle (status 0), so a dialog can
 * end but not restart.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

/** In a dialog: the call can only end. */
public class DialogState extends CallState {

  public DialogState(P2PInfoRecorder recorder) {
    super(recorder);
  }

  @Override
  public int getStatus() {
    return STATE_DIALOG;
  }

  @Override
  protected boolean canMoveTo(int status) {
    return status == STATE_IDLE;
  }
}
