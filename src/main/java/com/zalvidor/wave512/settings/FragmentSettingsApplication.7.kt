package com.zalvidor.wave512.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.Preference.OnPreferenceChangeListener
import android.preference.Preference.OnPreferenceClickListener
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.inputmethod.InputMethodManager
import com.zalvidor.wave512.R
import com.zalvidor.wave512.bluetooth.ActivityBluetooth
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import javax.inject.Inject

/**
 * Each preference is looked up once and cached in its field, so the init methods can be called
 * again without repeating findPreference.
 */
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    private var bluetoothPreference: Preference? = null
    private var prefAdditionalAudioGain: CheckBoxPreference? = null
    private var prefAdditionalAudioGainSlider: AdditionalAudioGainSeekBarPreference? = null
    private var accessoriesPrefCategory: Preference? = null

    private var pttGrantGainPref: WaveSeekBarAlertGainPreference? = null
    private var emergencyPrefCategory: Preference? = null
    private var messagesAlertCategory: Preference? = null
    private var incomingGroupCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingGroupVibrate: CheckBoxPreference? = null
    private var privateCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallVibrate: CheckBoxPreference? = null
    private var errorSoundGainPref: WaveSeekBarAlertGainPreference? = null
    private var errorVibrate: CheckBoxPreference? = null
    private var channelSelectedCategory: Preference? = null
    private var alertPrefCategory: Preference? = null
    private var pttAlertPrefs: Preference? = null
    private var grantPrefCategory: Preference? = null
    private var errorPrefCategory: Preference? = null
    private var incomingPrefCategory: Preference? = null
    private var privateCallPrefCategory: Preference? = null

    private var emergencyPrefDescription: Preference? = null
    private var emergencyPrefGroupSelect: Preference? = null
    private var emergencyPrefGroupList: WaveRadioPreference? = null
    private var miscellaneousPrefCategory: Preference? = null
    private var screenOrientationPref: ListPreference? = null
    private var selectKeyboardPref: Preference? = null
    private var groupCallNotificationPref: CheckBoxPreference? = null
    private var privateCallNotificationPref: CheckBoxPreference? = null
    private var textMessageNotificationPref: CheckBoxPreference? = null
    private var enableChannelSelect: CheckBoxPreference? = null
    internal var allowBiometricPref: CheckBoxPreference? = null
    private var internalSettings: Preference? = null
    private var notificationPrefCategory: Preference? = null

    @Inject
    lateinit var preferences: WSDKPreferences
    internal var preferencesScreen: PreferenceScreen? = null

    /**
     * Each removal is skipped when preferencesScreen is null. A preference that was never found
     * stays null in its field.
     */
    private fun removeAlertPreferences() {
        preferencesScreen?.removePreference(alertPrefCategory)
        preferencesScreen?.removePreference(pttAlertPrefs)
        preferencesScreen?.removePreference(messagesAlertCategory)
        preferencesScreen?.removePreference(grantPrefCategory)
        preferencesScreen?.removePreference(pttGrantGainPref)
        preferencesScreen?.removePreference(incomingPrefCategory)
        preferencesScreen?.removePreference(incomingGroupCallGainPref)
        preferencesScreen?.removePreference(incomingGroupVibrate)
        preferencesScreen?.removePreference(privateCallPrefCategory)
        preferencesScreen?.removePreference(privateCallGainPref)
        preferencesScreen?.removePreference(privateCallVibrate)
        preferencesScreen?.removePreference(errorPrefCategory)
        preferencesScreen?.removePreference(errorSoundGainPref)
        preferencesScreen?.removePreference(errorVibrate)
    }

    private fun removeNotificationPreferences() {
        preferencesScreen?.removePreference(notificationPrefCategory)
        preferencesScreen?.removePreference(groupCallNotificationPref)
        preferencesScreen?.removePreference(privateCallNotificationPref)
        preferencesScreen?.removePreference(textMessageNotificationPref)
    }

    private fun removeMiscellaneousPreferences() {
        preferencesScreen?.removePreference(miscellaneousPrefCategory)
        preferencesScreen?.removePreference(selectKeyboardPref)
        preferencesScreen?.removePreference(screenOrientationPref)
        preferencesScreen?.removePreference(allowBiometricPref)
        preferencesScreen?.removePreference(enableChannelSelect)
        preferencesScreen?.removePreference(internalSettings)
    }

    private fun removeEmergencyPreferences() {
        preferencesScreen?.removePreference(emergencyPrefCategory)
        preferencesScreen?.removePreference(emergencyPrefDescription)
        preferencesScreen?.removePreference(emergencyPrefGroupSelect)
        preferencesScreen?.removePreference(emergencyPrefGroupList)
    }

    private fun removeChannelSelectPreferences() {
        preferencesScreen?.removePreference(channelSelectedCategory)
    }

    private fun initGeneralSettingsPreferences() {
        initProfilePreference()
        initAudioRouting()
        initAdditionalAudioGainPreferences()
        initSelectTalkGroupsPreference()
    }

    private fun initAccessoriesSettingPreferences() {
        if (accessoriesPrefCategory == null) {
            accessoriesPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_ACCESSORIES_KEY)
        }
        initBluetoothPreference()
        initEnableWiredHeadsetPTT()
    }

    private fun initAlertSettingPreferences() {
        initPttAlertGainPreference()
        initMessagesAlertPreference()
        initEmergencyAlertPreference()
        initServerConnectionGainPreference()
        initChannelSelectedPreference()
        initNotificationPreferences()
    }

    private fun initMiscellaneousSettingPreferences() {
        if (miscellaneousPrefCategory == null) {
            miscellaneousPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_MISCELLANEOUS_KEY)
        }
        initScreenOrientation()
        initKeyboardPreference()
        initAllowBiometricsPreference()
        initEnableChannelSelect()
        initInternalPreferences()
    }

    private fun initBluetoothPreference() {
        // Summary shows the paired PTT device only while Bluetooth PTT is enabled; otherwise it is
        // blanked.
        if (bluetoothPreference == null) {
            bluetoothPreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_BLUETOOTH_KEY)
        }

        if (bluetoothPreference != null) {
            if (preferences.getUseBluetoothPttEnabled()) {
                bluetoothPreference?.summary = preferences.getBluetoothPttDevice()
            } else {
                bluetoothPreference?.summary = ""
            }

            // Returning true marks the click as handled after opening ActivityBluetooth.
            bluetoothPreference?.onPreferenceClickListener =
                OnPreferenceClickListener {
                    startActivity(
                        Intent(
                            activitySettings,
                            ActivityBluetooth::class.java,
                        ),
                    )
                    true
                }
        }
    }

    private fun initAdditionalAudioGainPreferences() {
        if (prefAdditionalAudioGain == null) {
            // The non-null cast throws if the key has no preference on the screen, so this
            // preference must exist. The same holds for the slider, channel-select and biometrics
            // lookups below.
            prefAdditionalAudioGain =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ADDITIONAL_GAIN_KEY) as CheckBoxPreference
        }
        if (prefAdditionalAudioGainSlider == null) {
            prefAdditionalAudioGainSlider =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ADDITIONAL_GAIN_SELECTION_KEY)
                    as AdditionalAudioGainSeekBarPreference
        }

        // The slider stores the new OPUS gain before asking the audio manager to update, so each
        // change is persisted and then applied.
        prefAdditionalAudioGainSlider?.onGainChanged { newGain ->
            preferences.setOPUSGain(newGain)
            audioManager.updateAudioGain()
        }

        prefAdditionalAudioGain?.isChecked = preferences.getAdditionalAudioGainEnabled()
        prefAdditionalAudioGain?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                val checkedValue = newValue as Boolean
                // Sets the box and the stored flag explicitly, then refreshes audio gain so the
                // toggle takes effect immediately.
                prefAdditionalAudioGain?.isChecked = checkedValue
                preferences.setAdditionalAudioGainEnabled(checkedValue)
                audioManager.updateAudioGain()

                // The slider is on the screen only while additional gain is enabled. The analytics
                // event is sent only when enabling, never when disabling.
                if (checkedValue) {
                    preferencesScreen?.addPreference(prefAdditionalAudioGainSlider)
                    analyticsManager.sendAdditionalAudioGainEnabled()
                } else {
                    preferencesScreen?.removePreference(prefAdditionalAudioGainSlider)
                }
                // Returning true accepts the new value, so the checkbox state is kept.
                true
            }
    }

    private fun initKeyboardPreference() {
        if (selectKeyboardPref == null) {
            selectKeyboardPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_KEYBOARD_KEY)
        }

        if (selectKeyboardPref != null) {
            when {
                // The input-method picker is offered only on XP5 or XP6 devices; on every other
                // model the entry is removed from the screen.
                !DeviceConstants.isXP5orXP6(Build.MANUFACTURER, Build.MODEL) -> {
                    preferencesScreen?.removePreference(selectKeyboardPref)
                }

                else -> {
                    selectKeyboardPref?.onPreferenceClickListener =
                        OnPreferenceClickListener {
                            // The safe cast yields null if the service is not an
                            // InputMethodManager. In that case no picker is shown, but the click
                            // is still consumed.
                            val imeManager =
                                appContext.getSystemService(
                                    Context.INPUT_METHOD_SERVICE,
                                ) as? InputMethodManager
                            imeManager?.showInputMethodPicker()
                            true
                        }
                }
            }
        }
    }

    // Internal settings are always hidden from the screen.
    private fun initInternalPreferences() {
        // Looked up through a string resource rather than a FragmentSettingsApplicationConstants
        // key like the other preferences.
        if (internalSettings == null) {
            internalSettings =
                findPreference(getString(R.string.internal_settings_pref))
        }
        if (internalSettings !=
            null
        ) {
            preferencesScreen?.removePreference(internalSettings)
        }
    }

    private fun initEnableChannelSelect() {
        if (enableChannelSelect == null) {
            enableChannelSelect =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ENABLE_CHANNEL_SELECT) as CheckBoxPreference
        }

        // The checkbox mirrors the stored value, and each change is written straight back without
        // other side effects.
        enableChannelSelect?.isChecked = preferences.isChannelSelectEnabled()
        enableChannelSelect?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                preferences.setChannelSelectEnabled(newValue as Boolean)
                true
            }
    }

    /**
     * Turning biometrics on does not store true here; it only starts showBiometricPrompt().
     * Turning it off stores false at once. Returning true lets the checkbox show checked before
     * the prompt has finished.
     */
    private fun initAllowBiometricsPreference() {
        if (allowBiometricPref == null) {
            allowBiometricPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ALLOW_BIOMETRICS_KEY) as CheckBoxPreference
        }

        allowBiometricPref?.isChecked = preferences.getAreBiometricsAllowed()
        allowBiometricPref?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                val checkedValue = newValue as Boolean

                if (checkedValue) {
                    showBiometricPrompt()
                } else {
                    preferences.setAreBiometricsAllowed(false)
                }

                true
            }
    }

}
