/*
 * Base of the four call states: each subclass reports its status value and which target statuses
 * it accepts, and errorCode turns that answer into 0 or ERROR_STATE for the recorder that owns the
 * state. The allowed moves are idle to 1 or 2, calling out and invited to 3 or 0, and dialog to 0
 * only.
 */
package com.netease.yunxin.nertc.nertcvideocall.model.impl.state;

import com.netease.yunxin.kit.call.p2p.internal.P2PInfoRecorder;

/**
 * A state of the one-to-one call, owned by its P2PInfoRecorder. The status values: 0 idle (no
 * call), 1 calling out, 2 invited, 3 in a dialog.
 */
public abstract class CallState {

  public static final int STATE_IDLE = 0;
  public static final int STATE_CALL_OUT = 1;
  public static final int STATE_INVITED = 2;
  public static final int STATE_DIALOG = 3;

  /** Returned by errorCode when the move is not allowed from this state. */
  public static final int ERROR_STATE = 30001;

  protected final P2PInfoRecorder recorder;

  public CallState(P2PInfoRecorder recorder) {
    this.recorder = recorder;
  }

  public abstract int getStatus();

  /**
   * @param code the status the caller wants to move to
   * @return 0 when the move is allowed from this state, else {@link #ERROR_STATE}
   */
  public int errorCode(int code) {
    return canMoveTo(code) ? 0 : ERROR_STATE;
  }

  protected abstract boolean canMoveTo(int status);

  /** Puts the recorder back to its idle state. */
  public void release() {
    // No canMoveTo check is made here, so this returns the recorder to idle from any state.
    recorder.setCurrentState(recorder.getIdleState());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{status=" + getStatus() + '}';
  }
}
