/*
 * Status codes written into the SC field of INIT acknowledgement replies.
 */
package com.zalvidor.wave512.thinclient.bluetooth

internal object StatusCode {
    const val OK = 0
}
