package com.zalvidor.wave512.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.connecting.ActivityConnectingView
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.ptt.WiredHeadsetPTTDetector
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The Class WAVEParentActivity.
 *
 * This base Activity class serves as simple base class for all the Wave
 * activities. It provides the sign out handling, the headset and volume keys, and the
 * channel select and channel open requests. onCreate injects its fields; subclasses with more
 * fields inject again, some before and some after super.onCreate.
 */
open class WAVEParentActivity : AppCompatActivity() {

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var client: WtcClient

    @Inject
    lateinit var waveNotificationManager: WaveNotificationManager

    @Inject
    lateinit var wiredHeadsetPTTListener: WiredHeadsetPTTListener

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var pttManager: PTTManager

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var preferenceProvider: PreferenceProvider

    @Inject
    lateinit var audioManager: WAVEAudioManager

    /**
     * Channel observers live from onResume to onPause.
     */
    private val channelDisposables = CompositeDisposable()

    /**
     * The group an emergency raised on this screen goes to;
     * [ChannelManager.INVALID_CHANNEL_ID] selects the default emergency channel.
     */
    open val emergencyGroupIdentifier: ChannelId
        get() = ChannelManager.INVALID_CHANNEL_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        // The members above, for subclasses that have no injection of their own; those that do
        // inject again and get the same objects.
        (application as ApplicationWave).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        ApplicationWave.getInstance().currentVisibleActivityReference = this
        // A channel selected with the channel keys, now or while another screen was in front,
        // is acted on while this screen is in front.
        channelManager.getAndObserveSelectedChannel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { checkSelectedChannel() }
            .also { channelDisposables.add(it) }
    }

    override fun onPause() {
        super.onPause()
        ApplicationWave.getInstance().clearVisibleActivityReference(this)
        channelDisposables.clear()
    }

    /**
     * The headset PTT button goes to the wired headset PTT listener and the volume keys to the
     * app's audio stream; all other keys take the normal path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (WiredHeadsetPTTDetector.onKeyEvent(event, wiredHeadsetPTTListener)) {
            return true
        }
        if (audioManager.onKeyEvent(event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Leaves the screen for the login screen when the session is signed out, and shows the
     * connecting screen over it while the session is being restored.
     *
     * @return true when this activity is finishing because the session is signed out.
     */
    fun checkSessionState(): Boolean {
        return when (sessionManager.getState()) {
            is SignedOut -> {
                onSignout(null, this)
                true
            }
            is RestoringSession -> {
                startActivity(Intent(this, ActivityConnectingView::class.java))
                false
            }
            else -> false
        }
    }

    /**
     * Channels may be changed with the channel keys only when channel select is enabled, no
     * cellular call is off hook and no private call is in progress.
     */
    fun channelChangeAllowed(): Boolean {
        val callInProgress = session.phoneCallManager?.isCallInProgressOrConnected() ?: false
        return preferences.isChannelSelectEnabled && !preferences.cellularOffHook && !callInProgress
    }

    /**
     * Shows the groups to change the channel on: this screen hands the request to the home
     * screen.
     */
    open fun channelChangeRequest() {
        startActivity(Intent(this, ActivityHome::class.java).apply {
            action = ActivityHome.ACTION_CHANNEL_CHANGE
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
    }

    /**
     * Opens a channel: this screen hands the request to the home screen.
     */
    open fun channelOpenRequest(channelId: ChannelId) {
        startActivity(Intent(this, ActivityHome::class.java).apply {
            action = ActivityHome.ACTION_CHANNEL_OPEN
            putExtra(ActivityHome.EXTRA_CHANNEL_OPEN_CHANNEL_ID, channelId.value())
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
    }

    /**
     * Requests a channel change when a channel is selected and changing is allowed.
     */
    open fun checkSelectedChannel() {
        val selected = channelManager.getAndObserveSelectedChannel().blockingFirst()
        if (selected.isPresent && channelChangeAllowed()) {
            channelChangeRequest()
        }
    }

    /**
     * Views are looked up with findViewById each time and nothing is cached, so there is nothing
     * to clear.
     */
    fun clearActivityFindViewByIdCache() {
    }

    companion object {
        /**
         * On sign out, set the result to signed out, exit the activity and start
         * the login activity.
         *
         * Finish the current activity, and pass on to the login activity the sign out
         * reason it came with, i.e FORCE_SIGNIN.
         *
         * @param data Intent passed in from the activity that calls this method on onActivityResult.
         *               This intent holds the extras originating from the signing out activity.
         */
        @JvmStatic
        fun onSignout(data: Intent?, context: Activity) {

            // 5 is the signed out result code
            context.setResult(5)
            // finish() comes before login starts. overridePendingTransition(0, 0) suppresses the
            // closing animation.
            context.finish()
            context.overridePendingTransition(0, 0)
            // NEW_TASK | CLEAR_TASK makes login the only activity in a fresh task, so Back cannot
            // return to screens from the signed-out session.
            val intent = Intent(context, ActivityMain::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val bundle = data?.extras
            if (bundle != null) {

                // Only the first true flag in this order is forwarded, and any later ones are
                // dropped. Flags that are not listed here are never passed on.
                val key = listOf("1", "6", "15", "16", "17", "FORCE_SIGNIN", "9", "22", "20")
                    .firstOrNull { bundle.getBoolean(it) }
                if (key != null) {
                    intent.putExtra(key, true)
                }
            }
            context.startActivity(intent)
        }
    }
}
