package com.zalvidor.wave512.thinclient.stack;

import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcThrowablePlatform;

/**
 * Represents the exceptions raised by the WTC stack in general and processing of protocol messages in particular
 * 
 * <pre>
 * .
 * |_WtcStackException
 *   |_WtcStackProxyLocateException
 *     |_WtcStackProxyLocateLocatorException
 *   |_WtcStackProxyConnectException
 *   |_WtcStackThreadException
 *     |_WtcStackThreadProcessReceivedMessagesException
 *     |_WtcStackThreadSendException
 *   |_WtcStackMessageRequestResponseTimeoutException
 *   |_WtcStackMessageReceiveException
 *     |_WtcStackMessageReceiveHeaderInvalidException
 *     |_WtcStackMessageReceiveOverflowException
 *     |_WtcStackMessageReceiveResponseUnexpectedException
 *     |_WtcStackMessageReceiveTypeUnknownException
 *     |_WtcStackMessageReceiveUnderflowException
 *   |_WtcStackSessionCloseException
 *   |_WtcStackUserProfilesEmptyException
 *   |_WtcStackRemoteDisconnectException
 * </pre>
 */
public class WtcStackException extends Exception {

    /**
     * serialVersionUID values are fixed per class. Changing one makes previously serialized
     * instances of that class fail to deserialize.
     */
    private static final long serialVersionUID = -5817927286364811188L;

    /**
     * Inner details of the exception
     */
    public final Throwable innerThrowable;

    /**
     * Ctor
     */
    protected WtcStackException() {
        // This leaves innerThrowable null. Subclass constructors that call no super constructor
        // end up here too, so their innerThrowable is always null.
        this(null);
    }

    /**
     * General, detailless stack exception; typically when wrapping another throwable
     * 
     * @param innerThrowable
     */
    protected WtcStackException(Throwable innerThrowable) {
        // The wrapped throwable is kept only in this field and is never passed to Exception's
        // constructor. So getCause() returns null, and printStackTrace() does not show it. Read
        // innerThrowable instead.
        this.innerThrowable = innerThrowable;
    }

    /**
     * Thrown when an exception occurs while using a proxy to connect to a locator as well as proxy authentication timeouts and failures
     */
    public static class WtcStackProxyLocateException extends WtcStackException {

        private static final long serialVersionUID = -8726861258264729352L;

        /**
         * Ctor
         * 
         * @param innerThrowable
         */
        protected WtcStackProxyLocateException(Throwable innerThrowable) {
            // Protected, so only subclasses and classes in this package create it. The locator
            // variant adds the locator that failed.
            super(innerThrowable);
        }

        /**
         * Ctor
         */
        @SuppressWarnings("unused")
        protected WtcStackProxyLocateException() {
            super();
        }

    }

    /**
     * Thrown when an exception occurs while opening a connection to a proxy as well as proxy authentication timeouts and failures
     */
    public static class WtcStackProxyConnectException extends WtcStackException {

        private static final long serialVersionUID = 7666409524855840032L;

        /**
         * The proxy to which we were attempting to connect
         */
        public final WtcInetSocketAddressPlatform proxy;

