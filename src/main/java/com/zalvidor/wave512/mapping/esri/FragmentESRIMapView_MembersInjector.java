/*
 * Injects fourteen dependency fields into FragmentESRIMapView from Provider instances supplied
 * through the constructor or create(). injectMembers calls get() on every provider each time it
 * runs. It routes the first twelve values through the base view injector's static setters, because
 * those fields belong to the base view. It then sets the last two with this class's own static
 * setters. Those two setters are public and static so other code can assign the ESRI fields
 * without building this injector, as the component's injectFragmentESRIMapView does.
 */
package com.zalvidor.wave512.mapping.esri;

import com.zalvidor.wave512.mapping.FragmentWAVEMapView_MembersInjector;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.PermissionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentESRIMapView_MembersInjector implements MembersInjector<FragmentESRIMapView> {
  // Each field holds a Provider rather than a value, so a dependency is resolved at each
  // injectMembers call, not when this injector is built.
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  // Despite the name, this holds the Provider wrapping a PreferenceProvider, like every other
  // field here.
  private final Provider<PreferenceProvider> preferenceProvider;

  // Provider of the symbol provider, one of the two dependencies set on the ESRI view rather than
  // the base view.
  private final Provider<PictureMarkerSymbolProvider> pictureMarkerSymbolProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  // Parameters are positional and each has a distinct type, so passing them in the wrong order
  // fails to compile instead of injecting the wrong object. No argument is checked for null; a
  // null provider fails only when injectMembers calls get() on it.
  public FragmentESRIMapView_MembersInjector(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider, Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<PictureMarkerSymbolProvider> pictureMarkerSymbolProvider,
      Provider<PermissionHelper> permissionHelperProvider) {
    this.preferencesProvider = preferencesProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.sessionProvider = sessionProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.preferenceProvider = preferenceProvider;
    this.pictureMarkerSymbolProvider = pictureMarkerSymbolProvider;
    this.permissionHelperProvider = permissionHelperProvider;
  }

  // Static factory that forwards its arguments unchanged to the constructor in the same order and
  // returns the injector typed as MembersInjector.
  public static MembersInjector<FragmentESRIMapView> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider, Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<PictureMarkerSymbolProvider> pictureMarkerSymbolProvider,
      Provider<PermissionHelper> permissionHelperProvider) {
    return new FragmentESRIMapView_MembersInjector(preferencesProvider, dataControllerProvider, pttManagerProvider, sessionProvider, endpointFilterManagerProvider, serverConfigurationInfoManagerProvider, analyticsManagerProvider, emergencyManagerProvider, channelManagerProvider, locationManagerProvider, sessionManagerProvider, preferenceProvider, pictureMarkerSymbolProvider, permissionHelperProvider);
  }

  // Assignments run in a fixed sequence. If a provider's get() throws at, for example, the fifth
  // step, the first four fields are already set and the rest keep their previous values.
  @Override
  public void injectMembers(FragmentESRIMapView instance) {
    // These twelve calls mirror the component's injectFragmentWAVEMapView sequence, so an ESRI
    // view injected by either path ends up with the same base fields.
    FragmentWAVEMapView_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    FragmentWAVEMapView_MembersInjector.injectDataController(instance, dataControllerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectPttManager(instance, pttManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectSession(instance, sessionProvider.get());
    FragmentWAVEMapView_MembersInjector.injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectEmergencyManager(instance, emergencyManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectChannelManager(instance, channelManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectSessionManager(instance, sessionManagerProvider.get());
    FragmentWAVEMapView_MembersInjector.injectPreferenceProvider(instance, preferenceProvider.get());
    // The ESRI-specific fields are set only after all base fields, through this class's own
    // setters.
    injectPictureMarkerSymbolProvider(instance, pictureMarkerSymbolProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
  }

  // Writes the field directly, so FragmentESRIMapView must expose it at package level or wider.
  // The value is assigned as given, including null.
  public static void injectPictureMarkerSymbolProvider(FragmentESRIMapView instance,
      PictureMarkerSymbolProvider pictureMarkerSymbolProvider) {
    instance.pictureMarkerSymbolProvider = pictureMarkerSymbolProvider;
  }

  // Same direct assignment as the symbol provider setter, with no null check; the component calls
  // this too, after the twelve base setters.
  public static void injectPermissionHelper(FragmentESRIMapView instance,
      PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }
}
