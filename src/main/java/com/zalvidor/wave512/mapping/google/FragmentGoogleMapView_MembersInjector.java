/*
 * Fills a FragmentGoogleMapView's fields from fourteen Providers held since construction.
 * injectMembers first routes twelve values through FragmentWAVEMapView_MembersInjector's static
 * setters, for the fields the view shares with FragmentWAVEMapView. It then uses this class's own
 * two static setters for the marker bitmap provider and the permission helper.
 * DaggerFragmentGoogleMapComponent also calls those two static setters directly, so they serve
 * both the Provider-based path and the component path.
 */
package com.zalvidor.wave512.mapping.google;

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

/**
 * Each Provider is read once per injectMembers call and never in the constructor, so creating this
 * injector builds no dependency.
 */
public final class FragmentGoogleMapView_MembersInjector implements MembersInjector<FragmentGoogleMapView> {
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

  private final Provider<PreferenceProvider> preferenceProvider;

  /**
   * Despite its name, this field holds a Provider of MarkerBitmapProvider, not a
   * MarkerBitmapProvider itself. The unwrapped value is produced by get() at injection time.
   */
  private final Provider<MarkerBitmapProvider> markerBitmapProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  /**
   * The fourteen parameters have fourteen different type arguments, so passing them in the wrong
   * order fails to compile instead of wiring the wrong dependency. Nothing is null-checked here: a
   * null Provider surfaces as a NullPointerException only when injectMembers calls get() on it.
   */
  public FragmentGoogleMapView_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<MarkerBitmapProvider> markerBitmapProvider,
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
    this.markerBitmapProvider = markerBitmapProvider;
    this.permissionHelperProvider = permissionHelperProvider;
  }

  /**
   * Static factory that forwards all fourteen Providers to the constructor unchanged and in the
   * same order.
   */
  public static MembersInjector<FragmentGoogleMapView> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<MarkerBitmapProvider> markerBitmapProvider,
      Provider<PermissionHelper> permissionHelperProvider) {
    return new FragmentGoogleMapView_MembersInjector(preferencesProvider, dataControllerProvider, pttManagerProvider, sessionProvider, endpointFilterManagerProvider, serverConfigurationInfoManagerProvider, analyticsManagerProvider, emergencyManagerProvider, channelManagerProvider, locationManagerProvider, sessionManagerProvider, preferenceProvider, markerBitmapProvider, permissionHelperProvider);
  }

  /**
   * Base-type fields are written first and the two Google-specific ones last, so an exception from
   * a Provider's get() part-way through leaves the earlier fields already set. Provider results
   * are not null-checked, unlike the component's path.
   */
  @Override
  public void injectMembers(FragmentGoogleMapView instance) {
    // These static setters take a FragmentWAVEMapView, and a FragmentGoogleMapView is accepted
    // because it is assignable to that type.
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
    FragmentGoogleMapView_MembersInjector.injectMarkerBitmapProvider(instance, markerBitmapProvider.get());
    FragmentGoogleMapView_MembersInjector.injectPermissionHelper(instance, permissionHelperProvider.get());
  }

  /**
   * Writes the field directly, so markerBitmapProvider on FragmentGoogleMapView must stay visible
   * to this class. A null instance throws NullPointerException, while a null value is simply
   * stored.
   */
  public static void injectMarkerBitmapProvider(FragmentGoogleMapView instance,
      MarkerBitmapProvider markerBitmapProvider) {
    instance.markerBitmapProvider = markerBitmapProvider;
  }

  /**
   * Same direct assignment for the permission helper, with the same visibility requirement and the
   * same null behavior.
   */
  public static void injectPermissionHelper(FragmentGoogleMapView instance,
      PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }
}
