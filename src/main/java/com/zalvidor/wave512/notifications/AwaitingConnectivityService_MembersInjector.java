/*
 * Fills the waveNotificationManager field of an AwaitingConnectivityService. injectMembers takes
 * one value from the provider and passes it to the static injectWaveNotificationManager, which
 * writes the field.
 */
package com.zalvidor.wave512.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of AwaitingConnectivityService straight from its provider. The fields must stay
 * visible from this package.
 */
public final class AwaitingConnectivityService_MembersInjector implements MembersInjector<AwaitingConnectivityService> {
  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  public AwaitingConnectivityService_MembersInjector(Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
  }

  public static MembersInjector<AwaitingConnectivityService> create(Provider<WaveNotificationManager> waveNotificationManagerProvider) {
    return new AwaitingConnectivityService_MembersInjector(waveNotificationManagerProvider);
  }

  @Override
  public void injectMembers(AwaitingConnectivityService instance) {
    // Until this runs the service's field keeps its default null, so the service has to be
    // injected before it uses the manager.
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
  }

  public static void injectWaveNotificationManager(AwaitingConnectivityService instance, WaveNotificationManager waveNotificationManager) {
    // Writes the value without a check, so a null argument lands in the field unchanged.
    instance.waveNotificationManager = waveNotificationManager;
  }
}
