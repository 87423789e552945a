/*
 * Pairs the device screen's view, which receives drawable resource IDs for battery and signal
 * icons, with the presenter that handles user actions, the banner lifecycle and device queries.
 */
package com.zalvidor.wave512.bluetooth.fragments.device

import android.view.ViewGroup

interface FragmentBluetoothDeviceContract {

    interface View {
        fun onBatteryLevelChanged(drawable: Int)
        fun onSignalLevelChanged(drawable: Int)
    }

    interface Presenter {

        fun resumeBannerManager(view: ViewGroup)
        fun clearBannerManager(view: ViewGroup)
        fun onDisconnectClicked()
        fun onAutoPairClicked(address: String?)
        fun onStop()
        fun queryDeviceInfo()
        fun querySignalStrength()
    }

}
