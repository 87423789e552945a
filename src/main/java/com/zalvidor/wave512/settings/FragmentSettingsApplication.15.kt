package com.zalvidor.wave512.settings

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.maps.GoogleMap
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionState
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.setFocusForAccessibility
import javax.inject.Inject

internal class FragmentSettingsApplication : PreferenceFragment(),
    BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * Store listView position for compatibility with TalkBack menu.
     */
    private var firstVisiblePosition = 0

    /**
     * Must be injected before initNotificationPreferences or onStatusChanged runs. Reading this
     * lateinit property earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var preferences: WSDKPreferences

    private var notificationPrefCategory: Preference? = null
    private var groupCallNotificationPref: CheckBoxPreference? = null
    private var privateCallNotificationPref: CheckBoxPreference? = null
    private var textMessageNotificationPref: CheckBoxPreference? = null

    private var bluetoothPreference: Preference? = null


    /**
     * Tagged with the class simple name. Runnables posted here run through the weak-reference
     * handler, with this fragment as its target.
     */
    private val handler = WtcWeakReferenceHandler(this, FragmentSettingsApplication::class.java.simpleName)
    /**
     * Must be assigned before any dialog, UI-thread post or delayed focus change below, all of
     * which go through this activity.
     */
    private lateinit var activitySettings: ActivitySettings

    /**
     * Posts after 10 ms rather than running now, so the selection applies once the list has laid
     * out. A reset then zeroes the stored position, and focus moves to the toolbar back button for
     * TalkBack.
     */
    private fun moveListViewToPosition(position:Int, reset:Boolean){
        handler.postDelayed( object:Runnable {
            override fun run() {
                listView.setSelection(position)
                firstVisiblePosition = if (reset) 0 else firstVisiblePosition
                activitySettings.findViewById<ImageView>(R.id.toolbar_back).setFocusForAccessibility()
            }
        },10)
    }

    /**
     * Each preference is looked up only once and cached. Later calls only re-sync the checked
     * state from WSDKPreferences and replace the change listener.
     */
    private fun initNotificationPreferences() {
        if (notificationPrefCategory == null) {
            notificationPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_NOTIFICATIONS_KEY)
        }

        // Group call notifications
        if (groupCallNotificationPref == null) {
            groupCallNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY) as CheckBoxPreference
        }
        if (groupCallNotificationPref != null) {
            groupCallNotificationPref!!.isChecked = preferences.groupCallNotificationEnabled
        }
        if (groupCallNotificationPref != null) {
            groupCallNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Group Call Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        return true
                    }

                    // The checkbox and stored flag are updated before analytics, so the analytics
                    // call sees the saved state.
                    groupCallNotificationPref?.isChecked = isChecked
                    preferences.groupCallNotificationEnabled = isChecked

                    Log.i("Group Call Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enableGroupCallNotifications()
                    } else {
                        analyticsManager.disableGroupCallNotifications()
                    }

                    return true
                }
            }
        }

        // Private call notifications
        if (privateCallNotificationPref == null) {
            privateCallNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY) as CheckBoxPreference

        }
        if (privateCallNotificationPref != null) {
            privateCallNotificationPref!!.isChecked = preferences.privateCallNotificationEnabled
        }
        if (privateCallNotificationPref != null) {
            privateCallNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Private Call Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        return true
                    }

                    privateCallNotificationPref?.isChecked = isChecked
                    preferences.privateCallNotificationEnabled = isChecked

                    Log.i("Private Call Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enablePrivateCallNotifications()
                    } else {
                        analyticsManager.disablePrivateCallNotifications()
                    }

                    return true
                }
            }
        }

        // Text message notifications
        if (textMessageNotificationPref == null) {
            textMessageNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY) as CheckBoxPreference
        }
        if (textMessageNotificationPref != null) {
            textMessageNotificationPref!!.isChecked = preferences.textMessageNotificationEnabled
        }
        if (textMessageNotificationPref != null) {
            textMessageNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Text Message Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        return true
                    }

                    textMessageNotificationPref?.isChecked = isChecked
                    preferences.textMessageNotificationEnabled = isChecked

                    Log.i("Text Message Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enableTextMessageNotifications()
                    } else {
                        analyticsManager.disableTextMessageNotifications()
                    }

                    return true
                }
            }
        }
    }

    /**
     * Both Cancel and dismissing the dialog by back or an outside touch call
     * turnAllNotificationsOff. Leaving without visiting system settings therefore ends in the same
     * state.
     */
    private fun showNotificationEnableDialog() {
        AlertDialog.Builder(activitySettings)
            .setTitle(R.string.settings_notifications_and_sounds_section_title)
            .setMessage(R.string.settings_notifications_settings_error_message)
            .setPositiveButton(R.string.bluetooth_ok
            ) { dialog, id ->
                val settingsIntent =  Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(
                        "package:" + appContext.packageName
                    )
                )

                // Closes the dialog before leaving for this package's app details screen in system
                // settings.
                dialog.dismiss()
                startActivity(settingsIntent)
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                turnAllNotificationsOff()
                dialog.dismiss()
            }.setOnCancelListener{ dialog ->
                turnAllNotificationsOff()
            }.show()
    }

    /**
     * Empty summary string of bluetooth device
     */
    private fun removeBluetoothSummary() {
        // Preference changes are posted to the UI thread because this is reached from Bluetooth
        // callbacks. Audio routing is reconfigured before the summary is cleared.
        activitySettings.runOnUiThread {
            configureAudioRoutingPreference()
            if (bluetoothPreference != null) {
                bluetoothPreference!!.summary = ""
            }
        }
    }

    override fun onStatusChanged(type: BluetoothStatus, device: BluetoothDevice) {
        // Channel-select preferences are refreshed for every status, including ones the when below
        // ignores.
        activitySettings.runOnUiThread {
            Log.d("Bluetooth Status changed: $type")

            updateChannelSelectPreferences()

            when(type) {
                BluetoothStatus.CONNECTED -> {
                    if (bluetoothPreference != null) {
                        // Shows the device name stored in WSDKPreferences, not the name of the
                        // device passed to this callback.
                        bluetoothPreference!!.summary = preferences.bluetoothPttDevice
                    }

                    configureAudioRoutingPreference()
                }

                BluetoothStatus.DISCONNECTED -> {
                    // The toast and the broadcast notification are raised only when signed in or
                    // restoring a session. The summary is cleared in every session state.
                    val state: SessionState? = sessionManager.state
                    if (state is SignedIn || state is RestoringSession) {
                        Toast.makeText(appContext, getString(R.string.settings_bluetooth_disconnected), Toast.LENGTH_LONG).show()
                        WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothDisconnect()
                    }

                    removeBluetoothSummary()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Only profile-name updates affect this screen, so these session transitions are left as
     * no-ops.
     */
    override fun onRestoringSession() { }

    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) { }

    override fun onSigningIn() { }

    override fun onSigningOut() { }

    override fun onProfileNameUpdated(newName: String) {
        // Rebuilds the profile preference so it shows the new name.
        initProfilePreference()
    }

    // Method that converts from a Google map type value to its index in the map type list.
    // Note: Unknown map types are treated as MAP_TYPE_NORMAL.
    private fun convertGoogleMapTypeToIndex(mapType: Int): Int {
        // For example, GoogleMap.MAP_TYPE_TERRAIN gives index 0, which converts back to
        // MAP_TYPE_NORMAL, so that type does not survive a round trip.
        var result = 0
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> result = 0
            GoogleMap.MAP_TYPE_SATELLITE -> result = 1
            GoogleMap.MAP_TYPE_HYBRID -> result = 2
        }
        return result
    }

    // Method that converts from an index in the map type list to a Google map type value.
    // Note: Unknown indexes are treated as MAP_TYPE_NORMAL.
    private fun convertIndexToGoogleMapType(index: Int): Int {
        var result = GoogleMap.MAP_TYPE_NORMAL
        // Indexes 0, 1 and 2 must follow the order of the map type list entries. They mirror
        // convertGoogleMapTypeToIndex.
        when (index) {
            0 -> result = GoogleMap.MAP_TYPE_NORMAL
            1 -> result = GoogleMap.MAP_TYPE_SATELLITE
            2 -> result = GoogleMap.MAP_TYPE_HYBRID
        }
        return result
    }

    /**
     * Callback for changes to audio routing.
     */
    interface AudioRoutingChangedListener {
        fun onAudioRoutingChanged()
    }

    /**
     * Callback that receives the ProfileInfo the user picked.
     */
    interface ProfileSelectedListener {
        fun onProfileSelected(selectedProfile: ProfileInfo)
    }
}
