/*
 * Mirrors three stored user settings (server address, location-sharing flag and sharing interval)
 * as state flows and writes changes back through the preferences object. The setters only write
 * storage. The flows are refreshed only when the change listener fires for the matching key, so
 * readers see a new value after that callback.
 */
package com.zalvidor.wave512.thinclient.data

import android.content.SharedPreferences
import com.zalvidor.wave512.preferences.AbstractOptionalPreferenceProvider
import kotlinx.coroutines.flow.MutableStateFlow

class WSDKPreferenceProvider(
    private val preferences: WSDKPreferences
) : AbstractOptionalPreferenceProvider() {
    private val _serverAddress = MutableStateFlow(preferences.server)
    private val _locationSharingEnabled = MutableStateFlow(preferences.locationSharingEnabled)
    private val _locationSharingIntervalMs = MutableStateFlow(
        preferences.locationSharingIntervalMs?.toLong()
    )

    /**
     * Each key string must match the key under which the preferences object stores its setting.
     * Any other key is ignored, so a misspelled key leaves its flow stale.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "pref_user_server" ->
                    _serverAddress.value = preferences.server
                "pref_user_location_sharing_enabled" ->
                    _locationSharingEnabled.value = preferences.locationSharingEnabled
                "pref_user_location_sharing_interval_ms" ->
                    _locationSharingIntervalMs.value = preferences.locationSharingIntervalMs?.toLong()
            }
        }

    init {
        // The listener is registered once, at construction, so the flows track storage for the
        // life of this provider.
        preferences.registerPreferencesListener(preferenceListener)
    }

    /**
     * These are exposed as mutable flows, but a value assigned here is not persisted. It only
     * lasts until the next listener update for that key.
     */
    override val serverAddress: MutableStateFlow<String> = _serverAddress

    override val locationSharingEnabled: MutableStateFlow<Boolean> = _locationSharingEnabled

    override val locationSharingIntervalMs: MutableStateFlow<Long?> = _locationSharingIntervalMs

    override suspend fun setServerAddress(serverAddress: String?) {
        preferences.server = serverAddress
    }

    override suspend fun setLocationSharingEnabled(locationSharingEnabled: Boolean?) {
        preferences.locationSharingEnabled = locationSharingEnabled
    }

    override suspend fun setLocationSharingIntervalMs(interval: Long?) {
        // The interval is stored as an Int and read back with toLong. toInt keeps only the low 32
        // bits, so values outside the Int range do not round-trip.
        preferences.locationSharingIntervalMs = interval?.toInt()
    }
}
