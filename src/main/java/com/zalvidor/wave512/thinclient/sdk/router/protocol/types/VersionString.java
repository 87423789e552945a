/*
 * Four-part numeric version parsed from and written as dotted text, ordered part by part from
 * major to revision. create splits the text and rejects anything that does not yield four parts;
 * the Adapter carries the version in a Message as that same dotted string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.Objects;
import java.util.StringTokenizer;

/**
 * This class represents the version of an endpoint in the platform
 */
@ValueType
public abstract class VersionString implements Comparable<VersionString> {

    /**
     * "major.minor.build.revision"
     */
    public String asString() {
        return major() + "." + minor() + "." + build() + "." + revision();
    }

    @Override
    public String toString() {
        return "VersionString{" + asString() + "}";
    }

    public abstract int major();

    public abstract int minor();

    public abstract int build();

    public abstract int revision();

    public static VersionString create(String versionString) {
        // StringTokenizer treats a run of dots as one separator and ignores leading or trailing
        // dots, so "1..2.3.4" counts as four tokens while "1.2.3" is rejected; a non-numeric token
        // makes Integer.parseInt throw NumberFormatException.
        StringTokenizer stringTokenizer = new StringTokenizer(versionString, ".");
        if (stringTokenizer.countTokens() != 4) {
            throw new IllegalArgumentException("versionString must be of format \"1.2.3.4\"");
        }
        return new AutoValue_VersionString(
            Integer.parseInt(stringTokenizer.nextToken()),
            Integer.parseInt(stringTokenizer.nextToken()),
            Integer.parseInt(stringTokenizer.nextToken()),
            Integer.parseInt(stringTokenizer.nextToken())
        );
    }

    @Override
    public int compareTo(VersionString that) {
        // A null argument throws NullPointerException with this message instead of returning a
        // result.
        Objects.requireNonNull(that, "Can't compare to null");

        if (this.major() != that.major()) {
            return Integer.compare(this.major(), that.major());
        }

        if (this.minor() != that.minor()) {
            return Integer.compare(this.minor(), that.minor());
        }

        if (this.build() != that.build()) {
            return Integer.compare(this.build(), that.build());
        }

        if (this.revision() != that.revision()) {
            return Integer.compare(this.revision(), that.revision());
        }

        return 0;
    }

    public boolean isAtLeast(VersionString other) {
        return compareTo(other) >= 0;
    }

    public boolean isBelow(VersionString other) {
        return compareTo(other) < 0;
    }

    public static class Adapter extends TypeAdapter<VersionString> {

        @Override
        public VersionString readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return VersionString.create(source.readString());
        }

        @Override
        public void writeTo(Message source, VersionString param, TypeAdapterFactory adapterFactory) {
            source.writeString(param.asString());
        }
    }
}
