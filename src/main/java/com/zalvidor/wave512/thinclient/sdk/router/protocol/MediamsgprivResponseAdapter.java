/*
 * Reads and writes the MEDIAMSGPRIV response body, which consists of a single ErrorCode handled by
 * the factory-based type helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class MediamsgprivResponseAdapter extends MessageAdapter<MediamsgprivResponse> {
    public MediamsgprivResponseAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public MediamsgprivResponse readFrom(Message message, TypeAdapterFactory factory) {
        // The body layout is the same as in the error adapter, and only the RESPONSE op type
        // passed to the superclass tells the two apart.
        return new AutoValue_MediamsgprivResponse(
                readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, MediamsgprivResponse value, TypeAdapterFactory factory) {
        writeType(message, value.error(), factory);
    }
}
