package com.zalvidor.wave512.thinclient

import android.content.Context
import android.media.AudioManager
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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The thinclient core built and wired as injection/ApplicationModule and ApplicationWave wire it
 * (that graph is not in the build yet), on a connection that keeps what the client sends. A
 * second router plays the server: it encodes the replies that [receive] hands to the client.
 */
class ThinclientGraph(val context: Context = RuntimeEnvironment.getApplication()) {
    val connection = RecordingConnection()
    val router = MessageRouterImpl(connection)
    private val serverConnection = RecordingConnection()
    private val server = MessageRouterImpl(serverConnection)

    val preferences = WSDKPreferences(context, WSDKCrypto.WSDKCryptoFactory.INSTANCE)
    val sessionManager = SessionManager(connection, router, "device-1", "test", HandlerUtils.mainLooperExecutor)
    private val preferenceProvider = DefaultPreferences
    val analytics = AnalyticsManager(AppCenterAnalytics(), preferences, sessionManager,
        ConnectionQoSImpl(NetworkLatencyInjectorInterceptor()),
        object : MonotonicClock {
            override fun elapsedRealtime() = SystemClock.elapsedRealtime()
        }, preferenceProvider)

    /** What reaches the speaker, frame by frame. */
    val played = LinkedBlockingQueue<ShortArray>()
    private val playerQueue = object : LinkedBlockingQueue<ShortArray>() {
        override fun put(e: ShortArray) {
            played.add(e)
            super.put(e)
        }
    }
    val codec = OPUSCodec()
    val audioManager = WAVEAudioManager(context.getSystemService(AudioManager::class.java)!!, codec, preferences,
        sessionManager, context, Looper.getMainLooper(), AudioPlayer(WAVEAudioManager.defaultAudioAttributes, playerQueue))
    val mediaProcessor = MediaProcessorImpl(codec, audioManager, router)
    val pttManager = PTTManager(Microphone(context), mediaProcessor, sessionManager).also {
        it.addPttStateListener(mediaProcessor)
    }

    val dataConnectionManager = WaveDataConnectionManager(context, preferences)
    val locationManager = WSDKLocationManager(context, router, sessionManager, preferenceProvider)
    val platformManager = WavePlatformManager(context, preferences, audioManager,
        WaveSoundPool(context, preferences, audioManager), sessionManager)
    val endpointFilterManager = WSDKEndpointFilterManager(sessionManager)
    val dataController = WSDKDataController(endpointFilterManager, analytics, dataConnectionManager, router,
        locationManager, sessionManager, platformManager)
    val clientListener = WaveSessionManagerClientListener()
    private val mediaMessageTracker = MediaMessageTracker()
    val phoneCallManager = WtcClientPhoneCallManager(clientListener, pttManager, mediaMessageTracker,
        dataConnectionManager, router).also {
        pttManager.addPttInitiator(it)
        pttManager.addPttTargetSource(it)
        dataConnectionManager.addListener(it)
    }
    val client = WtcClient(clientListener, dataController, sessionManager, router, phoneCallManager).also {
        endpointFilterManager.setClient(it)
    }
    val stack = WtcStack(client, connection, router, mediaMessageTracker)
    val configurationInfoManager = WSDKServerConfigurationInfoManager(preferences, analytics, locationManager,
        ServerConfigurationPreferenceProvider(), preferenceProvider)
    val emergencyManager = EmergencyManager(dataController, client, preferences, SchedulingExecutor(),
        configurationInfoManager, analytics, sessionManager).also { it.addEmergencyListener(phoneCallManager) }
    val emergencyButtonPressManager = EmergencyButtonPressManager()
    val bluetoothManager = WAVEBluetoothManager(pttManager, emergencyButtonPressManager, analytics, preferences,
        platformManager, context, sessionManager, audioManager)
    val session = WaveSessionController(context, preferences, dataController, platformManager, locationManager,
        analytics, endpointFilterManager, WaveBroadcastReceiverManager(context, platformManager), bluetoothManager,
        dataConnectionManager, configurationInfoManager, clientListener, client, stack, sessionManager, connection,
        pttManager, emergencyManager, preferenceProvider).also { client.setStack(stack) }
    val audioNotificationManager = AudioNotificationManager(emergencyManager, session, pttManager, platformManager,
        preferences, TTS(context, audioManager), sessionManager)
    val channelManager = ChannelManager(java.util.concurrent.Executors.newSingleThreadScheduledExecutor(),
        preferences, mediaProcessor, router, session, client, dataConnectionManager, sessionManager, pttManager,
        analytics, emergencyManager).also {
        audioNotificationManager.setChannelManager(it)
        audioNotificationManager.setMessageRouter(router)
        client.setChannelManager(it)
        dataController.setChannelManager(it)
        emergencyManager.setChannelManager(it)
        pttManager.addPttInitiator(it)
    }

