package com.zalvidor.wave512.thinclient.protocol.types;

/**
 * Defines the various types of anchors used in WTCP. 
 */
public interface WtcpAnchorInfoTypes {
	
	/** Specifies that anchoring is from row index. */ 
	public static final int ROW_INDEX            = 1;
	/** Specifies that anchoring is from a percentage. */ 
	public static final int PERCENT        		 = 2;
	/** Specifies that anchoring is from a page. */ 
	public static final int PAGE        		 = 3;
	/** Specifies that anchoring is from a start character. */ 
	public static final int START_CHAR        	 = 4;
	/** Specifies that anchoring is from an offset. */ 
	public static final int OFFSET        		 = 5;
	
}
