/*
 * Supplies a fixed fallback for every preference. Each value is a read-only StateFlow, and the
 * setters inherited from ReadOnlyPreferenceProvider discard writes, so these values never change.
 */
package com.zalvidor.wave512.preferences

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object DefaultPreferences : PreferenceProvider, ReadOnlyPreferenceProvider {
    override val serverAddress =
        readonlyState("")

    override val isServerAddressEditable =
        readonlyState(true)

    override val isAnalyticsEnabled =
        readonlyState(true)

    override val locationSharingEnabled =
        readonlyState(false)

    override val locationSharingEnabledEditable =
        readonlyState(true)

    /**
     * One minute, which is 60000 ms.
     */
    override val locationSharingIntervalMs =
        readonlyState(TimeUnit.MINUTES.toMillis(1))

    override val locationSharingIntervalMsEditable =
        readonlyState(true)

    override val selectedProfileName =
        readonlyState("")

    override val profileSelectable =
        readonlyState(true)

    /**
     * asStateFlow exposes only the read-only view of the flow. No holder of the returned flow can
     * set a new value through it.
     */
    private fun <T> readonlyState(value: T): StateFlow<T> =
        MutableStateFlow(value).asStateFlow()
}
