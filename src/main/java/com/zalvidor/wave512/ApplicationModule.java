/*
 * Supplies the object graph for the component; the application serves as both ApplicationWave and
 * Context, and every other binding is built from those and from each other. Bindings marked
 * @Singleton are made once per component and shared. The five unscoped ones are the two
 * presenters, the settings constants, the connect info and the error handler, and these are built
 * afresh on each request. The session controller takes thirteen collaborators, and the legacy
 * notification manager depends on the session, so preferences, platform manager and the other
 * managers must all exist before either.
 */
package com.zalvidor.wave512;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalvidor.wave512.Notifications.WaveLegacyNotificationManager;
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsHelper;
import com.zalvidor.wave512.thinclient.bluetooth.WaveBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WaveLocationManager;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveConnectInfo;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveReconnectTimer;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionErrorHandler;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
class ApplicationModule {

    /**
     * The one application instance that every binding derives from; it is fixed at construction.
     */
    private final ApplicationWave application;

    /**
     * Package-private, so only code in this package can build the module.
     */
    ApplicationModule(ApplicationWave application) {
        this.application = application;
    }

    @Provides
    @Singleton
    ApplicationWave provideApplicationWave() {
        return application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        // Returns the application object itself, so every injected Context is the application
        // context, which outlives any activity.
        return application;
    }

    @Provides
    @Singleton
    WSDKPreferences provideWSDKPreferences(Context context) {
        return new WSDKPreferences(context);
    }

    /**
     * Unscoped: each injection gets a new presenter, although the session and preferences passed
     * in are shared singletons.
     */
    @Provides
    ActivityConnectingPresenter provideActivityConnectingPresenter(Context context, WaveSessionController session, WSDKPreferences preferences) {
        return new ActivityConnectingPresenterImpl(context, session, preferences);
    }

    @Provides
    ActivityLoginPresenter provideActivityLoginPresenter(Context context, WaveSessionController session, WaveConnectInfo connectInfo, WSDKPreferences preferences) {
        return new ActivityLoginPresenterImpl(context, session, connectInfo, preferences);
    }

    @Provides
    FragmentSettingsApplicationConstants provideFragmentSettingsApplicationConstants(Context context) {
        return new FragmentSettingsApplicationConstants(context);
    }

    @Provides
    WaveConnectInfo provideWaveConnectInfo(WSDKPreferences preferences) {
        // Built from the shared preferences, with null as the second argument; because it is
        // unscoped, each consumer gets its own instance.
        return new WaveConnectInfo(preferences, null);
    }

    @Provides
    WaveSessionErrorHandler provideWaveSessionErrorHandler(Context context) {
        // Unscoped, so the session controller gets its own handler when it is built.
        return new WaveSessionErrorHandler(context);
    }

    @Provides
    @Singleton
    Tracker provideTracker(Context context) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        // The tracker's configuration comes from the global_tracker XML resource.
        Tracker tracker = googleAnalytics.newTracker(R.xml.global_tracker);

        // Only a build type equal to "release", ignoring case, sends real hits, with IP
        // anonymized. Any other type, such as debug, puts the whole GoogleAnalytics instance into
        // dry-run, so hits are not sent.
        if ("release".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) {
            WtcLog.debug("ApplicationModule", "BuildConfig.BUILD_TYPE is release, setting Tracker to anonymize IP");
            tracker.setAnonymizeIp(true);
        } else {
            WtcLog.debug("ApplicationModule", "BuildConfig.BUILD_TYPE is NOT release, setting Tracker to Dry Run");
            googleAnalytics.setDryRun(true);
        }

        return tracker;
    }
    @Provides
    @Singleton
    WavePlatformManager provideWavePlatformManager(Context context, WSDKPreferences preferences) {
        return new WavePlatformManager(context, preferences);
    }

    @Provides
    @Singleton
    WSDKDataController provideWSDKDataController() {
        return new WSDKDataController();
    }

    @Provides
    @Singleton
    WaveBluetoothManager provideWaveBluetoothManager() {
        return new WaveBluetoothManager();
    }

    @Provides
    @Singleton
    WaveLocationManager provideWaveLocationManager(Context context, WSDKPreferences preferences) {
        // Wraps the system location service fetched through the application context.
        return new WaveLocationManager((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), preferences);
    }

    @Provides
    @Singleton
    AnalyticsHelper provideAnalyticsHelper(Context context, WSDKPreferences preferences, Tracker tracker) {
        // The module takes context, preferences, tracker, but the constructor expects context,
        // tracker, preferences, so the order is swapped here.
        return new AnalyticsHelper(context, tracker, preferences);
    }

    @Provides
    @Singleton
    WaveEndpointFilterManager provideWaveEndpointFilterManager(Context context) {
        return new WaveEndpointFilterManager(context);
    }

    @Provides
    @Singleton
    WaveReconnectTimer provideWaveReconnectTimer() {
        return new WaveReconnectTimer();
    }

    @Provides
    @Singleton
    PushToTalkManager providePushToTalkManager(Context context, WavePlatformManager wavePlatformManager) {
        // The push-to-talk manager and the broadcast receiver manager below share the one platform
        // manager.
        return new PushToTalkManager(context, wavePlatformManager);
    }

    @Provides
    @Singleton
    WaveBroadcastReceiverManager provideWaveBroadcastReceiverManager(Context context, WavePlatformManager wavePlatformManager) {
        return new WaveBroadcastReceiverManager(context, wavePlatformManager);
    }

    @Provides
    @Singleton
    WaveDataConnectionManager provideWaveDataConnectionManager(Context context, WSDKPreferences preferences) {
        return new WaveDataConnectionManager(context, preferences);
    }

    @Provides
    @Singleton
    WaveSessionController provideWaveSessionController(Context context,
                                                       WSDKPreferences preferences,
                                                       WaveSessionErrorHandler waveSessionErrorHandler,
                                                       WSDKDataController dataController,
                                                       WavePlatformManager wavePlatformManager,
                                                       WaveLocationManager waveLocationManager,
                                                       AnalyticsHelper analyticsHelper,
                                                       WaveEndpointFilterManager waveEndpointFilterManager,
                                                       WaveReconnectTimer waveReconnectTimer,
                                                       PushToTalkManager pushToTalkManager,
                                                       WaveBroadcastReceiverManager waveBroadcastReceiverManager,
                                                       WaveBluetoothManager waveBluetoothManager,
                                                       WaveDataConnectionManager waveDataConnectionManager
                                                       ) {
        // Arguments go in by position in the same order as the parameters; a change to the
        // constructor's order must be mirrored here.
        return new WaveSessionController(context,
                preferences,
                waveSessionErrorHandler,
                dataController,
                wavePlatformManager,
                waveLocationManager,
                analyticsHelper,
                waveEndpointFilterManager,
                waveReconnectTimer,
                pushToTalkManager,
                waveBroadcastReceiverManager,
                waveBluetoothManager,
                waveDataConnectionManager);
    }

    @Provides
    @Singleton
    WaveLegacyNotificationManager provideWaveLegacyNotificationManager(Context context, WavePlatformManager wavePlatformManager, WaveSessionController session) {
        // Because this depends on the session, asking for it forces the whole session graph to be
        // built first.
        return new WaveLegacyNotificationManager(context, wavePlatformManager, session);
    }
}
