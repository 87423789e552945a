package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * Alarm response to be received for channel event alarm request.
 */
public abstract class AlarmResponse {

    /** Reference id specified for the channel alarm request. */
    public abstract String refId();
}
