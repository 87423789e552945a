package com.zalvidor.wave512.thinclient;

/**
 * Base exception for client errors.
 */
public class WtcClientException
extends Exception
  {
    /**
     * Protected, so only subclasses such as the codec exception can be created.
     */
    protected WtcClientException(){}

    /** Thrown when an audio codec is not supported. */
    public static class WtcClientUnsupportedCodecException extends WtcClientException
    {
        /**
         * The codec value that was rejected, kept for the handler.
         */
        public final int audioCodec;

        public WtcClientUnsupportedCodecException(final int audioCodec)
        {
            this.audioCodec = audioCodec;
        }
    }
    
  }
