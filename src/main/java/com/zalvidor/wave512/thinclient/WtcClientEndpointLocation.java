/*
 * Converts between an Android Location and a comma-separated text of key=value pairs: t (a GMT
 * time as yyyyMMddHHmmss), la and lo, then a, v and h for altitude, speed and bearing. The string
 * constructor splits on commas and passes the pieces to setLocationProperties, and toString writes
 * the same keys back. One shared GMT date format handles both time conversions under a lock, and
 * getStateOfLocation compares the location's age with a five-minute limit.
 */
package com.zalvidor.wave512.thinclient;

import android.location.Location;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A location built from a comma-separated list of key=value pairs.
 * 
 */

public class WtcClientEndpointLocation extends Location
  {
    private static final String TAG = WtcLog.TAG(WtcClientEndpointLocation.class);

    /**
     * Static fields initialize in textual order, so this runs before SIMPLE_DATE_FORMAT_GMT is
     * assigned; its empty input has no t= field, so tryGetTime is not reached here.
     */
    private static WtcClientEndpointLocation mEmptyLocation = new WtcClientEndpointLocation("", "");

    /**
     * Age (5 minutes) from which a location is no longer fresh
     */
    public static final long REMOVE_TIME_MS = (60 * 5 * 1000);


    /**
     * SimpleDateFormat holds mutable state and is not thread-safe, so each use below synchronizes
     * on this one instance.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_GMT = new SimpleDateFormat("yyyyMMddHHmmss");


    static
      {
        // apply the GMT timezone to the simple date format..
        SIMPLE_DATE_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
      }

    public static enum LocationState {Fresh, Older5Min;}
    /**
     * Set only by the string constructor, and true when that string was empty; toString then
     * returns "" instead of the field list.
     */
    private boolean mLocationIsEmpty = false;

    /**
     * Constructor
     * 
     * @param provider to report location from
     */
    public WtcClientEndpointLocation(final String provider)
      {
        super(provider);
      }

    /**
     * Constructor
     * 
     * @param provider to report location from
     * @param locationString in defined format
     */
    public WtcClientEndpointLocation(final String provider, final String locationString)
      {
        this(provider);
        final String[] parts = locationString.split(",");
        // A malformed la, lo, a, h or v value throws NumberFormatException out of this
        // constructor, but a bad t value does not, because tryGetTime catches its error.
        setLocationProperties(parts);
        this.mLocationIsEmpty = locationString.isEmpty();
      }

    public WtcClientEndpointLocation(final String provider, final Location location)
      {
        this(provider);
        // Copies the given Location's fields; mLocationIsEmpty stays false, so toString lists
        // fields for such an object.
        this.set(location);
      }
    
    /**
     * Returns the same shared instance on each call, so a setter applied to it is seen by every
     * caller.
     */
    public static WtcClientEndpointLocation emptyLocation()
      {
        return mEmptyLocation;
      }
    

    /**
     * Parses the value as GMT into epoch milliseconds. On a ParseException it logs and uses the
     * current time, so a value such as "abc" gives a location that getStateOfLocation reports as
     * Fresh.
     */
    private static long tryGetTime(final String time)
      {
        long theTime = 0;
        try
          {
            synchronized (SIMPLE_DATE_FORMAT_GMT)
              {
                final Date date = SIMPLE_DATE_FORMAT_GMT.parse(time);
                theTime = date.getTime();
              }
          }
        catch (final ParseException e)
          {
            WtcLog.error(TAG, "tryGetTime: Unable to parse value=" + WtcString.quote(time), WtcLog.LOG_CATEGORIES.LOCATION);
            theTime = (new Date()).getTime();
          }
        return theTime;
      }
    
    @Override
    public String toString()
      {
        String result;
        if(mLocationIsEmpty)
          {
            result = "";
          }
        else
          {
            final StringBuffer sb = new StringBuffer();
            try
              {
                synchronized (SIMPLE_DATE_FORMAT_GMT)
                  {
                    sb.append("t=").append(SIMPLE_DATE_FORMAT_GMT.format(getTime()));
                  }
              }
            catch (final Exception e)
              {
                // If formatting throws, a t field is still written, and the remaining fields
                // follow as usual.
                sb.append("t=0");
                WtcLog.error(TAG, e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
              }
            sb.append(",").append("la=").append(Double.toString(getLatitude()));
            sb.append(",").append("lo=").append(Double.toString(getLongitude()));
            sb.append(",").append("a=").append(Double.toString(getAltitude()));
            sb.append(",").append("v=").append(Float.toString(getSpeed()));
            sb.append(",").append("h=").append(Float.toString(getBearing()));
            result = sb.toString();
          }
        return result;
      }

    /**
     * Populates this location with interesting properties
     * 
     * @param parts location string in a collection of strings
     */
    protected void setLocationProperties(final String[] parts)
      {
        for (final String part : parts)
          {
            final String[] field = part.split("=");
            // Pieces without exactly one '=' are ignored: "la=1=2" splits into three parts and
            // "la=" into one, since split drops trailing empty strings. Keys are lowercased and
            // both sides are trimmed, so " LA = 12.5" sets latitude 12.5.
            if (field.length == 2)
              {
                final String name = field[0].toLowerCase().trim();
                final String value = field[1].trim();
                switch (name)
                  {
                  case "t":
                    setTime(tryGetTime(value)); // should be "yyyyMMddHHmmss"
                    break;
                  case "la":
                    setLatitude(Double.parseDouble(value));
                    break;
                  case "lo":
                    setLongitude(Double.parseDouble(value));
                    break;
                  case "a":
                    setAltitude(Float.parseFloat(value));
                    break;
                  case "h":
                    setBearing(Float.parseFloat(value));
                    break;
                  case "v":
                    setSpeed(Float.parseFloat(value));
                    break;
                  default:
                    break;
                  }
              }
          }
      }

    public Enum<LocationState> getStateOfLocation()
      {
        final Long currentTime = (new Date()).getTime();
        // A location exactly 300000 ms old is Older5Min, and one 299999 ms old is Fresh. A future
        // time gives a negative age and counts as Fresh, while an unset time of 0 counts as
        // Older5Min.
        final Enum<LocationState> state = (((currentTime - this.getTime()) >= REMOVE_TIME_MS) ? LocationState.Older5Min : LocationState.Fresh);
        return state;
      }
  }
