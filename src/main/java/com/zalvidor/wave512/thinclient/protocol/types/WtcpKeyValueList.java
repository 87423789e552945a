package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Describes a collection of <code>IWtcpSendable</code> and <code>IWtcpReceivable</code>
 * key-value pairs of standard Java <code>String</code> objects, stored in a
 * <code>HashMap</code>.
 */
public class WtcpKeyValueList extends HashMap<String, String> implements IWtcpSendable, IWtcpReceivable {
    /**
     * Creates an empty <code>WtcpKeyValueList</code>.
     */
    public WtcpKeyValueList() {
        super();
    }
	
	public WtcpKeyValueList(Map<String, String> keyValueMap) {
		super(keyValueMap);
	}	

    /**
     * Creates a <code>WtcpKeyValueList</code> that will read from the given
     * <code>IWtcMemoryStream</code>.
     * 
     * @param inputStream Data stream containing client's data.
     */
    public WtcpKeyValueList(IWtcMemoryStream inputStream)
    {
        // This constructor calls the synchronized loader on a map that starts empty.
        loadNetworkToHostOrder(inputStream);
    }
    
    /* Implements <code>IWtcpReceivable</code>; the count on the wire covers keys and values. */
    public synchronized void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
    {
        // The count on the wire is the number of strings, not pairs. A count of 6 means 3
        // key/value pairs.
        int length = inputStream.readInt16();
        // An odd count drops the unpaired string. For example, a count of 5 reads 2 pairs.
        int elementCount2 = length / 2;
        String key = null, value = null;

        for (int i = 0; i < elementCount2; i++) {
            // Keys and values are trimmed. If a key repeats, or repeats only after trimming, the
            // later value replaces the earlier one.
            key = inputStream.readString().trim();
            value = inputStream.readString().trim();
            
            put(key, value);
        }        
    }

    /* Implements <code>IWtcpSendable</code>. */
    public synchronized void dumpHostToNetworkOrder(IWtcMemoryStream outputStream)
    {
        String key;
    	int elementCount = size();

        // Each pair is two strings, so the count is doubled to match what loadNetworkToHostOrder
        // halves. Maps of 16384 or more pairs overflow the 16-bit count.
        outputStream.writeInt16((short)(elementCount * 2));
        // HashMap iteration order is unspecified, so the order of pairs on the wire can differ
        // between runs.
        Iterator keyIterator = keySet().iterator();
        while (keyIterator.hasNext()) {
            key = (String)keyIterator.next();
            outputStream.writeString((String)key);
            outputStream.writeString((String)get(key));
        }
    }

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return A string representation of this object.
	 */
	public synchronized String toString()
	{
        Iterator elements = keySet().iterator();
		StringBuffer result = new StringBuffer();
		
        String key;
        String value;
		result.append('{');
        while (elements.hasNext()) {
            key = (String)elements.next();
            value = (String)get(key);
			
			result.append('"').append(key).append('"').append(':').append('"').append(value).append('"');
			
			if (elements.hasNext()) {
				result.append(',');
			}
		}
		result.append('}');
		
		return result.toString();
    }	
}
