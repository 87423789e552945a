/*
 * Registry of TypeAdapters keyed by the class each one handles. Lookup returns an adapter whose
 * class is assignable from the requested class, or null.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import java.util.HashMap;
import java.util.Map;

public class TypeAdapterFactory {
    private final HashMap<Class<?>, TypeAdapter<?>> adapters = new HashMap<>();

    /**
     * Re-adding an adapter for the same class replaces the previous one.
     */
    public void add(TypeAdapter<?> adapter) {
        adapters.put(adapter.getType(), adapter);
    }

    <T> TypeAdapter<T> getTypeAdapter(Class<?> type) {
        for (Map.Entry<Class<?>, TypeAdapter<?>> entry : adapters.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return (TypeAdapter<T>) entry.getValue();
            }
        }
        return null;
    }
}
