/*
 * Reads and writes the unsolicited close-session message as two typed fields, an ErrorCode
 * followed by a SubErrorCode. Each field is handled through readType and writeType by the type
 * adapter that the factory supplies.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;

public final class CloseSessionUnsolicitedAdapter extends MessageAdapter<CloseSessionUnsolicited> {

    public CloseSessionUnsolicitedAdapter() {
        super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public CloseSessionUnsolicited readFrom(final Message message, final TypeAdapterFactory factory) {
        // Java evaluates constructor arguments left to right, so the error is read before the
        // sub-error, and this order must mirror writeTo.
        return new AutoValue_CloseSessionUnsolicited(
                readType(message, ErrorCode.class, factory),
                readType(message, SubErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final CloseSessionUnsolicited data, final TypeAdapterFactory factory) {
        // Writes in the same order that readFrom consumes; swapping these lines would make the
        // reader decode each field with the other field's adapter.
        writeType(message, data.error(), factory);
        writeType(message, data.subError(), factory);
    }

}
