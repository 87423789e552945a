/*
 * Converts the close-session response between a wire message and its empty value object: readFrom
 * reads nothing and returns a new instance, and writeTo leaves the message untouched.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CloseSessionResponseAdapter extends MessageAdapter<CloseSessionResponse> {

    public CloseSessionResponseAdapter() {
        // Pairs this adapter with CLOSE_SESSION and the RESPONSE op type, which sets it apart from
        // the request and unsolicited adapters that share the opcode.
        super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CloseSessionResponse readFrom(final Message message, final TypeAdapterFactory factory) {
        return new AutoValue_CloseSessionResponse();
    }

    @Override
    public void writeTo(final Message message, final CloseSessionResponse data, final TypeAdapterFactory factory) {
        //nothing to do here
    }

}