    init {
        // as ApplicationWave.onCreate hooks them to the session
        session.attach(WtcWeakReferenceHandler(channelManager, channelManager.javaClass.simpleName))
        session.attach(WtcWeakReferenceHandler(audioNotificationManager, audioNotificationManager.javaClass.simpleName))
        pttManager.addPttStateListener(audioNotificationManager)
        audioManager.setChannelManager(channelManager)
        session.attach(WtcWeakReferenceHandler(audioManager, audioManager.javaClass.simpleName))
        pttManager.addPttStateListener(audioManager)
    }

    /** An activated channel that can transmit, opened as the PTT target (sign-in does this in the app). */
    fun openChannel(id: Int, name: String): Channel {
        val channel = Channel(ChannelProperties.builder().channelId(ChannelId.create(id)).name(name).canTransmit(true).build(),
            state = Channel.ActivationState.ACTIVATED)
        channelManager.availableChannels[channel.channelId()] = channel
        channelManager.setOpenedChannel(channel)
        return channel
    }

    /** The server's reply (or unsolicited message) to the client's request with [transactionId]. */
    fun receive(reply: Any, transactionId: Int = 0) {
        server.sendRequest<Any, Any>(reply, null, null).test().dispose()
        val message = Message.from(Buffer().write(serverConnection.sent.last()))
        (message as ControlMessage).setTransactionId(transactionId.toLong())
        router.onMessageReceived(message)
    }

    /** A talker's audio frame, as the server relays it. */
    fun receiveAudio(payload: ByteArray) {
        server.sendMediaMessage(payload, payload.size)
        router.onMessageReceived(Message.from(Buffer().write(serverConnection.sent.last())))
    }

    /** The client's sent messages, decoded by the server's router. */
    fun <T> sent(type: Class<T>): List<Pair<T, Int>> = connection.sent.toList().mapNotNull { bytes ->
        val message = Message.from(Buffer().write(bytes)) as? ControlMessage ?: return@mapNotNull null
        val observer = server.register(type).test()
        server.onMessageReceived(message)
        observer.values().firstOrNull()?.let { it to message.transactionId }
    }

    /** The audio payloads of the media messages the client sent. */
    fun sentAudio(): List<ByteArray> = connection.sent.toList().mapNotNull { bytes ->
        (Message.from(Buffer().write(bytes)) as? MediaMessage)?.payload
    }

    /** A connection that is up and keeps the bytes of each message it is asked to send. */
    class RecordingConnection : ConnectionManager {
        val sent: MutableList<ByteArray> = java.util.Collections.synchronizedList(mutableListOf())

        override fun sendMessage(message: Message): Boolean {
            val buffer = Buffer()
            message.writeTo(buffer)
            sent.add(buffer.readByteArray())
            return true
        }

        override fun getConnectionState() = ConnectionManager.State.CONNECTED
        override fun addInterceptor(interceptor: Interceptor) {}
        override fun addConnectionStateListener(stateChangeListener: ConnectionManager.ConnectionStateChangeListener) {}
        override fun removeConnectionStateListener(stateChangeListener: ConnectionManager.ConnectionStateChangeListener) {}
        override fun setMessageListener(messageListener: ConnectionManager.MessageListener) {}
        override fun connect(serverAddress: String) {}
        override fun reconnect() {}
        override fun disconnect() {}
        override fun notifyNetworkAvailable(connected: Boolean) {}
        override fun connectionStale() {}
    }

    /** A plain scheduled executor in place of HandlerExecutorServiceImpl, which is not in the build. */
    private class SchedulingExecutor : ScheduledThreadPoolExecutor(1), HandlerExecutorService {
        override fun isHandlerThread() = false
        override fun quit() = shutdown()
    }
}
