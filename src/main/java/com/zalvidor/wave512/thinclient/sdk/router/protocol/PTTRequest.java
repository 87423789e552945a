/*
 * Immutable PTT request holding a list of channel ids and an emergency flag stored as a byte, 0
 * for normal and 1 for emergency. Callers set the flag through the boolean builder method, while
 * the byte accessor and setter stay package-visible for the adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@AutoValue
public abstract class PTTRequest
{
    private static final byte NORMAL = 0;
    private static final byte EMERGENCY = 1;

    public abstract List<ChannelId> channels();

    abstract byte emergencyFlag();

    public boolean isEmergency()
    {
        // Only the byte 1 counts as emergency; any other value read from a message, such as 2,
        // reports false.
        return emergencyFlag() == EMERGENCY;
    }

    public static Builder builder()
    {
        return new AutoValue_PTTRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder
    {
        public abstract Builder channels(List<ChannelId> channels);

        abstract Builder emergencyFlag(byte flag);

        /**
         * Both branches set the flag, so calling this method fills the emergencyFlag property,
         * which the generated build requires to be set.
         */
        public Builder isEmergency(boolean flag)
        {
            if (flag)
            {
                this.emergencyFlag(EMERGENCY);
            }
            else
            {
                this.emergencyFlag(NORMAL);
            }
            return this;
        }

        public abstract PTTRequest build();
    }
}
