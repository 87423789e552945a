package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

/**
 * A scalar
 *
 */
public class WtcScalar {

    /**
     * true if signed, false if unsigned
     */
    public final boolean signed;

    /**
     * Instantiates a new WtcScalar
     * @param signed value of signed field
     */
    public WtcScalar(final boolean signed) {
        // This is fixed at construction: the Int types pass true and the UInt types pass false.
        this.signed = signed;
    }
}
