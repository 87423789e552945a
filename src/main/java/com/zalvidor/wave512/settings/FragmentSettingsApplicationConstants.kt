/*
 * Loads preference keys from string resources into shared static fields, so settings code can
 * refer to them without holding a Context. Constructing an instance runs initializeConstants from
 * the init block, which reads each string once through that context's Resources and stores it in a
 * lateinit companion property. The companion is the only place the values live, and every instance
 * writes the same properties, so the most recent construction decides what all readers see. An
 * instance must be built before any of these properties is read; otherwise Kotlin throws
 * UninitializedPropertyAccessException for that property.
 */
package com.zalvidor.wave512.settings

import android.content.Context

import com.zalvidor.wave512.R

/**
 * After construction the instance keeps only the Resources reference; its effect is the writes to
 * the companion. Constructing it again with another Context repeats every lookup and overwrites
 * all the stored keys.
 */
class FragmentSettingsApplicationConstants(context: Context) {
    /**
     * Resources from the passed Context resolve strings against that context's configuration. If
     * any of these resources has qualified alternatives, the stored keys follow the configuration
     * of whichever context was used.
     */
    private val resources = context.resources

    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so
     * resources must stay declared above this block. If it were placed after it, resources would
     * still be null when initializeConstants runs, and the first getString would throw
     * NullPointerException.
     */
    init {
        initializeConstants()
    }

