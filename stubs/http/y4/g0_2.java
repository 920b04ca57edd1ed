package y4;

import l5.i_2;

/** Stand-in adapter for the shaded HTTP library's web socket listener; every event is optional. */
public abstract class g0_2 {

  public void onOpen(f0_2 webSocket, a0_2 response) {}

  public void onMessage(f0_2 webSocket, String text) {}

  public void onMessage(f0_2 webSocket, i_2 bytes) {}

  public void onClosing(f0_2 webSocket, int code, String reason) {}

  public void onClosed(f0_2 webSocket, int code, String reason) {}

  public void onFailure(f0_2 webSocket, Throwable t, a0_2 response) {}
}
