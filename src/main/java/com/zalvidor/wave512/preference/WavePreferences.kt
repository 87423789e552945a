/*
 * Merges each setting from an ordered list of optional providers and one default provider into a
 * read-only StateFlow, and forwards writes to the optional providers. Each property builds a flow
 * list of the optional providers' flows in list order with the default's flow last. It folds the
 * list left to right with combine, keeping the first non-null value. The result is started eagerly
 * in GlobalScope when the object is constructed. Setters write only to the optional providers; the
 * default is never written, so it only ever supplies the value used when every optional provider
 * holds null.
 */
package com.zalvidor.wave512.preference

import com.zalvidor.wave512.preferences.OptionalPreferenceProvider
import com.zalvidor.wave512.preferences.PreferenceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/**
 * Combines the values of several [OptionalPreferenceProvider]s with a fallback [PreferenceProvider].
 * Setters are forwarded to the optional providers only.
 */
internal class WavePreferences(
    private val preferenceProviders: List<OptionalPreferenceProvider>,
    defaultPreferenceProvider: PreferenceProvider
) : PreferenceProvider {

    /**
     * The pair keeps the optional list as first and the default as second, so each property below
     * reads from both sides.
     */
    private val providers = preferenceProviders to defaultPreferenceProvider

    /**
     * The reduce never sees an empty list, because the default is always appended. For example,
     * with optional values null and "a" and default "d", the fold gives null ?: "a" = "a", then
     * "a" ?: "d" = "a". filterNotNull drops a fully null combination, so the StateFlow keeps its
     * previous value. Its initial value is the default's current value, read once at construction.
     * SharingStarted.Eagerly in GlobalScope starts collection immediately and keeps it running for
     * the life of the process.
     */
    override val serverAddress = (providers.first.map { it.serverAddress } + providers.second.serverAddress)
        .reduce<Flow<String?>, StateFlow<String?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.serverAddress.value
        )

    /**
     * Same fold as serverAddress, so the earliest optional provider with a non-null flag overrides
     * everything after it, including the default.
     */
    override val isServerAddressEditable =
        (providers.first.map { it.isServerAddressEditable } + providers.second.isServerAddressEditable)
            .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
            .filterNotNull()
            .flowOn(Dispatchers.Main.immediate)
            .stateIn(
                GlobalScope,
                SharingStarted.Eagerly,
                providers.second.isServerAddressEditable.value
            )

    /**
     * Same first-non-null fold in provider order, seeded with the default's current flag.
     */
    override val locationSharingEnabled =
        (providers.first.map { it.locationSharingEnabled } + providers.second.locationSharingEnabled)
            .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
            .filterNotNull()
            .flowOn(Dispatchers.Main.immediate)
            .stateIn(
                GlobalScope,
                SharingStarted.Eagerly,
                providers.second.locationSharingEnabled.value
            )

    /**
     * Same fold and seed rule as the properties above.
     */
    override val locationSharingEnabledEditable = (providers.first
        .map { it.locationSharingEnabledEditable } + providers.second.locationSharingEnabledEditable)
        .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.locationSharingEnabledEditable.value
        )

    /**
     * Same fold over nullable Long values; a non-null interval from an earlier optional provider
     * wins over later ones and the default.
     */
    override val locationSharingIntervalMs = (providers.first
        .map { it.locationSharingIntervalMs } + providers.second.locationSharingIntervalMs)
        .reduce<Flow<Long?>, StateFlow<Long?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.locationSharingIntervalMs.value
        )

    /**
     * Same fold and seed rule as the properties above.
     */
    override val locationSharingIntervalMsEditable = (providers.first
        .map { it.locationSharingIntervalMsEditable } + providers.second.locationSharingIntervalMsEditable)
        .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.locationSharingIntervalMsEditable.value
        )

    /**
     * Same fold over nullable String values, seeded with the default's current profile name.
     */
    override val selectedProfileName = (providers.first
        .map { it.selectedProfileName } + providers.second.selectedProfileName)
        .reduce<Flow<String?>, StateFlow<String?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.selectedProfileName.value
        )

    /**
     * Same fold and seed rule as the properties above.
     */
    override val profileSelectable = (providers.first
        .map { it.profileSelectable } + providers.second.profileSelectable)
        .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.profileSelectable.value
        )

    /**
     * Same fold and seed rule as the properties above.
     */
    override val isAnalyticsEnabled = (providers.first
        .map { it.isAnalyticsEnabled } + providers.second.isAnalyticsEnabled)
        .reduce<Flow<Boolean?>, StateFlow<Boolean?>> { first, second -> first.combine(second) { a, b -> a ?: b } }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            providers.second.isAnalyticsEnabled.value
        )

    /**
     * The combined serverAddress changes only through the optional providers' flows, since the
     * default provider is not written here.
     */
    override suspend fun setServerAddress(serverAddress: String?) {
        // Providers are called one after another in list order, each call suspending before the
        // next. An exception from one provider stops the writes to the providers after it.
        preferenceProviders.forEach {
            it.setServerAddress(serverAddress)
        }
    }

    /**
     * Writes go to every optional provider, so the first one in the list that emits a non-null
     * value decides the combined locationSharingEnabled.
     */
    override suspend fun setLocationSharingEnabled(locationSharingEnabled: Boolean?) {
        preferenceProviders.forEach {
            it.setLocationSharingEnabled(locationSharingEnabled)
        }
    }

    /**
     * The parameter carries the interval value despite its name, and it is passed unchanged to
     * each optional provider in list order.
     */
    override suspend fun setLocationSharingIntervalMs(locationSharingEnabled: Long?) {
        preferenceProviders.forEach {
            it.setLocationSharingIntervalMs(locationSharingEnabled)
        }
    }
}

/**
 * Combines the values of the optional providers and the required provider, taking the first
 * non-null value in list order and falling back to the required provider's value.
 */
private fun <T> Pair<List<OptionalPreferenceProvider>, PreferenceProvider>.combineValues(
    optionalValueProvider: (OptionalPreferenceProvider) -> StateFlow<T>,
    valueProvider: (PreferenceProvider) -> StateFlow<T>
) : StateFlow<T> =
    first.map(optionalValueProvider)
        .plus(valueProvider(second))
        .reduce<Flow<T>, StateFlow<T>> { accumulator, value ->
            accumulator.combine(value) { v1, v2 ->
                v1 ?: v2
            }
        }
        .filterNotNull()
        .flowOn(Dispatchers.Main.immediate)
        .stateIn(GlobalScope, SharingStarted.Eagerly, valueProvider(second).value)
