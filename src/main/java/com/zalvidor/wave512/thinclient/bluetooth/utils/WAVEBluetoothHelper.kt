/*
 * Writes each Bluetooth PTT device's button values into the shared preferences as soon as the
 * helper is constructed. The loop walks the device names in the press-value map: when PTT-V
 * removal is enabled and a name matches the PTT-V pattern, that device's press and release entries
 * are cleared. Otherwise its press, release, emergency and channel previous/next values are stored
 * under that name.
 */
package com.zalvidor.wave512.thinclient.bluetooth.utils

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothPttValues
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Preferences are written from init, so every new instance rewrites them.
 */
class WAVEBluetoothHelper(private val preferences: WSDKPreferences) {

    companion object {
        val TAG : String = WAVEBluetoothHelper::class.java.simpleName
    }

    init {
        writeInitialPreferences()
    }

    private fun writeInitialPreferences() {
        val bluetoothPttValues = BluetoothPttValues()
        val releaseValues = bluetoothPttValues.releaseValues
        val pressValues = bluetoothPttValues.pressValues
        val emergencyValue = bluetoothPttValues.emergencyValue

        // PTT-V entries are cleared when they are set to be removed
        for (name in pressValues.keys) {
            // Only keys of pressValues are visited, so a release entry whose name has no press
            // entry is never written.
            if (preferences.removePTTV && BluetoothConstants.DEVICE_NAME_PTT_V.matches(name)) {
                preferences.clearBTPressAndReleasePreference(name)
            } else {

                val press = pressValues[name]
                val release = releaseValues[name]
                val channelPrevVal = bluetoothPttValues.channelPrevious
                val channelNextVal = bluetoothPttValues.channelNext

                // Press or release can be null when the two maps' keys differ; each is stored only
                // when present, while emergency and channel values are stored for every visited
                // name.
                if (press != null) {
                    preferences.setBTPressValue(name, press)
                    Log.i("name=" + name + "_PRESS_VALUE, release=" + press)
                }
                if (release != null) {
                    preferences.setBTReleaseValue(name, release)
                    Log.i("name=" + name + "_PRESS_VALUE, release=" + release)
                }
                preferences.setBTEmergencyValue(name, emergencyValue)
                preferences.setChannelPreviousValue(name, channelPrevVal)
                preferences.setChannelNextValue(name, channelNextVal)
                Log.i("name=" + name + "_EMERGENCY_VALUE, emergency=" + emergencyValue)
                Log.i("name=" + name + "_CHANNEL_PREVIOUS_VALUE, emergency=" + channelPrevVal)
                Log.i("name=" + name + "_CHANNEL_NEXT_VALUE, emergency=" + channelNextVal)
            }
        }
    }
}
