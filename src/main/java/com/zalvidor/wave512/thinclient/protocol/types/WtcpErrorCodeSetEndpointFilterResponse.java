package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpErrorCodeSetEndpointFilterResponse extends WtcpErrorCode  {

    /**
     * Default constructor.
     */
	public WtcpErrorCodeSetEndpointFilterResponse() {}

    /**
     * Constructor that will read from the given <code>IWtcMemoryStream</code>.
     * 
     * @param inputStream Data stream containing client's data.
     */
	public WtcpErrorCodeSetEndpointFilterResponse(IWtcMemoryStream inputStream) {
		loadNetworkToHostOrder(inputStream);
	}

    /* Implements <code>IWtcpReceivable</code>; the sub error code is optional. */
    public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
    {
		// The base error code is read first, so the optional sub error code is the byte right
		// after it.
		super.loadNetworkToHostOrder(inputStream);
		
		int length = inputStream.getLength();
		int position = inputStream.getPosition();
		// The sub code is read only if unread bytes remain, so a response that ends after the base
		// code still parses. In that case subErrorCode is left unchanged.
		if(length > position) {
			this.subErrorCode = inputStream.readInt8();
			Log.d("loadNetworkToHostOrder - subErrorCode = " + this.subErrorCode);
		}
		else {
			Log.e("loadNetworkToHostOrder - no subErrorCode data");
		}
    }		
}
