package com.zalvidor.wave512.thinclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convenience class to provide several useful methods across this project
 */
public class WaveUtils {
    public static final int DEFAULT_VERSION_CODE = 1;
    public static final String DEFAULT_VERSION_NAME = "0.0.0.1";
    public static final String LINEFEED = System.getProperty("line.separator");

    private static final String TEXT_ALERT_PREFIX = "[[ALERT1]]";

    /** Wave Specific Intent Actions */
    public static final String ACTION_SELECT_NEXT_CHANNEL = "com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL";
    public static final String ACTION_SELECT_PREVIOUS_CHANNEL = "com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL";

    /** Wave Specific Permissions */
    public static final String PERMISSION_SELECT_CHANNEL = "com.zalvidor.wave512.permission.SELECT_CHANNEL";

    /**
     * Anchored at the start, so only a leading three-part number is taken. A name like "3.4" does
     * not match.
     */
    private static Pattern SIMPLE_VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+\\.\\d+");

    /**
     * Convenience method to retrieve PackageInfo object
     * @param context Any context
     * @return PackageInfo object if found
     */
    public static PackageInfo getPackageInfo(Context context) {
        final String packageName = context.getPackageName();

        try {
            // Returns null when the package is not found. The version getters then fall back to
            // their defaults.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            // Should not happen providing package name is valid
            return null;
        }
    }

    /**
     * Retrieves the simple version name of this package, as defined in the application project's AndroidManifest.xml.
     *
     * <p>
     * The value returned from this method will be in the form major.minor.patch.
     *
     * <p>
     * Any trailing characters will have been stripped out.
     *
     * <p>
     * In other words, if the version name defined in the application project's AndroidManifest.xml is "3.4.0.4-1-AABBCC",
     * then you will receive "3.4.0" from this method.
     *
     * <p>
     * If the version code is the default one, the version name is returned unchanged.
     *
     * @param context Any context
     * @return The simple version name, if available such as "3.4.0" or "1.2.3"
     * @see #getVersionName
     * @see #getVersionCode
     */
    public static String getSimpleVersionName(Context context) {
        String versionName = getVersionName(context);
        if (getVersionCode(context)!=DEFAULT_VERSION_CODE){
            Matcher matcher = SIMPLE_VERSION_PATTERN.matcher(versionName);
            if (matcher.find()) {
                return matcher.group(0);
            }
        }
        return versionName;
    }

    /**
     * Retrieves the version name of this package, as defined in the application project's AndroidManifest.xml.
     *
     * <p>
     * Any trailing characters will still exist, such as "-1-AABBCC", which will be displayed.
     *
     * <p>
     * Use {@link #getSimpleVersionName} if you want to be sure to remove any trailing characters.
     *
     * @param context Any context
     * @return The version name if available. If not available, this function will return "0.0.0.1".
     * @see #getSimpleVersionName
     * @see #getVersionCode
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);

        if(pi != null) {
            return pi.versionName;
        }
        else {
            return DEFAULT_VERSION_NAME;
        }
    }

    /**
     * Retrieves the version code of this package, as defined in the application project's AndroidManifest.xml.
     *
     * @param context Any context
     * @return The version code in the form of an integer if available. If not available, this function will return 1.
     * @see #getVersionName
     * @see #getSimpleVersionName
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);

        if(pi != null) {
            return pi.versionCode;
        }
        else {
            return DEFAULT_VERSION_CODE;
        }
    }

    /**
     * Retrieves the brand and model associated with the current device.
     *
     * <p>
     * In some cases the model contains the brand, in which case only the model is returned, capitalized.
     *
     * @return The brand and model associated with the device for which this client is running
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Example: maker "samsung" with model "SM-G900" yields
        // "Samsung SM-G900".
        if (model.startsWith(manufacturer)) {
            return WtcString.capitalize(model);
        }
        else {
            return WtcString.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the Android release and current API level of this device.
     *
     * <p>
     * For example. "Android 5.0.1 LOLLIPOP (API level 21)".
     *
     * @return The Android release, version code name and API level of this device
     */
    public static String getOsVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append("Android ").append(Build.VERSION.RELEASE);

        // VERSION_CODES fields are static ints, so getInt ignores its object argument. The first
        // field equal to SDK_INT wins. If none matches, only "Android <release>" is returned.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            }
            catch (IllegalArgumentException e) {
                // ignore
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                // ignore
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                // Should never happen
                e.printStackTrace();
            }

