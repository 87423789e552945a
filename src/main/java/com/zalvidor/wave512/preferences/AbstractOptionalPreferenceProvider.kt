/*
 * Gives each optional preference a StateFlow fixed at null and each setter an empty body. A
 * subclass overrides only the values it knows, and the rest keep reporting null, meaning unknown.
 * Each instance creates its own flows.
 */
package com.zalvidor.wave512.preferences

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class AbstractOptionalPreferenceProvider : OptionalPreferenceProvider {
    override val serverAddress: StateFlow<String?> =
        MutableStateFlow(null)

    /**
     * Returns Unit without storing anything. serverAddress therefore stays null unless a subclass
     * overrides both the setter and the flow. The other two setters behave the same way.
     */
    override suspend fun setServerAddress(serverAddress: String?) =
        Unit

    override val isServerAddressEditable: StateFlow<Boolean?> =
        MutableStateFlow(null)

    override val isAnalyticsEnabled: StateFlow<Boolean?> =
        MutableStateFlow(null)

    override val locationSharingEnabled: StateFlow<Boolean?> =
        MutableStateFlow(null)

    override suspend fun setLocationSharingEnabled(locationSharingEnabled: Boolean?) =
        Unit

    override val locationSharingEnabledEditable: StateFlow<Boolean?> =
        MutableStateFlow(null)

    override val locationSharingIntervalMs: StateFlow<Long?> =
        MutableStateFlow(null)

    override suspend fun setLocationSharingIntervalMs(interval: Long?) =
        Unit

    override val locationSharingIntervalMsEditable: StateFlow<Boolean?> =
        MutableStateFlow(null)

    override val selectedProfileName: StateFlow<String?> =
        MutableStateFlow(null)

    override val profileSelectable: StateFlow<Boolean?> =
        MutableStateFlow(null)

}
