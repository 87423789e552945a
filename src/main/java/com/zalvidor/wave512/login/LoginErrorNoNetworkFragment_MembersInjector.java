/*
 * Gives a LoginErrorNoNetworkFragment its LoginViewModel by fetching one from the Provider in
 * injectMembers and writing it through injectViewModel.
 */
package com.zalvidor.wave512.login;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginErrorNoNetworkFragment_MembersInjector implements MembersInjector<LoginErrorNoNetworkFragment> {
    private final Provider<LoginViewModel> viewModelProvider;

    public LoginErrorNoNetworkFragment_MembersInjector(Provider<LoginViewModel> viewModelProvider) {
        this.viewModelProvider = viewModelProvider;
    }

    public static MembersInjector<LoginErrorNoNetworkFragment> create(
            Provider<LoginViewModel> viewModelProvider) {
        return new LoginErrorNoNetworkFragment_MembersInjector(viewModelProvider);
    }

    @Override
    public void injectMembers(LoginErrorNoNetworkFragment instance) {
        injectViewModel(instance, viewModelProvider.get());
    }

    public static void injectViewModel(LoginErrorNoNetworkFragment instance,
            LoginViewModel viewModel) {
        // A direct field assignment, so the fragment's viewModel field must stay reachable from
        // this package; calling this again replaces the previous value.
        instance.viewModel = viewModel;
    }
}
