package com.zalvidor.wave512.thinclient.session;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.preferences.PreferenceProviderJdk;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The {@code WSDKServerConfigurationInfoManager} processes information
 * retrieved from the server and processes user specific configuration.
 */
public class WSDKServerConfigurationInfoManager {

    /**
     * Both thresholds stay 0 until the server supplies them, and reset() returns them to 0.
     */
    private int truncatedThresholdValue;
    private int disabledFilterValue;
    /**
     * 1 is the default map type; 2 means ESRI mapping, as isESRIMappingEnabled checks.
     */
    protected int mapType = 1;
    URI mapURI;
    private final WSDKPreferences preferences;
    private final AnalyticsManager analyticsManager;
    private final WSDKLocationManager locationManager;
    private final ServerConfigurationPreferenceProvider serverConfigurationProvider;
    private final PreferenceProvider preferenceProvider;
    /**
     * These sets are synchronized wrappers, and notification iterates while holding the set's
     * lock. A callback must therefore not add or remove a listener of the same set.
     */
    private final Set<OnRememberMeUpdatedListener> rememberMeListeners = Collections.synchronizedSet(new HashSet<OnRememberMeUpdatedListener>());
    private final Set<OnSecureSignInFieldsUpdatedListener> secureSignInFieldListeners = Collections.synchronizedSet(new HashSet<OnSecureSignInFieldsUpdatedListener>());
    private final Set<OnArcGISMapURIInformationChangedListener> arcGISListeners = Collections.synchronizedSet(new HashSet<OnArcGISMapURIInformationChangedListener>());

    /**
     * Minimum proxy versions that WSDKEndpointFilterManager checks before sending the private text
     * and emergency property filters.
     */
    public static final String PRIVATE_TEXT_VERSION = "5.13.0.0";
    public static final String EMERGENCY_VERSION = "5.15.0.0";

    /**
     * Only the exact string "Y" counts as enabled. "y", "N", null or any other value reads as
     * disabled.
     */
    static final String SERVER_CONFIG_BOOLEAN_DISABLED_VALUE = "N";
    public static final String SERVER_CONFIG_BOOLEAN_ENABLED_VALUE = "Y";

    protected OnEmergencyAlarmConfigurationListener emergencyAlarmConfigurationListener;

    /**
     * Interface definition for a callback to be invoked when the Emergency Alarm
     * configuration options have been changed
     */
    public interface OnEmergencyAlarmConfigurationListener {
        void onEmergencyAlarmSendEnabled(boolean isEnabled);

        void onEmergencyAlarmReceiveEnabled(boolean isEnabled);
    }

    /**
     * Interface definition for a callback to be invoked when the server configuration
     * related to the Remember Me functionality is changed or retrieved.
     */
    public interface OnRememberMeUpdatedListener {
        void onRememberMeUpdated(boolean isRememberMeAllowed);
    }

    /**
     * Interface definition for a callback to be invoked when the server configuration
     * related to the Secure Sign In fields is changed or retrieved.
     */
    public interface OnSecureSignInFieldsUpdatedListener {
        void onSecureSignInFieldsUpdated(boolean areFieldsSecured);
    }

    /**
     * Interface definition for a callback to be invoked when the server configuration
     * related to the ArcGIS Portal information is changed or retrieved.
     */
    public interface OnArcGISMapURIInformationChangedListener {
        void onArcGISMapURIInformationChanged();
    }

    public WSDKServerConfigurationInfoManager(WSDKPreferences preferences,
                                              AnalyticsManager analyticsManager,
                                              WSDKLocationManager locationManager,
                                              ServerConfigurationPreferenceProvider serverConfigurationProvider,
                                              PreferenceProvider preferenceProvider) {
        this.preferences = preferences;
        this.analyticsManager = analyticsManager;
        this.locationManager = locationManager;
        this.serverConfigurationProvider = serverConfigurationProvider;
        this.preferenceProvider = preferenceProvider;
    }

