package y4;

import okhttp3.Response;

/** Stand-in adapter for the shaded HTTP library's response, wrapping OkHttp's Response. */
public final class a0_2 {

  private final Response response;

  a0_2(Response response) {
    this.response = response;
  }

  static a0_2 wrap(Response response) {
    return response == null ? null : new a0_2(response);
  }

  @Override
  public String toString() {
    return String.valueOf(response);
  }
}
