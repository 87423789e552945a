/*
 * Fills the dependency fields of two map view types and two map presenter types, taking every
 * value from the ApplicationComponent given to the Builder. Each public inject overload hands its
 * argument to a private helper, which fetches each dependency from the application component,
 * checks it for null and passes it to a static setter on a members-injector class. The ESRI view
 * helper repeats the twelve base-view setters in the same order and then adds two ESRI-specific
 * ones, while both presenter helpers set the same four fields. The Builder must receive a non-null
 * ApplicationComponent before build() is called.
 */
package com.zalvidor.wave512.mapping.esri;

import com.zalvidor.wave512.injection.ApplicationComponent;
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter;
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter_MembersInjector;
import com.zalvidor.wave512.mapping.FragmentWAVEMapView;
import com.zalvidor.wave512.mapping.FragmentWAVEMapView_MembersInjector;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerFragmentESRIMapComponent implements FragmentESRIMapComponent {
  // The only source of dependencies; it is set once in the constructor and every inject call
  // queries it again, so whether two injected objects share an instance depends on how
  // ApplicationComponent supplies it.
  private final ApplicationComponent applicationComponent;

  // Private, so an instance can only come from Builder.build(), which has already confirmed the
  // application component is present.
  private DaggerFragmentESRIMapComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  // Overloads are chosen by the argument's compile-time type: an ESRI view held in a
  // FragmentWAVEMapView variable runs this overload and skips the picture marker symbol provider
  // and permission helper fields.
  @Override
  public void inject(FragmentWAVEMapView fragmentWAVEMapView) {
    injectFragmentWAVEMapView(fragmentWAVEMapView);
  }

  @Override
  public void inject(FragmentWAVEMapPresenter fragmentWAVEMapPresenter) {
    injectFragmentWAVEMapPresenter(fragmentWAVEMapPresenter);
  }

  @Override
  public void inject(FragmentESRIMapView fragmentESRIMapView) {
    injectFragmentESRIMapView(fragmentESRIMapView);
  }

  @Override
  public void inject(FragmentESRIMapPresenter fragmentESRIMapPresenter) {
    injectFragmentESRIMapPresenter(fragmentESRIMapPresenter);
  }

  // Sets twelve fields through the base view's static setters. Values are fetched and assigned one
  // at a time, so if the application component returns null for, say, the seventh, checkNotNull
  // throws NullPointerException with the given message after the first six fields are already set,
  // leaving the instance partly injected.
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

  // Sets the four presenter fields in a fixed order, with the same per-field null check and
  // partial-injection behaviour as the view helper.
  private FragmentWAVEMapPresenter injectFragmentWAVEMapPresenter(FragmentWAVEMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // FragmentESRIMapView is accepted by the FragmentWAVEMapView setters, so it is a subtype of that
  // view. The first twelve steps must stay in line with injectFragmentWAVEMapView, or the base
  // fields of an ESRI view would be set differently from those of a plain view.
  private FragmentESRIMapView injectFragmentESRIMapView(FragmentESRIMapView instance) {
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
    // The two ESRI-only fields come last. They are set through
    // FragmentESRIMapView_MembersInjector's static setters, which assign the fields directly.
    FragmentESRIMapView_MembersInjector.injectPictureMarkerSymbolProvider(instance, Preconditions.checkNotNull(applicationComponent.exposePictureMarkerSymbolProvider(), "Cannot return null from a non-@Nullable component method"));
    FragmentESRIMapView_MembersInjector.injectPermissionHelper(instance, Preconditions.checkNotNull(applicationComponent.exposePermissionHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Identical to the base presenter helper; the ESRI presenter gets no fields of its own here
  // because the base presenter injector is called with it.
  private FragmentESRIMapPresenter injectFragmentESRIMapPresenter(FragmentESRIMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKDataController(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, Preconditions.checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, Preconditions.checkNotNull(applicationComponent.exposeWaveEndpointFilterManager(), "Cannot return null from a non-@Nullable component method"));
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, Preconditions.checkNotNull(applicationComponent.exposeEmergencyManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  // Collects the single required dependency. Calling applicationComponent() more than once keeps
  // only the last value.
  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument is rejected at once with NullPointerException instead of surfacing later
      // at build().
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FragmentESRIMapComponent build() {
      // Throws IllegalStateException if applicationComponent() was never called, so a component is
      // never built with a null parent.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFragmentESRIMapComponent(applicationComponent);
    }
  }
}