    /**
     * Sets all necessary values using the server configuration.
     */
    public void processConfigurationInfo(Map<String, String> configurationInfoMap) {
        // Starts from the defaults for every known configuration and overwrites those the server
        // sent. A key missing from the server map therefore still has its default applied below.
        // Null values and keys that match no default are ignored.
        ArrayList<ServerConfigurations.ServerConfigurationInfo> defaultServerConfigurationInfo =
                ServerConfigurations.getDefaultEnabledValuesForAllServerConfigurations();

        for (String key : configurationInfoMap.keySet()) {
            // Server keys are translated before matching, so the comparison uses the translated
            // key rather than the raw one.
            String configurationsValueForString = ServerConfigurations.getConfigurationsValueForString(key);
            String value = configurationInfoMap.get(key);
            if (value != null) {
                ServerConfigurations.ServerConfigurationInfo configurationInfo;
                for (ServerConfigurations.ServerConfigurationInfo serverConfigInfo : defaultServerConfigurationInfo) {
                    configurationInfo = serverConfigInfo;
                    if (configurationInfo.getKey().equals(configurationsValueForString)) {
                        configurationInfo.setValue(value);
                        break;
                    }
                }
            }
        }

        // Processing follows the order of the defaults list. The ESRI enabled and URL keys both
        // write mapType, so whichever is processed last decides it.
        for (ServerConfigurations.ServerConfigurationInfo configurationInfo : defaultServerConfigurationInfo) {
            processConfigurationInfo(configurationInfo);
        }
    }

    private void processConfigurationInfo(ServerConfigurations.ServerConfigurationInfo serverConfigurationInfo) {
        String value = serverConfigurationInfo.getValue();
        // Keys not listed here are ignored.
        switch (serverConfigurationInfo.getKey()) {
            case "custom.enable_remember_me.enabled":
                processRememberMe(value);
                break;

            case "custom.secure_signin_fields.enabled":
                processSecureSigninFields(value);
                break;

            case "mobile_analytics.enabled":
                boolean isAnalyticsEnabled = WSDKServerConfigurationInfoManager.SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
                Log.i("Analytics: " + (isAnalyticsEnabled ? "Enabled" : "Disabled"));
                serverConfigurationProvider.isAnalyticsEnabled().setValue(isAnalyticsEnabled);
                break;

            case "mapprovider.esri.enabled":
                processESRIEnabledKey(value);
                break;

            case "custom.mapprovider.esri.url":
                // The whole URI is lowercased, path included, before it is stored or compared.
                processESRIURIKey(value.toLowerCase());
                break;

            case "endpoint_filter.maxnumendpoints":
                // Integer.valueOf throws NumberFormatException on a non-numeric value. That ends
                // the loop and leaves later configurations unprocessed.
                disabledFilterValue = Integer.valueOf(value);
                Log.i("disabledFilterValue=" + disabledFilterValue);
                break;

            case "endpoint_filter.maxnumchanendpointsdisable":
                truncatedThresholdValue = Integer.valueOf(value);
                Log.i("truncatedThresholdValue=" + truncatedThresholdValue);
                break;

            case "custom.location_sharing.enabled":
                processLocationSharing(value);
                break;

            case "custom.emergency_alarm.receive_enabled":
                processEmergencyAlarmReceive(value);
                break;

            case "custom.emergency_alarm.send_enabled":
                processEmergencyAlarmSend(value);
                break;

            case "authorized_use_screen.enabled":
                processAuthorizedUseScreenActiveAndMessage(value);
                break;

            case "authorized_use_screen_text":
                processAuthorizedUseMessage(value);
                break;
        }
    }

    //key="custom.enable_remember_me.enabled"
    private void processRememberMe(String value) {
        // Listeners are told on every processing pass, not only when the value changes.
        boolean isRememberMeAllowed = WSDKServerConfigurationInfoManager.SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Remember Me: " + (isRememberMeAllowed ? "Enabled" : "Disabled"));
        preferences.setIsRememberMeEnabled(isRememberMeAllowed);

        // Turning remember me off also turns off biometrics and the stored remember-me choice.
        // Turning it on leaves both as they were.
        if (!isRememberMeAllowed) {
            preferences.setAreBiometricsAllowed(false);
            preferences.setRememberMe(false);
        }

        synchronized (rememberMeListeners) {
            for (OnRememberMeUpdatedListener listener :
                    rememberMeListeners) {
                listener.onRememberMeUpdated(isRememberMeAllowed);
            }
        }
    }

