package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.net.WtcNet;
import com.zalvidor.wave512.thinclient.net.WtcNetworkExceptionPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * WtcLocator
 */
public class WtcLocator
{
   private static final String TAG = WtcLog.TAG(WtcLocator.class);


   public static WtcLocatorResponse locate(WtcUri uriCloudLocator, WtcUri uriProxyLocator)
      throws
         IOException,
         WtcLocatorException.WtcLocatorResponseInvalidException,
         WtcLocatorException.WtcLocatorCloudErrorException, 
         WtcNetworkExceptionPlatform.WtcCertHostnameException, 
         WtcNetworkExceptionPlatform.WtcCertChainException
   {
      WtcLog.info(TAG, "+locate(" + uriProxyLocator + ", " + uriCloudLocator + ")", WtcLog.LOG_CATEGORIES.CONNECTING);

      WtcLocatorResponse responseLocatorCloud = null;
      if(uriCloudLocator != null)
      {
         try
         {
            responseLocatorCloud = WtcLocatorCloud.getCloudLocatorCredentials(uriCloudLocator);
         }
         catch(WtcNetworkExceptionPlatform.WtcCertChainException ex)
         {
            throw ex;
         }
         catch(WtcNetworkExceptionPlatform.WtcCertHostnameException ex)
         {
            throw ex;
         }
         // A null cloud response becomes a cloud error with code 93, and a response whose
         // isCloudOK is false becomes a cloud error carrying its own error code.
         if(responseLocatorCloud == null)
         {
            throw new WtcLocatorException.WtcLocatorCloudErrorException(93);
         }
         if(responseLocatorCloud.isCloudOK() == false)
         {
            throw new WtcLocatorException.WtcLocatorCloudErrorException(responseLocatorCloud.errorCode);
         }

         // When a cloud URI is given, the caller's proxy URI is ignored and replaced with one
         // built from the cloud server.
         uriProxyLocator = WtcLocatorProxy.createLocatorUri(responseLocatorCloud.cloudServer, "packageCode", null);
      }

      try
      {
         Element xmlDoc;
         try
         {
            xmlDoc = WtcNet.makeRequestXml(uriProxyLocator, false);
         }
         catch(WtcNetworkExceptionPlatform.WtcCertChainException ex)
         {
            throw ex;
         }
         catch(WtcNetworkExceptionPlatform.WtcCertHostnameException ex)
         {
            throw ex;
         }
         // A null document is reported as an invalid response rather than returned.
         if(xmlDoc == null)
         {
            throw new WtcLocatorException.WtcLocatorResponseInvalidException("WtcNet.makeRequestXml(..) returned null Node", xmlDoc);
         }

         // Cloud data is included only when the cloud step ran.
         if(responseLocatorCloud != null)
         {
            WtcLog.debug(TAG, "  returning cloud and proxy data", WtcLog.LOG_CATEGORIES.CONNECTING);
            return new WtcLocatorResponse(xmlDoc, responseLocatorCloud);
         }
         else
         {
            WtcLog.debug(TAG, "  returning proxy data", WtcLog.LOG_CATEGORIES.CONNECTING);
            return new WtcLocatorResponse(xmlDoc);
         }
      }
      finally
      {
         WtcLog.info(TAG, "-locate()");
      }
   }


   protected static WtcUri verifyQuery(WtcUri uri, String key, long defaultValue)
   {
      return verifyQuery(uri, key, String.valueOf(defaultValue));
   }


   protected static WtcUri verifyQuery(WtcUri uri, String key, String defaultValue)
   {
      // Returns the URI unchanged when the key already has a non-empty value; otherwise it builds
      // a new one with the default appended, so key "k" with default 5 adds k=5.
      String queryParameter = uri.getQueryParameter(key);
      if(WtcString.isNullOrEmpty(queryParameter))
      {
         WtcUri.Builder builder = uri.buildUpon();
         builder.appendQueryParameter(key, defaultValue);
         uri = builder.build();
      }
      return uri;
   }


   public static String getUriPath(String path, String defaultLocatorPath)
   {
      WtcLog.info(TAG, "path: '" + path + "'", WtcLog.LOG_CATEGORIES.CONNECTING);

      if (path != null)
      {
         StringBuilder ret = new StringBuilder(path);
         // With default "/locator", "/a" becomes "/a/locator", "/a/" becomes "/a/locator" by
         // dropping the default's first character, and "/a/locator" stays as it is; substring(1)
         // then yields "a/locator". A null path is returned unchanged.
         if (!path.endsWith(defaultLocatorPath))
         {
            if (path.endsWith("/"))
            {
               ret.append(defaultLocatorPath.substring(1));
            }
            else
            {
               ret.append(defaultLocatorPath);
            }
         }
         path = ret.substring(1);
      }
      return path;
   }


   protected static String prependRequestProtocol(String uriString)
   {
      if(WtcString.isNullOrEmpty(uriString) == true)
      {
         throw new IllegalArgumentException("uriString cannot be null or empty");
      }

      if(isServerProtocolString(uriString) == false)
      {
         // default is https
         uriString = "https://" + uriString;
      }
      return uriString;
   }


   public static boolean isServerProtocolString( String server)
   {
      return
         server != null &&
         (server.toLowerCase().startsWith("wtcp://") ||
         server.toLowerCase().startsWith("https://"));
   }

}
