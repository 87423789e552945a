/*
 * Holds the connection data for one proxy, built either from a Proxy element of a locator XML
 * response or from a plain URL. from(Element) requires non-empty Address1 and Port1 attributes and
 * reads the rest leniently: missing text attributes become empty strings and unparseable numbers
 * become -1. from(String) fills only address1 and port1, using 4502 when the URL gives no port, so
 * its other fields stay null or 0. The private constructor leaves both factories as the only way
 * to build an instance, and no setters change it afterwards.
 */
package com.zalvidor.wave512.thinclient.sdk.network.locator;

import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;

import org.w3c.dom.Element;

/**
 * Responsible for caching the data of a Proxy node from a proxy locator response that typically
 * looks like this:
 * <pre>{@code
 * <ServerResponse Error="0">
 *   <Proxy ServerID="..." ProxyIndex="0" Address1="..." Port1="4502" Address2="..."
 *   Port2="4502" WsPort="443" SoftwareVersionCheckURL="..."/>
 * </ServerResponse>
 * }</pre>
 * or like this in the case of error:
 * {@code
 * <ServerResponse Error="4">
 *   <Proxy/>
 * </ServerResponse>
 * }
 */
public class LocatorProxyInfo {

  /**
   * Attribute names read from the Proxy element.
   */
  private static final String NAME_WS_PORT = "WsPort";
  private static final String NAME_ADDRESS_2 = "Address2";
  private static final String NAME_PORT_2 = "Port2";
  private static final String NAME_ADDRESS_1 = "Address1";
  private static final String NAME_PORT_1 = "Port1";
  private static final String NAME_PROXY_INDEX = "ProxyIndex";
  private static final String NAME_SERVER_ID = "ServerID";
  private static final String NAME_SOFTWARE_VERSION_CHECK_URL = "SoftwareVersionCheckURL";

  public static final String URI_SCHEME_WTCP = "wtcp";

  /**
   * Used by from(String) when the URL has no port.
   */
  public static final int PORT_DEFAULT = 4502;

  /**
   * An empty string when the element lacks ServerID; null when built from a URL.
   */
  private String serverId;

  private int proxyIndex;

  private String address1;
  private int port1;

  private String address2;
  private int port2;

  private int wsPort;

  private String softwareVersionCheckURL;

  private LocatorProxyInfo() { }

  public static LocatorProxyInfo from(Element proxyElement) throws ResponseValidationException {
    LocatorProxyInfo info = new LocatorProxyInfo();
    // Only presence and non-empty text are checked here, so Port1="abc" still passes and is later
    // stored as -1.
    if (!proxyElement.hasAttribute(NAME_ADDRESS_1)
        || proxyElement.getAttribute(NAME_ADDRESS_1).length() == 0) {
      throw new ResponseValidationException("Missing proxy address: " + proxyElement);
    } else if (!proxyElement.hasAttribute(NAME_PORT_1)
        || proxyElement.getAttribute(NAME_PORT_1).length() == 0) {
      throw new ResponseValidationException("Missing proxy port: " + proxyElement);
    }
    info.serverId = proxyElement.getAttribute(NAME_SERVER_ID);
    // An absent attribute is read as an empty string, which fails to parse and gives -1, as does
    // non-numeric text.
    info.proxyIndex = parseInt(proxyElement.getAttribute(NAME_PROXY_INDEX), -1);
    info.address1 = proxyElement.getAttribute(NAME_ADDRESS_1);
    info.port1 = parseInt(proxyElement.getAttribute(NAME_PORT_1), -1);
    info.address2 = proxyElement.getAttribute(NAME_ADDRESS_2);
    info.port2 = parseInt(proxyElement.getAttribute(NAME_PORT_2), -1);
    info.wsPort = parseInt(proxyElement.getAttribute(NAME_WS_PORT), -1);
    info.softwareVersionCheckURL = proxyElement.getAttribute(NAME_SOFTWARE_VERSION_CHECK_URL);
    return info;
  }

  /**
   * Utility factory method to create a LocatorProxyInfo based on the provided URL.
   *
   * @param url the URL to parse for address and port values
   * @return LocatorProxyInfo corresponding to {@code url}.
   */
  public static LocatorProxyInfo from(String url) {
    LocatorProxyInfo info = new LocatorProxyInfo();
    Uri uri = Uri.parse(url);
    info.address1 = uri.getHost();
    // A port of -1 marks a URL without an explicit port.
    if (uri.getPort() == -1) {
      info.port1 = PORT_DEFAULT;
    } else {
      info.port1 = uri.getPort();
    }
    return info;
  }

  /**
   * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so each of
   * these returns defaultValue.
   */
  private static int parseInt(String input, int defaultValue) {
    try {
      return Integer.parseInt(input);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public String getServerId() {
    return serverId;
  }

  public int getProxyIndex() {
    return proxyIndex;
  }

  public String getAddress1() {
    return address1;
  }

  public int getPort1() {
    return port1;
  }

  public String getAddress2() {
    return address2;
  }

  public int getPort2() {
    return port2;
  }

  public int getWsPort() {
    return wsPort;
  }

  public String getSoftwareVersionCheckURL() {
    return softwareVersionCheckURL;
  }

  @Override
  public String toString() {
    // Lists every field, including ones left null or 0 by from(String), for use in log output.
    return "LocatorProxyInfo{"
        + "serverId='" + serverId + '\''
        + ", proxyIndex=" + proxyIndex
        + ", address1='" + address1 + '\''
        + ", port1=" + port1
        + ", address2='" + address2 + '\''
        + ", port2=" + port2
        + ", wsPort=" + wsPort
        + ", softwareVersionCheckURL='" + softwareVersionCheckURL + '\''
        + '}';
  }
}
