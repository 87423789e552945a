package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * Codec for TXTMSG REQUEST messages: destination channel (int32), destination id (string),
 * destination type (int8), the text, then the property list (int16 count + strings), the legacy
 * sendTextMessage layout.
 */
public final class TxtmsgRequestAdapter extends MessageAdapter<TxtmsgRequest> {

    public TxtmsgRequestAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.REQUEST);
    }

    @Override
    public TxtmsgRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Every field is taken from the message. The package-private setters and autoBuild are
        // used because build() would reset destination, type and properties to its fixed defaults.
        return new AutoValue_TxtmsgRequest.Builder()
                .destinationChannel(readType(message, ChannelId.class, factory))
                .destination(message.readString())
                .destinationType(message.readInt8())
                .message(message.readString())
                .propertyNamesAndValues(readList(message, String.class, factory))
                .autoBuild();
    }

    @Override
    public void writeTo(Message message, TxtmsgRequest value, TypeAdapterFactory factory) {
        writeType(message, value.destinationChannel(), factory);
        message.writeString(value.destination());
        message.writeInt8(value.destinationType());
        message.writeString(value.message());
        writeList(message, value.propertyNamesAndValues(), factory);
    }
}
