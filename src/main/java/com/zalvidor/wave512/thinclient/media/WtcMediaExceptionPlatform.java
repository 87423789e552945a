/*
 * A checked exception with no members, declared by speaker open and write.
 */
package com.zalvidor.wave512.thinclient.media;

public class WtcMediaExceptionPlatform
    extends Exception
{
}
