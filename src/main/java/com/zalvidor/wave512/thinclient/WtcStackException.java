/*
 * Defines the checked exceptions the WTC stack reports, all rooted at WtcStackException, with each
 * nested subclass keeping the details of one failure in public final fields. The failures covered
 * are message-receive problems (length, type, header, unexpected response), proxy locating and
 * connecting, request/response timeouts, worker-thread failures, session close and remote
 * disconnect. A wrapped cause is held in the innerThrowable field and is never passed to
 * Exception's constructor. Grouping classes have only protected constructors, so callers can catch
 * a whole group while code builds the concrete leaves. Most leaves override toString as "short
 * class name [field=value, ...]", turning message types and op codes into readable names through
 * WtcpConstants.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcThrowablePlatform;

/**
 * Base exception of the WTC stack. Many exceptions specify exception types that derive from other exceptions. These derivations allow applications
 * to catch exceptions on the specific or the general as appropriate for the situation.
 */
public class WtcStackException extends Exception
{
    private static final long serialVersionUID = -5817927286364811188L;
    /**
     * Public and final so handlers can read the wrapped cause directly. It is null whenever the
     * no-argument constructor chain is used, which is the case for every receive, timeout,
     * session-close and disconnect exception.
     */
    public final Throwable    innerThrowable;

    /**
     * Delegates to the one-argument constructor so that the final field is assigned in exactly one
     * place, with null as the value.
     */
    protected WtcStackException()
    {
        this(null);
    }

    protected WtcStackException(Throwable innerThrowable)
    {
        this.innerThrowable = innerThrowable;
    }

    /**
     * Groups every failure found while decoding an incoming message. None of these exceptions
     * carries an inner cause.
     */
    public static class WtcStackMessageReceiveException extends WtcStackException
    {
        private static final long serialVersionUID = -6610253798267797196L;

        protected WtcStackMessageReceiveException()
        {
        }
    }

    /**
     * Raised when a received length is larger than the permitted maximum. For maximumLength=1024
     * and actualLength=2048, toString ends with "[maximumLength=1024, actualLength=2048]".
     */
    public static class WtcStackMessageReceiveOverflowException extends WtcStackMessageReceiveException
    {
        private static final long serialVersionUID = -4196740541075378088L;
        public final int          maximumLength;
        public final int          actualLength;

        public WtcStackMessageReceiveOverflowException(int maximumLength, int actualLength)
        {
            this.maximumLength = maximumLength;
            this.actualLength = actualLength;
        }

        public String toString()
        {
            // Builds the text with one StringBuffer chain instead of repeated string
            // concatenation. The integers are appended in decimal.
            return new StringBuffer().append(WtcString.getShortClassName(this)).append(" [").append("maximumLength=").append(maximumLength)
                                     .append(", actualLength=").append(actualLength).append(']').toString();
        }
    }

    /**
     * Counterpart of the overflow case for a received length below the required minimum. Both
     * values are reported so the shortfall can be computed.
     */
    public static class WtcStackMessageReceiveUnderflowException extends WtcStackMessageReceiveException
    {
        private static final long serialVersionUID = -6582578480348308616L;
        public final int          minimumLength;
        public final int          actualLength;

        public WtcStackMessageReceiveUnderflowException(int minimumLength, int actualLength)
        {
            this.minimumLength = minimumLength;
            this.actualLength = actualLength;
        }

        public String toString()
        {
            return new StringBuffer().append(WtcString.getShortClassName(this)).append(" [").append("minimumLength=").append(minimumLength)
                                     .append(", actualLength=").append(actualLength).append(']').toString();
        }
    }

    public static class WtcStackMessageReceiveTypeUnknownException extends WtcStackMessageReceiveException
    {
        private static final long serialVersionUID = -7268841278103344103L;
        public final byte         messageType;

        public WtcStackMessageReceiveTypeUnknownException(byte messageType)
        {
            this.messageType = messageType;
        }

        public String toString()
        {
            // Keeps the raw byte in the field but shows it through WtcpMessageType.toString, so
            // the log text shows a type name rather than a number.
            return WtcString.getShortClassName(this) + " [messageType=" + WtcpConstants.WtcpMessageType.toString(messageType) + "]";
        }
    }

