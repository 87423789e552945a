/*
 * Holds an ordered list of WtcInt32 values and converts it to and from a wire layout of a 16-bit
 * element count followed by one 32-bit integer per element. Reading and writing use the same
 * layout, so a list written by dumpHostToNetworkOrder can be read back through the stream
 * constructor. The equals method compares two lists element by element.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;

/**
 * Describes an ordered list-type collection of <code>WtcInt32</code> values
 * that is <code>IWtcpSendable</code> and <code>IWtcpReceivable</code>.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class WtcpInt32List extends WtcpList implements IWtcpSendable, IWtcpReceivable {
	/**
	 * Creates an empty <code>WtcpInt32List</code>.
	 */
	public WtcpInt32List() {
		super(WtcInt32.class);
	}

	/**
	 * Creates a <code>WtcpInt32List</code> that will read from the given
	 * <code>IWtcMemoryStream</code>.
	 * 
	 * @param inputStream Data stream containing client's data.
	 */
	public WtcpInt32List(IWtcMemoryStream inputStream) {
		this();
		loadNetworkToHostOrder(inputStream);
	}

	/* Implements <code>IWtcpReceivable</code>. */
	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
		// The count is read as a signed short, so a value of zero or below makes the loop run no
		// times and leaves the list empty.
		short count = inputStream.readInt16();

		for (int i = 0; i < count; i++) {
			// Each element takes the next four bytes in turn, so the list order matches the wire
			// order.
			addElement(WtcInt32.valueOf(inputStream.readInt32(), true));
		}
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if(obj instanceof WtcpInt32List) {
			int mySize = this.size();
			WtcpInt32List other = (WtcpInt32List)obj;
			int otherSize = other.size();
			if(mySize == otherSize) {
				int ii = 0;
				for(; ii<mySize; ii++) {
					WtcInt32 myElm = (WtcInt32)this.elementAt(ii);
					WtcInt32 otherElm = (WtcInt32)other.elementAt(ii);
					if(!myElm.equals(otherElm))
						break;
				}
				// The loop stops at the first unequal pair, so ii reaches mySize only when every
				// pair matched. For example, for [1,2] against [1,3] the loop breaks at ii=1, and
				// the result stays false. Two empty lists compare equal.
				if(ii == mySize) result = true;
			}
		}
		Log.i("equals: result="+result);
		return result;
	}

    /* Implements <code>IWtcpSendable</code>. */
    public void dumpHostToNetworkOrder(IWtcMemoryStream outputStream)
    {
        // The count is written first, as loadNetworkToHostOrder expects it before the elements.
        outputStream.writeInt16((short)size());

        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            outputStream.writeInt32(((WtcInt32)elements.nextElement()).value);
        }
    }

}
