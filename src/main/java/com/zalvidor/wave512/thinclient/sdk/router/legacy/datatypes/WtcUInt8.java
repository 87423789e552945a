package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

/**
 * Used for encoding an 8 bit unsigned number
 */
public class WtcUInt8 extends WtcScalar{

    /**
     * The value of the number
     */
    public final short value;

    /**
     * Instantiates a new WtcUInt8
     * @param number The number to be used to create the WtcUInt8
     */
    public WtcUInt8(final int number) {
        super(false);
        // The cast keeps the low 16 bits and does no 8-bit masking, so 300 is stored as 300, not
        // 44.
        value = (short)number;
    }

	/**
	 * Override to return value in string format
	 */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	// Overrides for other scalars
	@Override
	public boolean equals(Object o) {
		return (o != null) && (o instanceof WtcUInt8) && (this.value == ((WtcUInt8)o).value);
	}

	@Override
	public int hashCode() {
		return 0x0000020f + this.value;
	}    
    
}
