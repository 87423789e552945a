/*
 * Checks Location's string form for the LOC property. deserialize reads lo, la and t, with t taken
 * as GMT and turned into epoch milliseconds, and serialize gives back a string that reads to an
 * equal value. A time older than WSDKLocationManager.LOCATION_STALE_TIME counts as stale. The
 * second test shows Location.NONE serializes to an empty string, and that an endpoint built from
 * an empty string has a null location.
 */
package com.zalvidor.wave512.thinclient

import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The LOC property: "lo=,la=,t=yyyyMMddHHmmss(GMT),..." read and written; an old fix is stale. */
class LocationStringTest {

    @Test
    fun locationStringIsReadWrittenAndAgesIntoStale() {
        val read = Location.deserialize("lo=-122.5,la=37.25,t=20240102030405,a=12.0")!!
        assertEquals(37.25, read.latitude(), 0.0)
        assertEquals(-122.5, read.longitude(), 0.0)
        assertEquals(1704164645000L, read.time())
        assertEquals(read, Location.deserialize(read.serialize()))

        // Cut to whole seconds because t holds no milliseconds; for example 1234567 becomes
        // 1234000, so both fixes read back unchanged.
        val now = System.currentTimeMillis() / 1000 * 1000
        val fresh = Location.builder().latitude(1.0).longitude(2.0).time(now).build()
        // One second past the stale limit, then serialized and read back so the age check applies
        // to the parsed value.
        val old = Location.deserialize(Location.builder().latitude(1.0).longitude(2.0)
                .time(now - WSDKLocationManager.LOCATION_STALE_TIME - 1000).build().serialize())!!
        assertTrue(now - old.time() > WSDKLocationManager.LOCATION_STALE_TIME)
        assertTrue(now - Location.deserialize(fresh.serialize())!!.time() < WSDKLocationManager.LOCATION_STALE_TIME)
    }

    @Test
    fun emptyLocationClearsTheEndpointsMarker() {
        assertEquals("", Location.NONE.serialize())
        val endpoint = WSDKEndpoint(identifier = "ep-2", location = Location.deserialize(""))
        assertNull(endpoint.location)
    }
}
