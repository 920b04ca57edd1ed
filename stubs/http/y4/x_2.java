package y4;

import okhttp3.Request;

/** Stand-in adapter for the shaded HTTP library's request, building OkHttp's Request. */
public final class x_2 {

  final Request request;

  x_2(Request request) {
    this.request = request;
  }

  /** Request builder. */
  public static final class a_2 {

    private final Request.Builder builder = new Request.Builder();

    /** Sets the URL (ws, wss, http or https). */
    public a_2 f(String url) {
      builder.url(url);
      return this;
    }

    public x_2 b() {
      return new x_2(builder.build());
    }
  }
}
