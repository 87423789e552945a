package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

/**
 * Used for encoding an 8 bit signed number
 */
public class WtcInt8 extends WtcScalar {

    /**
     * The value of the number
     */
    public final byte value;

    /**
     * Instantiates a new WtcInt8
     * @param number The number to be used to create the WtcInt8
     */
    public WtcInt8(final int number) {
        super(true);
        // Only the low 8 bits are kept; for example 200 becomes -56.
        value = (byte) number;
    }

	// Override to return value in string format
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object o) {
		return (o != null) && (o instanceof WtcInt8) && (this.value == ((WtcInt8)o).value);
	}

	@Override
	public int hashCode() {
		// A WtcInt8 and a WtcInt16 holding 5 hash alike but are never equal, because equals also
		// checks the type.
		return 0x0000020f + this.value;
	}
    

}
