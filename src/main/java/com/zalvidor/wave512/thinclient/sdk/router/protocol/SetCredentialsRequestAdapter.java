package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for SET_CREDENTIALS REQUEST messages: user name, password, licence and profile, four
 * strings in that order (the legacy sendSetCredentials layout). No profile is sent as an empty
 * string.
 */
public final class SetCredentialsRequestAdapter extends MessageAdapter<SetCredentialsRequest> {

    public SetCredentialsRequestAdapter() {
        super(ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.REQUEST);
    }

    @Override
    public SetCredentialsRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Setters are called in wire order because each read consumes the next string.
        return SetCredentialsRequest.builder()
                .username(message.readString())
                .password(message.readString())
                .license(message.readString())
                .profile(message.readString())
                .build();
    }

    @Override
    public void writeTo(Message message, SetCredentialsRequest value, TypeAdapterFactory factory) {
        message.writeString(value.username());
        message.writeString(value.password());
        message.writeString(value.license());
        message.writeString(value.profile());
    }
}
