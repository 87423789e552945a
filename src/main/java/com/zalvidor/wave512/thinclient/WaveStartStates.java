/*
 * Holds the three Wave start states as int constants, with helpers to normalize and name them. The
 * annotation is SOURCE-retained, so nothing checks at run time that a caller passed a listed
 * value.
 */
package com.zalvidor.wave512.thinclient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Enumeration of the state values used when starting Wave.
 */
public class WaveStartStates {

    /**
     * Annotation which defines the valid Wave start states.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WaveStartState {

        int AWAIT_USER_SIGN_IN = 0x1;
        int AUTOLOGIN_BACKGROUNDED = 0x2;
        int AUTOLOGIN_FOREGROUNDED = 0x03;
    }

    /**
     * Folds any int into a valid state: 2 and 3 come back unchanged, while 1 and every other
     * value, such as 0 or 7, return AWAIT_USER_SIGN_IN (1).
     */
    public static int getWaveStartStateValue(@WaveStartState int startState){

        switch(startState){
            case WaveStartState.AUTOLOGIN_BACKGROUNDED:
                return WaveStartState.AUTOLOGIN_BACKGROUNDED;
            case WaveStartState.AUTOLOGIN_FOREGROUNDED:
                return WaveStartState.AUTOLOGIN_FOREGROUNDED;
            case WaveStartState.AWAIT_USER_SIGN_IN:
            default:
                return WaveStartState.AWAIT_USER_SIGN_IN;
        }
    }

    public static String toString(@WaveStartState int startState){

        switch(startState){
            case WaveStartState.AUTOLOGIN_BACKGROUNDED:
                return "AUTOLOGIN_BACKGROUNDED";
            case WaveStartState.AUTOLOGIN_FOREGROUNDED:
                return "AUTOLOGIN_FOREGROUNDED";
            case WaveStartState.AWAIT_USER_SIGN_IN:
                return "AWAIT_USER_SIGN_IN";
        }

        // Reached for values outside 1 to 3, such as 0, which getWaveStartStateValue would instead
        // map to AWAIT_USER_SIGN_IN.
        return "UNKNOWN";
    }
}
