/*
 * Encodes and decodes the set-active-phone-lines request, whose only payload is the list of line
 * name strings, through the inherited list helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class SetActivePhoneLinesRequestAdapter extends MessageAdapter<SetActivePhoneLinesRequest> {
    public SetActivePhoneLinesRequestAdapter() {
        // Same opcode as the error and response adapters; REQUEST picks this one.
        super(ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.REQUEST);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetActivePhoneLinesRequest readFrom(Message in, TypeAdapterFactory factory) {
        // The element class passed here tells the factory to decode each entry as a string.
        return new AutoValue_SetActivePhoneLinesRequest(readList(in, String.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetActivePhoneLinesRequest obj, TypeAdapterFactory factory) {
        writeList(out, obj.phoneLines(), factory);
    }
}
