/*
 * Supplies an optional preference provider whose analytics-enabled flag starts as null, meaning
 * unset.
 */
package com.zalvidor.wave512.thinclient.session

import com.zalvidor.wave512.preferences.AbstractOptionalPreferenceProvider

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Optional preference provider whose analytics-enabled flag starts unset.
 */
class ServerConfigurationPreferenceProvider : AbstractOptionalPreferenceProvider() {

    private val analyticsEnabledFlow = MutableStateFlow<Boolean?>(null)

    /**
     * Exposes the MutableStateFlow directly, so it stays null until something assigns a value.
     */
    override val isAnalyticsEnabled = analyticsEnabledFlow
}
