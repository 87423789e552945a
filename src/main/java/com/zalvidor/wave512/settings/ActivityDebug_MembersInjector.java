/*
 * Fills the injected fields of an already built ActivityDebug, following Dagger's MembersInjector
 * contract. The thirteen providers arrive through create or the constructor and are only stored,
 * so nothing is fetched when the injector is built. Each injectMembers call then asks every
 * provider for a value in a fixed order and passes it to a static setter. Twelve of those setters
 * live on WAVEParentActivity_MembersInjector and one lives in this class.
 */
package com.zalvidor.wave512.settings;

import com.zalvidor.wave512.activities.WAVEParentActivity_MembersInjector;
import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityDebug is assignable to the type WAVEParentActivity_MembersInjector handles. So the
 * twelve inherited fields go through that class's setters, and only the last field is set here.
 */
public final class ActivityDebug_MembersInjector implements MembersInjector<ActivityDebug> {
  /**
   * Typed WSDKPreferences; the nearly identical preferenceProvider below is typed
   * PreferenceProvider and feeds a different setter, so the two names must not be swapped when
   * editing.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  private final Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  /**
   * Not the same as preferencesProvider above: this one yields the PreferenceProvider that goes to
   * injectPreferenceProvider.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * The one provider whose value is written by this class's own setter rather than by the parent
   * injector.
   */
  private final Provider<BannerManager> bannerManagerProvider;

  /**
   * Only stores the providers. A null provider is not caught here; it surfaces as a
   * NullPointerException at the first injectMembers call. Every parameter has a distinct type, so
   * passing two providers in the wrong order fails to compile instead of wiring the wrong object.
   */
  public ActivityDebug_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<BannerManager> bannerManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.clientProvider = clientProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
    this.wiredHeadsetPTTListenerProvider = wiredHeadsetPTTListenerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.preferenceProvider = preferenceProvider;
    this.audioManagerProvider = audioManagerProvider;
    this.bannerManagerProvider = bannerManagerProvider;
  }

  /**
   * Static factory taking the same parameters in the same order as the constructor; it only
   * returns a new instance typed as MembersInjector.
   */
  public static MembersInjector<ActivityDebug> create(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<BannerManager> bannerManagerProvider) {
    return new ActivityDebug_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider, bannerManagerProvider);
  }

  /**
   * Calls get() on each provider once per call, so injecting two activities asks every provider
   * twice. Nothing is rolled back: if a get() or a setter throws, the fields set before it keep
   * their values and the later ones stay unset.
   */
  @Override
  public void injectMembers(ActivityDebug instance) {
    WAVEParentActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    WAVEParentActivity_MembersInjector.injectSession(instance, sessionProvider.get());
    WAVEParentActivity_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectClient(instance, clientProvider.get());
    WAVEParentActivity_MembersInjector.injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(instance, wiredHeadsetPTTListenerProvider.get());
    WAVEParentActivity_MembersInjector.injectSessionManager(instance, sessionManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectPttManager(instance, pttManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectBluetoothManager(instance, bluetoothManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectChannelManager(instance, channelManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectPreferenceProvider(instance, preferenceProvider.get());
    WAVEParentActivity_MembersInjector.injectAudioManager(instance, audioManagerProvider.get());
    // Runs last, after all twelve parent setters, and is the only setter local to this class.
    injectBannerManager(instance, bannerManagerProvider.get());
  }

  /**
   * Public and static so a caller holding a BannerManager can set the field without building an
   * injector, in the same way that injectMembers uses the parent's setters. It writes the field
   * directly, so the field must stay visible from this package, and it does no null check.
   */
  public static void injectBannerManager(ActivityDebug instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }
}
