package z4;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in adapter for the shaded HTTP library's duration check; the builders hand the value on
 * to OkHttp.
 */
public final class c_2 {

  private c_2() {}

  /** Returns the duration in milliseconds; a negative duration is refused. */
  public static int b(long duration, TimeUnit unit) {
    if (duration < 0) {
      throw new IllegalArgumentException("duration < 0");
    }
    return (int) Math.min(unit.toMillis(duration), Integer.MAX_VALUE);
  }
}
