package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Alarm error which occurred during channel alarm request.
 */
public abstract class AlarmError {

    /** Error code. */
    public abstract ErrorCode error();
}
