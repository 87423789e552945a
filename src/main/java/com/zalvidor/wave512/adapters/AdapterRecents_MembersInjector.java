/*
 * Injects the session controller, data controller and channel manager into an AdapterRecents. The
 * constructor and create only keep the three providers. injectMembers asks each provider for a
 * value and assigns it through the matching public static setter, in that order.
 */
package com.zalvidor.wave512.adapters;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of AdapterRecents straight from its provider. The fields must stay
 * visible from this package.
 */
public final class AdapterRecents_MembersInjector implements MembersInjector<AdapterRecents> {
  /**
   * Final and set once. No provider is called until injectMembers, so building the injector
   * creates none of the three dependencies.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  public AdapterRecents_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.channelManagerProvider = channelManagerProvider;
  }

  public static MembersInjector<AdapterRecents> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    return new AdapterRecents_MembersInjector(sessionProvider, dataControllerProvider, channelManagerProvider);
  }

  /**
   * If dataControllerProvider.get() throws, session is already set and channelManager keeps its
   * previous value.
   */
  @Override
  public void injectMembers(AdapterRecents instance) {
    injectSession(instance, sessionProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
  }

  /**
   * Writes the field directly, so it must stay non-private and visible from this package; nulls
   * are not checked.
   */
  public static void injectSession(AdapterRecents instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectDataController(AdapterRecents instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectChannelManager(AdapterRecents instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }
}
