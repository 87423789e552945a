/*
 * Reports app usage to Google Analytics through the injected Tracker: screen views, one-off
 * events, values grouped into ranges, and timed durations. Every hit goes through one of three
 * senders, the two event overloads and sendScreenName, which add a cloud-user custom dimension
 * when preferences say so. Duration tracking keeps start timestamps in fields, with 0 meaning
 * idle. Reset methods start them, and send methods compute the elapsed time, report it, and then
 * restart or stop tracking. Usage counters grow until processSignout reports and zeroes them, and
 * gain values are cached so a gain event goes out only when the preference changes.
 */
package com.zalvidor.wave512.thinclient.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

public class AnalyticsHelper {

    private static final String TAG = WtcLog.TAG(AnalyticsHelper.class);

    /**
     * Custom dimension slot 1 receives the cloudUser value on every hit sent while the preference
     * reports a cloud user.
     */
    private static final int CLOUD_USER_INDEX = 1;
    private static final String CLOUD_USER_VALUE = "cloudUser";

    // Disable duration tracking
    private static final long DURATION_TRACKING_DISABLED = 0L;

    // Thresholds that determine when duration should be sent
    private static final long DURATION_DISPLAY_THRESHOLD = 1000L; // 1 second.
    /**
     * With a threshold of 0, any non-negative interval passes the interval check and only a
     * negative interval is filtered out.
     */
    private static final long LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD = 0; // 0 seconds.

    private Context mContext;
    private WaveSessionController mSession;
    private WSDKPreferences mPreferences;
    private Tracker mTracker;
    /**
     * Start time of the current session, set by resetSessionDuration and cleared by
     * sendSessionDuration.
     */
    private long mSessionDuration = DURATION_TRACKING_DISABLED;
    private long mLocationSharingDuration = DURATION_TRACKING_DISABLED;
    /**
     * Separate start time for interval reporting, restarted both by the interval send and by
     * resetLocationSharingDuration.
     */
    private long mLocationSharingIntervalDuration = DURATION_TRACKING_DISABLED;

    /**
     * Text message counts since the last processSignout, which reports and zeroes them.
     */
    private long mPrivateTextMessageCount = 0;
    private long mGroupTextMessageCount = 0;
    /**
     * Last gain value reported for each sound, compared against preferences so unchanged gains are
     * not resent; since they start at 0, a preference value of 0 on the first call sends nothing.
     */
    private int mAdditionalGrantGain = 0;
    private int mAdditionalIncomingGroupCallGain = 0;
    private int mAdditionalPrivateCallGain = 0;
    private int mAdditionalErrorGain = 0;
    private int mProfileChangeCount = 0;
    private int mTalkGroupActivationChangedCount = 0;
    private int mAudioRoutingChangedCount = 0;

    /**
     * The session controller is not set here; sendServerVersion stays silent until
     * setSessionController supplies one.
     */
    public AnalyticsHelper(Context context, Tracker tracker, WSDKPreferences preferences) {
        WtcLog.info(TAG, "AnalyticsHelper()");
        mContext = context;
        mPreferences = preferences;
        mTracker = tracker;
    }

    public void setSessionController(WaveSessionController session) {
        this.mSession = session;
    }

    /**
     * Passing true enables analytics: the flag is inverted because setAppOptOut takes an opt-out
     * flag, and it applies app-wide through the GoogleAnalytics singleton rather than to this
     * tracker alone.
     */
    public void toggleAnalytics(boolean state) {
        GoogleAnalytics.getInstance(mContext).setAppOptOut(!state);
    }