        /**
         * Ctor
         * 
         * @param proxy
         * @param innerThrowable
         */
        public WtcStackProxyConnectException(WtcInetSocketAddressPlatform proxy, Throwable innerThrowable) {
            // A null proxy is accepted and printed as "null" by StringBuffer.append(Object).
            super(innerThrowable);
            this.proxy = proxy;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            // Overriding Throwable.toString means the short class name replaces the fully
            // qualified one. No constructor supplies a detail message, so getMessage() is always
            // null, and the fields plus the inner stack trace make up the whole description.
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [proxy=").append(this.proxy)
                                     .append(", innerThrowable=").append(this.innerThrowable)
                                     .append(", stackTrace=").append(WtcThrowablePlatform.toStackTraceString(this.innerThrowable))
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when an exception occurs while accessing a proxy to locate an available host as well as proxy authentication timeouts and failures
     */
    public static class WtcStackProxyLocateLocatorException extends WtcStackProxyLocateException {

        private static final long serialVersionUID = -6208816106633309795L;

        /**
         * The locator which we failed to locate
         */
        public final WtcUri locator;

        /**
         * Ctor
         * 
         * @param locator
         * @param innerThrowable
         */
        public WtcStackProxyLocateLocatorException(WtcUri locator, Throwable innerThrowable) {
            // The locator goes in this subclass's field, while the throwable goes through the
            // parent chain into innerThrowable.
            super(innerThrowable);
            this.locator = locator;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            // Same layout as the proxy connect variant, with the locator in place of the proxy.
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [locator=").append(this.locator)
                                     .append(", innerThrowable=").append(this.innerThrowable)
                                     .append(", stackTrace=").append(WtcThrowablePlatform.toStackTraceString(this.innerThrowable))
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when an internal thread of the stack raised an exception
     *
     */
    public static class WtcStackThreadException extends WtcStackException {

        private static final long serialVersionUID = 4892213481531605691L;

        /**
         * The name of the thread which raised the exception
         */
        public final String source;

        /**
         * The message being processed when the exception occurred
         */
        public final WtcpMessage message;

        /**
         * Ctor
         * 
         * @param source
         * @param message
         * @param innerThrowable
         */
        protected WtcStackThreadException(String source, WtcpMessage message, Throwable innerThrowable) {
            // Both thread subclasses pass through here. source names the thread, and message is
            // whatever it was handling when it failed.
            super(innerThrowable);
            this.source = source;
            this.message = message;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer()
                                                      .append(WtcString.getShortClassName(this))
                                                      .append(" [source=").append(this.source)
                                                      .append(", message=");
            // This calls a method on message, so toString expects a non-null message. Message type
            // 4 is formatted with toString('a') and every other type with toString('x').
            switch (this.message.getMessageType()) {
                case 4:
                    sb.append(this.message.toString('a'));
                    // The break keeps the type-4 text from also getting the 'x' form appended.
                    break;

                default:
                    sb.append(this.message.toString('x'));
            }

            sb.append(", innerThrowable=").append(this.innerThrowable)
                    .append(", stackTrace=").append(WtcThrowablePlatform.toStackTraceString(this.innerThrowable))
                    .append(']');
            return sb.toString();
        }

    }

    /**
     * Thrown when internal thread of the stack {@code WtcStackThreadSend} raised an exception
     */
    public static class WtcStackThreadSendException extends WtcStackThreadException {

        private static final long serialVersionUID = 7260979662066040144L;

        /**
         * Ctor
         * 
         * @param source
         * @param message
         * @param innerThrowable
         */
        public WtcStackThreadSendException(String source, WtcpMessage message, Throwable innerThrowable) {
            // Used for failures in WtcStackThreadSend. The caller chooses the source name and
            // message.
            super(source, message, innerThrowable);
        }

    }

    /**
     * Thrown when internal thread of the stack {@code WtcStackThreadProcessReceivedMessages} raised an exception
     */
    public static class WtcStackThreadProcessReceivedMessagesException extends WtcStackThreadException {

        private static final long serialVersionUID = -3452870499323479648L;

        /**
         * Ctor
         * 
         * @param source
         * @param message
         * @param innerThrowable
         */
        public WtcStackThreadProcessReceivedMessagesException(String source, WtcpMessage message, Throwable innerThrowable) {
            // Used for failures in WtcStackThreadProcessReceivedMessages, with the same fields as
            // the send variant.
            super(source, message, innerThrowable);
        }

    }

    /**
     * Thrown to indicate the expected response to a previously made request was never received
     */
    public static class WtcStackMessageRequestResponseTimeoutException extends WtcStackException {

        private static final long serialVersionUID = -2055063305631083722L;

        /**
         * The timeout which was exceeded
         */
        public final long expectedMs;

        /**
         * The time which actually elapsed
         */
        public final long actualMs;

        /**
         * The messag type of the request which did not receive a response
         */
        public final byte messageType;

        /**
         * The opcode of the request which did not receive a response
         */
        public final int opCode;

        /**
         * The transaction of the request which did not receive a response
         */
        public final int transactionId;

        /**
         * Ctor
         * 
         * @param expectedMs
         * @param actualMs
         * @param messageType
         * @param opCode
         * @param transactionId
         */
        public WtcStackMessageRequestResponseTimeoutException(long expectedMs, long actualMs, byte messageType, int opCode, int transactionId) {
            // There is no explicit super call, so innerThrowable is null. expectedMs is the
            // timeout that was exceeded and actualMs is the time actually waited, so actualMs is
            // the larger of the two.
            this.expectedMs = expectedMs;
            this.actualMs = actualMs;
            this.messageType = messageType;
            this.opCode = opCode;
            this.transactionId = transactionId;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            // No inner throwable is printed here, unlike the thread and proxy variants.
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [").append("expectedMs=").append(this.expectedMs)
                                     .append(", actualMs=").append(this.actualMs)
                                     .append(", messageType=").append(WtcpConstants.WtcpMessageType.toString(this.messageType))
                                     .append(", opCode=").append(WtcpConstants.WtcpOpCode.toString(this.opCode))
                                     .append(", transactionId=").append(this.transactionId)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the stack receives a corrupt message
     */
    public static class WtcStackMessageReceiveException extends WtcStackException {

        private static final long serialVersionUID = -6610253798267797196L;

        /**
         * Ctor
         */
        protected WtcStackMessageReceiveException() {
            // The no-arg constructor is protected, so only the specific receive subclasses are
            // created, and none of them wrap a throwable.
            super();
        }

    }

    /**
     * Thrown when the stack receives a message with an insufficient buffer length
     */
    public static class WtcStackMessageReceiveUnderflowException extends WtcStackMessageReceiveException {

        private static final long serialVersionUID = -6582578480348308616L;

        /**
         * Minimum message length allowed to be received
         */
        public final int minimumLength;

        /**
         * Actual message length received
         */
        public final int actualLength;

        /**
         * Ctor
         */
        public WtcStackMessageReceiveUnderflowException(int minimumLength, int actualLength) {
            // actualLength is expected to be below minimumLength. Both are recorded so the log
            // shows by how much the message fell short.
            this.minimumLength = minimumLength;
            this.actualLength = actualLength;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("minimumLength=").append(this.minimumLength)
                                     .append(", actualLength=").append(this.actualLength)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the stack receives messages that exceed a predefined maximum length
     */
    public static class WtcStackMessageReceiveOverflowException extends WtcStackMessageReceiveException {

        private static final long serialVersionUID = -4196740541075378088L;

        /**
         * Maximum message length allowed to be received
         */
        public final int maximumLength;

        /**
         * Actual message length received
         */
        public final int actualLength;

        /**
         * Ctor
         */
        public WtcStackMessageReceiveOverflowException(int maximumLength, int actualLength) {
            // actualLength is expected to exceed maximumLength. Both are kept for the log line.
            this.maximumLength = maximumLength;
            this.actualLength = actualLength;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("maximumLength=").append(this.maximumLength)
                                     .append(", actualLength=").append(this.actualLength)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the stack receives a corrupt message header
     */
    public static class WtcStackMessageReceiveHeaderInvalidException extends WtcStackMessageReceiveException {

        private static final long serialVersionUID = -7949453646823246973L;

        /**
         * The actual header which is invalid
         */
        public final WtcpHeader header;

        /**
         * Ctor
         */
        public WtcStackMessageReceiveHeaderInvalidException(WtcpHeader header) {
            // The rejected header object itself is kept, and toString prints it through its own
            // toString.
            this.header = header;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("header=").append(this.header)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the stack receives a corrupt message header or an unexpected message type
     */
    public static class WtcStackMessageReceiveTypeUnknownException extends WtcStackMessageReceiveException {

        private static final long serialVersionUID = -7268841278103344103L;

        /**
         * Type of message received
         */
        public final byte messageType;

        /**
         * Ctor
         */
        public WtcStackMessageReceiveTypeUnknownException(byte messageType) {
            // The raw byte is stored, so a value with no known name still survives, and toString
            // formats it through WtcpConstants.
            this.messageType = messageType;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("messageType=").append(WtcpConstants.WtcpMessageType.toString(this.messageType))
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the stack receives a message not in response to a request or notification from the client
     */
    public static class WtcStackMessageReceiveResponseUnexpectedException extends WtcStackMessageReceiveException {

        private static final long serialVersionUID = 360662926229738916L;

        /**
         * OpCode of message received
         */
        public final int opCode;

        /**
         * Transaction ID of message received
         */
        public final int transactionId;

        /**
         * Ctor
         */
        public WtcStackMessageReceiveResponseUnexpectedException(int opCode, int transactionId) {
            // opCode and transactionId identify the response that matched no outstanding request.
            this.opCode = opCode;
            this.transactionId = transactionId;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("opCode=").append(WtcpConstants.WtcpOpCode.toString(this.opCode))
                                     .append(", transactionId=").append(this.transactionId)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when a session close request response is received by the client
     */
    public static class WtcStackSessionCloseException extends WtcStackException {

        private static final long serialVersionUID = 9018546009310564639L;

        /**
         * {@code true} if unsolicited disconnect, {@code false} if we initiated the session close request
         */
        public final boolean unsolicited;

        /**
         * Specific session close error information; defaults to {@link WtcpErrorCode#OK}
         */
        public final WtcpErrorCode errorCode;

        /**
         * Ctor
         * 
         * @param unsolicited
         * @param errorCode
         */
        public WtcStackSessionCloseException(boolean unsolicited, WtcpErrorCode errorCode) {
            this.unsolicited = unsolicited;
            // A null errorCode is replaced with OK, so errorCode is never null and toString prints
            // OK rather than null.
            this.errorCode = errorCode != null ? errorCode : WtcpErrorCode.OK;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            return new StringBuffer()
                                     .append(WtcString.getShortClassName(this))
                                     .append(" [")
                                     .append("unsolicited=").append(this.unsolicited)
                                     .append(", errorCode=").append(this.errorCode)
                                     .append(']').toString();
        }

    }

    /**
     * Thrown when the list of user profiles is empty
     */
    public static class WtcStackUserProfilesEmptyException extends WtcStackException {

        private static final long serialVersionUID = -7950612428704358476L;

        /**
         * Ctor
         */
        public WtcStackUserProfilesEmptyException() {
            super();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            // There are no fields to report and innerThrowable is always null, so only the short
            // class name is printed.
            return WtcString.getShortClassName(this);
        }

    }

    /**
     * Thrown when the remote end disconnects
     */
    public static class WtcStackRemoteDisconnectException extends WtcStackException {

        private static final long serialVersionUID = -116123158739893286L;

        /**
         * Ctor
         */
        public WtcStackRemoteDisconnectException() {
            super();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Throwable#toString()
         */
        @Override
        public String toString() {
            // This carries no details either, so toString is just the short class name.
            return WtcString.getShortClassName(this);
        }

    }

}