    public static class WtcStackMessageReceiveHeaderInvalidException extends WtcStackMessageReceiveException
    {
        private static final long serialVersionUID = -7949453646823246973L;
        public final WtcpHeader   header;

        public WtcStackMessageReceiveHeaderInvalidException(WtcpHeader header)
        {
            this.header = header;
        }

        public String toString()
        {
            // The header is rendered by its own toString. If the header is null, string
            // concatenation prints "null" instead of throwing.
            return WtcString.getShortClassName(this) + " [header=" + header + "]";
        }
    }

    /**
     * Carries the op code and transaction id of a received response. toString formats the op code
     * by name and the transaction id as a plain number.
     */
    public static class WtcStackMessageReceiveResponseUnexpectedException extends WtcStackMessageReceiveException
    {
        private static final long serialVersionUID = 360662926229738916L;
        public final int          opCode;
        public final int          transactionId;

        public WtcStackMessageReceiveResponseUnexpectedException(int opCode, int transactionId)
        {
            this.opCode = opCode;
            this.transactionId = transactionId;
        }

        public String toString()
        {
            return WtcString.getShortClassName(this) + " [opCode=" + WtcpConstants.WtcpOpCode.toString(opCode)
                                + ", transactionId=" + transactionId + "]";
        }
    }

    /**
     * Has no fields, so its text is only the short class name.
     */
    public static class WtcStackUserProfilesEmptyException extends WtcStackException
    {
        private static final long serialVersionUID = -7950612428704358476L;

        public String toString()
        {
            return WtcString.getShortClassName(this);
        }
    }

    /**
     * Groups proxy-locating failures. Both constructors are protected, so a subclass decides
     * whether a cause is attached.
     */
    public static class WtcStackProxyLocateException extends WtcStackException
    {
        private static final long serialVersionUID = -8726861258264729352L;

        protected WtcStackProxyLocateException()
        {
        }

        protected WtcStackProxyLocateException(Throwable innerThrowable)
        {
            super(innerThrowable);
        }
    }

    /**
     * Records which locator URI failed, together with the underlying cause, and prints the cause's
     * stack trace text in toString.
     */
    public static class WtcStackProxyLocateLocatorException extends WtcStackProxyLocateException
    {
        private static final long serialVersionUID = -6208816106633309795L;
        public final WtcUri       locator;

        public WtcStackProxyLocateLocatorException(WtcUri locator, Throwable innerThrowable)
        {
            super(innerThrowable);
            this.locator = locator;
        }

        public String toString()
        {
            return WtcString.getShortClassName(this) + " [locator=" + locator + ", innerThrowable=" + innerThrowable + ", stackTrace="
                                + WtcThrowablePlatform.toStackTraceString(innerThrowable) + "]";
        }
    }

    /**
     * Keeps the proxy socket address whose connection failed and the cause. toString adds the
     * cause's stack trace to the text.
     */
    public static class WtcStackProxyConnectException extends WtcStackException
    {
        private static final long          serialVersionUID = 7666409524855840032L;
        public final WtcInetSocketAddressPlatform proxy;

        public WtcStackProxyConnectException(WtcInetSocketAddressPlatform proxy, Throwable innerThrowable)
        {
            super(innerThrowable);
            this.proxy = proxy;
        }

        public String toString()
        {
            return WtcString.getShortClassName(this) + " [proxy=" + proxy + ", innerThrowable=" + innerThrowable + ", stackTrace="
                                + WtcThrowablePlatform.toStackTraceString(innerThrowable) + "]";
        }
    }

    /**
     * Records the wait that was expected, expectedMs, and the time that had actually passed,
     * actualMs. It also records the message type, op code and transaction id that identify the
     * request left without a response.
     */
    public static class WtcStackMessageRequestResponseTimeoutException extends WtcStackException
    {
        private static final long serialVersionUID = -2055063305631083722L;
        public final long         expectedMs;
        public final long         actualMs;
        public final byte         messageType;
        public final int          opCode;
        public final int          transactionId;

