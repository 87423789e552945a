package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Used for encoding a 16 bit signed number
 */
public class WtcInt16 extends WtcScalar {

    /**
     * The value of the number
     */
    public final short value;

    /**
     * Instantiates a new WtcInt16
     * @param number The number to be used for creating the WtcInt16
     */
    public WtcInt16(final int number) {
        super(true);
        // The cast keeps only the low 16 bits, so out-of-range input wraps silently; for example
        // 40000 becomes -25536.
        value = (short)number;
    }
    
    /**
     * Instantiates a new WtcInt16 from byte stream
     * 
     * @param stream The stream to be used for creating the WtcInt16
     */
    public WtcInt16( final IWtcMemoryStream stream) {
        this(stream.readInt16());
    }

	// Override to return value in string format
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	// Overrides for hashTable and Dictionary classes
	@Override
	public boolean equals(Object o) {
		return (o != null) && (o instanceof WtcInt16) && (this.value == ((WtcInt16)o).value);
	}

	@Override
	public int hashCode() {
		// Equal values always give equal hashes, which keeps this consistent with equals.
		return 0x0000020f + this.value;
	}    
    
}
