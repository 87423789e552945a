/*
 * Defines twelve integer event codes, 0 through 11, as constants of a source-retained annotation,
 * and maps each code to its constant's name.
 */
package com.zalvidor.wave512.thinclient.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventType {

    /**
     * The annotation is not kept after compiling, so any int can still reach this method at run
     * time.
     */
    public static String toString(final @EventTypes int EventType)
    {
        switch (EventType)
        {
            case EventTypes.GENERIC:
                return "GENERIC";
            case EventTypes.GROUP_CALL:
                return "GROUP_CALL";
            case EventTypes.PRIVATE_CALL:
                return "PRIVATE_CALL";
            case EventTypes.GROUP_TEXT:
                return "GROUP_TEXT";
            case EventTypes.PRIVATE_TEXT:
                return "PRIVATE_TEXT";
            case EventTypes.CONNECTED:
                return "CONNECTED";
            case EventTypes.DISCONNECTED:
                return "DISCONNECTED";
            case EventTypes.GROUP_ACTIVATED:
                return "GROUP_ACTIVATED";
            case EventTypes.GROUP_DEACTIVATED:
                return "GROUP_DEACTIVATED";
            case EventTypes.CELL_CALL_CONNECT:
                return "CELL_CALL_CONNECT";
            case EventTypes.CELL_CALL_DISCONNECT:
                return "CELL_CALL_DISCONNECT";
            case EventTypes.EMERGENCY_INITIATED:
                return "EMERGENCY_INITIATED";
            // Unknown codes do not throw; 12, for example, comes back as "UNKNOWN(12)".
            default:
                return "UNKNOWN(" + EventType + ")";
        }
    }

    /**
     * SOURCE retention drops this annotation at compile time, so it only marks int values meant to
     * hold these codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventTypes {
        /**
         * Values must stay unique, or the switch above fails to compile with duplicate case
         * labels.
         */
        int GENERIC = 0,
                GROUP_CALL = 1,
                PRIVATE_CALL = 2,
                GROUP_TEXT = 3,
                PRIVATE_TEXT = 4,
                CONNECTED = 5,
                DISCONNECTED = 6,
                GROUP_ACTIVATED = 7,
                GROUP_DEACTIVATED = 8,
                CELL_CALL_CONNECT = 9,
                CELL_CALL_DISCONNECT = 10,
                EMERGENCY_INITIATED = 11;
    }
}
