/*
 * Decodes a basic endpoint entry (id, flags, display name) from the stream. The id is lower-cased
 * whenever it is set, and equality compares only ids, so entries with different names or flags but
 * the same id are equal. COMPARATOR orders entries by display name.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

public class WtcpEndpointInfo implements IWtcpReceivable
{
	/**
	 * Casts both arguments to WtcpEndpointInfo and compares display names case-sensitively with
	 * String.compareTo. Any other argument type throws ClassCastException, and a null display name
	 * throws NullPointerException.
	 */
	public static final WtcComparatorPlatform COMPARATOR = new WtcComparatorPlatform() 
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			return ((WtcpEndpointInfo)o1).mDisplayName.compareTo(((WtcpEndpointInfo)o2).mDisplayName);
		}
	};
	
	private String mId;
	private EndpointFlags endpointFlags;
	private String mDisplayName;	
	
	public static String ID_SELF = ""; //The ID of "self" is an empty string.
	
	public WtcpEndpointInfo(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Going through setId applies lower-casing, so ids read from the wire compare
		// case-insensitively with ids set later.
		this.setId(inputBuffer.readString().trim());
		this.endpointFlags = EndpointFlags.from(inputBuffer.readInt32());
		this.setDisplayName(inputBuffer.readString().trim());
	}
	
	@Override
    public boolean equals(Object obj)
    {
		if (obj == null)
			return false;
		if (!(obj instanceof WtcpEndpointInfo))
			return false;
		// Only ids are compared; display name and flags are ignored. A null id on this entry
		// throws NullPointerException.
		return getId().equals(((WtcpEndpointInfo)obj).getId());
        
    }

	@Override
	public String toString()
	{
		StringBuffer value = new StringBuffer();
		
		value.append('{');
		value.append("mId=");
		value.append(WtcString.quote(this.mId));
		value.append(", endpointFlags=");
		value.append(this.endpointFlags);
		value.append(", mDisplayName=");
		value.append(WtcString.quote(this.mDisplayName));
		value.append('}');
		
		return value.toString();
	}

	public String getId() 
	{
		return mId;
	}
	
	public void setId(String id) 
	{
		// This lower-casing makes the id-based equals case-insensitive; a null id throws
		// NullPointerException.
		mId = id.toLowerCase();
	}

	public EndpointFlags getEndpointFlags()
	{
		return endpointFlags;
	}

	public String getDisplayName() 
	{
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) 
	{
		mDisplayName = displayName;
	}	
}
