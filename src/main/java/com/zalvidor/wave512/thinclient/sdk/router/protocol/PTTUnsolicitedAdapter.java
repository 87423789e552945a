/*
 * Maps push-to-talk unsolicited messages to and from a PTTUnsolicited value whose only payload is
 * a list of ChannelIdErrorCode entries, decoded and encoded through the inherited list helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

public final class PTTUnsolicitedAdapter extends MessageAdapter<PTTUnsolicited> {
    public PTTUnsolicitedAdapter() {
        // The opcode and type pair passed here identifies which wire messages this adapter
        // handles.
        super(ControlMessage.OpCode.PTT, ControlMessage.OpType.UNSOLICITED);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public PTTUnsolicited readFrom(Message in, TypeAdapterFactory factory) {
        return new AutoValue_PTTUnsolicited(readList(in, ChannelIdErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, PTTUnsolicited obj, TypeAdapterFactory factory) {
        // Must stay the mirror of readFrom, since both sides carry nothing but this one list.
        writeList(out, obj.channelsAndAssociatedCodesList(), factory);
    }
}
