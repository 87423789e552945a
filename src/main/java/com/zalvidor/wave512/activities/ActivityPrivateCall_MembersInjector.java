/*
 * Sets sixteen fields of an ActivityPrivateCall from sixteen javax.inject providers. The
 * constructor and create only keep the providers. injectMembers then calls get() on each once, in
 * constructor order, sending the first twelve values to WAVEParentActivity_MembersInjector's
 * static setters and the last four to the setters below. WAVEParentActivity.onCreate also injects
 * its @Inject fields through ApplicationWave's component.inject(this), so those fields can be
 * written by both paths. Each setter here assigns one field and can be called alone.
 */
package com.zalvidor.wave512.activities;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.PermissionHelper;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityPrivateCall is assignable to the type WAVEParentActivity_MembersInjector handles. So the
 * twelve inherited fields go through that class's setters, and only the last four fields are set here.
 */
public final class ActivityPrivateCall_MembersInjector implements MembersInjector<ActivityPrivateCall> {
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
   * Supplies PreferenceProvider, unlike preferencesProvider above, which supplies WSDKPreferences.
   * The two feed different inherited fields.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * Fills this class's own phoneCallManager field. WAVEParentActivity reaches a phone call manager
   * another way, through session.phoneCallManager, so the two can be different objects unless the
   * providers make them one.
   */
  private final Provider<WtcClientPhoneCallManager> phoneCallManagerProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  /**
   * Like the other providers, this one is read once per injectMembers call and never during
   * construction.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<EmergencyDialogManager> emergencyDialogManagerProvider;

  /**
   * Only stores the sixteen providers. All their types differ, so arguments given in the wrong
   * order fail to compile instead of crossing fields.
   */
  public ActivityPrivateCall_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider) {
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
    this.phoneCallManagerProvider = phoneCallManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.emergencyDialogManagerProvider = emergencyDialogManagerProvider;
  }

  public static MembersInjector<ActivityPrivateCall> create(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider) {
    // Forwards its arguments to the constructor unchanged and in the same order.
    return new ActivityPrivateCall_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider, phoneCallManagerProvider, permissionHelperProvider, dataControllerProvider, emergencyDialogManagerProvider);
  }

  @Override
  public void injectMembers(ActivityPrivateCall instance) {
    // Inherited fields first. When onCreate's component injection also runs, each of these twelve
    // ends with whichever write came last.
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
    // The class's own four fields follow the inherited ones, so if any get() above throws, none of
    // these four is set by this call.
    injectPhoneCallManager(instance, phoneCallManagerProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    // Last write; after it, all sixteen fields have been assigned by this call.
    injectEmergencyDialogManager(instance, emergencyDialogManagerProvider.get());
  }

  public static void injectPhoneCallManager(ActivityPrivateCall instance, WtcClientPhoneCallManager phoneCallManager) {
    // Direct store with no check: null is kept as given, and a later call replaces the value.
    instance.phoneCallManager = phoneCallManager;
  }

  public static void injectPermissionHelper(ActivityPrivateCall instance, PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  public static void injectDataController(ActivityPrivateCall instance, WSDKDataController dataController) {
    // Sets only ActivityPrivateCall's dataController, which is not one of the fields
    // WAVEParentActivity declares.
    instance.dataController = dataController;
  }

  public static void injectEmergencyDialogManager(ActivityPrivateCall instance, EmergencyDialogManager emergencyDialogManager) {
    // Final setter. Like the others, it returns nothing and does not read the previous value.
    instance.emergencyDialogManager = emergencyDialogManager;
  }
}
