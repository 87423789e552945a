/*
 * Immutable value of user name, display name and call alias that refuses null for each of them.
 * Because of that, equals and hashCode use the fields directly without null checks. Both follow
 * the three fields in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Participant extends Participant {

  private final String userName;
  private final String displayName;
  private final String callAlias;

  AutoValue_Participant(
      final String userName,
      final String displayName,
      final String callAlias) {
    // Checks run in parameter order, so when several arguments are null the exception names
    // userName first, and no instance is created.
    if (userName == null) {
      throw new NullPointerException("Null userName");
    }
    this.userName = userName;
    if (displayName == null) {
      throw new NullPointerException("Null displayName");
    }
    this.displayName = displayName;
    if (callAlias == null) {
      throw new NullPointerException("Null callAlias");
    }
    this.callAlias = callAlias;
  }

  @Override
  public String userName() {
    return userName;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public String callAlias() {
    return callAlias;
  }

  @Override
  public String toString() {
    return "Participant{"
        + "userName=" + userName + ", "
        + "displayName=" + displayName + ", "
        + "callAlias=" + callAlias
        + "}";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Participant) {
      final Participant that = (Participant) o;
      // Matches any Participant through its accessors, field by field with String.equals.
      return (this.userName.equals(that.userName()))
          && (this.displayName.equals(that.displayName()))
          && (this.callAlias.equals(that.callAlias()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= userName.hashCode();
    h$ *= 1000003;
    h$ ^= displayName.hashCode();
    h$ *= 1000003;
    h$ ^= callAlias.hashCode();
    return h$;
  }

}
