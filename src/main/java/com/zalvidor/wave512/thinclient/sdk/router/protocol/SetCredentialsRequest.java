/*
 * Immutable set-credentials request with license, password, profile and username strings, built
 * through a Builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

public abstract class SetCredentialsRequest {
    public abstract String license();

    public abstract String password();

    public abstract String profile();

    public abstract Builder toBuilder();

    public abstract String username();

    public static Builder builder() {
        // Starts a fresh builder of the generated class; set the fields on it and call build to
        // get the request.
        return new $AutoValue_SetCredentialsRequest.Builder();
    }

    public static abstract class Builder {
        public abstract SetCredentialsRequest build();

        public abstract Builder license(String str);

        public abstract Builder password(String str);

        public abstract Builder profile(String str);

        public abstract Builder username(String str);
    }

    /**
     * Returns a copy with only the profile replaced; the receiver stays unchanged because
     * toBuilder starts from its current fields.
     */
    public SetCredentialsRequest withProfile(String profile) {
        return toBuilder().profile(profile).build();
    }
}
