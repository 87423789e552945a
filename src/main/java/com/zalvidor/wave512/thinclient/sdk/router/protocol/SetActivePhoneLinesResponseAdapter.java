/*
 * Converts SetActivePhoneLinesResponse to and from a message holding a single ErrorCode; the wire
 * layout matches the error adapter, and only the RESPONSE type given to the base class tells the
 * two apart.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class SetActivePhoneLinesResponseAdapter extends MessageAdapter<SetActivePhoneLinesResponse> {
    public SetActivePhoneLinesResponseAdapter() {
        super(ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.RESPONSE);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetActivePhoneLinesResponse readFrom(Message in, TypeAdapterFactory factory) {
        // Builds the generated class directly rather than through create; both call the same
        // constructor with the same argument.
        return new AutoValue_SetActivePhoneLinesResponse(readType(in, ErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetActivePhoneLinesResponse obj, TypeAdapterFactory factory) {
        // The error code is the entire payload, so nothing else is written.
        writeType(out, obj.error(), factory);
    }
}
