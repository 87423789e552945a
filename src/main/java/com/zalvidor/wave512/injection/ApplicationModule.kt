package com.zalvidor.wave512.injection

import android.content.Context
import android.content.RestrictionsManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.biometrics.BiometricsManagerImpl
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.common.MonotonicClock
import com.zalvidor.wave512.login.AugmentedSessionManagerImpl
import com.zalvidor.wave512.login.LoginFlow
import com.zalvidor.wave512.mapping.esri.PictureMarkerSymbolProvider
import com.zalvidor.wave512.mapping.google.MarkerBitmapProvider
import com.zalvidor.wave512.mdm.AndroidRestrictionsManager
import com.zalvidor.wave512.mdm.MdmProfileSelector
import com.zalvidor.wave512.mdm.RestrictionsManagerProxy
import com.zalvidor.wave512.mdm.preferences.MdmPreferenceProvider
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.preference.WavePreferences
import com.zalvidor.wave512.preferences.AbstractOptionalPreferenceProvider
import com.zalvidor.wave512.preferences.DefaultPreferences
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.scopes.ApplicationScope
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants
import com.zalvidor.wave512.settings.InternalMDMSettingsRestrictionsManager
import com.zalvidor.wave512.thinclient.analytics.Analytics
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.analytics.AppCenterAnalytics
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.client.EndpointManager
import com.zalvidor.wave512.thinclient.client.MediaMessageTracker
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferenceProvider
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.data.crypto.WSDKCrypto
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.media.AudioPlayer
import com.zalvidor.wave512.thinclient.media.MediaProcessor
import com.zalvidor.wave512.thinclient.media.MediaProcessorImpl
import com.zalvidor.wave512.thinclient.media.OPUSCodec
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.media.WaveSoundPool
import com.zalvidor.wave512.thinclient.media.WtcMediaCodec
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager
import com.zalvidor.wave512.thinclient.ptt.AudioSource
import com.zalvidor.wave512.thinclient.ptt.Microphone
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl
import com.zalvidor.wave512.thinclient.sdk.network.Connector
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor
import com.zalvidor.wave512.thinclient.sdk.network.PingService
import com.zalvidor.wave512.thinclient.sdk.network.StaleConnectionDetector
import com.zalvidor.wave512.thinclient.sdk.network.ssl.WaveSSLSocketFactory
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoSImpl
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl
import com.zalvidor.wave512.thinclient.sdk.session.DefaultProfileSelector
import com.zalvidor.wave512.thinclient.sdk.session.ProfileSelector
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener
import com.zalvidor.wave512.thinclient.stack.WtcStack
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService
import com.zalvidor.wave512.thinclient.util.HandlerExecutorServiceImpl
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.views.BannerManager
import com.zalvidor.wave512.views.EmergencyDialogManager

import dagger.Lazy
import dagger.Module
import dagger.Provides

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

@Module
open class ApplicationModule(private val context: Context) {
    @ApplicationScope
    @Provides
    fun provideWSDKPreferences(): WSDKPreferences {
        // The preferences store is created with the shared crypto factory instance, and nearly
        // every other provider here depends on this one binding.
        return WSDKPreferences(context, WSDKCrypto.WSDKCryptoFactory.INSTANCE)
    }

    @ApplicationScope
    @Provides
    fun provideWaveNotificationManager(): WaveNotificationManager {
        // The cast requires the module's Context to be the ApplicationWave instance itself; any
        // other Context fails here with a ClassCastException.
        return WaveNotificationManager(context as ApplicationWave)
    }

    @ApplicationScope
    @Provides
    fun provideFragmentSettingsApplicationConstants(): FragmentSettingsApplicationConstants {
        return FragmentSettingsApplicationConstants(context)
    }

