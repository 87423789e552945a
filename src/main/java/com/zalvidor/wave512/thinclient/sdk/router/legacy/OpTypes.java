/*
 * Maps raw operation-type codes 0 through 4 to named constants and display strings; getOpType and
 * toString switch on the same literal values, and any other value falls to -1 or "UNKNOWN".
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpTypes {

    /**
     * Source retention means the annotation is dropped at compile time, so it acts only as a
     * marker on getOpType and as the holder of the int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpType {
        int RESERVED = 0;
        int REQUEST = 1;
        int RESPONSE = 2;

        int UNSOLICITED = 3;

        int ERROR = 4;

        // Returned for values outside the known range
        int UNKNOWN = -1;
    }

    @OpType
    public static int getOpType(int value)
    {
        switch (value)
        {
            case 0 : return OpType.RESERVED;
            case 1 : return OpType.REQUEST;
            case 2 : return OpType.RESPONSE;
            case 3 : return OpType.UNSOLICITED;
            case 4 : return OpType.ERROR;
            default : return -1;
        }
    }

    public static String toString(final int value)
    {
        switch (value)
        {
            case 0 : return "RESERVED";
            case 1 : return "REQUEST";
            case 2 : return "RESPONSE";
            case 3 : return "UNSOLICITED";
            case 4 : return "ERROR";
            default : return "UNKNOWN";
        }
    }
}
