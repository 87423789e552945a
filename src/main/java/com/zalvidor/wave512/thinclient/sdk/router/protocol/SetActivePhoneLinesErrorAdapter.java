/*
 * Converts SetActivePhoneLinesError to and from a message whose whole payload is one ErrorCode,
 * read and written through the inherited type helpers and the given factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class SetActivePhoneLinesErrorAdapter extends MessageAdapter<SetActivePhoneLinesError> {
    public SetActivePhoneLinesErrorAdapter() {
        // The ERROR type separates this from the request and response adapters sharing the
        // SET_ACTIVE_PHONE_LINES opcode.
        super(ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.ERROR);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetActivePhoneLinesError readFrom(Message in, TypeAdapterFactory factory) {
        // No create factory exists on the value class, so the generated class is built directly.
        return new AutoValue_SetActivePhoneLinesError(readType(in, ErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetActivePhoneLinesError obj, TypeAdapterFactory factory) {
        writeType(out, obj.error(), factory);
    }
}
