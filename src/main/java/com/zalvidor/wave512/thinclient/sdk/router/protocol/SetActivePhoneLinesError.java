/*
 * Immutable error reply to a set-active-phone-lines request, holding one ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class SetActivePhoneLinesError {
    public abstract ErrorCode error();
}
