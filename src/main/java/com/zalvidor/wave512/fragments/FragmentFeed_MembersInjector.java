/*
 * Fills six fields of a FragmentFeed: the session controller, preferences, message router, data
 * controller, emergency manager and notification manager. The constructor and create keep the
 * providers. injectMembers draws one object from each provider and passes it to the static setter
 * for that field.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentFeed straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentFeed_MembersInjector implements MembersInjector<FragmentFeed> {
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<MessageRouter> routerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  /**
   * Stores only providers, so creating the injector does not touch the router or any other
   * collaborator. All six parameter types differ, so the argument order is checked by the
   * compiler.
   */
  public FragmentFeed_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<MessageRouter> routerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.routerProvider = routerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
  }

  /**
   * Static factory that forwards its arguments to the constructor in the same order.
   */
  public static MembersInjector<FragmentFeed> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<MessageRouter> routerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    return new FragmentFeed_MembersInjector(sessionProvider, preferencesProvider, routerProvider, dataControllerProvider, emergencyManagerProvider, waveNotificationManagerProvider);
  }

  /**
   * Fields are filled in declaration order, session first and notification manager last. If a
   * provider throws, the fields before it stay assigned and every later field is left untouched.
   */
  @Override
  public void injectMembers(FragmentFeed instance) {
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    // The MessageRouter is fetched from its provider here, on each injectMembers call, and stored
    // in the field router.
    injectRouter(instance, routerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
  }

  /**
   * The static setters assign directly and bypass the providers; a second call overwrites the
   * field.
   */
  public static void injectSession(FragmentFeed instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(FragmentFeed instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectRouter(FragmentFeed instance, MessageRouter router) {
    instance.router = router;
  }

  public static void injectDataController(FragmentFeed instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectEmergencyManager(FragmentFeed instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectWaveNotificationManager(FragmentFeed instance, WaveNotificationManager waveNotificationManager) {
    instance.waveNotificationManager = waveNotificationManager;
  }
}
