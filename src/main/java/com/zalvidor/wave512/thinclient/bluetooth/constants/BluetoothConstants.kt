/*
 * Holds the exact Bluetooth device names as plain strings, anchored regexes for matching
 * advertised names, and arrays that group those regexes by how audio is handled and by maker. The
 * plain strings serve as exact keys, for example for the press and release tables in
 * BluetoothPttValues. The arrays reference the same Regex instances, so changing one pattern
 * changes every group that contains it.
 */
package com.zalvidor.wave512.thinclient.bluetooth.constants

import kotlin.text.Regex

/**
 * Defines bluetooth constants used in library.
 */
object BluetoothConstants {
    // Device name strings without regex checking
    const val DEVICE_NAME_NOREGEX_SAVOX_BTR_1: String = "Savox BTR-1"
    const val DEVICE_NAME_NOREGEX_SAVOX_BTR_155: String = "Savox BTR-155"
    const val DEVICE_NAME_NOREGEX_SAVOX_BTH_1: String = "Savox BTH-1"
    const val DEVICE_NAME_NOREGEX_SAVOX_BTH_101: String = "Savox BTH-101"
    const val DEVICE_NAME_NOREGEX_BLU: String = "Blucomm PTT"
    const val DEVICE_NAME_NOREGEX_LMIC: String = "LMIC"
    const val DEVICE_NAME_NOREGEX_PRYME_PTT_300: String = "PTT-300-AZ"
    const val DEVICE_NAME_NOREGEX_PRYME_BTH_600: String = "BTH-600-PTT"
    const val DEVICE_NAME_NOREGEX_PTT_V: String = "BT-PTT-V"
    const val DEVICE_NAME_NOREGEX_EARPHONE_CONNECTION_INTERCEPTOR: String = "Interceptor"
    const val DEVICE_NAME_NOREGEX_MSI_OCW_HANDSET: String = "OCW_RSM_TPP"
    const val DEVICE_NAME_NOREGEX_MSI_OCW_HEADSET: String = "OCW_HEADSET_TPP"
    /**
     * The plus sign is literal in this plain name, while the regex form further down has to escape
     * it as \\+.
     */
    const val DEVICE_NAME_NOREGEX_MSI_OCW_POD: String = "FastPTT_TPP+1"

    // Device name regexes
    private val DEVICE_NAME_SAVOX_BTH_101 = "^Savox BTH-101$".toRegex()
    private val DEVICE_NAME_SAVOX_BTR_155 = "^Savox BTR-155$".toRegex()

    // For Pryme devices
    private val DEVICE_NAME_PRYME_PTT_300 = "^PTT-300-AZ$".toRegex()
    private val DEVICE_NAME_PRYME_BTH_600 = "^BTH-600-PTT$".toRegex()
    val DEVICE_NAME_PTT_V = "^BT-PTT-V$".toRegex()

    // For Dyplex devices
    val DEVICE_NAME_DYPLEX_AMIGO_LONG = "^Amigo PTT \\d{6}$".toRegex()
    /**
     * Matches "Amigo" followed directly by exactly two digits, such as "Amigo07". The bare name
     * "Amigo", which is the plain constant below, matches neither Amigo regex.
     */
    val DEVICE_NAME_DYPLEX_AMIGO_SHORT = "^Amigo\\d{2}$".toRegex()
    const val DEVICE_NAME_NOREGEX_DYPLEX_AMIGO: String = "Amigo"

    // For earphone connection interceptor
    private val DEVICE_NAME_EARPHONE_CONNECTION_INTERCEPTOR = "^Interceptor$".toRegex()

    // For MSI devices
    private val DEVICE_NAME_MSI_OCW_HEADSET = "^OCW_HEADSET_TPP$".toRegex()
    val DEVICE_NAME_MSI_OCW_HANDSET = "^OCW_RSM_TPP$".toRegex()
    /**
     * The plus is escaped so that it stays literal. Unescaped, "P+1" would mean one or more P's
     * followed by 1, so "FastPTT_TPPP1" would match and "FastPTT_TPP+1" would not.
     */
    val DEVICE_NAME_MSI_OCW_POD = "^FastPTT_TPP\\+1$".toRegex()

    // For MSI WM500 devices
    val DEVICE_NAME_MSI_WM500 = "^WM500.*".toRegex()

    // For MSI EP910 devices
    val DEVICE_NAME_MSI_EP910 = "^EP910.*".toRegex()

    // Devices that stream audio over Bluetooth classic
    internal val DEVICES_AUDIO_BLUETOOTH_CLASSIC: Array<out Regex> =
        arrayOf(
            DEVICE_NAME_SAVOX_BTR_155,
            DEVICE_NAME_SAVOX_BTH_101,
            DEVICE_NAME_MSI_OCW_HEADSET,
            DEVICE_NAME_MSI_OCW_HANDSET,
            DEVICE_NAME_PRYME_BTH_600,
            DEVICE_NAME_PRYME_PTT_300,
            DEVICE_NAME_DYPLEX_AMIGO_SHORT,
            DEVICE_NAME_DYPLEX_AMIGO_LONG,
            DEVICE_NAME_EARPHONE_CONNECTION_INTERCEPTOR,
            DEVICE_NAME_MSI_WM500,
        )

    // Devices whose audio is handled by Android OS bluetooth
    val DEVICES_ANDROID_OS_AUDIO_BLUETOOTH: Array<out Regex> =
        arrayOf(
            DEVICE_NAME_PRYME_BTH_600,
            DEVICE_NAME_PRYME_PTT_300,
        )

    // MSI devices
    internal val DEVICES_MSI_DEVICES: Array<out Regex> =
        arrayOf(
            DEVICE_NAME_MSI_OCW_HANDSET,
            DEVICE_NAME_MSI_OCW_HEADSET,
            DEVICE_NAME_MSI_OCW_POD,
        )

    // Savox devices
    val DEVICES_SAVOX_DEVICES: Array<out Regex> =
        arrayOf(
            DEVICE_NAME_SAVOX_BTR_155,
            DEVICE_NAME_SAVOX_BTH_101,
        )
}