        public WtcStackMessageRequestResponseTimeoutException(long expectedMs, long actualMs, byte messageType, int opCode, int transactionId)
        {
            this.expectedMs = expectedMs;
            this.actualMs = actualMs;
            this.messageType = messageType;
            this.opCode = opCode;
            this.transactionId = transactionId;
        }

        public String toString()
        {
            return new StringBuffer().append(WtcString.getShortClassName(this)).append(" [").append("expectedMs=").append(expectedMs)
                                     .append(", actualMs=").append(actualMs).append(", messageType=")
                                     .append(WtcpConstants.WtcpMessageType.toString(messageType)).append(", opCode=")
                                     .append(WtcpConstants.WtcpOpCode.toString(opCode))
                                     .append(", transactionId=").append(transactionId).append(']').toString();
        }
    }

    /**
     * Base for failures inside stack worker threads. It holds a source label and the message being
     * handled when the failure happened.
     */
    public static class WtcStackThreadException extends WtcStackException
    {
        private static final long serialVersionUID = 4892213481531605691L;
        public final String       source;
        public final WtcpMessage  message;

        protected WtcStackThreadException(String source, WtcpMessage message, Throwable innerThrowable)
        {
            super(innerThrowable);
            this.source = source;
            this.message = message;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer().append(WtcString.getShortClassName(this)).append(" [source=").append(source).append(", message=");

            // Reads the message type here, so toString needs a non-null message or it throws
            // NullPointerException.
            switch (message.getMessageType())
            {
                // Messages of type 4 are formatted with WtcpMessage.toString('a'). Every other
                // type falls to the default branch and uses 'x'.
                case 4:
                    sb.append(message.toString('a'));
                break;
                default:
                    sb.append(message.toString('x'));
                break;
            }

            // Adds the inner cause and its stack-trace text after the message, so the whole thread
            // failure appears in one string.
            sb.append(", innerThrowable=").append(innerThrowable).append(", stackTrace=").append(WtcThrowablePlatform.toStackTraceString(innerThrowable)).append(']');

            return sb.toString();
        }
    }

    /**
     * Thread failure raised while received messages are being processed. It passes all three
     * values to the shared base.
     */
    public static class WtcStackThreadProcessReceivedMessagesException extends WtcStackThreadException
    {
        private static final long serialVersionUID = -3452870499323479648L;

        public WtcStackThreadProcessReceivedMessagesException(String source, WtcpMessage message, Throwable innerThrowable)
        {
            super(source, message, innerThrowable);
        }
    }

    /**
     * Thread failure raised while sending. Its fields and toString output are identical to the
     * receive-processing variant.
     */
    public static class WtcStackThreadSendException extends WtcStackThreadException
    {
        private static final long serialVersionUID = 7260979662066040144L;

        public WtcStackThreadSendException(String source, WtcpMessage message, Throwable innerThrowable)
        {
            super(source, message, innerThrowable);
        }
    }

    /**
     * Reports a session close. The unsolicited flag tells a close the server started apart from
     * one the client requested.
     */
    public static class WtcStackSessionCloseException extends WtcStackException
    {
        private static final long      serialVersionUID = 9018546009310564639L;
        public final boolean           unsolicited;
        public final WtcpErrorCode     errorCode;

        public WtcStackSessionCloseException(boolean unsolicited, WtcpErrorCode errorCode)
        {
            this.unsolicited = unsolicited;
            // A null error code is replaced with WtcpErrorCode.OK, so errorCode is never null and
            // toString always has a value to print.
            this.errorCode = (errorCode == null) ? WtcpErrorCode.OK : errorCode;
        }

        public String toString()
        {
            return WtcString.getShortClassName(this) + " [unsolicited=" + unsolicited + ", errorCode=" + errorCode + "]";
        }
    }

    /**
     * Signals that the remote side dropped the connection. Its text is only the short class name.
     */
    public static class WtcStackRemoteDisconnectException extends WtcStackException
    {
        private static final long serialVersionUID = -116123158739893286L;

        public String toString()
        {
            return WtcString.getShortClassName(this);
        }
    }
}
