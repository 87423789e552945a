package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * This class will manage the currently selected endpoint in the WSDK. It additionally
 * serves as a PTT target source providing the currently selected endpoint.
 */
class EndpointManager : PTTTargetSource {

    override val sourcePriority = 1

    /**
     * Read on every access, so a later setOpenedEndpoint changes the PTT target at once. Null
     * means no endpoint is selected.
     */
    override val pTTTarget: WSDKEndpoint?
        get() = selectedEndpoint

    private var selectedEndpoint: WSDKEndpoint? = null

    /**
     * Set the endpoint that is to be used when a PTT button is pressed.
     */
    fun setOpenedEndpoint(endpoint: WSDKEndpoint?) {
        Log.d("Set opened endpoint: $endpoint")
        // Passing null clears the selection.
        selectedEndpoint = endpoint
    }
}
