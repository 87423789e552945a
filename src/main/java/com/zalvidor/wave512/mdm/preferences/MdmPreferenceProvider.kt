package com.zalvidor.wave512.mdm.preferences

import android.os.Bundle
import com.zalvidor.wave512.mdm.RestrictionsManagerProxy
import com.zalvidor.wave512.preferences.AbstractOptionalPreferenceProvider
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mobile device management preference provider associated with a restrictions manager
 * @property restrictionsManager Restrictions manager which gives all properties to this preference provider
 */
class MdmPreferenceProvider(private val restrictionsManager: RestrictionsManagerProxy)
    : AbstractOptionalPreferenceProvider() {

    // The Bundle that is updated when restrictions change
    private var restrictions = restrictionsManager.getApplicationRestrictions()

    private val allSupportedRestrictionKeys = listOf(
        MDM_KEY_SERVER_ADDRESS,
        MDM_KEY_SERVER_ADDRESS_EDITABLE,
        MDM_KEY_LOCATION_SHARING,
        MDM_KEY_LOCATION_SHARING_FREQUENCY,
        MDM_KEY_PROFILE_NAME,
        MDM_KEY_PROFILE_SELECTABLE,
        MDM_KEY_DISABLE_ANALYTICS
    )

    private val _serverAddress = MutableStateFlow(restrictions?.get(MDM_KEY_SERVER_ADDRESS) as? String)
    private val _serverAddressEditable = MutableStateFlow(restrictions?.get(MDM_KEY_SERVER_ADDRESS_EDITABLE) as? Boolean)
    private val _locationSharingEnabled = MutableStateFlow(restrictions?.get(MDM_KEY_LOCATION_SHARING) as? Boolean)
    /**
     * Reads the value of the flow declared just above, so this line must stay below it in
     * declaration order; the same holds for the interval flag.
     */
    private val _locationSharingEnabledEditable = MutableStateFlow(isMdmPropertyEditableOrNull(_locationSharingEnabled))
    private val _locationSharingIntervalMs = MutableStateFlow(locationSharingFrequencyToMs(restrictions?.get(MDM_KEY_LOCATION_SHARING_FREQUENCY) as? Int))
    private val _locationSharingIntervalMsEditable = MutableStateFlow(isMdmPropertyEditableOrNull(_locationSharingIntervalMs))
    private val _selectedProfileName = MutableStateFlow(restrictions?.get(MDM_KEY_PROFILE_NAME) as? String)
    private val _profileSelectable = MutableStateFlow(restrictions?.get(MDM_KEY_PROFILE_SELECTABLE) as? Boolean)
    /**
     * The restriction disables analytics, so it is negated; an absent or non-Boolean value stays
     * null rather than becoming true.
     */
    private val _isAnalyticsEnabled = MutableStateFlow((restrictions?.get(MDM_KEY_DISABLE_ANALYTICS) as? Boolean)?.not())

    override val serverAddress = _serverAddress.asStateFlow()
    override val isServerAddressEditable = _serverAddressEditable.asStateFlow()
    override val locationSharingEnabled = _locationSharingEnabled.asStateFlow()
    override val locationSharingEnabledEditable = _locationSharingEnabledEditable.asStateFlow()
    override val locationSharingIntervalMs = _locationSharingIntervalMs.asStateFlow()
    override val locationSharingIntervalMsEditable = _locationSharingIntervalMsEditable.asStateFlow()
    override val selectedProfileName = _selectedProfileName.asStateFlow()
    override val profileSelectable = _profileSelectable.asStateFlow()
    override val isAnalyticsEnabled = _isAnalyticsEnabled.asStateFlow()

    init {
        // Runs after all flows are initialised and before the listener is registered, so the first
        // callback finds every flow already set.
        updateRestrictions()
        restrictionsManager.doOnRestrictionsUpdated {
            Log.i("Application restrictions updated")
            updateRestrictions()
        }
    }

    /**
     * Re-extract all our supported keys from the updated mdm Bundle
     */
    private fun updateRestrictions() {
        // When the bundle is null, every flow is reset to null, which also makes the dependent
        // properties editable again.
        restrictions = restrictionsManager.getApplicationRestrictions()
        Log.v("Application restriction bundle: $restrictions")

        // A new restriction needs both an entry in this list and a branch below; a key with only a
        // branch is never read.
        allSupportedRestrictionKeys.forEach { key ->
            Log.d("Application restriction: $key - ${restrictions?.get(key).toString()}")
            when(key) {
                MDM_KEY_SERVER_ADDRESS ->
                    _serverAddress.value = restrictions?.getTypesafeNullable(key)
                MDM_KEY_SERVER_ADDRESS_EDITABLE ->
                    _serverAddressEditable.value = restrictions?.getTypesafeNullable(key)
                MDM_KEY_PROFILE_NAME ->
                    _selectedProfileName.value = restrictions?.getTypesafeNullable(key)
                MDM_KEY_PROFILE_SELECTABLE ->
                    _profileSelectable.value = restrictions?.getTypesafeNullable(key)
                MDM_KEY_LOCATION_SHARING -> {
                    _locationSharingEnabled.value = restrictions?.getTypesafeNullable(key)
                    // The flag is recomputed after the value is set so that it reflects the new
                    // value, not the previous one.
                    _locationSharingEnabledEditable.value = isMdmPropertyEditableOrNull(_locationSharingEnabled)
                }
                MDM_KEY_LOCATION_SHARING_FREQUENCY -> {
                    _locationSharingIntervalMs.value = locationSharingFrequencyToMs(restrictions?.getTypesafeNullable(key))
                    _locationSharingIntervalMsEditable.value = isMdmPropertyEditableOrNull(_locationSharingIntervalMs)
                }
                MDM_KEY_DISABLE_ANALYTICS ->
                    _isAnalyticsEnabled.value = restrictions?.getTypesafeNullable<Boolean>(key)?.not()
            }
        }
    }
}

