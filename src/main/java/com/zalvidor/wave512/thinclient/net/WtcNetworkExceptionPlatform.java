package com.zalvidor.wave512.thinclient.net;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

public class WtcNetworkExceptionPlatform extends IOException {

	/**
	 * A checked Exception rather than an IOException, so none of the helper checks here ever match
	 * it. The message is kept in its own field.
	 */
	public static class WtcCertHostnameException extends Exception	{
		public final String message;

	    public WtcCertHostnameException(String message) {
	        this.message = message;
	    }
		@Override
		public String getMessage() {
			return message;
		}	
	}
	
	public static class WtcCertChainException extends Exception {
		public final String message;

	    public WtcCertChainException(String message) {
	        this.message = message;
	    }
	    
		@Override
		public String getMessage() {
			return message;
		}
	}

	public static class WtcNetworkUnreachableException extends WtcNetworkExceptionPlatform {
		private static final long	serialVersionUID	= -5749677690136934889L;

		public WtcNetworkUnreachableException(WtcInetSocketAddressPlatform address,
				Exception innerException) {
			super(address, innerException);
		}

		public WtcNetworkUnreachableException(WtcUri uri, Exception innerException) {
			super(uri, translate(innerException));
		}

		public static Exception translate(final Exception exception) {
			if (exception instanceof ConnectException) {
			}
			return exception;
		}

	}

	public static class WtcNetworkUnknownHostException extends WtcNetworkExceptionPlatform {
		private static final long	serialVersionUID	= -4791427279849143246L;

		public WtcNetworkUnknownHostException(WtcInetSocketAddressPlatform address,
				Exception innerException) {
			super(address, innerException);
		}

		public WtcNetworkUnknownHostException(WtcUri uri, Exception innerException) {
			super(uri, innerException);
		}

	}

	private static final long					serialVersionUID	= 786021788411188364L;
    private static final String					TAG									= WtcLog.TAG(WtcNetworkExceptionPlatform.class);

	/**
	 * Only an unknown host or a socket timeout, including WtcSocketTimeoutException, returns true.
	 * Unreachable errors and all others return false.
	 */
	public static boolean mayTryNextServer(final Exception exception) {
		boolean result = false;
		result |= exception instanceof WtcNetworkUnknownHostException;
		result |= exception instanceof SocketTimeoutException;
		return result;
	}

	/**
	 * A null exception simply gives false.
	 */
	protected static boolean isIOException(final Throwable exception) {
		return exception != null && exception instanceof IOException;
	}

	protected static boolean isSocketException(final Throwable exception) {

		return exception != null && exception instanceof SocketException;
	}

	/**
	 * @param exception
	 * @return true if the exception was caused because the system could not
	 *         resolve the host name
	 */
	public static boolean isUnknownHostException(final Exception exception) {
		boolean result = false;
		if (isIOException(exception)) {
			final String logMessage = exception.getClass().getName().toLowerCase();
			// The class name must match exactly, ignoring case, so subclasses of
			// UnknownHostException are not recognized.
			boolean found = logMessage.equals("java.net.unknownhostexception");
			result |= found;
			found = logMessage.equals("net.rim.device.cldc.io.dns.dnsexception");
			result |= found;
		}
		return result;
	}
	
	
	/**
	 * @param exception
	 * @return true if the exception was caused because host name is not verifiable
	 */
	public static boolean isHostnameNotVerified(final Exception exception) {
		boolean result = false;
		final String pattern = "hostname <.*?> was not verified";
	
		if (isIOException(exception)) {
			String logMessage = exception.getMessage();
			if (logMessage != null) {
				logMessage = logMessage.toLowerCase();
				// Pattern.matches needs the whole lowercased message to match. "Hostname <a.b> was
				// not verified" passes, but any text before or after it fails.
				boolean found = Pattern.matches(pattern, logMessage);
				result |= found;
			}
		}
		return result;
	}

	/**
	 * @param exception
	 * @return true if the exception was caused because host unreachable
	 */
	public static boolean isUnreachable(final Exception exception) {
		boolean result = false;
		if (isSocketException(exception)) {
			// Any ConnectException counts whatever its message. Other SocketExceptions count only
			// through the substrings below, and other IOExceptions never count.
			if (exception instanceof ConnectException) {
				result = true;
			} else {
				String logMessage = exception.getMessage();
				if (logMessage != null) {
					logMessage = logMessage.toLowerCase();
					boolean found = logMessage.contains("no route to host");
					result |= found;
					found = logMessage.contains("network unreachable");
					result |= found;
					found = logMessage.contains("network is unreachable");
					result |= found;
				}
			}
		}
		return result;
	}