    //sets Google Analytic Tracker Event
    public void sendHitBuilderTrackerEvent(String category, String action) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        // The cloud-user preference is read on every hit, so a change takes effect with the next
        // event.
        if (mPreferences.isOnCloudUser()) {
            builder.setCustomDimension(CLOUD_USER_INDEX, CLOUD_USER_VALUE);
        }
        mTracker.send(builder.build());
    }

    /**
     * The label overload carries the variable part of an event, such as a device name, a range
     * bucket, a formatted duration or a count.
     */
    public void sendHitBuilderTrackerEvent(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        if (mPreferences.isOnCloudUser()) {
            builder.setCustomDimension(CLOUD_USER_INDEX, CLOUD_USER_VALUE);
        }
        mTracker.send(builder.build());
    }

    public void sendScreenName(String screenName) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        if (mPreferences.isOnCloudUser()) {
            builder.setCustomDimension(CLOUD_USER_INDEX, CLOUD_USER_VALUE);
        }
        // The screen name is stored on the tracker itself, so it stays set and applies to later
        // hits sent through this tracker, events included, until the next screen view replaces it.
        mTracker.setScreenName(screenName);
        mTracker.send(builder.build());
    }

    public void sendLoginVisible() {
        sendScreenName("Login");
    }

    public void sendAboutSettingsVisible() {
        sendScreenName("About");
    }

    public void sendApplicationSettingsVisible() {
        sendScreenName("Settings");
    }

    public void sendGroupsVisible() {
        sendScreenName("Talk Groups");
    }

    public void sendRecentsVisible() {
        sendScreenName("Recents");
    }

    public void sendContactsVisible() {
        sendScreenName("Contacts");
    }

    public void sendFeedVisible() {
        sendScreenName("Feed");
    }

    public void sendMapVisible() {
        sendScreenName("Map");
    }

    public void sendGroupMembersVisible() {
        sendScreenName("Members");
    }

    public void sendPrivateCallVisible() {
        sendScreenName("Private Call");
    }

    public void sendConnecetingVisible() {
        sendScreenName("Connecting");
    }

    public void sendTourSelected() {
        sendHitBuilderTrackerEvent("Selection", "Take a Tour Selected");
    }

    public void sendMuteAllSelected() {
        sendHitBuilderTrackerEvent("Selection", "Mute All Selected");
    }

    public void sendFeedbackSelected() {
        sendHitBuilderTrackerEvent("Selection", "Send Feedback Selected");
    }

    public void sendSoundOptionsSettingsOpened() {
        sendHitBuilderTrackerEvent("Settings", "Sound Options Selected");
    }

    public void sendBluetoothDevice(String deviceName) {
        sendHitBuilderTrackerEvent("Devices", "Bluetooth Device Paired", deviceName);
    }

    public void sendBluetoothDeviceFailure(String deviceName) {
        sendHitBuilderTrackerEvent("Devices", "Bluetooth Device Failed Pairing", deviceName);
    }

    public void sendBluetoothEnabled() {
        sendHitBuilderTrackerEvent("Settings", "Bluetooth Enabled");
    }

    public void sendRateThisAppSelected() {
        sendHitBuilderTrackerEvent("Settings", "Rate This Application Selected");
    }

    public void sendLocationSharingEnabled() {
        sendHitBuilderTrackerEvent("Settings", "Location Sharing Enabled");
    }

    public void sendAdditionalAudioGainEnabled() {
        sendHitBuilderTrackerEvent("Audio", "Additional Audio Gain Enabled");
    }

    public void sendDisableHeadsetForPTT() {
        sendHitBuilderTrackerEvent("Settings", "Disable Headset Selected");
    }

    /**
     * Enabling the headset is reported as the un-selection of the "Disable Headset" option, so
     * both methods share one pair of actions.
     */
    public void sendEnableHeadsetForPTT() {
        sendHitBuilderTrackerEvent("Settings", "Disable Headset Un-Selected");
    }

    public void sendEnableVibrateForGroupCall() {
        sendHitBuilderTrackerEvent("Settings", "Group Call Vibrate Enabled");
    }

    public void sendEnableVibrateForPrivateCall() {
        sendHitBuilderTrackerEvent("Settings", "Private Call Vibrate Enabled");
    }

    public void sendEnableVibrateForErrors() {
        sendHitBuilderTrackerEvent("Settings", "Errors Vibrate Enabled");
    }

    public void enableGroupCallNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Enable Group Call Notifications");
    }

    public void disableGroupCallNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Disable Group Call Notifications");
    }

    public void enablePrivateCallNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Enable Private Call Notifications");
    }

    public void disablePrivateCallNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Disable Private Call Notifications");
    }

    public void enableTextMessageNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Enable Text Message Notifications");
    }

    public void disableTextMessageNotifications() {
        sendHitBuilderTrackerEvent("Settings", "Disable Text Message Notifications");
    }

    public void sendMultipleVersionsError() {
        sendHitBuilderTrackerEvent("Errors", "Multiple Versions of WAVE Installed");
    }

    /**
     * An empty category sends nothing; the argument must not be null, since length() is called on
     * it.
     */
    public void sendLoginFailure(String loginErrorCategory) {
        if (loginErrorCategory.length() > 0) {
            sendHitBuilderTrackerEvent("Errors", "Login Failures", loginErrorCategory);
        }
    }

    public void sendTooManyGroupsSelected() {
        sendHitBuilderTrackerEvent("Errors", "Too Many Talk Groups Selected");
    }

    public void sendZeroGroupsSelected() {
        sendHitBuilderTrackerEvent("Errors", "Zero Talk Groups Selected");
    }

    public void sendLocationSharingError() {
        sendHitBuilderTrackerEvent("Errors", "Location Services Not Enabled");
    }

    public void sendPrivateCallFailed() {
        sendHitBuilderTrackerEvent("Errors", "Private Call Failed");
    }

    public void sendAllowWifiDisabled() {
        sendHitBuilderTrackerEvent("Settings", "Allow WAVE over WiFi disabled");
    }

    public void sendAllowWifiEnabled() {
        sendHitBuilderTrackerEvent("Settings", "Allow WAVE over WiFi enabled");
    }

    /**
     * Reports the time elapsed since resetSessionDuration and then stops tracking, so a second
     * call without a reset sends nothing. For example, a start of 1,000,000 and a current time of
     * 1,090,000 pass 90,000 ms to the formatter. Unlike the other durations, no minimum threshold
     * applies.
     */
    public void sendSessionDuration() {
        if (mSessionDuration != DURATION_TRACKING_DISABLED) {
            long sessionDuration = System.currentTimeMillis() - mSessionDuration;
            String sessionDurationFormattedString = WaveUtils.convertMSToAnalyticsDuration(sessionDuration);
            WtcLog.info(TAG, "sendSessionDuration() = " + sessionDurationFormattedString);
            sendHitBuilderTrackerEvent("Durations", "Session Duration", sessionDurationFormattedString);
            mSessionDuration = DURATION_TRACKING_DISABLED;
        }
    }

    /**
     * The timer starts only when idle, so repeated calls during a running session keep the first
     * start time.
     */
    public void resetSessionDuration() {
        if (mSessionDuration == DURATION_TRACKING_DISABLED) {
            mSessionDuration = System.currentTimeMillis();
        }
    }

    /**
     * Durations under 1000 ms are dropped; for example, 700 ms elapsed sends nothing, yet the
     * timers are still restarted below.
     */
    public void sendLocationSharingDuration() {
        if (mLocationSharingDuration != DURATION_TRACKING_DISABLED) {
            long locationSharingDuration = System.currentTimeMillis() - mLocationSharingDuration;

            // Exclude all durations below the threshold
            if (locationSharingDuration >= DURATION_DISPLAY_THRESHOLD) {
                String locationSharingDurationFormattedString = WaveUtils.convertMSToAnalyticsDuration(locationSharingDuration);
                WtcLog.info(TAG, "sendLocationSharingDuration() = " + locationSharingDurationFormattedString, WtcLog.LOG_CATEGORIES.LOCATION);
                sendHitBuilderTrackerEvent("Durations", "Location Sharing Duration", locationSharingDurationFormattedString);

                // The interval preference is converted to whole seconds by integer division, so
                // 30000 ms gives 30 and 2500 ms gives 2.
                sendLocationSharingIntervalDuration(mPreferences.getLocationSharingIntervalMs() / 1000);
            }
        }
        // Runs whether or not anything was sent. It also restarts the interval timer, which the
        // nested interval send has just reset.
        resetLocationSharingDuration();
    }

    public void resetLocationSharingDuration() {
        // Both timers restart only while location sharing is enabled; otherwise both return to
        // idle, so a later send reports nothing.
        mLocationSharingDuration = mPreferences.getLocationSharingEnabled() ? System.currentTimeMillis() : DURATION_TRACKING_DISABLED;
        mLocationSharingIntervalDuration = mPreferences.getLocationSharingEnabled() ? System.currentTimeMillis() : DURATION_TRACKING_DISABLED;
    }

    /**
     * The event label is the sharing interval in seconds, not the elapsed time. The elapsed time
     * only decides whether to send (at least 1000 ms) and appears in the log.
     */
    public void sendLocationSharingIntervalDuration(final int locationSharingInterval) {
        if (mLocationSharingIntervalDuration != DURATION_TRACKING_DISABLED) {
            long locationSharingDuration = System.currentTimeMillis() - mLocationSharingIntervalDuration;

            // Exclude all durations below the threshold
            if ((locationSharingDuration >= DURATION_DISPLAY_THRESHOLD)
                    && (locationSharingInterval >= LOCATION_SHARING_INTERVAL_DISPLAY_THRESHOLD)) {

                final String locationSharingIntervalDisplay = String.format("%d", locationSharingInterval);
                WtcLog.info(TAG, "sendLocationSharingIntervalDuration() sharingInterval = " + locationSharingIntervalDisplay + ", DurationInSeconds = " + String.format("%d", locationSharingDuration), WtcLog.LOG_CATEGORIES.LOCATION);
                sendHitBuilderTrackerEvent("Durations", "Location Sharing Interval Duration", locationSharingIntervalDisplay);
            }
        }
        // The interval timer is restarted or stopped whether or not the event was sent, so each
        // call starts a fresh measurement.
        resetLocationSharingIntervalDuration();
    }

    public void resetLocationSharingIntervalDuration() {
        mLocationSharingIntervalDuration = mPreferences.getLocationSharingEnabled() ? System.currentTimeMillis() : DURATION_TRACKING_DISABLED;
    }

    /**
     * The caller supplies the duration in milliseconds; values under 1000, such as 800, are not
     * reported.
     */
    public void sendGroupCallPTTDuration(long duration) {
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            String durationString = WaveUtils.convertMSToAnalyticsDuration(duration);
            WtcLog.info(TAG, "sendGroupCallPTTDuration() = " + duration, WtcLog.LOG_CATEGORIES.DATA);
            sendHitBuilderTrackerEvent("Durations", "Group Call PTT Duration", durationString);
        }
    }

    /**
     * Uses the same one-second cutoff and formatting as the group call PTT duration.
     */
    public void sendPrivateCallDuration(long duration) {
        if (duration >= DURATION_DISPLAY_THRESHOLD) {
            String durationString = WaveUtils.convertMSToAnalyticsDuration(duration);
            WtcLog.info(TAG, "sendPrivateCallDuration() = " + duration, WtcLog.LOG_CATEGORIES.DATA);
            sendHitBuilderTrackerEvent("Durations", "Private Call Duration", durationString);
        }
    }

    /**
     * The raw gain is grouped into 500-wide ranges; for example, 1200 is reported as "1001-1500".
     */
    public void onAdditionalAudioGainSelected(int audioGain) {
        sendHitBuilderTrackerEvent("Audio", "Additional Audio Gain", getAudioGainRangeString(audioGain));
    }

    /**
     * Sends only when the stored preference differs from the last value reported. For example, a
     * cached 0 and a preference of 35 send "31-40" and cache 35; calling again with 35 unchanged
     * sends nothing.
     */
    public void sendAdditionalGrantGain() {
        if (mAdditionalGrantGain != mPreferences.getGrantSoundGain()) {
            mAdditionalGrantGain = mPreferences.getGrantSoundGain();
            sendHitBuilderTrackerEvent("Audio", "Grant Audio Gain", getSoundGainRangeString(mAdditionalGrantGain));
        }
    }

    /**
     * Same change-only rule, applied to the incoming group call gain.
     */
    public void sendAdditionalIncomingGroupCallGain() {
        if (mAdditionalIncomingGroupCallGain != mPreferences.getGroupCallIncomingGain()) {
            mAdditionalIncomingGroupCallGain = mPreferences.getGroupCallIncomingGain();
            sendHitBuilderTrackerEvent("Audio", "Incoming Group Call Audio Gain", getSoundGainRangeString(mAdditionalIncomingGroupCallGain));
        }
    }

    /**
     * Same change-only rule, applied to the private call ring gain.
     */
    public void sendAdditionalPrivateCallGain() {
        if (mAdditionalPrivateCallGain != mPreferences.getPrivateCallRingGain()) {
            mAdditionalPrivateCallGain = mPreferences.getPrivateCallRingGain();
            sendHitBuilderTrackerEvent("Audio", "Private Call Audio Gain", getSoundGainRangeString(mAdditionalPrivateCallGain));
        }
    }

    /**
     * Same change-only rule, applied to the error sound gain.
     */
    public void sendAdditionalErrorGain() {
        if (mAdditionalErrorGain != mPreferences.getErrorSoundGain()) {
            mAdditionalErrorGain = mPreferences.getErrorSoundGain();
            sendHitBuilderTrackerEvent("Audio", "Error Audio Gain", getSoundGainRangeString(mAdditionalErrorGain));
        }
    }

    /**
     * Each link in the session, client and server version chain is checked, so nothing is sent
     * before setSessionController or while no client or version is available. The label is the
     * version's toString.
     */
    public void sendServerVersion() {
        if (mSession != null) {
            if (mSession.getClient() != null) {
                if (mSession.getClient().getServerVersion() != null) {
                    WtcLog.info(TAG, "sendServerVersion() = " + mSession.getClient().getServerVersion().toString(), WtcLog.LOG_CATEGORIES.DATA);
                    sendHitBuilderTrackerEvent("Server", "Server Versions", mSession.getClient().getServerVersion().toString());
                }
            }
        }
    }

    /**
     * The counter is incremented before logging, so the logged counts include this message. Only
     * the size bucket is sent right away, and the counts go out at signout.
     */
    public void textMessageSent(int size, boolean privateTextMessage) {
        incrementTextMessageSent(privateTextMessage);
        WtcLog.debug(TAG, "textMessageSent(G#=" + mGroupTextMessageCount + ", P#=" + mPrivateTextMessageCount + ", Chars=" + size + ")", WtcLog.LOG_CATEGORIES.DATA);
        sendHitBuilderTrackerEvent("Text Messaging", "Text Message Size", getSizeString(size));
    }

    private void incrementTextMessageSent(boolean privateTextMessage) {
        if (privateTextMessage) {
            mPrivateTextMessageCount++;
        } else {
            mGroupTextMessageCount++;
        }
    }

    /**
     * Each counter is reported and then zeroed, including counters that are zero, so every call
     * sends exactly five events.
     */
    public void processSignout() {
        WtcLog.debug(TAG, "processSignout(G#=" + mGroupTextMessageCount + ", P#=" + mPrivateTextMessageCount + ")", WtcLog.LOG_CATEGORIES.DATA);
        sendHitBuilderTrackerEvent("Text Messaging", "Group Texts Sent", String.valueOf(mGroupTextMessageCount));
        mGroupTextMessageCount = 0;
        sendHitBuilderTrackerEvent("Text Messaging", "Private Texts Sent", String.valueOf(mPrivateTextMessageCount));
        mPrivateTextMessageCount = 0;
        sendHitBuilderTrackerEvent("Profiles", "Profile Changes Attempted", String.valueOf(mProfileChangeCount));
        mProfileChangeCount = 0;
        sendHitBuilderTrackerEvent("TalkGroups", "TalkGroup Activation State Modified", String.valueOf(mTalkGroupActivationChangedCount));
        mTalkGroupActivationChangedCount = 0;
        sendHitBuilderTrackerEvent("Audio", "Audio Routing Modified", String.valueOf(mAudioRoutingChangedCount));
        mAudioRoutingChangedCount = 0;
    }

    /**
     * Counted only here; the total is reported and cleared by processSignout.
     */
    public void onProfileChangeSelected() {
        mProfileChangeCount++;
    }

    public void onTalkGroupActivationModified() {
        mTalkGroupActivationChangedCount++;
    }

    public void onAudioRoutingChanged() {
        mAudioRoutingChangedCount++;
    }

    /**
     * Groups a message length into uneven ranges; for example, 42 gives "31-50" and 100 gives
     * "76-100". Negative sizes match no range and fall through to "101+".
     */
    private String getSizeString(int size) {
        if (size == 0) {
            return "0";
        } else if (size >= 1 && size <= 10) {
            return "1-10";
        } else if (size >= 11 && size <= 20) {
            return "11-20";
        } else if (size >= 21 && size <= 30) {
            return "21-30";
        } else if (size >= 31 && size <= 50) {
            return "31-50";
        } else if (size >= 51 && size <= 75) {
            return "51-75";
        } else if (size >= 76 && size <= 100) {
            return "76-100";
        } else {
            return "101+";
        }
    }

    /**
     * Groups a gain into ten-wide ranges up to 100; for example, 35 gives "31-40" and 101 gives
     * "101+". A negative value also falls through to "101+".
     */
    private String getSoundGainRangeString(int size) {
        if (size == 0) {
            return "0";
        } else if (size >= 1 && size <= 10) {
            return "1-10";
        } else if (size >= 11 && size <= 20) {
            return "11-20";
        } else if (size >= 21 && size <= 30) {
            return "21-30";
        } else if (size >= 31 && size <= 40) {
            return "31-40";
        } else if (size >= 41 && size <= 50) {
            return "41-50";
        } else if (size >= 51 && size <= 60) {
            return "51-60";
        } else if (size >= 61 && size <= 70) {
            return "61-70";
        } else if (size >= 71 && size <= 80) {
            return "71-80";
        } else if (size >= 81 && size <= 90) {
            return "81-90";
        } else if (size >= 91 && size <= 100) {
            return "91-100";
        } else {
            return "101+";
        }
    }

    /**
     * Groups a gain into 500-wide ranges up to 3000; for example, 2500 gives "2001-2500" and 2501
     * gives "2501-3000". Negative values fall through to "3001+".
     */
    private String getAudioGainRangeString(int size) {
        if (size == 0) {
            return "0";
        } else if (size >= 1 && size <= 500) {
            return "1-500";
        } else if (size >= 501 && size <= 1000) {
            return "501-1000";
        } else if (size >= 1001 && size <= 1500) {
            return "1001-1500";
        } else if (size >= 1501 && size <= 2000) {
            return "1501-2000";
        } else if (size >= 2001 && size <= 2500) {
            return "2001-2500";
        } else if (size >= 2501 && size <= 3000) {
            return "2501-3000";
        } else {
            return "3001+";
        }
    }
}
