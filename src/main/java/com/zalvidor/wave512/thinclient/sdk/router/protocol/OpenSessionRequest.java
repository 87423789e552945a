/*
 * Immutable open-session request holding the audio type, audio scale, session timeout, platform
 * string and device id. Instances are made through the builder, whose public build wraps the
 * generated autoBuild and range-checks the two byte fields before returning.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

@AutoValue
public abstract class OpenSessionRequest
{
    abstract AudioType audioType();

    abstract byte audioScale();

    abstract byte sessionTimeout();

    abstract String platformString();

    abstract String deviceId();

    public static Builder builder()
    {
        return new AutoValue_OpenSessionRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder
    {
        public abstract Builder audioType(AudioType type);

        public abstract Builder audioScale(byte scale);

        public abstract Builder sessionTimeout(byte seconds);

        public abstract Builder platformString(String platformString);

        public abstract Builder deviceId(String deviceId);

        abstract OpenSessionRequest autoBuild();

        public OpenSessionRequest build()
        {
            OpenSessionRequest result = autoBuild();

            // Bounds are inclusive: 5 and 120 pass, 4 and 121 throw. The field is a signed byte,
            // so (byte) 200 arrives as -56 and is rejected as well.
            if (result.sessionTimeout() < 5 || result.sessionTimeout() > 120)
            {
                throw new IllegalArgumentException("Session timeout must be between [5; 120]");
            }

            // A scale of 0, for example from an unset wire byte, fails here with
            // IllegalArgumentException.
            if (result.audioScale() < 1 || result.audioScale() > 10)
            {
                throw new IllegalArgumentException("Audio scale must be between [1; 10]");
            }
            return result;
        }
    }
}
