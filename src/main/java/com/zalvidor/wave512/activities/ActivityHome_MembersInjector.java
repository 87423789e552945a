/*
 * Sets twenty fields of an ActivityHome from twenty javax.inject providers, stored in the order
 * the constructor receives them. injectMembers fetches each value with get() once, in that same
 * order. It routes the first twelve through WAVEParentActivity_MembersInjector's static setters
 * and the rest through the static setters below, each of which assigns one field.
 * WAVEParentActivity.onCreate separately injects its own @Inject fields through ApplicationWave's
 * component.inject(this), so those fields can be written by two paths. The static setters here can
 * also be called alone to set one ActivityHome field.
 */
package com.zalvidor.wave512.activities;

import com.zalvidor.wave512.biometrics.BiometricsManager;
import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.PermissionHelper;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityHome is assignable to the type WAVEParentActivity_MembersInjector handles. So the
 * twelve inherited fields go through that class's setters, and only the last eight fields are set here.
 */
public final class ActivityHome_MembersInjector implements MembersInjector<ActivityHome> {
  /**
   * preferencesProvider supplies WSDKPreferences, while preferenceProvider further down supplies
   * PreferenceProvider. The names differ by one letter, but the types and target fields are
   * different.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  /**
   * Same type as sessionControllerProvider. This one fills the session field declared on
   * WAVEParentActivity, and the other fills sessionController declared on ActivityHome. The two
   * fields hold one object only if the two providers return the same one.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  private final Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * Feeds this class's emergencyDialogManager field. It is read only in the second group of
   * injectMembers, after all the inherited fields.
   */
  private final Provider<EmergencyDialogManager> emergencyDialogManagerProvider;

  private final Provider<WaveDataConnectionManager> dataConnectionManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<WaveSessionController> sessionControllerProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  private final Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider;

  private final Provider<BiometricsManager> biometricsManagerProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  /**
   * Only stores the twenty providers; nothing is fetched until injectMembers. Because
   * sessionProvider and sessionControllerProvider share a type, passing them in swapped order
   * compiles and quietly puts each value into the other field.
   */
  public ActivityHome_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<WaveDataConnectionManager> dataConnectionManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider) {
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
    this.emergencyDialogManagerProvider = emergencyDialogManagerProvider;
    this.dataConnectionManagerProvider = dataConnectionManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.emergencyButtonPressManagerProvider = emergencyButtonPressManagerProvider;
    this.biometricsManagerProvider = biometricsManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<ActivityHome> create(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<WaveDataConnectionManager> dataConnectionManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider) {
    // Passes its arguments on in the same order as the constructor, so the same ordering caution
    // about the two WaveSessionController providers holds here.
    return new ActivityHome_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider, emergencyDialogManagerProvider, dataConnectionManagerProvider, dataControllerProvider, sessionControllerProvider, permissionHelperProvider, emergencyButtonPressManagerProvider, biometricsManagerProvider, locationManagerProvider);
  }

  @Override
  public void injectMembers(ActivityHome instance) {
    // The inherited fields come first. WAVEParentActivity.onCreate also fills its @Inject fields
    // through ApplicationWave's component.inject(this). When this method runs as well, each
    // inherited field ends with whichever injection wrote it last.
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
    // From here the setters are this class's own, for fields declared on ActivityHome. They run
    // after the whole inherited block, so a get() that throws above leaves all eight of them
    // unset.
    injectEmergencyDialogManager(instance, emergencyDialogManagerProvider.get());
    injectDataConnectionManager(instance, dataConnectionManagerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    // The value comes from sessionControllerProvider, not from the sessionProvider used for the
    // inherited session field above.
    injectSessionController(instance, sessionControllerProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
    injectEmergencyButtonPressManager(instance, emergencyButtonPressManagerProvider.get());
    injectBiometricsManager(instance, biometricsManagerProvider.get());
    // Final write; once it returns, all twenty fields have been assigned by this call.
    injectLocationManager(instance, locationManagerProvider.get());
  }

  public static void injectEmergencyDialogManager(ActivityHome instance, EmergencyDialogManager emergencyDialogManager) {
    // Direct store with no check: a null argument is kept, and a later call replaces the value.
    instance.emergencyDialogManager = emergencyDialogManager;
  }

  public static void injectDataConnectionManager(ActivityHome instance, WaveDataConnectionManager dataConnectionManager) {
    // Same pattern as the other setters: one assignment, no return value and no check on the
    // argument.
    instance.dataConnectionManager = dataConnectionManager;
  }

  public static void injectDataController(ActivityHome instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectSessionController(ActivityHome instance, WaveSessionController sessionController) {
    // Touches only ActivityHome's sessionController. The inherited session field is set elsewhere,
    // so calling this alone can leave the two fields holding different objects.
    instance.sessionController = sessionController;
  }

  public static void injectPermissionHelper(ActivityHome instance, PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  public static void injectEmergencyButtonPressManager(ActivityHome instance, EmergencyButtonPressManager emergencyButtonPressManager) {
    instance.emergencyButtonPressManager = emergencyButtonPressManager;
  }

  public static void injectBiometricsManager(ActivityHome instance, BiometricsManager biometricsManager) {
    instance.biometricsManager = biometricsManager;
  }

  public static void injectLocationManager(ActivityHome instance, WSDKLocationManager locationManager) {
    // Last of the eight own setters, and last in the order injectMembers uses.
    instance.locationManager = locationManager;
  }
}
