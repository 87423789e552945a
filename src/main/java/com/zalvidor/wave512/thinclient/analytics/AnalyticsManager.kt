/*
 * Turns user actions, settings changes, timings and counters into analytics events for an
 * Analytics instance. Every event ends in analytics.trackEvent, either through one of the two
 * sendAnalyticsEvent overloads or through sendScreenName; each builds a one-entry map and pairs it
 * with a category. Reporting follows the isAnalyticsEnabled preference, applied once at
 * construction and again whenever that flow emits. State persists between calls: last-reported
 * gains suppress repeat events, wall-clock start timestamps time the session and location sharing,
 * and counters build up until processSignout reports and zeroes them. A nested SessionManager
 * listener times how long latency stays high while signed in and reports that share of the session
 * at sign-out.
 */
package com.zalvidor.wave512.thinclient.analytics

import android.text.TextUtils
import com.zalvidor.wave512.common.MonotonicClock
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.util.WaveUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Analytics Manager. This class is to manage all the log analytics messages we send.
 * Please use the public methods available to control when the logs are sent and avoid using the base functions
 */
class AnalyticsManager(
    analytics: Analytics,
    preferences: WSDKPreferences,
    sessionManager: SessionManager,
    connectionQoS: ConnectionQoS,
    clock: MonotonicClock,
    private val preferenceProvider: PreferenceProvider
) {
    companion object {
        private const val PARAM_ACTION = "Action"
        private const val PARAM_SCREEN = "Screen"
        private const val PARAM_DIMENSION = "Dimension"
        /**
         * Public, unlike most constants here; sendHighLatencyStatistics uses it as the action for
         * the percentage event.
         */
        const val ACTION_HIGH_LATENCY_PERCENTAGE = "High latency percentage of session"
        private const val BLUETOOTH_DEVICE_NAME_UNKNOWN = "Unknown"

        private const val CATEGORY_AUDIO = "Audio"
        private const val CATEGORY_DEVICES = "Devices"
        const val CATEGORY_DURATIONS = "Durations"
        private const val CATEGORY_EMERGENCY = "Emergency"
        private const val CATEGORY_ERRORS = "Errors"
        private const val CATEGORY_NOTIFICATION = "Notification"
        private const val CATEGORY_SCREEN = "Screen"
        private const val CATEGORY_SELECTION = "Selection"
        private const val CATEGORY_SERVER = "Server"
        private const val CATEGORY_SERVER_SWITCHES = "Server Switches"
        private const val CATEGORY_SETTINGS = "Settings"
        private const val CATEGORY_TEXT_MESSAGING = "Text Messaging"
        private const val CATEGORY_PROFILES = "Profiles"
        private const val CATEGORY_TALK_GROUPS = "TalkGroups"

        // duration tracking disabled
        private const val DURATION_TRACKING_DISABLED = 0L

        // duration tracked shorter than threshold, it will not be displayed
        private val DURATION_DISPLAY_THRESHOLD: Long = TimeUnit.SECONDS.toMillis(1)

        // Interval shorter than threshold, it will not be displayed
        private val LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD: Long = TimeUnit.SECONDS.toMillis(0)
    }

    /**
     * Each value maps to one label under the "Enable Emergency Vibration" or "Disable Emergency
     * Vibration" action in the Settings category.
     */
    enum class EmergencyVibration {
        INITIATED_OR_RECEIVED,
        DURATION,
        INCOMING_CALL,
        CLEARED
    }

    /**
     * Each value maps to one human-readable label, sent under the "ESRI Error" action in the
     * Errors category.
     */
    enum class ESRIError {
        InvalidCredentials,
        InvalidPortalLicense,
        MalformedURL,
        InsecureConnection,
        SlowNetwork,
        ConnectionTimedOut,
        FailedToLoad,
        PermissionDenied,
        UserDisabled
    }

    private val analytics: Analytics
    private val preferences : WSDKPreferences
    /**
     * These hold the gain last reported, not the current setting. They start at 0, so a first call
     * that reads 0 from preferences sends nothing.
     */
    private var additionalGrantGain: Int = 0
    private var additionalIncomingGroupCallGain: Int = 0
    private var additionalPrivateCallGain: Int = 0
    private var additionalErrorGain: Int = 0
    
    // Emergency gain values for duplicate prevention
    private var emergencyInitiatedSoundGain: Int = 0
    private var emergencyDurationSoundGain: Int = 0
    private var emergencyIncomingCallSoundGain: Int = 0
    private var emergencyClearedSoundGain: Int = 0

    /**
     * Despite the name, this holds the wall-clock start time set by resetSessionDuration. The
     * duration is computed only when sendSessionDuration runs.
     */
    private var sessionDuration = 0L // zero disables tracking
    private var locationSharingDuration = 0L // zero disables tracking (value is location sharing start timestamp)

    /**
     * Holds the wall-clock time the current location sharing interval began. It is restarted
     * together with locationSharingDuration or on its own by resetLocationSharingIntervalDuration.
     */
    private var locationSharingIntervalDuration = 0L // zero disables tracking

    /**
     * These counters only accumulate between sign-outs. processSignout reports each one and sets
     * it back to zero.
     */
    private var groupTextMessageCount = 0L
    private var privateTextMessageCount = 0L
    private var profileChangeCount = 0
    private var talkGroupActivationChangedCount = 0
    private var audioRoutingChangedCount = 0

    init {
        this.analytics = analytics
        this.preferences = preferences
        Log.i("AnalyticsManager()")
        // The tracker reports back through the private sendHighLatencyStatistics, so it needs this
        // instance and gets the monotonic clock for its timings.
        sessionManager.addListener(HighLatencyStatisticsTracker(this, connectionQoS, clock))
        // Applies the current preference at once, so the Analytics instance is in the right state
        // before the coroutine below starts collecting.
        toggleAnalytics(preferenceProvider.isAnalyticsEnabled.value)

        // Runs on the main dispatcher. Each later change of the preference reaches
        // toggleAnalytics, and from there analytics.setEnabled.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            preferenceProvider.isAnalyticsEnabled.collect {
                toggleAnalytics(it)
            }
        }
    }

    /**
     * Reads the preference, not the Analytics instance, so the result can differ briefly from what
     * toggleAnalytics last applied.
     */
    fun isEnabled(): Boolean {
        return preferenceProvider.isAnalyticsEnabled.value
    }

    /**
     * Toggle analytics
     *
     * @param on True analytics will be reported.
     */
    private fun toggleAnalytics(on: Boolean) {
        Log.i("Analytics enabled: $on")
        analytics.setEnabled(on)
    }

    /**
     * Base analytics send method. Every other analytics method should use this method
     *
     * @param category Category of the log.
     * @param action Type of event.
     */
    private fun sendAnalyticsEvent(category: String, action: String) {
        // The action is stored as the value under the fixed key "Action". The public overload
        // below stores it differently.
        Log.i("sendAnalyticsEvent($category, $action)")
        val dimension = HashMap<String, String>()
        dimension[PARAM_ACTION] = action

        // send the event
        analytics.trackEvent(category, dimension)
    }

    /**
     * Base analytics send method. Every other analytics method should use this method
     *
     * @param category Category of the log.
     * @param action Type of event.
     * @param label Event label
     */
    fun sendAnalyticsEvent(category: String, action: String, label: String) {
        Log.i("sendAnalyticsEvent($category, $action, $label)")
        val dimension = HashMap<String, String>()
        // Here the action itself becomes the map key and the label its value. For example
        // ("Audio", "Grant Audio Gain", "11-20") sends {"Grant Audio Gain" = "11-20"} under
        // category "Audio".
        dimension[action] = label

        // send the event
        analytics.trackEvent(category, dimension)
    }

    /**
     * Send analytics screen name view method.
     *
     * @param screenName Visible screen
     */
    fun sendScreenName(screenName: String) {
        Log.i("sendScreenName($screenName)")
        val dimension = HashMap<String, String>()
        // Screen views always use the fixed key "Screen" and the category "Screen", whatever the
        // caller passes.
        dimension[PARAM_SCREEN] = screenName

        // send the event
        analytics.trackEvent(CATEGORY_SCREEN, dimension)
    }

    //Main Activity Screens
    fun sendLoginVisible() {
        sendScreenName("Login")
    }

    fun sendAboutSettingsVisible(){
        sendScreenName("About")
    }

    fun sendApplicationSettingsVisible() {
        sendScreenName("Settings")
    }

    fun sendGroupsVisible() {
        sendScreenName("Talk Groups")
    }

    fun sendMessagesVisible() {
        sendScreenName("Messages")
    }

    fun sendRecentsVisible() {
        sendScreenName("Recents")
    }

    fun sendContactsVisible() {
        sendScreenName("Contacts")
    }

    fun sendMapVisible() {
        sendScreenName("Map")
    }

    //Group Activity Screens
    fun sendGroupMembersVisible() {
        sendScreenName("Members")
    }

    //Private Call Screens
    fun sendPrivateCallVisible() {
        sendScreenName("Private Call")
    }

    //Connecting
    fun sendConnecetingVisible() {
        sendScreenName("Connecting")
    }

    //Screen interaction
    fun sendMuteAllSelected() {
        sendAnalyticsEvent(CATEGORY_SELECTION, "Mute All Selected")
    }

    fun sendFeedbackSelected() {
        sendAnalyticsEvent(CATEGORY_SELECTION, "Send Feedback Selected")
    }

    fun sendSoundOptionsSettingsOpened() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "PTT Alerts Option Selected")
    }

    //Bluetooth
    fun sendBluetoothDevice(deviceName: String?) {
        // A null device name is reported as "Unknown". An empty string is sent as it is.
        sendAnalyticsEvent(CATEGORY_DEVICES, "Bluetooth Device Paired", deviceName?: BLUETOOTH_DEVICE_NAME_UNKNOWN)
    }

    fun sendBluetoothEnabled() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Bluetooth Enabled")
    }

    //Biometrics
    fun sendBiometricsEnabled(){
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Biometric Login Enabled")
    }

    //Rate App
    fun sendRateThisAppSelected(){
        sendAnalyticsEvent(CATEGORY_SETTINGS,"Rate This Application Selected")
    }
    
    //Location Sharing
    fun sendLocationSharingEnabled(){
        sendAnalyticsEvent(CATEGORY_SETTINGS,"Location Sharing Enabled")
    }

    fun sendDeviceLoggedIn(device: String) {
        // TextUtils.isEmpty is true for both null and "", and either one is reported as "No Device
        // Information".
        sendAnalyticsEvent(CATEGORY_DEVICES, "Broadband Devices", if (TextUtils.isEmpty(device))"No Device Information" else device)
    }

    // Audio Gain
    fun sendAdditionalAudioGainEnabled() {
        sendAnalyticsEvent(CATEGORY_AUDIO, "Additional Audio Gain Enabled")
    }

    fun onAdditionalAudioGainSelected(gain: Int) {
        // Gains fall into 500-wide buckets. For example 750 is reported as "501-1000" and 0 as
        // "0".
        sendAnalyticsEvent(CATEGORY_AUDIO, "Additional Audio Gain", getAudioGainRangeString(gain))     
    }

    fun sendDisableHeadsetForPTT() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Headset Selected")
    }

    fun sendEnableHeadsetForPTT() {
        // Turning the headset back on is reported as un-selecting the "Disable Headset" option, so
        // both directions share one naming scheme.
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Headset Un-Selected")
    }

    fun sendAdditionalGrantGain() {
        // An event goes out only when the stored setting differs from the value last reported. For
        // example, stored 15 after last 0 records 15 and sends "11-20"; a second call while the
        // setting is still 15 sends nothing.
        if (additionalGrantGain != preferences.getGrantSoundGain()) {
            additionalGrantGain = preferences.getGrantSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Grant Audio Gain", getSoundGainRangeString(additionalGrantGain))
        }
    }

    fun sendAdditionalIncomingGroupCallGain() {
        if (additionalIncomingGroupCallGain != preferences.getGroupCallIncomingGain()) {
            additionalIncomingGroupCallGain = preferences.getGroupCallIncomingGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Incoming Group Call Audio Gain", getSoundGainRangeString(additionalIncomingGroupCallGain))
        }
    }

    fun sendAdditionalPrivateCallGain() {
        if (additionalPrivateCallGain != preferences.getPrivateCallRingGain()) {
            additionalPrivateCallGain = preferences.getPrivateCallRingGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Private Call Audio Gain", getSoundGainRangeString(additionalPrivateCallGain))
        }
    }

    fun sendAdditionalErrorGain() {
        if (additionalErrorGain != preferences.getErrorSoundGain()) {
            additionalErrorGain = preferences.getErrorSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Error Sound Audio Gain", getSoundGainRangeString(additionalErrorGain))
        }
    }

    //Notifications
    fun enableGroupCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Group Call Notifications")
    }

    fun disableGroupCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Group Call Notifications")
    }

    fun enablePrivateCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS,"Enable Private Call Notifications")
    }

    fun disablePrivateCallNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS,"Disable Private Call Notifications")
    }

    fun enableTextMessageNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Text Message Notifications")
    }

    fun disableTextMessageNotifications() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Text Message Notifications")
    }

    fun sendEnableVibrateForGroupCall() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Group Call Vibrate Enabled")
    }

    fun sendEnableVibrateForPrivateCall() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Private Call Vibrate Enabled")
    }

    fun sendEnableVibrateForErrors() {
        sendAnalyticsEvent(CATEGORY_SETTINGS, "Errors Vibrate Enabled")
    }

    //Errors
    fun sendBluetoothDeviceFailure(deviceName: String?) {
        sendAnalyticsEvent(CATEGORY_DEVICES, "Bluetooth Device Failed Pairing", deviceName?: BLUETOOTH_DEVICE_NAME_UNKNOWN)
    }

    fun sendLoginFailure(category: String) {
        // An empty failure category is dropped, with no event sent.
        if (category.isNotEmpty()) {
            sendAnalyticsEvent(CATEGORY_ERRORS,"Login Failures", category)
        }
    }

    fun sendTooManyGroupsSelected() {
        sendAnalyticsEvent(CATEGORY_ERRORS, "Too Many Talk Groups Selected")
    }

    fun sendLocationSharingError() {
        sendAnalyticsEvent(CATEGORY_ERRORS,"Location Services Not Enabled")
    }

    fun sendPrivateCallFailed() {
        sendAnalyticsEvent(CATEGORY_ERRORS, "Private Call Failed")
    }

    //Server switches
    fun sendAuthorizedUse(accepted: Boolean) {
        // The decision is sent as the label "accepted" or "declined" under one action.
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES,"Authorized Use Required", if(accepted) "accepted" else "declined")
    }

    fun sendLocatoinSharingDisabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "Location Sharing Disabled")
    }

    fun sendSecureSignInEnabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES, "Secure Sign In Fields Enabled")
    }

    //Duration
    fun sendSessionDuration() {
        // The elapsed time is the current wall-clock time minus the start stored by
        // resetSessionDuration. Setting the field back to 0 afterwards means a second call sends
        // nothing until tracking is restarted.
        if (sessionDuration != DURATION_TRACKING_DISABLED) {
            val strSessionDuration = WaveUtils.convertMSToAnalyticsDuration(System.currentTimeMillis() - sessionDuration)
            Log.i("sendSessionDuration() = $strSessionDuration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Session Duration", strSessionDuration)
            sessionDuration = DURATION_TRACKING_DISABLED
        }
    }

    fun resetSessionDuration() {
        // The start is set only when tracking is off, so repeated calls keep the earliest start
        // rather than moving it forward.
        if (sessionDuration == DURATION_TRACKING_DISABLED)
            sessionDuration = System.currentTimeMillis()
    } 

    fun sendLocationSharingDuration() {
        // Send duration
        if (locationSharingDuration != DURATION_TRACKING_DISABLED) {
            // The result is elapsed milliseconds since sharing started. Anything under one second
            // is dropped: for example 600 ms sends nothing, yet tracking still restarts at the end
            // of this method.
            val duration = System.currentTimeMillis() - locationSharingDuration
            if (duration >= DURATION_DISPLAY_THRESHOLD) {
                val durationStr = WaveUtils.convertMSToAnalyticsDuration(duration)
                Log.i("sendLocationSharingDuration() = $durationStr")
                sendAnalyticsEvent(CATEGORY_DURATIONS, "Location Sharing Duration", durationStr)
                // The interval preference is divided by 1000, with integer division, before being
                // passed on. For example 30000 becomes 30 and 1500 becomes 1. It is sent only when
                // the sharing duration itself passed the threshold.
                sendLocationSharingIntervalDuration(preferenceProvider.locationSharingIntervalMs.value.toLong() / 1000)
            }
        }
        // Runs whether or not anything was sent. It restarts tracking if sharing is still enabled
        // and turns it off otherwise.
        resetLocationSharingDuration()
    }

    fun resetLocationSharingDuration() {
        // Reset duration, duration tracking will be active only if location sharing is enabled
        locationSharingDuration = if (preferenceProvider.locationSharingEnabled.value) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
        locationSharingIntervalDuration = if (preferenceProvider.locationSharingEnabled.value) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
    }


    fun sendLocationSharingIntervalDuration(locationSharingInterval: Long) {
        // Send duration
        if (locationSharingIntervalDuration != DURATION_TRACKING_DISABLED) {
            val duration = System.currentTimeMillis() - locationSharingIntervalDuration
            // With an interval threshold of zero, any interval that is not negative passes, so in
            // practice only the elapsed duration is filtered.
            if (duration >= DURATION_DISPLAY_THRESHOLD && locationSharingInterval >= LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD) {
                val durationSeconds = String.format(Locale.getDefault(), "%d", locationSharingInterval) // in seconds
                val durationInMS = String.format(Locale.getDefault(), "%d", duration) // duration in ms
                Log.i("sendLocationSharingIntervalDuration() sharingInterval = $durationSeconds, DurationInSeconds = $durationInMS")
                // The label is the configured interval in seconds. The elapsed interval time
                // appears only in the log line above.
                sendAnalyticsEvent(CATEGORY_DURATIONS, "Location Sharing Interval Duration", durationSeconds)
            }
        }
        // Always restarts or disables interval timing, whether an event was sent or not.
        resetLocationSharingIntervalDuration()
    }

    fun resetLocationSharingIntervalDuration() {
        // enable tracking only if location sharing is enabled
        locationSharingIntervalDuration = if (preferenceProvider.locationSharingEnabled.value) System.currentTimeMillis() else DURATION_TRACKING_DISABLED
    }

    fun sendGroupCallPTTDuration(duration: Long) {
        // Push-to-talk durations under one second are not reported. The value is in milliseconds,
        // converted to text by WaveUtils.
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            val durationStr = WaveUtils.convertMSToAnalyticsDuration(duration)
            Log.i("sendGroupCallPTTDuration() = $duration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Group Call PTT Duration", durationStr)
        }
    }

    fun sendPrivateCallDuration(duration: Long) {
        // Same one-second cut-off as group call PTT durations. The argument is the elapsed
        // milliseconds of the call.
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            val durationStr = WaveUtils.convertMSToAnalyticsDuration(duration)
            Log.i("sendPrivateCallDuration() = $duration")
            sendAnalyticsEvent(CATEGORY_DURATIONS, "Private Call Duration", durationStr)
        }
    }

    fun sendESRIEnabled() {
        sendAnalyticsEvent(CATEGORY_SERVER_SWITCHES,"ESRI Mapping Enabled")
    }

    fun sendESRIError(error: ESRIError) {
        when(error){
            ESRIError.InvalidCredentials -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Invalid Credentials")
            ESRIError.InvalidPortalLicense -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Invalid Portal License")
            ESRIError.MalformedURL -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Malformed URL")
            ESRIError.InsecureConnection -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Insecure Connection")
            ESRIError.SlowNetwork -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Slow Network")
            ESRIError.ConnectionTimedOut -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Connection Timed Out")
            ESRIError.FailedToLoad -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Failed to Load Map")
            ESRIError.PermissionDenied -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "Permission Denied")
            ESRIError.UserDisabled -> sendAnalyticsEvent(CATEGORY_ERRORS, "ESRI Error", "User Disabled")
            else -> {}
        }
    }

    //--------------------------// Emergency //------------------------------

    fun sendEmergencyInitiating() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiating")
    }

    fun sendEmergencyCancelled(){
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Cancelled")
    }

    fun sendEmergencyVibrationEnabled(type : EmergencyVibration) {
        when (type) {
            EmergencyVibration.INITIATED_OR_RECEIVED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Initiated or Received")
            EmergencyVibration.DURATION -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Duration")
            EmergencyVibration.INCOMING_CALL -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Incoming Emergency Call")
            EmergencyVibration.CLEARED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Enable Emergency Vibration", "Emergency Cleared")
            else -> {}
        }
    }

    fun sendEmergencyVibrationDisabled(type : EmergencyVibration) {
        when (type) {
            EmergencyVibration.INITIATED_OR_RECEIVED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Initiated or Received")
            EmergencyVibration.DURATION -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Duration")
            EmergencyVibration.INCOMING_CALL -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Incoming Emergency Call")
            EmergencyVibration.CLEARED -> sendAnalyticsEvent(CATEGORY_SETTINGS, "Disable Emergency Vibration", "Emergency Cleared")
            else -> {}
        }
    }

    fun sendEmergencyInitiatedLocal() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated")
    }

    fun sendEmergencyPTT() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT")
    }

    // Emergency Gain Methods
    fun sendEmergencyAudioInitiatedOrReceived() {
        // Same change-only rule as the other gain methods. The stored value is updated before
        // sending, so the same setting is reported only once.
        if (emergencyInitiatedSoundGain != preferences.getEmergencyInitiatedSoundGain()) {
            emergencyInitiatedSoundGain = preferences.getEmergencyInitiatedSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Initiated or Received", getSoundGainRangeString(emergencyInitiatedSoundGain))
        }
    }

    fun sendEmergencyAudioDuration() {
        if (emergencyDurationSoundGain != preferences.getEmergencyDurationSoundGain()) {
            emergencyDurationSoundGain = preferences.getEmergencyDurationSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Duration", getSoundGainRangeString(emergencyDurationSoundGain))
        }
    }

    fun sendEmergencyAudioIncomingCall() {
        if (emergencyIncomingCallSoundGain != preferences.getEmergencyCallSoundGain()) {
            emergencyIncomingCallSoundGain = preferences.getEmergencyCallSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Incoming Emergency Call", getSoundGainRangeString(emergencyIncomingCallSoundGain))
        }
    }

    fun sendEmergencyAudioCleared() {
        if (emergencyClearedSoundGain != preferences.getEmergencyClearedSoundGain()) {
            emergencyClearedSoundGain = preferences.getEmergencyClearedSoundGain()
            sendAnalyticsEvent(CATEGORY_AUDIO, "Emergency Cleared", getSoundGainRangeString(emergencyClearedSoundGain))
        }
    }

    fun sendEmergencyNotificationRemote() {
        sendAnalyticsEvent(CATEGORY_NOTIFICATION, "Emergency Notification Selected Remote")
    }

    fun sendEmergencyNotificationCleared() {
        sendAnalyticsEvent(CATEGORY_NOTIFICATION, "Emergency Notification Cleared")
    }

    fun sendEmergencyCleared() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Cleared")
    }

    fun sendEmergencyPTTOnNonEmergencyTG() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT on Non-Emergency TalkGroup")
    }

    fun sendEmergencyOnMapInitiator() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated View Map Screen")
    }

    fun sendEmergencyOnMapReceiver() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Received View Map Screen")
    }

    fun sendEmergencyTextGroup() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated Text Message Group Text")
    }

    fun sendEmergencyTextPrivate() {
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency Initiated Text Message Private Text")
    }

    fun sendEmergencyPTTDuration(duration: Long) {
        // Unlike group and private call durations, emergency durations have no minimum, so even
        // very short ones are sent.
        val strDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
        Log.i("sendEmergencyPTTDuration() = $duration")
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency PTT Duration", strDuration)
    }

    fun sendEmergencyStateDuration(duration: Long) {
        val strDuration = WaveUtils.convertMSToAnalyticsDuration(duration)
        Log.i("sendEmergencyStateDuration() = $duration")
        sendAnalyticsEvent(CATEGORY_EMERGENCY, "Emergency State Duration", strDuration)
    }

    private fun sendHighLatencyStatistics(sessionDuration: Long, highLatencyDuration: Long) {
        // The check on sessionDuration avoids dividing by zero. For example, 30000 of high latency
        // over a 120000 session gives 25.0, rounded to "25%".
        if (sessionDuration > 0) {
            sendAnalyticsEvent(CATEGORY_DURATIONS, ACTION_HIGH_LATENCY_PERCENTAGE, "${(highLatencyDuration.toFloat() / sessionDuration.toFloat() * 100).roundToLong()}%")
        }
    }

    /**
     * Log the Server Version String.
     *
     * @param version Version retrieved from server
     */
    fun sendServerVersion(version: VersionString?) {
        // A null version is ignored. Otherwise the version's asString form is both logged and
        // sent.
        if (version != null) {
            Log.i("sendServerVersion() = ${version.asString()}")
            sendAnalyticsEvent(CATEGORY_SERVER, "Server Versions", version.asString())
        }
    }

    fun textMessageSent(size: Int, isPrivate: Boolean) {
        // Increment the count before logging
        incrementTextMessageSent(isPrivate)
        // The counts are logged after the increment, so the entry includes this message.
        Log.d("textMessageSent(G#=$groupTextMessageCount, P#=$privateTextMessageCount, Chars=$size)")
        // Only the size bucket goes out per message; the per-type counts are sent in bulk by
        // processSignout.
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Text Message Size", getSizeString(size))
    }

    private fun incrementTextMessageSent(isPrivate: Boolean) {
        if (isPrivate) {
            ++privateTextMessageCount
        } else {
            ++groupTextMessageCount
        }
    }

    //-----------------------------------------------------------------------------
    // Any work not sent directly to Analytics that needs to be done upon
    // shutting down, should be handled by this method.
    // Only static counters are processed here. Timers and gain settings
    // get logged when each state change is made.
    fun processSignout() {
        // Five events are always sent, even when a counter is zero. Each counter is cleared right
        // after its event, so a second call reports zeros.
        Log.d("processSignout(G#=$groupTextMessageCount, P#=$privateTextMessageCount)")
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Group Texts Sent", groupTextMessageCount.toString())
        groupTextMessageCount = 0L
        sendAnalyticsEvent(CATEGORY_TEXT_MESSAGING, "Private Texts Sent", privateTextMessageCount.toString())
        privateTextMessageCount = 0L
        sendAnalyticsEvent(CATEGORY_PROFILES, "Profile Changes Attempted", profileChangeCount.toString())
        profileChangeCount = 0
        sendAnalyticsEvent(CATEGORY_TALK_GROUPS, "TalkGroup Activation State Modified", talkGroupActivationChangedCount.toString())
        talkGroupActivationChangedCount = 0
        sendAnalyticsEvent(CATEGORY_AUDIO, "Audio Routing Modified", audioRoutingChangedCount.toString())
        audioRoutingChangedCount = 0
    }

    //-----------------------------------------------------------------------------
    // When user selects profile change, increment the counter.
    fun onProfileChangeSelected() {
        profileChangeCount++
    }

    //-----------------------------------------------------------------------------
    // When user selects talk group for Activation, increment the counter.
    fun onTalkGroupActivationModified() {
        talkGroupActivationChangedCount++
    }

    //-----------------------------------------------------------------------------
    // When the audio routing changes, increment the counter.
    fun onAudioRoutingChanged() {
        audioRoutingChangedCount++
    }

    /**
     * Integer division picks the bucket start. For 500, (499/500)*500 = 0 gives "1-500"; for 501,
     * (500/500)*500 = 500 gives "501-1000".
     */
    private fun getAudioGainRangeString(gain: Int): String {
        if (gain == 0) {
            return "0"
        }
        val bucket = ((gain - 1) / 500) * 500

        return (bucket + 1).toString() + "-" + (bucket + 500)
    }

    private fun getSizeString(size:Int): String {
        // Buckets are uneven: 10 wide up to 30, then 20 and 25 wide. Any size above 100, and any
        // negative size, gives "101+".
        return when (size) {
            0 -> "0"
            in 1..10 -> "1-10"
            in 11..20 -> "11-20"
            in 21..30 -> "21-30"
            in 31..50 -> "31-50"
            in 51..75 -> "51-75"
            in 76..100 -> "76-100"
            else -> "101+"
        }
    }

    private fun getSoundGainRangeString(size:Int): String {
        // Ten-wide buckets from 1 to 100. Zero is its own bucket, and anything else, negatives
        // included, gives "101+".
        return when (size) {
            0 -> "0"
            in 1..10 -> "1-10"
            in 11..20 -> "11-20"
            in 21..30 -> "21-30"
            in 31..40 -> "31-40"
            in 41..50 -> "41-50"
            in 51..60 -> "51-60"
            in 61..70 -> "61-70"
            in 71..80 -> "71-80"
            in 81..90 -> "81-90"
            in 91..100 -> "91-100"
            else -> "101+"
        }
    }

    /**
     * Works as a small state machine over sign-in, restore and sign-out. Latency readings open and
     * close high-latency spans, pending spans are added into running totals on restore or
     * sign-out, and at sign-out the totals are reported and cleared. All timings use the monotonic
     * clock rather than wall time.
     */
    class HighLatencyStatisticsTracker(
        private val analyticsManager: AnalyticsManager,
        private val connectionQoS: ConnectionQoS,
        private val clock: MonotonicClock) : SessionManager.SessionManagerListener {
        companion object {
            /**
             * INVALID (-1) marks a start time that is not running. Latency readings of
             * HIGH_LATENCY or more count as high.
             */
            private const val INVALID : Int = -1
            private const val HIGH_LATENCY: Int = 1000
        }

        private var sessionStartTime : Long = INVALID.toLong()
        private var highLatencyStartTime : Long = INVALID.toLong()

        /**
         * These totals are not cleared on restore, only on sign-out, so time from before and after
         * a restore adds up into one report.
         */
        private var sessionDuration : Long = 0
        private var highLatencyDuration : Long = 0

        private var latencyDisposable: Disposable? = null

        override fun onSigningIn() {
        }

        override fun onSigningOut() {
        }

        override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
            // Any earlier subscription is disposed first, so only one latency stream feeds
            // latencyUpdated. The updates are delivered on the Android main thread.
            sessionStartTime = clock.elapsedRealtime()
            disposeLatencyDisposable()
            latencyDisposable = connectionQoS.latency
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        latencyUpdated(it)
                    }.subscribe()
        }

        override fun onRestoringSession() {
            // Stops observing and adds the time so far to the totals. Both start times become
            // INVALID until the next onSignedIn.
            disposeLatencyDisposable()
            calculatePendingDurations()
        }

        override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
            disposeLatencyDisposable()
            calculatePendingDurations()

            // No event goes out if no session time was recorded, for example when sign-out comes
            // without a prior sign-in.
            if (sessionDuration > 0) {
                analyticsManager.sendHighLatencyStatistics(sessionDuration, highLatencyDuration)
            }

            // Cleared after reporting so the next session starts from zero.
            sessionDuration = 0
            highLatencyDuration = 0
        }

        private fun calculatePendingDurations() {
            // Each running span adds time up to now; spans that are not running add nothing. Both
            // are then marked INVALID, so the same time is never counted twice.
            if (sessionStartTime != INVALID.toLong()) {
                sessionDuration += clock.elapsedRealtime() - sessionStartTime
            }

            if (highLatencyStartTime != INVALID.toLong()) {
                highLatencyDuration += clock.elapsedRealtime() - highLatencyStartTime
            }

            sessionStartTime = INVALID.toLong()
            highLatencyStartTime = INVALID.toLong()
        }

        private fun latencyUpdated(latency: Int) {
            // Only transitions matter. Readings of 1200 at 10 s and 1500 at 12 s keep the 10 s
            // start, and a reading of 300 at 15 s then adds 5 s to highLatencyDuration.
            if (latency >= HIGH_LATENCY && highLatencyStartTime == INVALID.toLong()) {
                highLatencyStartTime = clock.elapsedRealtime()
            } else if (latency < HIGH_LATENCY && highLatencyStartTime != INVALID.toLong()) {
                highLatencyDuration += clock.elapsedRealtime() - highLatencyStartTime
                highLatencyStartTime = INVALID.toLong()
            }
        }

        private fun disposeLatencyDisposable() {
            // Disposes only a live subscription. The reference is kept, so later calls just see it
            // already disposed.
            if(latencyDisposable != null && !latencyDisposable!!.isDisposed)
                latencyDisposable!!.dispose()
        }
    }
}
