package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the builder of a {@link ValueType} class. Only a marker: no annotation processor runs in
 * this build.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ValueBuilder {
}
