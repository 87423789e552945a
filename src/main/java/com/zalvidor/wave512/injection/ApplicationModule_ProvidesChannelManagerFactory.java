/*
 * Supplies a ChannelManager by resolving twelve collaborators, covering preferences, media
 * processing, message routing, session and connection control, data, audio notifications,
 * emergencies, PTT and analytics, and passing them to ApplicationModule.providesChannelManager.
 * The constructor and static create only record the module and the twelve providers, so nothing is
 * resolved until get(). Each get() queries every provider again and invokes the module method
 * again, returning its result after the null check in the static helper. That helper can also be
 * called with already-resolved arguments, bypassing the providers entirely.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesChannelManagerFactory implements Factory<ChannelManager> {
    /**
     * Module instance whose providesChannelManager method performs the construction; the same
     * instance is used on every get().
     */
    private final ApplicationModule module;
    /**
     * The twelve provider fields mirror providesChannelManager's parameters one to one and in the
     * same order; adding or reordering a dependency means changing the fields, the constructor and
     * create parameter lists, get() and the helper together.
     */
    private final Provider<WSDKPreferences> preferencesProvider;
    private final Provider<MediaProcessor> mediaProcessorProvider;
    private final Provider<MessageRouter> messageRouterProvider;
    private final Provider<WaveSessionController> sessionControllerProvider;
    private final Provider<WtcClient> clientProvider;
    private final Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<WSDKDataController> dataControllerProvider;
    private final Provider<AudioNotificationManager> audioNotificationManagerProvider;
    private final Provider<EmergencyManager> emergencyManagerProvider;
    private final Provider<PTTManager> pttManagerProvider;
    private final Provider<AnalyticsManager> analyticsManagerProvider;

    /**
     * These positional parameters are easy to swap by hand, but every Provider here has a distinct
     * type argument, so the compiler rejects a swap of any two of them.
     */
    public ApplicationModule_ProvidesChannelManagerFactory(ApplicationModule applicationModule, Provider<WSDKPreferences> preferencesProvider, Provider<MediaProcessor> mediaProcessorProvider, Provider<MessageRouter> messageRouterProvider, Provider<WaveSessionController> sessionControllerProvider, Provider<WtcClient> clientProvider, Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider, Provider<SessionManager> sessionManagerProvider, Provider<WSDKDataController> dataControllerProvider, Provider<AudioNotificationManager> audioNotificationManagerProvider, Provider<EmergencyManager> emergencyManagerProvider, Provider<PTTManager> pttManagerProvider, Provider<AnalyticsManager> analyticsManagerProvider) {
        this.module = applicationModule;
        this.preferencesProvider = preferencesProvider;
        this.mediaProcessorProvider = mediaProcessorProvider;
        this.messageRouterProvider = messageRouterProvider;
        this.sessionControllerProvider = sessionControllerProvider;
        this.clientProvider = clientProvider;
        this.waveDataConnectionManagerProvider = waveDataConnectionManagerProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.dataControllerProvider = dataControllerProvider;
        this.audioNotificationManagerProvider = audioNotificationManagerProvider;
        this.emergencyManagerProvider = emergencyManagerProvider;
        this.pttManagerProvider = pttManagerProvider;
        this.analyticsManagerProvider = analyticsManagerProvider;
    }

    @Override
    public ChannelManager get() {
        // Java evaluates these arguments left to right, so preferences are resolved first and
        // analytics last; if any provider throws, the ones after it are not queried and no
        // ChannelManager is built.
        return providesChannelManager(this.module, this.preferencesProvider.get(), this.mediaProcessorProvider.get(), this.messageRouterProvider.get(), this.sessionControllerProvider.get(), this.clientProvider.get(), this.waveDataConnectionManagerProvider.get(), this.sessionManagerProvider.get(), this.dataControllerProvider.get(), this.audioNotificationManagerProvider.get(), this.emergencyManagerProvider.get(), this.pttManagerProvider.get(), this.analyticsManagerProvider.get());
    }

    /**
     * Equivalent to calling the constructor; it offers a static entry point that takes the same
     * arguments in the same order.
     */
    public static ApplicationModule_ProvidesChannelManagerFactory create(ApplicationModule applicationModule, Provider<WSDKPreferences> preferencesProvider, Provider<MediaProcessor> mediaProcessorProvider, Provider<MessageRouter> messageRouterProvider, Provider<WaveSessionController> sessionControllerProvider, Provider<WtcClient> clientProvider, Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider, Provider<SessionManager> sessionManagerProvider, Provider<WSDKDataController> dataControllerProvider, Provider<AudioNotificationManager> audioNotificationManagerProvider, Provider<EmergencyManager> emergencyManagerProvider, Provider<PTTManager> pttManagerProvider, Provider<AnalyticsManager> analyticsManagerProvider) {
        return new ApplicationModule_ProvidesChannelManagerFactory(applicationModule, preferencesProvider, mediaProcessorProvider, messageRouterProvider, sessionControllerProvider, clientProvider, waveDataConnectionManagerProvider, sessionManagerProvider, dataControllerProvider, audioNotificationManagerProvider, emergencyManagerProvider, pttManagerProvider, analyticsManagerProvider);
    }

    public static ChannelManager providesChannelManager(ApplicationModule applicationModule, WSDKPreferences preferences, MediaProcessor mediaProcessor, MessageRouter messageRouter, WaveSessionController sessionController, WtcClient wtcClient, WaveDataConnectionManager waveDataConnectionManager, SessionManager sessionManager, WSDKDataController dataController, AudioNotificationManager audioNotificationManager, EmergencyManager emergencyManager, PTTManager pttManager, AnalyticsManager analyticsManager) {
        // The module method's return value passes through unchanged unless it is null, in which
        // case a NullPointerException with this message is thrown, so a ChannelManager obtained
        // through this factory is never null.
        return Preconditions.checkNotNull(applicationModule.providesChannelManager(preferences, mediaProcessor, messageRouter, sessionController, wtcClient, waveDataConnectionManager, sessionManager, dataController, audioNotificationManager, emergencyManager, pttManager, analyticsManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
