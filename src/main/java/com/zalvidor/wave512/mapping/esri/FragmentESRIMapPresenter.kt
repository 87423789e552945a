/*
 * Adds map URI handling and viewport-based filtering to the base map presenter. The optional map
 * URI is checked again on every property read. These reads check its validity, judge its scheme,
 * take the portal base before /home and pull the item id from the id= query parameter. With a null
 * URI, each of them returns null or false. A change in screen bounds sends a group filter centred
 * on the view, using half the width and half the height, and only on group maps.
 */
package com.zalvidor.wave512.mapping.esri

import com.zalvidor.wave512.mapping.FragmentWAVEMapComponent
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter
import java.net.URI

class FragmentESRIMapPresenter(component: FragmentWAVEMapComponent,
                               private val mapURI: URI?)
    : FragmentWAVEMapPresenter(component), FragmentESRIMapContract.Presenter {

    override fun onScreenBoundsChanged(centerLat: Double,
                                       centerLong: Double,
                                       width: Double,
                                       height: Double) {
        // The half extents are passed height first, then width. For example, width 0.4 and height
        // 0.2 send 0.1 and then 0.2.
        if (isGroup) {
            super.createAndSendGroupMapFilter(groupId,
                    centerLat,
                    centerLong,
                    height / 2.0,
                    width / 2.0)
        }
    }

    override val isArcGISURIValid: Boolean
        get() = null != mapURI && null != mapURI.scheme && mapURI.toString().contains(ARCGIS_PORTAL_HOME)

    override val isArcGISURISecure: Boolean
        get() {
            var isSecure = false

            // http gives false and https gives true. Any other non-null URI, even one without a
            // scheme, gives true. A null URI gives false.
            if (HTTP_SCHEME == mapURI?.scheme) {
                isSecure = false
            } else if (HTTPS_SCHEME == mapURI?.scheme) {
                isSecure = true
            } else if (null != mapURI) {
                isSecure = true
            }

            return isSecure
        }

    override val arcGISPortal: String?
        get() {
            var portalURL: String? = null

            if (null != mapURI) {
                if (mapURI.toString().contains(ARCGIS_PORTAL_HOME)) {
                    // Keeps everything before the first occurrence of /home, and drops /home and
                    // everything after it.
                    portalURL = mapURI.toString().substring(0, mapURI.toString().indexOf(ARCGIS_PORTAL_HOME))
                }
            }

            return portalURL
        }

    override val arcGISPortalItemId: String?
        get() {
            var portalItemId: String? = null

            if(null != mapURI) {
                // getQuery returns the decoded query, and that decoded text is split on each
                // ampersand.
                if(null != mapURI.query) {
                    val params = mapURI.query
                        .split("&")
                    for(index in params.indices) {
                    // The first parameter starting with id= wins, so itemid= does not match. For
                    // example, x=1&id=42 gives 42, and a bare id= gives an empty string.
                    if(params[index].startsWith("id=")) {
                            portalItemId = params[index].substring(3)
                            break
                        }
                    }
                }
            }

            return portalItemId
        }

    companion object {
        private const val ARCGIS_PORTAL_HOME = "/home"
        private const val HTTPS_SCHEME = "https"
        private const val HTTP_SCHEME = "http"
    }
}
