/*
 * Converts APPEVENT RESPONSE messages to and from AppEventResponse values, whose one field is the
 * reference id. The constructor hands the opcode and type pair to MessageAdapter, and readFrom
 * reads back the single string that writeTo writes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for APPEVENT RESPONSE messages: the reference id string of the accepted event (the legacy
 * WtcpApplicationEventResponse layout).
 */
public final class AppEventResponseAdapter extends MessageAdapter<AppEventResponse> {

    public AppEventResponseAdapter() {
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public AppEventResponse readFrom(Message message, TypeAdapterFactory factory) {
        // The whole payload is one string; a null result would be refused by the value's
        // constructor.
        return new AutoValue_AppEventResponse(message.readString());
    }

    @Override
    public void writeTo(Message message, AppEventResponse value, TypeAdapterFactory factory) {
        message.writeString(value.refId());
    }
}
