/*
 * Builds two sorted tables, per instance, that map an exact device name to the string the device
 * sends when its PTT button is pressed or released. It also supplies fixed strings for the
 * emergency and channel buttons. The init block fills both maps once, and afterwards they are
 * handed out typed as read-only Map. Lookups need the exact, case-sensitive name, so "Amigo07"
 * finds no entry stored under "Amigo".
 */
package com.zalvidor.wave512.thinclient.bluetooth.constants

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_BLU
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_DYPLEX_AMIGO
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_EARPHONE_CONNECTION_INTERCEPTOR
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_LMIC
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_MSI_OCW_HANDSET
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_MSI_OCW_HEADSET
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_MSI_OCW_POD
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_PRYME_BTH_600
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_PRYME_PTT_300
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_PTT_V
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_SAVOX_BTH_1
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_SAVOX_BTH_101
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_SAVOX_BTR_1
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants.DEVICE_NAME_NOREGEX_SAVOX_BTR_155
import java.util.TreeMap

/**
 * Get the expected characters over BTLE connection.
 */
class BluetoothPttValues {
    /**
     * TreeMap keeps its keys in natural String order, so iteration lists names alphabetically, and
     * get returns null for any name that was not put.
     */
    private val pressValuesMap: MutableMap<String, String> = TreeMap<String, String>()
    private val releaseValuesMap: MutableMap<String, String> = TreeMap<String, String>()

    /**
     * Returns the backing map itself, typed as Map, so callers see the entries that were filled
     * during init.
     */
    val pressValues: Map<String, String>
        get() = pressValuesMap

    val releaseValues: Map<String, String>
        get() = releaseValuesMap

    /**
     * The emergency and channel values do not depend on the device name and are the same for every
     * instance.
     */
    val emergencyValue: String = DEFAULT_EMERGENCY

    val channelPrevious: String = DEFAULT_CHANNEL_PREVIOUS

    val channelNext: String = DEFAULT_CHANNEL_NEXT


    /**
     * Runs after the property initializers above it, so both maps are filled before construction
     * finishes and before any getter can be read.
     */
    init {
        populatePressValues()
        populateReleaseValues()
    }

    /**
     * Most names map to "+PTT=P", and BT-PTT-V maps to "#p". A put on an existing key replaces the
     * old value, so for a duplicated name only the last value would remain.
     */
    private fun populatePressValues() {
        pressValuesMap.put(DEVICE_NAME_NOREGEX_SAVOX_BTR_155, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_SAVOX_BTH_101, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_PTT_V, BTLE_DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_MSI_OCW_HANDSET, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_MSI_OCW_HEADSET, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_MSI_OCW_POD, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_PRYME_BTH_600, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_PRYME_PTT_300, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_DYPLEX_AMIGO, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_SAVOX_BTH_1, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_SAVOX_BTR_1, DEFAULT_PRESS)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_BLU, DEFAULT_PRESS)
        // LMIC's press entry is BTLE_DEFAULT_RELEASE, which is "#r".
        pressValuesMap.put(DEVICE_NAME_NOREGEX_LMIC, BTLE_DEFAULT_RELEASE)
        pressValuesMap.put(DEVICE_NAME_NOREGEX_EARPHONE_CONNECTION_INTERCEPTOR, DEFAULT_PRESS)
    }

    /**
     * Holds the same 14 names as populatePressValues, so every name that has a press value also
     * has a release value. Most of them map to "+PTT=R".
     */
    private fun populateReleaseValues() {
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_SAVOX_BTR_155,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_SAVOX_BTH_101,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(DEVICE_NAME_NOREGEX_PTT_V, BTLE_DEFAULT_RELEASE)
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_MSI_OCW_HANDSET,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_MSI_OCW_HEADSET,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_MSI_OCW_POD,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_PRYME_BTH_600,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_PRYME_PTT_300,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_DYPLEX_AMIGO,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_SAVOX_BTH_1,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_SAVOX_BTR_1,
            DEFAULT_RELEASE
        )
        releaseValuesMap.put(DEVICE_NAME_NOREGEX_BLU, DEFAULT_RELEASE)
        // LMIC's release entry is "#p", the opposite of the BT-PTT-V pair, where "#r" marks
        // release.
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_LMIC,
            BTLE_DEFAULT_PRESS
        )
        releaseValuesMap.put(
            DEVICE_NAME_NOREGEX_EARPHONE_CONNECTION_INTERCEPTOR,
            DEFAULT_RELEASE
        )
    }

    /**
     * The values come in two shapes: two-character "#p" or "#r" strings, and "+PTT" strings that
     * end in "=P" or "=R". The release, emergency and channel strings are public, while the press
     * forms are private.
     */
    companion object {
        private const val BTLE_DEFAULT_PRESS = "#p"
        private const val BTLE_DEFAULT_RELEASE = "#r"
        private const val DEFAULT_PRESS = "+PTT=P"
        const val DEFAULT_RELEASE: String = "+PTT=R"
        const val DEFAULT_EMERGENCY: String = "+PTTE=P"
        const val DEFAULT_CHANNEL_PREVIOUS: String = "+PTTB1=R"
        const val DEFAULT_CHANNEL_NEXT: String = "+PTTB2=R"

        private const val PRYME_RELEASE_DEFAULT = "#p"
        private const val PRYME_PRESS_DEFAULT = "#r"

        // BT-PTT-V
        private const val PRYME_BLU_PTT_V_RELEASE = "#r"
        private const val PRYME_BLU_PTT_V_PRESS = "#p"
    }
}
