package com.zalvidor.wave512.thinclient.client;

import android.location.Location;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An {@link android.location.Location} that can be built from and written to
 * comma separated key value pairs.
 */
public class WtcClientEndpointLocation extends Location {

  private static final String TAG = WtcLog.TAG(WtcClientEndpointLocation.class);
  private static WtcClientEndpointLocation mEmptyLocation;
  private static final SimpleDateFormat SIMPLE_DATE_FORMAT_GMT =
      new SimpleDateFormat("yyyyMMddHHmmss");
  private boolean mLocationIsEmpty;
  /**
   * The amount of time for location to expire.
   */
  public static final long REMOVE_TIME_MS = 5 * 60 * 1000L;

  static {
    SIMPLE_DATE_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    mEmptyLocation = new WtcClientEndpointLocation("", "");
  }

  /**
   * @param provider
   *     the name of the provider that generated this location
   */
  public WtcClientEndpointLocation(String provider) {
    super(provider);
  }

  /**
   * @param provider
   *     the name of the provider that generated this location
   * @param jsonLoc
   *     TPTP Location in a comma separated value of key value pairs.
   *     key pair description:
   *     <ul>
   *     <li>t=time in GMT formatted yyyyMMddHHmmss</li>
   *     <li>la=latitude</li>
   *     <li>lo=longitude</li>
   *     <li>a=altitude</li>
   *     <li>v=velocity</li>
   *     <li>h=horizontal direction</li>
   *     </ul>
   *     Note that if jsonLoc is empty then the location is marked as empty.
   */
  public WtcClientEndpointLocation(String provider, String jsonLoc) {
    this(provider);
    String[] nvLoc = jsonLoc.split(",");
    setLocationProperties(nvLoc);
    mLocationIsEmpty = jsonLoc.isEmpty();
  }

  /**
   * Creates a new Location as a copy of the given Location.
   *
   * @param provider
   *     the LocationProvider that generated this location
   * @param l
   *     the location to copy from
   */
  public WtcClientEndpointLocation(String provider, Location l) {
    this(provider);
    set(l);
  }

  public static WtcClientEndpointLocation emptyLocation() {
    return mEmptyLocation;
  }

  private static long tryGetTime(final String value) {
    long result = 0;
    try {
      synchronized (SIMPLE_DATE_FORMAT_GMT) {
        Date rebuiltDate = SIMPLE_DATE_FORMAT_GMT.parse(value);
        result = rebuiltDate.getTime();
      }
    } catch (ParseException e) {
      WtcLog.error(TAG, "tryGetTime: Unable to parse value=" + WtcString.quote(value),
          WtcLog.LOG_CATEGORIES.LOCATION);
      result = new Date().getTime();
    }
    return result;
  }

  /**
   * Returns the location as comma separated key value pairs.
   * @return formated location
   *    Note: an empty location will return "".
   */
  @Override
  public String toString() {
    String result = "";
    if (!mLocationIsEmpty) {
      StringBuffer loc = new StringBuffer();
      try {
        synchronized (SIMPLE_DATE_FORMAT_GMT) {
          loc.append("t=").append(SIMPLE_DATE_FORMAT_GMT.format(getTime()));
        }
      } catch (Exception e) {
        loc.append("t=0");
        WtcLog.error(TAG, e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
      }
      loc.append(",la=").append(Double.toString(getLatitude()))
          .append(",lo=").append(Double.toString(getLongitude()))
          .append(",a=").append(Double.toString(getAltitude()))
          .append(",v=").append(Float.toString(getSpeed()))
          .append(",h=").append(Float.toString(getBearing()));
      result = loc.toString();

    } else {
      result = "";
    }
    return result;
  }

  /**
   * Sets the location properties from key value pairs.
   * @param nvLoc location in nv pair
   */
  protected void setLocationProperties(String[] nvLoc) {
    for (String s : nvLoc) {
      String[] nvPair = s.split("=");
      if (nvPair.length == 2) {
        String name = nvPair[0].toLowerCase().trim();
        String value = nvPair[1].trim();
        switch (name) {
          case "t":
            setTime(tryGetTime(value));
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
          case "v":
            setSpeed(Float.parseFloat(value));
            break;
          case "h":
            setBearing(Float.parseFloat(value));
            break;
          default:
            break;
        }
      }
    }
  }

  public Enum getStateOfLocation() {
    Enum result = LocationState.Fresh;
    Long currentTime = new Date().getTime();
    if (currentTime - getTime() >= REMOVE_TIME_MS) {
      result = LocationState.Older5Min;
    }
    return result;
  }


  public enum LocationState {
    Fresh,
    Older5Min
  }
}
