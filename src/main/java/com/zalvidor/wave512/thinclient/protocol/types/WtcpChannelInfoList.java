package com.zalvidor.wave512.thinclient.protocol.types;

/**
 * List of WtcpChannelInfo elements.
 */
public class WtcpChannelInfoList extends WtcpList {
	/**
	 * Creates an empty <code>WtcpChannelInfoList</code>.
	 */
	public WtcpChannelInfoList() {
		super(WtcpChannelInfo.class);
	}
}
