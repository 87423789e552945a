package com.zalvidor.wave512.preferences

import kotlinx.coroutines.flow.StateFlow

/**
 * User and Mission Profile preferences that can be optionally provided by the host application.
 * In cases where a value is not known by client, any property provided by this preference provider
 * should return null.
 */
interface OptionalPreferenceProvider {
    /**
     * Gets the last non null provided server address from the host app.
     */
    val serverAddress: StateFlow<String?>

    /**
     * Updates the server address as provided by the host app.
     */
    suspend fun setServerAddress(serverAddress: String?)

    /**
     * Returns true if the server address is editable
     */
    val isServerAddressEditable: StateFlow<Boolean?>

    /**
     * Whether or not analytics have been enabled on the host application.
     */
    val isAnalyticsEnabled: StateFlow<Boolean?>

    /**
     * Returns true if location sharing has been enabled on the host app
     */
    val locationSharingEnabled: StateFlow<Boolean?>

    /**
     * Updates the location sharing status as provided by the host app.
     */
    suspend fun setLocationSharingEnabled(locationSharingEnabled: Boolean?)

    /**
     * True if location sharing is editable
     */
    val locationSharingEnabledEditable: StateFlow<Boolean?>

    /**
     * Gets the last location sharing interval in milliseconds.
     */
    val locationSharingIntervalMs: StateFlow<Long?>

    /**
     * Updates the location sharing interval, in milliseconds.
     */
    suspend fun setLocationSharingIntervalMs(interval: Long?)

    /**
     * True if locationSharingIntervalMs is editable.
     */
    val locationSharingIntervalMsEditable: StateFlow<Boolean?>

    /**
     * Gets the currently selected mission profile name.
     */
    val selectedProfileName: StateFlow<String?>

    /**
     * True if a mission profile is selectable.
     */
    val profileSelectable: StateFlow<Boolean?>

}
