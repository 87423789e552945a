/*
 * Exception with a fixed "Fake Disconnect Exception" message and a null first argument.
 */
package com.zalvidor.wave512.thinclient;

/**
 * WtcFakeDisconnectException
 */
public class WtcFakeDisconnectException extends WtcException
{
   public WtcFakeDisconnectException()
   {
      super(null, "Fake Disconnect Exception");
   }
}
