package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Used for encoding a 32 bit signed number
 */
public class WtcInt32 extends WtcScalar {

    /**
     * The value of the number
     */
    public final int value;

    /**
     * Instantiates a new WtcInt32
     * @param value The number value to be used for creating the integer
     */
    public WtcInt32(final int value) {
        super(true);
        this.value = value;
    }
    
    /**
     * Instantiates a new WtcInt32 from a byte stream
     * @param stream The byte stream to use for creating the WtcInt32
     */
    protected WtcInt32( final IWtcMemoryStream stream ) {
        // This is protected, so outside code reads a value from a stream through a subclass or a
        // factory.
        this(stream.readInt32());
    }

	// Override to return value in string format
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	// Override for other scalars
	@Override
	public boolean equals(Object o) {
		return (o != null) && (o instanceof WtcInt32) && (this.value == ((WtcInt32)o).value);
	}

	@Override
	public int hashCode() {
		// For large values the addition can overflow and wrap, but equal values still hash alike.
		return 0x0000020f + this.value;
	}
    
    /**
     * Creates a WtcInt32
     * @param number the number for the WtcInt32
     * @param useCache true to possibly use cached WtcInt32, false otherwise
     * @return A new WtcInt32 object
     */
    public static WtcInt32 valueOf(int number, boolean useCache) {
    	if(useCache) {
    		// Cached instances are shared between callers, so the same number yields the same
    		// object only on this path. Compare with equals rather than identity.
    		return WtcInt32CachePlatform.valueOf(number);   		
    	} else {
    		return new WtcInt32(number);
    	}
    }
}
