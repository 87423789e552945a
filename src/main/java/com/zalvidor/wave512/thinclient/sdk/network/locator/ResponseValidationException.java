package com.zalvidor.wave512.thinclient.sdk.network.locator;

/**
 * A locator reply that could not be used: not XML, not the expected root node, or a
 * ServerResponse whose "Error" attribute is not 0. The error code is the locator's own code (e.g.
 * {@link LocatorEndpoint#PROXY_LOCATOR_MAX_USERS}), or {@link HttpsEndpoint#VALIDATION_ERROR} when
 * the reply itself was malformed.
 */
public class ResponseValidationException extends Exception {

    private final int errorCode;

    public ResponseValidationException(String message) {
        this(message, HttpsEndpoint.VALIDATION_ERROR);
    }

    public ResponseValidationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ResponseValidationException(Throwable cause) {
        super(cause);
        this.errorCode = HttpsEndpoint.VALIDATION_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
