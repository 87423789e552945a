/*
 * Runs when the portal's license-info future completes, applies the fetched license to the ArcGIS
 * runtime, and then either loads the portal item or reports an invalid license.
 */
package com.zalvidor.wave512.mapping.esri

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment
import com.esri.arcgisruntime.LicenseInfo
import com.esri.arcgisruntime.LicenseStatus
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.TimeUnit

internal class LicenseFetchRunnable(
    private val future: ListenableFuture<LicenseInfo>,
    private val listener: PortalLoadStatusListener
) : Runnable {

    override fun run() {
        // Waits at most ARCGIS_TIMEOUT_DELAY_MILLIS, and exceptions thrown by get are not caught
        // here.
        val licenseInfoFetchResult = future.get(FragmentESRIMapView.ARCGIS_TIMEOUT_DELAY_MILLIS, TimeUnit.MILLISECONDS)

        licenseInfoFetchResult?.let { licenseInfo ->
            val result = ArcGISRuntimeEnvironment.setLicense(licenseInfo)

            // A null result, or any status other than VALID, is treated as an invalid license.
            if (LicenseStatus.VALID == result?.licenseStatus) {
                Log.d("ESRI licence fetched")
                listener.fragment.loadPortalItem(listener.portal, listener.itemId)
            } else {
                listener.fragment.showInvalidLicenceError()
            }
        }
    }
}
