/*
 * Wraps a non-null byte array and compares, hashes and prints it by content rather than by
 * reference.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_RawData extends RawData {

  private final byte[] data;

  AutoValue_RawData(
      final byte[] data) {
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    // The array is stored as given, and data() returns that same reference, so writing into it
    // changes equality and hash.
    this.data = data;
  }

  @Override
  public byte[] data() {
    return data;
  }

  @Override
  public String toString() {
    return "RawData{"
        + "data=" + java.util.Arrays.toString(data)
        + "}";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData) {
      final RawData that = (RawData) o;
        return java.util.Arrays.equals(this.data, (that instanceof AutoValue_RawData) ? ((AutoValue_RawData) that).data : that.data());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // For an empty array Arrays.hashCode gives 1, so the result is 1000003 ^ 1 = 1000002.
    h$ ^= java.util.Arrays.hashCode(data);
    return h$;
  }

}