    //key="custom.secure_signin_fields.enabled"
    private void processSecureSigninFields(String value) {
        boolean areFieldsSecured = WSDKServerConfigurationInfoManager.SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Obfuscate Sign In: " + (areFieldsSecured ? "Enabled" : "Disabled"));
        preferences.setShouldSignInFieldsBeSecure(areFieldsSecured);
        // The analytics event is sent only when securing is enabled.
        if (areFieldsSecured) {
            analyticsManager.sendSecureSignInEnabled();
        }

        synchronized (secureSignInFieldListeners) {
            for (OnSecureSignInFieldsUpdatedListener listener :
                    secureSignInFieldListeners) {
                listener.onSecureSignInFieldsUpdated(areFieldsSecured);
            }
        }
    }

    // key="mapprovider.esri.enabled"
    private void processESRIEnabledKey(String value) {
        boolean isESRIEnabled = WSDKServerConfigurationInfoManager.SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("ESRI Map Enabled: " + (isESRIEnabled ? "Enabled" : "Disabled"));
        // The URL key sets mapType back to 1 when its value is empty, so enabling here does not by
        // itself keep ESRI mapping on.
        if (isESRIEnabled) {
            mapType = 2;
            analyticsManager.sendESRIEnabled();
        } else {
            mapType = 1;
        }
    }

    // key="custom.mapprovider.esri.url"
    private void processESRIURIKey(String value) {
        boolean mapChanged = false;
        Log.i("ESRI Map URI: " + value);
        // Listeners are told only when a URI was already stored and the new one differs, so
        // setting the first URI sends no notification. URI.create throws IllegalArgumentException
        // on a malformed value.
        if ((mapURI != null) &&
                (!mapURI.toString().equals(URI.create(value).toString()))) {
            mapChanged = true;
        }
        // An empty value clears the URI and falls back to map type 1, whatever the enabled key
        // said.
        if (value.length() > 0) {
            mapURI = URI.create(value);
        } else {
            mapURI = null;
            mapType = 1;
        }
        if (mapChanged) {
            synchronized (arcGISListeners) {
                for (OnArcGISMapURIInformationChangedListener listener :
                        arcGISListeners) {
                    listener.onArcGISMapURIInformationChanged();
                }
            }
        }
    }

    //key="custom.location_sharing.enabled"
    private void processLocationSharing(String value) {
        boolean isLocationSharingAllowed = WSDKServerConfigurationInfoManager.SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Location Sharing: " + (isLocationSharingAllowed ? "Enabled" : "Disabled"));
        preferences.setServerConfigLocationSharingEnabled(isLocationSharingAllowed);

        // Disabling clears the user's sharing setting and its interval and removes the own
        // location. Enabling on the server does not turn sharing back on.
        if (!isLocationSharingAllowed) {
            PreferenceProviderJdk.setLocationSharingEnabled(preferenceProvider, false);
            PreferenceProviderJdk.setLocationSharingIntervalMs(preferenceProvider, null);

            locationManager.removeOwnLocation();
            analyticsManager.sendLocatoinSharingDisabled();
        }
    }

    //key="custom.emergency_alarm.receive_enabled"
    private void processEmergencyAlarmReceive(String value) {
        boolean isEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Emergency Alarm receive: " + (isEnabled ? "Enabled" : "Disabled"));

        // Only one emergency listener is kept. setListener replaces it, and when it is null nobody
        // is told.
        if (emergencyAlarmConfigurationListener != null) {
            emergencyAlarmConfigurationListener.onEmergencyAlarmReceiveEnabled(isEnabled);
        }
    }

    //key="custom.emergency_alarm.send_enabled"
    private void processEmergencyAlarmSend(String value) {
        boolean isEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Emergency Alarm send: " + (isEnabled ? "Enabled" : "Disabled"));

        if (emergencyAlarmConfigurationListener != null) {
            emergencyAlarmConfigurationListener.onEmergencyAlarmSendEnabled(isEnabled);
        }
    }

