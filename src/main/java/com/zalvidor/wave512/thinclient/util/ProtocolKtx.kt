/*
 * Converts Android locations to protocol locations and groups user types.
 */
package com.zalvidor.wave512.thinclient.util

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType

/**
 * Copies only time, latitude and longitude, so accuracy, altitude and speed are not carried over.
 */
fun android.location.Location.asProtocolLocation(): Location = Location.builder().time(time).latitude(latitude).longitude(longitude).build()

fun UserType.isRadioOrUnknown() = this == UserType.WRG || this == UserType.UNKNOWN || this == UserType.PHONE_E164 || this == UserType.RADIO_SUBSCRIBER
