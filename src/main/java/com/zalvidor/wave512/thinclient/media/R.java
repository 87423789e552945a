package com.zalvidor.wave512.thinclient.media;

public final class R
{
    /**
     * This class is never instantiated; the private constructor prevents
     * instantiation.
     */
    private R() {}


}
