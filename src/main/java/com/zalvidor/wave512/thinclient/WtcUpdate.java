/*
 * Asks a version-check service about the client package and turns its XML reply into a record of
 * whether a newer or forced build exists, with fields fixed at construction. checkForUpdate builds
 * the request URI from the proxy's check URL plus package code, version and a random nonce. It
 * then fetches and validates the ServerResponse document and hands its single SoftwareVersionInfo
 * node to the constructor. The constructor compares the advertised version with the client's to
 * set the required and available flags, which the getters only read. Failures surface as
 * WtcUpdateException, or as WtcUpdateErrorException when the server reports a nonzero error code.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.net.WtcNet;
import com.zalvidor.wave512.thinclient.net.WtcNetworkExceptionPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.net.WtcUriPlatform;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcVersionString;

import java.io.IOException;
import java.security.SecureRandom;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WtcUpdate {
	private static final String TAG = WtcLog.TAG(WtcUpdate.class);

	/**
	 * Carries the request URI and an optional wrapped cause; uri is null when built from a message
	 * alone.
	 */
	public static class WtcUpdateException extends Exception {
		public final WtcUri uri;
		public final Exception innerException;
		/**
		 * Leaves the message null; the subclass below supplies its detail through its own toString
		 * instead.
		 */
		protected WtcUpdateException(WtcUri uri) {
			this.uri = uri;
			this.innerException = null;
		}
		public WtcUpdateException(String message) {
			this(null, message, null);
		}
		public WtcUpdateException(WtcUri uri, String message) {
			this(uri, message, null);
		}
		public WtcUpdateException(WtcUri uri, String message, Exception innerException) {
			super(message);
			this.uri = uri;
			this.innerException = innerException;
		}
	}
	
	/**
	 * Thrown when the server answers with a nonzero Error attribute, keeping the package code that
	 * was asked about and the numeric code.
	 */
	public static class WtcUpdateErrorException extends WtcUpdateException {
		public final String clientPackageCode;
		public final int errorCode;
		public WtcUpdateErrorException(WtcUri uri, String clientPackageCode, int errorCode) {
			super(uri);
			this.clientPackageCode = clientPackageCode;
			this.errorCode = errorCode;
		}
		@Override
		public String toString() {
			return "WtcUpdateErrorException [" + "clientPackageCode=\"" + this.clientPackageCode + "\", errorCode=" + WtcLocatorErrorCodes.toString(this.errorCode) + "]";
		}
	}
	
	protected final WtcVersionString updateVersion;
	protected final WtcUri updateUri;
	protected final boolean updateRequired;
	protected final boolean updateAvailable;
	
	/**
	 * Expects the node to carry CurrVersion, InstallLocationURI and ForceSoftwareUpdate; if one is
	 * absent, getNamedItem yields null and the getNodeValue call on it throws
	 * NullPointerException.
	 */
	protected WtcUpdate(Node softwareVersionInfoNode, WtcVersionString clientVersion) throws WtcUpdateException {
		// set update members
		NamedNodeMap attributes = softwareVersionInfoNode.getAttributes();
		if (attributes == null) { throw new WtcUpdateException("SoftwareVersionInfo node has no attributes"); }
		String attrCurrVersion = attributes.getNamedItem("CurrVersion").getNodeValue();
		String attrInstallLocationURI = attributes.getNamedItem("InstallLocationURI").getNodeValue();
		String attrForceSoftwareUpdate = attributes.getNamedItem("ForceSoftwareUpdate").getNodeValue();
		this.updateVersion = new WtcVersionString(attrCurrVersion);
		this.updateUri = WtcUriPlatform.parse(attrInstallLocationURI);
		// Forcing needs the flag to be exactly "Y" and the versions to differ, so it also applies
		// to an older build: server 2.0, client 2.1, flag "Y" gives required true.
		this.updateRequired = attrForceSoftwareUpdate.equals("Y") && !this.updateVersion.equals(clientVersion);
		// A forced build always counts as available; server 2.1, client 2.0, flag "N" gives
		// available true and required false.
		this.updateAvailable = this.updateVersion.greaterThan(clientVersion) || this.updateRequired;
	}
	
	public WtcVersionString getVersion() { return this.updateVersion; }
	public WtcUri getUri() { return this.updateUri; }
	public boolean isRequired() { return this.updateRequired; }
	public boolean isAvailable() { return this.updateAvailable; }

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("updateAvailable=").append(this.updateAvailable);
		sb.append(",");
		sb.append("updateRequired=").append(this.updateRequired);
		sb.append(",");
		sb.append("updateVersion=").append(this.updateVersion);
		sb.append(",");
		sb.append("updateUri=\"").append(this.updateUri).append("\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The proxy supplies the base check URL and must not be null; every exit, normal or thrown, is
	 * logged by the finally block.
	 */
	public static WtcUpdate checkForUpdate(WtcProxyInfo proxy, String clientPackageCode, WtcVersionString clientVersion) throws IOException, WtcUpdateException, WtcNetworkExceptionPlatform.WtcCertHostnameException, WtcNetworkExceptionPlatform.WtcCertChainException {
    	WtcLog.info(TAG, "+checkForUpdate(proxy=" + proxy + ", clientPackageCode=\"" + clientPackageCode + "\", clientVersion=" + clientVersion + ")", WtcLog.LOG_CATEGORIES.DATA);
		WtcUri uriUpdate;
		try {
			// build url
			uriUpdate = WtcUriPlatform.parse(proxy.getSoftwareVersionCheckURL());
			WtcUri.Builder builder = uriUpdate.buildUpon();
			builder.appendQueryParameter("pc", clientPackageCode);
			builder.appendQueryParameter("ver", clientVersion.toString());
			uriUpdate = builder.build();
			// append XML verification nonce query parameter
			uriUpdate = WtcLocator.verifyQuery(uriUpdate, "nonce", new SecureRandom().nextLong());
			// post request and parse response as an XML document
			Element xmlDoc;
			// Certificate exceptions are rethrown unchanged so callers can tell them apart, an
			// invalid response is wrapped with the URI, and other IOExceptions propagate as they
			// are.
			try { xmlDoc = WtcNet.makeRequestXml(uriUpdate, false); }
			catch (WtcLocatorException.WtcLocatorResponseInvalidException ex) { throw new WtcUpdateException(uriUpdate, "makeRequestXml", ex); }
			catch (WtcNetworkExceptionPlatform.WtcCertChainException ex) { throw ex; }
			catch (WtcNetworkExceptionPlatform.WtcCertHostnameException ex) { throw ex; }
			if (xmlDoc == null) { throw new WtcUpdateException(uriUpdate, "XML response not valid"); }
			// check that root node exists, and that it has the correct name
			if (!xmlDoc.getTagName().equals("ServerResponse")) { throw new WtcUpdateException(uriUpdate, "XML root node name is not \"ServerResponse\""); }
			// fetch error code
			String error = xmlDoc.getAttribute("Error");
			// DOM getAttribute returns an empty string for a missing attribute, so absent and
			// empty are both rejected here.
			if (WtcString.isNullOrEmpty(error)) { throw new WtcUpdateException(uriUpdate, "ServerResponse node has no \"Error\" attribute"); }
			// A non-numeric value makes parseInt throw NumberFormatException, which is unchecked
			// and not wrapped.
			int errorCode = Integer.parseInt(error);
			// Zero means success; any other code stops the check before the version node is read.
			if (errorCode != 0) { throw new WtcUpdateErrorException(uriUpdate, clientPackageCode, errorCode); }
	        // check that exactly one software version info. node exists
	        NodeList sviNodes = xmlDoc.getElementsByTagName("SoftwareVersionInfo");
	        // getElementsByTagName searches all descendants, not only direct children.
	        if (sviNodes == null) { throw new WtcUpdateException(uriUpdate, "ServerResponse node has no \"SoftwareVersionInfo\" child node(s)"); }
	        // Zero matches also fail here, since an empty list has length 0.
	        if (sviNodes.getLength() != 1) { throw new WtcUpdateException(uriUpdate, "ServerResponse node \"SoftwareVersionInfo\" must only have one child node"); }
	        Node sviNode = sviNodes.item(0);
			return new WtcUpdate(sviNode, clientVersion);
		}
		finally { WtcLog.info(TAG, "-checkForUpdate(proxy=" + proxy + ", clientPackageCode=\"" + clientPackageCode + "\", clientVersion=" + clientVersion + ")", WtcLog.LOG_CATEGORIES.DATA); }
	}
}
