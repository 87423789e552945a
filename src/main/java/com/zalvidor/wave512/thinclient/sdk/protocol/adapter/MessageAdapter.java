/*
 * A TypeAdapter bound to one control-message opcode and op type. toMessage builds a fresh
 * ControlMessage carrying that pair and lets the subclass's writeTo fill its body, and
 * MessageAdapterFactory later matches incoming messages back to the adapter by the same pair.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

public abstract class MessageAdapter<T> extends TypeAdapter<T> {
    private final ControlMessage.OpCode opCode;
    private final ControlMessage.OpType opType;

    protected MessageAdapter(ControlMessage.OpCode opCode, ControlMessage.OpType opType) {
        this.opCode = opCode;
        this.opType = opType;
    }

    public final Message toMessage(T object, TypeAdapterFactory typeAdapters) {
        ControlMessage message = new ControlMessage(opType, opCode);
        writeTo(message, object, typeAdapters);
        return message;
    }

    public final ControlMessage.OpCode getOpCode() {
        return opCode;
    }

    public final ControlMessage.OpType getOpType() {
        return opType;
    }
}