    /**
     * Each statement is an independent getString call that assigns one companion property, so
     * their order carries no meaning and regrouping them changes nothing. Every property declared
     * in the companion is assigned somewhere here. A new lateinit property added to the companion
     * without a matching assignment stays uninitialized and throws on first read.
     */
    private fun initializeConstants() {
        // preference screen categories
        CATEGORY_TALKGROUP_KEY = resources.getString(R.string.category_talkgroup_select)
        CATEGORY_ACCESSORIES_KEY = resources.getString(R.string.category_accessories)
        CATEGORY_LOCATION_KEY = resources.getString(R.string.category_location)
        CATEGORY_ALERTS_KEY = resources.getString(R.string.category_alerts)
        CATEGORY_GRANT_KEY = resources.getString(R.string.category_grant_gain)
        CATEGORY_INCOMING_GROUP_CALL_KEY =
            resources.getString(R.string.category_incoming_group_call_gain)
        CATEGORY_PRIVATE_CALL_KEY = resources.getString(R.string.category_private_call_gain)
        CATEGORY_ERROR_KEY = resources.getString(R.string.category_error_gain)
        CATEGORY_NOTIFICATIONS_KEY = resources.getString(R.string.category_notifications)
        CATEGORY_SERVER_CONNECTED_KEY = resources.getString(R.string.category_server_connected)
        CATEGORY_SERVER_DISCONNECTED_KEY = resources.getString(R.string.category_server_disconnected)
        CATEGORY_MAP_KEY = resources.getString(R.string.category_map)
        CATEGORY_GROUP_MESSAGES_KEY = resources.getString(R.string.category_group_messages_pref)
        CATEGORY_PRIVATE_MESSAGES_KEY = resources.getString(R.string.category_private_messages_pref)
        CATEGORY_MISCELLANEOUS_KEY = resources.getString(R.string.category_miscellaneous)
        CATEGORY_EMERGENCY_INITIATED_KEY =
            resources.getString(R.string.category_emergency_initiated_pref)
        CATEGORY_EMERGENCY_DURATION_KEY =
            resources.getString(R.string.category_emergency_duration_pref)
        CATEGORY_EMERGENCY_CALL_KEY = resources.getString(R.string.category_emergency_call_pref)
        CATEGORY_EMERGENCY_CLEARED_KEY = resources.getString(R.string.category_emergency_cleared_pref)
        CATEGORY_EMERGENCY_KEY = resources.getString(R.string.category_emergency)

        // The three emergency keys are assigned next to the categories, but in the companion they
        // are declared under the miscellaneous and additional audio group; the grouping in one
        // place does not have to match the other.
        PREFERENCE_EMERGENCY_DESCRIPTION_KEY =
            resources.getString(R.string.emergency_description_pref)
        PREFERENCE_EMERGENCY_GROUP_SELECT_KEY =
            resources.getString(R.string.emergency_group_select_pref)
        PREFERENCE_EMERGENCY_GROUP_LIST_KEY =
            resources.getString(R.string.emergency_group_list_pref)


        // Miscellaneous and additional audio preferences
        PREFERENCE_PROFILE_KEY = resources.getString(R.string.profile_select_pref)
        // Profile, audio routing and additional gain each get two keys from two separate
        // resources, the second from a resource with an _options or _slider suffix, so the two
        // stored keys are distinct only while those resources hold different strings.
        PREFERENCE_PROFILE_SELECTION_KEY = resources.getString(R.string.profile_select_pref_options)
        PREFERENCE_TALKGROUP_KEY = resources.getString(R.string.talkgroup_select_pref)
        PREFERENCE_AUDIO_ROUTING_KEY = resources.getString(R.string.audiorouting_select_pref)
        PREFERENCE_AUDIO_ROUTING_SELECTION_KEY =
            resources.getString(R.string.audiorouting_select_pref_options)
        PREFERENCE_ADDITIONAL_GAIN_KEY = resources.getString(R.string.additionalaudiogain_select_pref)
        PREFERENCE_ADDITIONAL_GAIN_SELECTION_KEY =
            resources.getString(R.string.additionalaudiogain_select_pref_slider)

        PREFERENCE_LOCATION_KEY = resources.getString(R.string.locationshare_enable_pref)
        PREFERENCE_LOCATION_SELECTION_KEY =
            resources.getString(R.string.locationshare_enable_pref_slider)

        PREFERENCE_MAP_TYPE_KEY = resources.getString(R.string.maptype_select_pref)
        PREFERENCE_MAP_TYPE_SELECTION_KEY = resources.getString(R.string.maptype_select_pref_options)
        PREFERENCE_TRAFFIC_OVERLAY_KEY = resources.getString(R.string.trafficoverlay_enable_pref)

        // PREFERENCE_ENABLE_CHANNEL_SELECT is the one property without a _KEY suffix; it is loaded
        // like the others and declared in the companion with the alert keys.
        PREFERENCE_ENABLE_CHANNEL_SELECT = resources.getString(R.string.channel_select_enabled_pref)

        // Accessory
        PREFERENCE_BLUETOOTH_KEY = resources.getString(R.string.bluetooth_enable_pref)
        PREFERENCE_WIRED_HEADSET_KEY = resources.getString(R.string.wired_headset_enable_pref)

        // Alerts
        PREFERENCE_ALERTS_KEY = resources.getString(R.string.pttalerts_select_pref)
        PREFERENCE_MESSAGES_ALERTS_KEY = resources.getString(R.string.messages_alert_pref)
        PREFERENCE_EMERGENCY_ALERTS_KEY = resources.getString(R.string.emergency_alert_pref)
        PREFERENCE_INCOMING_VIBRATE_KEY = resources.getString(R.string.incoming_vibrate_pref)
        PREFERENCE_PRIVATE_CALL_VIBRATE_KEY = resources.getString(R.string.privatecall_vibrate_pref)
        // This key is separate from the channel selected gain, vibrate, notification and _TTS_
        // keys that are set near the end of this method.
        PREFERENCE_CHANNEL_SELECTED_KEY = resources.getString(R.string.channel_select_pref)

        // Grant speaker volume
        PREFERENCE_GRANT_GAIN_KEY = resources.getString(R.string.grantgain_select_pref_slider)

        // Incoming Call speaker volume
        PREFERENCE_INCOMING_GAIN_KEY = resources.getString(R.string.incominggain_select_pref_slider)

        // Private Call speaker volume
        PREFERENCE_PRIVATE_CALL_GAIN_KEY =
            resources.getString(R.string.privatecallgain_select_pref_slider)

        // Error speaker volume
        PREFERENCE_ERROR_GAIN_KEY = resources.getString(R.string.error_select_pref_slider)

        //Server Connection
        PREFERENCE_SERVER_CONNECTION_KEY =
            resources.getString(R.string.server_connection_gain_preference)

        PREFERENCE_SERVER_CONNECTED_GAIN_KEY =
            resources.getString(R.string.server_connected_pref_slider)

        PREFERENCE_SERVER_DISCONNECTED_GAIN_KEY =
            resources.getString(R.string.server_disconnected_pref_slider)

        // Vibration
        PREFERENCE_ERROR_VIBRATE_KEY = resources.getString(R.string.error_vibrate_pref)

        // Group Call Notification
        PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY =
            resources.getString(R.string.groupcallnotification_select_pref)

        // Private Call Notification
        PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY =
            resources.getString(R.string.privatecallnotification_select_pref)

        // Text Message Notification
        PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY =
            resources.getString(R.string.textmessagenotification_select_pref)

        // Group Message
        PREFERENCE_GROUP_MESSAGES_KEY =
            resources.getString(R.string.category_group_messages_slider)
        // The group and private message keys are stored as PREFERENCE_ properties although their
        // resources are named category_…; they are distinct from CATEGORY_GROUP_MESSAGES_KEY and
        // CATEGORY_PRIVATE_MESSAGES_KEY, which read the _pref variants.
        PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY =
            resources.getString(R.string.category_group_messages_vibrate_pref)

        // Private Message
        PREFERENCE_PRIVATE_MESSAGES_KEY =
            resources.getString(R.string.category_private_messages_slider)
        PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY =
            resources.getString(R.string.category_private_messages_vibrate_pref)


        // The four emergency events, initiated, duration, call and cleared, each get a gain key
        // from a _slider resource and a vibrate key from a _vibrate_pref resource, matching the
        // four emergency CATEGORY_ keys above.
        PREFERENCE_EMERGENCY_INITIATED_GAIN_KEY =
            resources.getString(R.string.emergency_initiated_slider)
        PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY =
            resources.getString(R.string.emergency_initiated_vibrate_pref)

        PREFERENCE_EMERGENCY_DURATION_GAIN_KEY =
            resources.getString(R.string.emergency_duration_slider)
        PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY =
            resources.getString(R.string.emergency_duration_vibrate_pref)

        PREFERENCE_EMERGENCY_CALL_GAIN_KEY = resources.getString(R.string.emergency_call_slider)
        PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY =
            resources.getString(R.string.emergency_call_vibrate_pref)

        PREFERENCE_EMERGENCY_CLEARED_GAIN_KEY = resources.getString(R.string.emergency_cleared_slider)
        PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY =
            resources.getString(R.string.emergency_cleared_vibrate_pref)

        // The channel selected group loads five keys: gain, vibrate, notification, _TTS_ and _TTS_
        // gain. The notification key reads a resource named with _category, though it is kept as a
        // PREFERENCE_ property.
        PREFERENCE_CHANNEL_SELECTED_GAIN_KEY = resources.getString(R.string.channel_selected_slider)
        PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY =
            resources.getString(R.string.channel_selected_vibrate_pref)
        PREFERENCE_CHANNEL_SELECTED_NOTIFICATION_KEY =
            resources.getString(R.string.channel_selected_category)
        PREFERENCE_CHANNEL_SELECTED_TTS_KEY =
            resources.getString(R.string.channel_selected_tts_category)
        PREFERENCE_CHANNEL_SELECTED_TTS_GAIN_KEY =
            resources.getString(R.string.channel_selected_tts_slider)

        // Miscellaneous
        PREFERENCE_ORIENTATION_KEY = resources.getString(R.string.screenorientation_select_pref)
        PREFERENCE_KEYBOARD_KEY = resources.getString(R.string.keyboard_select_pref)
        PREFERENCE_ALLOW_BIOMETRICS_KEY =
            resources.getString(R.string.allow_biometric_authentication_pref)
    }

