/*
 * Numeric codes that KodiakPoCAccessory compares with the ET field of incoming accessory messages.
 */
package com.zalvidor.wave512.thinclient.bluetooth

internal object EventType {
    const val INIT = 100
    const val PTT_KEY_DOWN = 102
    const val PTT_KEY_UP = 103
    const val EMERGENCY_PRESS = 116
    const val NEXT = 106
    const val PREVIOUS = 107
}
