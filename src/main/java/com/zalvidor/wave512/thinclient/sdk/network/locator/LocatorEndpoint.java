package com.zalvidor.wave512.thinclient.sdk.network.locator;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import dagger.Lazy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Responsible for locating proxies that the thin client is able to use for WTCP and WebSockets
 * communication with the cloud.
 */
public class LocatorEndpoint extends HttpsEndpoint<List<LocatorProxyInfo>> {

  private static final String NAME_SERVER_RESPONSE = "ServerResponse";
  private static final String NAME_PROXY = "Proxy";
  private static final String NAME_ERROR = "Error";

  /**
   * Default Wave locator path.
   */
  private static final String DEFAULT_WAVE_LOCATOR_PATH = "waveapi/proxy_locator.asp";

  /**
   * Backup locator path, tried when the default path is refused with 403 Forbidden.
   */
  private static final String BACKUP_WAVE_LOCATOR_PATH = "wave/_locator/proxy_locator.asp";

  /**
   * "Error" attribute value of a successful locator response.
   */
  private static final int PROXY_LOCATOR_OK = 0;

  /**
   * Error value returned by the "Error" attribute of the ServerResponse node
   * when the maximum number of users is reached.
   */
  public static final int PROXY_LOCATOR_MAX_USERS = 4;

  /**
   * Error value returned by the "Error" attribute of the ServerResponse node
   * when no proxy was found.
   */
  public static final int PROXY_LOCATOR_PROXY_NOT_FOUND = 2;

  public LocatorEndpoint(Lazy<OkHttpClient> okHttpClient) {
    super(okHttpClient);
  }

  /**
   * Performs a https query against the sever at the provided url using the default parameters. If
   * a 403 Forbidden error is received, this method will automatically retry the request using the
   * backup locator path.
   *
   * @param url the url path to send the request to
   * @return the parsed response as a list of LocatorProxyInfo objects
   * @throws IOException in case of socket communication errors
   * @throws ResponseValidationException in case of improperly formatted responses
   */
  public List<LocatorProxyInfo> getProxyAddresses(String url)
      throws IOException, ResponseValidationException {
    Log.d("Getting proxy addresses (locator: " + url + ")");
    Map<String, String> params = new LinkedHashMap<>();
    params.put("action", "getproxy");
    params.put("requires", "WTCPv2");
    // The random nonce changes the query string on every call, so no cached response for an
    // earlier URL can match.
    params.put("nonce", String.valueOf(Math.random()));
    return getResponse(url, RequestType.GET, params);
  }

  @Override
  List<LocatorProxyInfo> handleHttpResponseCode(String requestUrl, RequestType requestType,
      Map<String, String> params, InputStream inputStream, int responseCode)
      throws ResponseValidationException, IOException {
    // requestUrl is the URL as the caller gave it, before transformUri added the default path. A
    // bare host therefore takes the append branch. A 403 on the backup path falls through to the
    // base handler, which throws, so there is only one retry.
    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
      if (!requestUrl.endsWith(BACKUP_WAVE_LOCATOR_PATH)) {
        if (requestUrl.endsWith(DEFAULT_WAVE_LOCATOR_PATH)) {
          // The default path was refused; swap it for the backup path.
          return getResponse(
              requestUrl.replace(DEFAULT_WAVE_LOCATOR_PATH, BACKUP_WAVE_LOCATOR_PATH),
              requestType, params);
        } else {
          // No locator path in the url; append the backup path.
          return getResponse(
              Uri.parse(requestUrl).buildUpon().appendEncodedPath(BACKUP_WAVE_LOCATOR_PATH)
                  .build().toString(),
              requestType, params);
        }
      }
    }
    return super.handleHttpResponseCode(requestUrl, requestType, params, inputStream,
        responseCode);
  }

  @Override
  List<LocatorProxyInfo> parseResponse(InputStream inputStream)
      throws ResponseValidationException, IOException {
    try {
      BufferedInputStream bis = new BufferedInputStream(inputStream);
      Log.v("Parsing locator response: %s", IOUtils.streamToString(bis));

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Reject DOCTYPE declarations so no external entities are resolved
      try {
        // This feature exists only on some parsers. Where it is unsupported, setFeature throws,
        // and entity references are left unexpanded instead.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
        factory.setExpandEntityReferences(false);
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document dom = builder.parse(bis);
      Element rootElement = dom.getDocumentElement();
      validateServerResponse(rootElement);
      // Matches Proxy elements at any depth. An error response never gets here because validation
      // throws first. A success response with no Proxy yields an empty list.
      NodeList children = rootElement.getElementsByTagName(NAME_PROXY);
      int listSize = children.getLength();
      List<LocatorProxyInfo> out = new ArrayList<>(listSize);
      for (int j = 0; j < listSize; j++) {
        Element proxyElement = (Element) children.item(j);
        out.add(LocatorProxyInfo.from(proxyElement));
      }
      return out;
    } catch (ParserConfigurationException | SAXException e) {
      // Parser failures become validation errors, while read failures stay IOException.
      throw new ResponseValidationException(e);
    }
  }

  /**
   * Verify that the root XML node of the locator response was as expected, and that the
   * {@link #NAME_ERROR} attribute of the root node was set to "0" to indicate a
   * successful response.
   *
   * @param rootElement the root node of locator XML response
   * @throws ResponseValidationException if rootElement was not as expected
   */
  private void validateServerResponse(Element rootElement) throws ResponseValidationException {
    if (!NAME_SERVER_RESPONSE.equals(rootElement.getTagName())) {
      throw new ResponseValidationException("XML root node name is not \""
          + NAME_SERVER_RESPONSE + "\": " + rootElement.getTagName(), VALIDATION_ERROR);
    } else if (!rootElement.hasAttribute(NAME_ERROR)) {
      throw new ResponseValidationException(
          "ServerResponse node has no \"Error\" attribute. ServerResponse: " + rootElement,
          VALIDATION_ERROR);
    }

    // A non-numeric Error value throws NumberFormatException, which getResponse turns into
    // IOException.
    int responseErrorCode = Integer.parseInt(rootElement.getAttribute(NAME_ERROR));

    if (responseErrorCode != PROXY_LOCATOR_OK) {
      // The locator's code is carried so callers can compare it with PROXY_LOCATOR_MAX_USERS (4)
      // or PROXY_LOCATOR_PROXY_NOT_FOUND (2).
      throw new ResponseValidationException("ServerResponse node has \"Error\" attribute: "
          + responseErrorCode, responseErrorCode);
    }
  }

  @Override
  Uri transformUri(Uri originalUri) {
    Uri.Builder uriBuilder = originalUri.buildUpon();
    String originalUriString = originalUri.toString();
    if (!originalUriString.contains(DEFAULT_WAVE_LOCATOR_PATH)
        && !originalUriString.contains(BACKUP_WAVE_LOCATOR_PATH)) {
      // If a locator path wasn't provided in the url provided, append the default.
      uriBuilder.appendEncodedPath(DEFAULT_WAVE_LOCATOR_PATH);
    }
    return uriBuilder.build();
  }
}
