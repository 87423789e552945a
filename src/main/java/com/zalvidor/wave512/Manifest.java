package com.zalvidor.wave512;

/**
 * Holds the application's custom permission names.
 */
public final class Manifest {
    public static final class permission {

        /**
         * Full permission name, prefixed with the application package so it is unique.
         */
        public static final String C2D_MESSAGE="com.zalvidor.wave512.permission.C2D_MESSAGE";
    }
}
