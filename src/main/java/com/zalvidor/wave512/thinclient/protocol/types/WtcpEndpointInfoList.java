package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * List of WtcpEndpointInfo elements, as an endpoint lookup reply carries them: a 16-bit count,
 * then the endpoints. Read from the stream but never written back to it.
 */
public class WtcpEndpointInfoList extends WtcpList implements IWtcpReceivable {
	/**
	 * Creates an empty <code>WtcpEndpointInfoList</code>.
	 */
	public WtcpEndpointInfoList() {
		super(WtcpEndpointInfo.class);
	}

	/**
	 * Creates a <code>WtcpEndpointInfoList</code> that will read from the given
	 * <code>IWtcMemoryStream</code>.
	 *
	 * @param inputStream Data stream containing the lookup reply's endpoints.
	 */
	public WtcpEndpointInfoList(IWtcMemoryStream inputStream) {
		this();
		loadNetworkToHostOrder(inputStream);
	}

	/* Implements <code>IWtcpReceivable</code>. */
	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
		short count = inputStream.readInt16();

		for (int i = 0; i < count; i++) {
			addElement(new WtcpEndpointInfo(inputStream));
		}
	}
}
