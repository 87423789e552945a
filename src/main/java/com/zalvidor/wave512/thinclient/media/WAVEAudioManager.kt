/*
 * Chooses where received audio plays and when the app holds audio focus. Session events, the
 * Bluetooth SCO broadcast, system settings changes, channel mute and speaker updates, PTT state
 * and handler messages set a few flags. updateAudioStatus turns those flags into focus requests,
 * and updateSpeakerphoneRouting turns them into speakerphone and audio-attribute choices. Most
 * AudioManager changes are posted to backgroundHandler, so they run on the supplied looper in the
 * order they were posted. setChannelManager and setBluetoothManager fill lateinit fields and must
 * be called before the callbacks that read them.
 */
package com.zalvidor.wave512.thinclient.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.KeyEvent

import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Delay before setting the communications device for start of SCO connection. */
internal const val BLUETOOTH_SCO_START_DELAY_MS = 1_000L
/**
 * Message codes handled by backgroundHandler. updateAudioStatus removes any pending message of
 * either code before sending a new one, so only the latest status waits in the queue.
 */
private const val MSG_AUDIO_STATUS_ACTIVE = 1
private const val MSG_AUDIO_STATUS_INACTIVE = 2

// Minimum time before setting speakerphone when the audio routing changes
private const val MIN_SPEAKERPHONE_RESET_TIME = 1_000L

/**
 * Attributes used when the speakerphone should be off or a Bluetooth audio device connects. The !=
 * comparisons against this value elsewhere use AudioAttributes equality.
 */
internal val VOICE_COMM_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
    .build()

/**
 * Attributes used whenever shouldSpeakerphoneBeOn() is true. defaultAudioAttributes also returns
 * this value.
 */
internal val MEDIA_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
    .setUsage(AudioAttributes.USAGE_MEDIA)
    .build()

