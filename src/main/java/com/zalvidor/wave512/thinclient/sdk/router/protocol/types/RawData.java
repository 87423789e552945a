/*
 * Wraps an arbitrary byte array and frames it on the wire as a 32-bit length followed by exactly
 * that many bytes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

@ValueType
public abstract class RawData {

    public abstract byte[] data();

    public static RawData create(byte[] data) {
        return new AutoValue_RawData(data);
    }

    public static class Adapter extends TypeAdapter<RawData> {

        @Override
        public RawData readFrom(Message source, TypeAdapterFactory adapterFactory) {
            // The length is read first because readByteArray needs it: a 3-byte payload is written
            // as length 3 followed by the three bytes and read back the same way.
            final int dataLength = source.readInt32();
            return RawData.create(source.readByteArray(dataLength));
        }

        @Override
        public void writeTo(Message source, RawData param, TypeAdapterFactory adapterFactory) {
            source.writeInt32(param.data().length);
            source.writeByteArray(param.data());
        }
    }
}
