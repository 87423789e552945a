@file:JvmName("PreferenceProviderJdk")

package com.zalvidor.wave512.preferences

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

/**
 * Updates the location sharing status as provided by the host app.
 */
fun OptionalPreferenceProvider.setLocationSharingEnabled(locationSharingEnabled: Boolean?): CompletableFuture<Unit> =
    GlobalScope.future {
        // This calls the suspend member, not this extension, since a member always wins over an
        // extension with the same signature.
        setLocationSharingEnabled(locationSharingEnabled)
    }

/**
 * Updates the location sharing interval, in milliseconds.
 */
fun OptionalPreferenceProvider.setLocationSharingIntervalMs(locationSharingIntervalMs: Long?): CompletableFuture<Unit> =
    GlobalScope.future {
        // The future runs in GlobalScope, so it is not cancelled with any caller.
        setLocationSharingIntervalMs(locationSharingIntervalMs)
    }
