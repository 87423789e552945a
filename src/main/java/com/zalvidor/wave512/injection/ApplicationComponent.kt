/*
 * Declares the application-scoped Dagger component built from ApplicationModule. Two kinds of
 * methods share one object graph. The inject overloads fill the @Inject fields of framework
 * objects that already exist, such as activities, fragments, receivers, views and services, and
 * the expose methods hand out bindings to callers and to any component depending on this one.
 * Dagger generates the implementation at compile time and fails the build if a requested type or
 * an injected field has no binding; bindings marked with ApplicationScope are created once per
 * component instance.
 */
package com.zalvidor.wave512.injection

import android.net.ConnectivityManager
import android.os.PowerManager
import com.zalvidor.wave512.login.AugmentedSessionManagerImpl
import com.zalvidor.wave512.mapping.esri.PictureMarkerSymbolProvider
import com.zalvidor.wave512.mapping.google.MarkerBitmapProvider
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.scopes.ApplicationScope
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants
import com.zalvidor.wave512.settings.InternalMDMSettingsRestrictionsManager
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper
import com.zalvidor.wave512.thinclient.client.EndpointManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.util.PermissionHelper
import dagger.Component

/**
 * Component for objects whose lifecycle exists across the lifetime of the app.
 */
@ApplicationScope
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    // Inject Application
    fun inject(injectTarget: com.zalvidor.wave512.ApplicationWave)

    // Inject Services
    fun inject(injectTarget: com.zalvidor.wave512.thinclient.media.TTS)

    // Inject Views
    fun inject(injectTarget: com.zalvidor.wave512.views.LatencyIndicator)

    // Inject Activities
    fun inject(injectTarget: com.zalvidor.wave512.activities.ActivityEmergencyDialog)

    /**
     * Activities are constructed by the Android framework with no arguments, so their dependencies
     * arrive through this call rather than a constructor, and any injected field read before the
     * call is still unset.
     */
    fun inject(injectTarget: com.zalvidor.wave512.activities.ActivityHome)

    fun inject(injectTarget: com.zalvidor.wave512.activities.ActivityPrivateCall)

    fun inject(injectTarget: com.zalvidor.wave512.activities.WAVEParentActivity)

    // Inject adapters
    fun inject(injectTarget: com.zalvidor.wave512.adapters.AdapterContacts)

    /**
     * Injection here only sets fields on an adapter that already exists, so nothing that runs
     * before this call can use those fields.
     */
    fun inject(injectTarget: com.zalvidor.wave512.adapters.AdapterGroupMembers)

    fun inject(injectTarget: com.zalvidor.wave512.adapters.AdapterRecents)

    // Inject Bluetooth
    fun inject(injectTarget: com.zalvidor.wave512.bluetooth.ActivityBluetooth)

    fun inject(injectTarget: com.zalvidor.wave512.bluetooth.fragments.device.FragmentBluetoothDeviceView)

    fun inject(injectTarget: com.zalvidor.wave512.bluetooth.fragments.scan.FragmentBluetoothScanView)

    // Inject Fragments
    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentAirplaneModeWarningDialog)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentEvent)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentFeed)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentGroupMembers)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentHome)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentHomeGroups)

    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentHomeListParent)

    /**
     * FragmentWiredHeadsetPTTSetup calls this from onCreate; until then its lateinit preferences
     * and wiredHeadsetPTTListener are unset, and reading them throws
     * UninitializedPropertyAccessException.
     */
    fun inject(injectTarget: com.zalvidor.wave512.fragments.FragmentWiredHeadsetPTTSetup)

    fun inject(injectTarget: com.zalvidor.wave512.location.LocationPermissionDeclarationFragment)

    // Inject Login
    fun inject(injectTarget: com.zalvidor.wave512.login.AuthorizedUseDialog)

    // Inject Services
    fun inject(injectTarget: com.zalvidor.wave512.notifications.AwaitingConnectivityService)

    /**
     * The target is a nested class, so the full path through
     * WaveConnectionStateNotificationManager is needed, and injecting the outer manager does not
     * fill this service's fields.
     */
    fun inject(injectTarget: com.zalvidor.wave512.notifications.WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService)

    fun inject(injectTarget: com.zalvidor.wave512.notifications.WaveNotificationManager)

    // Inject Receivers
    fun inject(injectTarget: com.zalvidor.wave512.receivers.ChannelChangeReceiver)

    fun inject(injectTarget: com.zalvidor.wave512.receivers.EmergencyBroadcastReceiver)

    fun inject(injectTarget: com.zalvidor.wave512.receivers.WaveConnectivityReceiver)

    fun inject(injectTarget: com.zalvidor.wave512.receivers.WavePowerDownReceiver)

    // Inject Settings
    fun inject(injectTarget: com.zalvidor.wave512.settings.ActivityDebug)

    fun inject(injectTarget: com.zalvidor.wave512.settings.ActivitySettings)

    fun inject(injectTarget: com.zalvidor.wave512.settings.AdditionalAudioGainSeekBarPreference)

    fun inject(injectTarget: com.zalvidor.wave512.settings.FragmentSettingsAbout)

    fun inject(injectTarget: com.zalvidor.wave512.settings.FragmentSettingsApplication)

    // Expose objects
    fun exposeApplicationWave(): com.zalvidor.wave512.ApplicationWave

    /**
     * Each expose method is a provision method: a binding marked with ApplicationScope returns the
     * same instance on every call to this component, while an unscoped binding builds a new object
     * on each call.
     */
    fun exposeWtcStack(): com.zalvidor.wave512.thinclient.stack.WtcStack

    fun exposeWtcClient(): com.zalvidor.wave512.thinclient.client.WtcClient

    fun exposeWSDKPreferences(): WSDKPreferences

    fun exposeWaveNotificationManager(): com.zalvidor.wave512.notifications.WaveNotificationManager

    fun exposeWavePlatformManager(): com.zalvidor.wave512.thinclient.media.WavePlatformManager

    fun exposeChannelManager(): com.zalvidor.wave512.thinclient.channel.ChannelManager

    fun exposeMediaMessageTracker(): com.zalvidor.wave512.thinclient.client.MediaMessageTracker

    fun exposeEndpointManager(): EndpointManager

    fun exposeWaveSessionController(): com.zalvidor.wave512.thinclient.session.WaveSessionController

    fun exposeWSDKDataController(): WSDKDataController

    fun exposeMarkerBitmapProvider(): MarkerBitmapProvider

    fun exposeLoginFlow(): com.zalvidor.wave512.login.LoginFlow

    fun exposeWaveSessionManagerClientListener(): com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener

    fun exposeBannerManager(): com.zalvidor.wave512.views.BannerManager

    fun exposeEmergencyDialogManager(): com.zalvidor.wave512.views.EmergencyDialogManager

    fun exposeFragmentSettingsApplicationConstants(): FragmentSettingsApplicationConstants

    fun exposeAnalyticsHelper(): com.zalvidor.wave512.thinclient.analytics.AnalyticsManager

    fun exposeWaveEndpointFilterManager(): com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager

    fun exposeWAVEAudioManager(): WAVEAudioManager

    fun exposePTTManager(): PTTManager

    /**
     * This is the same type injected into FragmentWiredHeadsetPTTSetup; whether both receive one
     * instance depends on how ApplicationModule scopes the binding.
     */
    fun exposeWiredHeadsetPTTListener(): WiredHeadsetPTTListener

    fun exposeWSDKLocationManager(): WSDKLocationManager

    fun exposeWSDKServerConfigurationInfoManager(): WSDKServerConfigurationInfoManager

    fun exposeWaveBroadcastReceiverManager(): WaveBroadcastReceiverManager

    fun exposeWaveDataConnectionManager(): WaveDataConnectionManager

    fun exposeBiometricsManager(): com.zalvidor.wave512.biometrics.BiometricsManager

    fun exposePreferenceProvider(): PreferenceProvider

    fun exposePermissionHelper(): PermissionHelper

    fun exposeEmergencyPressManager(): EmergencyButtonPressManager

    fun exposeInternalMDMSettingsRestrictionsManager(): InternalMDMSettingsRestrictionsManager

    fun exposeEmergencyManager(): EmergencyManager

    fun exposeWAVEBluetoothHelper(): WAVEBluetoothHelper

    fun exposeWAVEBluetoothManager(): WAVEBluetoothManager

    /**
     * The return type is the concrete AugmentedSessionManagerImpl, so the graph needs a binding
     * keyed on that class itself, and a binding for only an interface it implements would not
     * satisfy this method.
     */
    fun exposeSignOutReasonEnhancer(): AugmentedSessionManagerImpl

    fun exposePictureMarkerSymbolProvider(): PictureMarkerSymbolProvider

    fun exposeSessionManager(): SessionManager

    fun exposeConnectionQoS(): ConnectionQoS

    fun exposeConnectivityManager(): ConnectivityManager

    fun exposePowerManager(): PowerManager

}
