/*
 * Builds the client's object graph in one constructor: preferences, session, analytics, location,
 * audio, data, PTT, phone calls, emergency, Bluetooth, session control and channels. Each object
 * is handed ones built before it, and earlier objects get later ones through setters and listeners
 * in the also blocks and init. By default the connection is a Wire that records every outgoing
 * message and lets the test push incoming ones. A second MessageRouterImpl on its own Wire plays
 * the server: it encodes test objects into protocol messages and, in lastSent, decodes the
 * client's requests. Incoming messages are written to bytes and parsed back before reaching the
 * client, and then the main looper is idled so posted work runs.
 */
package com.zalvidor.wave512.thinclient

import android.content.Context
import android.media.AudioManager
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.common.MonotonicClock
import com.zalvidor.wave512.preferences.DefaultPreferences
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.analytics.AppCenterAnalytics
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.MediaMessageTracker
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.data.crypto.WSDKCrypto
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.media.AudioPlayer
import com.zalvidor.wave512.thinclient.media.MediaProcessorImpl
import com.zalvidor.wave512.thinclient.media.OPUSCodec
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.media.WaveSoundPool
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager
import com.zalvidor.wave512.thinclient.ptt.Microphone
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage
import com.zalvidor.wave512.thinclient.sdk.protocol.Message
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoSImpl
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties
import com.zalvidor.wave512.thinclient.sdk.session.DefaultProfileSelector
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.stack.WtcStack
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Delayed
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The thin-client objects joined as ApplicationModule joins them, on a connection that keeps what
 * the client sends and hands it what a server would send (encoded by a second router), or on a
 * real [connection] handed in.
 */
