/*
 * Holds the optional attributes of an endpoint and converts them to and from a string-to-string
 * map in a Message. The nested Adapter reads the whole map, turns each known key into a typed
 * builder call, and logs and drops unknown keys; writing goes the other way, putting only the
 * non-null fields into a fresh map. Any accessor may therefore return null when the peer did not
 * send that key, and a round trip keeps only the ten recognised keys.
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
public abstract class EndpointProperties {

    @Nullable
    public abstract String endpointId();

    @Nullable
    public abstract String callAlias();

    @Nullable
    public abstract Disposition disposition();

    @Nullable
    public abstract Location location();

    @Nullable
    public abstract String displayName();

    @Nullable
    public abstract Boolean isSpeaking();

    @Nullable
    public abstract String userName();

    @Nullable
    public abstract UserType userType();

    @Nullable
    public abstract String encryptionValue();

    @Nullable
    public abstract String frequencyId();

    public static Builder builder() {
        return new AutoValue_EndpointProperties.Builder();
    }

    /**
     * Setters can be called in any order and for any subset of fields; a setter that is never
     * called leaves its field null, which every accessor allows.
     */
    public static abstract class Builder {

        public abstract Builder endpointId(String endpointId);

        public abstract Builder callAlias(String callAlias);

        public abstract Builder disposition(Disposition disposition);

        public abstract Builder location(Location location);

        public abstract Builder displayName(String displayName);

        public abstract Builder isSpeaking(Boolean isSpeaking);

        public abstract Builder userName(String userName);

        public abstract Builder userType(UserType userType);

        public abstract Builder encryptionValue(String encryptionValue);

        public abstract Builder frequencyId(String frequencyId);

        public abstract EndpointProperties build();
    }

    // Keys for endpoint properties
    public static final String FREQUENCY = "FRQ";
    /**
     * These strings are the wire keys of the property map; each must match both a case label in
     * readFrom and a put in writeTo, and FREQUENCY is public so other code can name the same key.
     */
    private static final String EP_SPC_ID = "%EP_SPC_ID";
    private static final String CALL_ALIAS = "CallAlias";
    private static final String DISPOSITION = "D";
    private static final String LOCATION = "LOC";
    private static final String DISPLAY_NAME = "N";
    private static final String SPEAKING = "speaking";
    private static final String USERNAME = "UN";
    private static final String USER_TYPE = "Type";
    private static final String ENCRYPTED = "RFEnc";

    public static class Adapter extends TypeAdapter<EndpointProperties> {

        @Override
        public EndpointProperties readFrom(Message source, TypeAdapterFactory adapterFactory) {
            // The full map is read before any field is set, so the order of keys on the wire does
            // not affect the result, and unknown keys are consumed along with the rest rather than
            // desynchronising later fields of the message.
            Map<String, String> propertyMap = readMap(source, String.class, String.class, adapterFactory);
            Builder builder = EndpointProperties.builder();
            for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
                final String value = entry.getValue();
                switch (entry.getKey()) {
                    case EP_SPC_ID:
                        builder.endpointId(value);
                        break;
                    case CALL_ALIAS:
                        builder.callAlias(value);
                        break;
                    case DISPOSITION:
                        // Disposition and user type travel as their wire codes and are turned back
                        // into enum values through each type's own lookup method.
                        builder.disposition(Disposition.get(value));
                        break;
                    case LOCATION:
                        // A location string lacking latitude or longitude deserializes to null;
                        // the check leaves the field unset instead of passing that null on, while
                        // an empty string yields Location.NONE.
                        Location location = Location.deserialize(value);
                        if (null != location) {
                            builder.location(location);
                        }
                        break;
                    case DISPLAY_NAME:
                        builder.displayName(value);
                        break;
                    case SPEAKING:
                        builder.isSpeaking(BooleanProperty.deserialize(value));
                        break;
                    case USERNAME:
                        builder.userName(value);
                        break;
                    case USER_TYPE:
                        builder.userType(UserType.get(value));
                        break;
                    case ENCRYPTED:
                        builder.encryptionValue(value);
                        break;
                    case FREQUENCY:
                        builder.frequencyId(value);
                        break;
                    default:
                        // Unrecognised keys are only logged so extra properties from the peer do
                        // not fail the read, but they are lost on any later writeTo.
                        Log.i("Unknown endpoint property: " + entry.getKey() + " = " + value);
                }
            }

            return builder.build();
        }

        @Override
        public void writeTo(Message source, EndpointProperties param, TypeAdapterFactory adapterFactory) {
            // Only non-null fields are written, so an absent field is signalled by a missing key
            // rather than an empty value; HashMap gives no key order, which does not matter
            // because readFrom is order-independent.
            final Map<String, String> properties = new HashMap<>();
            if (null != param.endpointId()) {
                properties.put(EP_SPC_ID, param.endpointId());
            }
            if (null != param.callAlias()) {
                properties.put(CALL_ALIAS, param.callAlias());
            }
            if (null != param.disposition()) {
                properties.put(DISPOSITION, param.disposition().getValue());
            }
            if (null != param.location()) {
                properties.put(LOCATION, param.location().serialize());
            }
            if (null != param.displayName()) {
                properties.put(DISPLAY_NAME, param.displayName());
            }
            if (null != param.isSpeaking()) {
                properties.put(SPEAKING, BooleanProperty.serialize(param.isSpeaking()));
            }
            if (null != param.userName()) {
                properties.put(USERNAME, param.userName());
            }
            if (null != param.userType()) {
                properties.put(USER_TYPE, param.userType().getValue());
            }
            if (null != param.encryptionValue()) {
                properties.put(ENCRYPTED, param.encryptionValue());
            }
            if (null != param.frequencyId()) {
                properties.put(FREQUENCY, param.frequencyId());
            }
            writeMap(source, properties, adapterFactory);
        }
    }
}
