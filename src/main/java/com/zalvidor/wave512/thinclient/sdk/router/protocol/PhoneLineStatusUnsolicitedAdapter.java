/*
 * Converts PhoneLineStatusUnsolicited to and from the wire as a string for the line followed by an
 * ErrorCode, with read and write kept in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PhoneLineStatusUnsolicitedAdapter extends MessageAdapter<PhoneLineStatusUnsolicited> {
    public PhoneLineStatusUnsolicitedAdapter() {
        super(ControlMessage.OpCode.PHONE_LINE_STATUS, ControlMessage.OpType.UNSOLICITED);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public PhoneLineStatusUnsolicited readFrom(Message in, TypeAdapterFactory factory) {
        // Java evaluates arguments left to right, so the line string is consumed before the error
        // code; swapping them would misread the payload.
        return new AutoValue_PhoneLineStatusUnsolicited(in.readString(), readType(in, ErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, PhoneLineStatusUnsolicited obj, TypeAdapterFactory factory) {
        // Field order must match readFrom: name first, then state.
        out.writeString(obj.phoneLine());
        writeType(out, obj.lineState(), factory);
    }
}
