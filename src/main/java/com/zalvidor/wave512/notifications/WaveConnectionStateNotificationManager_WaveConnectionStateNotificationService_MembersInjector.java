/*
 * Fills four dependency fields of the nested WaveConnectionStateNotificationService: QoS, session
 * controller, session manager and notification manager. injectMembers resolves each provider in
 * turn and hands the value to a matching static setter. Each setter writes one field directly, so
 * those fields must be reachable from this package.
 */
package com.zalvidor.wave512.notifications;

import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injector of the nested service class; the outer WaveConnectionStateNotificationManager has no
 * injected fields of its own.
 */
public final class WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector implements MembersInjector<WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService> {
  private final Provider<ConnectionQoS> connectionQoSProvider;

  /**
   * Supplies a WaveSessionController for the session field, a different type from the
   * SessionManager that sessionManagerProvider supplies.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  public WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector(Provider<ConnectionQoS> connectionQoSProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    this.connectionQoSProvider = connectionQoSProvider;
    this.sessionProvider = sessionProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
  }

  public static MembersInjector<WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService> create(Provider<ConnectionQoS> connectionQoSProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    return new WaveConnectionStateNotificationManager_WaveConnectionStateNotificationService_MembersInjector(connectionQoSProvider, sessionProvider, sessionManagerProvider, waveNotificationManagerProvider);
  }

  /**
   * Calling this again on the same service overwrites all four fields with values freshly fetched
   * from the providers.
   */
  @Override
  public void injectMembers(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance) {
    // Fields are written in the order QoS, session, session manager, notification manager. If a
    // provider throws, the fields written before it stay set and the rest keep their prior values,
    // leaving the service partly injected.
    injectConnectionQoS(instance, connectionQoSProvider.get());
    injectSession(instance, sessionProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
  }

  /**
   * Each static setter lets code that already holds a value assign one field without building the
   * injector; none of them checks for null.
   */
  public static void injectConnectionQoS(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance, ConnectionQoS connectionQoS) {
    instance.connectionQoS = connectionQoS;
  }

  public static void injectSession(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectSessionManager(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWaveNotificationManager(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService instance, WaveNotificationManager waveNotificationManager) {
    instance.waveNotificationManager = waveNotificationManager;
  }
}
