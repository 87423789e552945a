/*
 * An immutable pair of non-null strings, secureValue and clearValue, whose equality, hash and text
 * form are built from both values in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EncryptionSpec extends EncryptionSpec {

  private final String secureValue;

  private final String clearValue;

  AutoValue_EncryptionSpec(
      String secureValue,
      String clearValue) {
    // The null checks run in argument order, so when both are null the exception names
    // secureValue. Once the object is constructed neither field can be null, which is why equals
    // and hashCode call methods on them with no null checks.
    if (secureValue == null) {
      throw new NullPointerException("Null secureValue");
    }
    this.secureValue = secureValue;
    if (clearValue == null) {
      throw new NullPointerException("Null clearValue");
    }
    this.clearValue = clearValue;
  }

  @Override
  public String secureValue() {
    return secureValue;
  }

  @Override
  public String clearValue() {
    return clearValue;
  }

  @Override
  public String toString() {
    return "EncryptionSpec{"
        + "secureValue=" + secureValue + ", "
        + "clearValue=" + clearValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EncryptionSpec) {
      EncryptionSpec that = (EncryptionSpec) o;
      return (this.secureValue.equals(that.secureValue()))
           && (this.clearValue.equals(that.clearValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= secureValue.hashCode();
    h$ *= 1000003;
    h$ ^= clearValue.hashCode();
    return h$;
  }

}
