/*
 * Supplies a WtcStack by resolving a WtcClient, ConnectionManager, MessageRouter and
 * MediaMessageTracker from their providers and passing them to ApplicationModule.provideWtcStack.
 * get() does this resolution on every call and delegates to the static helper, which enforces a
 * non-null result. Because one input is a WtcClient, each get() here also runs whatever the
 * WtcClient provider does to supply its client.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWtcStackFactory implements Factory<WtcStack> {
    private final ApplicationModule module;
    /**
     * Queried on each get(); the WtcClient it yields is passed as the first argument to
     * provideWtcStack.
     */
    private final Provider<WtcClient> clientProvider;
    private final Provider<ConnectionManager> connectionManagerProvider;
    private final Provider<MessageRouter> messageRouterProvider;
    private final Provider<MediaMessageTracker> mediaMessageTrackerProvider;

    public ApplicationModule_ProvideWtcStackFactory(ApplicationModule applicationModule, Provider<WtcClient> clientProvider, Provider<ConnectionManager> connectionManagerProvider, Provider<MessageRouter> messageRouterProvider, Provider<MediaMessageTracker> mediaMessageTrackerProvider) {
        this.module = applicationModule;
        this.clientProvider = clientProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.messageRouterProvider = messageRouterProvider;
        this.mediaMessageTrackerProvider = mediaMessageTrackerProvider;
    }

    @Override
    public WtcStack get() {
        // Providers are queried in argument order, client first and media message tracker last; a
        // failure in any of them aborts the call before the module method runs.
        return provideWtcStack(this.module, this.clientProvider.get(), this.connectionManagerProvider.get(), this.messageRouterProvider.get(), this.mediaMessageTrackerProvider.get());
    }

    public static ApplicationModule_ProvideWtcStackFactory create(ApplicationModule applicationModule, Provider<WtcClient> clientProvider, Provider<ConnectionManager> connectionManagerProvider, Provider<MessageRouter> messageRouterProvider, Provider<MediaMessageTracker> mediaMessageTrackerProvider) {
        return new ApplicationModule_ProvideWtcStackFactory(applicationModule, clientProvider, connectionManagerProvider, messageRouterProvider, mediaMessageTrackerProvider);
    }

    public static WtcStack provideWtcStack(ApplicationModule applicationModule, WtcClient wtcClient, ConnectionManager connectionManager, MessageRouter messageRouter, MediaMessageTracker mediaMessageTracker) {
        // Turns a null from the module method into a NullPointerException with this message, so a
        // WtcStack obtained here is never null.
        return Preconditions.checkNotNull(applicationModule.provideWtcStack(wtcClient, connectionManager, messageRouter, mediaMessageTracker), "Cannot return null from a non-@Nullable @Provides method");
    }
}
