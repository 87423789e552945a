/*
 * Holds a frequency's name and id as an immutable pair of non-null strings, checked in the
 * package-private constructor, with equals, hashCode and toString covering both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Frequency extends Frequency {

  private final String name;

  private final String id;

  AutoValue_Frequency(
      String name,
      String id) {
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String toString() {
    return "Frequency{"
        + "name=" + name + ", "
        + "id=" + id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Frequency) {
      Frequency that = (Frequency) o;
      return (this.name.equals(that.name()))
           && (this.id.equals(that.id()));
    }
    return false;
  }

  /**
   * The name is folded in before the id, so swapping the name and id strings generally gives a
   * different hash even though the same two strings are present.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    return h$;
  }

}