    //key="authorized_use_screen.enabled"
    private void processAuthorizedUseScreenActiveAndMessage(String value) {
        boolean isEnabled = SERVER_CONFIG_BOOLEAN_ENABLED_VALUE.equals(value);
        Log.i("Authorized Use: " + (isEnabled ? "Enabled" : "Disabled"));
        preferences.setIsAuthorizedUseEnabled(isEnabled);
    }

    private void processAuthorizedUseMessage(String value) {
        Log.i("Authorized Use Message: " + value);
        preferences.setAuthorizedUseMessage(value);
    }

    /**
     * Adds the supplied listener to be notified when a {@code rememberMe}
     * configuration is changed or retrieved
     *
     * @param listener the {@code OnRememberMeUpdatedListener} to be added
     */
    public void addListener(OnRememberMeUpdatedListener listener) {
        rememberMeListeners.add(listener);
    }

    /**
     * Adds the supplied listener to be notified when the ArcGIS Portal Information
     * is changed or retrieved
     *
     * @param listener the {@code OnArcGISMapURIInformationChangedListener} to be added
     */
    public void addListener(OnArcGISMapURIInformationChangedListener listener) {
        arcGISListeners.add(listener);
    }

    /**
     * Adds the supplied listener to be notified when the secure sign in fields
     * configuration is changed or retrieved
     *
     * @param listener the {@code OnSecureSignInFieldsUpdatedListener} to be added
     */
    public void addListener(OnSecureSignInFieldsUpdatedListener listener) {
        secureSignInFieldListeners.add(listener);
    }

    /**
     * Sets the supplied listener to be notified when the Emergency Alarm configuration changes
     *
     * @param listener the {@code OnEmergencyAlarmConfigurationListener} to set
     */
    public void setListener(OnEmergencyAlarmConfigurationListener listener) {
        emergencyAlarmConfigurationListener = listener;
    }

    /**
     * Removes the supplied listener from being notified when a {@code rememberMe}
     * configuration is changed or retrieved. The supplied listener will also
     * be removed from the synchronized set of listeners.
     *
     * @param listener the {@code OnRememberMeUpdatedListener} to be removed
     */
    public void removeListener(OnRememberMeUpdatedListener listener) {
        rememberMeListeners.remove(listener);
    }

    /**
     * Removes the supplied listener from being notified when the ArcGIS Portal
     * information is changed or retrieved. The supplied listener will also
     * be removed from the synchronized set of listeners.
     *
     * @param listener the {@code OnArcGISMapURIInformationChangedListener} to be removed
     */
    public void removeListener(OnArcGISMapURIInformationChangedListener listener) {
        arcGISListeners.remove(listener);
    }

    /**
     * Removes the supplied listener from being notified when the secure sign
     * in fields configuration is changed or retrieved. The supplied listener
     * will also be removed from the synchronized set of listeners.
     *
     * @param listener the {@code OnSecureSignInFieldsUpdatedListener} to be removed
     */
    public void removeListener(OnSecureSignInFieldsUpdatedListener listener) {
        secureSignInFieldListeners.remove(listener);
    }

    /**
     * Resets the {@code WSDKServerConfigurationInfoManager} and sets all the values to
     * the default
     */
    public void reset() {
        // Listeners and stored preferences are left unchanged.
        mapType = 1;
        mapURI = null;
        truncatedThresholdValue = 0;
        disabledFilterValue = 0;
    }

    /**
     * @return truncatedThresholdValue for Endpoint Filter Threshold
     */
    public int getTruncatedThresholdValue() {
        return truncatedThresholdValue;
    }

    /**
     * @return disabledFilterValue for Endpoint Filter Threshold
     */
    public int getDisabledFilterValue() {
        return disabledFilterValue;
    }

    /**
     * @return current value for map type
     */
    public int getMapType() {
        return mapType;
    }

    /**
     * @return true if ESRI mapping is enabled
     */
    public boolean isESRIMappingEnabled() {
        return mapType == 2;
    }

    /**
     * @return the configured ArcGIS Portal URI, if any
     */
    public URI getArcGISPortalURI() {
        return mapURI;
    }
}
