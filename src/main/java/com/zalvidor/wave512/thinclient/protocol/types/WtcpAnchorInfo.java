package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcInt8;

/**
 * Specifies the information for an anchor.
 */ 
public class WtcpAnchorInfo implements IWtcpReceivable {
	
	/** Specifies which anchor is being used.  Interpretation will depend on the anchorType (which
	 * is one of {@link WtcpAnchorInfoTypes}).
	 */
	public WtcInt32 anchorValue;
	/** Type of anchor. */
	public WtcInt8 anchorType;
	/** For N message before. */
	public WtcInt16 before;
	/** For N message after. */
	public WtcInt16 after;


	/**
	 * The defaults are anchor value 0 as a row index, with 10 messages before it and 10000 after
	 * it.
	 */
	public WtcpAnchorInfo() {
		this(0, WtcpAnchorInfoTypes.ROW_INDEX, 10, 10000);
	}
	
	/**
	 * Loads the information from the supplied stream.
	 * @param inputStream the stream.
	 */
	public WtcpAnchorInfo(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
	/**
	 * Creates new anchor information using the supplied values.
	 * @param anchorValueValue value of the anchor.
	 * @param anchorTypeValue type of the anchor.
	 * @param beforeValue how many messages before the anchor to include.
	 * @param afterValue how many messages after the anchor to include.
	 */
	public WtcpAnchorInfo(int anchorValueValue, int anchorTypeValue, int beforeValue, int afterValue) {
		// Each value is wrapped in the type that matches how it is read from the stream: 32, 8, 16
		// and 16 bits.
		anchorValue = new WtcInt32(anchorValueValue);
		anchorType = new WtcInt8(anchorTypeValue);
		before = new WtcInt16(beforeValue);
		after = new WtcInt16(afterValue);
	}

        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		// Wire order: anchor value, anchor type, before, then after. It must match the sender
		// field for field.
		this.anchorValue = new WtcInt32(inputStream.readInt32());
		this.anchorType = new WtcInt8(inputStream.readInt8());
		this.before = new WtcInt16(inputStream.readInt16());
		this.after = new WtcInt16(inputStream.readInt16());
	}

	/**
	 * @return a representation of the receiver.
	 */
        public String toString()
	{
        	return new StringBuffer("WtcpAnchorInfo=[")
		.append("anchorValue=").append(anchorValue)
		.append(", anchorType=").append(anchorType)
		.append(", before=").append(before)
		.append(", after=").append(after)
		.append("]").toString();
	}

}
