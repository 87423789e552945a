package com.zalvidor.wave512.thinclient.util;

/**
 * WtcUtils is designed to be common set of helper methods.
 *
 *                        IMPORTANT!!!
 *
 * This is class should only be used in places that are well tested and will function the same across
 * all platforms.  When in doubt, don't use it and add the platform specific implementation.
 */
public class WtcUtils {

}
