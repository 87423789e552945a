/*
 * Constructs a WaveSessionController by resolving eighteen dependencies and passing them to
 * ApplicationModule.provideWaveSessionController. The constructor or create() records the module
 * and one provider per dependency. Each get() asks every provider for a value, in declaration
 * order, then hands the values to the static provideWaveSessionController, which calls the module
 * and throws if it returns null. Several requested types come from the other factories in this
 * package: WavePlatformManager, WSDKLocationManager, WSDKEndpointFilterManager,
 * WaveBroadcastReceiverManager, WaveDataConnectionManager and WaveSessionManagerClientListener. A
 * single get() can therefore build a large part of the object graph.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no state beyond the module and the providers, and caches no controller. Whether get()
 * returns the same controller each time depends on how this factory is wrapped by its caller.
 */
public final class ApplicationModule_ProvideWaveSessionControllerFactory
    implements Factory<WaveSessionController> {
  private final ApplicationModule module;

  /**
   * Provides WSDKPreferences. It is a different dependency from preferenceProvider at the end of
   * the list, which supplies PreferenceProvider, even though the two names differ by one letter.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  /**
   * The WavePlatformManager resolved here is also an input to the broadcast receiver manager.
   * Whether both uses see the same instance depends on the provider bindings.
   */
  private final Provider<WavePlatformManager> wavePlatformManagerProvider;

  private final Provider<WSDKLocationManager> waveLocationManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  /**
   * When resolved through the broadcast receiver factory, this triggers its own
   * WavePlatformManager lookup, on top of the one made directly by wavePlatformManagerProvider.
   */
  private final Provider<WaveBroadcastReceiverManager> broadcastReceiverManagerProvider;

  private final Provider<WAVEBluetoothManager> waveBluetoothManagerProvider;

  private final Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  /**
   * The type comes from a module method that takes no arguments, so resolving it pulls in no
   * further dependencies from the factory shown for it.
   */
  private final Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WtcStack> stackProvider;

  private final Provider<PTTManager> pttManagerProvider;
  /**
   * SessionManager is also a dependency of the platform, endpoint filter and location manager
   * types. A single get() may therefore request it several times through different paths.
   */
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ConnectionManager> connectionManagerProvider;
  private final Provider<EmergencyManager> emergencyManagerProvider;
  /**
   * Provides PreferenceProvider, the type also given to the location manager factory. It is not
   * the WSDKPreferences held in preferencesProvider.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  /**
   * The eighteen providers must stay in the same order here, in create(), in get() and in
   * provideWaveSessionController(), because each passes them by position. Renaming or moving one
   * entry means updating all four lists together.
   */
  public ApplicationModule_ProvideWaveSessionControllerFactory(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<WSDKLocationManager> waveLocationManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WaveBroadcastReceiverManager> broadcastReceiverManagerProvider,
      Provider<WAVEBluetoothManager> waveBluetoothManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WtcStack> stackProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    // Each assignment only stores a reference. No provider is called here, so construction does
    // not trigger building any dependency.
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.wavePlatformManagerProvider = wavePlatformManagerProvider;
    this.waveLocationManagerProvider = waveLocationManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.broadcastReceiverManagerProvider = broadcastReceiverManagerProvider;
    this.waveBluetoothManagerProvider = waveBluetoothManagerProvider;
    this.waveDataConnectionManagerProvider = waveDataConnectionManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.waveSessionManagerClientListenerProvider = waveSessionManagerClientListenerProvider;
    this.clientProvider = clientProvider;
    this.stackProvider = stackProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public WaveSessionController get() {
    // Arguments are evaluated left to right, so dependencies resolve in the listed order, from
    // preferencesProvider through preferenceProvider. If, say, the twelfth provider
    // (clientProvider) throws, the six after it are never queried and the module method is not
    // called. Dependencies built by the earlier eleven have still been created.
    return provideWaveSessionController(
        module,
        preferencesProvider.get(),
        dataControllerProvider.get(),
        wavePlatformManagerProvider.get(),
        waveLocationManagerProvider.get(),
        analyticsManagerProvider.get(),
        endpointFilterManagerProvider.get(),
        broadcastReceiverManagerProvider.get(),
        waveBluetoothManagerProvider.get(),
        waveDataConnectionManagerProvider.get(),
        serverConfigurationInfoManagerProvider.get(),
        waveSessionManagerClientListenerProvider.get(),
        clientProvider.get(),
        stackProvider.get(),
        pttManagerProvider.get(),
        sessionManagerProvider.get(),
        connectionManagerProvider.get(),
        emergencyManagerProvider.get(),
        preferenceProvider.get());
  }

  /**
   * Behaves the same as the public constructor. It exists so callers can build the factory through
   * a static method without naming the constructor.
   */
  public static ApplicationModule_ProvideWaveSessionControllerFactory create(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<WSDKLocationManager> waveLocationManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WaveBroadcastReceiverManager> broadcastReceiverManagerProvider,
      Provider<WAVEBluetoothManager> waveBluetoothManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WtcStack> stackProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    // The argument list mirrors the constructor's parameter order one to one; a swap between two
    // providers of the same type would not be caught by the compiler.
    return new ApplicationModule_ProvideWaveSessionControllerFactory(
        module,
        preferencesProvider,
        dataControllerProvider,
        wavePlatformManagerProvider,
        waveLocationManagerProvider,
        analyticsManagerProvider,
        endpointFilterManagerProvider,
        broadcastReceiverManagerProvider,
        waveBluetoothManagerProvider,
        waveDataConnectionManagerProvider,
        serverConfigurationInfoManagerProvider,
        waveSessionManagerClientListenerProvider,
        clientProvider,
        stackProvider,
        pttManagerProvider,
        sessionManagerProvider,
        connectionManagerProvider,
        emergencyManagerProvider, preferenceProvider);
  }

  /**
   * Can be called directly with already-resolved values, skipping all providers. The caller then
   * owns the order and the non-null state of the inputs.
   */
  public static WaveSessionController provideWaveSessionController(
      ApplicationModule instance,
      WSDKPreferences preferences,
      WSDKDataController dataController,
      WavePlatformManager wavePlatformManager,
      WSDKLocationManager waveLocationManager,
      AnalyticsManager analyticsManager,
      WSDKEndpointFilterManager endpointFilterManager,
      WaveBroadcastReceiverManager broadcastReceiverManager,
      WAVEBluetoothManager waveBluetoothManager,
      WaveDataConnectionManager waveDataConnectionManager,
      WSDKServerConfigurationInfoManager serverConfigurationInfoManager,
      WaveSessionManagerClientListener waveSessionManagerClientListener,
      WtcClient client,
      WtcStack stack,
      PTTManager pttManager,
      SessionManager sessionManager,
      ConnectionManager connectionManager,
      EmergencyManager emergencyManager,
      PreferenceProvider preferenceProvider) {
    // The module receives the dependencies in the same order as this method's parameters. If it
    // returns null, checkNotNull throws a NullPointerException with the message below instead of
    // passing null on.
    return Preconditions.checkNotNull(
        instance.provideWaveSessionController(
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
            pttManager,
            sessionManager,
            connectionManager,
            emergencyManager,
            preferenceProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
