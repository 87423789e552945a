package com.zalvidor.wave512;

/**
 * Build constants of the app (the class the Android build would generate), written by hand because
 * this build has no such step. BUILD_TYPE "debug" keeps release-only services (AppCenter) off;
 * VERSION_NAME is major.minor.patch.build, of which the platform string keeps the first three.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.0.0.1";

    private BuildConfig() {
    }
}
