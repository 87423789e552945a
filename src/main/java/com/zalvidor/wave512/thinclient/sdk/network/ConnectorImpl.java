/*
 * connect() starts one daemon thread that runs attempt(). attempt() first gets the proxy list from
 * findProxies(), then tries each address through open(), which builds a plain TCP socket and
 * layers TLS over it. Locator error codes and exception causes are turned into a Reason code
 * before the listener hears of a failure. cancel() runs on another thread and works through the
 * shared cancelled flag and socket field, which the connector thread checks between steps.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorEndpoint;
import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorProxyInfo;
import com.zalvidor.wave512.thinclient.sdk.network.locator.ResponseValidationException;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okio.Okio;

/**
 * One connection attempt, on a thread of its own. A server address with the "wtcp" scheme
 * (wtcp://host[:port], port 4502 by default) names the proxy itself; any other address is a proxy
 * locator, asked over https for the proxies to use. The proxies are tried in the order given,
 * Address1 then Address2 of each, with a TCP connect and TLS handshake bounded by
 * {@link ConnectionManager#CONNECTION_TIMEOUT}; the first that succeeds is handed to the
 * listener. The TLS peer must hold a certificate valid for the host name connected to. A cancelled
 * attempt reports nothing.
 */
class ConnectorImpl implements Connector {

    private final ConnectorListener listener;
    private final String serverAddress;
    private final LocatorEndpoint locatorEndpoint;
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Both are written by cancel() or the connector thread and read by the other, hence volatile.
     * socket always holds the socket being opened at that moment, so cancel() can close it.
     */
    private volatile boolean cancelled;
    private volatile Socket socket;
    /**
     * Guarded by this object's monitor. A non-null value means connect() has already run, which is
     * how a second call is refused.
     */
    private Thread thread;

