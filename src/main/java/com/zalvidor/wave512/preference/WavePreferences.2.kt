package com.zalvidor.wave512.preference

import com.zalvidor.wave512.preferences.OptionalPreferenceProvider
import com.zalvidor.wave512.preferences.PreferenceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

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