    @ApplicationScope
    @Provides
    fun provideWSDKServerConfigurationInfoManager(
        preferences: WSDKPreferences,
        analyticsManager: AnalyticsManager,
        locationManager: WSDKLocationManager,
        serverConfigurationPreferenceProvider: ServerConfigurationPreferenceProvider,
        preferenceProvider: PreferenceProvider
    ): WSDKServerConfigurationInfoManager {
        return WSDKServerConfigurationInfoManager(
            preferences,
            analyticsManager,
            locationManager,
            serverConfigurationPreferenceProvider,
            preferenceProvider
        )
    }

    @ApplicationScope
    @Provides
    fun provideWavePlatformManager(
        preferences: WSDKPreferences,
        waveAudioManager: WAVEAudioManager,
        soundPool: WaveSoundPool,
        sessionManager: SessionManager
    ): WavePlatformManager {
        // The platform manager receives the same WAVEAudioManager and WaveSoundPool bindings that
        // other providers use, so audio state is shared rather than duplicated.
        return WavePlatformManager(
            context,
            preferences,
            waveAudioManager,
            soundPool,
            sessionManager
        )
    }

    @ApplicationScope
    @Provides
    fun provideWSDKDataController(
        endpointFilterManager: WSDKEndpointFilterManager,
        analyticsManager: AnalyticsManager,
        waveDataConnectionManager: WaveDataConnectionManager,
        messageRouter: MessageRouter,
        locationManager: WSDKLocationManager,
        sessionManager: SessionManager,
        platformManager: WavePlatformManager
    ): WSDKDataController {
        // The data controller's channel manager is not a constructor argument;
        // providesChannelManager sets it later, because ChannelManager itself needs this
        // controller.
        return WSDKDataController(
            endpointFilterManager,
            analyticsManager,
            waveDataConnectionManager,
            messageRouter,
            locationManager,
            sessionManager,
            platformManager
        )
    }

    @ApplicationScope
    @Provides
    fun provideWaveSoundPool(
        preferences: WSDKPreferences,
        waveAudioManager: WAVEAudioManager
    ): WaveSoundPool {
        // The sound pool and the platform manager are both built on the same WAVEAudioManager
        // instance.
        return WaveSoundPool(context, preferences, waveAudioManager)
    }

