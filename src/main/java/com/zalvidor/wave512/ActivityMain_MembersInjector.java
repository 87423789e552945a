/*
 * Sets the four dependency fields of an ActivityMain from four javax.inject providers. The
 * constructor and create only store the providers. Each injectMembers call then asks every
 * provider for a value with get() and writes it through a public static setter, in the order
 * preferences, view model, biometrics manager, application object. The static setters also work
 * alone, with a value from any source, when only one field needs setting.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.biometrics.BiometricsManager;
import com.zalvidor.wave512.login.LoginViewModel;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills ActivityMain's four fields. DaggerLoginComponent calls the static setters with values from
 * LoginModule and ApplicationComponent, before the activity's fragment factory reads them.
 */
public final class ActivityMain_MembersInjector implements MembersInjector<ActivityMain> {
  /**
   * Each of these four providers is read on every injectMembers call and never at construction, so
   * a provider that hands out a new object per get() gives each injected activity its own.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<LoginViewModel> viewModelProvider;

  private final Provider<BiometricsManager> biometricsManagerProvider;

  private final Provider<ApplicationWave> applicationWaveProvider;

  public ActivityMain_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<LoginViewModel> viewModelProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<ApplicationWave> applicationWaveProvider) {
    this.preferencesProvider = preferencesProvider;
    this.viewModelProvider = viewModelProvider;
    this.biometricsManagerProvider = biometricsManagerProvider;
    this.applicationWaveProvider = applicationWaveProvider;
  }

  public static MembersInjector<ActivityMain> create(Provider<WSDKPreferences> preferencesProvider,
      Provider<LoginViewModel> viewModelProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<ApplicationWave> applicationWaveProvider) {
    return new ActivityMain_MembersInjector(preferencesProvider, viewModelProvider, biometricsManagerProvider, applicationWaveProvider);
  }

  @Override
  public void injectMembers(ActivityMain instance) {
    // If a get() here throws, the fields set by earlier lines keep their new values and the later
    // ones are left untouched.
    injectPreferences(instance, preferencesProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectBiometricsManager(instance, biometricsManagerProvider.get());
    injectApplicationWave(instance, applicationWaveProvider.get());
  }

  public static void injectPreferences(ActivityMain instance, WSDKPreferences preferences) {
    // Direct store with no check: a null argument is kept as given, and a second call replaces the
    // first value.
    instance.preferences = preferences;
  }

  public static void injectViewModel(ActivityMain instance, LoginViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectBiometricsManager(ActivityMain instance, BiometricsManager biometricsManager) {
    instance.biometricsManager = biometricsManager;
  }

  public static void injectApplicationWave(ActivityMain instance, ApplicationWave applicationWave) {
    instance.applicationWave = applicationWave;
  }
}
