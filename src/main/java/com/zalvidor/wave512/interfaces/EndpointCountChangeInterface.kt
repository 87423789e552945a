package com.zalvidor.wave512.interfaces

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged

/**
 * Tells current view that a count has changed.
 */
interface EndpointCountChangeInterface {
    /**
     * The changed count is nullable, so implementations must handle a null argument.
     */
    fun onEndpointCountChanged(endpointCountChanged: WtcpEndpointCountChanged?)
    fun onEndpointFilterTruncatedOrDisabled()
}
