/*
 * Encodes and decodes a MEDIAMSGPRIV request in a fixed sequence: conversation id, conversation
 * label, participant list, metadata, MIME type and data. Plain strings go straight through
 * Message's string methods, while the list and the structured types go through MessageAdapter's
 * helpers with the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

public final class MediamsgprivRequestAdapter extends MessageAdapter<MediamsgprivRequest> {
    public MediamsgprivRequestAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.REQUEST);
    }

    @Override
    public MediamsgprivRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Each builder call reads the next field, so this chain must mirror writeTo line for line,
        // and a null field read fails at its generated setter.
        return MediamsgprivRequest.builder()
                .conversationId(message.readString())
                .conversationLabel(message.readString())
                .participants(readList(message, String.class, factory))
                .metadata(readType(message, MediamsgMetadata.class, factory))
                .mimeType(readType(message, MimeType.class, factory))
                .data(message.readString())
                .build();
    }

    @Override
    public void writeTo(Message message, MediamsgprivRequest value, TypeAdapterFactory factory) {
        message.writeString(value.conversationId());
        message.writeString(value.conversationLabel());
        writeList(message, value.participants(), factory);
        writeType(message, value.metadata(), factory);
        writeType(message, value.mimeType(), factory);
        // The data is sent as a plain string here, unlike the unsolicited message, which carries
        // it as RawData.
        message.writeString(value.data());
    }
}
