/*
 * Immutable request for opening a session, holding an audio type, two byte settings, a platform
 * string and a device id. Instances come only from the nested Builder's autoBuild(). That method
 * refuses to build until all five properties are set, and the setters reject null for the
 * reference-typed ones. The accessors and autoBuild() are package-private, so code outside this
 * package cannot read the values or call autoBuild() directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

final class AutoValue_OpenSessionRequest extends OpenSessionRequest {
    private final AudioType audioType;
    /**
     * Stored as a signed byte, so the value lies between -128 and 127.
     */
    private final byte audioScale;
    private final byte sessionTimeout;
    private final String platformString;
    private final String deviceId;

    /**
     * Private and without null checks. It depends on autoBuild() having verified every property
     * first.
     */
    private AutoValue_OpenSessionRequest(
            AudioType audioType,
            byte audioScale,
            byte sessionTimeout,
            String platformString,
            String deviceId) {
        this.audioType = audioType;
        this.audioScale = audioScale;
        this.sessionTimeout = sessionTimeout;
        this.platformString = platformString;
        this.deviceId = deviceId;
    }

    @Override
    AudioType audioType() {
        return audioType;
    }

    @Override
    byte audioScale() {
        return audioScale;
    }

    @Override
    byte sessionTimeout() {
        return sessionTimeout;
    }

    @Override
    String platformString() {
        return platformString;
    }

    @Override
    String deviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "OpenSessionRequest{"
                + "audioType=" + audioType + ", "
                + "audioScale=" + audioScale + ", "
                + "sessionTimeout=" + sessionTimeout + ", "
                + "platformString=" + platformString + ", "
                + "deviceId=" + deviceId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenSessionRequest) {
            OpenSessionRequest that = (OpenSessionRequest) o;
            // The two bytes are compared with ==, and the three reference properties with equals.
            return (this.audioType.equals(that.audioType()))
                    && (this.audioScale == that.audioScale())
                    && (this.sessionTimeout == that.sessionTimeout())
                    && (this.platformString.equals(that.platformString()))
                    && (this.deviceId.equals(that.deviceId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= audioType.hashCode();
        h$ *= 1000003;
        // The byte widens to int with sign extension before the XOR. For example, an audioScale of
        // -1 becomes all one bits and flips every bit of h$, while 1 flips only the lowest bit.
        h$ ^= audioScale;
        h$ *= 1000003;
        h$ ^= sessionTimeout;
        h$ *= 1000003;
        h$ ^= platformString.hashCode();
        h$ *= 1000003;
        h$ ^= deviceId.hashCode();
        return h$;
    }

    /**
     * Gathers the five properties in any order. A later call to a setter overwrites the earlier
     * value.
     */
    static final class Builder extends OpenSessionRequest.Builder {
        private AudioType audioType;
        /**
         * Boxed as Byte so that null marks "not yet set". A primitive would default to 0 and let
         * autoBuild() accept a missing value.
         */
        private Byte audioScale;
        private Byte sessionTimeout;
        private String platformString;
        private String deviceId;
        Builder() {
        }
        @Override
        public OpenSessionRequest.Builder audioType(AudioType audioType) {
            // Throws before assigning, so a rejected null leaves any earlier value untouched.
            if (audioType == null) {
                throw new NullPointerException("Null audioType");
            }
            this.audioType = audioType;
            return this;
        }
        @Override
        public OpenSessionRequest.Builder audioScale(byte audioScale) {
            // Any byte is accepted, including 0 and negative values.
            this.audioScale = audioScale;
            return this;
        }
        @Override
        public OpenSessionRequest.Builder sessionTimeout(byte sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
            return this;
        }
        @Override
        public OpenSessionRequest.Builder platformString(String platformString) {
            if (platformString == null) {
                throw new NullPointerException("Null platformString");
            }
            this.platformString = platformString;
            return this;
        }
        @Override
        public OpenSessionRequest.Builder deviceId(String deviceId) {
            if (deviceId == null) {
                throw new NullPointerException("Null deviceId");
            }
            this.deviceId = deviceId;
            return this;
        }
        @Override
        OpenSessionRequest autoBuild() {
            // Lists every missing property rather than only the first. For example, if only
            // sessionTimeout and deviceId are unset, the message reads "Missing required
            // properties: sessionTimeout deviceId".
            String missing = "";
            if (this.audioType == null) {
                missing += " audioType";
            }
            if (this.audioScale == null) {
                missing += " audioScale";
            }
            if (this.sessionTimeout == null) {
                missing += " sessionTimeout";
            }
            if (this.platformString == null) {
                missing += " platformString";
            }
            if (this.deviceId == null) {
                missing += " deviceId";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the two Byte fields here cannot throw, because both passed the null checks
            // above.
            return new AutoValue_OpenSessionRequest(
                    this.audioType,
                    this.audioScale,
                    this.sessionTimeout,
                    this.platformString,
                    this.deviceId);
        }
    }

}
