/*
 * Names two map providers with int constants kept in a source-only annotation, and turns a
 * constant back into its name.
 */
package com.zalvidor.wave512.thinclient.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MapTypes {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int GOOGLE = 1;
        int ESRI = 2;
    }


    public static String toString(@Type int type) {
        switch (type) {
            case 1: return "GOOGLE";
            case 2: return "ESRI";
            // Any value other than 1 or 2 gives "UNKNOWN".
            default: return "UNKNOWN";
        }
    }
}
