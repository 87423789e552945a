/*
 * Builds the application's shared objects from one ApplicationModule and injects them into
 * activities, fragments, the application class and the power-down receiver. A caller gets a
 * Builder from builder(), supplies the module and calls build, which runs initialize once to chain
 * each module factory to the providers it depends on. Most providers are wrapped in DoubleCheck,
 * so each of those objects is created on first request and then shared by every injection from
 * this component. Each inject method only forwards its target to the members injector that
 * initialize prepared for that type.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.zalvidor.wave512.bluetooth.FragmentBluetoothScan;
import com.zalvidor.wave512.bluetooth.FragmentBluetoothScan_MembersInjector;
import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.settings.ActivityDebug_MembersInjector;
import com.zalvidor.wave512.settings.ActivitySettings;
import com.zalvidor.wave512.settings.ActivitySettings_MembersInjector;
import com.zalvidor.wave512.settings.FragmentSettingsAbout;
import com.zalvidor.wave512.settings.FragmentSettingsAbout_MembersInjector;
import com.zalvidor.wave512.settings.FragmentSettingsApplication;
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants;
import com.zalvidor.wave512.settings.FragmentSettingsApplication_MembersInjector;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsHelper;
import com.zalvidor.wave512.thinclient.bluetooth.WaveBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WaveLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveConnectInfo;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveReconnectTimer;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionErrorHandler;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Fields filled through DoubleCheck.provider hold one instance per component after first use;
   * the three provider fields filled without it (connect info and the two presenters) call the
   * module again on every get.
   */
  private Provider<Context> provideContextProvider;
  private Provider<WSDKPreferences> provideWSDKPreferencesProvider;
  private Provider<WaveSessionErrorHandler> provideWaveSessionErrorHandlerProvider;
  private Provider<WSDKDataController> provideWSDKDataControllerProvider;
  private Provider<WavePlatformManager> provideWavePlatformManagerProvider;
  private Provider<WaveLocationManager> provideWaveLocationManagerProvider;
  private Provider<Tracker> provideTrackerProvider;
  private Provider<AnalyticsHelper> provideAnalyticsHelperProvider;
  private Provider<WaveEndpointFilterManager> provideWaveEndpointFilterManagerProvider;
  private Provider<WaveReconnectTimer> provideWaveReconnectTimerProvider;
  private Provider<PushToTalkManager> providePushToTalkManagerProvider;
  private Provider<WaveBroadcastReceiverManager> provideWaveBroadcastReceiverManagerProvider;
  private Provider<WaveBluetoothManager> provideWaveBluetoothManagerProvider;
  private Provider<WaveDataConnectionManager> provideWaveDataConnectionManagerProvider;
  private Provider<WaveSessionController> provideWaveSessionControllerProvider;
  /**
   * Each members injector is created once in initialize and reused for every inject call; it is
   * handed providers rather than instances, so the cached objects it passes on are shared across
   * all injected targets.
   */
  private MembersInjector<ApplicationWave> applicationWaveMembersInjector;
  private Provider<WaveConnectInfo> provideWaveConnectInfoProvider;
  private Provider<ActivityLoginPresenter> provideActivityLoginPresenterProvider;
  private MembersInjector<ActivityLogin> activityLoginMembersInjector;
  private MembersInjector<ActivityDebug> activityDebugMembersInjector;
  private Provider<ActivityConnectingPresenter> provideActivityConnectingPresenterProvider;
  private MembersInjector<ActivityConnecting> activityConnectingMembersInjector;
  private Provider<ApplicationWave> provideApplicationWaveProvider;
  private MembersInjector<ActivityHome> activityHomeMembersInjector;
  private MembersInjector<ActivityPrivateCall> activityPrivateCallMembersInjector;
  private MembersInjector<ActivitySettings> activitySettingsMembersInjector;
  private MembersInjector<FragmentEvent> fragmentEventMembersInjector;
  private MembersInjector<FragmentGroupMembers> fragmentGroupMembersMembersInjector;
  private MembersInjector<FragmentHome> fragmentHomeMembersInjector;
  private MembersInjector<FragmentSettingsAbout> fragmentSettingsAboutMembersInjector;
  private Provider<FragmentSettingsApplicationConstants> provideFragmentSettingsApplicationConstantsProvider;
  private MembersInjector<FragmentSettingsApplication> fragmentSettingsApplicationMembersInjector;
  private MembersInjector<FragmentBluetoothScan> fragmentBluetoothScanMembersInjector;
  private MembersInjector<FragmentMap> fragmentMapMembersInjector;
  private MembersInjector<FragmentHomeListParent> fragmentHomeListParentMembersInjector;
  private MembersInjector<WavePowerDownReceiver> wavePowerDownReceiverMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is set.
   */
  private DaggerApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each builder and each build call yields a separate component with its own cached instances.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: every factory receives provider fields by value when create runs, so a provider
   * must be assigned before any line that passes it along; moving a line above its dependencies
   * would hand that factory a null provider.
   */
  private void initialize(final Builder builder) {  
    // The context provider comes first because most later factories take it; DoubleCheck limits
    // the module's context call to one.
    this.provideContextProvider = DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
    // Preferences depend only on the context and feed many of the managers below, so they are set
    // up second.
    this.provideWSDKPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideWSDKPreferencesFactory.create(builder.applicationModule, provideContextProvider));
    this.provideWaveSessionErrorHandlerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveSessionErrorHandlerFactory.create(builder.applicationModule, provideContextProvider));
    // Like the reconnect timer and the Bluetooth manager, the data controller is built from the
    // module alone, with no other providers.
    this.provideWSDKDataControllerProvider = DoubleCheck.provider(ApplicationModule_ProvideWSDKDataControllerFactory.create(builder.applicationModule));
    this.provideWavePlatformManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWavePlatformManagerFactory.create(builder.applicationModule, provideContextProvider, provideWSDKPreferencesProvider));
    this.provideWaveLocationManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveLocationManagerFactory.create(builder.applicationModule, provideContextProvider, provideWSDKPreferencesProvider));
    // The Tracker gets its own cached provider, so AnalyticsHelper on the next line and any other
    // consumer share one instance.
    this.provideTrackerProvider = DoubleCheck.provider(ApplicationModule_ProvideTrackerFactory.create(builder.applicationModule, provideContextProvider));
    this.provideAnalyticsHelperProvider = DoubleCheck.provider(ApplicationModule_ProvideAnalyticsHelperFactory.create(builder.applicationModule, provideContextProvider, provideWSDKPreferencesProvider, provideTrackerProvider));
    this.provideWaveEndpointFilterManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveEndpointFilterManagerFactory.create(builder.applicationModule, provideContextProvider));
    this.provideWaveReconnectTimerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveReconnectTimerFactory.create(builder.applicationModule));
    this.providePushToTalkManagerProvider = DoubleCheck.provider(ApplicationModule_ProvidePushToTalkManagerFactory.create(builder.applicationModule, provideContextProvider, provideWavePlatformManagerProvider));
    this.provideWaveBroadcastReceiverManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory.create(builder.applicationModule, provideContextProvider, provideWavePlatformManagerProvider));
    this.provideWaveBluetoothManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveBluetoothManagerFactory.create(builder.applicationModule));
    this.provideWaveDataConnectionManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveDataConnectionManagerFactory.create(builder.applicationModule, provideContextProvider, provideWSDKPreferencesProvider));
    // The session controller takes thirteen other providers, so it can only be created after all
    // of them; every members injector below also takes it.
    this.provideWaveSessionControllerProvider = DoubleCheck.provider(ApplicationModule_ProvideWaveSessionControllerFactory.create(builder.applicationModule, provideContextProvider, provideWSDKPreferencesProvider, provideWaveSessionErrorHandlerProvider, provideWSDKDataControllerProvider, provideWavePlatformManagerProvider, provideWaveLocationManagerProvider, provideAnalyticsHelperProvider, provideWaveEndpointFilterManagerProvider, provideWaveReconnectTimerProvider, providePushToTalkManagerProvider, provideWaveBroadcastReceiverManagerProvider, provideWaveBluetoothManagerProvider, provideWaveDataConnectionManagerProvider));
    // The application class receives the cached preferences and session controller, the two
    // providers every members injector in this method is given.
    this.applicationWaveMembersInjector = ApplicationWave_MembersInjector.create(provideWSDKPreferencesProvider, provideWaveSessionControllerProvider);
    // Without DoubleCheck, each get calls the module again with the cached preferences provider,
    // so connect info is not shared between requests.
    this.provideWaveConnectInfoProvider = ApplicationModule_ProvideWaveConnectInfoFactory.create(builder.applicationModule, provideWSDKPreferencesProvider);
    // The login presenter is also unscoped: two login activities injected in turn get separate
    // presenters but the same cached session controller and preferences.
    this.provideActivityLoginPresenterProvider = ApplicationModule_ProvideActivityLoginPresenterFactory.create(builder.applicationModule, provideContextProvider, provideWaveSessionControllerProvider, provideWaveConnectInfoProvider, provideWSDKPreferencesProvider);
    this.activityLoginMembersInjector = ActivityLogin_MembersInjector.create(provideActivityLoginPresenterProvider, provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    this.activityDebugMembersInjector = ActivityDebug_MembersInjector.create(provideWSDKPreferencesProvider, provideWaveSessionControllerProvider);
    // Same pattern as the login presenter: a new connecting presenter per get, fed from the shared
    // session controller and preferences.
    this.provideActivityConnectingPresenterProvider = ApplicationModule_ProvideActivityConnectingPresenterFactory.create(builder.applicationModule, provideContextProvider, provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    this.activityConnectingMembersInjector = ActivityConnecting_MembersInjector.create(provideActivityConnectingPresenterProvider, provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    // This ApplicationWave comes from the module, not from the application members injector, and
    // is cached so the home, settings and application-settings targets share it.
    this.provideApplicationWaveProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationWaveFactory.create(builder.applicationModule));
    this.activityHomeMembersInjector = ActivityHome_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider, provideApplicationWaveProvider);
    // The private call screen and the event fragment are the two targets that also receive the
    // push-to-talk manager.
    this.activityPrivateCallMembersInjector = ActivityPrivateCall_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKDataControllerProvider, provideWSDKPreferencesProvider, providePushToTalkManagerProvider);
    this.activitySettingsMembersInjector = ActivitySettings_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider, provideApplicationWaveProvider);
    this.fragmentEventMembersInjector = FragmentEvent_MembersInjector.create(provideWSDKDataControllerProvider, provideWaveSessionControllerProvider, provideWSDKPreferencesProvider, providePushToTalkManagerProvider);
    this.fragmentGroupMembersMembersInjector = FragmentGroupMembers_MembersInjector.create(provideWSDKDataControllerProvider, provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    this.fragmentHomeMembersInjector = FragmentHome_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKDataControllerProvider, provideWSDKPreferencesProvider);
    this.fragmentSettingsAboutMembersInjector = FragmentSettingsAbout_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    // Constants for the application settings fragment depend only on the context and are cached
    // once per component.
    this.provideFragmentSettingsApplicationConstantsProvider = DoubleCheck.provider(ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory.create(builder.applicationModule, provideContextProvider));
    // This injector takes six providers, the most of any target, including the raw context
    // provider and the cached constants.
    this.fragmentSettingsApplicationMembersInjector = FragmentSettingsApplication_MembersInjector.create(provideApplicationWaveProvider, provideWSDKDataControllerProvider, provideWSDKPreferencesProvider, provideWaveSessionControllerProvider, provideContextProvider, provideFragmentSettingsApplicationConstantsProvider);
    this.fragmentBluetoothScanMembersInjector = FragmentBluetoothScan_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
    // The map fragment is the only members injector given the location manager and the endpoint
    // filter manager.
    this.fragmentMapMembersInjector = FragmentMap_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider, provideWaveLocationManagerProvider, provideWSDKDataControllerProvider, provideWaveEndpointFilterManagerProvider);
    this.fragmentHomeListParentMembersInjector = FragmentHomeListParent_MembersInjector.create(provideWSDKPreferencesProvider, provideWaveSessionControllerProvider, provideWSDKDataControllerProvider);
    this.wavePowerDownReceiverMembersInjector = WavePowerDownReceiver_MembersInjector.create(provideWaveSessionControllerProvider, provideWSDKPreferencesProvider);
  }

  /**
   * Each inject call hands the target to the members injector created in initialize; since those
   * injectors hold the same cached providers, objects such as the session controller are identical
   * for every target this component injects.
   */
  @Override
  public void inject(ApplicationWave application) {  
    applicationWaveMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(ActivityLogin activity) {  
    activityLoginMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityDebug activity) {  
    activityDebugMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityConnecting activity) {  
    activityConnectingMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityHome activity) {  
    activityHomeMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPrivateCall activity) {  
    activityPrivateCallMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySettings activity) {  
    activitySettingsMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(FragmentEvent fragment) {  
    fragmentEventMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentGroupMembers fragment) {  
    fragmentGroupMembersMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHome fragment) {  
    fragmentHomeMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSettingsAbout fragment) {  
    fragmentSettingsAboutMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSettingsApplication fragment) {  
    // Besides the shared objects, this fragment receives the cached settings constants and the
    // context provider.
    fragmentSettingsApplicationMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentBluetoothScan fragment) {  
    fragmentBluetoothScanMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentMap fragment) {  
    fragmentMapMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHomeListParent fragment) {  
    fragmentHomeListParentMembersInjector.injectMembers(fragment);
  }

  /**
   * The power-down receiver is injected like the screens, receiving the shared session controller
   * and preferences.
   */
  @Override
  public void inject(WavePowerDownReceiver instance) {  
    wavePowerDownReceiverMembersInjector.injectMembers(instance);
  }

  /**
   * Collects the one required module; build refuses to create a component without it.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;
    
    private Builder() {  
    }
    
    /**
     * Returns the interface type, so callers see only the inject methods.
     */
    public ApplicationComponent build() {  
      // A missing module throws IllegalStateException naming the module's canonical class name
      // here, rather than failing later inside a factory.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }
    
    /**
     * Calling this again replaces the earlier module; only the last one set reaches initialize.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {  
      // A null argument throws NullPointerException at once, so build's check catches only the
      // case where this setter was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