            // After a failed read, -1 stays in fieldValue and never equals SDK_INT, so that field
            // is skipped.
            if (fieldValue == Build.VERSION.SDK_INT) {
                if (!WtcString.isNullOrEmpty(fieldName)) {
                    builder.append(' ').append(fieldName);
                }
                builder.append(" (API level ").append(fieldValue).append(')');
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Converts a number of milliseconds into a time stamp with formatting suitable for analytics
     * consolidation.
     *
     * <p>
     * The format is "h:mm:ss".
     *
     * <p>
     * Example: 3,601,000 milliseconds yields 3,601 seconds which yields 60 minutes and 1 second = 1:00:01.
     *
     * @param diffInMs The time difference in milliseconds, usually using one of the event times.
     *
     * @return The {@link String} in the format "h:mm:ss".
     */
    public static String convertMSToAnalyticsDuration(long diffInMs) {
        // Each unit is derived from the full millisecond total and sub-second parts are truncated.
        // Hours do not wrap, so 90,000,000 ms gives "25:00:00". Negative input yields negative
        // parts.
        long diffInSec = diffInMs/1000;
        long seconds = diffInSec % 60;

        long diffInMin = diffInMs/(60*1000);
        long minutes = diffInMin % 60;

        long diffInHours = diffInMs/(60*60*1000);

        return String.format("%d:%02d:%02d", diffInHours, minutes, seconds);
    }

    /**
     * Converts a byte array to a short array.
     *
     * @param byteBuffer The input array
     * @return The converted array
     */
    public static short[] convertByteArrayToShortArray(final byte[] byteBuffer) {
        // Big-endian: the first byte of each pair is the high byte. The length must be even; an
        // odd length throws ArrayIndexOutOfBoundsException on the final read.
        short[] shortBuffer = new short[byteBuffer.length/2];
        for (int byteCounter=0, outCounter=0; byteCounter < byteBuffer.length; outCounter++) {
            short c = (short) (byteBuffer[byteCounter] << 8);
            // Masking prevents sign extension of the low byte. Example: {0x00, 0x80} gives 128,
            // not -128, and {0x01, 0xFF} gives 511.
            short d = (short) (byteBuffer[byteCounter+1] & 0xFF);

            short value = (short) (c | d);
            shortBuffer[outCounter] = value;
            byteCounter += 2;
        }

        return shortBuffer;
    }

    /**
     * Converts a short array into byte array.
     *
     * @param shortBuffer The input array
     * @return The converted array
     */
    public static byte[] convertShortArrayToByteArray(final short[] shortBuffer) {
        byte[] byteBuffer = new byte[shortBuffer.length*2];

        for (int shortCounter=0, byteCounter=0; shortCounter < shortBuffer.length; shortCounter++, byteCounter += 2) {
            short s = shortBuffer[shortCounter];
            // High byte is written first, matching convertByteArrayToShortArray, so a round trip
            // returns the input. Example: -2 (0xFFFE) becomes {0xFF, 0xFE}.
            short a = (short) ((s & 0xFF00) >> 8);
            short b = (short) (s & 0xFF);

            byteBuffer[byteCounter] = (byte) a;
            byteBuffer[byteCounter + 1] = (byte) b;
        }

        return byteBuffer;
    }

    /**
     * Convenience method to provide the default locale for display
     * @return The default locale for display on this device
     */
    public static Locale getDefaultLocaleForDisplay() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    /**
     * The gain percentage values available to the user are a linear set of values from 0 to 100 in 10 increments.
     * However, the human ear does not perceive loudness in a linear scale.
     *
     * <p>
     * This function transforms the linear input gain calculates an appropriate audio multiplier value that is respected
     * in an nonlinear scale.
     *
     * @param gain The gain percentage value we should map to perceived loudness
     * @return The gain calculated as an audio multiplier value
     */
    public static float calculateGain(float gain) {
        float multiplier;

        // To avoid Log(0) ...
        if(gain != 100.0f) {
            // Expected range is 0 to 100. Examples: gain 0 gives 1 - 1 = 0, gain 90 gives 1 - 0.5
            // = 0.5, and gain 99 gives 1.0. Gain above 100 takes the log of a negative number and
            // yields NaN.
            multiplier = (float) (Math.log(100.0f - gain) / Math.log(100.0));
        }
        else {
            multiplier = 0.0f;
        }

        return 1.0f - multiplier;
    }

    /**
     * Removes text alert prefix.
     *
     * @param message String to remove the prefix from.
     * @return String without text alert prefix.
     */
    public static String removeTextAlertPrefix(String message) {

        // Only one prefix at the very start is removed. Later occurrences stay, and the message
        // must not be null.
        if (message.startsWith(TEXT_ALERT_PREFIX)) {
            return message.substring(TEXT_ALERT_PREFIX.length());
        }

        return message;
    }

}
