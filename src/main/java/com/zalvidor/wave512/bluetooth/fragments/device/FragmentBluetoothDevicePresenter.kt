/*
 * Drives the Bluetooth device screen: it passes banner lifecycle calls to an injected
 * BannerManager, starts and stops device queries through WAVEBluetoothManager, and clears stored
 * pairing preferences on disconnect. When it queries device info it passes itself as the
 * BluetoothInfoListener, so battery and signal callbacks come back here. They are mapped to
 * drawable resource IDs before they reach the view. After onDisconnectClicked has run, a private
 * flag makes later query calls stop querying instead.
 */
package com.zalvidor.wave512.bluetooth.fragments.device

import android.content.Context
import android.view.ViewGroup

import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothSignalStrength
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothInfoListener
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.views.BannerManager

import javax.inject.Inject

class FragmentBluetoothDevicePresenter(context: Context, view: FragmentBluetoothDeviceContract.View,
    component: FragmentBluetoothDeviceComponent, device: WAVEBluetoothDevice)
    : FragmentBluetoothDeviceContract.Presenter, BluetoothInfoListener {

    private val context: Context
    private val view: FragmentBluetoothDeviceContract.View
    @Inject
    lateinit var bannerManager: BannerManager
    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager
    @Inject
    lateinit var preferences: WSDKPreferences

    val device: WAVEBluetoothDevice
    /**
     * Set only by onDisconnectClicked and never reset, so once a disconnect happens this presenter
     * keeps stopping queries for the rest of its life.
     */
    private var disconnected = false


    init {
        this.context = context
        this.view = view
        this.device = device
        // Injection runs last in init, after the constructor values are stored. The lateinit
        // manager and preference fields stay unset until it returns, so no method should be called
        // before construction completes.
        component.inject(this)
    }

    /**
     * Resume Banner Manager with given view group
     */
    override fun resumeBannerManager(view: ViewGroup) {
        bannerManager.setTargetView(view);
        bannerManager.handle();
    }

    /**
     * Clear Banner Manager
     */
    override fun clearBannerManager(view: ViewGroup) {
        bannerManager.clear(view);
    }

    override fun onStop() {

        bluetoothManager.stopQueryingDeviceInfo()
    }

    override fun queryDeviceInfo() {
        Log.d("Reading device info: " + device)
        if (!disconnected)
            // Passes this presenter as the listener, so results are delivered to the
            // BluetoothInfoListener overrides below.
            bluetoothManager.queryDeviceInfo(context, device, this)
        else
            bluetoothManager.stopQueryingDeviceInfo()
    }

    override fun querySignalStrength() {
        if (!disconnected)
            bluetoothManager.querySignalStrength()
        else
            bluetoothManager.stopQueryingDeviceInfo()
    }

    override fun onAutoPairClicked(address: String?) {
        preferences.autoPairBTDeviceAddress = address
    }

    override fun onDisconnectClicked() {
        preferences.useBluetoothPttEnabled = false
        preferences.bluetoothPttDeviceAddress = null
        preferences.bluetoothPttDevice = null
        preferences.autoPairBTDeviceAddress = null
        // The forgotten flag and the preference resets are all in place before disconnectDevice
        // runs.
        bluetoothManager.isForgotten = true
        disconnected = true
        bluetoothManager.disconnectDevice()
    }

    /**
     * Listener callback: the raw level is turned into an icon through getBatteryResource before
     * the view sees it.
     */
    override fun onBatteryLevelChanged(level:Int) {
        Log.d("Battery level changed: " + level)
        view.onBatteryLevelChanged(getBatteryResource(level))
    }

    override fun onSignalStrengthChanged(strength: BluetoothSignalStrength) {
        Log.d("Signal strength changed: " + strength)
        view.onSignalLevelChanged(getSignalResource(strength))
    }

    /**
     * The when has no else and covers all four enum values, so adding a constant to
     * BluetoothSignalStrength makes this fail to compile until it is mapped.
     */
    private fun getSignalResource(strength: BluetoothSignalStrength):Int {
        return when (strength) {
            BluetoothSignalStrength.UNKNOWN -> R.drawable.ic_signal_none
            BluetoothSignalStrength.LOW -> R.drawable.ic_signal_low
            BluetoothSignalStrength.MEDIUM -> R.drawable.ic_signal_med
            BluetoothSignalStrength.HIGH -> R.drawable.ic_signal_high
        }
    }

    /**
     * Maps a battery percentage to an icon. Levels 0 to 49 share the 30 icon, and any value
     * outside 0..99, including 100 and negatives, falls to the full icon; for example, 55 gives
     * ic_battery_50.
     */
    private fun getBatteryResource(level:Int):Int {
        return when {
            level in 0..29 -> R.drawable.ic_battery_30
            level in 30..49 -> R.drawable.ic_battery_30
            level in 50..59 -> R.drawable.ic_battery_50
            level in 60..79 -> R.drawable.ic_battery_60
            level in 80..89 -> R.drawable.ic_battery_80
            level in 90..99 -> R.drawable.ic_battery_90
            else -> R.drawable.ic_battery_full
        }
    }
}
