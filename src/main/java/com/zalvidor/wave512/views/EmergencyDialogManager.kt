/*
 * Drives emergency initiation: a button press or a reconnect opens ActivityEmergencyDialog for a
 * target group, then a countdown plays a sound, updates the dialog text and a background
 * notification on each tick, and on finish starts the emergency on the captured channel after a
 * short delay. At construction it registers itself with the emergency manager, the session handler
 * and the session listener, and it adds or removes the button-press listener as the session signs
 * in, restores or signs out. Activities hand themselves in through init and clear, and the dialog
 * reports back through setEmergencyDismissedEarly and onEmergencyInitiationCancelled. isShowing
 * blocks a second dialog, and timer holds the running countdown.
 */
package com.zalvidor.wave512.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.Spanned
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityEmergencyDialog
import com.zalvidor.wave512.activities.ActivityEmergencyDialog.EmergencyDialogType
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.emergency.EmergencyTimer
import com.zalvidor.wave512.emergency.TimerCallback
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import java.util.concurrent.TimeUnit

class EmergencyDialogManager(
        private val context: Context,
        private val emergencyManager: EmergencyManager,
        private val emergencyButtonPressManager: EmergencyButtonPressManager,
        private val dataController: WSDKDataController,
        private val preferences: WSDKPreferences,
        private val session: WaveSessionController,
        private val analyticsManager: AnalyticsManager,
        private val platformManager: WavePlatformManager,
        private val channelManager: ChannelManager,
        sessionManager: SessionManager,
        private val notificationManager: WaveNotificationManager
) : WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        EmergencyManager.EmergencyChannelListener,
        EmergencyButtonPressManager.EmergencyButtonProcessedListener,
        SessionManager.SessionManagerListener {


    /**
     * The kind of dialog last requested; both launch paths set it before starting
     * ActivityEmergencyDialog.
     */
    var currentDialogType: EmergencyDialogType? = null
    /**
     * Foreground activity used to launch dialogs; when null, launches fall back to the application
     * context.
     */
    private var activity: AppCompatActivity? = null

    private var timer: EmergencyTimer? = null
    private var listener: EmergencyDialogUpdateListener? = null

    /**
     * Remaining countdown in milliseconds; it is reset to the default before each start and
     * lowered on each tick, and the subtitle text reads it.
     */
    private var countdownLength = COUNTDOWN_LENGTH_DEFAULT

    /**
     * The group name and identifier are captured when the dialog opens; initiateEmergency later
     * starts the emergency on this channelId, not on any channel opened since.
     */
    private var channelName: String? = null
    private var channelId: ChannelId = ChannelId.SPC()

    /**
     * Set when an initiate dialog closes without completing, so that the next handled message 450
     * can reopen it.
     */
    private var emergencyDismissedEarly = false

    init {
        emergencyManager.addEmergencyChannelListener(this)
        // The weak-reference wrapper lets the session post messages to handleMessage.
        session.attach(WtcWeakReferenceHandler(this, javaClass.name))

        // Button presses are only listened for while connected; onSignedIn and handleMessage add
        // the listener later otherwise.
        if (session.isConnected) {
            emergencyButtonPressManager.addEmergencyPressListener(this)
        }
        sessionManager.addListener(this)

        val owner = ProcessLifecycleOwner.get()
        // Whenever the app returns to the foreground during an open dialog, the countdown
        // notification is dropped because the dialog itself is visible.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (isShowing) {
                    notificationManager.removeEmergencyCountdown()
                }
            }
        })
    }

    override fun handleMessage(msg: Message) {
        // Only message 450 is acted on, and only while the session is connected.
        if (msg.what == 450 && session.isConnected) {
            emergencyButtonPressManager.addEmergencyPressListener(this)
            if (emergencyDismissedEarly && !preferences.cellularOffHook) {
                Log.d("Process: " + WaveSessionController.Messages.getName(msg.what) + ": showEmergencyInitiate()")
                showEmergencyInitiate()
            }
            // The flag is cleared whether or not the dialog reopened, so one early dismissal
            // causes at most one reopen.
            emergencyDismissedEarly = false
        }
    }

    /**
     * Called as an activity comes up; if a countdown is still running, the initiate dialog is
     * relaunched on the new activity. The activity must be a WAVEParentActivity, or the cast below
     * throws.
     */
    fun init(activity: AppCompatActivity) {
        Log.d("init(): activity=" + activity)
        this.activity = activity
        val timer = timer
        if (timer != null && !timer.cancelled()) {
            val group: WSDKGroupModel?
            val groupContactId = (activity as WAVEParentActivity).emergencyGroupIdentifier
            // An invalid identifier from the activity means the default emergency channel is used.
            group = if (groupContactId == ChannelManager.INVALID_CHANNEL_ID) {
                dataController.getGroupByIdentifier(emergencyManager.getDefaultEmergencyChannel())
            } else {
                dataController.getGroupByIdentifier(groupContactId)
            }
            currentDialogType = EmergencyDialogType.INITIATE_EMERGENCY
            val intent = Intent(activity, ActivityEmergencyDialog::class.java)
            intent.putExtra("com.zalvidor.wave512.emergency_group", group)
            activity.startActivity(intent)
        }
    }

    /**
     * Clears only when the same instance is passed, so a late clear from an older activity cannot
     * drop a newer one.
     */
    fun clear(activity: AppCompatActivity) {
        Log.d("clear(): activity=" + activity)
        if (this.activity === activity) {
            this.activity = null
        }
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        emergencyButtonPressManager.addEmergencyPressListener(this)
    }

    override fun onRestoringSession() {
        emergencyButtonPressManager.removeEmergencyPressListener(this)
    }

    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
        emergencyButtonPressManager.removeEmergencyPressListener(this)
    }

    /**
     * A dialog may open only when sending alarms is enabled, no local emergency is active and no
     * dialog is already showing.
     */
    private fun canShow(): Boolean {
        val result = emergencyManager.isEmergencyAlarmSendEnabled && !emergencyManager.isInLocalEmergency() && !isShowing
        Log.d("canShow(): result=$result")
        return result
    }

    var isShowing = false
        private set

    fun setEmergencyDismissedEarly(type: EmergencyDialogType) {
        Log.d("setEmergencyDismissedEarly(type=$type)")
        // Only an INITIATE_EMERGENCY dismissal arms the reopen; any other type clears the flag.
        // Either way the countdown is then cancelled.
        emergencyDismissedEarly = type == EmergencyDialogType.INITIATE_EMERGENCY
        isShowing = false
        onEmergencyInitiationCancelled()
    }

    private fun showEmergencyInitiate() {
        Log.d("showEmergencyInitiate()")
        if (canShow()) {
            // blockingFirst waits on the calling thread until the opened-channel stream emits.
            val openedChannel = channelManager.getAndObserveOpenedChannel().blockingFirst()
            // A null or empty Optional, or a null channel id, all resolve to INVALID_CHANNEL_ID.
            val channelId = openedChannel?.let {
                if (!it.isPresent) {
                    null
                } else {
                    it
                }
            }?.let {
                it.get()?.channelId() ?: ChannelManager.INVALID_CHANNEL_ID
            } ?: ChannelManager.INVALID_CHANNEL_ID
            // Target group: the default emergency channel when nothing is opened or the opened
            // channel cannot transmit, otherwise the opened channel. If no group is found, nothing
            // is shown.
            val group: WSDKGroupModel? = when {
                channelId == ChannelManager.INVALID_CHANNEL_ID -> {
                    Log.d("showEmergencyInitiate(): On default emergency channel")
                    dataController.getGroupByIdentifier(emergencyManager.getDefaultEmergencyChannel())
                }
                channelManager.getChannel(channelId)?.properties?.canTransmit() == true -> { // receive-only channels fall back to the default emergency channel
                    Log.d("showEmergencyInitiate(): On opened channel")
                    dataController.getGroupByIdentifier(channelId)
                }
                else -> {
                    Log.d("showEmergencyInitiate(): On default emergency channel (Opened channel is RX only)")
                    dataController.getGroupByIdentifier(emergencyManager.getDefaultEmergencyChannel())
                }
            }
            if (group != null) {
                Log.d("showEmergencyInitiate(): group != null")
                startActivityEmergencyDialog(group, activity, context)
            } else {
                Log.d("showEmergencyInitiate(): group==null, do nothing")
            }
        }
    }

    private fun startActivityEmergencyDialog(group: WSDKGroupModel, activity: AppCompatActivity?, jsonContext: Context?) {
        isShowing = true
        currentDialogType = EmergencyDialogType.INITIATE_EMERGENCY
        channelName = group.name
        channelId = group.identifier
        // Without an activity, the context is used and FLAG_ACTIVITY_NEW_TASK is added, because
        // Android requires it when starting from a non-activity context. If both are null, no
        // dialog opens but the countdown still starts.
        val intent = Intent(activity ?: jsonContext, ActivityEmergencyDialog::class.java)
        intent.putExtra("com.zalvidor.wave512.emergency_group", group)
        if (activity != null) {
            activity.startActivity(intent)
        } else {
            if (jsonContext != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                jsonContext.startActivity(intent)
            }
        }
        val owner = ProcessLifecycleOwner.get()
        countdownLength = COUNTDOWN_LENGTH_DEFAULT
        // The countdown notification is shown only while the process is not in the foreground.
        if (owner.lifecycle.currentState != Lifecycle.State.RESUMED) {
            notificationManager.showEmergencyCountdown(emergencyInitiatedText.toString())
        }
        startCounter()
    }

    private fun startCounter() {
        Log.d("startCounter()")
        analyticsManager.sendEmergencyInitiating()
        // The debug flag is read, but the default countdown length is always used
        preferences.debugEnabled
        countdownLength = COUNTDOWN_LENGTH_DEFAULT
        // The default length is 3000 ms with a 1000 ms interval. Each tick lowers countdownLength
        // by 1000, so after the first tick the text shows 2 seconds.
        timer = EmergencyTimer(
                countdownLength, COUNTDOWN_INTERVAL,
                object : TimerCallback {
                    override fun onTick(millisUntilFinished: Long) {
                        // The decrement happens before the text is built, so the displayed seconds
                        // match the value just reached.
                        countdownLength -= COUNTDOWN_INTERVAL
                        platformManager.soundPlayEmergencyInitiating()
                        Log.d("onTick(millisUntilFinished=$millisUntilFinished)")
                        listener?.setTimerText(emergencyInitiatedText)
                        val owner = ProcessLifecycleOwner.get()
                        if (owner.lifecycle.currentState != Lifecycle.State.RESUMED) {
                            notificationManager.showEmergencyCountdown(emergencyInitiatedText.toString())
                        }
                    }

                    // On finish the length is forced to 0, the notification is removed and the
                    // emergency is started.
                    override fun onFinish() {
                        countdownLength = 0
                        platformManager.soundPlayEmergencyInitiating()
                        Log.d("onFinish()")
                        listener?.onTimerFinish()
                        notificationManager.removeEmergencyCountdown()
                        initiateEmergency()
                    }
                })
        if (timer != null) {
            timer!!.start()
        }
    }

    private fun initiateEmergency() {
        Log.d("initiateEmergency()")
        // The no-argument Handler posts to the calling thread's looper; the 500 ms DISMISS_DELAY
        // lets the dialog show its finished state before it is dismissed.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                Log.d("initiateEmergency(): initiating Emergency")
                listener?.dismissDialog()
                isShowing = false
                analyticsManager.sendEmergencyInitiatedLocal()
                // isShowing is cleared before the start, so later presses can open a new dialog.
                emergencyManager.startEmergency(channelId)
            }
        }, DISMISS_DELAY)
    }

    /**
     * When the default emergency channel changes from a valid earlier one, and an activity is
     * present, no dialog is showing and alarms are enabled, a SELECT_EMERGENCY_GROUP dialog opens
     * so the user can choose a new group.
     */
    override fun onDefaultEmergencyChannelChanged(oldChannelId: ChannelId?, newChannelId: ChannelId) {
        Log.d("onDefaultEmergencyChannelChanged(old=" + (oldChannelId?.value() ?: "null") + " new=" + newChannelId.value() + ')')
        val groups = channelManager.getActivatedChannelsSorted()
        Log.d("onDefaultEmergencyChannelChanged\n" +
                "activity != null (" + (activity != null) + ")\n" +
                "old != null (" + (oldChannelId != null) + ")\n" +
                "!isShowing (" + !isShowing + ")\n" +
                "emergencyManager.isEmergencyAlarmSendEnabled() (" + emergencyManager.isEmergencyAlarmSendEnabled + ")\n" +
                "old != new (" + (oldChannelId !== newChannelId) + ')')
        if (activity != null && oldChannelId != null && oldChannelId !== ChannelManager.INVALID_CHANNEL_ID &&
                !isShowing && emergencyManager.isEmergencyAlarmSendEnabled && oldChannelId !== newChannelId) {
            Log.d("onDefaultEmergencyChannelChanged(..): success")
            isShowing = true
            currentDialogType = EmergencyDialogType.SELECT_EMERGENCY_GROUP
            val intent = Intent(activity, ActivityEmergencyDialog::class.java)
            // The dialog receives only the count of activated channels, not the list.
            intent.putExtra("com.zalvidor.wave512.select_new_group", groups.size)
            // Launched for result with request code 116; onShowEmergencyChannelsClosed clears
            // isShowing when it closes.
            activity!!.startActivityForResult(intent, 116)
        } else {
            Log.d("onDefaultEmergencyChannelChanged(): activity=" + activity + ", isShowing=" + isShowing + ", isEmergencyAlarmSendEnabled=" + emergencyManager.isEmergencyAlarmSendEnabled)
        }
    }

    /**
     * Rebuilt on every read from channelName and the whole seconds left, e.g. 2000 ms gives 2; the
     * string resource is parsed as HTML, using the flagged API from Android N onward.
     */
    val emergencyInitiatedText: Spanned
        get() {
            val tempString = context.getString(R.string.emergency_dialog_initiate_subtitle,
                    channelName, TimeUnit.MILLISECONDS.toSeconds(countdownLength))
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(tempString, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(tempString)
            }
        }

    override fun onEmergencyButtonPressed() {
        Log.d("onEmergencyButtonPressed()")
        showEmergencyInitiate()
    }

    /**
     * Cancels and drops the timer so that init no longer relaunches the dialog, and removes the
     * notification and the dialog. It is safe to call when no countdown is running.
     */
    fun onEmergencyInitiationCancelled() {
        notificationManager.removeEmergencyCountdown()
        analyticsManager.sendEmergencyCancelled()
        listener?.dismissDialog()
        if (timer != null) {
            Log.d("onEmergencyInitiationCancelled(): success")
            timer?.cancel()
            timer = null
        } else {
            Log.d("onEmergencyInitiationCancelled(): timer == null")
        }
        isShowing = false
    }

    fun onShowEmergencyChannelsClosed() {
        isShowing = false
    }

    fun setEmergencyDialogUpdateListener(listener: EmergencyDialogUpdateListener) {
        Log.d("setEmergencyDialogUpdateListener(listener=$listener)")
        this.listener = listener
    }

    fun clearEmergencyDialogUpdateListener() {
        listener = null
        Log.d("clearEmergencyDialogUpdateListener(): listener=null")
    }

    /**
     * Implemented by the dialog screen to follow the countdown; only one listener is held at a
     * time.
     */
    interface EmergencyDialogUpdateListener {
        fun dismissDialog()
        fun onTimerFinish()
        fun setTimerText(text: Spanned)
    }

    companion object {

        /**
         * The tick interval is 1000 ms; DISMISS_DELAY is half of it, 500 ms.
         */
        private val COUNTDOWN_INTERVAL = TimeUnit.SECONDS.toMillis(1)
        private val DISMISS_DELAY = COUNTDOWN_INTERVAL / 2 // one half second
        private val COUNTDOWN_LENGTH_DEBUG = TimeUnit.SECONDS.toMillis(15)
        private val COUNTDOWN_LENGTH_DEFAULT = TimeUnit.SECONDS.toMillis(3)
    }
}
