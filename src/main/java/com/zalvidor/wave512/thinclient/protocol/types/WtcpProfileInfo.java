/*
 * Holds a profile's ID and name, loaded as two trimmed strings, with a comparator that sorts
 * profiles by name ignoring case.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcComparatorPlatform;

public class WtcpProfileInfo implements IWtcpReceivable
{

	
	public static final WtcComparatorPlatform COMPARATOR = new WtcComparatorPlatform()
	{
		public int compare(Object first, Object second)
		{
			// Lowercasing both names puts "alpha" before "Beta"; a plain compareTo would put
			// "Beta" first because uppercase letters sort before lowercase ones.
			return ((WtcpProfileInfo)first).name.toLowerCase()
				.compareTo(((WtcpProfileInfo)second).name.toLowerCase());
		}
	};
	
	public String id;
	public String name;

	
	public WtcpProfileInfo(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public WtcpProfileInfo(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.id = inputStream.readString().trim();
		this.name = inputStream.readString().trim();
	}

        public String toString()
	{
		return this.name;
	}
	
}
