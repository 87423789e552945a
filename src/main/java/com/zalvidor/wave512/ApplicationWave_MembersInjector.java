/*
 * Sets twelve manager, listener and preference fields of an ApplicationWave from twelve
 * javax.inject providers. The constructor and create only store the providers, so no manager
 * object is requested until injectMembers runs. That method calls get() on each provider once, in
 * a fixed order, and passes each result to a public static setter that assigns one field. Those
 * setters can also be called on their own to replace a single field.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.login.AugmentedSessionManagerImpl;
import com.zalvidor.wave512.login.LoginFlow;
import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the twelve @Inject fields of ApplicationWave. ApplicationWave.makeComponent() runs this
 * through ApplicationComponent.inject before onCreate reads any of them.
 */
public final class ApplicationWave_MembersInjector implements MembersInjector<ApplicationWave> {
  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  /**
   * Only read inside injectMembers. Its type is the PTT manager, not the wired headset listener,
   * which has its own provider below.
   */
  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  /**
   * Feeds the field named session with a WaveSessionController. The SessionManager stored in
   * sessionManager comes from sessionManagerProvider, a separate provider of a different type.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<LoginFlow> loginFlowProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<AudioNotificationManager> audioNotificationManagerProvider;

  /**
   * Typed to the concrete AugmentedSessionManagerImpl, so the field it fills and its setter take
   * that class rather than a broader type.
   */
  private final Provider<AugmentedSessionManagerImpl> augmentedSessionManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WiredHeadsetPTTListener> wiredPttListenerProvider;

  private final Provider<WAVEAudioManager> waveAudioManagerProvider;

  private final Provider<WavePlatformManager> platformManagerProvider;

  /**
   * Only stores the providers. Nothing is fetched here, so building this injector creates none of
   * the objects it will hand out.
   */
  public ApplicationWave_MembersInjector(Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<LoginFlow> loginFlowProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AudioNotificationManager> audioNotificationManagerProvider,
      Provider<AugmentedSessionManagerImpl> augmentedSessionManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredPttListenerProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider) {
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.sessionProvider = sessionProvider;
    this.loginFlowProvider = loginFlowProvider;
    this.preferencesProvider = preferencesProvider;
    this.audioNotificationManagerProvider = audioNotificationManagerProvider;
    this.augmentedSessionManagerProvider = augmentedSessionManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.wiredPttListenerProvider = wiredPttListenerProvider;
    this.waveAudioManagerProvider = waveAudioManagerProvider;
    this.platformManagerProvider = platformManagerProvider;
  }

  public static MembersInjector<ApplicationWave> create(Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<LoginFlow> loginFlowProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AudioNotificationManager> audioNotificationManagerProvider,
      Provider<AugmentedSessionManagerImpl> augmentedSessionManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredPttListenerProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider) {
    // Arguments are matched to the constructor by position. The twelve provider types all differ,
    // so a swapped pair fails to compile instead of crossing two fields.
    return new ApplicationWave_MembersInjector(waveNotificationManagerProvider, pttManagerProvider, channelManagerProvider, sessionProvider, loginFlowProvider, preferencesProvider, audioNotificationManagerProvider, augmentedSessionManagerProvider, sessionManagerProvider, wiredPttListenerProvider, waveAudioManagerProvider, platformManagerProvider);
  }

  @Override
  public void injectMembers(ApplicationWave instance) {
    // The twelve get() calls run one by one in this order, and each provider is asked exactly once
    // per injectMembers call. If one throws, the fields above it are already set and those below
    // keep whatever they held before.
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectSession(instance, sessionProvider.get());
    injectLoginFlow(instance, loginFlowProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectAudioNotificationManager(instance, audioNotificationManagerProvider.get());
    injectAugmentedSessionManager(instance, augmentedSessionManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWiredPttListener(instance, wiredPttListenerProvider.get());
    injectWaveAudioManager(instance, waveAudioManagerProvider.get());
    // Last assignment; once it returns, all twelve fields have been written in this call.
    injectPlatformManager(instance, platformManagerProvider.get());
  }

  public static void injectWaveNotificationManager(ApplicationWave instance, WaveNotificationManager waveNotificationManager) {
    // Plain field store with no check: a null argument is stored as is, and a later call
    // overwrites the earlier value.
    instance.waveNotificationManager = waveNotificationManager;
  }

  public static void injectPttManager(ApplicationWave instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  public static void injectChannelManager(ApplicationWave instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectSession(ApplicationWave instance, WaveSessionController session) {
    // Writes only session; sessionManager is a different field with its own setter further down.
    instance.session = session;
  }

  public static void injectLoginFlow(ApplicationWave instance, LoginFlow loginFlow) {
    instance.loginFlow = loginFlow;
  }

  public static void injectPreferences(ApplicationWave instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectAudioNotificationManager(ApplicationWave instance, AudioNotificationManager audioNotificationManager) {
    instance.audioNotificationManager = audioNotificationManager;
  }

  public static void injectAugmentedSessionManager(ApplicationWave instance, AugmentedSessionManagerImpl augmentedSessionManager) {
    instance.augmentedSessionManager = augmentedSessionManager;
  }

  public static void injectSessionManager(ApplicationWave instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWiredPttListener(ApplicationWave instance, WiredHeadsetPTTListener wiredPttListener) {
    // Sets the listener object only; nothing here registers it with any headset or audio source.
    instance.wiredPttListener = wiredPttListener;
  }

  public static void injectWaveAudioManager(ApplicationWave instance, WAVEAudioManager waveAudioManager) {
    instance.waveAudioManager = waveAudioManager;
  }

  public static void injectPlatformManager(ApplicationWave instance, WavePlatformManager platformManager) {
    // Last of the twelve setters, and the last one injectMembers calls. Like the others, it
    // neither reads nor returns the old value.
    instance.platformManager = platformManager;
  }
}
