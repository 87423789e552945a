/*
 * Immutable value for an unsolicited close-session message, holding an error code and a sub-error
 * code and built through create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;

@AutoValue
public abstract class CloseSessionUnsolicited {

    /**
     * Takes the error first and the sub-error second, which matches the order the adapter reads
     * and writes them.
     */
    public static CloseSessionUnsolicited create(final ErrorCode error, final SubErrorCode subError) {
        return new AutoValue_CloseSessionUnsolicited(error, subError);
    }

    public abstract ErrorCode error();

    public abstract SubErrorCode subError();

}
