package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Used for encoding a 32 bit unsigned number
 */
public class WtcUInt32 extends WtcScalar {

    /**
     * The value of the number. A long holds the whole unsigned 32 bit range.
     */
    public final long value;

    /**
     * Instantiates a new WtcUInt32
     * @param value The value to be used in creating the WtcUInt32
     */
    public WtcUInt32(final long value) {
        super(false);
        this.value = value;
    }

    /**
     * Instantiates a new WtcUInt32 from byte stream
     *
     * @param stream The stream to use for creating the WtcUInt32
     */
    public WtcUInt32( final IWtcMemoryStream stream ) {
        this(stream.readUInt32());
    }

	/*
	 * Override to return value in string format
	 */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	// Overrides for other scalars
	@Override
	public boolean equals(Object o) {
		return (o != null) && (o instanceof WtcUInt32) && (this.value == ((WtcUInt32)o).value);
	}

	@Override
	public int hashCode() {
		return 0x0000020f + (int) (this.value ^ (this.value >>> 32));
	}
}
