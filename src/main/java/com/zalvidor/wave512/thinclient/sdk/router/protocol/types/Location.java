/*
 * Immutable geographic fix whose optional fields use sentinel values for "unknown", convertible to
 * and from a compact comma-separated key=value text. The builder starts every field at its
 * sentinel and refuses to build until latitude and longitude are set. deserialize parses the text
 * leniently, logging and skipping bad values, and returns null when either coordinate is missing;
 * serialize writes both coordinates plus every field that differs from its sentinel. NONE and the
 * empty string stand for each other in both directions, and a single shared time formatter serves
 * both directions under a lock.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

@ValueType
public abstract class Location {

    public static Builder builder() {
        // Presetting each field to its sentinel lets callers set only what they know; latitude and
        // longitude are preset too, so build() can tell whether they were ever set.
        return new AutoValue_Location.Builder()
                .time(UNKNOWN_TIME)
                .latitude(UNKNOWN_LAT_LON)
                .longitude(UNKNOWN_LAT_LON)
                .altitude(UNKNOWN_ALTITUDE)
                .speed(UNKNOWN_SPEED)
                .bearing(UNKNOWN_BEARING)
                .confidence(UNKNOWN_CONFIDENCE)
                .satelliteCount(UNKNOWN_SATELLITE_COUNT);
    }

    // Location serialize keys
    private static final String KEY_LONGITUDE = "lo";
    private static final String KEY_LATITUDE = "la";
    private static final String KEY_TIME = "t";
    private static final String KEY_ALTITUDE = "a";
    private static final String KEY_SPEED = "v";
    private static final String KEY_BEARING = "h";
    private static final String KEY_CONFIDENCE = "c";
    private static final String KEY_SATELLITE_COUNT = "s";
    private static final String KEY_MODE = "m";

    public static final float UNKNOWN_SPEED = -1;
    public static final float UNKNOWN_BEARING = -1;
    public static final float UNKNOWN_CONFIDENCE = -1;
    public static final int UNKNOWN_SATELLITE_COUNT = -1;
    public static final long UNKNOWN_TIME = -1;
    /**
     * Unlike speed or bearing, -1 is a legitimate altitude or coordinate, so these use -2147483648
     * as the unknown marker; that exact value therefore cannot be stored as a real reading.
     */
    public static final double UNKNOWN_ALTITUDE = -2147483648;
    private static final double UNKNOWN_LAT_LON = -2147483648;
    /**
     * Times travel as yyyyMMddHHmmss in GMT, so milliseconds are lost on a round trip: a time of
     * 1000500 ms serializes to whole seconds and deserializes as 1000000 ms.
     */
    private static final SimpleDateFormat KEY_TIME_FORMAT;
    static {
        KEY_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        KEY_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * NONE has coordinates 0,0 and every other field unknown; serialize recognises it by identity,
     * not by value, so only this exact instance becomes an empty string.
     */
    public static final Location NONE = Location.builder().latitude(0).longitude(0).build();

    public abstract double latitude();

    public abstract double longitude();

    public abstract double altitude();

    public abstract float speed();

    public abstract float bearing();

    public abstract float confidence();

    public abstract int satelliteCount();

    public abstract long time();

    @ValueBuilder
    public static abstract class Builder {

        public abstract Builder latitude(double latitude);

        public abstract Builder longitude(double longitude);

        public abstract Builder altitude(double altitude);

        public abstract Builder speed(float speed);

        public abstract Builder bearing(float bearing);

        public abstract Builder confidence(float confidence);

        public abstract Builder satelliteCount(int satelliteCount);

        public abstract Builder time(long time);

        abstract double latitude();

        abstract double longitude();

        abstract Location buildInternal();

        /**
         * Building with latitude or longitude still at the sentinel throws
         * IllegalArgumentException, including when a caller explicitly passes -2147483648.
         */
        public Location build() {
            if (latitude() == UNKNOWN_LAT_LON) {
                throw new IllegalArgumentException("Location builder is missing a call to latitude(double)");
            }
            if (longitude() == UNKNOWN_LAT_LON) {
                throw new IllegalArgumentException("Location builder is missing a call to longitude(double)");
            }
            return this.buildInternal();
        }
    }

    @Nullable
    public static Location deserialize(String locationString) {
        // An empty string maps to NONE, mirroring serialize; a non-empty string that lacks a
        // coordinate falls through to the null return below.
        if(locationString.length() == 0) {
            return Location.NONE;
        }

        long time = Location.UNKNOWN_TIME;
        double latitude = Location.UNKNOWN_LAT_LON;
        double longitude = Location.UNKNOWN_LAT_LON;
        double altitude = Location.UNKNOWN_ALTITUDE;
        float speed = Location.UNKNOWN_SPEED;
        float bearing = Location.UNKNOWN_BEARING;
        float confidence = Location.UNKNOWN_CONFIDENCE;
        int satelliteCount = Location.UNKNOWN_SATELLITE_COUNT;


        // Each comma-separated part is split on '='; a part without exactly one usable '=' (for
        // example "la", "la=" or "la=1=2") is skipped, as is any key not handled by the switch.
        String[] locationParts = locationString.split(",");
        for (String locationPart : locationParts) {
            String[] parts = locationPart.split("=");
            if (parts.length == 2) {
                switch (parts[0]) {
                    case KEY_LATITUDE:
                        try {
                            // A value that fails to parse or is NaN or infinite is logged and
                            // leaves the field at its sentinel, so one bad part does not discard
                            // the rest of the location.
                            latitude = parseFiniteDouble(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location latitude: " + parts[1]);
                        }
                        break;
                    case KEY_LONGITUDE:
                        try {
                            longitude = parseFiniteDouble(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location longitude: " + parts[1]);
                        }
                        // a non-finite longitude is treated as no location
                        if (Double.isNaN(longitude) || Double.isInfinite(longitude)) {
                            longitude = Location.UNKNOWN_LAT_LON;
                        }
                        break;
                    case KEY_ALTITUDE:
                        try {
                            altitude = parseFiniteDouble(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location altitude: " + parts[1]);
                        }
                        break;
                    case KEY_SPEED:
                        try {
                            speed = parseFiniteFloat(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location speed: " + parts[1]);
                        }
                        break;
                    case KEY_BEARING:
                        try {
                            bearing = parseFiniteFloat(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location bearing: " + parts[1]);
                        }
                        break;
                    case KEY_CONFIDENCE:
                        try {
                            confidence = parseFiniteFloat(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location confidence: " + parts[1]);
                        }
                        break;
                    case KEY_SATELLITE_COUNT:
                        try {
                            satelliteCount = Integer.parseInt(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            Log.e(e, "Can't parse location satellite count: " + parts[1]);
                        }
                        break;
                    case KEY_TIME:
                        try {
                            // The shared formatter is locked while parsing because
                            // SimpleDateFormat keeps mutable state between calls.
                            synchronized (KEY_TIME_FORMAT) {
                                time = Location.KEY_TIME_FORMAT.parse(parts[1]).getTime();
                            }
                        }
                        catch (ParseException e) {
                            Log.e(e, "Can't parse location time: " + parts[1]);
                        }
                        break;
                }
            }
        }

        // we require getting latitude/longitude values
        if (latitude != Location.UNKNOWN_LAT_LON && longitude != Location.UNKNOWN_LAT_LON) {
            // Trace: "lo=2.5,la=1.5,a=10.0,x=7" gives latitude 1.5, longitude 2.5 and altitude
            // 10.0, ignores the key x, and leaves the other fields at their sentinels.
            return Location.builder()
                    .time(time)
                    .latitude(latitude)
                    .longitude(longitude)
                    .altitude(altitude)
                    .speed(speed)
                    .bearing(bearing)
                    .confidence(confidence)
                    .satelliteCount(satelliteCount)
                    .build();
        }

        // Callers must handle null here; EndpointProperties.Adapter does so by leaving its
        // location unset.
        return null;
    }

    /**
     * Double.parseDouble accepts "NaN" and "Infinity"; turning those into NumberFormatException
     * lets callers handle them on the same catch path as malformed numbers.
     */
    private static double parseFiniteDouble(String value) throws NumberFormatException {
        double result = Double.parseDouble(value);
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            throw new NumberFormatException("Invalid finite double: " + result);
        }
        return result;
    }

    /**
     * Float counterpart of parseFiniteDouble, used for speed, bearing and confidence.
     */
    private static float parseFiniteFloat(String value) throws NumberFormatException {
        float result = Float.parseFloat(value);
        if (Float.isNaN(result) || Float.isInfinite(result)) {
            throw new NumberFormatException("Invalid finite double: " + result);
        }
        return result;
    }

    public String serialize() {
        if (this == Location.NONE) {
            return "";
        }

        StringBuilder locationString = new StringBuilder();
        // Longitude is written before latitude, which deserialize does not mind since it matches
        // by key; both coordinates always appear in the output, unlike the optional fields below.
        locationString.append(KEY_LONGITUDE).append('=').append(longitude());
        locationString.append(',').append(KEY_LATITUDE).append('=').append(latitude());
        // Each optional field is appended only when it differs from its sentinel, so a fix with
        // latitude 1.5, longitude 2.5, altitude 10 and nothing else serializes to
        // "lo=2.5,la=1.5,a=10.0".
        if (time() != Location.UNKNOWN_TIME) {
            String formattedTime;
            synchronized (KEY_TIME_FORMAT) {
                formattedTime = KEY_TIME_FORMAT.format(time());
            }
            locationString.append(',').append(KEY_TIME).append('=').append(formattedTime);
        }
        if (altitude() != Location.UNKNOWN_ALTITUDE) {
            locationString.append(',').append(KEY_ALTITUDE).append('=').append(altitude());
        }
        if (speed() != Location.UNKNOWN_SPEED) {
            locationString.append(',').append(KEY_SPEED).append('=').append(speed());
        }
        if (bearing() != Location.UNKNOWN_BEARING) {
            locationString.append(',').append(KEY_BEARING).append('=').append(bearing());
        }
        if (confidence() != Location.UNKNOWN_CONFIDENCE) {
            locationString.append(',').append(KEY_CONFIDENCE).append('=').append(confidence());
        }
        if (satelliteCount() != Location.UNKNOWN_SATELLITE_COUNT) {
            locationString.append(',').append(KEY_SATELLITE_COUNT).append('=').append(satelliteCount());
        }

        return locationString.toString();
    }
}
