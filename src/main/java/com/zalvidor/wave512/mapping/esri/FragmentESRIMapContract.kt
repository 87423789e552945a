/*
 * Extends the base map contract for the ArcGIS map. The view adds nothing. The presenter adds
 * portal details about the map URI and a callback for changes to the visible area.
 */
package com.zalvidor.wave512.mapping.esri

import com.zalvidor.wave512.mapping.FragmentWAVEMapContract

interface FragmentESRIMapContract {

    interface View : FragmentWAVEMapContract.View {
    }

    interface Presenter : FragmentWAVEMapContract.Presenter {

        val arcGISPortal: String?

        val arcGISPortalItemId: String?

        val isArcGISURISecure: Boolean

        val isArcGISURIValid: Boolean

        fun onScreenBoundsChanged(centerLat: Double,
                                  centerLong: Double,
                                  width: Double,
                                  height: Double)
    }

}
