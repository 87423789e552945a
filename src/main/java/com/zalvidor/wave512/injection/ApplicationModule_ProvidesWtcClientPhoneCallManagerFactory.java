/*
 * Builds the WtcClientPhoneCallManager by gathering five collaborators and passing them to
 * ApplicationModule.providesWtcClientPhoneCallManager. Those collaborators are the session
 * listener, media message tracker, data connection manager, message router and PTT manager. Each
 * get() resolves all five Providers eagerly, in the declared order, before the module method runs,
 * so a failure in any of them stops construction. The static create and
 * providesWtcClientPhoneCallManager methods let callers either build the factory from Providers or
 * invoke the module with instances they already hold; both routes reject a null result.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesWtcClientPhoneCallManagerFactory implements Factory<WtcClientPhoneCallManager> {
    private final ApplicationModule module;

    private final Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider;

    private final Provider<MediaMessageTracker> mediaMessageTrackerProvider;

    private final Provider<WaveDataConnectionManager> dataConnectionManagerProvider;

    private final Provider<MessageRouter> messageRouterProvider;

    private final Provider<PTTManager> pttManagerProvider;

    /**
     * The constructor only stores references and touches no Provider, so the order in which these
     * Providers become usable matters only once get() is called.
     */
    public ApplicationModule_ProvidesWtcClientPhoneCallManagerFactory(ApplicationModule module,
            Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider,
            Provider<MediaMessageTracker> mediaMessageTrackerProvider,
            Provider<WaveDataConnectionManager> dataConnectionManagerProvider,
            Provider<MessageRouter> messageRouterProvider, Provider<PTTManager> pttManagerProvider) {
        this.module = module;
        this.waveSessionManagerClientListenerProvider = waveSessionManagerClientListenerProvider;
        this.mediaMessageTrackerProvider = mediaMessageTrackerProvider;
        this.dataConnectionManagerProvider = dataConnectionManagerProvider;
        this.messageRouterProvider = messageRouterProvider;
        this.pttManagerProvider = pttManagerProvider;
    }

    @Override
    public WtcClientPhoneCallManager get() {
        // Java evaluates these arguments left to right, so the listener is resolved first and the
        // PTT manager last. If any Provider throws, the later ones are not called and the module
        // method never runs.
        return providesWtcClientPhoneCallManager(module, waveSessionManagerClientListenerProvider.get(), mediaMessageTrackerProvider.get(), dataConnectionManagerProvider.get(), messageRouterProvider.get(), pttManagerProvider.get());
    }

    public static ApplicationModule_ProvidesWtcClientPhoneCallManagerFactory create(
            ApplicationModule module,
            Provider<WaveSessionManagerClientListener> waveSessionManagerClientListenerProvider,
            Provider<MediaMessageTracker> mediaMessageTrackerProvider,
            Provider<WaveDataConnectionManager> dataConnectionManagerProvider,
            Provider<MessageRouter> messageRouterProvider, Provider<PTTManager> pttManagerProvider) {
        return new ApplicationModule_ProvidesWtcClientPhoneCallManagerFactory(module, waveSessionManagerClientListenerProvider, mediaMessageTrackerProvider, dataConnectionManagerProvider, messageRouterProvider, pttManagerProvider);
    }

    public static WtcClientPhoneCallManager providesWtcClientPhoneCallManager(
            ApplicationModule instance,
            WaveSessionManagerClientListener waveSessionManagerClientListener,
            MediaMessageTracker mediaMessageTracker, WaveDataConnectionManager dataConnectionManager,
            MessageRouter messageRouter, PTTManager pttManager) {
        // A null from the module becomes a NullPointerException carrying this message, so callers
        // never get a null manager.
        return Preconditions.checkNotNull(instance.providesWtcClientPhoneCallManager(waveSessionManagerClientListener, mediaMessageTracker, dataConnectionManager, messageRouter, pttManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
