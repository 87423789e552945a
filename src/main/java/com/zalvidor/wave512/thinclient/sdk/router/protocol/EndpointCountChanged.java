/*
 * Immutable value holding a filter id, an endpoint count and an anchor position, all as int.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EndpointCountChanged {

    public abstract int filterId();

    public abstract int endpointCount();

    public abstract int anchorPosition();
}
