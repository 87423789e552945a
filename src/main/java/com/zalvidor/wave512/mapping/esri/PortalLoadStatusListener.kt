/*
 * Reacts to portal load-status changes by forwarding every status to the fragment. A failure
 * reports the load error of the fragment's portal. A successful load starts an async license
 * fetch, handled by LicenseFetchRunnable, which then loads the item by itemId.
 */
package com.zalvidor.wave512.mapping.esri

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener
import com.esri.arcgisruntime.portal.Portal
import com.zalvidor.wave512.thinclient.sdk.logging.Log

internal class PortalLoadStatusListener(
    val portal: Portal,
    val fragment: FragmentESRIMapView,
    val itemId: String
) : LoadStatusChangedListener {

    override fun loadStatusChanged(loadStatusChangedEvent: LoadStatusChangedEvent) {
        val status = loadStatusChangedEvent.newLoadStatus
        fragment.processLoadStatus(status, false)

        Log.d("ESRI status changed: $status")

        when (status) {
            LoadStatus.FAILED_TO_LOAD -> fragment.processArcGISFailureToLoad(fragment.portal?.loadError)
            LoadStatus.LOADED -> {
                try {
                    (portal.fetchLicenseInfoAsync()).apply {
                        // The done listener receives both this future and this listener, which
                        // gives it access to portal, itemId and fragment.
                        this?.addDoneListener(LicenseFetchRunnable(this, this@PortalLoadStatusListener))
                    }
                } catch (e: Exception) {
                    Log.e("Set License Error: ${e.message}")
                    fragment.showInvalidLicenceError()
                }
            }
            LoadStatus.NOT_LOADED, LoadStatus.LOADING -> {
                // no op.
            }
            else -> {
                // Any other status is treated as a failure with no error.
                fragment.processArcGISFailureToLoad(null)
            }
        }
    }

}