class WAVEAudioManager(
    private val audioManager: AudioManager,
    private val mediaCodec: WtcMediaCodec,
    private val preferences: WSDKPreferences,
    sessionManager: SessionManager,
    context: Context,
    looper: Looper,
    private val audioPlayer: AudioPlayer
) : WtcWeakReferenceHandler.WeakReferenceHandlerTarget, PTTManager.PTTStateListener,
    ChannelManager.OnMuteListener, ChannelManager.OnChannelSpeakerListener {

    // Starts from the player's initial attributes and is reassigned each time the player's
    // attributes are replaced. onKeyEvent and the TTS wrapper read its value, so volume keys and
    // speech follow the current routing.
    private val _volumeStreamType = MutableStateFlow(getStreamType(audioPlayer.audioAttributes))
    val volumeStreamType: StateFlow<Int> = _volumeStreamType

    val audioUsage: Int
        get() = audioPlayer.audioAttributes.usage

    private var privateCallConnected = false
    private var localPTTActive = false
    // Last result of updateAudioStatus. A focus message is sent only when a new result differs
    // from this one.
    private var audioActive = false
    // Built once from the player's attributes at construction, so later attribute changes do not
    // alter this request. It is null below API 26, where requestAudioFocus and abandonAudioFocus
    // fall back to the stream-type calls.
    private val audioFocusRequest: AudioFocusRequest? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAudioAttributes(audioPlayer.audioAttributes)
                .build()
        } else {
            null
        }

    // Requests or abandons audio focus depending on the audio status message
    private val backgroundHandler = Handler(looper) { message ->
        when (message.what) {
            MSG_AUDIO_STATUS_ACTIVE -> requestAudioFocus()
            MSG_AUDIO_STATUS_INACTIVE -> abandonAudioFocus()
        }
        // Returning true marks every message as handled, including codes that match neither
        // branch.
        true
    }

    // updateAudioStatus reads this, so any mute, speaker, PTT or handleMessage callback arriving
    // before setChannelManager throws UninitializedPropertyAccessException.
    private lateinit var channelManager: ChannelManager

    // Read only inside the SCO-connected runnable. It must be set before SCO connects while signed
    // in.
    private lateinit var manager: WAVEBluetoothManager

    fun setBluetoothManager(manager: WAVEBluetoothManager) {
        this.manager = manager
    }

    init {
        sessionManager.addListener(object : SessionManager.SessionManagerListener {
            override fun onSigningIn() {
                updateSpeakerphoneRouting()
            }

            override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                updateSpeakerphoneRouting()

                // Gain is recomputed on sign-in as well as on each system settings change.
                updateAudioGain()
            }

            override fun onRestoringSession() {
                // The decoder is reset when restoring a session and when signing out, so the next
                // packet is decoded from a fresh state.
                mediaCodec.resetDecoderState()
            }

            override fun onSignedOut(
                signOutReason: SignOutReason,
                administrativeContact: String?,
                deviceId: String?
            ) {
                mediaCodec.resetDecoderState()

                // The message is sent from inside a posted runnable. It therefore lands behind
                // work already queued on the looper, and abandonAudioFocus runs after that work.
                backgroundHandler.post(object : Runnable {
                    override fun run() {
                        backgroundHandler.obtainMessage(MSG_AUDIO_STATUS_INACTIVE).sendToTarget()
                    }
                })
            }
        })

        val bluetoothScoAudioStateChangedReceiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val extra = intent.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_STATE,
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                    )

                    // Captured before the update so a transition can be detected below. Any state
                    // other than CONNECTED, including CONNECTING and ERROR, leaves scoConnected
                    // false.
                    val wasConnected = scoConnected
                    scoConnected = extra == AudioManager.SCO_AUDIO_STATE_CONNECTED

                    Log.d("Bluetooth SCO state changed to " + asScoConnectionStateString(extra))

                    // This check comes after scoConnected is updated, so the flag keeps tracking
                    // SCO even while signed out; only routing work is skipped.
                    if (sessionManager.getState() is SignedOut) {
                        Log.d("SCO state changed while signed out. Ignoring")
                        return
                    }

                    if (scoConnected) {
                        backgroundHandler.post(object : Runnable {
                            override fun run() {
                                // Communication mode is set only when the Bluetooth manager
                                // reports an OCW device.
                                if (manager.isOCWDeviceConnected()) {
                                    Log.d("SCO is connected. Setting mode to MODE_IN_COMMUNICATION")
                                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                                }

                                // isInitialStickyBroadcast() is true for the sticky broadcast
                                // replayed at registration, so the SCO request is refreshed then
                                // as well as on every update below API 30.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || isInitialStickyBroadcast()) {
                                    Log.d("SCO is connected. Refreshing SCO request")

                                    @Suppress("DEPRECATION")
                                    audioManager.startBluetoothSco()
                                }

                                audioManager.setBluetoothScoOn(true)
                            }
                        })
                    } else if (extra == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                        backgroundHandler.post(object : Runnable {
                            override fun run() {
                                Log.d("SCO disconnected. Resetting mode to MODE_NORMAL")
                                audioManager.mode = AudioManager.MODE_NORMAL

                                updateSpeakerphoneRouting()
                            }
                        })
                    }

                    // Routing is updated only when the connected flag flips. For example,
                    // CONNECTED to CONNECTING flips it to false but is skipped, while CONNECTED to
                    // DISCONNECTED updates here and again in the posted runnable.
                    if (wasConnected != scoConnected) {
                        if (extra != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                            updateSpeakerphoneRouting()
                        }
                    }
                }
            }
        // The receiver is registered for the object's lifetime; this class never unregisters it.
        context.registerReceiver(
            bluetoothScoAudioStateChangedReceiver, IntentFilter(
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED
            )
        )

        // Listen for device volume changes so we can update the audio gain appropriately.
        context.getApplicationContext().getContentResolver().registerContentObserver(
            Settings.System.CONTENT_URI,
            true, object : ContentObserver(android.os.Handler()) {
                // Fires for any change under Settings.System because descendants are observed, not
                // only volume changes. Each one re-reads the stream volume.
                override fun onChange(selfChange: Boolean) {
                    updateAudioGain()
                }
            })
    }

    // Code 121 sets the private-call flag and 123 clears it; both recompute the audio status.
    // Other codes are ignored.
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            121 -> {
                privateCallConnected = true
                updateAudioStatus()
            }

            123 -> {
                privateCallConnected = false
                updateAudioStatus()
            }
        }
    }

    override fun onChannelMuteStateUpdate(
        mutedChannels: List<ChannelId>,
        unmutedChannels: List<ChannelId>
    ) {
        Log.d("onChannelMuteStateUpdate: muted:${mutedChannels.size}, unmuted:${unmutedChannels.size}")
        updateAudioStatus()
    }

    override fun onChannelSpeakersUpdate(channelsWithSpeakers: Set<ChannelId>) {
        Log.d("onChannelSpeakersUpdate: ${channelsWithSpeakers.size} | $channelsWithSpeakers")
        updateAudioStatus()
    }

    override fun onPttStateChanged(state: PTTManager.PTTState, pttTarget: PTTTarget?) {
        HandlerUtils.runOnUiThread {
            // Every state except NotPressed counts as local talk, including Error, so focus stays
            // requested until PTT returns to NotPressed. The update runs on the UI thread.
            localPTTActive = state != PTTManager.PTTState.NotPressed
            updateAudioStatus()
        }
    }

    fun setChannelManager(channelManager: ChannelManager) {
        this.channelManager = channelManager
        // Registering here is what makes mute and speaker changes reach updateAudioStatus.
        channelManager.addMuteListener(this)
        channelManager.addChannelSpeakersListener(this)
    }

    fun clearAudioQueue() {
        audioPlayer.clearAudioQueue()
    }

    fun muteAudioPlayback(mute: Boolean) {
        Log.d((if (mute) "Muting" else "Unmuting") + " audio playback")
        if (mute) {
            audioPlayer.mute()
        } else {
            audioPlayer.unMute()
        }
    }

    fun updateSpeakerphoneRouting() {
        // The decision is computed on the caller's thread, but it is applied later on the
        // background looper. Attributes are replaced only when they differ, and the stream type
        // flow is updated alongside them.
        val speakerphoneOn = shouldSpeakerphoneBeOn()
        backgroundHandler.post(object : Runnable {
            override fun run() {
                if (speakerphoneOn && audioPlayer.audioAttributes != MEDIA_ATTRIBUTES) {
                    Log.d("Updating audio attributes to media")
                    audioPlayer.audioAttributes = MEDIA_ATTRIBUTES
                    _volumeStreamType.value = getStreamType(audioPlayer.audioAttributes)
                } else if (!speakerphoneOn && audioPlayer.audioAttributes != VOICE_COMM_ATTRIBUTES) {
                    Log.d("Updating audio attributes to voice communication")
                    audioPlayer.audioAttributes = VOICE_COMM_ATTRIBUTES
                    _volumeStreamType.value = getStreamType(audioPlayer.audioAttributes)
                }
                // The speakerphone is toggled only when the current setting differs, which avoids
                // redundant calls.
                if (audioManager.isSpeakerphoneOn() != speakerphoneOn) {
                    Log.d("Turning speakerphone " + toOnOffString(speakerphoneOn))
                    audioManager.setSpeakerphoneOn(speakerphoneOn)
                }
            }
        })
    }

    fun updateAudioGain() {
        // Volume is read for the player's stream type. For example, index 1 on STREAM_VOICE_CALL
        // sets gain to -32768; any other index or stream uses the stored OPUS gain preference.
        val audioStreamIndex = audioManager.getStreamVolume(audioPlayer.streamType)
        Log.d("Stream '" + audioPlayer.streamType + "' volume index is: " + audioStreamIndex)
        if (audioStreamIndex == 1 && audioPlayer.streamType == AudioManager.STREAM_VOICE_CALL) {
            mediaCodec.setGain(-32768)
        } else {
            mediaCodec.setGain(preferences.getOPUSGain())
        }
    }


    // When true, onAudioData stops re-asserting the speakerphone. It is cleared by
    // bluetoothAudioDeviceDisconnected.
    private var bluetoothAudioDeviceConnected: Boolean = false

    fun bluetoothAudioDeviceConnected() {
        if (bluetoothAudioDeviceConnected) {
            Log.i("Bluetooth device connected but call ignored as the previous audio device is still connected")
        }
        // The flag is set and the routing posted even when the flag was already true; the log line
        // is the only difference.
        bluetoothAudioDeviceConnected = true
        // This immediate runnable forces normal mode, voice-communication attributes and
        // speakerphone off. The delayed runnable below is queued on the same looper, so SCO starts
        // at least 1000 ms after this routing.
        backgroundHandler.post(object : Runnable {
            override fun run() {
                Log.d("Bluetooth device connected. Setting mode to MODE_NORMAL")
                audioManager.mode = AudioManager.MODE_NORMAL

                if (audioPlayer.audioAttributes != VOICE_COMM_ATTRIBUTES) {
                    Log.d("Bluetooth device connected. Updating audio attributes to voice communication")
                    audioPlayer.audioAttributes = VOICE_COMM_ATTRIBUTES
                    _volumeStreamType.value = getStreamType(audioPlayer.audioAttributes)
                }

                Log.d("Bluetooth device connected. Turning speakerphone off")
                audioManager.setSpeakerphoneOn(false)
            }
        })
        backgroundHandler.postDelayed(object : Runnable {
            override fun run() {
                Log.d("Bluetooth device connected. Starting SCO")

                audioManager.mode = AudioManager.MODE_NORMAL

                audioManager.setBluetoothScoOn(true)
                @Suppress("DEPRECATION")
                audioManager.startBluetoothSco()
            }
        }, 1000L) // Force a delay of 1000 milliseconds before trying to start SCO after updating audio routes in #bluetoothAudioDeviceConnected.
    }

    fun bluetoothAudioDeviceDisconnected() {
        // Cleared before SCO is stopped, so onAudioData may turn the speakerphone back on from the
        // next packet.
        bluetoothAudioDeviceConnected = false
        backgroundHandler.post(object : Runnable {
            override fun run() {
                Log.d("Bluetooth device disconnected. Stopping SCO")
                // Disconnect SCO
                audioManager.setBluetoothScoOn(false)
                @Suppress("DEPRECATION")
                audioManager.stopBluetoothSco()
            }
        })
    }

    /**
     * Handle the potential up or down volume key press.
     *
     * @param event event passed to dispatchKeyEvent.
     * @return true if we handled the event.
     */
    fun onKeyEvent(event: KeyEvent): Boolean {
        // Both down and up events of the volume keys report handled, but only ACTION_DOWN adjusts
        // the volume. The stream comes from volumeStreamType, so it follows the current
        // attributes. A SecurityException returns false so the caller can let the event through.
        var handled = false
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
            event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
        ) {
            handled = true
            Log.d("Volume key pressed: " + keyCodeString(event))
            try {
                val direction =
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) AudioManager.ADJUST_RAISE
                    else AudioManager.ADJUST_LOWER
                val streamType = this.volumeStreamType.value
                if (event.getAction() == KeyEvent.ACTION_DOWN) audioManager.adjustStreamVolume(
                    streamType,
                    direction,
                    AudioManager.FLAG_SHOW_UI
                )
            } catch (e: SecurityException) {
                val errorMessage =
                    "Can't change stream " + this.volumeStreamType.value + " volume"
                Log.w(e, errorMessage)
                handled = false
            }
        }
        return handled
    }

    private fun isWiredHeadsetConnected(): Boolean {
        // Any USB headset, wired headphones or wired headset among the outputs counts. Bluetooth
        // devices are covered by scoConnected instead.
        val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in audioDevices) {
            if (device.type == AudioDeviceInfo.TYPE_USB_HEADSET
                || device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
            ) {
                return true
            }
        }
        return false
    }

    private fun updateAudioStatus() {
        // look to see if we need to change our audio status
        Log.d(
            "updateAudioStatus: " +
                    "privateCallConnected: " + privateCallConnected + ", " +
                    "channelSpeaking:" + channelManager.hasUnmutedSpeakers() + ", " +
                    "localPTTActive: " + localPTTActive
        )
        val audioWasActive = audioActive
        // A private call forces the status active. Otherwise it is active while any unmuted
        // channel has a speaker or local PTT is not NotPressed. For example, muted speakers with
        // PTT released yield inactive.
        audioActive = if (!privateCallConnected) {
            channelManager.hasUnmutedSpeakers() || localPTTActive
        } else {
            true
        }
        Log.d(
            "updateAudioStatus: " +
                    "audioWasActive=" + audioWasActive + " audioActive=" + audioActive + " equals:" + (audioWasActive != audioActive) + " sending:" + if (audioActive) "MSG_AUDIO_STATUS_ACTIVE" else "MSG_AUDIO_STATUS_INACTIVE"
        )
        // Focus is requested or abandoned only on a change, so repeated updates with the same
        // result send nothing.
        if (audioWasActive != audioActive) {
            backgroundHandler.removeMessages(MSG_AUDIO_STATUS_ACTIVE)
            backgroundHandler.removeMessages(MSG_AUDIO_STATUS_INACTIVE)
            backgroundHandler.sendEmptyMessage(if (audioActive) MSG_AUDIO_STATUS_ACTIVE else MSG_AUDIO_STATUS_INACTIVE)
        }
    }

    // The focus result is only logged; a denied request is not retried.
    private fun requestAudioFocus() {
        Log.d("Requesting audio focus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                val focusResult = audioManager.requestAudioFocus(it)
                Log.d("requestAudioFocus: result=$focusResult")
            }
        } else {
            @Suppress("DEPRECATION")
            val focusResult = audioManager.requestAudioFocus(
                null,
                audioPlayer.streamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
            )
            Log.d("requestAudioFocus: result=$focusResult")
        }
    }

    private fun abandonAudioFocus() {
        Log.d("Abandoning audio focus")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(null)
        }
    }

    // The default empty array still passes through the player and can trigger the speakerphone
    // check below.
    fun onAudioData(data: ShortArray = ShortArray(0)) {
        audioPlayer.onAudioData(data)

        // When an audio signal is received, the speakerphone may be turned off.
        // Turn it on again, at most once per second and only without a Bluetooth audio device.
        if (!audioPlayer.isMuted() && System.currentTimeMillis() - lastSpeakerphoneResetTime > 1000L && !bluetoothAudioDeviceConnected) {
            // The timestamp is set before posting, so packets arriving within 1000 ms skip the
            // check. Because the field starts at 0, the first unmuted packet always qualifies.
            lastSpeakerphoneResetTime = System.currentTimeMillis()
            backgroundHandler.post(object : Runnable {
                override fun run() {
                    val speakerphoneOn = shouldSpeakerphoneBeOn()
                    if (audioManager.isSpeakerphoneOn() != speakerphoneOn) {
                        Log.d("Speakerphone setting changed. Turning it " + toOnOffString(speakerphoneOn) + " again")
                        audioManager.setSpeakerphoneOn(speakerphoneOn)
                    }
                }
            })
        }
    }

    private var scoConnected = false
    private var lastSpeakerphoneResetTime:Long = 0

    // The speakerphone is on only with no SCO, audioRouting equal to 0 and no wired headset. For
    // example, SCO connected with routing 0 gives false.
    private fun shouldSpeakerphoneBeOn() = !scoConnected && preferences.audioRouting == 0
            && !isWiredHeadsetConnected()

    // From API 26 the stream is derived from the given attributes. Older versions ignore the
    // argument and use the player's stream type.
    private fun getStreamType(audioAttributes: AudioAttributes): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes.volumeControlStream
        } else {
            audioPlayer.streamType
        }

    // Used only to build log text. Unknown values keep their number, as in "UNKNOWN (5)".
    internal fun asScoConnectionStateString(state: Int): String {
        return when (state) {
            AudioManager.SCO_AUDIO_STATE_DISCONNECTED ->
                "SCO_AUDIO_STATE_DISCONNECTED"

            AudioManager.SCO_AUDIO_STATE_CONNECTED ->
                "SCO_AUDIO_STATE_CONNECTED"

            AudioManager.SCO_AUDIO_STATE_CONNECTING ->
                "SCO_AUDIO_STATE_CONNECTING"

            AudioManager.SCO_AUDIO_STATE_ERROR ->
                "SCO_AUDIO_STATE_ERROR"

            else ->
                "UNKNOWN ($state)"
        }
    }

    // Used for logging; keys other than volume up and down print their numeric code.
    private fun keyCodeString(event: KeyEvent): String =
        when (event.getKeyCode()) {
            KeyEvent.KEYCODE_VOLUME_UP ->
                "KEYCODE_VOLUME_UP"

            KeyEvent.KEYCODE_VOLUME_DOWN ->
                "KEYCODE_VOLUME_DOWN"

            else -> event.getKeyCode().toString()
        }

    private fun toOnOffString(value: Boolean): String = if (value) "on" else "off"

    companion object {

        /**
         * Annotated so Java callers can read this as a static getter; it always yields
         * MEDIA_ATTRIBUTES.
         */
        @JvmStatic
        val defaultAudioAttributes by lazy { MEDIA_ATTRIBUTES }

    }
}