class ThinclientGraph(context: Context = RuntimeEnvironment.getApplication(), val emergencyExecutor: HandlerExecutorService = ManualScheduler(),
        val wire: Wire = Wire(), connection: ConnectionManager = wire) {
    /**
     * Collects what the server router encodes; deliver and receiveAudio take its last message and
     * pass it to the client.
     */
    private val serverWire = Wire()
    /**
     * The server side: encodes replies and pushes onto serverWire, and decodes client requests in
     * lastSent.
     */
    private val server = MessageRouterImpl(serverWire)

    val preferences = WSDKPreferences(context, WSDKCrypto.WSDKCryptoFactory.INSTANCE)
    /**
     * Every client object gets connection, not wire; sent(), sentAudio() and deliver() only reach
     * the client when the two are the same object.
     */
    val router = MessageRouterImpl(connection)
    /**
     * Runs its work on the main-looper executor, which is why deliver() idles that looper.
     */
    val sessionManager = SessionManager(connection, router, "device-1", "MOT-MOBILECOMM-TEST", HandlerUtils.mainLooperExecutor, DefaultProfileSelector)
    private val preferenceProvider = DefaultPreferences
    private val analyticsManager = AnalyticsManager(AppCenterAnalytics(), preferences, sessionManager,
            ConnectionQoSImpl(NetworkLatencyInjectorInterceptor()),
            object : MonotonicClock { override fun elapsedRealtime() = SystemClock.elapsedRealtime() }, preferenceProvider)
    val locationManager = WSDKLocationManager(context, router, sessionManager, preferenceProvider)
    private val configurationInfoManager = WSDKServerConfigurationInfoManager(preferences, analyticsManager,
            locationManager, ServerConfigurationPreferenceProvider(), preferenceProvider)
    /** What reaches the speaker, frame by frame. */
    val played = LinkedBlockingQueue<ShortArray>()
    /**
     * Every frame the audio player enqueues is also added to played, so tests can read frames
     * without draining the player's own queue.
     */
    private val playerQueue = object : LinkedBlockingQueue<ShortArray>() {
        override fun put(e: ShortArray) {
            played.add(e)
            super.put(e)
        }
    }
    val codec = OPUSCodec()
    /**
     * Audio work runs on its own HandlerThread, started here; frames reach the speaker through
     * playerQueue.
     */
    private val audioManager = WAVEAudioManager(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, codec,
            preferences, sessionManager, context, HandlerThread("audio").apply { start() }.looper,
            AudioPlayer(WAVEAudioManager.defaultAudioAttributes, playerQueue))
    private val platformManager = WavePlatformManager(context, preferences, audioManager,
            WaveSoundPool(context, preferences, audioManager), sessionManager)
    private val endpointFilterManager = WSDKEndpointFilterManager(sessionManager)
    private val dataConnectionManager = WaveDataConnectionManager(context, preferences)
    val dataController = WSDKDataController(endpointFilterManager, analyticsManager, dataConnectionManager, router,
            locationManager, sessionManager, platformManager)
    private val clientListener = WaveSessionManagerClientListener()
    private val tracker = MediaMessageTracker()
    private val mediaProcessor = MediaProcessorImpl(codec, audioManager, router)
    /**
     * mediaProcessor also follows PTT state changes.
     */
    val pttManager = PTTManager(Microphone(context), mediaProcessor, sessionManager).apply { addPttStateListener(mediaProcessor) }
    /**
     * Registered in three roles: PTT initiator, PTT target source, and data connection listener.
     */
    private val phoneCallManager = WtcClientPhoneCallManager(clientListener, pttManager, tracker, dataConnectionManager, router).also {
        pttManager.addPttInitiator(it)
        pttManager.addPttTargetSource(it)
        dataConnectionManager.addListener(it)
    }
    /**
     * The filter manager was built before the client existed, so it receives it here.
     */
    private val client = WtcClient(clientListener, dataController, sessionManager, router, phoneCallManager).also {
        endpointFilterManager.setClient(it)
    }
    private val stack = WtcStack(client, connection, router, tracker)
    /**
     * Retries go through emergencyExecutor, a ManualScheduler unless the caller passes another;
     * the phone call manager listens for emergencies.
     */
    val emergencyManager = EmergencyManager(dataController, client, preferences, emergencyExecutor,
            configurationInfoManager, analyticsManager, sessionManager).apply { addEmergencyListener(phoneCallManager) }
    val emergencyButtonPressManager = EmergencyButtonPressManager()
    val bluetoothManager = WAVEBluetoothManager(pttManager, emergencyButtonPressManager, analyticsManager,
            preferences, platformManager, context, sessionManager, audioManager)
    /**
     * client.setStack runs once the session controller exists, though the stack was built earlier.
     */
    val sessionController = WaveSessionController(context, preferences, dataController, platformManager, locationManager,
            analyticsManager, endpointFilterManager, WaveBroadcastReceiverManager(context, platformManager), bluetoothManager,
            dataConnectionManager, configurationInfoManager, clientListener, client, stack, sessionManager, connection, pttManager,
            emergencyManager, preferenceProvider).also { client.setStack(stack) }
    private val audioNotificationManager = AudioNotificationManager(emergencyManager, sessionController, pttManager,
            platformManager, preferences, TTS(context, audioManager), sessionManager)
    /**
     * Channel work has its own scheduled executor on a real thread; it does not use the
     * ManualScheduler.
     */
    val channelManager = ChannelManager(Executors.newSingleThreadScheduledExecutor(), preferences, mediaProcessor, router,
            sessionController, client, dataConnectionManager, sessionManager, pttManager, analyticsManager, emergencyManager).also {
        // ChannelManager needs most of the objects above, so it is built last and handed back to
        // them here.
        audioNotificationManager.setChannelManager(it)
        audioNotificationManager.setMessageRouter(router)
        client.setChannelManager(it)
        dataController.setChannelManager(it)
        emergencyManager.setChannelManager(it)
        // ChannelManager can also start PTT.
        pttManager.addPttInitiator(it)
    }

    init {
        // as ApplicationWave.onCreate hooks them to the session and to PTT
        sessionController.attach(WtcWeakReferenceHandler(channelManager, channelManager.javaClass.simpleName))
        sessionController.attach(WtcWeakReferenceHandler(audioNotificationManager, audioNotificationManager.javaClass.simpleName))
        pttManager.addPttStateListener(audioNotificationManager)
        audioManager.setChannelManager(channelManager)
        sessionController.attach(WtcWeakReferenceHandler(audioManager, audioManager.javaClass.simpleName))
        pttManager.addPttStateListener(audioManager)
    }

    /** An activated channel that can transmit, opened as the PTT target (sign-in does this in the app). */
    fun openChannel(id: Int, name: String): Channel {
        // Built already ACTIVATED and able to transmit, skipping the sign-in activation steps.
        val channel = Channel(ChannelProperties.builder().channelId(ChannelId.create(id)).name(name).canTransmit(true).build(),
                state = Channel.ActivationState.ACTIVATED)
        // Put straight into availableChannels so lookups by its id find it.
        channelManager.availableChannels[channel.channelId()] = channel
        channelManager.setOpenedChannel(channel)
        return channel
    }

    /** The audio payloads of the media messages the client has sent so far. */
    fun sentAudio(): List<ByteArray> = wire.sentBytes.mapNotNull { (Message.from(Buffer().write(it)) as? MediaMessage)?.payload }

    /** A talker's audio frame, as the server relays it. */
    fun receiveAudio(payload: ByteArray) {
        // Encodes the payload as a media message on serverWire, then hands that message to the
        // client.
        server.sendMediaMessage(payload, payload.size)
        deliver(serverWire.sent.last())
    }

    /** The control messages the client has sent so far with this op code. */
    fun sent(opCode: ControlMessage.OpCode): List<ControlMessage> =
            wire.sent.filterIsInstance<ControlMessage>().filter { it.opCode == opCode }

    /** Decodes the last message the client sent with this op code, as a server would. */
    fun <T> lastSent(opCode: ControlMessage.OpCode, type: Class<T>): T {
        // Subscribes before feeding the request so the decoded value is caught; single() fails
        // unless exactly one value of type arrived.
        val observer = server.register(type).test()
        // Takes the latest request with this op code; throws if none was sent.
        server.onMessageReceived(roundTrip(sent(opCode).last()))
        return observer.values().single()
    }

    /** Hands the client a reply to its last request with this op code. */
    fun reply(opCode: ControlMessage.OpCode, reply: Any) = deliver(reply, sent(opCode).last().transactionId)

    /** Hands the client a message the server encodes from [message]. */
    fun deliver(message: Any, transactionId: Int = 0) {
        // Sending through the server router only serves to encode message onto serverWire; the
        // subscription is disposed at once, so no reply is awaited.
        server.sendRequest<Any, Any>(message, null, null).test().dispose()
        // Sets the transaction id on the encoded message: 0 by default, for unsolicited pushes, or
        // a request's id when called from reply.
        deliver(serverWire.sent.last().also { (it as? ControlMessage)?.setTransactionId(transactionId.toLong()) })
    }

    /** Hands the client a message as its connection would, then lets the main thread run. */
    fun deliver(message: Message) {
        // Throws if no message listener has been set on wire yet.
        wire.listener!!.onMessageReceived(roundTrip(message))
        idle()
    }

    /**
     * Runs every task posted to the main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writing and parsing again gives the receiver a new message from the bytes, not the sender's
     * object.
     */
    private fun roundTrip(message: Message): Message {
        val buffer = Buffer()
        message.writeTo(buffer)
        return Message.from(buffer)
    }

    /**
     * A connection that keeps what it is asked to send (as received copies, and as bytes); connect()
     * succeeds at once. The microphone's thread sends too.
     */
    class Wire : ConnectionManager {
        /**
         * Copy-on-write because the microphone's thread adds while the test thread reads.
         */
        val sent: MutableList<Message> = CopyOnWriteArrayList()
        val sentBytes: MutableList<ByteArray> = CopyOnWriteArrayList()
        var listener: ConnectionManager.MessageListener? = null
        /**
         * Starts DISCONNECTED; only connect() changes it, and disconnect() leaves it as it is.
         */
        private var state = ConnectionManager.State.DISCONNECTED
        private val stateListeners = mutableListOf<ConnectionManager.ConnectionStateChangeListener>()

        override fun sendMessage(message: Message): Boolean {
            // Serializes first, so sentBytes holds exactly what would go on the wire.
            val bytes = Buffer().also { message.writeTo(it) }.readByteArray()
            sentBytes.add(bytes)
            // Keeps the parsed copy, so later changes to message do not alter the record; add
            // always returns true here.
            return sent.add(Message.from(Buffer().write(bytes)))
        }
        override fun getConnectionState() = state
        override fun addInterceptor(interceptor: Interceptor) {}
        override fun addConnectionStateListener(stateChangeListener: ConnectionManager.ConnectionStateChangeListener) {
            stateListeners.add(stateChangeListener)
        }
        override fun removeConnectionStateListener(stateChangeListener: ConnectionManager.ConnectionStateChangeListener) {
            stateListeners.remove(stateChangeListener)
        }
        override fun setMessageListener(messageListener: ConnectionManager.MessageListener) {
            listener = messageListener
        }
        override fun connect(serverAddress: String) {
            val old = state
            state = ConnectionManager.State.CONNECTED
            val reason = object : ConnectionManager.Reason {
                // Uses the first Reason.Code constant, whatever it is.
                override fun getCode() = ConnectionManager.Reason.Code.values()[0]
                override fun getException(): Exception? = null
            }
            // Iterates over a copy so a listener may add or remove listeners while being notified.
            stateListeners.toList().forEach { it.onConnectionStateChanged(old, state, reason) }
        }
        override fun reconnect() {}
        override fun disconnect() {}
        override fun notifyNetworkAvailable(connected: Boolean) {}
        override fun connectionStale() {}
    }

    /** A scheduler whose delayed tasks run only when the test moves its clock on. */
    class ManualScheduler : AbstractExecutorService(), HandlerExecutorService {
        /**
         * Milliseconds since construction, moved only by advance().
         */
        private var now = 0L
        private val tasks = mutableListOf<Task>()

        fun advance(ms: Long) {
            now += ms
            while (true) {
                // Each pass picks the earliest due, uncancelled task, so tasks a running task
                // schedules at or before now also run. For example, advance(30) with tasks at 10
                // and 25 runs 10, then 25, then returns.
                val due = tasks.filter { !it.cancelled && it.at <= now }.minByOrNull { it.at } ?: return
                // Removed before it runs, so isDone() is already true while it runs.
                tasks.remove(due)
                due.runnable.run()
            }
        }

        override fun schedule(command: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
                Task(command, now + unit.toMillis(delay)).also { tasks.add(it) }
        override fun <V> schedule(callable: Callable<V>, delay: Long, unit: TimeUnit): ScheduledFuture<V> =
                throw UnsupportedOperationException()
        override fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long, unit: TimeUnit): ScheduledFuture<*> =
                throw UnsupportedOperationException()
        override fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
                throw UnsupportedOperationException()
        /**
         * Runs the command at once on the caller's thread.
         */
        override fun execute(command: Runnable) = command.run()
        override fun isHandlerThread() = true
        override fun quit() {}
        override fun shutdown() {}
        override fun shutdownNow(): MutableList<Runnable> = mutableListOf()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true

        private inner class Task(val runnable: Runnable, val at: Long) : ScheduledFuture<Any?> {
            var cancelled = false
            override fun cancel(mayInterruptIfRunning: Boolean): Boolean { cancelled = true; return true }
            override fun isCancelled() = cancelled
            /**
             * Done when cancelled or once removed from the list by advance().
             */
            override fun isDone() = cancelled || !tasks.contains(this)
            override fun get(): Any? = null
            override fun get(timeout: Long, unit: TimeUnit): Any? = null
            /**
             * Negative once the clock has passed at.
             */
            override fun getDelay(unit: TimeUnit) = unit.convert(at - now, TimeUnit.MILLISECONDS)
            /**
             * Orders tasks by remaining delay in milliseconds.
             */
            override fun compareTo(other: Delayed) = getDelay(TimeUnit.MILLISECONDS).compareTo(other.getDelay(TimeUnit.MILLISECONDS))
        }
    }
}
