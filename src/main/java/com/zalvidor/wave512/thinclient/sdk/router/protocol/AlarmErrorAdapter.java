/*
 * Converts between AlarmError values and message bodies whose only field is the error code, read
 * and written through the type adapter for ErrorCode obtained via the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Message adapter for {@link AlarmError}.
 */
public final class AlarmErrorAdapter extends MessageAdapter<AlarmError> {

    /**
     * Initializes a new instance of the {@link AlarmErrorAdapter} class.
     */
    public AlarmErrorAdapter() {
        // Passes the ALARM op code and ERROR op type to the base adapter, identifying which
        // control message this adapter handles.
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.ERROR);
    }

    /** {@inheritDoc} */
    @Override
    public AlarmError readFrom(Message message, TypeAdapterFactory factory) {
        return new AutoValue_AlarmError(readType(message, ErrorCode.class, factory));
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(Message message, AlarmError value, TypeAdapterFactory factory) {
        writeType(message, value.error(), factory);
    }
}
