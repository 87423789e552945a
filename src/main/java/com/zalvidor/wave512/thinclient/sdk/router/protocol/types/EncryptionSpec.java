package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import javax.annotation.Nullable;

public abstract class EncryptionSpec {

  private static final String SECURE_KEY = "Secure";
  private static final String CLEAR_KEY = "Clear";

  /**
   * The value stored under the Secure key.
   *
   * @return the secure value
   */
  public abstract String secureValue();

  /**
   * The value stored under the Clear key.
   *
   * @return the clear value
   */
  public abstract String clearValue();

  @Nullable
  static EncryptionSpec deserialize(final String serialized) {
    String secureValue = null;
    String clearValue = null;
    // split drops trailing empty strings, so "Secure,a,Clear," has only three parts and returns
    // null.
    final String[] parts = serialized.split(",");
    for (int index = 0; index < parts.length - 1; index = index + 2) {
      if (SECURE_KEY.equals(parts[index])) {
        secureValue = parts[index + 1];
      } else if (CLEAR_KEY.equals(parts[index])) {
        clearValue = parts[index + 1];
      }
    }
    if (secureValue != null && clearValue != null) {
      return new AutoValue_EncryptionSpec(secureValue, clearValue);
    } else {
      // We need to have both the secure value and clear value set
      return null;
    }
  }

  /**
   * Writes Secure before Clear, but deserialize accepts the keys in either order.
   */
  String serialize() {
    return SECURE_KEY + "," + secureValue() + "," + CLEAR_KEY + "," + clearValue();
  }

  public static EncryptionSpec create(final String secureValue, final String clearValue) {
    return new AutoValue_EncryptionSpec(secureValue, clearValue);
  }

}
