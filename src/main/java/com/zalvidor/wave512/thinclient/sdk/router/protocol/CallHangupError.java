/*
 * Read-only pair of an int call id and an error code; it declares no factory method.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class CallHangupError {

    public abstract int callId();

    public abstract ErrorCode error();

}
