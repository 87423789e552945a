/*
 * Supplies application restrictions from locally stored overrides instead of real MDM values.
 * getApplicationRestrictions builds a Bundle from the shared preferences that
 * InternalMDMSettingsFragment edits, and any preference change fires the callback set through
 * doOnRestrictionsUpdated. Only entries whose switch key is true reach the bundle.
 */
package com.zalvidor.wave512.settings

import android.content.RestrictionEntry
import android.content.RestrictionsManager
import android.content.SharedPreferences
import android.os.Bundle

import com.zalvidor.wave512.mdm.RestrictionsManagerProxy
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class InternalMDMSettingsRestrictionsManager(
    restrictionsManager: RestrictionsManager,
    packageName: String,
    private val sharedPreferences: SharedPreferences,
    val sharedPreferencesName: String
) : RestrictionsManagerProxy,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The restrictions are read once from the manifest at construction. The result may be null,
     * which getApplicationRestrictions treats as no entries, returning an empty bundle.
     */
    private val restrictions = restrictionsManager.getManifestRestrictions(packageName)

    init {
        // SharedPreferences keeps listeners by weak reference, so this object has to stay
        // referenced elsewhere for changes to keep arriving.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    companion object {
        const val PREFERENCE_ENABLED_SUFFIX = "_set"
    }

    /**
     * This fires for every key in the file, including the _set switches, and does nothing until a
     * callback has been registered.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        Log.d("Preference changed: $key=${sharedPreferences.all[key]}")
        callback?.invoke()
    }

    override fun getApplicationRestrictions(): Bundle {
        val bundle = Bundle()
        restrictions?.forEach {
            // A missing switch counts as off; for example, the switch for key "volume" is stored
            // under "volume_set".
            val isEnabled = sharedPreferences.getBoolean("${it.key}$PREFERENCE_ENABLED_SUFFIX", false)
            if (isEnabled) {
                when (it.type) {
                    RestrictionEntry.TYPE_BOOLEAN -> bundle.putBoolean(
                        it.key,
                        sharedPreferences.getBoolean(it.key, false)
                    )

                    RestrictionEntry.TYPE_STRING -> bundle.putString(
                        it.key,
                        sharedPreferences.getString(it.key, null)
                    )

                    // EditTextPreference stores integers as text. Null or empty text gives 0;
                    // non-numeric or out-of-range text is left out of the bundle.
                    RestrictionEntry.TYPE_INTEGER ->
                        sharedPreferences.getString(it.key, null).let { value ->
                            if (value.isNullOrEmpty()) {
                                bundle.putInt(it.key, 0)
                            } else {
                                value.toIntOrNull()?.let { number -> bundle.putInt(it.key, number) }
                            }
                        }

                    else -> {
                        Log.d("Unsupported restriction type: ${it.type}")
                    }
                }
                // For an integer left out of the bundle, this logs null.
                Log.d("Overriding MDM property: ${it.key}=${bundle.get(it.key)}")
            }
        }
        return bundle
    }

    /**
     * This holds a single callback, and a later doOnRestrictionsUpdated call replaces the earlier
     * one.
     */
    private var callback: (() -> Unit)? = null

    override fun doOnRestrictionsUpdated(func: () -> Unit) {
        this.callback = func
    }
}
