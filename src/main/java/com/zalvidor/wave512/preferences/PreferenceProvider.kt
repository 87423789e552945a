package com.zalvidor.wave512.preferences

import kotlinx.coroutines.flow.StateFlow

/**
 * User and Mission Profile preferences that must be provided by the host application. These
 * properties are guaranteed to be non-null.
 */
interface PreferenceProvider : OptionalPreferenceProvider {
    /**
     * Overrides serverAddress nullability.
     */
    override val serverAddress: StateFlow<String>

    /**
     * Whether or not analytics have been enabled on the application.
     */
    override val isAnalyticsEnabled: StateFlow<Boolean>
    /**
     * Overrides locationSharingEnabled nullability.
     */
    override val locationSharingEnabled: StateFlow<Boolean>

    /**
     * Overrides locationSharingIntervalMs nullability.
     */
    override val locationSharingIntervalMs: StateFlow<Long>

    /**
     * Overrides selectedProfileName nullability.
     */
    override val selectedProfileName: StateFlow<String>

    /**
     * Overrides profileSelectable nullability.
     */
    override val profileSelectable: StateFlow<Boolean>

    /**
     * True if a server address is editable.
     */
    override val isServerAddressEditable: StateFlow<Boolean>

    /**
     * True if location sharing is editable
     */
    override val locationSharingEnabledEditable: StateFlow<Boolean>

    /**
     * True if location sharing interval in milliseconds is editable.
     */
    override val locationSharingIntervalMsEditable: StateFlow<Boolean>
}
