package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

import java.util.Enumeration;

/** The type sent to/received from the server corresponding to the address book. */
public class WtcpAddressBookInfoList extends WtcpList implements IWtcpReceivable
{
	private static WtcpAddressBookInfoList FAKE_ADDRESS_BOOK = null;
	
	/**
	 * @return a fake address book, used for debugging.
	 */
        public final static WtcpAddressBookInfoList getFakeAddressBook()
        {
        	// The list is built once and then shared, so every caller gets the same instance and
        	// sees changes made by the others.
        	if ( FAKE_ADDRESS_BOOK == null ) {
	    		FAKE_ADDRESS_BOOK = new WtcpAddressBookInfoList();
	    		java.util.Random rand = new java.util.Random();
	    		for ( int i = 0; i < 300; ++i ) {
				String id = String.valueOf(i);
				// First name length is 4..6 minus 0..1, giving 3..6. Last name length is 6..9
				// minus 0..2, giving 4..9.
				int lengthFirst = (rand.nextInt(3) + 4) - rand.nextInt(2);
				int lengthLast = (rand.nextInt(4) + 6) - rand.nextInt(3);
				String name = randomName(rand, lengthFirst, lengthLast).trim();
				// The type is one of "0" to "3", the range of the TYPE_ constants.
				String type = String.valueOf(rand.nextInt(4));
				// Phone numbers run from 555-222-1000 to 555-222-1299, one per entry.
				String phoneNumber = "555-222-" + String.valueOf(i + 1000);
				FAKE_ADDRESS_BOOK.addElement(new WtcpAddressBookInfo(id, name, type, phoneNumber));
			}
		}
		return FAKE_ADDRESS_BOOK;
	}

	private static String randomName(java.util.Random rand, int lengthFirst, int lengthLast)
	{
		final String allChars = "qwertyuiopasdfghjklzxcvbnm".toUpperCase().toLowerCase();
		final int dataLength = allChars.length();

		// The capacity covers the first name, one space and the last name.
		StringBuffer sb = new StringBuffer(lengthFirst + 1 + lengthLast);
		sb.append(String.valueOf(allChars.charAt(rand.nextInt(dataLength))).toUpperCase());
		for ( int i = 1; i < lengthFirst; ++i )
			sb.append(allChars.charAt(rand.nextInt(dataLength)));
		sb.append(' ');
		sb.append(String.valueOf(allChars.charAt(rand.nextInt(dataLength))).toUpperCase());
		for ( int i = 1; i < lengthLast; ++i )
			sb.append(allChars.charAt(rand.nextInt(dataLength)));
    
		String name = sb.toString();
		return name;
	}

	/**
	 * Creates a new {@link WtcpList} that will actually contain a type of 
	 * {@link WtcpAddressBookInfo}.
	 */
	public WtcpAddressBookInfoList()
	{
		super(WtcpAddressBookInfo.class);
	}

	/**
	 * Creates a new list and loads its elements from the supplied stream.
	 * @param inputStream the stream.
	 */	
	public WtcpAddressBookInfoList(IWtcMemoryStream inputStream)
	{
		this();
		loadNetworkToHostOrder(inputStream);
	}

        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		// The count is a signed 16-bit value. If it is negative the loop does nothing. Entries are
		// appended to any that are already present.
		short count = inputStream.readInt16();
		for ( int i = 0; i < count; ++i ) { 
			WtcpAddressBookInfo ab = new WtcpAddressBookInfo(inputStream);
			addElement(ab);
		}
	}

	/**
	 * @return a representation of this list.
	 */
        public String toString()
        {
            Enumeration elements = elements();
	    StringBuffer sb = new StringBuffer();
	    sb.append('[');
	    while ( elements.hasMoreElements() ) {
	        WtcpAddressBookInfo element = (WtcpAddressBookInfo)elements.nextElement();
	        sb.append(element);
	        // Commas go only between elements, with none after the last one.
	        if ( elements.hasMoreElements() )
	    	    sb.append(',');	
	    }
	    sb.append(']');
	    return sb.toString();
	}

}
