/*
 * Supplies a ChannelChangeReceiver with five dependencies: channel manager, data controller,
 * preferences, session controller and session manager. injectMembers resolves each provider once
 * per call, in that order, and hands the value to a static setter that writes the receiver's field
 * directly. Nothing is kept inside the injector except the providers.
 */
package com.zalvidor.wave512.receivers;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of ChannelChangeReceiver straight from its provider. The fields must stay
 * visible from this package.
 */
public final class ChannelChangeReceiver_MembersInjector implements MembersInjector<ChannelChangeReceiver> {
  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  /**
   * Named sessionControllerProvider here, but it holds the same WaveSessionController type that
   * other injectors call sessionProvider; the receiver's field is sessionController.
   */
  private final Provider<WaveSessionController> sessionControllerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ChannelChangeReceiver_MembersInjector(Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.channelManagerProvider = channelManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<ChannelChangeReceiver> create(Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChannelChangeReceiver_MembersInjector(channelManagerProvider, dataControllerProvider, preferencesProvider, sessionControllerProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(ChannelChangeReceiver instance) {
    // If any provider throws, the fields already set stay set and the rest keep their earlier
    // values, so a receiver whose injection failed holds a mix of old and new fields.
    injectChannelManager(instance, channelManagerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSessionController(instance, sessionControllerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  /**
   * Static, so a caller holding a ChannelManager can set just this field; the value is stored
   * without a check.
   */
  public static void injectChannelManager(ChannelChangeReceiver instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectDataController(ChannelChangeReceiver instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectPreferences(ChannelChangeReceiver instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectSessionController(ChannelChangeReceiver instance, WaveSessionController sessionController) {
    // Writes sessionController, not session, to match the receiver's own field name.
    instance.sessionController = sessionController;
  }

  public static void injectSessionManager(ChannelChangeReceiver instance, SessionManager sessionManager) {
    // A WaveSessionController and a SessionManager are both injected; they are separate types in
    // separate fields.
    instance.sessionManager = sessionManager;
  }
}
