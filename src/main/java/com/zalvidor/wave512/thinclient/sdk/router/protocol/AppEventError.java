/*
 * Holds the error code carried by an application event error message.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class AppEventError {

    public abstract ErrorCode errorCode();
}
