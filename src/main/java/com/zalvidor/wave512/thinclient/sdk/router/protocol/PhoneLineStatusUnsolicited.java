/*
 * Immutable value for an unsolicited phone line status: the line's name and an ErrorCode giving
 * its state, built through create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class PhoneLineStatusUnsolicited {
    public abstract ErrorCode lineState();

    public abstract String phoneLine();

    public static PhoneLineStatusUnsolicited create(String phoneLine, ErrorCode lineState) {
        return new AutoValue_PhoneLineStatusUnsolicited(phoneLine, lineState);
    }
}
