/*
 * Holds an anchor record as four integer wrappers (a 32-bit value, an 8-bit type and two 16-bit
 * counts) that are either built from plain ints or filled by reading a memory stream. Stream
 * loading reads the fields in a fixed order, and toString prints them back in that same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpAnchorInfo implements IWtcpReceivable {


	/**
	 *
	 * Ctor, defaults to anchor type 1
	 */
	public WtcpAnchorInfo() {
		// Delegates with value 0, type 1, before 10 and after 10000.
		this(0,
			 1,
			 10,
			 10000);
	}

    /**
     * constructor
     * @param anchorValue			anchor value
     * @param anchorType			anchor type
     * @param before 				before
     * @param after 				after
     */
    public WtcpAnchorInfo(int anchorValue, int anchorType, int before, int after) {

        this.anchorValue    = new WtcInt32(anchorValue);
    	this.anchorType	    = new WtcInt8	(anchorType);
        this.before  		= new WtcInt16	(before );
    	this.after   		= new WtcInt16	(after  );	
    }

    /**
     *	Generate a WtcpAnchorInfo object from a memory stream
     * @param memoryStream
     */
    public WtcpAnchorInfo(IWtcMemoryStream memoryStream) {

        // All four fields stay null until this load assigns them.
        loadNetworkToHostOrder(memoryStream);
    }


    
    @Override
	public void loadNetworkToHostOrder(IWtcMemoryStream memoryStream ) {

        // The read order value, type, before, after consumes the stream sequentially, so
        // reordering these calls would misread every field after the change.
        anchorValue = new WtcInt32(memoryStream.readInt32());
        anchorType  = new WtcInt8(memoryStream.readInt8());
        before			= new WtcInt16(memoryStream.readInt16());
        after			= new WtcInt16(memoryStream.readInt16());

    }

    @Override
    public String toString() {

    	StringBuffer sb =  new StringBuffer("WtcpAnchorInfo=[");

    	sb.append("anchorValue=").append(anchorValue).append(", ");
    	sb.append("anchorType=").append(anchorType).append(", ");
    	sb.append("before=").append(before).append(", ");
    	sb.append("after=").append(after).append("]");

    	return sb.toString();

    }

    public WtcInt32 anchorValue;

    public WtcInt8 anchorType;
    
    public WtcInt16 before;
    public WtcInt16 after;

}
