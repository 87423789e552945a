package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;

/**
 * Describes an ordered list-type collection of standard Java <code>String</code>
 * objects that is <code>IWtcpSendable</code> and <code>IWtcpReceivable</code>.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WtcpStringList extends WtcpList implements IWtcpSendable, IWtcpReceivable {
    /**
     * Creates an empty <code>WtcpStringList</code>.
     */
    public WtcpStringList() {
        super(String.class);
    }

    /**
     * Creates a <code>WtcpStringList</code> that will be initialized with the given
     * array of <code>String</code> objects.
     * 
     * @param array The array of <code>String</code> objects used to initialize
     *        this collection.
     */
    public WtcpStringList(String[] array) {
        super(String.class, array);
    }

    /**
     * Creates a <code>WtcpStringList</code> that will read from the given
     * <code>IWtcMemoryStream</code>.
     * 
     * @param inputStream Data stream containing client's data.
     */
    public WtcpStringList(IWtcMemoryStream inputStream) {
        this();
        // If the stream runs out partway through, the list keeps the strings read so far.
        try {
            loadNetworkToHostOrder(inputStream);
        } catch (IllegalArgumentException e) {
            // keep whatever was read before the stream ran out
        }
    }

    /* Implements <code>IWtcpReceivable</code>. */
    public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
        short count = inputStream.readInt16();

        for (int i = 0; i < count; i++) {
            // Strings are trimmed on read, so surrounding whitespace is not written back by
            // dumpHostToNetworkOrder.
            String tmp = inputStream.readString().trim();
            addElement(tmp);
        }
    }

    /* Implements <code>IWtcpSendable</code>. */
    public void dumpHostToNetworkOrder(IWtcMemoryStream outputStream) {
        // The size is cast to 16 bits, so lists of 32768 or more strings write a wrong count.
        outputStream.writeInt16((short) size());

        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            outputStream.writeString((String) elements.nextElement());
        }
    }

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return A string representation of this object.
	 */
	public String toString()
	{
        Enumeration elements = elements();
		StringBuilder builder = new StringBuilder();
		
        String element;
		builder.append('[');
        while (elements.hasMoreElements()) {
            element = (String)elements.nextElement();
			
			builder.append('"').append(element).append('"');
			
			if (elements.hasMoreElements()) {
				builder.append(',');
			}
		}
		builder.append(']');
		
		return builder.toString();
    }
    
    /* Returns the element following the first element that matches the key, ignoring case. */
    public String getValue(String key) {
        String value = null;
        String k = null;
    	Enumeration elements = elements();
        while (elements.hasMoreElements()) 
        {
            k = (String)elements.nextElement();
            // A match on the last element has no follower, so null is returned.
            if (elements.hasMoreElements() && k.equalsIgnoreCase(key))
            {
            	value = (String)elements.nextElement();
            	break;
            }
        }
        return value;
    }
    
}
