/*
 * Holds one final signed flag, fixed by the constructor and never changed.
 */
package com.zalvidor.wave512.thinclient.util;

public class WtcScalar {

    public final boolean signed;

    public WtcScalar(boolean isSigned) {
        this.signed = isSigned;
    }

}
