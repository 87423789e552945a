package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the proxy connection and the locator's OkHttp client. Certificates are checked
 * by {@link #getTrustManager()}: the chain must lead to the platform's trust store (on a plain JVM
 * the store the run names with javax.net.ssl.trustStore), and a certificate that its OCSP responder
 * reports as revoked is refused. Sockets made for a host name also check that the certificate names
 * that host. Cipher suites are those of the wrapped platform factory.
 */
public class WaveSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory platformFactory;
    private final X509TrustManager trustManager;
    private final SSLSocketFactory socketFactory;

    public WaveSSLSocketFactory(SSLSocketFactory platformFactory) {
        this.platformFactory = platformFactory;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platformTrustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (platformTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager in " + Arrays.toString(factory.getTrustManagers()));
            }
            this.trustManager = new RevocationCheckingTrustManager(platformTrustManager);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trustManager }, null);
            this.socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /**
     * The trust manager the sockets of this factory check server certificates with.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return platformFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return platformFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verifyingHost(socketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return verifyingHost(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return verifyingHost(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return socketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return socketFactory.createSocket(address, port, localAddress, localPort);
    }

    /**
     * The handshake then fails unless the server certificate names the host the socket was made
     * for.
     */
    private static Socket verifyingHost(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
        }
        return socket;
    }

    /**
     * Checks the chain with the platform trust manager (which, for a socket or engine, also checks
     * the host name when endpoint identification is on), then asks the OCSP responders named in
     * the chain. Only a revoked certificate is refused; a chain without OCSP information, or a
     * responder that cannot be reached, is accepted on the platform's verdict.
     */
    private static final class RevocationCheckingTrustManager extends X509ExtendedTrustManager {
        private final X509TrustManager platformTrustManager;
        private final OCSPChecker ocspChecker = new OCSPChecker();

        RevocationCheckingTrustManager(X509TrustManager platformTrustManager) {
            this.platformTrustManager = platformTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            if (platformTrustManager instanceof X509ExtendedTrustManager) {
                ((X509ExtendedTrustManager) platformTrustManager).checkClientTrusted(chain, authType, socket);
            } else {
                platformTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            if (platformTrustManager instanceof X509ExtendedTrustManager) {
                ((X509ExtendedTrustManager) platformTrustManager).checkClientTrusted(chain, authType, engine);
            } else {
                platformTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(chain, authType);
            checkRevocation(chain);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            if (platformTrustManager instanceof X509ExtendedTrustManager) {
                ((X509ExtendedTrustManager) platformTrustManager).checkServerTrusted(chain, authType, socket);
            } else {
                platformTrustManager.checkServerTrusted(chain, authType);
            }
            checkRevocation(chain);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            if (platformTrustManager instanceof X509ExtendedTrustManager) {
                ((X509ExtendedTrustManager) platformTrustManager).checkServerTrusted(chain, authType, engine);
            } else {
                platformTrustManager.checkServerTrusted(chain, authType);
            }
            checkRevocation(chain);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }

        private void checkRevocation(X509Certificate[] chain) throws CertificateException {
            OCSPChecker.Response status = ocspChecker.getCertificateRevocationStatus(Arrays.asList(chain));
            Log.d("OCSP status of the server certificate: " + status);
            if (status == OCSPChecker.Response.INVALID) {
                throw new CertificateException("Server certificate revoked or its OCSP response is invalid");
            }
        }
    }
}
