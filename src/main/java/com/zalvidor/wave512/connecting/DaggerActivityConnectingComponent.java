/*
 * Builds a component that injects ActivityConnectingPresenter and ActivityConnectingView with
 * objects taken from an ApplicationComponent. A caller gets a Builder from builder(), supplies the
 * ApplicationComponent, then calls build(); each inject call then reads every dependency afresh
 * from the matching expose method, checks it is non-null, and hands it to the static setters of
 * the two MembersInjector classes. No providers or caches are held here; the only state is the
 * ApplicationComponent reference.
 */
package com.zalvidor.wave512.connecting;

import com.zalvidor.wave512.activities.WAVEParentActivity_MembersInjector;
import com.zalvidor.wave512.injection.ApplicationComponent;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

public final class DaggerActivityConnectingComponent implements ActivityConnectingComponent {
  /**
   * Set once from the builder and never reassigned; every injected dependency comes from its
   * expose methods.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Private so that instances are made only through Builder.build, which has already rejected a
   * missing ApplicationComponent.
   */
  private DaggerActivityConnectingComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  /**
   * Returns a fresh Builder on each call, so builders are never shared between callers.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Injection happens in place on the target; the helper's returned instance is ignored.
   */
  @Override
  public void inject(ActivityConnectingPresenter target) {
    injectActivityConnectingPresenter(target);
  }

  @Override
  public void inject(ActivityConnectingView target) {
    injectActivityConnectingView(target);
  }

  private ActivityConnectingPresenter injectActivityConnectingPresenter(
      ActivityConnectingPresenter instance) {
    // checkNotNull throws NullPointerException with this message if the application component
    // returns null; fields set by earlier lines stay set.
    ActivityConnectingPresenter_MembersInjector.injectSession(instance, checkNotNull(applicationComponent.exposeWaveSessionController(), "Cannot return null from a non-@Nullable component method"));
    ActivityConnectingPresenter_MembersInjector.injectPreferences(instance, checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"));
    // The AnalyticsManager field is filled from exposeAnalyticsHelper; the names differ but the
    // setter accepts its result.
    ActivityConnectingPresenter_MembersInjector.injectAnalyticsManager(instance, checkNotNull(applicationComponent.exposeAnalyticsHelper(), "Cannot return null from a non-@Nullable component method"));
    ActivityConnectingPresenter_MembersInjector.injectSessionManager(instance, checkNotNull(applicationComponent.exposeSessionManager(), "Cannot return null from a non-@Nullable component method"));
    ActivityConnectingPresenter_MembersInjector.injectLoginFlow(instance, checkNotNull(applicationComponent.exposeLoginFlow(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Follows the same field order as ActivityConnectingView_MembersInjector.injectMembers: twelve
   * parent setters, then the data connection manager and login flow.
   */
  private ActivityConnectingView injectActivityConnectingView(ActivityConnectingView instance) {
    WAVEParentActivity_MembersInjector.injectPreferences(instance, checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectSession(instance, checkNotNull(applicationComponent.exposeWaveSessionController(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectAnalyticsManager(instance, checkNotNull(applicationComponent.exposeAnalyticsHelper(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectClient(instance, checkNotNull(applicationComponent.exposeWtcClient(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectWaveNotificationManager(instance, checkNotNull(applicationComponent.exposeWaveNotificationManager(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(instance, checkNotNull(applicationComponent.exposeWiredHeadsetPTTListener(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectSessionManager(instance, checkNotNull(applicationComponent.exposeSessionManager(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectPttManager(instance, checkNotNull(applicationComponent.exposePTTManager(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectBluetoothManager(instance, checkNotNull(applicationComponent.exposeWAVEBluetoothManager(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectChannelManager(instance, checkNotNull(applicationComponent.exposeChannelManager(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectPreferenceProvider(instance, checkNotNull(applicationComponent.exposePreferenceProvider(), "Cannot return null from a non-@Nullable component method"));
    WAVEParentActivity_MembersInjector.injectAudioManager(instance, checkNotNull(applicationComponent.exposeWAVEAudioManager(), "Cannot return null from a non-@Nullable component method"));
    ActivityConnectingView_MembersInjector.injectWaveDataConnectionManager(instance, checkNotNull(applicationComponent.exposeWaveDataConnectionManager(), "Cannot return null from a non-@Nullable component method"));
    ActivityConnectingView_MembersInjector.injectLoginFlow(instance, checkNotNull(applicationComponent.exposeLoginFlow(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Collects the single required ApplicationComponent before a component can be built.
   */
  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Rejects null immediately; calling this again replaces the previous value.
      this.applicationComponent = checkNotNull(applicationComponent);
      return this;
    }

    public ActivityConnectingComponent build() {
      // Throws IllegalStateException if applicationComponent was never called; build may be called
      // repeatedly, each time creating a new component around the same ApplicationComponent.
      checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerActivityConnectingComponent(applicationComponent);
    }
  }
}
