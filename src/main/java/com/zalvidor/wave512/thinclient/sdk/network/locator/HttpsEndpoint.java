package com.zalvidor.wave512.thinclient.sdk.network.locator;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;

import dagger.Lazy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Abstract base class for endpoints using the https protocol.
 */
abstract class HttpsEndpoint<T> {

  /**
   * Lazy, so the client is created on the first request rather than at construction.
   */
  private final Lazy<OkHttpClient> okHttpClient;

  /**
   * Return value if validation of the response data failed.
   */
  static final int VALIDATION_ERROR = -1;

  HttpsEndpoint(Lazy<OkHttpClient> okHttpClient) {
    this.okHttpClient = okHttpClient;
  }

  /**
   * Performs a https query against the sever at the provided url and parameters using the
   * supplied request type. Redirect response codes (301, 302, 307) cause the request
   * to be reissued to the location provided in the response "location" header.
   *
   * @param url the url path to send the request to
   * @param requestType the request type
   * @param params query parameters, if applicable
   * @return the parsed response
   * @throws IOException in case of socket communication errors
   * @throws ResponseValidationException in case of improperly formatted responses
   */
  T getResponse(String url, RequestType requestType, Map<String, String> params) throws IOException,
      ResponseValidationException {
    // The response is closed when this block exits, so parseResponse and handleHttpResponseCode
    // must finish reading the body stream before returning.
    try (Response response = getCall(url, requestType, params).execute()) {
      int responseCode = response.code();
      switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
          ResponseBody body = response.body();
          if (body != null) {
            return parseResponse(body.byteStream());
          } else {
            throw new IOException("HTTP response 200 but no body");
          }
        // The same verb and params are resent. The location goes through getCall again, so it gets
        // the https conversion and transformUri like the original URL.
        case 301:
        case 302:
        case 307:
          String redirectLocation = response.header("location");
          if (redirectLocation != null) {
            return getResponse(redirectLocation, requestType, params);
          } else {
            throw new IOException("Missing \"location\" redirect header. HTTP response code "
                + response.code());
          }
        default:
          // A missing body is passed as an empty stream, so subclasses never receive null.
          ResponseBody defaultBody = response.body();
          return handleHttpResponseCode(url, requestType, params,
              defaultBody != null ? defaultBody.byteStream() : new ByteArrayInputStream(new byte[0]),
              response.code());
      }
    } catch (RuntimeException e) {
      // Runtime failures from the client or the parsers, such as a NumberFormatException, reach
      // callers as IOException.
      throw new IOException(e);
    }
  }

  /**
   * Called when an unknown http response code is given in response to a request. Subclasses
   * should override this method to provide additional handling (e.g., retry a failed request)
   * of the error code, otherwise an {@link IOException} is thrown with unhandled.
   *
   * @param requestUrl the url that was attempted to be queried
   * @param requestType the request type, POST or GET
   * @param params the query parameters sent with the initial request
   * @param inputStream the response message received from the server
   * @param responseCode the HTTP response code
   * @return The type T derived from the parsed {@code inputStream}
   * @throws ResponseValidationException if there are problems parsing the response
   * @throws IOException on socket communication issues
   */
  T handleHttpResponseCode(String requestUrl, RequestType requestType, Map<String, String> params,
      InputStream inputStream, int responseCode) throws ResponseValidationException, IOException {
    throw new IOException("Unhandled HTTP response code: " + responseCode);
  }

  /**
   * Transforms the provided {@link Uri}.
   */
  abstract Uri transformUri(Uri originalUri);

  /**
   * Parse the response from a successful call.
   *
   * @param inputStream The InputStream representing the response message.
   * @return a parsed response object.
   */
  abstract T parseResponse(InputStream inputStream) throws ResponseValidationException, IOException;

  /**
   * Supported HTTP request verbs for a given endpoint.
   */
  enum RequestType {
    // HTTP POST parameters are stored in the request body.
    POST,
    // HTTP GET parameters are appended to the end of the URL.
    GET
  }

  /**
   * Order matters: force https first, then let the subclass adjust the path, and only then append
   * GET params.
   */
  private Call getCall(String url, RequestType requestType, Map<String, String> params) {
    Uri uri = transformUri(convertUrlToHttps(url));

    if (requestType == RequestType.GET) {

      // Append the params to the end of the URL if they aren't already
      // supplied. This assumes that request parameters are not supplied in
      // both the URL and request body.
      Uri.Builder uriBuilder = uri.buildUpon();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // A key already in the URL keeps its URL value. For example, "?action=x" with params
        // action=getproxy still sends action=x.
        if (uri.getQueryParameter(entry.getKey()) == null) {
          uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      uri = uriBuilder.build();
    }

    Request.Builder requestBuilder = new Request.Builder().url(uri.toString());

    if (requestType == RequestType.POST) {
      final FormBody.Builder postFormBuilder = new FormBody.Builder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        postFormBuilder.add(entry.getKey(), entry.getValue());
      }
      requestBuilder.post(postFormBuilder.build());
    }

    Log.d("Getting connection to %s", uri.toString());
    Call call = okHttpClient.get().newCall(requestBuilder.build());
    return call;
  }

  private Uri convertUrlToHttps(String url) {
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    if ((uri.getScheme() != null) && (uri.getAuthority() != null)
        && (!"https".equals(uri.getScheme()))) {
      builder.scheme("https");
    } else if ((uri.getScheme() == null) || (uri.getAuthority() == null)) {
      // Uri parsing puts all of the "address" in scheme if we start without scheme and forward
      // slashes. Adding a scheme fixes that.
      uri = Uri.parse("https://" + url);
      builder = uri.buildUpon();
    }
    return builder.build();
  }
}
