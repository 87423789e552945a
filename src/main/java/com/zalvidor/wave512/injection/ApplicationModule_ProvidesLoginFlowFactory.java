/*
 * Supplies a LoginFlow by resolving a SessionManager, ChannelManager, server configuration info
 * manager, preferences, session controller and endpoint filter manager, then passing them to
 * ApplicationModule.providesLoginFlow. Construction only stores the module and the six providers.
 * get() resolves all of them on every call and hands them to the static helper, which enforces a
 * non-null result. Because ChannelManager is one of the inputs, each get() here also pulls on the
 * ChannelManager provider and whatever that provider needs.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.login.LoginFlow;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesLoginFlowFactory implements Factory<LoginFlow> {
    private final ApplicationModule module;
    private final Provider<SessionManager> sessionManagerProvider;
    /**
     * Queried on every get(), after the SessionManager provider and before the server
     * configuration, preferences, session controller and endpoint filter providers.
     */
    private final Provider<ChannelManager> channelManagerProvider;
    private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;
    private final Provider<WSDKPreferences> preferencesProvider;
    private final Provider<WaveSessionController> sessionControllerProvider;
    private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

    /**
     * Stores all seven references without null checks; a null provider only shows up as a
     * NullPointerException when get() dereferences it.
     */
    public ApplicationModule_ProvidesLoginFlowFactory(ApplicationModule applicationModule, Provider<SessionManager> sessionManagerProvider, Provider<ChannelManager> channelManagerProvider, Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider, Provider<WSDKPreferences> preferencesProvider, Provider<WaveSessionController> sessionControllerProvider, Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider) {
        this.module = applicationModule;
        this.sessionManagerProvider = sessionManagerProvider;
        this.channelManagerProvider = channelManagerProvider;
        this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
        this.preferencesProvider = preferencesProvider;
        this.sessionControllerProvider = sessionControllerProvider;
        this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    }

    @Override
    public LoginFlow get() {
        // Arguments are evaluated left to right, so the SessionManager is resolved first and the
        // endpoint filter manager last; any provider that throws stops the rest and skips
        // providesLoginFlow.
        return providesLoginFlow(this.module, this.sessionManagerProvider.get(), this.channelManagerProvider.get(), this.serverConfigurationInfoManagerProvider.get(), this.preferencesProvider.get(), this.sessionControllerProvider.get(), this.endpointFilterManagerProvider.get());
    }

    public static ApplicationModule_ProvidesLoginFlowFactory create(ApplicationModule applicationModule, Provider<SessionManager> sessionManagerProvider, Provider<ChannelManager> channelManagerProvider, Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider, Provider<WSDKPreferences> preferencesProvider, Provider<WaveSessionController> sessionControllerProvider, Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider) {
        return new ApplicationModule_ProvidesLoginFlowFactory(applicationModule, sessionManagerProvider, channelManagerProvider, serverConfigurationInfoManagerProvider, preferencesProvider, sessionControllerProvider, endpointFilterManagerProvider);
    }

    public static LoginFlow providesLoginFlow(ApplicationModule applicationModule, SessionManager sessionManager, ChannelManager channelManager, WSDKServerConfigurationInfoManager serverConfigurationInfoManager, WSDKPreferences preferences, WaveSessionController sessionController, WSDKEndpointFilterManager endpointFilterManager) {
        // A null from the module method is turned into a NullPointerException with this message,
        // so a LoginFlow obtained through this factory is never null.
        return Preconditions.checkNotNull(applicationModule.providesLoginFlow(sessionManager, channelManager, serverConfigurationInfoManager, preferences, sessionController, endpointFilterManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
