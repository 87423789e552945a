/*
 * Decodes ControlMessages into objects and encodes objects into Messages. The top level goes
 * through the MessageAdapters, and nested values go through the shared TypeAdapterFactory, which
 * is passed down to every read and write.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

public class ProtocolAdapter {
    private final TypeAdapterFactory typeAdapters = new TypeAdapterFactory();
    private final MessageAdapterFactory messageAdapters = new MessageAdapterFactory();

    public void addAdapter(MessageAdapter adapter) {
        messageAdapters.add(adapter);
    }

    public void addAdapter(TypeAdapter adapter) {
        typeAdapters.add(adapter);
    }

    public <T> T fromMessage(ControlMessage message) {
        MessageAdapter<T> adapter = messageAdapters.getMessageAdapter(message);
        // An unknown opcode and type pair raises an error here instead of returning null to the
        // caller.
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no MessageAdapter added for " + message);
        }

        return adapter.readFrom(message, typeAdapters);
    }

    public <T> Message toMessage(T object) {
        // Lookup is by runtime class, so an adapter registered for a supertype or interface also
        // serves its subclasses.
        MessageAdapter<T> adapter = messageAdapters.getMessageAdapter(object.getClass());
        if (adapter == null) {
            throw new IllegalArgumentException("Can't write message - no TypeAdapter added for " + object + ", class: " +
                    object.getClass());
        }
        return adapter.toMessage(object, typeAdapters);
    }
}
