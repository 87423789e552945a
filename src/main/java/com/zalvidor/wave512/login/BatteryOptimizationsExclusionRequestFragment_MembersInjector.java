/*
 * Gives a BatteryOptimizationsExclusionRequestFragment its LoginViewModel: injectMembers fetches
 * one from the Provider and stores it via injectViewModel.
 */
package com.zalvidor.wave512.login;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatteryOptimizationsExclusionRequestFragment_MembersInjector implements MembersInjector<BatteryOptimizationsExclusionRequestFragment> {
    private final Provider<LoginViewModel> viewModelProvider;

    public BatteryOptimizationsExclusionRequestFragment_MembersInjector(
            Provider<LoginViewModel> viewModelProvider) {
        this.viewModelProvider = viewModelProvider;
    }

    public static MembersInjector<BatteryOptimizationsExclusionRequestFragment> create(
            Provider<LoginViewModel> viewModelProvider) {
        return new BatteryOptimizationsExclusionRequestFragment_MembersInjector(viewModelProvider);
    }

    @Override
    public void injectMembers(BatteryOptimizationsExclusionRequestFragment instance) {
        // Whether fragments share one LoginViewModel depends only on how the Provider is scoped,
        // since this call just takes whatever get() returns.
        injectViewModel(instance, viewModelProvider.get());
    }

    public static void injectViewModel(BatteryOptimizationsExclusionRequestFragment instance,
            LoginViewModel viewModel) {
        // Writes the field directly, so viewModel must be non-private and reachable from this
        // package.
        instance.viewModel = viewModel;
    }
}
