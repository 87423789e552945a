/*
 * Wires the map fragment's view and presenter objects by pulling each dependency from an
 * ApplicationComponent and writing it into the target's fields. A caller first calls builder(),
 * supplies the ApplicationComponent and calls build(). The resulting component offers one inject
 * overload per target type, and each overload forwards to a private helper that reads the
 * dependencies and passes them to the static field setters of the matching MembersInjector
 * classes. The Google view and presenter are filled with the same setters as their WAVE base
 * types, and the view also receives a marker bitmap provider and a permission helper. Nothing is
 * cached here: every inject call asks the ApplicationComponent again.
 */
package com.zalvidor.wave512.mapping.google;

import com.zalvidor.wave512.injection.ApplicationComponent;
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter;
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter_MembersInjector;
import com.zalvidor.wave512.mapping.FragmentWAVEMapView;
import com.zalvidor.wave512.mapping.FragmentWAVEMapView_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Implements FragmentGoogleMapComponent and can only be created through Builder.build(), because
 * its constructor is private.
 */
public final class DaggerFragmentGoogleMapComponent implements FragmentGoogleMapComponent {
  /**
   * Sole source of every injected dependency. It is set once at construction and read on each
   * inject call, so whether two injected objects share an instance is decided by the
   * ApplicationComponent's expose methods.
   */
  private final ApplicationComponent applicationComponent;

  private DaggerFragmentGoogleMapComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Java picks among the four inject overloads by the argument's static type. A
   * FragmentGoogleMapView passed through a variable typed FragmentWAVEMapView lands here, and its
   * marker bitmap provider and permission helper are not touched by the call.
   */
  @Override
  public void inject(FragmentWAVEMapView fragmentWAVEMapView) {
    injectFragmentWAVEMapView(fragmentWAVEMapView);
  }

  @Override
  public void inject(FragmentWAVEMapPresenter fragmentWAVEMapPresenter) {
    injectFragmentWAVEMapPresenter(fragmentWAVEMapPresenter);
  }

  @Override
  public void inject(FragmentGoogleMapView fragmentGoogleMapView) {
    injectFragmentGoogleMapView(fragmentGoogleMapView);
  }

  @Override
  public void inject(FragmentGoogleMapPresenter fragmentGoogleMapPresenter) {
    injectFragmentGoogleMapPresenter(fragmentGoogleMapPresenter);
  }

  /**
   * Sets the twelve base-view fields in a fixed order and returns the same instance. If an expose
   * method returns null, checkNotNull throws NullPointerException with the given message, and the
   * fields assigned before it stay set.
   */
  private FragmentWAVEMapView injectFragmentWAVEMapView(FragmentWAVEMapView instance) {
    FragmentWAVEMapView_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectSession(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveSessionController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectServerConfigurationInfoManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKServerConfigurationInfoManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectAnalyticsManager(instance, Preconditions.checkNotNull(applicationComponent.exposeAnalyticsHelper(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectChannelManager(instance, Preconditions.checkNotNull(applicationComponent.exposeChannelManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectLocationManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKLocationManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectSessionManager(instance, Preconditions.checkNotNull(applicationComponent.exposeSessionManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectPreferenceProvider(instance, Preconditions.checkNotNull(applicationComponent.exposePreferenceProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Presenters need only four dependencies: data controller, PTT manager, endpoint filter manager
   * and emergency manager. Each is null-checked the same way as for the views.
   */
  private FragmentWAVEMapPresenter injectFragmentWAVEMapPresenter(
      FragmentWAVEMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Repeats the twelve base-view assignments of injectFragmentWAVEMapView, which compiles because
   * a FragmentGoogleMapView is accepted where a FragmentWAVEMapView is expected, and then adds the
   * two Google-specific fields. A base-view dependency added to one of these two methods is not
   * picked up by the other.
   */
  private FragmentGoogleMapView injectFragmentGoogleMapView(FragmentGoogleMapView instance) {
    FragmentWAVEMapView_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectSession(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveSessionController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectServerConfigurationInfoManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKServerConfigurationInfoManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectAnalyticsManager(instance, Preconditions.checkNotNull(applicationComponent.exposeAnalyticsHelper(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectChannelManager(instance, Preconditions.checkNotNull(applicationComponent.exposeChannelManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectLocationManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKLocationManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectSessionManager(instance, Preconditions.checkNotNull(applicationComponent.exposeSessionManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapView_MembersInjector.injectPreferenceProvider(instance, Preconditions.checkNotNull(applicationComponent.exposePreferenceProvider(), "Cannot return null from a non-@Nullable component method"));
    // Subclass-only fields come after the inherited ones and are written through
    // FragmentGoogleMapView_MembersInjector's static setters.
    FragmentGoogleMapView_MembersInjector.injectMarkerBitmapProvider(instance, Preconditions.checkNotNull(applicationComponent.exposeMarkerBitmapProvider(), "Cannot return null from a non-@Nullable component method"));
    FragmentGoogleMapView_MembersInjector.injectPermissionHelper(instance, Preconditions.checkNotNull(applicationComponent.exposePermissionHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Identical to injectFragmentWAVEMapPresenter apart from the parameter type, because no
   * presenter field here is specific to the Google variant.
   */
  private FragmentGoogleMapPresenter injectFragmentGoogleMapPresenter(
      FragmentGoogleMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Collects the one required input, the ApplicationComponent, before a component can exist.
   * builder() is the only way to get one, since the constructor is private.
   */
  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * Rejects null immediately with a NullPointerException. A second call replaces the earlier
     * value, and the method returns this for chaining.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * Throws an IllegalStateException when applicationComponent was never called, so the calls
     * must run in the order builder(), applicationComponent(...), build(). Each build call creates
     * a new component around the same ApplicationComponent.
     */
    public FragmentGoogleMapComponent build() {
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFragmentGoogleMapComponent(applicationComponent);
    }
  }
}
