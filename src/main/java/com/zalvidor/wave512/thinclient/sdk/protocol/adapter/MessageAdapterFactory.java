/*
 * Holds MessageAdapters keyed by their Java type and finds one either from a received
 * ControlMessage, by opcode and op type, or from an object's class.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageAdapterFactory {
    private final HashMap<Class<?>, MessageAdapter<?>> adapters = new HashMap<>();

    public void add(MessageAdapter<?> adapter) {
        // Keyed by getType(), so adding a second adapter for the same class replaces the first.
        adapters.put(adapter.getType(), adapter);
    }

    public MessageAdapter getMessageAdapter(ControlMessage message) {
        ControlMessage.OpCode opCode = message.getOpCode();
        ControlMessage.OpType opType = message.getOpType();
        // Linear scan that returns null when no adapter has this opcode and op type pair.
        for (MessageAdapter<?> messageAdapter : adapters.values()) {
            if (opCode == messageAdapter.getOpCode() && opType == messageAdapter.getOpType()) {
                return messageAdapter;
            }
        }
        return null;
    }

    public <T> MessageAdapter<T> getMessageAdapter(Class<?> type) {
        for (Map.Entry<Class<?>, MessageAdapter<?>> entry : adapters.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return (MessageAdapter<T>) entry.getValue();
            }
        }
        return null;
    }
}
