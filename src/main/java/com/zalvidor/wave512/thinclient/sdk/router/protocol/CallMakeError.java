/*
 * Read-only error value with an int call id, a destination string and an error code; no factory is
 * declared.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class CallMakeError {
    public abstract int callId();
    public abstract String destination();
    public abstract ErrorCode error();
}
