/*
 * Describes a connection attempt to a server address that reports its outcome through
 * ConnectorListener: onConnected hands over the socket with its okio streams, onConnectionError
 * gives a ConnectionManager.Reason. The Factory builds a ConnectorImpl per call, sharing one
 * SSLSocketFactory and a Lazy OkHttpClient while giving each connector a new LocatorEndpoint.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorEndpoint;

import dagger.Lazy;

import java.io.Closeable;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

import okio.Sink;
import okio.Source;

public interface Connector {

    interface ConnectorListener {
        void onConnected(Closeable socket, Source in, Sink out);
        void onConnectionError(ConnectionManager.Reason reason);
    }

    class Factory {
        private final SSLSocketFactory sslSocketFactory;
        /**
         * Dagger's Lazy defers building the client until its first get().
         */
        private final Lazy<OkHttpClient> okHttpClient;

        public Factory(SSLSocketFactory sslSocketFactory, Lazy<OkHttpClient> okHttpClient) {
            this.sslSocketFactory = sslSocketFactory;
            this.okHttpClient = okHttpClient;
        }

        public Connector createConnector(ConnectorListener listener, String serverAddress) {
            return new ConnectorImpl(
                    listener,
                    serverAddress,
                    new LocatorEndpoint(okHttpClient),
                    sslSocketFactory
            );
        }
    }

    void connect();
    void cancel();
}
