/*
 * Holds the Serial Port Profile UUID that the RFCOMM server registers its service under.
 */
package com.zalvidor.wave512.thinclient.bluetooth

import java.util.UUID

internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
