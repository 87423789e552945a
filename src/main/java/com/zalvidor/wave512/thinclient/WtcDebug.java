/*
 * Holds compile-time debug level and debug and verbose-debug flag constants.
 */
package com.zalvidor.wave512.thinclient;

public class WtcDebug
{
    public static final int DBG_LEVEL = 1;

    private static final boolean DBG = true;
    private static final boolean VDBG = false;
}
