/*
 * Puts together login objects for ActivityMain and two login fragments, using a LoginModule and an
 * ApplicationComponent supplied through the nested Builder. Each inject call builds a new
 * LoginViewModelFactory from eight objects exposed by the application component and passes it to
 * the module to get a LoginViewModel. The call then writes that view model, and for ActivityMain
 * three more application objects, into the target. Every value taken from the application
 * component is null-checked, so a null from it throws at injection time.
 */
package com.zalvidor.wave512.login.inject;

import com.zalvidor.wave512.ActivityMain;
import com.zalvidor.wave512.ActivityMain_MembersInjector;
import com.zalvidor.wave512.injection.ApplicationComponent;
import com.zalvidor.wave512.login.BatteryOptimizationsExclusionRequestFragment;
import com.zalvidor.wave512.login.BatteryOptimizationsExclusionRequestFragment_MembersInjector;
import com.zalvidor.wave512.login.LoginErrorNoNetworkFragment;
import com.zalvidor.wave512.login.LoginErrorNoNetworkFragment_MembersInjector;
import com.zalvidor.wave512.login.LoginViewModel;
import com.zalvidor.wave512.login.LoginViewModelFactory;

import dagger.internal.Preconditions;

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Both fields are set once by the Builder and kept for the component's lifetime; nothing is
   * cached between inject calls.
   */
  private final LoginModule loginModule;

  private final ApplicationComponent applicationComponent;

  private DaggerLoginComponent(
      LoginModule loginModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
    this.loginModule = loginModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private LoginViewModelFactory getLoginViewModelFactory() {
    // Calls the module's factory method on every use, so each injection starts from a new factory.
    // The eight arguments must stay in the order of provideLoginViewModelFactory's parameters; the
    // sign-out-reason object fills the signOutHandler slot.
    return LoginModule_ProvideLoginViewModelFactoryFactory.provideLoginViewModelFactory(loginModule, Preconditions.checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposeSessionManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposeAnalyticsHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposeWaveSessionController(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposeConnectivityManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposePowerManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposeSignOutReasonEnhancer(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.exposePreferenceProvider(), "Cannot return null from a non-@Nullable component method"));
  }

  private LoginViewModel getLoginViewModel() {
    // Whether targets share one view model depends on the module's provider, since this method
    // asks it afresh each time.
    return LoginModule_ProvideLoginViewModelFactory.provideLoginViewModel(loginModule, getLoginViewModelFactory());
  }

  @Override
  public void inject(LoginErrorNoNetworkFragment loginErrorNoNetworkFragment) {
    injectLoginErrorNoNetworkFragment(loginErrorNoNetworkFragment);
  }

  @Override
  public void inject(ActivityMain activityMain) {
    injectActivityMain(activityMain);
  }

  @Override
  public void inject(
      BatteryOptimizationsExclusionRequestFragment batteryExclusionRequestFragment) {
    injectBatteryOptimizationsExclusionRequestFragment(batteryExclusionRequestFragment);
  }

  private LoginErrorNoNetworkFragment injectLoginErrorNoNetworkFragment(
      LoginErrorNoNetworkFragment instance) {
    LoginErrorNoNetworkFragment_MembersInjector.injectViewModel(instance, getLoginViewModel());
    return instance;
  }

  private ActivityMain injectActivityMain(ActivityMain instance) {
    // Field order here only decides which null check fails first. The WSDKPreferences object is
    // read again here, apart from the read made while building the view model factory.
    ActivityMain_MembersInjector.injectViewModel(instance, getLoginViewModel());
    ActivityMain_MembersInjector.injectBiometricsManager(instance, Preconditions.checkNotNull(applicationComponent.exposeBiometricsManager(), "Cannot return null from a non-@Nullable component method"));
    ActivityMain_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(applicationComponent.exposeWSDKPreferences(), "Cannot return null from a non-@Nullable component method"));
    ActivityMain_MembersInjector.injectApplicationWave(instance, Preconditions.checkNotNull(applicationComponent.exposeApplicationWave(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BatteryOptimizationsExclusionRequestFragment injectBatteryOptimizationsExclusionRequestFragment(
      BatteryOptimizationsExclusionRequestFragment instance) {
    BatteryOptimizationsExclusionRequestFragment_MembersInjector.injectViewModel(instance, getLoginViewModel());
    return instance;
  }

  public static final class Builder {
    private LoginModule loginModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder loginModule(LoginModule loginModule) {
      // Passing null throws at once, rather than later in build().
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public LoginComponent build() {
      // Both parts are required; a missing one makes build() throw an IllegalStateException naming
      // that class.
      Preconditions.checkBuilderRequirement(loginModule, LoginModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerLoginComponent(loginModule, applicationComponent);
    }
  }
}
