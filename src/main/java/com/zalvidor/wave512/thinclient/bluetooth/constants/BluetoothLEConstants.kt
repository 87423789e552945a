package com.zalvidor.wave512.thinclient.bluetooth.constants

import java.util.UUID

/**
 * Defines bluetooth low energy constants.
 */
object BluetoothLEConstants {
    // Interface name strings
    const val AINA_SMART_BUTTON_START_VALUE: String = "ASB"
    /**
     * UUID.fromString parses hex case-insensitively, so the upper-case MSI and OCW forms below
     * compare equal to their lower-case spellings. The ffe0, ffe1, FD8E and 2902 values use the
     * Bluetooth SIG base UUID.
     */
    const val AINA_VOICE_RESPONDER_START_VALUE: String = "APT"

    /**
     * Aina service UUID.
     */
    val AINA_SERVICE_UUID: UUID = UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b")

    /**
     * Pttz service UUID.
     */
    val PTTZ_SERVICE_UUID: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")

    /**
     * MSI OCW earpiece service UUID.
     */
    val OCW_EARPIECE_SERVICE_UUID: UUID =
        UUID.fromString("50474500-4F43-5745-6172-706965636501")

    /**
     * MSI devices service UUID.
     */
    val MSI_SERVICE_UUID: UUID = UUID.fromString("0000FD8E-0000-1000-8000-00805F9B34FB")

    /**
     * Aina Wave512 PTT button UUID.
     */
    val AINA_PTT_BUTTONS_UUID: UUID = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b")

    /**
     * Aina software version UUID.
     */
    val AINA_SOFTWARE_VER_UUID: UUID =  UUID.fromString("127fc0ff-cb21-11e5-93d0-0002a5d5c51b")

    /**
     * Pttz PTT button UUID.
     */
    val PTTZ_PTT_BUTTONS_UUID: UUID =  UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")

    /**
     * OCW earpiece PTT button UUID.
     */
    val OCW_EARPIECE_BUTTONS_UUID: UUID =
        UUID.fromString("50474500-0000-5735-4254-6D7369686474")

    /**
     * Client characteristic configuration UUID (descriptor).
     */
    private val DEFAULT_PTT_DESCRIPTOR: UUID
            = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Aina Wave512 client characteristic configuration UUID (descriptor).
     */
    val AINA_PTT_DESCRIPTOR: UUID =  DEFAULT_PTT_DESCRIPTOR

    /**
     * Pttz client characteristic configuration UUID (descriptor).
     */
    val PTTZ_PTT_DESCRIPTOR: UUID =  AINA_PTT_DESCRIPTOR

    /**
     * OCW earpiece client characteristic configuration UUID (descriptor).
     */
    val OCW_EARPIECE_DESCRIPTOR_UUID: UUID =
        UUID.fromString("50474501-0000-0000-0000-424C45505454")
}
