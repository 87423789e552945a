/*
 * Thrown by Message.from when a header carries an unsupported protocol version.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;

public class MessageParsingException extends IOException {

    public MessageParsingException(String message) {
        super(message);
    }
}
