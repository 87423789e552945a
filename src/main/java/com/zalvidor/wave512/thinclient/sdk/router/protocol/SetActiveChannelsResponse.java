/*
 * Holds the per-channel result of a set-active-channels request as a map from ChannelId to
 * ErrorCode, and carries its own nested adapter. The wire form is a 16-bit entry count followed by
 * that many key and value pairs.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public abstract class SetActiveChannelsResponse {
    public abstract Map<ChannelId, ErrorCode> channelsAndAssociatedCodes();

    public static SetActiveChannelsResponse create(Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
        return new AutoValue_SetActiveChannelsResponse(channelsAndAssociatedCodes);
    }

    public static class Adapter extends MessageAdapter<SetActiveChannelsResponse> {
        public Adapter() {
            super(ControlMessage.OpCode.SET_ACTIVE_CHANNELS, ControlMessage.OpType.RESPONSE);
        }

        @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
        public SetActiveChannelsResponse readFrom(Message in, TypeAdapterFactory factory) {
            // The count comes first, so an empty map is just a zero count with nothing after it.
            int count = in.readInt16();
            Map<ChannelId, ErrorCode> codes = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                // Key is read before value because arguments run left to right; a repeated
                // ChannelId overwrites the earlier one, so the map can end up with fewer than
                // count entries.
                codes.put(readType(in, ChannelId.class, factory), readType(in, ErrorCode.class, factory));
            }
            return SetActiveChannelsResponse.create(codes);
        }

        @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
        public void writeTo(Message out, SetActiveChannelsResponse obj, TypeAdapterFactory factory) {
            out.writeInt16((short) obj.channelsAndAssociatedCodes().size());
            // HashMap order is unspecified, so pairs go out in no fixed order; for two channels
            // the output is 2, channel, code, channel, code.
            for (Map.Entry<ChannelId, ErrorCode> pair : obj.channelsAndAssociatedCodes().entrySet()) {
                writeType(out, pair.getKey(), factory);
                writeType(out, pair.getValue(), factory);
            }
        }
    }
}
