/*
 * Wraps a protocol error code with a sub-code, where zero means success. Static helpers let
 * callers test codes that may be null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpErrorCode implements IWtcpReceivable
{
	public static final WtcpErrorCode OK = new WtcpErrorCode( 0 );
	
	/**
	 * A null code counts as OK here, and isError treats null as no error, so the two helpers agree
	 * on null.
	 */
	public static boolean isOk(WtcpErrorCode errorCode)
	{
		return errorCode == null || errorCode.isOK();
	}
	
	public static boolean isError(WtcpErrorCode errorCode)
	{
		return errorCode != null && errorCode.isError();
	}
	
	protected int errorCode;
	protected int subErrorCode;
	
	public WtcpErrorCode()
	{
	}
	
	public WtcpErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
		this.subErrorCode = 0;
	}
	
	public WtcpErrorCode(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
	public int getErrorCode()
	{
		return this.errorCode;
	}
	
	public int getSubErrorCode()
	{
	        return this.subErrorCode;
    	}
	
	public boolean isOK()
	{
		return this.errorCode == 0;
	}

        public boolean isPttTooLong()
        {
                // True only for the raw code value 62.
                return this.errorCode == 62;
        }
	
	public boolean isError()
	{
		return this.errorCode != 0;
	}


	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		// Only one 8-bit value is read. subErrorCode keeps its previous value, which is zero for
		// an instance built from a stream.
		this.errorCode = inputStream.readInt8();
	}
        
        public boolean equals(Object o)
	{
        	return o != null && o instanceof WtcpErrorCode ? (
			this.errorCode == ((WtcpErrorCode)o).errorCode && 
			this.subErrorCode == ((WtcpErrorCode)o).subErrorCode
		) : false;
	}

	public int hashCode()
	{
		// Mixes both fields that equals compares; for example, code 3 with sub-code 0 hashes to
		// 93.
		return 31 * this.errorCode + this.subErrorCode;
	}

        public String toString()
	{
        	StringBuffer sb = new StringBuffer();
		sb.append("{errorCode=").append(WtcpConstants.WtcpErrorCodes.toString(this.errorCode));
		sb.append(", subErrorCode=").append(WtcpConstants.WtcpErrorCodes.toString(this.subErrorCode));
		sb.append('}');
		return sb.toString();
	}
	
}
