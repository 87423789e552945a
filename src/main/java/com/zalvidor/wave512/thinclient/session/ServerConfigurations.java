/*
 * Defines the fifteen server configuration keys as string constants, a default value for each, and
 * helpers around them. getDefaultEnabledValuesForAllServerConfigurations pairs every key with its
 * default in a ServerConfigurationInfo, giving a list whose values can later be overwritten
 * through setValue. getConfigurationsValueForString checks whether an arbitrary string is one of
 * the known keys and returns the matching constant or null. toString turns a key into a readable
 * label. The StringDef list, the constants, both switches and the default list each name every
 * key, so a new key must be added to all of them.
 */
package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.annotation.Nonnull;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class ServerConfigurations {
    // With SOURCE retention only lint sees this set, so methods taking a @Configurations String
    // can still receive any string at runtime.
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Configurations.ANALYTICS_KEY, Configurations.ENDPOINT_COUNT_DISABLE_KEY,
        Configurations.ENDPOINT_COUNT_MAX_PER_FILTER_KEY, Configurations.MAP_PROVIDER_BING_KEY,
        Configurations.MAP_PROVIDER_GOOGLE_KEY, Configurations.LOCATION_SHARING_KEY, Configurations.REMEMBER_ME_KEY,
        Configurations.AUTHORIZED_USE_KEY, Configurations.AUTHORIZED_USE_MESSAGE_KEY, Configurations.MAPS_KEY,
        Configurations.ESRI_KEY, Configurations.ESRI_URI_KEY, Configurations.SECURE_SIGNIN_FIELDS,
            Configurations.EMERGENCY_ALARM_SEND, Configurations.EMERGENCY_ALARM_RECEIVE})
    public @interface Configurations {
        // These dotted strings are the keys themselves, which getConfigurationsValueForString
        // compares against exactly and case-sensitively.
        String ANALYTICS_KEY = "mobile_analytics.enabled";
        String ENDPOINT_COUNT_DISABLE_KEY = "endpoint_filter.maxnumchanendpointsdisable";
        String ENDPOINT_COUNT_MAX_PER_FILTER_KEY = "endpoint_filter.maxnumendpoints";
        String MAP_PROVIDER_BING_KEY = "mapprovider.bing.key";
        String MAP_PROVIDER_GOOGLE_KEY = "mapprovider.google.key";
        String LOCATION_SHARING_KEY = "custom.location_sharing.enabled";
        String REMEMBER_ME_KEY = "custom.enable_remember_me.enabled";
        String AUTHORIZED_USE_KEY = "authorized_use_screen.enabled";
        String AUTHORIZED_USE_MESSAGE_KEY = "authorized_use_screen_text";
        String MAPS_KEY = "maps.enabled";
        String ESRI_KEY = "mapprovider.esri.enabled";
        String ESRI_URI_KEY = "custom.mapprovider.esri.url";
        String SECURE_SIGNIN_FIELDS = "custom.secure_signin_fields.enabled";
        String EMERGENCY_ALARM_SEND = "custom.emergency_alarm.send_enabled";
        String EMERGENCY_ALARM_RECEIVE = "custom.emergency_alarm.receive_enabled";
    }

    // Every default is a string, flags as "Y" or "N" and counts as digits, because
    // ServerConfigurationInfo holds its value as a String.
    static final String ANALYTICS_DEFAULT = "Y";
    // Kept as text like the other defaults; whatever reads these counts must parse them.
    static final String ENDPOINT_COUNT_DISABLE_DEFAULT = "128";
    static final String ENDPOINT_COUNT_MAX_PER_FILTER_DEFAULT = "256";
    static final String MAP_PROVIDER_BING_DEFAULT = "";
    static final String MAP_PROVIDER_GOOGLE_DEFAULT = "";
    static final String REMEMBER_ME_DEFAULT = "Y";
    static final String LOCATION_SHARING_DEFAULT = "Y";
    static final String AUTHORIZED_USE_DEFAULT = "N";
    public static final String AUTHORIZED_USE_MESSAGE_DEFAULT = "";
    static final String MAPS_DEFAULT = "Y";
    static final String ESRI_DEFAULT = "N";
    static final String ESRI_URI_DEFAULT = "";
    static final String SECURE_SIGNIN_FIELDS_DEFAULT = "N";
    static final String EMERGENCY_ALARM_SEND_DEFAULT = "N";
    static final String EMERGENCY_ALARM_RECEIVE_DEFAULT = "N";


    // A switch on a String calls equals on the key, so a null key throws NullPointerException
    // despite the Nonnull hint.
    public static String toString(@Configurations @Nonnull String key) {
        final String serverKey;
        switch (key) {
        case Configurations.ANALYTICS_KEY:
            serverKey = "ANALYTICS_KEY";
            break;
        case Configurations.ENDPOINT_COUNT_DISABLE_KEY:
            serverKey = "ENDPOINT_COUNT_DISABLE_KEY";
            break;
        case Configurations.ENDPOINT_COUNT_MAX_PER_FILTER_KEY:
            serverKey = "ENDPOINT_COUNT_MAX_PER_FILTER_KEY";
            break;
        case Configurations.MAP_PROVIDER_BING_KEY:
            serverKey = "MAP_PROVIDER_BING_KEY";
            break;
        case Configurations.MAP_PROVIDER_GOOGLE_KEY:
            serverKey = "MAP_PROVIDER_GOOGLE_KEY";
            break;
        case Configurations.ESRI_KEY:
            serverKey = "ESRI_KEY";
            break;
        case Configurations.ESRI_URI_KEY:
            serverKey = "ESRI_URI_KEY";
            break;
        case Configurations.MAPS_KEY:
            serverKey = "MAPS_KEY";
            break;
        case Configurations.LOCATION_SHARING_KEY:
            serverKey = "LOCATION_SHARING_KEY";
            break;
        case Configurations.REMEMBER_ME_KEY:
            serverKey = "REMEMBER_ME_KEY";
            break;
        case Configurations.AUTHORIZED_USE_KEY:
            serverKey = "AUTHORIZED_USE_KEY";
            break;
        case Configurations.AUTHORIZED_USE_MESSAGE_KEY:
            serverKey = "AUTHORIZED_USE_MESSAGE_KEY";
            break;
        case Configurations.SECURE_SIGNIN_FIELDS:
            // This label is spaced and hyphenated, unlike the constant-style labels of the other
            // keys.
            serverKey = "SECURE SIGN-IN FIELDS";
            break;
        case Configurations.EMERGENCY_ALARM_SEND:
            serverKey = "EMERGENCY_ALARM_SEND";
            break;
        case Configurations.EMERGENCY_ALARM_RECEIVE:
            serverKey = "EMERGENCY_ALARM_RECEIVE";
            break;
        default:
            // Strings outside the fifteen keys, including ones differing only in case, give
            // "UNKNOWN" instead of failing.
            serverKey = "UNKNOWN";
            break;
        }

        return serverKey;
    }

    // Works as a lookup that returns the matching key constant when s equals one of the fifteen
    // keys, so "maps.enabled" gives MAPS_KEY while "Maps.enabled" gives null. As in toString, a
    // null s throws NullPointerException from the switch.
    static String getConfigurationsValueForString(@Nonnull String s) {
        switch (s) {
        case Configurations.ANALYTICS_KEY:
            return Configurations.ANALYTICS_KEY;

        case Configurations.ENDPOINT_COUNT_DISABLE_KEY:
            return Configurations.ENDPOINT_COUNT_DISABLE_KEY;

        case Configurations.ENDPOINT_COUNT_MAX_PER_FILTER_KEY:
            return Configurations.ENDPOINT_COUNT_MAX_PER_FILTER_KEY;

        case Configurations.MAP_PROVIDER_BING_KEY:
            return Configurations.MAP_PROVIDER_BING_KEY;

        case Configurations.MAP_PROVIDER_GOOGLE_KEY:
            return Configurations.MAP_PROVIDER_GOOGLE_KEY;

        case Configurations.LOCATION_SHARING_KEY:
            return Configurations.LOCATION_SHARING_KEY;

        case Configurations.REMEMBER_ME_KEY:
            return Configurations.REMEMBER_ME_KEY;

        case Configurations.AUTHORIZED_USE_KEY:
            return Configurations.AUTHORIZED_USE_KEY;

        case Configurations.AUTHORIZED_USE_MESSAGE_KEY:
            return Configurations.AUTHORIZED_USE_MESSAGE_KEY;

        case Configurations.MAPS_KEY:
            return Configurations.MAPS_KEY;

        case Configurations.ESRI_KEY:
            return Configurations.ESRI_KEY;

        case Configurations.ESRI_URI_KEY:
            return Configurations.ESRI_URI_KEY;
        case Configurations.SECURE_SIGNIN_FIELDS:
            return Configurations.SECURE_SIGNIN_FIELDS;

        case Configurations.EMERGENCY_ALARM_SEND:
            return Configurations.EMERGENCY_ALARM_SEND;

        case Configurations.EMERGENCY_ALARM_RECEIVE:
            return Configurations.EMERGENCY_ALARM_RECEIVE;

        default:
            // Callers must check for null, which marks a string that is not a known configuration
            // key.
            return null;
        }
    }

    // Holds one key and its current value; the key is fixed at construction, while setValue can
    // replace the value, for example when a server value overrides a default.
    static class ServerConfigurationInfo {
        private String key;
        private String value;

        ServerConfigurationInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }

        String getKey() {
            return key;
        }

        String getValue() {
            return value;
        }

        /**
         * Mutates the entry in place, so any list holding it sees the new value.
         */
        void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ServerConfigurationInfo=[key=" + key + ", value=" + value + "]";
        }
    }

    // Builds a new list on every call, so changing values in one result through setValue leaves
    // later calls unaffected. The double-brace form creates an anonymous ArrayList subclass whose
    // instance initializer adds the fifteen entries, one per key, each with its default. The order
    // differs from the StringDef order: for example, EMERGENCY_ALARM_RECEIVE comes before
    // EMERGENCY_ALARM_SEND.
    static ArrayList<ServerConfigurationInfo> getDefaultEnabledValuesForAllServerConfigurations() {
        return new ArrayList<ServerConfigurationInfo>() {
            {
                add(new ServerConfigurationInfo(Configurations.ANALYTICS_KEY, ANALYTICS_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.ENDPOINT_COUNT_DISABLE_KEY, ENDPOINT_COUNT_DISABLE_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.ENDPOINT_COUNT_MAX_PER_FILTER_KEY, ENDPOINT_COUNT_MAX_PER_FILTER_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.MAP_PROVIDER_BING_KEY, MAP_PROVIDER_BING_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.MAP_PROVIDER_GOOGLE_KEY, MAP_PROVIDER_GOOGLE_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.MAPS_KEY, MAPS_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.REMEMBER_ME_KEY, REMEMBER_ME_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.LOCATION_SHARING_KEY, LOCATION_SHARING_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.AUTHORIZED_USE_KEY, AUTHORIZED_USE_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.AUTHORIZED_USE_MESSAGE_KEY, AUTHORIZED_USE_MESSAGE_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.ESRI_KEY, ESRI_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.ESRI_URI_KEY, ESRI_URI_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.SECURE_SIGNIN_FIELDS, SECURE_SIGNIN_FIELDS_DEFAULT));
                // The receive entry comes before the send entry here, the reverse of their order
                // in the constants.
                add(new ServerConfigurationInfo(Configurations.EMERGENCY_ALARM_RECEIVE, EMERGENCY_ALARM_RECEIVE_DEFAULT));
                add(new ServerConfigurationInfo(Configurations.EMERGENCY_ALARM_SEND, EMERGENCY_ALARM_SEND_DEFAULT));
            }
        };
    }
}
