/*
 * Converts the close-session request between a wire message and its value object. The request has
 * no payload, so readFrom consumes nothing from the message and writeTo adds nothing to it.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CloseSessionRequestAdapter extends MessageAdapter<CloseSessionRequest> {

    public CloseSessionRequestAdapter() {
        // Pairs this adapter with the CLOSE_SESSION opcode and the REQUEST op type through the
        // superclass constructor.
        super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CloseSessionRequest readFrom(final Message message, final TypeAdapterFactory factory) {
        return new AutoValue_CloseSessionRequest();
    }

    @Override
    public void writeTo(final Message message, final CloseSessionRequest data, final TypeAdapterFactory factory) {
        //nothing to do here
    }

}