    @ApplicationScope
    @Provides
    fun provideAudioManager(): AudioManager {
        // Platform system service lookup; the result is cast to AudioManager and later wrapped by
        // provideWaveAudioManager.
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    @ApplicationScope
    @Provides
    fun provideWaveBluetoothManager(
        pttManager: PTTManager,
        emergencyButtonPressManager: EmergencyButtonPressManager,
        analyticsManager: AnalyticsManager,
        preferences: WSDKPreferences,
        platformManager: WavePlatformManager,
        sessionManager: SessionManager,
        waveAudioManager: WAVEAudioManager
    ): WAVEBluetoothManager {
        // The Bluetooth manager feeds button events into the PTT manager and the emergency button
        // press manager passed here, alongside audio routing through WAVEAudioManager.
        return WAVEBluetoothManager(
            pttManager,
            emergencyButtonPressManager,
            analyticsManager,
            preferences,
            platformManager,
            context,
            sessionManager,
            waveAudioManager
        )
    }

    @ApplicationScope
    @Provides
    fun provideWaveLocationManager(
        messageRouter: MessageRouter,
        sessionManager: SessionManager,
        preferenceProvider: PreferenceProvider
    ): WSDKLocationManager {
        return WSDKLocationManager(context, messageRouter, sessionManager, preferenceProvider)
    }

    @ApplicationScope
    @Provides
    fun provideAnalytics(): Analytics {
        // Analytics is bound to the AppCenter implementation; every AnalyticsManager built by this
        // module reports through it.
        return AppCenterAnalytics()
    }

    @ApplicationScope
    @Provides
    fun provideAnalyticsHelper(
        analytics: Analytics, preferences: WSDKPreferences,
        sessionManager: SessionManager, connectionQoS: ConnectionQoS,
        preferenceProvider: PreferenceProvider
    ): AnalyticsManager {
        // AnalyticsManager gets its time source as a MonotonicClock object rather than reading the
        // clock directly, which keeps the clock replaceable where the manager is constructed
        // elsewhere.
        return AnalyticsManager(
            analytics, preferences, sessionManager, connectionQoS,
            object : MonotonicClock {
                // SystemClock.elapsedRealtime counts milliseconds since boot, including deep
                // sleep, and does not jump when the wall clock is changed, so differences between
                // two readings stay valid durations.
                override fun elapsedRealtime(): Long {
                    return SystemClock.elapsedRealtime()
                }
            },
            preferenceProvider
        )
    }

    @ApplicationScope
    @Provides
    fun provideWaveEndpointFilterManager(sessionManager: SessionManager): WSDKEndpointFilterManager {
        // The filter manager starts without a client; provideWtcClient supplies it through
        // setClient, since the client's provider already depends on this manager.
        return WSDKEndpointFilterManager(sessionManager)
    }

    @ApplicationScope
    @Provides
    fun provideWiredHeadsetPTTListener(
        pttManager: PTTManager,
        preferences: WSDKPreferences
    ): WiredHeadsetPTTListener {
        // The wired headset listener turns headset button input into calls on the shared PTT
        // manager, using preferences for its settings.
        return WiredHeadsetPTTListener(pttManager, preferences)
    }

    @ApplicationScope
    @Provides
    fun provideWaveBroadcastReceiverManager(wavePlatformManager: WavePlatformManager): WaveBroadcastReceiverManager {
        return WaveBroadcastReceiverManager(context, wavePlatformManager)
    }

    @ApplicationScope
    @Provides
    fun provideWaveDataConnectionManager(preferences: WSDKPreferences): WaveDataConnectionManager {
        return WaveDataConnectionManager(context, preferences)
    }

    @ApplicationScope
    @Provides
    fun provideWaveSessionController(
        preferences: WSDKPreferences,
        dataController: WSDKDataController,
        wavePlatformManager: WavePlatformManager,
        waveLocationManager: WSDKLocationManager,
        analyticsManager: AnalyticsManager,
        endpointFilterManager: WSDKEndpointFilterManager,
        broadcastReceiverManager: WaveBroadcastReceiverManager,
        waveBluetoothManager: WAVEBluetoothManager,
        waveDataConnectionManager: WaveDataConnectionManager,
        serverConfigurationInfoManager: WSDKServerConfigurationInfoManager,
        waveSessionManagerClientListener: WaveSessionManagerClientListener,
        client: WtcClient,
        stack: WtcStack,
        pttManager: PTTManager,
        sessionManager: SessionManager,
        connectionManager: ConnectionManager,
        emergencyManager: EmergencyManager,
        preferenceProvider: PreferenceProvider
    ): WaveSessionController {
        // The controller gathers almost every session-related service; the argument order passed
        // to its constructor differs from the parameter order of this method (pttManager follows
        // connectionManager), so edits here must match the constructor, not this signature.
        val waveSessionController =
            WaveSessionController(
                context,
                preferences,
                dataController,
                wavePlatformManager,
                waveLocationManager,
                analyticsManager,
                endpointFilterManager,
                broadcastReceiverManager,
                waveBluetoothManager,
                waveDataConnectionManager,
                serverConfigurationInfoManager,
                waveSessionManagerClientListener,
                client,
                stack,
                sessionManager,
                connectionManager,
                pttManager,
                emergencyManager,
                preferenceProvider
            )
        // The client needs the stack, but WtcStack's provider needs the client, so the stack is
        // attached here by setter after both exist; the client only gets its stack when this
        // controller is provided.
        client.setStack(stack)
        return waveSessionController
    }

    @ApplicationScope
    @Provides
    fun provideWtcClient(
        endpointFilterManager: WSDKEndpointFilterManager,
        dataController: WSDKDataController,
        waveSessionManagerClientListener: WaveSessionManagerClientListener,
        sessionManager: SessionManager,
        messageRouter: MessageRouter,
        phoneCallManager: WtcClientPhoneCallManager
    ): WtcClient {
        // WtcClient does not receive the endpoint filter manager in its constructor even though it
        // is injected here; the link goes the other way on the next step.
        val client =
            WtcClient(
                waveSessionManagerClientListener,
                dataController,
                sessionManager,
                messageRouter,
                phoneCallManager
            )
        // Back reference from filter manager to client, set after construction because the filter
        // manager is an input to this provider and cannot take the client in its own constructor.
        endpointFilterManager.setClient(client)
        return client
    }

    @ApplicationScope
    @Provides
    fun provideWaveSessionManagerClientListener(): WaveSessionManagerClientListener {
        return WaveSessionManagerClientListener()
    }

    @ApplicationScope
    @Provides
    fun provideWtcStack(
        client: WtcClient,
        connectionManager: ConnectionManager,
        messageRouter: MessageRouter,
        mediaMessageTracker: MediaMessageTracker
    ): WtcStack {
        // The stack combines the client with the connection manager, message router and media
        // message tracker; its link back into the client is set in provideWaveSessionController.
        return WtcStack(client, connectionManager, messageRouter, mediaMessageTracker)
    }

    @ApplicationScope
    @Provides
    fun providePictureMarkerSymbolProvider(): PictureMarkerSymbolProvider {
        return PictureMarkerSymbolProvider(context)
    }

    @ApplicationScope
    @Provides
    fun providePTTManager(
        mediaProcessor: MediaProcessor,
        sessionManager: SessionManager
    ): PTTManager {
        // The microphone is created directly from the Context rather than injected, so it is the
        // PTT manager's only audio source in this graph.
        val microphone: AudioSource = Microphone(context)
        val pttManager =
            PTTManager(microphone, mediaProcessor, sessionManager)
        // The media processor is both a constructor argument and a registered PTT state listener,
        // so it receives state changes from the same PTT manager that drives it.
        pttManager.addPttStateListener(mediaProcessor)
        return pttManager
    }

    @ApplicationScope
    @Provides
    fun provideMarkerBitmapProvider(): MarkerBitmapProvider {
        return MarkerBitmapProvider(context.resources)
    }

    @ApplicationScope
    @Provides
    fun provideMediaCodec(): WtcMediaCodec {
        // Delegates to the overridable getMediaCodec so that the @Provides method itself stays
        // final while subclasses can change the codec.
        return getMediaCodec()
    }

    /**
     * Default codec is OPUSCodec; the same instance is shared by the media processor and the
     * WAVEAudioManager.
     */
    protected open fun getMediaCodec(): WtcMediaCodec {
        return OPUSCodec()
    }

    @ApplicationScope
    @Provides
    fun provideEmergencyManager(
        dataController: WSDKDataController,
        client: WtcClient,
        preferences: WSDKPreferences,
        configurationInfoManager: WSDKServerConfigurationInfoManager,
        analyticsManager: AnalyticsManager,
        sessionManager: SessionManager,
        phoneCallManager: WtcClientPhoneCallManager
    ): EmergencyManager {
        // The emergency manager's executor wraps a Handler on the main looper, so work it posts
        // through that Handler runs on the main thread.
        val executorService: HandlerExecutorService =
            HandlerExecutorServiceImpl(Handler(Looper.getMainLooper()))
        val emergencyManager = EmergencyManager(
            dataController,
            client,
            preferences,
            executorService,
            configurationInfoManager,
            analyticsManager,
            sessionManager
        )
        // The phone call manager is registered as an emergency listener here, so it only gets
        // emergency events once this provider has run.
        emergencyManager.addEmergencyListener(phoneCallManager)
        return emergencyManager
    }

    @ApplicationScope
    @Provides
    fun provideBannerManager(
        emergencyManager: EmergencyManager,
        pushToTalkManager: PTTManager,
        preferences: WSDKPreferences,
        analyticsManager: AnalyticsManager
    ): BannerManager {
        // The banner manager observes the emergency and PTT managers injected here; it adds no
        // registrations of its own in this module.
        return BannerManager(emergencyManager, pushToTalkManager, preferences, analyticsManager)
    }

    @ApplicationScope
    @Provides
    fun provideEmergencyDialogManager(
        emergencyManager: EmergencyManager,
        emergencyButtonPressManager: EmergencyButtonPressManager,
        dataController: WSDKDataController,
        preferences: WSDKPreferences,
        session: WaveSessionController,
        analyticsManager: AnalyticsManager,
        platformManager: WavePlatformManager,
        channelManager: ChannelManager,
        sessionManager: SessionManager,
        notificationManager: WaveNotificationManager
    ): EmergencyDialogManager {
        // Depends on the session controller and the channel manager, so requesting this manager
        // also forces those two providers and their setter wiring to run.
        return EmergencyDialogManager(
            context,
            emergencyManager,
            emergencyButtonPressManager,
            dataController,
            preferences,
            session,
            analyticsManager,
            platformManager,
            channelManager,
            sessionManager,
            notificationManager
        )
    }

    @ApplicationScope
    @Provides
    fun provideSessionManager(
        connectionManager: ConnectionManager,
        messageRouter: MessageRouter,
        preferences: WSDKPreferences,
        profileSelector: ProfileSelector
    ): SessionManager {
        // The session manager is identified by the stored device id and the platform string from
        // ApplicationWave, runs its callbacks through the shared main-looper executor from
        // HandlerUtils, and casts the Context the same way as the notification manager does.
        return SessionManager(
            connectionManager, messageRouter, preferences.deviceId,
            (context as ApplicationWave).createAppPlatformString(), HandlerUtils.mainLooperExecutor, profileSelector
        )
    }

    @ApplicationScope
    @Provides
    fun provideAudioNotifications(
        emergencyManager: EmergencyManager,
        sessionController: WaveSessionController,
        pttManager: PTTManager,
        platformManager: WavePlatformManager,
        tts: TTS,
        preferences: WSDKPreferences,
        sessionManager: SessionManager
    ): AudioNotificationManager {
        // The constructor takes preferences before tts, the reverse of this method's parameter
        // order; the channel manager and message router are set later by providesChannelManager.
        return AudioNotificationManager(
            emergencyManager,
            sessionController,
            pttManager,
            platformManager,
            preferences,
            tts,
            sessionManager
        )
    }

    @ApplicationScope
    @Provides
    fun provideConnectionQoS(latencyInjector: NetworkLatencyInjectorInterceptor): ConnectionQoS {
        // The QoS component and the connection manager share the same latency injector instance,
        // so injected latency affects both.
        return ConnectionQoSImpl(latencyInjector)
    }

    @ApplicationScope
    @Provides
    fun provideNetworkLatencyInjectorInterceptor(): NetworkLatencyInjectorInterceptor {
        return NetworkLatencyInjectorInterceptor()
    }

    @ApplicationScope
    @Provides
    fun provideConnectionManager(
        sslSocketFactory: SSLSocketFactory,
        okHttpClient: Lazy<OkHttpClient>,
        latencyInjector: NetworkLatencyInjectorInterceptor
    ): ConnectionManager {
        // The connection manager runs on its own single-thread executor and creates a connector
        // from the shared SSL socket factory and a Lazy OkHttpClient, so the HTTP client is only
        // built once the connector calls get().
        val connectionManager = ConnectionManagerImpl(
            MessageProcessor.Factory(),
            Connector.Factory(sslSocketFactory, okHttpClient),
            Executors.newSingleThreadExecutor()
        )
        // The stale connection detector uses the connection timeout as its threshold and a
        // one-thread scheduler, separate from the connection manager's executor.
        val staleConnectionDetector = StaleConnectionDetector(
            connectionManager,
            ConnectionManager.CONNECTION_TIMEOUT.toLong(),
            ScheduledThreadPoolExecutor(1)
        )
        // The stale detector and latency injector are each added both as interceptors and as
        // connection state listeners; the ping service is only an interceptor. Interceptors are
        // added in this order: stale detector, latency injector, ping service.
        connectionManager.addInterceptor(staleConnectionDetector)
        connectionManager.addConnectionStateListener(staleConnectionDetector)
        connectionManager.addInterceptor(latencyInjector)
        connectionManager.addConnectionStateListener(latencyInjector)
        connectionManager.addInterceptor(PingService(connectionManager))
        return connectionManager
    }

    @ApplicationScope
    @Provides
    fun provideOkHttpClient(sslSocketFactory: SSLSocketFactory, trustManager: X509TrustManager): OkHttpClient {
        // The HTTP client shares the socket factory and trust manager bound here, and treats
        // CONNECTION_TIMEOUT as milliseconds for the whole call timeout.
        return OkHttpClient.Builder()
            .sslSocketFactory(sslSocketFactory, trustManager)
            .callTimeout(ConnectionManager.CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    @ApplicationScope
    @Provides
    fun provideSSLSocketFactory(): SSLSocketFactory {
        // Wraps the platform default SSL socket factory; since this binding always returns a
        // WaveSSLSocketFactory, the trust manager provider below normally takes its first branch.
        val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
        return WaveSSLSocketFactory(factory)
    }

    @ApplicationScope
    @Provides
    fun provideTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager {
        // OkHttp needs the trust manager matching its socket factory, so this reuses the wrapper's
        // own manager when possible and otherwise falls back to the platform default.
        try {
            val trustManager: X509TrustManager
            if (sslSocketFactory is WaveSSLSocketFactory) {
                trustManager = sslSocketFactory.trustManager
            } else {
                val instance =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // Initialising the factory with a null KeyStore makes it use the platform's
                // default trust store; the first returned manager is then cast to
                // X509TrustManager.
                instance.init(null as KeyStore?)
                trustManager = instance.trustManagers[0] as X509TrustManager
            }
            return trustManager
        } catch (e: NoSuchAlgorithmException) {
            // Both checked exceptions are wrapped unchecked, so a missing algorithm or key store
            // failure aborts graph creation instead of yielding a provider without a trust
            // manager.
            throw RuntimeException(e)
        } catch (e: KeyStoreException) {
            throw RuntimeException(e)
        }
    }

    @ApplicationScope
    @Provides
    fun provideMediaMessageTracker(): MediaMessageTracker {
        // A single tracker instance is shared by the stack and the phone call manager.
        return MediaMessageTracker()
    }

    @ApplicationScope
    @Provides
    fun provideMessageRouter(connectionManager: ConnectionManager): MessageRouter {
        // All message routing goes through the connection manager bound above, so router and stack
        // share one connection.
        return MessageRouterImpl(connectionManager)
    }

    @ApplicationScope
    @Provides
    fun provideMediaProcessor(
        mediaCodec: WtcMediaCodec,
        audioManager: WAVEAudioManager,
        router: MessageRouter
    ): MediaProcessor {
        // The media processor uses the shared codec, audio manager and router; the PTT manager
        // also registers it as a state listener.
        return MediaProcessorImpl(mediaCodec, audioManager, router)
    }

    @ApplicationScope
    @Provides
    fun provideWaveAudioManager(
        audioManager: AudioManager,
        mediaCodec: WtcMediaCodec,
        wsdkPreferences: WSDKPreferences,
        sessionManager: SessionManager
    ): WAVEAudioManager {
        // Audio work gets a dedicated HandlerThread; it must be started first, because its looper
        // only exists once the thread runs.
        val audioThread = HandlerThread("WAVEAudioManager")
        audioThread.start()
        // The audio manager is created with that thread's looper and a player built from the
        // manager's default audio attributes.
        return WAVEAudioManager(
            audioManager,
            mediaCodec,
            wsdkPreferences,
            sessionManager,
            context,
            audioThread.looper,
            AudioPlayer(WAVEAudioManager.defaultAudioAttributes)
        )
    }

    @ApplicationScope
    @Provides
    fun provideEmergencyPressManager(): EmergencyButtonPressManager {
        return EmergencyButtonPressManager()
    }

    @ApplicationScope
    @Provides
    fun provideBiometricsManager(preferences: WSDKPreferences): BiometricsManager {
        // Biometrics use the application Context and the shared preferences.
        return BiometricsManagerImpl(context, preferences)
    }

    @ApplicationScope
    @Provides
    fun provideWAVEBluetoothHelper(preferences: WSDKPreferences): WAVEBluetoothHelper {
        return WAVEBluetoothHelper(preferences)
    }

    @ApplicationScope
    @Provides
    fun providePermissionHelper(): PermissionHelper {
        return PermissionHelper(context)
    }

    @ApplicationScope
    @Provides
    fun provideTts(audioManager: WAVEAudioManager): TTS {
        // Text-to-speech plays through the shared WAVEAudioManager, and the audio notification
        // manager receives this same instance.
        return TTS(context, audioManager)
    }

    @ApplicationScope
    @Provides
    fun providesEndpointManager(pttManager: PTTManager): EndpointManager {
        // The endpoint manager is created empty and registered as a PTT target source, so the PTT
        // manager only sees it once this binding is requested.
        val endpointManager =
            EndpointManager()
        pttManager.addPttTargetSource(endpointManager)
        return endpointManager
    }

    @ApplicationScope
    @Provides
    fun providesConnectivityManager(): ConnectivityManager {
        // Plain system service lookups cast to their manager types.
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @ApplicationScope
    @Provides
    fun providesPowerManager(): PowerManager {
        return context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    @ApplicationScope
    @Provides
    fun providesChannelManager(
        preferences: WSDKPreferences,
        mediaProcessor: MediaProcessor,
        messageRouter: MessageRouter,
        sessionController: WaveSessionController,
        client: WtcClient,
        waveDataConnectionManager: WaveDataConnectionManager,
        sessionManager: SessionManager,
        dataController: WSDKDataController,
        audioNotificationManager: AudioNotificationManager,
        emergencyManager: EmergencyManager,
        pttManager: PTTManager,
        analyticsManager: AnalyticsManager
    ): ChannelManager {
        // The channel manager gets its own single-thread scheduled executor; all other arguments
        // are shared bindings, and its parameter order again differs from the constructor's.
        val channelManager =
            ChannelManager(
                Executors.newSingleThreadScheduledExecutor(),
                preferences,
                mediaProcessor,
                messageRouter,
                sessionController,
                client,
                waveDataConnectionManager,
                sessionManager,
                pttManager,
                analyticsManager,
                emergencyManager
            )
        // Each object below is an input to this provider, so it cannot take ChannelManager in its
        // constructor; instead the new channel manager is pushed into them by setter and
        // registered as a PTT initiator, completing the cycle after construction.
        audioNotificationManager.setChannelManager(channelManager)
        audioNotificationManager.setMessageRouter(messageRouter)
        client.setChannelManager(channelManager)
        dataController.setChannelManager(channelManager)
        emergencyManager.setChannelManager(channelManager)
        pttManager.addPttInitiator(channelManager)
        return channelManager
    }

    @ApplicationScope
    @Provides
    fun providesApplication(): ApplicationWave {
        // The application object comes from ApplicationWave's static accessor, not from the
        // module's Context.
        return ApplicationWave.getInstance()
    }

    @ApplicationScope
    @Provides
    fun providesLoginFlow(
        sessionManager: SessionManager,
        channelManager: ChannelManager,
        serverConfigurationInfoManager: WSDKServerConfigurationInfoManager,
        preferences: WSDKPreferences,
        sessionController: WaveSessionController,
        endpointFilterManager: WSDKEndpointFilterManager
    ): LoginFlow {
        // The login flow depends on the channel manager and session controller, so creating it
        // also runs their providers and the setter wiring they perform.
        return LoginFlow(
            sessionManager,
            channelManager,
            serverConfigurationInfoManager,
            preferences,
            sessionController,
            endpointFilterManager
        )
    }

    @ApplicationScope
    @Provides
    fun providesAugmentedSessionManagerImpl(sessionManager: SessionManager): AugmentedSessionManagerImpl {
        // The augmented session manager wraps the shared session manager together with the
        // application Context.
        return AugmentedSessionManagerImpl(sessionManager, context)
    }

    @ApplicationScope
    @Provides
    fun providesWtcClientPhoneCallManager(
        waveSessionManagerClientListener: WaveSessionManagerClientListener,
        mediaMessageTracker: MediaMessageTracker,
        dataConnectionManager: WaveDataConnectionManager,
        messageRouter: MessageRouter,
        pttManager: PTTManager
    ): WtcClientPhoneCallManager {
        // The PTT manager is passed both to the constructor and, afterwards, registrations on it.
        val manager = WtcClientPhoneCallManager(
            waveSessionManagerClientListener, pttManager,
            mediaMessageTracker, dataConnectionManager, messageRouter
        )
        // The phone call manager is registered as a PTT initiator, a PTT target source and a data
        // connection listener, so it hears PTT and connectivity events once this provider has run.
        pttManager.addPttInitiator(manager)
        pttManager.addPttTargetSource(manager)
        dataConnectionManager.addListener(manager)
        return manager
    }

    @ApplicationScope
    @Provides
    fun providesServerConfigurationPreferenceProvider(): ServerConfigurationPreferenceProvider {
        // A single instance is shared between the preference provider chain and the server
        // configuration info manager.
        return ServerConfigurationPreferenceProvider()
    }

    @ApplicationScope
    @Provides
    fun providesPreferenceProvider(
        wsdkPreferences: WSDKPreferences,
        serverConfigurationPreferenceProvider: ServerConfigurationPreferenceProvider,
        debugPreferenceProvider: Lazy<InternalMDMSettingsRestrictionsManager>
    ): PreferenceProvider {
        // The stored preferences are adapted to the optional-provider form so they can sit in the
        // same list as the MDM and server configuration sources.
        val wsdkPreferenceProvider = WSDKPreferenceProvider(wsdkPreferences)

        //  Hook for MDM
        val restrictionsManager = context.getSystemService(RestrictionsManager::class.java)
        // The MDM source reads app restrictions through the platform RestrictionsManager, wrapped
        // in a proxy that the MdmPreferenceProvider consumes.
        val transformer: RestrictionsManagerProxy = AndroidRestrictionsManager(context, restrictionsManager)
        val mdmPreferenceProvider = MdmPreferenceProvider(transformer)
        val optionalPreferenceProviders: MutableList<AbstractOptionalPreferenceProvider> =
            ArrayList<AbstractOptionalPreferenceProvider>()
        // The providers are passed in the order MDM, server configuration, stored preferences;
        // WavePreferences receives them in this order.
        optionalPreferenceProviders.addAll(
            listOf(
                mdmPreferenceProvider,
                serverConfigurationPreferenceProvider,
                wsdkPreferenceProvider
            )
        )
        // The fixed DefaultPreferences object is passed separately from the optional list of
        // providers.
        return WavePreferences(
            optionalPreferenceProviders,
            DefaultPreferences
        )
    }

    @ApplicationScope
    @Provides
    fun providesProfileSelector(preferenceProvider: PreferenceProvider): ProfileSelector {
        // Profile selection wraps DefaultProfileSelector with the combined preference provider, so
        // MDM settings reach the session manager through this selector.
        return MdmProfileSelector(DefaultProfileSelector, preferenceProvider)
    }

    @ApplicationScope
    @Provides
    fun provideInternalMDMSettingsRestrictionsManager(): InternalMDMSettingsRestrictionsManager {
        // Built from the platform RestrictionsManager, the package name and a private
        // SharedPreferences file; the same "DebugPreferenceProvider" name is used for the file and
        // passed as the last argument.
        val restrictionsManager = context.getSystemService(RestrictionsManager::class.java)
        val companyStoreAppId = context.getPackageName()
        val sharedPreferences = context.getSharedPreferences(
            "DebugPreferenceProvider",
            Context.MODE_PRIVATE
        )
        return InternalMDMSettingsRestrictionsManager(
            restrictionsManager,
            companyStoreAppId,
            sharedPreferences,
            "DebugPreferenceProvider"
        )
    }
}
