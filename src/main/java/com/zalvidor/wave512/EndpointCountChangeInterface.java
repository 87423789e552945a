package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;

/**
 * Package-private listener for endpoint count updates and for the case where the endpoint filter
 * truncates or turns off.
 */
interface EndpointCountChangeInterface {
    /**
     * Called when a new endpoint count message arrives
     */
    void onEndpointCountChanged(WtcpEndpointCountChanged endpointCountChanged);

    /**
     * Called when the endpoints have been truncated or the endpoint filter has been disabled
     */
    void onEndpointFilterTruncatedOrDisabled();

}
