/*
 * Value type pairing a profile id with its name; instances sort by name alone, so two profiles
 * with different ids but the same name compare as equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

@ValueType
public abstract class ProfileInfo implements Comparable<ProfileInfo> {

    public static final String PROFILE_ID_NONE = "";

    public abstract String profileId();

    public abstract String profileName();

    public static ProfileInfo create(String id, String name) {
        return new AutoValue_ProfileInfo(id, name);
    }

    @Override
    public int compareTo(ProfileInfo other) {
        return profileName().compareTo(other.profileName());
    }
}
