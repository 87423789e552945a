/*
 * Encodes and decodes TXTMSG responses as a 16-bit text length followed by an error code. The
 * error code is handled by the type adapters that the factory supplies, not by a fixed-width read.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Codec for TXTMSG RESPONSE messages: a 16-bit text length, then the error code (the legacy
 * processTextMessage layout).
 */
public final class TxtmsgResponseAdapter extends MessageAdapter<TxtmsgResponse> {

    public TxtmsgResponseAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public TxtmsgResponse readFrom(Message message, TypeAdapterFactory factory) {
        // Java evaluates arguments left to right, so the int16 is read before the error code, as
        // the wire order requires.
        return TxtmsgResponse.create(message.readInt16(), readType(message, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(Message message, TxtmsgResponse value, TypeAdapterFactory factory) {
        // The length must be written before the error code, in the same order readFrom reads them.
        message.writeInt16(value.textLength());
        writeType(message, value.error(), factory);
    }
}
