/*
 * Immutable reply to a set-active-phone-lines request, carrying one ErrorCode for the result,
 * built through create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class SetActivePhoneLinesResponse {
    public abstract ErrorCode error();

    public static SetActivePhoneLinesResponse create(ErrorCode error) {
        return new AutoValue_SetActivePhoneLinesResponse(error);
    }
}
