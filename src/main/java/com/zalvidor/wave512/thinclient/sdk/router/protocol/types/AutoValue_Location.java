/*
 * Records a timed position fix as an immutable value of primitives: time, latitude, longitude,
 * altitude, speed, bearing, confidence and satellite count. The nested Builder keeps each property
 * boxed so that null marks it as not set. It lets latitude and longitude be read before the value
 * exists, and buildInternal creates the instance only when all eight properties are set. equals
 * and hashCode both compare the floating-point fields by their bit patterns, so the two agree.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_Location extends Location {

  private final long time;

  private final double latitude;

  private final double longitude;

  private final double altitude;

  private final float speed;

  private final float bearing;

  private final float confidence;

  private final int satelliteCount;

  /**
   * The constructor is private, so the only shown way to create an instance is
   * Builder.buildInternal.
   */
  private AutoValue_Location(
      long time,
      double latitude,
      double longitude,
      double altitude,
      float speed,
      float bearing,
      float confidence,
      int satelliteCount) {
    this.time = time;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.speed = speed;
    this.bearing = bearing;
    this.confidence = confidence;
    this.satelliteCount = satelliteCount;
  }

  @Override
  public long time() {
    return time;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public double longitude() {
    return longitude;
  }

  @Override
  public double altitude() {
    return altitude;
  }

  @Override
  public float speed() {
    return speed;
  }

  @Override
  public float bearing() {
    return bearing;
  }

  @Override
  public float confidence() {
    return confidence;
  }

  @Override
  public int satelliteCount() {
    return satelliteCount;
  }

  @Override
  public String toString() {
    return "Location{"
        + "time=" + time + ", "
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude + ", "
        + "altitude=" + altitude + ", "
        + "speed=" + speed + ", "
        + "bearing=" + bearing + ", "
        + "confidence=" + confidence + ", "
        + "satelliteCount=" + satelliteCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Location) {
      Location that = (Location) o;
      // Comparing bits differs from ==. Two NaN latitudes compare equal here, while 0.0 and -0.0
      // do not, which keeps equals consistent with hashCode.
      return (this.time == that.time())
           && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()))
           && (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude()))
           && (Double.doubleToLongBits(this.altitude) == Double.doubleToLongBits(that.altitude()))
           && (Float.floatToIntBits(this.speed) == Float.floatToIntBits(that.speed()))
           && (Float.floatToIntBits(this.bearing) == Float.floatToIntBits(that.bearing()))
           && (Float.floatToIntBits(this.confidence) == Float.floatToIntBits(that.confidence()))
           && (this.satelliteCount == that.satelliteCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The long is folded into an int by XORing its high 32 bits onto its low ones, and the
    // compound assignment then drops the upper half. Example: time 0x100000002 gives 1 XOR
    // 0x100000002 = 0x100000003, which contributes 3.
    h$ ^= (this.time >>> 32) ^ this.time;
    h$ *= 1000003;
    // Each double is turned into its raw long bits and folded the same way as time, so fields that
    // equals finds identical always hash the same.
    h$ ^= (Double.doubleToLongBits(this.latitude) >>> 32) ^ Double.doubleToLongBits(this.latitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(this.longitude) >>> 32) ^ Double.doubleToLongBits(this.longitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(this.altitude) >>> 32) ^ Double.doubleToLongBits(this.altitude);
    h$ *= 1000003;
    // A float fits in an int, so its raw bits are XORed in directly without folding.
    h$ ^= Float.floatToIntBits(this.speed);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.bearing);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.confidence);
    h$ *= 1000003;
    h$ ^= satelliteCount;
    return h$;
  }

  static final class Builder extends Location.Builder {
    /**
     * The fields are boxed so that null means the property was never set. Primitives would default
     * to 0 and hide a missing value.
     */
    private Long time;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float speed;
    private Float bearing;
    private Float confidence;
    private Integer satelliteCount;
    Builder() {
    }
    @Override
    public Location.Builder time(long time) {
      this.time = time;
      return this;
    }
    @Override
    public Location.Builder latitude(double latitude) {
      this.latitude = latitude;
      return this;
    }
    /**
     * Returns the latitude already given to the builder, and throws IllegalStateException if it
     * was never set rather than returning 0.
     */
    @Override
    double latitude() {
      if (latitude == null) {
        throw new IllegalStateException("Property \"latitude\" has not been set");
      }
      return latitude;
    }
    @Override
    public Location.Builder longitude(double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    double longitude() {
      if (longitude == null) {
        throw new IllegalStateException("Property \"longitude\" has not been set");
      }
      return longitude;
    }
    @Override
    public Location.Builder altitude(double altitude) {
      this.altitude = altitude;
      return this;
    }
    @Override
    public Location.Builder speed(float speed) {
      this.speed = speed;
      return this;
    }
    @Override
    public Location.Builder bearing(float bearing) {
      this.bearing = bearing;
      return this;
    }
    @Override
    public Location.Builder confidence(float confidence) {
      this.confidence = confidence;
      return this;
    }
    @Override
    public Location.Builder satelliteCount(int satelliteCount) {
      this.satelliteCount = satelliteCount;
      return this;
    }
    @Override
    Location buildInternal() {
      // Checks all eight properties and lists every missing one in a single message. For example,
      // with only time and latitude set, the message names longitude altitude speed bearing
      // confidence satelliteCount.
      String missing = "";
      if (time == null) {
        missing += " time";
      }
      if (latitude == null) {
        missing += " latitude";
      }
      if (longitude == null) {
        missing += " longitude";
      }
      if (altitude == null) {
        missing += " altitude";
      }
      if (speed == null) {
        missing += " speed";
      }
      if (bearing == null) {
        missing += " bearing";
      }
      if (confidence == null) {
        missing += " confidence";
      }
      if (satelliteCount == null) {
        missing += " satelliteCount";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing here cannot fail, because the check above has already thrown for any null.
      return new AutoValue_Location(
          this.time,
          this.latitude,
          this.longitude,
          this.altitude,
          this.speed,
          this.bearing,
          this.confidence,
          this.satelliteCount);
    }
  }

}