    ConnectorImpl(ConnectorListener listener, String serverAddress, LocatorEndpoint locatorEndpoint,
                  SSLSocketFactory sslSocketFactory) {
        this.listener = listener;
        this.serverAddress = serverAddress;
        this.locatorEndpoint = locatorEndpoint;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public synchronized void connect() {
        if (thread != null) {
            throw new IllegalStateException("connect() may only be called once");
        }
        thread = new Thread(this::attempt, "WtcpConnector");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Closing the socket makes a blocked connect or handshake in open() throw. The loop then
        // logs it as a failed address and stops at its next cancelled check.
        IOUtils.closeQuietly(socket);
        Thread thread;
        synchronized (this) {
            thread = this.thread;
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void attempt() {
        List<LocatorProxyInfo> proxies;
        try {
            proxies = findProxies();
        } catch (ResponseValidationException e) {
            final ConnectionManager.Reason.Code code;
            // Only these two locator codes get their own reason; every other locator error code is
            // reported as generic failure.
            if (e.getErrorCode() == LocatorEndpoint.PROXY_LOCATOR_MAX_USERS) {
                code = ConnectionManager.Reason.Code.MAX_USERS;
            } else if (e.getErrorCode() == LocatorEndpoint.PROXY_LOCATOR_PROXY_NOT_FOUND) {
                code = ConnectionManager.Reason.Code.NO_PROXIES_AVAILABLE;
            } else {
                code = ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC;
            }
            reportError(code, e);
            return;
        } catch (IOException | RuntimeException e) {
            reportError(codeFor(e), e);
            return;
        }

        // A locator reply with no proxies is reported as no proxies available rather than as a
        // connection failure.
        if (proxies.isEmpty()) {
            reportError(ConnectionManager.Reason.Code.NO_PROXIES_AVAILABLE, null);
            return;
        }

        Exception lastError = null;
        for (LocatorProxyInfo proxy : proxies) {
            // Address1 is always tried. Address2 is tried only when it is non-empty and its port
            // is above zero. The addresses stay unresolved here, so the host name reaches open()
            // unchanged.
            List<InetSocketAddress> addresses = new ArrayList<>(2);
            addresses.add(InetSocketAddress.createUnresolved(proxy.getAddress1(), proxy.getPort1()));
            if (proxy.getAddress2() != null && !proxy.getAddress2().isEmpty() && proxy.getPort2() > 0) {
                addresses.add(InetSocketAddress.createUnresolved(proxy.getAddress2(), proxy.getPort2()));
            }
            for (InetSocketAddress address : addresses) {
                if (cancelled) {
                    return;
                }
                try {
                    SSLSocket sslSocket = open(address.getHostString(), address.getPort());
                    // A cancel can land just after the handshake finishes. In that case the new
                    // socket is closed instead of being handed to the listener.
                    if (cancelled) {
                        IOUtils.closeQuietly(sslSocket);
                        return;
                    }
                    Log.i("Connected to proxy " + address);
                    listener.onConnected(sslSocket, Okio.source(sslSocket), Okio.sink(sslSocket));
                    return;
                } catch (IOException | RuntimeException e) {
                    Log.w(e, "Failed to connect to proxy " + address);
                    lastError = e;
                }
            }
        }
        // Only the error from the last address tried decides the reported code.
        reportError(codeFor(lastError), lastError);
    }

    private List<LocatorProxyInfo> findProxies() throws IOException, ResponseValidationException {
        Uri uri = Uri.parse(serverAddress);
        if (LocatorProxyInfo.URI_SCHEME_WTCP.equalsIgnoreCase(uri.getScheme())) {
            LocatorProxyInfo proxy = LocatorProxyInfo.from(serverAddress);
            if (proxy.getAddress1() == null || proxy.getAddress1().isEmpty()) {
                throw new UnknownHostException("No host in " + serverAddress);
            }
            return Collections.singletonList(proxy);
        }
        return locatorEndpoint.getProxyAddresses(serverAddress);
    }

    private SSLSocket open(String host, int port) throws IOException {
        Socket plainSocket = new Socket();
        // Stored before connect() blocks, so that cancel() can close the socket during the TCP
        // connect.
        socket = plainSocket;
        try {
            int timeout = (int) ConnectionManager.CONNECTION_TIMEOUT;
            plainSocket.connect(new InetSocketAddress(host, port), timeout);
            // With autoClose set to true, closing the TLS socket also closes the plain socket
            // beneath it.
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(plainSocket, host, port, true);
            socket = sslSocket;
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            // The same timeout that bounds the connect also bounds the handshake reads.
            sslSocket.setSoTimeout(timeout);
            sslSocket.startHandshake();
            // Once connected, reads block until data arrives; staleness is detected above this
            sslSocket.setSoTimeout(0);
            return sslSocket;
        } catch (IOException | RuntimeException e) {
            // This closes whichever socket is current: the plain one if wrapping never happened,
            // otherwise the TLS one together with the socket it wraps.
            IOUtils.closeQuietly(socket);
            throw e;
        }
    }

    private void reportError(ConnectionManager.Reason.Code code, Exception e) {
        if (cancelled) {
            return;
        }
        listener.onConnectionError(new ConnectionManagerImpl.ReasonImpl(code, e));
    }

    /**
     * Looks through the causes too: the locator wraps some failures in an IOException.
     */
    private static ConnectionManager.Reason.Code codeFor(Throwable error) {
        // The first matching link in the cause chain wins. For example, an IOException whose cause
        // is a SocketTimeoutException gives CONNECTION_TIMEOUT. A null error, or a chain with no
        // match, gives the generic code.
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return ConnectionManager.Reason.Code.UNKNOWN_HOST;
            } else if (t instanceof SocketTimeoutException) {
                return ConnectionManager.Reason.Code.CONNECTION_TIMEOUT;
            } else if (t instanceof SSLException || t instanceof GeneralSecurityException) {
                return ConnectionManager.Reason.Code.SECURE_CONNECTION_FAILED;
            }
        }
        return ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC;
    }
}
