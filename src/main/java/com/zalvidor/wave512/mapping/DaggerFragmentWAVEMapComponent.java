/*
 * Fills the fields of the map view and the map presenter with services taken from an
 * ApplicationComponent. A caller gets a Builder, passes a non-null ApplicationComponent, then
 * calls build. After that, each inject call goes to a private helper that asks the application
 * component for every dependency, rejects a null result and hands the value to the static field
 * setters of the matching members-injector class. Nothing is cached here, so every inject call
 * queries the application component afresh.
 */
package com.zalvidor.wave512.mapping;

import com.zalvidor.wave512.injection.ApplicationComponent;

import dagger.internal.Preconditions;

public final class DaggerFragmentWAVEMapComponent implements FragmentWAVEMapComponent {
  /**
   * Sole source of every injected service; the builder sets it once and nothing replaces it
   * afterwards.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Private so that the only way to create the component is Builder.build, which has already
   * rejected a missing application component.
   */
  private DaggerFragmentWAVEMapComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(FragmentWAVEMapView fragmentWAVEMapView) {
    injectFragmentWAVEMapView(fragmentWAVEMapView);
  }

  @Override
  public void inject(FragmentWAVEMapPresenter fragmentWAVEMapPresenter) {
    injectFragmentWAVEMapPresenter(fragmentWAVEMapPresenter);
  }

  /**
   * Fills twelve view fields in a fixed order. If any accessor returns null, checkNotNull throws
   * NullPointerException with the message shown; fields set before that point stay set and later
   * ones are left untouched. Returns the same instance it was given.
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
   * Sets only four presenter fields: data controller, PTT manager, endpoint filter manager and
   * emergency manager. It uses the same accessors the view helper calls for those types, with the
   * same null check and the same partial fill when a check fails.
   */
  private FragmentWAVEMapPresenter injectFragmentWAVEMapPresenter(
      FragmentWAVEMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    /**
     * Stays null until applicationComponent is called; build checks it.
     */
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument throws NullPointerException at once instead of leaving the failure to
      // build; calling this method again replaces the earlier value.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FragmentWAVEMapComponent build() {
      // Throws IllegalStateException if applicationComponent was never supplied, so a component
      // with no source of services cannot be created.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFragmentWAVEMapComponent(applicationComponent);
    }
  }
}
