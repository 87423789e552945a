/*
 * Value type naming a call participant by call alias, display name and user name, created through
 * its static factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

@ValueType
public abstract class Participant {

    public abstract String callAlias();

    public abstract String displayName();

    public abstract String userName();

    public static Participant create(String callAlias, String displayName, String userName) {
        return new AutoValue_Participant(userName, displayName, callAlias);
    }
}
