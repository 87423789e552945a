/*
 * Holds the client's checked exceptions; the nested subclass reports an unsupported audio codec
 * and keeps its number in a public final field.
 */
package com.zalvidor.wave512.thinclient.client;

/**
 * Contains all Wtc Client Exceptions.
 */
public class WtcClientException extends Exception {
  protected WtcClientException() {}

  public static class WtcClientUnsupportedCodecException extends WtcClientException {

    public final int audioCodec;

    public WtcClientUnsupportedCodecException(int audioCodec) {
      this.audioCodec = audioCodec;
    }
  }
}
