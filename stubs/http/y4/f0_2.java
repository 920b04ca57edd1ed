package y4;

import l5.i_2;
import okhttp3.WebSocket;

/** Stand-in adapter for the shaded HTTP library's web socket, handing on to OkHttp's WebSocket. */
public final class f0_2 {

  private volatile WebSocket webSocket;

  f0_2() {}

  void bind(WebSocket socket) {
    if (webSocket == null) {
      webSocket = socket;
    }
  }

  /** Sends a binary frame; false when the socket is closing or its queue is full. */
  public boolean f(i_2 bytes) {
    return webSocket.send(bytes.byteString());
  }

  /** Starts a graceful close with the code and reason. */
  public boolean e(int code, String reason) {
    return webSocket.close(code, reason);
  }

  @Override
  public String toString() {
    return String.valueOf(webSocket);
  }
}
