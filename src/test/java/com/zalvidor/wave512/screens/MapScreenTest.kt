/*
 * Tests the map tab of the group screen under two server configurations. EsriStandInApp appends
 * configuration lines to the server's data file that enable the ArcGIS provider; with that
 * provider the map fragment shows its licence error. The second test reverts to the plain
 * StandInApp through a method-level @Config, which gives the Google map fragment. A second client
 * then sends a location that must produce a marker while the fragment stays resumed.
 */
package com.zalvidor.wave512.screens

import android.widget.ImageView
import android.widget.TextView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.mapping.esri.FragmentESRIMapView
import com.zalvidor.wave512.mapping.google.FragmentGoogleMapView
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import com.zalvidor.wave512.thinclient.sdk.router.sendMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The server's configuration selects the ArcGIS portal map. */
class EsriStandInApp : StandInApp() {
    /**
     * Appended to the users file before the server starts, in the same pipe-separated form as the
     * file's own lines.
     */
    override val extraServerData = listOf(
        "config | mapprovider.esri.enabled | Y",
        "config | custom.mapprovider.esri.url | https://maps.example.org/portal/home/item.html?id=0a1b2c")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = EsriStandInApp::class)
class MapScreenTest {
    /**
     * Both application configurations used here are StandInApp subclasses or StandInApp itself, so
     * the cast holds.
     */
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun esriMapTabLoadsThePortalAndShowsItsLicenceError() {
        val group = app.openGroup(app.home(), "Dispatch")
        group.requireView().findViewById<ImageView>(R.id.feed_map_tab_map).performClick()
        // The map fragment lives in the group's child fragment manager under the tag "MAP".
        app.idleUntil { (group.childFragmentManager.findFragmentByTag("MAP") as? FragmentESRIMapView)?.isResumed == true }
        val error = group.childFragmentManager.findFragmentByTag("MAP")!!.requireView().findViewById<TextView>(R.id.arcgis_error_text)
        app.idleUntil { error.text.isNotEmpty() }
        // The test expects the licence error string once the error text is filled.
        assertEquals(app.getString(R.string.arcgis_error_invalid_license), error.text.toString())
    }

    /** Without Play services the map never gets ready; a member's location still lands. */
    @Test
    @Config(application = StandInApp::class)
    fun memberLocationBeforeTheMapIsReadyKeepsTheMapTab() {
        val group = app.openGroup(app.home(), "Dispatch")
        group.requireView().findViewById<ImageView>(R.id.feed_map_tab_map).performClick()
        app.idleUntil { (group.childFragmentManager.findFragmentByTag("MAP") as? FragmentGoogleMapView)?.isResumed == true }
        val map = group.childFragmentManager.findFragmentByTag("MAP") as FragmentGoogleMapView

        // The second client sets its endpoint's location through the server; sendMessage expects
        // no response.
        app.otherClient("bob").sendMessage(SetEndpointPropertiesRequest.create(EndpointId.create("ep-bob"),
            EndpointProperties.builder().location(Location.builder().latitude(1.0).longitude(2.0).time(System.currentTimeMillis()).build()).build(), null))

        // The marker is looked up by endpoint ID in the presenter; the fragment must still be
        // resumed afterwards.
        app.idleUntil { map.presenter.getWAVEMapMarkerForEndpointID("ep-bob") != null }
        assertTrue(map.isResumed)
    }
}
