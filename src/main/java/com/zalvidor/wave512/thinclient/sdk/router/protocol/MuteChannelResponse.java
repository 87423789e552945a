/*
 * Holds the MUTE_CHANNEL response as a map from channel to ErrorCode, with a nested Adapter that
 * encodes it as a 16-bit entry count followed by that many ChannelId and ErrorCode pairs.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class MuteChannelResponse {
    public abstract Map<ChannelId, ErrorCode> channelsAndAssociatedCodes();

    public static MuteChannelResponse create(Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
        return new AutoValue_MuteChannelResponse(channelsAndAssociatedCodes);
    }

    public static class Adapter extends MessageAdapter<MuteChannelResponse> {
        public Adapter() {
            super(ControlMessage.OpCode.MUTE_CHANNEL, ControlMessage.OpType.RESPONSE);
        }

        @Override
        public MuteChannelResponse readFrom(Message message, TypeAdapterFactory factory) {
            // The count is a signed short, so a negative value makes the HashMap constructor throw
            // IllegalArgumentException, and a count of 0 yields an empty map.
            short size = message.readInt16();
            Map<ChannelId, ErrorCode> channels = new HashMap<>(size);
            for (int i = 0; i < size; ++i) {
                // Argument order reads each key before its code. A channel that appears twice
                // keeps only its later ErrorCode, which leaves fewer entries than the count.
                channels.put(
                        readType(message, ChannelId.class, factory),
                        readType(message, ErrorCode.class, factory));
            }
            return new AutoValue_MuteChannelResponse(channels);
        }

        @Override
        public void writeTo(Message message, MuteChannelResponse value, TypeAdapterFactory factory) {
            // The size is narrowed to 16 bits, so readFrom sees the true count only when the map
            // holds at most 32767 entries. The pairs follow in the map's own iteration order.
            message.writeInt16((short)value.channelsAndAssociatedCodes().size());
            for (Map.Entry<ChannelId, ErrorCode> entry : value.channelsAndAssociatedCodes().entrySet()) {
                writeType(message, entry.getKey(), factory);
                writeType(message, entry.getValue(), factory);
            }
        }
    }
}
