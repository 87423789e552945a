/*
 * Converts an incoming MEDIAMSGPRIV notification to and from a Message as ten positional fields:
 * four strings, a participant list, a 32-bit server time, metadata, source endpoint properties,
 * MIME type and raw data. readFrom fills the builder in exactly the order that writeTo emits, so
 * adding or moving a field means changing both methods together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

public final class MediamsgprivUnsolicitedAdapter extends MessageAdapter<MediamsgprivUnsolicited> {
    public MediamsgprivUnsolicitedAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public MediamsgprivUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Strings and the server time use Message's own read methods, while the other fields go
        // through readType or readList so that the factory supplies their adapters.
        return MediamsgprivUnsolicited.builder()
                .conversationId(message.readString())
                .conversationTopic(message.readString())
                .sourceUserName(message.readString())
                .sourceDisplayName(message.readString())
                .participantList(readList(message, Participant.class, factory))
                .serverTime(message.readInt32())
                .metadata(readType(message, MediamsgMetadata.class, factory))
                .sourceEndpointProperties(readType(message, EndpointProperties.class, factory))
                .mimeType(readType(message, MimeType.class, factory))
                .data(readType(message, RawData.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, MediamsgprivUnsolicited value, TypeAdapterFactory factory) {
        message.writeString(value.conversationId());
        message.writeString(value.conversationTopic());
        message.writeString(value.sourceUserName());
        message.writeString(value.sourceDisplayName());
        writeList(message, value.participantList(), factory);
        message.writeInt32(value.serverTime());
        writeType(message, value.metadata(), factory);
        writeType(message, value.sourceEndpointProperties(), factory);
        writeType(message, value.mimeType(), factory);
        // Data goes through the RawData type adapter, not as a string. readFrom reads it back the
        // same way and passes it to the RawData setter, not the String overload, which would
        // re-encode text as UTF-8.
        writeType(message, value.data(), factory);
    }
}
