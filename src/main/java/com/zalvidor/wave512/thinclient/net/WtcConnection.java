package com.zalvidor.wave512.thinclient.net;

import java.io.IOException;
import java.io.InputStream;

public abstract class WtcConnection {
	/**
	 * Standard HTTP status codes, of which 301, 302 and 307 are redirects.
	 */
	public static final int HTTP_OK = 200;
    public static final int HTTP_MOVED_PERM = 301;
    public static final int HTTP_FOUND = 302;
    public static final int HTTP_MOVED_TEMP = 307;

    /**
     * This is 15 seconds. WtcHttpsConnectionPlatform applies it on every open, truncated to whole
     * seconds and reused as the read timeout.
     */
    private static final int	defaultConnectTimeout	= 15000; // millisecond

    /**
	 * @return the default connect timeout (in millisecond).
	 */
	public static int	getDefaultConnectTimeout() {
		return defaultConnectTimeout;
	}

	public abstract InputStream	openInputStream()	throws IOException;

	public abstract void close()	throws IOException;

	/**
	 * Set the connect timeout
	 * <p>
	 * Sets a specified timeout value, in milliseconds, to be used when opening
	 * a communications link to the resource referenced by this URLConnection.
	 * If the timeout expires before the connection can be established, a
	 * java.net.SocketTimeoutException raised. A timeout of zero is interpreted
	 * as an infinite timeout.
	 * 
	 * @param timeout
	 *            - an int that specifies the connect timeout value in
	 *            milliseconds
	 * @throws IllegalArgumentException
	 *             if the timeout parameter is negative
	 */
	public abstract void setConnectTimeout(final int timeout)
			throws IllegalArgumentException;
}
