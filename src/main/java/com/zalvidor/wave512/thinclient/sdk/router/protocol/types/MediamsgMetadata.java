/*
 * Carries the optional sender details of a media message (call alias, display name, user name) and
 * maps them to and from a string-to-string map in a Message. The nested Adapter turns known keys
 * into builder calls and logs the rest, and it writes only non-null fields, so a missing key reads
 * back as null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

@ValueType
public abstract class MediamsgMetadata {

    @Nullable
    public abstract String callAlias();

    @Nullable
    public abstract String displayName();

    @Nullable
    public abstract String userName();

    public static Builder builder() {
        return new AutoValue_MediamsgMetadata.Builder();
    }

    public static abstract class Builder {

        public abstract Builder callAlias(String callAlias);

        public abstract Builder displayName(String displayName);

        public abstract Builder userName(String userName);

        public abstract MediamsgMetadata build();
    }

    /**
     * These keys are the same strings EndpointProperties uses for the same three fields, so both
     * types share one wire vocabulary for them.
     */
    private static final String CALL_ALIAS = "CallAlias";
    private static final String DISPLAY_NAME = "N";
    private static final String USERNAME = "UN";

    public static class Adapter extends TypeAdapter<MediamsgMetadata> {

        @Override
        public MediamsgMetadata readFrom(Message source, TypeAdapterFactory adapterFactory) {
            // The whole map is read before any field is set, so key order on the wire is
            // irrelevant, and an empty map builds an instance with all three fields null.
            Map<String, String> metadata = readMap(source, String.class, String.class, adapterFactory);

            Builder builder = MediamsgMetadata.builder();
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                final String value = entry.getValue();
                switch (entry.getKey()) {
                    case CALL_ALIAS:
                        builder.callAlias(value);
                        break;
                    case DISPLAY_NAME:
                        builder.displayName(value);
                        break;
                    case USERNAME:
                        builder.userName(value);
                        break;
                    default:
                        // Unknown keys do not fail the read, but they are dropped and are not
                        // written back by writeTo.
                        Log.i("Unknown MediaMsg metadata: " + entry.getKey() + " = " + value);
                }
            }

            return builder.build();
        }

        @Override
        public void writeTo(Message source, MediamsgMetadata param, TypeAdapterFactory adapterFactory) {
            // A null field produces no entry at all rather than an empty string, which readFrom
            // then reads back as null.
            final Map<String, String> metadata = new HashMap<>();
            if (null != param.callAlias()) {
                metadata.put(CALL_ALIAS, param.callAlias());
            }
            if (null != param.displayName()) {
                metadata.put(DISPLAY_NAME, param.displayName());
            }
            if (null != param.userName()) {
                metadata.put(USERNAME, param.userName());
            }
            writeMap(source, metadata, adapterFactory);
        }
    }
}
