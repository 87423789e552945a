/*
 * Maps the MEDIAMSGPRIV error reply to and from a Message whose body is one ErrorCode, read and
 * written through the factory-driven helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class MediamsgprivErrorAdapter extends MessageAdapter<MediamsgprivError> {
    public MediamsgprivErrorAdapter() {
        // The op code together with the ERROR op type separates this adapter from the REQUEST,
        // RESPONSE and UNSOLICITED adapters for the same op code.
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.ERROR);
    }

    @Override
    public MediamsgprivError readFrom(Message message, TypeAdapterFactory factory) {
        return new AutoValue_MediamsgprivError(
                readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, MediamsgprivError value, TypeAdapterFactory factory) {
        writeType(message, value.error(), factory);
    }
}
