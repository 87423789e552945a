package com.zalvidor.wave512.mapping

import androidx.fragment.app.Fragment
import com.zalvidor.wave512.mapping.esri.FragmentESRIMapView
import com.zalvidor.wave512.mapping.google.FragmentGoogleMapView
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager

/**
 * Picks the map fragment from the server's map type; every call builds a new fragment instance.
 */
object WAVEMapFactory {

    // 1 selects the Google map, 2 the ArcGIS map; anything else falls back to Google
    @JvmStatic
    fun getMap(serverConfigurationInfoManager: WSDKServerConfigurationInfoManager): Fragment =
        when (serverConfigurationInfoManager.mapType) {
            1 -> FragmentGoogleMapView()
            2 -> FragmentESRIMapView()
            else -> FragmentGoogleMapView()
        }
}
