package l5;

import okio.ByteString;

/**
 * Stand-in adapter for the shaded HTTP library's byte string, handing on to okio's ByteString.
 */
public final class i_2 {

  private final ByteString bytes;

  public i_2(byte[] data) {
    bytes = ByteString.of(data);
  }

  public ByteString byteString() {
    return bytes;
  }

  /** The bytes. */
  public byte[] q() {
    return bytes.toByteArray();
  }

  /** The bytes as hex text, for logs. */
  public String d() {
    return bytes.hex();
  }

  @Override
  public String toString() {
    return bytes.toString();
  }
}
