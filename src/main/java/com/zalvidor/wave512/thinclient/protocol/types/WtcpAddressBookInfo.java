package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * Contains information about an entry in the address book.
 */
public class WtcpAddressBookInfo implements IWtcpReceivable
{
	/** An unknown entry type. */
	public final static int TYPE_UNKNOWN = 0;
	/** An entry that represents a Wave user. */
	public final static int TYPE_WAVE = 1;
	/** An entry that represents a radio. */
	public final static int TYPE_RADIO = 2;
	/** An entry that represents a phone. */
        public final static int TYPE_PHONE = 3;
	
	/** A lowercase, unique identifier for this entry.  Could be the username for a wave user or 
	 * could be the phone number for a phone contact. */
	public String username;
	/** The user name as displayed to the user. */
	public String displayName;
	/** The phone number associated with the user. */
	public String phoneNumber;
	/** Specifies the type of address book entry. */
	public String type;
		
	/**
	 * @param username a mac address or phone number.
	 * @param displayName the user's display name.
	 * @param type the type of address book entry.
	 * @param phoneNumber the phoned number or other contact info.
	 */
	public WtcpAddressBookInfo(String username, String displayName, String type, String phoneNumber)
	{
		// Username and phone number are lowercased so that equality, which uses the username,
		// ignores case. Neither argument may be null.
		this.username = username.toLowerCase();
		this.displayName = displayName;
		this.type = type;
		this.phoneNumber = phoneNumber.toLowerCase();
	}

	/**
	 * Creates a new receiver from the input stream.
	 * @param inputStream the stream
	 */
	public WtcpAddressBookInfo(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}

        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		// The field order must match the wire order: username, display name, type, phone number.
		// Each is trimmed, and username and phone number are lowercased as in the other
		// constructor.
		this.username = inputStream.readString().trim().toLowerCase();
		this.displayName = inputStream.readString().trim();
		this.type = inputStream.readString().trim();
	    	this.phoneNumber = inputStream.readString().trim().toLowerCase();
	}
        
        public boolean equals(Object o)
	{
            // Equality rests on the username alone, so entries that differ only in display name,
            // type or phone number are equal.
            return o != null && o instanceof WtcpAddressBookInfo ? this.username.equals(((WtcpAddressBookInfo)o).username) : false;
        }

        public String toString()
	{  return new StringBuffer()
	        .append('(')
	        .append("id=").append(WtcString.quote(this.username))
	        .append(", displayName=").append(WtcString.quote(this.displayName))
	        .append(", type=").append(WtcString.quote(this.type))
		.append(", phoneNumber=").append(WtcString.quote(this.phoneNumber))
	        .append(')').toString();
        }

}
