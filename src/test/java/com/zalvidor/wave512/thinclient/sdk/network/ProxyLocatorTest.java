/*
 * Exercises LocatorEndpoint, and the connector built by Connector.Factory, against a locator
 * played by an OkHttp interceptor, so no network is used. Each interceptor records the requested
 * URL in requests and answers with a fixed status and XML body. The tests check the URLs asked
 * for, the parsed proxy list, the fallback path after a 403, and which connection reason each
 * reply ends in. locator() builds such a client; connectThroughLocator() runs a full connect and
 * waits for the error it reports.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorEndpoint;
import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorProxyInfo;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Sink;
import okio.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The proxy locator: its https query, its XML reply, and its error codes as connection reasons.
 * The locator server is played by an OkHttp interceptor that answers every call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyLocatorTest {

    /**
     * Filled by the interceptors in request order, so index 0 is the first query and index 1 the
     * retry.
     */
    private final List<HttpUrl> requests = new ArrayList<>();

    @Test
    public void replyListsTheProxies() throws Exception {
        String reply = "<ServerResponse Error=\"0\"><Proxy ServerID=\"s1\" ProxyIndex=\"0\""
                + " Address1=\"proxy1.example\" Port1=\"4502\" Address2=\"proxy2.example\" Port2=\"4503\""
                + " WsPort=\"443\" SoftwareVersionCheckURL=\"\"/></ServerResponse>";

        // Given a bare host, the endpoint still builds an https URL on the primary path with
        // action=getproxy and requires=WTCPv2.
        List<LocatorProxyInfo> proxies = new LocatorEndpoint(() -> locator(200, reply))
                .getProxyAddresses("server.example");

        HttpUrl request = requests.get(0);
        assertEquals("https", request.scheme());
        assertEquals("/waveapi/proxy_locator.asp", request.encodedPath());
        assertEquals("getproxy", request.queryParameter("action"));
        assertEquals("WTCPv2", request.queryParameter("requires"));
        // One Proxy element yields one entry, carrying both address and port pairs.
        assertEquals(1, proxies.size());
        assertEquals("proxy1.example", proxies.get(0).getAddress1());
        assertEquals(4502, proxies.get(0).getPort1());
        assertEquals("proxy2.example", proxies.get(0).getAddress2());
        assertEquals(4503, proxies.get(0).getPort2());
    }

    @Test
    public void forbiddenLocatorPathFallsBackToTheBackupPath() throws Exception {
        String reply = "<ServerResponse Error=\"0\"><Proxy Address1=\"p.example\" Port1=\"4502\"/></ServerResponse>";
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.add(chain.request().url());
            // Only the primary /waveapi/ path is refused, and any other path gets the reply, so
            // the second recorded request shows where the fallback goes.
            int code = chain.request().url().encodedPath().startsWith("/waveapi/") ? 403 : 200;
            return response(chain.request(), code, reply);
        }).build();

        // Here the server address already carries the https scheme.
        List<LocatorProxyInfo> proxies = new LocatorEndpoint(() -> client).getProxyAddresses("https://server.example");

        assertEquals("/wave/_locator/proxy_locator.asp", requests.get(1).encodedPath());
        assertEquals("p.example", proxies.get(0).getAddress1());
    }

    @Test
    public void locatorErrorCodesBecomeConnectionReasons() throws Exception {
        // An Error attribute of 4 maps to MAX_USERS and 2 maps to NO_PROXIES_AVAILABLE; a reply
        // with an unexpected root element falls to the generic failure.
        assertEquals(ConnectionManager.Reason.Code.MAX_USERS, connectThroughLocator("<ServerResponse Error=\"4\"><Proxy/></ServerResponse>"));
        assertEquals(ConnectionManager.Reason.Code.NO_PROXIES_AVAILABLE, connectThroughLocator("<ServerResponse Error=\"2\"><Proxy/></ServerResponse>"));
        assertEquals(ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC, connectThroughLocator("<Unexpected Error=\"0\"/>"));
    }

    private ConnectionManager.Reason.Code connectThroughLocator(String reply) throws InterruptedException {
        // Holds the single error this helper returns.
        BlockingQueue<ConnectionManager.Reason> errors = new ArrayBlockingQueue<>(1);
        OkHttpClient client = locator(200, reply);
        // The connector gets the default SSL socket factory and a supplier of the scripted client;
        // only its error callback matters here.
        Connector connector = new Connector.Factory((SSLSocketFactory) SSLSocketFactory.getDefault(), () -> client)
                .createConnector(new Connector.ConnectorListener() {
                    @Override
                    public void onConnected(Closeable socket, Source in, Sink out) {
                    }

                    @Override
                    public void onConnectionError(ConnectionManager.Reason reason) {
                        errors.add(reason);
                    }
                }, "server.example");
        connector.connect();
        // Waits up to 10 s, as the error may come from another thread; a null result fails the
        // assertion below.
        ConnectionManager.Reason reason = errors.poll(10, TimeUnit.SECONDS);
        assertTrue("no connection error reported", reason != null);
        return reason.getCode();
    }

    private OkHttpClient locator(int code, String reply) {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.add(chain.request().url());
            return response(chain.request(), code, reply);
        }).build();
    }

    private static Response response(okhttp3.Request request, int code, String body) {
        // OkHttp's Response.Builder refuses a null message, so an empty one is set; the body is
        // typed text/xml.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(body, MediaType.get("text/xml"))).build();
    }
}
