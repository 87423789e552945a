/*
 * Gives an AuthorizedUseDialog its LoginFlow: injectMembers fetches one from the Provider and
 * hands it to injectLoginFlow, which writes it to the dialog's field.
 */
package com.zalvidor.wave512.login;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizedUseDialog_MembersInjector implements MembersInjector<AuthorizedUseDialog> {
    private final Provider<LoginFlow> loginFlowProvider;

    public AuthorizedUseDialog_MembersInjector(Provider<LoginFlow> loginFlowProvider) {
        this.loginFlowProvider = loginFlowProvider;
    }

    public static MembersInjector<AuthorizedUseDialog> create(Provider<LoginFlow> loginFlowProvider) {
        return new AuthorizedUseDialog_MembersInjector(loginFlowProvider);
    }

    @Override
    public void injectMembers(AuthorizedUseDialog instance) {
        injectLoginFlow(instance, loginFlowProvider.get());
    }

    public static void injectLoginFlow(AuthorizedUseDialog instance, LoginFlow loginFlow) {
        // Direct field write, so loginFlow must not be private in the dialog; a second call
        // replaces the earlier value.
        instance.loginFlow = loginFlow;
    }
}
