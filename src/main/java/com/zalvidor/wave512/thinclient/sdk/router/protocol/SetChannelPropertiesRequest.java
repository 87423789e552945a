/*
 * Immutable request to set properties on one channel, given as a map from property name to value.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Map;

public abstract class SetChannelPropertiesRequest {
    public abstract ChannelId channel();

    public abstract Map<String, String> propertyNamesAndValues();
}