    /**
     * Every property is a lateinit var String, so it has no value until an instance is constructed
     * and reading it earlier throws UninitializedPropertyAccessException. Because each is a public
     * var, any code can also reassign it. The companion is shared by all instances, so there is
     * one set of keys for the whole class.
     */
    companion object {
        // preference screen categories
        lateinit var CATEGORY_TALKGROUP_KEY: String
        lateinit var CATEGORY_ACCESSORIES_KEY: String
        lateinit var CATEGORY_LOCATION_KEY: String
        lateinit var CATEGORY_ALERTS_KEY: String
        lateinit var CATEGORY_GRANT_KEY: String
        lateinit var CATEGORY_INCOMING_GROUP_CALL_KEY: String
        lateinit var CATEGORY_PRIVATE_CALL_KEY: String
        lateinit var CATEGORY_ERROR_KEY: String
        lateinit var CATEGORY_NOTIFICATIONS_KEY: String
        lateinit var CATEGORY_SERVER_CONNECTED_KEY: String
        lateinit var CATEGORY_SERVER_DISCONNECTED_KEY: String
        lateinit var CATEGORY_MAP_KEY: String
        lateinit var CATEGORY_GROUP_MESSAGES_KEY: String
        lateinit var CATEGORY_PRIVATE_MESSAGES_KEY: String
        lateinit var CATEGORY_MISCELLANEOUS_KEY: String
        lateinit var CATEGORY_EMERGENCY_INITIATED_KEY: String
        lateinit var CATEGORY_EMERGENCY_DURATION_KEY: String
        lateinit var CATEGORY_EMERGENCY_CALL_KEY: String
        lateinit var CATEGORY_EMERGENCY_CLEARED_KEY: String
        lateinit var CATEGORY_EMERGENCY_KEY: String
        // Miscellaneous and additional audio preferences
        lateinit var PREFERENCE_PROFILE_KEY: String
        lateinit var PREFERENCE_PROFILE_SELECTION_KEY: String
        lateinit var PREFERENCE_TALKGROUP_KEY: String
        lateinit var PREFERENCE_AUDIO_ROUTING_KEY: String
        lateinit var PREFERENCE_AUDIO_ROUTING_SELECTION_KEY: String
        lateinit var PREFERENCE_ADDITIONAL_GAIN_KEY: String
        lateinit var PREFERENCE_ADDITIONAL_GAIN_SELECTION_KEY: String

        /**
         * These are filled in initializeConstants right after the emergency categories, not
         * together with the other keys of this group.
         */
        lateinit var PREFERENCE_EMERGENCY_DESCRIPTION_KEY: String
        lateinit var PREFERENCE_EMERGENCY_GROUP_SELECT_KEY: String
        lateinit var PREFERENCE_EMERGENCY_GROUP_LIST_KEY: String

        // Location sharing
        lateinit var PREFERENCE_LOCATION_KEY: String
        lateinit var PREFERENCE_LOCATION_SELECTION_KEY: String

        // Map type
        lateinit var PREFERENCE_MAP_TYPE_KEY: String
        lateinit var PREFERENCE_MAP_TYPE_SELECTION_KEY: String
        // Traffic overlay on map
        lateinit var PREFERENCE_TRAFFIC_OVERLAY_KEY: String

        // Accessory
        lateinit var PREFERENCE_BLUETOOTH_KEY: String
        lateinit var PREFERENCE_WIRED_HEADSET_KEY: String

        // Alerts
        lateinit var PREFERENCE_ALERTS_KEY: String
        lateinit var PREFERENCE_MESSAGES_ALERTS_KEY: String
        lateinit var PREFERENCE_EMERGENCY_ALERTS_KEY: String
        lateinit var PREFERENCE_INCOMING_VIBRATE_KEY: String
        lateinit var PREFERENCE_PRIVATE_CALL_VIBRATE_KEY: String
        lateinit var PREFERENCE_CHANNEL_SELECTED_KEY: String
        /**
         * This is loaded in initializeConstants just after the map keys, not among the alert keys
         * it is declared with.
         */
        lateinit var PREFERENCE_ENABLE_CHANNEL_SELECT: String

        // Grant speaker volume
        lateinit var PREFERENCE_GRANT_GAIN_KEY: String

        // Incoming Call speaker volume
        lateinit var PREFERENCE_INCOMING_GAIN_KEY: String

        // Private Call speaker volume
        lateinit var PREFERENCE_PRIVATE_CALL_GAIN_KEY: String

        // Error speaker volume
        lateinit var PREFERENCE_ERROR_GAIN_KEY: String

        //Server Connection
        lateinit var PREFERENCE_SERVER_CONNECTION_KEY: String
        /**
         * Together with PREFERENCE_SERVER_CONNECTION_KEY these make three server connection keys;
         * the two gain keys come from _slider resources.
         */
        lateinit var PREFERENCE_SERVER_CONNECTED_GAIN_KEY: String
        lateinit var PREFERENCE_SERVER_DISCONNECTED_GAIN_KEY: String

        // Vibration
        lateinit var PREFERENCE_ERROR_VIBRATE_KEY: String

        // Group Call Notification
        lateinit var PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY: String

        // Private Call Notification
        lateinit var PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY: String

        // Text Message Notification
        lateinit var PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY: String

        // Group Messages Settings
        lateinit var PREFERENCE_GROUP_MESSAGES_KEY: String
        lateinit var PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY: String

        // Private Messages Settings
        lateinit var PREFERENCE_PRIVATE_MESSAGES_KEY: String
        lateinit var PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY: String

        /**
         * Each emergency event has a GAIN key and a VIBRATE key, paired with the
         * CATEGORY_EMERGENCY_ key of the same event name.
         */
        lateinit var PREFERENCE_EMERGENCY_INITIATED_GAIN_KEY: String
        lateinit var PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY: String

        lateinit var PREFERENCE_EMERGENCY_DURATION_GAIN_KEY: String
        lateinit var PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY: String

        lateinit var PREFERENCE_EMERGENCY_CALL_GAIN_KEY: String
        lateinit var PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY: String

        lateinit var PREFERENCE_EMERGENCY_CLEARED_GAIN_KEY: String
        lateinit var PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY: String

        lateinit var PREFERENCE_CHANNEL_SELECTED_GAIN_KEY: String
        lateinit var PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY: String

        lateinit var PREFERENCE_CHANNEL_SELECTED_NOTIFICATION_KEY: String

        lateinit var PREFERENCE_CHANNEL_SELECTED_TTS_KEY: String
        lateinit var PREFERENCE_CHANNEL_SELECTED_TTS_GAIN_KEY: String

        // Miscellaneous
        lateinit var PREFERENCE_ORIENTATION_KEY: String
        lateinit var PREFERENCE_KEYBOARD_KEY: String
        /**
         * To add a key, declare it here and also assign it in initializeConstants; a declaration
         * alone compiles but fails at runtime on first read.
         */
        lateinit var PREFERENCE_ALLOW_BIOMETRICS_KEY: String
    }
}