	public static boolean isApnError(final Throwable exception) {
		boolean result = false;
		if (isIOException(exception)) {
			final String message = exception.getMessage();
			if (message != null) {
				// Matched as a substring of the lowercased message, and a null message gives
				// false.
				if (message.toLowerCase().contains("apn is not specified")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * @param exception
	 * @return true if the exception indicates that the connection was closed by
	 *         the remote peer.
	 */
	public static boolean isRemoteConnectionClosed(final SocketException exception) {
		boolean result = false;
		WtcLog.warn(TAG, "isRemoteConnectionClosed(...)");
		// The exception must not be null. Its cause is only logged and never changes the result.
		final Throwable cause = exception.getCause();
		if (null != cause) {
			WtcLog.info(TAG, "isRemoteConnectionClosed: cause=" + cause, cause,
					WtcLog.LOG_CATEGORIES.CONNECTING);
		}
		String message = exception.getMessage();
		boolean found = message != null;
		if (found) {
			message = message.toLowerCase();
			found = message.contains("connection reset by peer");
		}

		result |= found;
		return result;
	}

	/**
	 * @param exception
	 * @return true if the exception indicates that the connection was closed by
	 *         the local device.
	 */
	public static boolean isLocalConnectionClosed(final SocketException exception) {
		boolean result = false;
		WtcLog.warn(TAG, "isLocalConnectionClosed(...)");
		final Throwable cause = exception.getCause();
		if (null != cause) {
			WtcLog.info(TAG, "isLocalConnectionClosed: cause=" + cause, cause,
					WtcLog.LOG_CATEGORIES.CONNECTING);
		}
		String message = exception.getMessage();
		if (message != null) {
			message = message.toLowerCase();
			// A "network is unreachable" message also satisfies isUnreachable, so both checks can
			// be true for one exception.
			result |= message.contains("connection timed out") ||
					  message.contains("network is unreachable");
		}
		return result;
	}

	/**
	 * Constructs a WtcNetworkException with the specified InetSocketAddress and Exception.
	 * <p>
	 * Note: Protected as This class is not intended to be instantiated directly.
	 * 
	 * @param address
	 *            the InetSocketAddress
	 * @param innerException
	 *            the Exception.
	 */
	protected WtcNetworkExceptionPlatform(final WtcInetSocketAddressPlatform address, final Exception innerException) {
		// No message or cause is passed to IOException, so getMessage() and getCause() return
		// null. The details live only in address and innerException.
		super();
		this.address = address;
		this.innerException = innerException;
	}

	/**
	 * Constructs a WtcNetworkException with the address of the specified uri and Exception.
	 * 
	 * @param uri
	 *            the uri whose host and port give the address
	 * @param innerException
	 *            the Exception.
	 */
	public WtcNetworkExceptionPlatform(final WtcUri uri, final Exception innerException) {
		this(toWtcInetSocketAddress(uri), innerException);
	}

	/**
	 * Converts the uri to an instance of a WtcInetSocketAddress.
	 * 
	 * @param uri
	 *            the uri to convert.
	 * @return an instance of WtcInetSocketAddress.
	 */
	protected static WtcInetSocketAddressPlatform toWtcInetSocketAddress(final WtcUri uri) {
		int port = uri.getPort();
		// The scheme comparison is case sensitive. A missing port becomes 80 for http, 443 for
		// https and 0 otherwise.
		if (port == -1) {
			if ("http".equals(uri.getScheme())) {
				port = 80;
			} else if ("https".equals(uri.getScheme())) {
				port = 443;
			} else {
				port = 0;
			}
		}
		return new WtcInetSocketAddressPlatform(uri.getHost(), port);
	}

	/**
	 * The address to which the connection or DNS lookup failed.
	 */
	public final WtcInetSocketAddressPlatform	address;

	/**
	 * The underlying cause of the network exception.
	 */
	public final Exception						innerException;

	/**
	 * @return a string representation of this exception.
	 */
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		// Does not call super.toString(), so the class name is absent, as in "{address=host:443,
		// innerException=...}".
		buffer.append('{').append("address=").append(address);

		buffer.append(", innerException=").append(innerException).append('}');
		return buffer.toString();
	}
}
