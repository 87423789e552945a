package com.zalvidor.wave512.mapping.google

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/** Return the distance to [other] **in meters** */
internal fun LatLng.distanceTo(other: LatLng): Float {
    // distanceBetween writes the distance into the first array slot, so one slot is enough.
    val result = FloatArray(1)
    Location.distanceBetween(latitude, longitude,
            other.latitude, other.longitude, result)
    return result[0]
}
