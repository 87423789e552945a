package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Used for encoding a 16 bit unsigned number
 */
public class WtcUInt16 extends WtcScalar {

    /**
     * The value of the number
     */
    public final int value;

    /**
     * Instantiates a new WtcUInt16
     * @param value The value to be used in creating the WtcUInt16
     */
    public WtcUInt16(final int value) {
        super(false);
        // The value is stored unmasked, so numbers outside 0 to 65535, such as -1 or 70000, are
        // kept as given.
        this.value = value;
    }
    
    /**
     * Instantiates a new WtcUInt16 from byte stream
     * 
     * @param stream The stream to use for creating the WtcUInt16
     */
    public WtcUInt16( final IWtcMemoryStream stream ) {
        // The stream read decides the range of the value here; the int constructor does no
        // checking.
        this(stream.readUInt16());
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
		return (o != null) && (o instanceof WtcUInt16) && (this.value == ((WtcUInt16)o).value);
	}

	@Override
	public int hashCode() {
		return 0x0000020f + this.value;
	}    
    
}
