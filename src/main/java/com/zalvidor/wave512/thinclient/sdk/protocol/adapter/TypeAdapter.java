/*
 * Base for per-type serializers, where each subclass reads and writes one Java type on a Message.
 * The static helpers look up adapters in a TypeAdapterFactory by class, so nested values, list
 * elements and map entries recurse through other adapters. Lists and maps carry a 16-bit count
 * prefix.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TypeAdapter<T> {
    abstract public T readFrom(Message message, TypeAdapterFactory adapters);

    abstract public void writeTo(Message message, T object, TypeAdapterFactory adapters);

    public final Class getType() {
        // Takes the first type argument declared on the direct superclass, so FooAdapter extends
        // TypeAdapter<Foo> yields Foo. A subclass whose superclass is not parameterized fails the
        // ParameterizedType cast.
        Type superType = getClass().getGenericSuperclass();
        Type[] types = ((ParameterizedType) superType).getActualTypeArguments();
        if (types[0] instanceof Class) {
            return (Class<?>) types[0];
        } else {
            throw new IllegalStateException("Type adapter created for a non-class type");
        }
    }

    public static <T> T readType(Message message, Class<T> type, TypeAdapterFactory adapters) {
        TypeAdapter<T> adapter = adapters.getTypeAdapter(type);
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no TypeAdapter added for " + type);
        }

        return adapter.readFrom(message, adapters);
    }

    public static <T> List<T> readList(Message message, Class<T> type, TypeAdapterFactory adapters) {
        // Reads the 16-bit prefix written by writeList, then that many elements, each through
        // readType.
        int count = message.readInt16();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(readType(message, type, adapters));
        }

        return list;
    }

    public static <K, V> Map<K, V> readMap(Message message, Class<K> keyType, Class<V> valueType,
                                           TypeAdapterFactory adapters) {
        int count = message.readInt16();
        Map<K, V> map = new HashMap<>();

        // The prefix counts keys plus values, so it is halved: a 3-entry map written with 6 yields
        // 3 iterations of key then value.
        for (int i = 0; i < count / 2; i++) {
            K key = readType(message, keyType, adapters);
            V value = readType(message, valueType, adapters);
            map.put(key, value);
        }

        return map;
    }

    public static <T> void writeType(Message message, T object, TypeAdapterFactory adapters) {
        // Uses the element's runtime class, so an adapter registered for a supertype or interface
        // also matches.
        TypeAdapter<T> adapter = (TypeAdapter<T>) adapters.getTypeAdapter(object.getClass());
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no TypeAdapter added for " + object);
        }

        adapter.writeTo(message, object, adapters);
    }

    public static <T> void writeList(Message message, List<T> list, TypeAdapterFactory adapters) {
        message.writeInt16((short) list.size());
        for (T object : list) {
            writeType(message, object, adapters);
        }
    }

    // Serializes the map as a list, with keys and values alternating: [key][value][key][value]...
    public static <K, V> void writeMap(Message message, Map<K, V> map, TypeAdapterFactory adapters) {
        message.writeInt16((short) (map.size() * 2));
        // Each value is fetched with map.get as keys are visited, so wire order follows the map's
        // iteration order.
        for (K key : map.keySet()) {
            writeType(message, key, adapters);
            writeType(message, map.get(key), adapters);
        }
    }
}
