package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpErrorCodes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Holds an error code and a sub error code; an error code of 0 means success.
 */

public class WtcpErrorCode implements IWtcpReceivable {


	/**
	 * Constructor
	 */
	public WtcpErrorCode() {
	}


    /**
     * constructor
     */
    public WtcpErrorCode(int errorCode) {

        this.errorCode = errorCode;
        // This constructor always leaves the sub error code at 0.
        this.subErrorCode = 0;
    }

    /**
     *	Generate a WtcpErrorCode object from a memory stream
     * @param memoryStream
     */
    public WtcpErrorCode(IWtcMemoryStream memoryStream) {

        loadNetworkToHostOrder(memoryStream);
    }


    /**
     * Returns the error code
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the sub error code.
     *
     * @return the sub error code.
     */
    public int getSubErrorCode() {
        return subErrorCode;
    }

    /**
     * Checks if the error code signals success.
     *
     * @return true if the error code is 0 or false if not.
     */
    public boolean isOK() {
        // isOK and isError are exact complements. Only errorCode is tested, so a nonzero sub error
        // code alone never signals failure.
        return errorCode == 0;
    }

    /**
     * Checks if the error code signals a failure.
     *
     * @return false if the error code is 0 or true if not.
     */
    public boolean isError() {

        return errorCode != 0;
    }



    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object obj) {

        if (obj == null)
            return false;
        if (!(obj instanceof WtcpErrorCode))
            return false;
        WtcpErrorCode errorCode2 = (WtcpErrorCode) obj;
        // Two instances are equal only when both the error code and the sub error code match.
        return this.errorCode == errorCode2.errorCode && this.subErrorCode == errorCode2.subErrorCode;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
	public int hashCode() {

        return 31 * errorCode + subErrorCode;
    }


    /* (non-Javadoc)
     * @see com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable#loadNetworkToHostOrder(com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream)
     */
    @Override
	public void loadNetworkToHostOrder(IWtcMemoryStream memoryStream) {

        // Only one byte is read, and it maps to the error code. subErrorCode is never read from
        // the stream, so it keeps its initial 0.
        errorCode = WtcpErrorCodes.getErrorCodeForValue(memoryStream.readInt8());    
    }


    @Override
	public String toString() {

    	StringBuffer sb =  new StringBuffer("WtcpErrorCode[");

    	sb.append("errorCode=").append(WtcpErrorCodes.toString(errorCode)).append(", ");
    	// The sub code is formatted through the same lookup as the main error code.
    	sb.append("subErrorCode=").append(WtcpErrorCodes.toString(subErrorCode)).append("]");

    	return sb.toString();
    }

    //
    // Members
    //

    protected int errorCode = 0;

    protected int subErrorCode = 0;


}
