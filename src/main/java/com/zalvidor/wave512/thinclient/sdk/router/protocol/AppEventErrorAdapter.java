/*
 * Converts between AppEventError values and message bodies whose only field is an ErrorCode, read
 * and written via the factory's type adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class AppEventErrorAdapter extends MessageAdapter<AppEventError> {

    public AppEventErrorAdapter() {
        // Associates this adapter with the APPEVENT op code and ERROR op type.
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.ERROR);
    }

    @Override
    public AppEventError readFrom(Message message, TypeAdapterFactory factory) {
        return new AutoValue_AppEventError(readType(message, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(Message message, AppEventError value, TypeAdapterFactory factory) {
        // Writes only the error code, matching the single read in readFrom.
        writeType(message, value.errorCode(), factory);
    }
}
