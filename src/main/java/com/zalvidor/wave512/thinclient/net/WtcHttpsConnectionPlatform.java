package com.zalvidor.wave512.thinclient.net;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WSDKHostnameValidatingTrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class WtcHttpsConnectionPlatform extends WtcConnection {
	private static final String						TAG								= WtcLog.TAG(WtcHttpsConnectionPlatform.class);
	private static final int						DEFAULT_HTTPS_PORT				= 443;
	
	private HttpsURLConnection						connection;
	private URL										mURL;
	/**
	 * Captured once at class load, so later changes to the HttpsURLConnection defaults are not
	 * seen here.
	 */
	private static final HostnameVerifier			defaultHostnameVerifier			= HttpsURLConnection.getDefaultHostnameVerifier();
	private static final SSLSocketFactory			defaultSSLSocketFactory			= HttpsURLConnection.getDefaultSSLSocketFactory();

	/**
	 * @param uri
	 *            - Location
	 * @throws IOException
	 */
	public WtcHttpsConnectionPlatform(WtcUri uri) throws IOException {
		final String scheme = uri.getScheme();
		// Only https is accepted, ignoring case. A null or other scheme throws
		// IllegalArgumentException.
		if (!"https".equalsIgnoreCase(scheme)) {
			throw new IllegalArgumentException("uriLocator scheme must be either http, https");
		}
		mURL = new URL(uri.toString());
	}

	/**
	 * Either this or verifyConnectionHostname must run first, because the other methods use
	 * connection, which is null until then.
	 */
	public void openConnection() throws IOException {
		connection = (HttpsURLConnection) mURL.openConnection();
		connection.setInstanceFollowRedirects(true);
		// not needed SSLContext if use default SSLSocketFactory instance
		// use KeyManagerFactory & TrustManagerFactory if need Client Authentication

		// use the platform default SSL hostname verifier
		connection.setHostnameVerifier(defaultHostnameVerifier);

		// enhance the initialization for setSSLSocketFactory
		SSLSocketFactory socketFactory = null;
		try	{
			 TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			 // A null KeyStore makes the factory use the platform's default trusted certificates.
			 tmf.init((KeyStore)null);
			 SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			 sslContext.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
			 socketFactory = sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e)	{
			WtcLog.error(TAG, "Exception initializing SSLSocketFactory: e=" + e.getMessage());
		}
		
		// If the TLS 1.2 context could not be built, the factory captured at class load is used
		// instead, so the connection still opens.
		if (socketFactory != null)	{
			connection.setSSLSocketFactory(socketFactory);
		}
		else	{
			connection.setSSLSocketFactory(defaultSSLSocketFactory);
		}
		setConnectTimeout(getDefaultConnectTimeout());
	}
	
	/**
	 * opens a connection to verify hostname in cert matches the hostname in the WtcUri
	 * @throws IOException 
	 */
	public void verifyConnectionHostname() throws IOException {
		final String hostname = mURL.getHost();
		int port = DEFAULT_HTTPS_PORT;
		if (mURL.getPort() == -1) {
			port = DEFAULT_HTTPS_PORT;
		} else {
			port = mURL.getPort();
		}
		connection = (HttpsURLConnection) mURL.openConnection();
		connection.setInstanceFollowRedirects(true);
		// not needed SSLContext if use default SSLSocketFactory instance
		// use KeyManagerFactory & TrustManagerFactory if need Client Authentication

		// use the platform default SSL hostname verifier
		connection.setHostnameVerifier(defaultHostnameVerifier);

		// enhance the initialization for setSSLSocketFactory
		SSLSocketFactory socketFactory = null;
		try	{
			 TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			 tmf.init((KeyStore)null);
			 SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			 // Unlike openConnection, the trust manager gets the host and port of mURL, with 443
			 // when the URL has no port.
			 WSDKHostnameValidatingTrustManager mgr = new WSDKHostnameValidatingTrustManager(new WtcInetSocketAddressPlatform(hostname, port));
			 sslContext.init(null, new TrustManager[] {mgr}, new SecureRandom());
			 socketFactory = sslContext.getSocketFactory();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e)	{
			WtcLog.error(TAG, "Exception initializing SSLSocketFactory: e=" + e.getMessage());
		}
		
		if (socketFactory != null)	{
			connection.setSSLSocketFactory(socketFactory);
		}
		else	{
			connection.setSSLSocketFactory(defaultSSLSocketFactory);
		}
		setConnectTimeout(getDefaultConnectTimeout());
		// send the HTTP request
		openInputStream().close();
		// the response code doesn't matter just that we did the HTTP handshake
	}

	/**
	 * @return the InputStream from the WtcConnection
	 * @throws IOException
	 */
	@Override
	public InputStream	openInputStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * Returns null when the server sent no error response or no data.
	 */
	public InputStream  openErrorStream() throws IOException {
		return connection.getErrorStream();
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	public void	close() throws IOException {
	}

	/**
	 * Set the connect timeout
	 * @param timeout
	 */
	@Override
	public void setConnectTimeout(int timeout) throws IllegalArgumentException {
		WtcLog.info(TAG, "+setConnectTimeout(" + timeout + ")", WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.DATA);
		/*
		 * the timeout is expected in milliseconds and is truncated
		 * to whole seconds; the default is 15 seconds (15000ms)
		 * THe readtimeout is set to the same value
		 */
		double connectionSec = timeout/1000;
		// Integer division drops the remainder first, so only whole seconds remain. 15000 becomes
		// "15.0" and then 15000, and 1500 becomes 1000. 999 becomes 0, which means no timeout at
		// all. -1500 becomes -1000, which HttpsURLConnection rejects with
		// IllegalArgumentException.
		int connectTimeout = Integer.parseInt(Double.toString(connectionSec).substring(0, Double.toString(connectionSec).indexOf("."))) * 1000;
		connection.setConnectTimeout(connectTimeout);
		// The read timeout gets the same truncated value, so each blocking read may wait that long
		// too.
		connection.setReadTimeout(connectTimeout);
		WtcLog.info(TAG, "-setConnectTimeout(" + connectTimeout + ")");
	}
	
	public void setRequestMethod(String method) throws ProtocolException {
		connection.setRequestMethod(method);
	}
	
	public void setDoOutput(boolean newValue) {
		connection.setDoOutput(newValue);
	}
	
	public void setDoInput(boolean newValue) {
		connection.setDoInput(newValue);
	}
	
	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}
	
	public void connect() throws IOException {
		connection.connect();
	}
	
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}
	
	public String getResponseMessage() throws IOException {
		return connection.getResponseMessage();
	}
	
	public int getContentLength() {
		return connection.getContentLength();
	}
	
	public String getHeaderField(String key) {
		return connection.getHeaderField(key);
	}
}
