package y4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import l5.i_2;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** Stand-in adapter for the shaded HTTP library's client, handing on to OkHttpClient. */
public final class v_2 {

  /** The client's dispatcher. */
  public final b_2 a;

  private final OkHttpClient client;

  public v_2(a_2 builder) {
    client = new OkHttpClient.Builder()
        .connectTimeout(builder.x, TimeUnit.MILLISECONDS)
        .readTimeout(builder.y, TimeUnit.MILLISECONDS)
        .writeTimeout(builder.z, TimeUnit.MILLISECONDS)
        .pingInterval(builder.w, TimeUnit.MILLISECONDS)
        .build();
    a = new b_2(client);
  }

  /** Opens a web socket; the listener hears of it on the client's threads. */
  public f0_2 a(x_2 request, g0_2 listener) {
    f0_2 socket = new f0_2();
    WebSocket webSocket = client.newWebSocket(request.request, new WebSocketListener() {
      @Override
      public void onOpen(WebSocket ws, Response response) {
        socket.bind(ws);
        listener.onOpen(socket, a0_2.wrap(response));
      }

      @Override
      public void onMessage(WebSocket ws, String text) {
        socket.bind(ws);
        listener.onMessage(socket, text);
      }

      @Override
      public void onMessage(WebSocket ws, ByteString bytes) {
        socket.bind(ws);
        listener.onMessage(socket, new i_2(bytes.toByteArray()));
      }

      @Override
      public void onClosing(WebSocket ws, int code, String reason) {
        socket.bind(ws);
        listener.onClosing(socket, code, reason);
      }

      @Override
      public void onClosed(WebSocket ws, int code, String reason) {
        socket.bind(ws);
        listener.onClosed(socket, code, reason);
      }

      @Override
      public void onFailure(WebSocket ws, Throwable t, Response response) {
        socket.bind(ws);
        listener.onFailure(socket, t, a0_2.wrap(response));
      }
    });
    socket.bind(webSocket);
    return socket;
  }

  /** Client builder; the timeouts and ping interval are in milliseconds, 0 for none. */
  public static final class a_2 {
    public int x;
    public int y;
    public int z;
    public int w;
  }

  /** The client's dispatcher. */
  public static final class b_2 {

    private final OkHttpClient client;

    b_2(OkHttpClient client) {
      this.client = client;
    }

    public ExecutorService a() {
      return client.dispatcher().executorService();
    }
  }
}
