/*
 * Supplies a WtcClient by resolving six collaborators from their providers and handing them to
 * ApplicationModule.provideWtcClient. The constructor and the static create method only store the
 * module and the providers, so no dependency is resolved until get() is called. Each get() pulls
 * values from every provider again and calls the module method again, returning whatever it
 * builds. The static provideWtcClient helper performs the null check and can also be called with
 * already-resolved arguments.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWtcClientFactory implements Factory<WtcClient> {
    /**
     * Instance whose provideWtcClient method does the actual construction; the same instance is
     * used for every get().
     */
    private final ApplicationModule module;
    private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;
    private final Provider<WSDKDataController> dataControllerProvider;
    private final Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<MessageRouter> messageRouterProvider;
    private final Provider<WtcClientPhoneCallManager> phoneCallManagerProvider;

    /**
     * Stores the references without checking them for null; a null provider surfaces only when
     * get() dereferences it.
     */
    public ApplicationModule_ProvideWtcClientFactory(ApplicationModule applicationModule, Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider, Provider<WSDKDataController> dataControllerProvider, Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider, Provider<SessionManager> sessionManagerProvider, Provider<MessageRouter> messageRouterProvider, Provider<WtcClientPhoneCallManager> phoneCallManagerProvider) {
        this.module = applicationModule;
        this.endpointFilterManagerProvider = endpointFilterManagerProvider;
        this.dataControllerProvider = dataControllerProvider;
        this.waveSessionManagerClientListenerProvider = waveSessionManagerClientListenerProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.messageRouterProvider = messageRouterProvider;
        this.phoneCallManagerProvider = phoneCallManagerProvider;
    }

    @Override
    public WtcClient get() {
        // Arguments are evaluated left to right, so the providers are queried in declaration order
        // from the endpoint filter manager to the phone call manager; a provider that throws stops
        // the remaining lookups and no WtcClient is built.
        return provideWtcClient(this.module, this.endpointFilterManagerProvider.get(), this.dataControllerProvider.get(), this.waveSessionManagerClientListenerProvider.get(), this.sessionManagerProvider.get(), this.messageRouterProvider.get(), this.phoneCallManagerProvider.get());
    }

    public static ApplicationModule_ProvideWtcClientFactory create(ApplicationModule applicationModule, Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider, Provider<WSDKDataController> dataControllerProvider, Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider, Provider<SessionManager> sessionManagerProvider, Provider<MessageRouter> messageRouterProvider, Provider<WtcClientPhoneCallManager> phoneCallManagerProvider) {
        return new ApplicationModule_ProvideWtcClientFactory(applicationModule, endpointFilterManagerProvider, dataControllerProvider, waveSessionManagerClientListenerProvider, sessionManagerProvider, messageRouterProvider, phoneCallManagerProvider);
    }

    public static WtcClient provideWtcClient(ApplicationModule applicationModule, WSDKEndpointFilterManager endpointFilterManager, WSDKDataController dataController, WaveSessionManagerClientListener waveSessionManagerClientListener, SessionManager sessionManager, MessageRouter messageRouter, WtcClientPhoneCallManager phoneCallManager) {
        // The module's result is returned unchanged unless it is null, in which case a
        // NullPointerException with this message is thrown instead of letting a null WtcClient
        // through.
        return Preconditions.checkNotNull(applicationModule.provideWtcClient(endpointFilterManager, dataController, waveSessionManagerClientListener, sessionManager, messageRouter, phoneCallManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
