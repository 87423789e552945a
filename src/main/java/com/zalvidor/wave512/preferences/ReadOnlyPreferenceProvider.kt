/*
 * Turns every setter into a default no-op, so an implementer only supplies the flows and any write
 * leaves the values unchanged.
 */
package com.zalvidor.wave512.preferences

interface ReadOnlyPreferenceProvider : OptionalPreferenceProvider {
    override suspend fun setServerAddress(serverAddress: String?) {
        /* no-op */
    }

    override suspend fun setLocationSharingEnabled(locationSharingEnabled: Boolean?) {
        /* no-op */
    }

    override suspend fun setLocationSharingIntervalMs(interval: Long?) {
        /* no-op */
    }
}
