/*
 * Serializes the unsolicited configuration-change message field by field in a fixed order. It
 * handles a one-byte reconnect flag, then the change type and channel id through factory-supplied
 * adapters, then the profile name as a string, and finally the phone lines through readList and
 * writeList.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;

public final class ConfigChangeUnsolicitedAdapter extends MessageAdapter<ConfigChangeUnsolicited> {

    public ConfigChangeUnsolicitedAdapter() {
        super(ControlMessage.OpCode.CONFIG_CHANGE, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public ConfigChangeUnsolicited readFrom(final Message message, final TypeAdapterFactory factory) {
        // Arguments are evaluated left to right, so this list fixes the read order, which must
        // match the write sequence in writeTo exactly; the flag byte is kept raw, not converted to
        // a boolean.
        return new AutoValue_ConfigChangeUnsolicited(
                message.readInt8(),
                readType(message, ConfigChangeType.class, factory),
                readType(message, ChannelId.class, factory),
                message.readString(),
                readList(message, String.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final ConfigChangeUnsolicited data, final TypeAdapterFactory factory) {
        message.writeInt8(data.reconnectNeeded());
        writeType(message, data.changeType(), factory);
        writeType(message, data.channelId(), factory);
        message.writeString(data.profileName());
        writeList(message, data.phoneLines(), factory);
    }

}