// Keys of the supported MDM application restrictions
private const val MDM_KEY_SERVER_ADDRESS = "ServerAddress"
private const val MDM_KEY_SERVER_ADDRESS_EDITABLE = "ServerAddressEditable"
private const val MDM_KEY_LOCATION_SHARING = "ShareLocation"
private const val MDM_KEY_LOCATION_SHARING_FREQUENCY = "ShareLocationFrequency"
private const val MDM_KEY_PROFILE_NAME = "ProfileName"
private const val MDM_KEY_PROFILE_SELECTABLE = "CanUserChangeProfile"
private const val MDM_KEY_DISABLE_ANALYTICS = "DisableAnalytics"

/**
 * Look up a key in the Bundle and return its value if it is of the reified type.
 * @return Null if the key is not found or its value is not of the reified type, otherwise the associated value of the
 * key.
 */
private inline fun <reified T>Bundle.getTypesafeNullable(key: String) =
    (get(key) as? T)

/**
 * Convert a frequency of location sharing setting to milliseconds.
 * 5 ... 60 = 5s ... 60s, 61 ... 120 = 1m ... 60m
 * @param frequency Slider value to convert
 * @return Update interval in MS or null if integer is out of range of possible slider values
 */
private fun locationSharingFrequencyToMs(frequency: Int?): Long? {
    // Only slider values 5 to 120 are accepted; anything else, including a missing value, becomes
    // null, which callers treat as "no MDM value".
    if (frequency == null || frequency < 5 || frequency > 120) {
        return null
    }

    // For example, 30 gives 30 × 1000 = 30000 ms, 61 gives 1 × 60000 = 60000 ms and 120 gives 60 ×
    // 60000 = 3600000 ms.
    val (spaceBelowMiddle, magnitude) =
        if (frequency <= 60)
            // Within 5-60 seconds
            frequency.toLong() to TimeUnit.SECONDS.toMillis(1)
        else
            // Within 1m - 60m
            (frequency - 60).toLong() to TimeUnit.MINUTES.toMillis(1)

    return spaceBelowMiddle * magnitude
}

/**
 * Given a potential MDM property stateflow value and returning indicator of whether the associated
 * property is editable by user or not.
 *
 * @return false if the property has a valid MDM value, otherwise null to indicate there is no MDM value and the
 * property should be editable.
 */
private fun isMdmPropertyEditableOrNull(property: StateFlow<*>) =
    if (property.value != null) false else null
