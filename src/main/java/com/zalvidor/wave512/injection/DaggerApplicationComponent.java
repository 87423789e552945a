/*
 * Builds and holds the application's object graph: one shared instance each of the session,
 * network, audio, push-to-talk, emergency, Bluetooth, analytics and preference services, handed to
 * the activities, fragments, adapters, receivers and services that ask for them. A caller obtains
 * a component through builder(), supplies the ApplicationModule, and build() runs initialize,
 * which wires every provider field to a module factory wrapped in DoubleCheck. Nothing is
 * constructed at that point; each instance is created on its provider's first get() and reused on
 * every later get(). The inject overloads copy those shared instances into a target's members, and
 * the expose methods return them directly.
 */
package com.zalvidor.wave512.injection;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.ApplicationWave_MembersInjector;
import com.zalvidor.wave512.activities.ActivityEmergencyDialog;
import com.zalvidor.wave512.activities.ActivityEmergencyDialog_MembersInjector;
import com.zalvidor.wave512.activities.ActivityHome;
import com.zalvidor.wave512.activities.ActivityHome_MembersInjector;
import com.zalvidor.wave512.activities.ActivityPrivateCall;
import com.zalvidor.wave512.activities.ActivityPrivateCall_MembersInjector;
import com.zalvidor.wave512.activities.WAVEParentActivity;
import com.zalvidor.wave512.activities.WAVEParentActivity_MembersInjector;
import com.zalvidor.wave512.adapters.AdapterContacts;
import com.zalvidor.wave512.adapters.AdapterContacts_MembersInjector;
import com.zalvidor.wave512.adapters.AdapterGroupMembers;
import com.zalvidor.wave512.adapters.AdapterGroupMembers_MembersInjector;
import com.zalvidor.wave512.adapters.AdapterRecents;
import com.zalvidor.wave512.adapters.AdapterRecents_MembersInjector;
import com.zalvidor.wave512.biometrics.BiometricsManager;
import com.zalvidor.wave512.bluetooth.ActivityBluetooth;
import com.zalvidor.wave512.bluetooth.ActivityBluetooth_MembersInjector;
import com.zalvidor.wave512.bluetooth.fragments.device.FragmentBluetoothDeviceView;
import com.zalvidor.wave512.bluetooth.fragments.scan.FragmentBluetoothScanView;
import com.zalvidor.wave512.bluetooth.fragments.scan.FragmentBluetoothScanView_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentAirplaneModeWarningDialog;
import com.zalvidor.wave512.fragments.FragmentAirplaneModeWarningDialog_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentEvent;
import com.zalvidor.wave512.fragments.FragmentEvent_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentFeed;
import com.zalvidor.wave512.fragments.FragmentFeed_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentGroupMembers;
import com.zalvidor.wave512.fragments.FragmentGroupMembers_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentHome;
import com.zalvidor.wave512.fragments.FragmentHomeGroups;
import com.zalvidor.wave512.fragments.FragmentHomeGroups_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentHomeListParent;
import com.zalvidor.wave512.fragments.FragmentHomeListParent_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentHome_MembersInjector;
import com.zalvidor.wave512.fragments.FragmentWiredHeadsetPTTSetup;
import com.zalvidor.wave512.fragments.FragmentWiredHeadsetPTTSetup_MembersInjector;
import com.zalvidor.wave512.location.LocationPermissionDeclarationFragment;
import com.zalvidor.wave512.location.LocationPermissionDeclarationFragment_MembersInjector;
import com.zalvidor.wave512.login.AugmentedSessionManagerImpl;
import com.zalvidor.wave512.login.AuthorizedUseDialog;
import com.zalvidor.wave512.login.AuthorizedUseDialog_MembersInjector;
import com.zalvidor.wave512.login.LoginFlow;
import com.zalvidor.wave512.mapping.esri.PictureMarkerSymbolProvider;
import com.zalvidor.wave512.mapping.google.MarkerBitmapProvider;
import com.zalvidor.wave512.notifications.AwaitingConnectivityService;
import com.zalvidor.wave512.notifications.AwaitingConnectivityService_MembersInjector;
import com.zalvidor.wave512.notifications.WaveConnectionStateNotificationManager;
import com.zalvidor.wave512.notifications.WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector;
import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.notifications.WaveNotificationManager_MembersInjector;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.receivers.ChannelChangeReceiver;
import com.zalvidor.wave512.receivers.ChannelChangeReceiver_MembersInjector;
import com.zalvidor.wave512.receivers.EmergencyBroadcastReceiver;
import com.zalvidor.wave512.receivers.EmergencyBroadcastReceiver_MembersInjector;
import com.zalvidor.wave512.receivers.WaveConnectivityReceiver;
import com.zalvidor.wave512.receivers.WaveConnectivityReceiver_MembersInjector;
import com.zalvidor.wave512.receivers.WavePowerDownReceiver;
import com.zalvidor.wave512.receivers.WavePowerDownReceiver_MembersInjector;
import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.settings.ActivityDebug_MembersInjector;
import com.zalvidor.wave512.settings.ActivitySettings;
import com.zalvidor.wave512.settings.ActivitySettings_MembersInjector;
import com.zalvidor.wave512.settings.AdditionalAudioGainSeekBarPreference;
import com.zalvidor.wave512.settings.AdditionalAudioGainSeekBarPreference_MembersInjector;
import com.zalvidor.wave512.settings.FragmentSettingsAbout;
import com.zalvidor.wave512.settings.FragmentSettingsAbout_MembersInjector;
import com.zalvidor.wave512.settings.FragmentSettingsApplication;
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants;
import com.zalvidor.wave512.settings.FragmentSettingsApplication_MembersInjector;
import com.zalvidor.wave512.settings.InternalMDMSettingsRestrictionsManager;
import com.zalvidor.wave512.thinclient.analytics.Analytics;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.media.WaveSoundPool;
import com.zalvidor.wave512.thinclient.media.WtcMediaCodec;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.ProfileSelector;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.stack.WtcStack;
import com.zalvidor.wave512.util.PermissionHelper;
import com.zalvidor.wave512.views.BannerManager;
import com.zalvidor.wave512.views.EmergencyDialogManager;
import com.zalvidor.wave512.views.LatencyIndicator;
import com.zalvidor.wave512.views.LatencyIndicator_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Implements ApplicationComponent by keeping one cached provider per bound type. Because every
 * provider field is wrapped in DoubleCheck, a value injected into two screens is the same object
 * within one component, so state held by, for example, the SessionManager is shared by every
 * activity, fragment and receiver that receives it. A second component built from another builder
 * holds its own separate set of instances, so sharing across the app depends on every caller using
 * the same component.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * The provider fields are written exactly once, inside initialize, and never reassigned, so
     * after construction none of them is null. Each holds a DoubleCheck wrapper: get() returns the
     * cached instance, or builds it through the module factory on the first call and keeps it.
     */
    private Provider<WtcClient> provideWtcClientProvider2;

    private Provider<EmergencyManager> provideEmergencyManagerProvider2;

    private Provider<WSDKPreferences> provideWSDKPreferencesProvider2;

    private Provider<TTS> provideTtsProvider;

    private Provider<AudioManager> provideAudioManagerProvider;

    private Provider<WaveSoundPool> provideWaveSoundPoolProvider;

    private Provider<WAVEAudioManager> provideWaveAudioManagerProvider;

    private Provider<PTTManager> providePTTManagerProvider2;

    private Provider<BannerManager> provideBannerManagerProvider;

    private Provider<Analytics> provideAnalyticsProvider;

    /**
     * Shared by the ConnectionManager and ConnectionQoS factories, which both receive this same
     * provider; because it is cached, both work with one interceptor instance rather than two.
     */
    private Provider<NetworkLatencyInjectorInterceptor> provideNetworkLatencyInjectorInterceptorProvider;

    private Provider<ConnectionQoS> provideConnectionQoSProvider;

    private Provider<WtcMediaCodec> provideMediaCodecProvider;

    private Provider<MessageRouter> provideMessageRouterProvider;

    private Provider<MediaMessageTracker> provideMediaMessageTrackerProvider;

    private Provider<EmergencyButtonPressManager> provideEmergencyPressManagerProvider;

    private Provider<InternalMDMSettingsRestrictionsManager>
            provideInternalMDMSettingsRestrictionsManagerProvider;

    private Provider<FragmentSettingsApplicationConstants>
            provideFragmentSettingsApplicationConstantsProvider;

    private Provider<ServerConfigurationPreferenceProvider>
            providesServerConfigurationPreferenceProvider;

    private Provider<ProfileSelector> providesProfileSelectorProvider;

    private Provider<SessionManager> provideSessionManagerProvider;

    /**
     * The OkHttpClient is built from the cached SSLSocketFactory and X509TrustManager providers,
     * and the ConnectionManager receives both this client and that same socket factory, so the
     * network objects are assembled from one set of TLS pieces.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<MediaProcessor> provideMediaProcessorProvider;

    private Provider<PermissionHelper> providePermissionHelperProvider2;

    private Provider<WaveBroadcastReceiverManager> provideWaveBroadcastReceiverManagerProvider;

    private Provider<WiredHeadsetPTTListener> provideWiredHeadsetPTTListenerProvider;

    private Provider<WavePlatformManager> provideWavePlatformManagerProvider;

    private Provider<WAVEBluetoothManager> provideWaveBluetoothManagerProvider;

    /**
     * The module factory behind this provider receives no other providers, so the shared
     * notification manager gets its session, preferences, data controller, client, emergency,
     * session manager and channel members from this component only when
     * inject(WaveNotificationManager) is called on it.
     */
    private Provider<WaveNotificationManager> provideWaveNotificationManagerProvider;

    private Provider<WaveDataConnectionManager> provideWaveDataConnectionManagerProvider;

    private Provider<WaveSessionManagerClientListener>
            provideWaveSessionManagerClientListenerProvider;

    private Provider<WtcClientPhoneCallManager> providesWtcClientPhoneCallManagerProvider;

    private Provider<WaveSessionController> provideWaveSessionControllerProvider;

    private Provider<WtcStack> provideWtcStackProvider;

    private Provider<PreferenceProvider> providesPreferenceProvider;

    private Provider<WAVEBluetoothHelper> provideWAVEBluetoothHelperProvider;

    private Provider<PictureMarkerSymbolProvider> providePictureMarkerSymbolProvider;

    private Provider<MarkerBitmapProvider> provideMarkerBitmapProvider;

    private Provider<AnalyticsManager> provideAnalyticsHelperProvider;

    private Provider<ChannelManager> providesChannelManagerProvider;

    private Provider<WSDKDataController> provideWSDKDataControllerProvider;

    private Provider<BiometricsManager> provideBiometricsManagerProvider;

    private Provider<EmergencyDialogManager> provideEmergencyDialogManagerProvider;

    private Provider<WSDKServerConfigurationInfoManager>
            provideWSDKServerConfigurationInfoManagerProvider;

    /**
     * Sits at the root of the network chain: the trust manager, OkHttpClient and ConnectionManager
     * factories all receive this provider, so changing how the socket factory is built affects all
     * three of those objects.
     */
    private Provider<SSLSocketFactory> provideSSLSocketFactoryProvider;

    private Provider<X509TrustManager> provideTrustManagerProvider;

    private Provider<ConnectionManager> provideConnectionManagerProvider;

    private Provider<AudioNotificationManager> provideAudioNotificationsProvider;

    /**
     * Holds whatever ApplicationWave the module's factory returns; whether that is the same object
     * filled by inject(ApplicationWave) is decided inside ApplicationModule, not here.
     */
    private Provider<ApplicationWave> providesApplicationProvider;

    private Provider<ConnectivityManager> providesConnectivityManagerProvider;

    private Provider<PowerManager> providesPowerManagerProvider;

    private Provider<WSDKLocationManager> provideWaveLocationManagerProvider;

    private Provider<WSDKEndpointFilterManager> provideWaveEndpointFilterManagerProvider;

    private Provider<EndpointManager> providesEndpointManagerProvider;

    /**
     * Returned by exposeSignOutReasonEnhancer and also injected into ApplicationWave, so both
     * paths reach the same instance.
     */
    private Provider<AugmentedSessionManagerImpl> providesAugmentedSessionManagerImplProvider;

    /**
     * LoginFlow is one of the last services assigned in initialize because its factory needs the
     * channel manager and session controller, which are themselves built late.
     */
    private Provider<LoginFlow> providesLoginFlowProvider;

    /**
     * Private so that a component can only be made through Builder, which has already checked that
     * a module is present; initialize runs inside the constructor so every provider field is
     * assigned before any inject or expose call can read it.
     */
    private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
        initialize(applicationModuleParam);
    }

    /**
     * Returns a fresh Builder with no module set, so applicationModule must be called on each new
     * builder before build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Wires every provider field in dependency order. A factory's create call stores the provider
     * references it is passed, so a field must be assigned before any later line hands it on;
     * moving, say, the SessionManager assignment below the analytics one would give that factory a
     * null field value. Wrapping each factory in DoubleCheck defers construction to the first
     * get() and makes every later get() return that same instance.
     */
    private void initialize(final ApplicationModule applicationModuleParam) {
        // Depends only on the module and is handed to nineteen other factories below, from the
        // preference provider and session manager to the biometrics manager and Bluetooth helper,
        // so it has to come first.
        this.provideWSDKPreferencesProvider2 =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWSDKPreferencesFactory.create(
                                applicationModuleParam));
        // Needs nothing but the module; the trust manager, OkHttpClient and ConnectionManager
        // assigned next all take it, which is why it precedes them.
        this.provideSSLSocketFactoryProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideSSLSocketFactoryFactory.create(
                                applicationModuleParam));
        // The trust manager is built with access to the socket factory provider; since both are
        // cached, the pair handed to the OkHttpClient factory below is a single matched set for
        // the life of this component.
        this.provideTrustManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideTrustManagerFactory.create(
                                applicationModuleParam, provideSSLSocketFactoryProvider));
        // Receives both TLS providers; because they are cached, building the client never creates
        // a second socket factory or trust manager.
        this.provideOkHttpClientProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideOkHttpClientFactory.create(
                                applicationModuleParam,
                                provideSSLSocketFactoryProvider,
                                provideTrustManagerProvider));
        // Has only the module as input. It is assigned here so that ConnectionManager, next, and
        // ConnectionQoS, further down, can both be given this one provider.
        this.provideNetworkLatencyInjectorInterceptorProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideNetworkLatencyInjectorInterceptorFactory.create(
                                applicationModuleParam));
        // First object to combine the network pieces: socket factory, OkHttpClient and latency
        // interceptor. MessageRouter, SessionManager, WtcStack and the session controller
        // factories all take this provider, so they share one connection manager.
        this.provideConnectionManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideConnectionManagerFactory.create(
                                applicationModuleParam,
                                provideSSLSocketFactoryProvider,
                                provideOkHttpClientProvider,
                                provideNetworkLatencyInjectorInterceptorProvider));
        // Depends only on the connection manager. It is then handed to the session manager,
        // location manager, data controller, media processor, phone call manager, client, stack
        // and channel manager factories, so all of those hold the same router instance.
        this.provideMessageRouterProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideMessageRouterFactory.create(
                                applicationModuleParam, provideConnectionManagerProvider));
        // Has only the module as input and must be assigned before the preference provider and the
        // server configuration info manager, whose factories take it.
        this.providesServerConfigurationPreferenceProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesServerConfigurationPreferenceProviderFactory
                                .create(applicationModuleParam));
        // Module-only input; set before the preference provider because that factory takes it, and
        // also returned directly by exposeInternalMDMSettingsRestrictionsManager.
        this.provideInternalMDMSettingsRestrictionsManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideInternalMDMSettingsRestrictionsManagerFactory
                                .create(applicationModuleParam));
        // Combines the WSDK preferences, the server configuration preference provider and the
        // internal MDM restrictions manager. The profile selector, analytics manager, location
        // manager, server configuration info manager and session controller factories all take
        // this one instance, and several screens and AdapterGroupMembers receive it by injection.
        this.providesPreferenceProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesPreferenceProviderFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                providesServerConfigurationPreferenceProvider,
                                provideInternalMDMSettingsRestrictionsManagerProvider));
        // Depends on the preference provider, which is why that provider is assigned first; apart
        // from this field, it is used solely as an input to the session manager factory and is
        // never exposed or injected.
        this.providesProfileSelectorProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesProfileSelectorFactory.create(
                                applicationModuleParam, providesPreferenceProvider));
        // Needs the connection manager, message router, WSDK preferences and profile selector, so
        // its first get() can also bring up the whole network chain and the preference layer
        // behind the profile selector. Sixteen other factories in this method take this provider.
        this.provideSessionManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideSessionManagerFactory.create(
                                applicationModuleParam,
                                provideConnectionManagerProvider,
                                provideMessageRouterProvider,
                                provideWSDKPreferencesProvider2,
                                providesProfileSelectorProvider));
        // Takes only the session manager. It must be assigned before the data controller, client,
        // session controller and login flow factories, all of which take it.
        this.provideWaveEndpointFilterManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveEndpointFilterManagerFactory.create(
                                applicationModuleParam, provideSessionManagerProvider));
        // Module-only input that feeds the analytics manager below; it is not exposed or injected
        // directly.
        this.provideAnalyticsProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideAnalyticsFactory.create(applicationModuleParam));
        // Built on the same latency interceptor as the connection manager. Its instance is also
        // handed to the analytics manager, LatencyIndicator and the connection state notification
        // service, and is returned by exposeConnectionQoS.
        this.provideConnectionQoSProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideConnectionQoSFactory.create(
                                applicationModuleParam, provideNetworkLatencyInjectorInterceptorProvider));
        // The analytics manager held here, returned by exposeAnalyticsHelper, draws on Analytics,
        // WSDK preferences, the session manager, ConnectionQoS and the preference provider, so all
        // five must already be assigned above this line.
        this.provideAnalyticsHelperProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideAnalyticsHelperFactory.create(
                                applicationModuleParam,
                                provideAnalyticsProvider,
                                provideWSDKPreferencesProvider2,
                                provideSessionManagerProvider,
                                provideConnectionQoSProvider,
                                providesPreferenceProvider));
        // Depends only on WSDK preferences and is assigned early because the data controller,
        // phone call manager, session controller and channel manager factories take it.
        this.provideWaveDataConnectionManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveDataConnectionManagerFactory.create(
                                applicationModuleParam, provideWSDKPreferencesProvider2));
        // Takes the router, session manager and preference provider; the data controller, server
        // configuration info manager and session controller factories then receive it.
        this.provideWaveLocationManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveLocationManagerFactory.create(
                                applicationModuleParam,
                                provideMessageRouterProvider,
                                provideSessionManagerProvider,
                                providesPreferenceProvider));
        // The platform AudioManager from the module, passed to the WAVEAudioManager factory and to
        // nothing else in this component.
        this.provideAudioManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideAudioManagerFactory.create(applicationModuleParam));
        // Shared by WAVEAudioManager and MediaProcessor, which both receive this provider and
        // therefore work with one codec instance.
        this.provideMediaCodecProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideMediaCodecFactory.create(applicationModuleParam));
        // Wraps the platform AudioManager together with the codec, WSDK preferences and session
        // manager. The sound pool, platform manager, media processor, Bluetooth manager and TTS
        // factories all take it, so they share this instance.
        this.provideWaveAudioManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveAudioManagerFactory.create(
                                applicationModuleParam,
                                provideAudioManagerProvider,
                                provideMediaCodecProvider,
                                provideWSDKPreferencesProvider2,
                                provideSessionManagerProvider));
        // Needs WSDK preferences and WAVEAudioManager, and is assigned before the platform
        // manager, whose factory takes it.
        this.provideWaveSoundPoolProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveSoundPoolFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                provideWaveAudioManagerProvider));
        // Combines WSDK preferences, WAVEAudioManager, the sound pool and the session manager, so
        // a first get() on it can also build the audio manager and sound pool if nothing has asked
        // for them yet.
        this.provideWavePlatformManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWavePlatformManagerFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                provideWaveAudioManagerProvider,
                                provideWaveSoundPoolProvider,
                                provideSessionManagerProvider));
        // Gathers seven providers: endpoint filter, analytics manager, data connection manager,
        // router, location manager, session manager and platform manager. A first
        // exposeWSDKDataController() call on an unused component can therefore bring up the
        // network chain behind the session manager, the audio chain behind the platform manager
        // and the analytics chain, since all of these are reachable from its inputs.
        this.provideWSDKDataControllerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWSDKDataControllerFactory.create(
                                applicationModuleParam,
                                provideWaveEndpointFilterManagerProvider,
                                provideAnalyticsHelperProvider,
                                provideWaveDataConnectionManagerProvider,
                                provideMessageRouterProvider,
                                provideWaveLocationManagerProvider,
                                provideSessionManagerProvider,
                                provideWavePlatformManagerProvider));
        // Depends only on the platform manager, so it must follow that assignment; the session
        // controller factory and FragmentSettingsApplication receive it.
        this.provideWaveBroadcastReceiverManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory.create(
                                applicationModuleParam, provideWavePlatformManagerProvider));
        // Takes the codec, WAVEAudioManager and router, and is assigned before PTTManager, whose
        // factory takes it.
        this.provideMediaProcessorProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideMediaProcessorFactory.create(
                                applicationModuleParam,
                                provideMediaCodecProvider,
                                provideWaveAudioManagerProvider,
                                provideMessageRouterProvider));
        // Built from the media processor and session manager. On a first exposePTTManager() call
        // with nothing built yet, PTTManager needs MediaProcessor, which needs the codec,
        // WAVEAudioManager and router; WAVEAudioManager needs the codec again, which DoubleCheck
        // returns from its cache instead of building twice, and the session manager, which
        // PTTManager then reuses.
        this.providePTTManagerProvider2 =
                DoubleCheck.provider(
                        ApplicationModule_ProvidePTTManagerFactory.create(
                                applicationModuleParam,
                                provideMediaProcessorProvider,
                                provideSessionManagerProvider));
        // The emergency button press manager has no inputs beyond the module; the Bluetooth
        // manager and emergency dialog manager factories take it, as do ActivityBluetooth,
        // ActivityHome and FragmentEvent.
        this.provideEmergencyPressManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideEmergencyPressManagerFactory.create(
                                applicationModuleParam));
        // Takes seven providers: PTT manager, emergency press manager, analytics manager, WSDK
        // preferences, platform manager, session manager and WAVEAudioManager, each of which must
        // be assigned above this line.
        this.provideWaveBluetoothManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveBluetoothManagerFactory.create(
                                applicationModuleParam,
                                providePTTManagerProvider2,
                                provideEmergencyPressManagerProvider,
                                provideAnalyticsHelperProvider,
                                provideWSDKPreferencesProvider2,
                                provideWavePlatformManagerProvider,
                                provideSessionManagerProvider,
                                provideWaveAudioManagerProvider));
        // Combines WSDK preferences, analytics, location, the server configuration preference
        // provider and the preference provider; the emergency manager, session controller and
        // login flow factories take it.
        this.provideWSDKServerConfigurationInfoManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWSDKServerConfigurationInfoManagerFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                provideAnalyticsHelperProvider,
                                provideWaveLocationManagerProvider,
                                providesServerConfigurationPreferenceProvider,
                                providesPreferenceProvider));
        // The client listener and the media message tracker, next, have only the module as input.
        // The listener goes to the phone call manager, client and session controller factories;
        // the tracker goes to the phone call manager and stack factories.
        this.provideWaveSessionManagerClientListenerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveSessionManagerClientListenerFactory.create(
                                applicationModuleParam));
        this.provideMediaMessageTrackerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideMediaMessageTrackerFactory.create(
                                applicationModuleParam));
        // Needs the client listener, tracker, data connection manager, router and PTT manager. It
        // is passed to the client and emergency manager factories and injected into
        // ActivityPrivateCall and FragmentEvent.
        this.providesWtcClientPhoneCallManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesWtcClientPhoneCallManagerFactory.create(
                                applicationModuleParam,
                                provideWaveSessionManagerClientListenerProvider,
                                provideMediaMessageTrackerProvider,
                                provideWaveDataConnectionManagerProvider,
                                provideMessageRouterProvider,
                                providePTTManagerProvider2));
        // Takes six providers: endpoint filter, data controller, client listener, session manager,
        // router and phone call manager. The stack, emergency manager, session controller and
        // channel manager factories take the client, so it must precede them.
        this.provideWtcClientProvider2 =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWtcClientFactory.create(
                                applicationModuleParam,
                                provideWaveEndpointFilterManagerProvider,
                                provideWSDKDataControllerProvider,
                                provideWaveSessionManagerClientListenerProvider,
                                provideSessionManagerProvider,
                                provideMessageRouterProvider,
                                providesWtcClientPhoneCallManagerProvider));
        // Combines the client, connection manager, router and media message tracker; apart from
        // exposeWtcStack, only the session controller factory uses it.
        this.provideWtcStackProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWtcStackFactory.create(
                                applicationModuleParam,
                                provideWtcClientProvider2,
                                provideConnectionManagerProvider,
                                provideMessageRouterProvider,
                                provideMediaMessageTrackerProvider));
        // Takes the data controller, client, WSDK preferences, server configuration info manager,
        // analytics, session manager and phone call manager, and is assigned before the session
        // controller because that factory also takes it.
        this.provideEmergencyManagerProvider2 =
                DoubleCheck.provider(
                        ApplicationModule_ProvideEmergencyManagerFactory.create(
                                applicationModuleParam,
                                provideWSDKDataControllerProvider,
                                provideWtcClientProvider2,
                                provideWSDKPreferencesProvider2,
                                provideWSDKServerConfigurationInfoManagerProvider,
                                provideAnalyticsHelperProvider,
                                provideSessionManagerProvider,
                                providesWtcClientPhoneCallManagerProvider));
        // Receives eighteen providers, more than any other factory here, spanning the client,
        // stack, Bluetooth, location, PTT, emergency and connection layers. Its first get() can
        // therefore bring many services into existence at once; injectApplicationWave reaches it
        // on its second call.
        this.provideWaveSessionControllerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveSessionControllerFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                provideWSDKDataControllerProvider,
                                provideWavePlatformManagerProvider,
                                provideWaveLocationManagerProvider,
                                provideAnalyticsHelperProvider,
                                provideWaveEndpointFilterManagerProvider,
                                provideWaveBroadcastReceiverManagerProvider,
                                provideWaveBluetoothManagerProvider,
                                provideWaveDataConnectionManagerProvider,
                                provideWSDKServerConfigurationInfoManagerProvider,
                                provideWaveSessionManagerClientListenerProvider,
                                provideWtcClientProvider2,
                                provideWtcStackProvider,
                                providePTTManagerProvider2,
                                provideSessionManagerProvider,
                                provideConnectionManagerProvider,
                                provideEmergencyManagerProvider2,
                                providesPreferenceProvider));
        // Needs the PTT manager and WSDK preferences; the same listener goes to ApplicationWave,
        // every WAVEParentActivity, FragmentSettingsApplication and FragmentWiredHeadsetPTTSetup.
        this.provideWiredHeadsetPTTListenerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWiredHeadsetPTTListenerFactory.create(
                                applicationModuleParam, providePTTManagerProvider2, provideWSDKPreferencesProvider2));
        // Built on WAVEAudioManager; its instance goes to the audio notification manager factory
        // and to FragmentSettingsApplication.
        this.provideTtsProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideTtsFactory.create(
                                applicationModuleParam, provideWaveAudioManagerProvider));
        // Needs the emergency manager, session controller, PTT manager, platform manager, TTS,
        // WSDK preferences and session manager, so it follows the session controller and TTS; it
        // is in turn passed to the channel manager factory.
        this.provideAudioNotificationsProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideAudioNotificationsFactory.create(
                                applicationModuleParam,
                                provideEmergencyManagerProvider2,
                                provideWaveSessionControllerProvider,
                                providePTTManagerProvider2,
                                provideWavePlatformManagerProvider,
                                provideTtsProvider,
                                provideWSDKPreferencesProvider2,
                                provideSessionManagerProvider));
        // This factory receives only the module; members of this instance are filled separately,
        // through inject(WaveNotificationManager).
        this.provideWaveNotificationManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWaveNotificationManagerFactory.create(
                                applicationModuleParam));
        // Takes twelve providers, including the session controller, client, audio notification
        // manager and emergency manager, which makes it one of the last services assigned. The
        // login flow and emergency dialog manager factories come after it because both take it.
        this.providesChannelManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesChannelManagerFactory.create(
                                applicationModuleParam,
                                provideWSDKPreferencesProvider2,
                                provideMediaProcessorProvider,
                                provideMessageRouterProvider,
                                provideWaveSessionControllerProvider,
                                provideWtcClientProvider2,
                                provideWaveDataConnectionManagerProvider,
                                provideSessionManagerProvider,
                                provideWSDKDataControllerProvider,
                                provideAudioNotificationsProvider,
                                provideEmergencyManagerProvider2,
                                providePTTManagerProvider2,
                                provideAnalyticsHelperProvider));
        // Takes the session manager, channel manager, server configuration info manager, WSDK
        // preferences, session controller and endpoint filter; it is injected into ApplicationWave
        // and AuthorizedUseDialog and returned by exposeLoginFlow.
        this.providesLoginFlowProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesLoginFlowFactory.create(
                                applicationModuleParam,
                                provideSessionManagerProvider,
                                providesChannelManagerProvider,
                                provideWSDKServerConfigurationInfoManagerProvider,
                                provideWSDKPreferencesProvider2,
                                provideWaveSessionControllerProvider,
                                provideWaveEndpointFilterManagerProvider));
        // Built from the session manager alone; exposeSignOutReasonEnhancer returns this same
        // instance, and ApplicationWave receives it too.
        this.providesAugmentedSessionManagerImplProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesAugmentedSessionManagerImplFactory.create(
                                applicationModuleParam, provideSessionManagerProvider));
        // Takes ten providers, among them the emergency manager, emergency press manager, channel
        // manager and notification manager, so it must follow all of those assignments.
        this.provideEmergencyDialogManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideEmergencyDialogManagerFactory.create(
                                applicationModuleParam,
                                provideEmergencyManagerProvider2,
                                provideEmergencyPressManagerProvider,
                                provideWSDKDataControllerProvider,
                                provideWSDKPreferencesProvider2,
                                provideWaveSessionControllerProvider,
                                provideAnalyticsHelperProvider,
                                provideWavePlatformManagerProvider,
                                providesChannelManagerProvider,
                                provideSessionManagerProvider,
                                provideWaveNotificationManagerProvider));
        // BannerManager takes the emergency manager, PTT manager, WSDK preferences and analytics
        // manager.
        this.provideBannerManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideBannerManagerFactory.create(
                                applicationModuleParam,
                                provideEmergencyManagerProvider2,
                                providePTTManagerProvider2,
                                provideWSDKPreferencesProvider2,
                                provideAnalyticsHelperProvider));
        // Each provider from here to the end of the method takes either only the module or a
        // single provider already assigned above, and none of them is passed to any earlier
        // factory, so their relative order does not affect the wiring.
        this.providePermissionHelperProvider2 =
                DoubleCheck.provider(
                        ApplicationModule_ProvidePermissionHelperFactory.create(applicationModuleParam));
        this.provideBiometricsManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideBiometricsManagerFactory.create(
                                applicationModuleParam, provideWSDKPreferencesProvider2));
        // Depends only on the PTT manager; FragmentEvent and exposeEndpointManager use it.
        this.providesEndpointManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesEndpointManagerFactory.create(
                                applicationModuleParam, providePTTManagerProvider2));
        this.provideFragmentSettingsApplicationConstantsProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory.create(
                                applicationModuleParam));
        this.providePictureMarkerSymbolProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidePictureMarkerSymbolProviderFactory.create(
                                applicationModuleParam));
        this.provideMarkerBitmapProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideMarkerBitmapProviderFactory.create(
                                applicationModuleParam));
        this.provideWAVEBluetoothHelperProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideWAVEBluetoothHelperFactory.create(
                                applicationModuleParam, provideWSDKPreferencesProvider2));
        this.providesConnectivityManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesConnectivityManagerFactory.create(
                                applicationModuleParam));
        this.providesPowerManagerProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesPowerManagerFactory.create(applicationModuleParam));
        this.providesApplicationProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvidesApplicationFactory.create(applicationModuleParam));
    }

    /**
     * Each public inject overload hands the target to a private method that fills its members from
     * the cached providers; that method returns the same object it was given, so its result is not
     * needed here.
     */
    @Override
    public void inject(ApplicationWave applicationWave) {
        injectApplicationWave(applicationWave);
    }

    @Override
    public void inject(ActivityBluetooth activityBluetooth) {
        injectActivityBluetooth(activityBluetooth);
    }

    @Override
    public void inject(ActivityDebug activityDebug) {
        injectActivityDebug(activityDebug);
    }

    @Override
    public void inject(ActivityEmergencyDialog activityEmergencyDialog) {
        injectActivityEmergencyDialog(activityEmergencyDialog);
    }

    @Override
    public void inject(ActivityHome activityHome) {
        injectActivityHome(activityHome);
    }

    @Override
    public void inject(ActivityPrivateCall activityPrivateCall) {
        injectActivityPrivateCall(activityPrivateCall);
    }

    @Override
    public void inject(ActivitySettings activitySettings) {
        injectActivitySettings(activitySettings);
    }

    /**
     * Java picks the overload by the argument's static type, so a subclass such as ActivityHome
     * passed as a WAVEParentActivity reference lands here and receives only the parent members.
     */
    @Override
    public void inject(WAVEParentActivity waveParentActivity) {
        injectWAVEParentActivity(waveParentActivity);
    }

    @Override
    public void inject(FragmentFeed fragmentFeed) {
        injectFragmentFeed(fragmentFeed);
    }

    @Override
    public void inject(FragmentEvent fragmentEvent) {
        injectFragmentEvent(fragmentEvent);
    }

    @Override
    public void inject(FragmentGroupMembers fragmentGroupMembers) {
        injectFragmentGroupMembers(fragmentGroupMembers);
    }

    @Override
    public void inject(FragmentHome fragmentHome) {
        injectFragmentHome(fragmentHome);
    }

    @Override
    public void inject(FragmentHomeGroups fragmentHomeGroups) {
        injectFragmentHomeGroups(fragmentHomeGroups);
    }

    @Override
    public void inject(FragmentSettingsAbout fragmentSettingsAbout) {
        injectFragmentSettingsAbout(fragmentSettingsAbout);
    }

    @Override
    public void inject(FragmentSettingsApplication fragmentSettingsApplication) {
        injectFragmentSettingsApplication(fragmentSettingsApplication);
    }

    @Override
    public void inject(FragmentBluetoothDeviceView fragmentBluetoothDeviceView) {
    }

    @Override
    public void inject(FragmentBluetoothScanView fragmentBluetoothScanView) {
        injectFragmentBluetoothScanView(fragmentBluetoothScanView);
    }

    @Override
    public void inject(FragmentWiredHeadsetPTTSetup fragmentWiredHeadsetPTTSetup) {
        injectFragmentWiredHeadsetPTTSetup(fragmentWiredHeadsetPTTSetup);
    }

    @Override
    public void inject(FragmentHomeListParent fragmentHomeListParent) {
        injectFragmentHomeListParent(fragmentHomeListParent);
    }

    @Override
    public void inject(WaveNotificationManager waveNotificationManager) {
        injectWaveNotificationManager(waveNotificationManager);
    }

    @Override
    public void inject(WavePowerDownReceiver wavePowerDownReceiver) {
        injectWavePowerDownReceiver(wavePowerDownReceiver);
    }

    @Override
    public void inject(WaveConnectivityReceiver waveConnectivityReceiver) {
        injectWaveConnectivityReceiver(waveConnectivityReceiver);
    }

    @Override
    public void inject(AdapterGroupMembers adapterGroupMembers) {
        injectAdapterGroupMembers(adapterGroupMembers);
    }

    @Override
    public void inject(AdapterContacts adapterContacts) {
        injectAdapterContacts(adapterContacts);
    }

    @Override
    public void inject(AdapterRecents adapterRecents) {
        injectAdapterRecents(adapterRecents);
    }

    @Override
    public void inject(EmergencyBroadcastReceiver broadcastReceiver) {
        injectEmergencyBroadcastReceiver(broadcastReceiver);
    }

    @Override
    public void inject(LatencyIndicator latencyIndicator) {
        injectLatencyIndicator(latencyIndicator);
    }

    @Override
    public void inject(ChannelChangeReceiver channelChangeReceiver) {
        injectChannelChangeReceiver(channelChangeReceiver);
    }

    @Override
    public void inject(
            WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService waveConnectionStateNotificationService) {
        injectWaveConnectionStateNotificationService(waveConnectionStateNotificationService);
    }

    @Override
    public void inject(TTS tts) {
    }

    @Override
    public void inject(
            LocationPermissionDeclarationFragment locationPermissionDeclarationFragment) {
        injectLocationPermissionDeclarationFragment(locationPermissionDeclarationFragment);
    }

    @Override
    public void inject(FragmentAirplaneModeWarningDialog fragmentAirplaneModeWarningDialog) {
        injectFragmentAirplaneModeWarningDialog(fragmentAirplaneModeWarningDialog);
    }

    @Override
    public void inject(AuthorizedUseDialog authorizedUseDialog) {
        injectAuthorizedUseDialog(authorizedUseDialog);
    }

    @Override
    public void inject(AdditionalAudioGainSeekBarPreference additionalAudioGainSeekBarPreference) {
        injectAdditionalAudioGainSeekBarPreference(additionalAudioGainSeekBarPreference);
    }

    @Override
    public void inject(AwaitingConnectivityService awaitingConnectivityService) {
        injectAwaitingConnectivityService(awaitingConnectivityService);
    }

    /**
     * Each expose method returns the instance held by one provider field. The first call for a
     * type may build it and everything it depends on; every later call, and every injection of
     * that type, yields the same object for the life of this component.
     */
    @Override
    public WaveNotificationManager exposeWaveNotificationManager() {
        return provideWaveNotificationManagerProvider.get();
    }

    @Override
    public WSDKPreferences exposeWSDKPreferences() {
        return provideWSDKPreferencesProvider2.get();
    }

    @Override
    public FragmentSettingsApplicationConstants exposeFragmentSettingsApplicationConstants() {
        return provideFragmentSettingsApplicationConstantsProvider.get();
    }

    @Override
    public WSDKServerConfigurationInfoManager exposeWSDKServerConfigurationInfoManager() {
        return provideWSDKServerConfigurationInfoManagerProvider.get();
    }

    @Override
    public WavePlatformManager exposeWavePlatformManager() {
        return provideWavePlatformManagerProvider.get();
    }

    @Override
    public WSDKDataController exposeWSDKDataController() {
        return provideWSDKDataControllerProvider.get();
    }

    @Override
    public WAVEBluetoothManager exposeWAVEBluetoothManager() {
        return provideWaveBluetoothManagerProvider.get();
    }

    @Override
    public WSDKLocationManager exposeWSDKLocationManager() {
        return provideWaveLocationManagerProvider.get();
    }

    @Override
    public AnalyticsManager exposeAnalyticsHelper() {
        return provideAnalyticsHelperProvider.get();
    }

    @Override
    public WSDKEndpointFilterManager exposeWaveEndpointFilterManager() {
        return provideWaveEndpointFilterManagerProvider.get();
    }

    @Override
    public PTTManager exposePTTManager() {
        return providePTTManagerProvider2.get();
    }

    @Override
    public WiredHeadsetPTTListener exposeWiredHeadsetPTTListener() {
        return provideWiredHeadsetPTTListenerProvider.get();
    }

    @Override
    public WaveBroadcastReceiverManager exposeWaveBroadcastReceiverManager() {
        return provideWaveBroadcastReceiverManagerProvider.get();
    }

    @Override
    public WaveDataConnectionManager exposeWaveDataConnectionManager() {
        return provideWaveDataConnectionManagerProvider.get();
    }

    /**
     * The first call can trigger the widest construction in this component, since the session
     * controller's factory draws on eighteen providers.
     */
    @Override
    public WaveSessionController exposeWaveSessionController() {
        return provideWaveSessionControllerProvider.get();
    }

    @Override
    public WtcClient exposeWtcClient() {
        return provideWtcClientProvider2.get();
    }

    @Override
    public WaveSessionManagerClientListener exposeWaveSessionManagerClientListener() {
        return provideWaveSessionManagerClientListenerProvider.get();
    }

    @Override
    public WtcStack exposeWtcStack() {
        return provideWtcStackProvider.get();
    }

    @Override
    public MediaMessageTracker exposeMediaMessageTracker() {
        return provideMediaMessageTrackerProvider.get();
    }

    @Override
    public PictureMarkerSymbolProvider exposePictureMarkerSymbolProvider() {
        return providePictureMarkerSymbolProvider.get();
    }

    @Override
    public MarkerBitmapProvider exposeMarkerBitmapProvider() {
        return provideMarkerBitmapProvider.get();
    }

    @Override
    public EmergencyManager exposeEmergencyManager() {
        return provideEmergencyManagerProvider2.get();
    }

    @Override
    public EmergencyDialogManager exposeEmergencyDialogManager() {
        return provideEmergencyDialogManagerProvider.get();
    }

    @Override
    public BannerManager exposeBannerManager() {
        return provideBannerManagerProvider.get();
    }

    @Override
    public SessionManager exposeSessionManager() {
        return provideSessionManagerProvider.get();
    }

    @Override
    public EmergencyButtonPressManager exposeEmergencyPressManager() {
        return provideEmergencyPressManagerProvider.get();
    }

    @Override
    public ConnectionQoS exposeConnectionQoS() {
        return provideConnectionQoSProvider.get();
    }

    @Override
    public BiometricsManager exposeBiometricsManager() {
        return provideBiometricsManagerProvider.get();
    }

    @Override
    public WAVEBluetoothHelper exposeWAVEBluetoothHelper() {
        return provideWAVEBluetoothHelperProvider.get();
    }

    @Override
    public PermissionHelper exposePermissionHelper() {
        return providePermissionHelperProvider2.get();
    }

    @Override
    public EndpointManager exposeEndpointManager() {
        return providesEndpointManagerProvider.get();
    }

    @Override
    public ChannelManager exposeChannelManager() {
        return providesChannelManagerProvider.get();
    }

    @Override
    public ConnectivityManager exposeConnectivityManager() {
        return providesConnectivityManagerProvider.get();
    }

    @Override
    public PowerManager exposePowerManager() {
        return providesPowerManagerProvider.get();
    }

    @Override
    public ApplicationWave exposeApplicationWave() {
        return providesApplicationProvider.get();
    }

    @Override
    public LoginFlow exposeLoginFlow() {
        return providesLoginFlowProvider.get();
    }

    /**
     * Returns the AugmentedSessionManagerImpl held in providesAugmentedSessionManagerImplProvider,
     * the same instance ApplicationWave receives.
     */
    @Override
    public AugmentedSessionManagerImpl exposeSignOutReasonEnhancer() {
        return providesAugmentedSessionManagerImplProvider.get();
    }

    @Override
    public PreferenceProvider exposePreferenceProvider() {
        return providesPreferenceProvider.get();
    }

    @Override
    public InternalMDMSettingsRestrictionsManager exposeInternalMDMSettingsRestrictionsManager() {
        return provideInternalMDMSettingsRestrictionsManagerProvider.get();
    }

    @Override
    public WAVEAudioManager exposeWAVEAudioManager() {
        return provideWaveAudioManagerProvider.get();
    }

    /**
     * Fills twelve members of the application object. On a fresh component the order of these
     * calls sets the order of construction: preferences first, then the session controller with
     * its eighteen inputs, so most later calls here receive objects already cached.
     */
    private ApplicationWave injectApplicationWave(ApplicationWave instance) {
        ApplicationWave_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        ApplicationWave_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        ApplicationWave_MembersInjector.injectWiredPttListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        ApplicationWave_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        ApplicationWave_MembersInjector.injectAudioNotificationManager(
                instance, provideAudioNotificationsProvider.get());
        ApplicationWave_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        ApplicationWave_MembersInjector.injectWaveAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        ApplicationWave_MembersInjector.injectChannelManager(instance, providesChannelManagerProvider.get());
        ApplicationWave_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        ApplicationWave_MembersInjector.injectLoginFlow(instance, providesLoginFlowProvider.get());
        ApplicationWave_MembersInjector.injectAugmentedSessionManager(
                instance, providesAugmentedSessionManagerImplProvider.get());
        ApplicationWave_MembersInjector.injectPlatformManager(
                instance, provideWavePlatformManagerProvider.get());
        return instance;
    }

    /**
     * Sets the twelve WAVEParentActivity members first, with the same values as
     * injectWAVEParentActivity, then ActivityBluetooth's own three emergency members. The same
     * twelve-call block also appears in the debug, home, private call and settings injectors, so a
     * member added to WAVEParentActivity must be set in each of them to reach those activities.
     */
    private ActivityBluetooth injectActivityBluetooth(ActivityBluetooth instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        // Subclass members follow the parent block; both blocks read the same cached providers, so
        // the order does not change which objects are stored.
        ActivityBluetooth_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        ActivityBluetooth_MembersInjector.injectEmergencyButtonPressManager(
                instance, provideEmergencyPressManagerProvider.get());
        ActivityBluetooth_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        return instance;
    }

    /**
     * Parent block plus one extra member, the BannerManager.
     */
    private ActivityDebug injectActivityDebug(ActivityDebug instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        ActivityDebug_MembersInjector.injectBannerManager(instance, provideBannerManagerProvider.get());
        return instance;
    }

    /**
     * Receives none of the WAVEParentActivity_MembersInjector calls; only its emergency manager,
     * emergency dialog manager and session manager are set.
     */
    private ActivityEmergencyDialog injectActivityEmergencyDialog(
            ActivityEmergencyDialog instance) {
        ActivityEmergencyDialog_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        ActivityEmergencyDialog_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        ActivityEmergencyDialog_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        return instance;
    }

    /**
     * Parent block, then eight own members. The session controller is set twice, once through
     * WAVEParentActivity's injectSession and once through ActivityHome's injectSessionController;
     * both receive the same cached instance.
     */
    private ActivityHome injectActivityHome(ActivityHome instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        ActivityHome_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        ActivityHome_MembersInjector.injectEmergencyButtonPressManager(
                instance, provideEmergencyPressManagerProvider.get());
        ActivityHome_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        ActivityHome_MembersInjector.injectPermissionHelper(
                instance, providePermissionHelperProvider2.get());
        ActivityHome_MembersInjector.injectBiometricsManager(
                instance, provideBiometricsManagerProvider.get());
        ActivityHome_MembersInjector.injectDataConnectionManager(
                instance, provideWaveDataConnectionManagerProvider.get());
        ActivityHome_MembersInjector.injectSessionController(
                instance, provideWaveSessionControllerProvider.get());
        ActivityHome_MembersInjector.injectLocationManager(instance, provideWaveLocationManagerProvider.get());
        return instance;
    }

    /**
     * Parent block, then the data controller, emergency dialog manager, permission helper and
     * phone call manager.
     */
    private ActivityPrivateCall injectActivityPrivateCall(ActivityPrivateCall instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        ActivityPrivateCall_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        ActivityPrivateCall_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        ActivityPrivateCall_MembersInjector.injectPermissionHelper(
                instance, providePermissionHelperProvider2.get());
        ActivityPrivateCall_MembersInjector.injectPhoneCallManager(
                instance, providesWtcClientPhoneCallManagerProvider.get());
        return instance;
    }

    /**
     * Parent block, then the banner manager, emergency manager and emergency dialog manager.
     */
    private ActivitySettings injectActivitySettings(ActivitySettings instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        ActivitySettings_MembersInjector.injectBannerManager(instance, provideBannerManagerProvider.get());
        ActivitySettings_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        ActivitySettings_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        return instance;
    }

    /**
     * Used for instances passed in as WAVEParentActivity; it reaches only the twelve parent
     * members, so subclass-specific members stay unset through this path.
     */
    private WAVEParentActivity injectWAVEParentActivity(WAVEParentActivity instance) {
        WAVEParentActivity_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WAVEParentActivity_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WAVEParentActivity_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        WAVEParentActivity_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WAVEParentActivity_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        WAVEParentActivity_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        WAVEParentActivity_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        WAVEParentActivity_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        WAVEParentActivity_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        return instance;
    }

    /**
     * Sets six members, including the message router that is shared with the session manager and
     * data controller.
     */
    private FragmentFeed injectFragmentFeed(FragmentFeed instance) {
        FragmentFeed_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        FragmentFeed_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentFeed_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentFeed_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentFeed_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        FragmentFeed_MembersInjector.injectRouter(
                instance, provideMessageRouterProvider.get());
        return instance;
    }

    /**
     * Sets seventeen members, among them the client, endpoint manager, channel manager and phone
     * call manager, all shared with the rest of the graph.
     */
    private FragmentEvent injectFragmentEvent(FragmentEvent instance) {
        FragmentEvent_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentEvent_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentEvent_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentEvent_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        FragmentEvent_MembersInjector.injectWavePlatformManager(
                instance, provideWavePlatformManagerProvider.get());
        FragmentEvent_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentEvent_MembersInjector.injectEndpointFilterManager(
                instance, provideWaveEndpointFilterManagerProvider.get());
        FragmentEvent_MembersInjector.injectServerConfigurationInfoManager(
                instance, provideWSDKServerConfigurationInfoManagerProvider.get());
        FragmentEvent_MembersInjector.injectEmergencyButtonPressManager(
                instance, provideEmergencyPressManagerProvider.get());
        FragmentEvent_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        FragmentEvent_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentEvent_MembersInjector.injectBannerManager(instance, provideBannerManagerProvider.get());
        FragmentEvent_MembersInjector.injectPermissionHelper(
                instance, providePermissionHelperProvider2.get());
        FragmentEvent_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        FragmentEvent_MembersInjector.injectEndpointManager(instance, providesEndpointManagerProvider.get());
        FragmentEvent_MembersInjector.injectChannelManager(instance, providesChannelManagerProvider.get());
        FragmentEvent_MembersInjector.injectPhoneCallManager(
                instance, providesWtcClientPhoneCallManagerProvider.get());
        return instance;
    }

    /**
     * Sets nine members, from the data controller through the channel manager.
     */
    private FragmentGroupMembers injectFragmentGroupMembers(FragmentGroupMembers instance) {
        FragmentGroupMembers_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentGroupMembers_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentGroupMembers_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentGroupMembers_MembersInjector.injectEndpointFilterManager(
                instance, provideWaveEndpointFilterManagerProvider.get());
        FragmentGroupMembers_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentGroupMembers_MembersInjector.injectBannerManager(
                instance, provideBannerManagerProvider.get());
        FragmentGroupMembers_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentGroupMembers_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        FragmentGroupMembers_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        return instance;
    }

    /**
     * Sets twelve members, including the notification manager and the client.
     */
    private FragmentHome injectFragmentHome(FragmentHome instance) {
        FragmentHome_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentHome_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentHome_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentHome_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentHome_MembersInjector.injectEndpointFilterManager(
                instance, provideWaveEndpointFilterManagerProvider.get());
        FragmentHome_MembersInjector.injectBannerManager(instance, provideBannerManagerProvider.get());
        FragmentHome_MembersInjector.injectServerConfigurationInfoManager(
                instance, provideWSDKServerConfigurationInfoManagerProvider.get());
        FragmentHome_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentHome_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        FragmentHome_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        FragmentHome_MembersInjector.injectPttManager(
                instance, providePTTManagerProvider2.get());
        FragmentHome_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        return instance;
    }

    /**
     * Sets eight members, including the data connection manager.
     */
    private FragmentHomeGroups injectFragmentHomeGroups(FragmentHomeGroups instance) {
        FragmentHomeGroups_MembersInjector.injectSessionController(
                instance, provideWaveSessionControllerProvider.get());
        FragmentHomeGroups_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentHomeGroups_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        FragmentHomeGroups_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentHomeGroups_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        FragmentHomeGroups_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentHomeGroups_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentHomeGroups_MembersInjector.injectWaveDataConnectionManager(
                instance, provideWaveDataConnectionManagerProvider.get());
        return instance;
    }

    /**
     * The member set by this class's injectPreferences is filled from providesPreferenceProvider,
     * so it holds a PreferenceProvider, whereas the injectPreferences calls in the other injectors
     * pass WSDKPreferences.
     */
    private FragmentSettingsAbout injectFragmentSettingsAbout(FragmentSettingsAbout instance) {
        FragmentSettingsAbout_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentSettingsAbout_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentSettingsAbout_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentSettingsAbout_MembersInjector.injectPreferences(
                instance, providesPreferenceProvider.get());
        return instance;
    }

    /**
     * Sets nineteen members, holding both the WSDK preferences and the preference provider as
     * separate members, plus TTS, the broadcast receiver manager and the settings constants.
     */
    private FragmentSettingsApplication injectFragmentSettingsApplication(
            FragmentSettingsApplication instance) {
        FragmentSettingsApplication_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentSettingsApplication_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectWavePlatformManager(
                instance, provideWavePlatformManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentSettingsApplication_MembersInjector.injectWaveBroadcastReceiverManager(
                instance, provideWaveBroadcastReceiverManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectLocationManager(
                instance, provideWaveLocationManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectConstants(
                instance, provideFragmentSettingsApplicationConstantsProvider.get());
        FragmentSettingsApplication_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectServerConfigurationInfoManager(
                instance, provideWSDKServerConfigurationInfoManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        FragmentSettingsApplication_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectBiometricsManager(
                instance, provideBiometricsManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectPermissionHelper(
                instance, providePermissionHelperProvider2.get());
        FragmentSettingsApplication_MembersInjector.injectTts(instance, provideTtsProvider.get());
        FragmentSettingsApplication_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectRouter(
                instance, provideMessageRouterProvider.get());
        FragmentSettingsApplication_MembersInjector.injectAudioManager(
                instance, provideWaveAudioManagerProvider.get());
        FragmentSettingsApplication_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        return instance;
    }

    /**
     * Sets three members: WSDK preferences, the Bluetooth manager and the analytics manager.
     */
    private FragmentBluetoothScanView injectFragmentBluetoothScanView(
            FragmentBluetoothScanView instance) {
        FragmentBluetoothScanView_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentBluetoothScanView_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        FragmentBluetoothScanView_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        return instance;
    }

    /**
     * Sets the WSDK preferences and the wired headset PTT listener shared with the parent
     * activities.
     */
    private FragmentWiredHeadsetPTTSetup injectFragmentWiredHeadsetPTTSetup(
            FragmentWiredHeadsetPTTSetup instance) {
        FragmentWiredHeadsetPTTSetup_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        FragmentWiredHeadsetPTTSetup_MembersInjector.injectWiredHeadsetPTTListener(
                instance, provideWiredHeadsetPTTListenerProvider.get());
        return instance;
    }

    /**
     * Sets ten members, including the router and notification manager.
     */
    private FragmentHomeListParent injectFragmentHomeListParent(FragmentHomeListParent instance) {
        FragmentHomeListParent_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentHomeListParent_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        FragmentHomeListParent_MembersInjector.injectEndpointFilterManager(
                instance, provideWaveEndpointFilterManagerProvider.get());
        FragmentHomeListParent_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        FragmentHomeListParent_MembersInjector.injectServerConfigurationInfoManager(
                instance, provideWSDKServerConfigurationInfoManagerProvider.get());
        FragmentHomeListParent_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        FragmentHomeListParent_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        FragmentHomeListParent_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        FragmentHomeListParent_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        FragmentHomeListParent_MembersInjector.injectRouter(
                instance, provideMessageRouterProvider.get());
        return instance;
    }

    /**
     * Fills the members its provider's factory does not receive. Calling it on the instance from
     * exposeWaveNotificationManager connects that shared object to the session controller, data
     * controller, client, emergency manager and channel manager.
     */
    private WaveNotificationManager injectWaveNotificationManager(WaveNotificationManager instance) {
        WaveNotificationManager_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WaveNotificationManager_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WaveNotificationManager_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        WaveNotificationManager_MembersInjector.injectClient(instance, provideWtcClientProvider2.get());
        WaveNotificationManager_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        WaveNotificationManager_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        WaveNotificationManager_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        return instance;
    }

    /**
     * Sets four members, including the Bluetooth manager and session manager.
     */
    private WavePowerDownReceiver injectWavePowerDownReceiver(WavePowerDownReceiver instance) {
        WavePowerDownReceiver_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WavePowerDownReceiver_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WavePowerDownReceiver_MembersInjector.injectBluetoothManager(
                instance, provideWaveBluetoothManagerProvider.get());
        WavePowerDownReceiver_MembersInjector.injectSessionManager(instance, provideSessionManagerProvider.get());
        return instance;
    }

    /**
     * Sets the session controller, WSDK preferences and session manager.
     */
    private WaveConnectivityReceiver injectWaveConnectivityReceiver(
            WaveConnectivityReceiver instance) {
        WaveConnectivityReceiver_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        WaveConnectivityReceiver_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        WaveConnectivityReceiver_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        return instance;
    }

    /**
     * Sets the session controller, WSDK preferences and preference provider.
     */
    private AdapterGroupMembers injectAdapterGroupMembers(AdapterGroupMembers instance) {
        AdapterGroupMembers_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        AdapterGroupMembers_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        AdapterGroupMembers_MembersInjector.injectPreferenceProvider(
                instance, providesPreferenceProvider.get());
        return instance;
    }

    /**
     * Sets the server configuration info manager, session manager and data controller.
     */
    private AdapterContacts injectAdapterContacts(AdapterContacts instance) {
        AdapterContacts_MembersInjector.injectServerConfigurationInfoManager(
                instance, provideWSDKServerConfigurationInfoManagerProvider.get());
        AdapterContacts_MembersInjector.injectSessionManager(instance, provideSessionManagerProvider.get());
        AdapterContacts_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        return instance;
    }

    /**
     * Sets the session controller, data controller and channel manager.
     */
    private AdapterRecents injectAdapterRecents(AdapterRecents instance) {
        AdapterRecents_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        AdapterRecents_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        AdapterRecents_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        return instance;
    }

    /**
     * Sets the emergency manager, emergency dialog manager and analytics manager.
     */
    private EmergencyBroadcastReceiver injectEmergencyBroadcastReceiver(
            EmergencyBroadcastReceiver instance) {
        EmergencyBroadcastReceiver_MembersInjector.injectEmergencyManager(
                instance, provideEmergencyManagerProvider2.get());
        EmergencyBroadcastReceiver_MembersInjector.injectEmergencyDialogManager(
                instance, provideEmergencyDialogManagerProvider.get());
        EmergencyBroadcastReceiver_MembersInjector.injectAnalyticsManager(
                instance, provideAnalyticsHelperProvider.get());
        return instance;
    }

    /**
     * Sets one member, the ConnectionQoS instance also used by the analytics manager.
     */
    private LatencyIndicator injectLatencyIndicator(LatencyIndicator instance) {
        LatencyIndicator_MembersInjector.injectConnectionQoS(
                instance, provideConnectionQoSProvider.get());
        return instance;
    }

    /**
     * Sets five members, including the channel manager and session controller.
     */
    private ChannelChangeReceiver injectChannelChangeReceiver(ChannelChangeReceiver instance) {
        ChannelChangeReceiver_MembersInjector.injectDataController(
                instance, provideWSDKDataControllerProvider.get());
        ChannelChangeReceiver_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        ChannelChangeReceiver_MembersInjector.injectSessionController(
                instance, provideWaveSessionControllerProvider.get());
        ChannelChangeReceiver_MembersInjector.injectChannelManager(
                instance, providesChannelManagerProvider.get());
        ChannelChangeReceiver_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        return instance;
    }

    /**
     * Sets four members, including the notification manager shared with ApplicationWave and the
     * activities.
     */
    private WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService injectWaveConnectionStateNotificationService(
            WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance) {
        WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector
                .injectSession(instance, provideWaveSessionControllerProvider.get());
        WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector
                .injectConnectionQoS(instance, provideConnectionQoSProvider.get());
        WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector
                .injectSessionManager(instance, provideSessionManagerProvider.get());
        WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector
                .injectWaveNotificationManager(instance, provideWaveNotificationManagerProvider.get());
        return instance;
    }

    /**
     * Sets the session controller and WSDK preferences.
     */
    private LocationPermissionDeclarationFragment injectLocationPermissionDeclarationFragment(
            LocationPermissionDeclarationFragment instance) {
        LocationPermissionDeclarationFragment_MembersInjector.injectWaveSessionController(
                instance, provideWaveSessionControllerProvider.get());
        LocationPermissionDeclarationFragment_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        return instance;
    }

    /**
     * Sets the session controller and session manager.
     */
    private FragmentAirplaneModeWarningDialog injectFragmentAirplaneModeWarningDialog(
            FragmentAirplaneModeWarningDialog instance) {
        FragmentAirplaneModeWarningDialog_MembersInjector.injectSession(
                instance, provideWaveSessionControllerProvider.get());
        FragmentAirplaneModeWarningDialog_MembersInjector.injectSessionManager(
                instance, provideSessionManagerProvider.get());
        return instance;
    }

    /**
     * Sets only the LoginFlow, the same instance ApplicationWave holds.
     */
    private AuthorizedUseDialog injectAuthorizedUseDialog(AuthorizedUseDialog instance) {
        AuthorizedUseDialog_MembersInjector.injectLoginFlow(
                instance, providesLoginFlowProvider.get());
        return instance;
    }

    /**
     * Sets only the WSDK preferences.
     */
    private AdditionalAudioGainSeekBarPreference injectAdditionalAudioGainSeekBarPreference(
            AdditionalAudioGainSeekBarPreference instance) {
        AdditionalAudioGainSeekBarPreference_MembersInjector.injectPreferences(
                instance, provideWSDKPreferencesProvider2.get());
        return instance;
    }

    /**
     * Sets only the notification manager.
     */
    private AwaitingConnectivityService injectAwaitingConnectivityService(
            AwaitingConnectivityService instance) {
        AwaitingConnectivityService_MembersInjector.injectWaveNotificationManager(
                instance, provideWaveNotificationManagerProvider.get());
        return instance;
    }

    /**
     * Collects the single required ApplicationModule and creates the component from it.
     */
    public static final class Builder {
        /**
         * Stays null until applicationModule is called; build() checks it before creating
         * anything.
         */
        private ApplicationModule applicationModuleParam;

        private Builder() {
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            // checkNotNull throws NullPointerException on a null argument, so the field never
            // becomes null through this setter; calling it again replaces the earlier module.
            this.applicationModuleParam = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public ApplicationComponent build() {
            // If applicationModule was never called, this throws IllegalStateException naming
            // ApplicationModule before any component is created.
            Preconditions.checkBuilderRequirement(
                    applicationModuleParam, ApplicationModule.class);
            // Each build() creates a new component with its own providers, so two calls on one
            // builder give two components that share the module object but not the cached
            // instances.
            return new DaggerApplicationComponent(applicationModuleParam);
        }
    }
}
