/*
 * Turns a session event reported by the thin client's connection stack into a
 * WaveSessionErrorInfo. The result tells the caller whether to stop the session, which response
 * error code to report, the debug text and speech, and whether the saved password should be
 * cleared. toErrorInfo walks a nested chain of instanceof tests: first on the event type, then on
 * the disconnect exception, then on the stack exception's inner throwable. Each matched case fills
 * the same local variables. Cases the chain does not recognise throw a private
 * WaveSessionUnknownErrorException, which the method's own catch block turns, like any other
 * exception raised inside, into a non-stopping generic error. The only instance state is the
 * Android context, read only on that fallback path.
 */
package com.zalvidor.wave512.thinclient.session;

import static com.zalvidor.wave512.thinclient.model.WSDKResponseModel.ResponseErrorCode.*;

import android.content.Context;
import android.os.Bundle;

import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.exception.WtcFakeDisconnectException;
import com.zalvidor.wave512.thinclient.locator.WtcLocatorErrorCodes;
import com.zalvidor.wave512.thinclient.locator.WtcLocatorException;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel;
import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcNetworkExceptionPlatform;
import com.zalvidor.wave512.thinclient.net.WtcSocketExceptionPlatform;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.stack.WtcStackException;
import com.zalvidor.wave512.thinclient.util.WaveLogCat;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcThrowablePlatform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Holds no state besides the context, so one handler can map any number of events; each call to
 * toErrorInfo builds a fresh result.
 */
public class WaveSessionErrorHandler {
    /**
     * Log tag derived from this class, passed to every log call in toErrorInfo.
     */
    private static final String TAG = WtcLog.TAG(WaveSessionErrorHandler.class);

    /**
     * Byte limit passed to WaveLogCat.load when the fallback path collects log output; the field
     * is public and not final, so other code can change it and the next fallback uses the new
     * value.
     */
    public static int EMAIL_MAX_BYTES = 57344;
    /**
     * Bundle keys for the fallback report: the short exception message with its stack trace, the
     * loaded log text, and this process's id.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_LOG_RAW = "EXTRA_LOG_RAW";
    public static final String EXTRA_LOG_PID = "EXTRA_LOG_PID";

    /**
     * Immutable result of toErrorInfo; as a non-static inner class each instance keeps a reference
     * to the handler that made it, and the private constructor means only this handler creates
     * them.
     */
    public class WaveSessionErrorInfo {


        /**
         * True when the caller should end the session rather than let it continue; set by
         * whichever branch of toErrorInfo matched.
         */
        private final boolean mStopRequired;
        private final WSDKResponseModel.ResponseErrorCode mResponseErrorCode;
        private final String mMessageDebug;
        private final String mDebugSpeech;
        private final WaveSessionEvent mSessionEvent;
        /**
         * Set only in the credentials-error branch, for every server code except a profile-id
         * error when profiles are still available.
         */
        private final boolean mClearPasswordRequired;

      /**
       * Every call in toErrorInfo passes a non-null response error code, which toString relies on
       * when it calls name().
       */
      private WaveSessionErrorInfo(boolean stopRequired, WSDKResponseModel.ResponseErrorCode responseErrorCode, String messageDebug, String debugSpeech,
                                    WaveSessionEvent sessionEvent, boolean clearPasswordRequired) {
            mStopRequired = stopRequired;
            mResponseErrorCode = responseErrorCode;
            mMessageDebug = messageDebug;
            mDebugSpeech = debugSpeech;
            mSessionEvent = sessionEvent;
            mClearPasswordRequired = clearPasswordRequired;
        }

        public boolean isStopRequired() {
            return mStopRequired;
        }

        public WSDKResponseModel.ResponseErrorCode getResponseErrorCode() {
            return mResponseErrorCode;
        }

        public String getMessageDebug() {
            return mMessageDebug;
        }

        public String getDebugSpeech() {
            return mDebugSpeech;
        }

        public WaveSessionEvent getSessionEvent() {
            return mSessionEvent;
        }

        public boolean getClearPasswordRequired() {
            return mClearPasswordRequired;
        }

        @Override
        public String toString() {
            // Leaves out mClearPasswordRequired; the enum name and both texts go through
            // WtcString.quote, the session event through its own toString.
            return new StringBuffer().append('{')
                    .append("mStopRequired=").append(mStopRequired)
                    .append(", mResponseErrorCode=").append(WtcString.quote(mResponseErrorCode.name()))
                    .append(", mMessageDebug=").append(WtcString.quote(mMessageDebug))
                    .append(", mDebugSpeech=").append(WtcString.quote(mDebugSpeech))
                    .append(", mSessionEvent=").append(mSessionEvent)
                    .append('}')
                    .toString();
        }
    }

    /**
     * Empty marker exception that a disconnected event can carry; toErrorInfo maps it to
     * DATA_DISCONNECTED_EXCEPTION without stopping and with null texts.
     */
    public static class WaveDataDisconnectedException extends Exception {}

    // Speech String contains Error speech.
    private static class WaveSessionUnknownErrorException extends Exception {
        private static final long serialVersionUID = -4547282773880484393L;

        /**
         * Carried to the catch block of toErrorInfo, which logs the event's class name and copies
         * the speech into the result.
         */
        public final String mSpeech;
        public final WaveSessionEvent mSessionEvent;

        /**
         * Thrown only inside toErrorInfo and caught by its own catch block, so it never reaches
         * callers; the message becomes the result's debug text and the cause supplies the stack
         * trace put into the report.
         */
        public WaveSessionUnknownErrorException(String message, String speech, Throwable cause, WaveSessionEvent sessionEvent) {
            super(message, cause);
            mSpeech = speech;
            mSessionEvent = sessionEvent;
        }
    }

    /**
     * Used only on the fallback path, where it is passed to WaveLogCat.load and used to read the
     * app name string resource.
     */
    private final Context mContext;

    public WaveSessionErrorHandler(Context context) {
        mContext = context;
    }

    /**
     * Decides the outcome from the event's runtime type: null means sign-out, a disconnected event
     * is sorted by its exception, a session-close event by its solicited flag and error code, a
     * credentials error by its numeric code, and the no-channels event always stops.
     * wereChannelsAndEndpointsEverReady matters only for three locator failures, and client only
     * for the MGS XML case. Unknown cases and exceptions raised inside the try end in the catch
     * block instead of propagating.
     */
    public WaveSessionErrorInfo toErrorInfo(WaveSessionEvent sessionEvent, boolean wereChannelsAndEndpointsEverReady, WtcClient client) {

        // Each branch below either assigns all four of these before the constructor call or
        // throws; Java's definite-assignment check enforces this, so a new branch that forgets one
        // will not compile.
        boolean stopRequired;
        WSDKResponseModel.ResponseErrorCode ResponseErrorCode;
        String messageDebug;
        String debugSpeech;
        WaveSessionErrorInfo errorInfo;
        // Starts false because only the credentials branch sets it.
        boolean clearPasswordRequired = false;

        try {
            // A null event is treated as a normal sign-out: the session stops with the generic
            // code and no debug message.
            if (sessionEvent == null) {
                // Graceful "Sign Out"
                stopRequired = true;
                ResponseErrorCode = GENERIC_UNKNOWN_UNEXPECTED_ERROR;
                messageDebug = null;
                debugSpeech = "Graceful Sign Out";
                WtcLog.warn(TAG, "toErrorInfo: sessionEvent == null; assuming graceful \"Sign Out\"", WtcLog.LOG_CATEGORIES.DATA);
            } else if (sessionEvent instanceof WaveSessionEvent.WaveSessionEventDisconnected) {
                final WaveSessionEvent.WaveSessionEventDisconnected sed = (WaveSessionEvent.WaveSessionEventDisconnected) sessionEvent;
                // The exception stored in the disconnected event picks the sub-branch; the tests
                // below are order-sensitive because several of the tested types are subclasses of
                // types tested later.
                final Exception exception = sed.mException;

                if (exception == null) {
                    // e.g. cell call
                    stopRequired = false;
                    ResponseErrorCode = CELL_CALL;

                    messageDebug = "Cell Call";
                    debugSpeech = messageDebug;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                } else if (exception instanceof WtcFakeDisconnectException) {
                    // A fake disconnect keeps the session going with the generic code, null texts
                    // and no error log line.
                    stopRequired = false;
                    ResponseErrorCode = GENERIC_UNKNOWN_UNEXPECTED_ERROR;

                    messageDebug = null;
                    debugSpeech = null;
                } else if (exception instanceof WtcStackException) {
                    final WtcStackException stackException = (WtcStackException) exception;
                    // The wrapper's own subtype picks the group, while most locator and proxy
                    // cases test this inner throwable.
                    final Throwable stackInnerThrowable = stackException.innerThrowable;

                    WtcLog.warn(TAG, "toErrorInfo: stackException=" + stackException + ", innerThrowable=" + stackInnerThrowable, WtcLog.LOG_CATEGORIES.DATA);

                    // Locator failures are tested from specific to general, since
                    // InterruptedIOException, FileNotFoundException and SocketException are all
                    // IOException subclasses and would otherwise fall into the broad IOException
                    // branch further down.
                    if (stackException instanceof WtcStackException.WtcStackProxyLocateLocatorException) {
                        if (stackInnerThrowable instanceof WtcNetworkExceptionPlatform.WtcNetworkUnreachableException) {
                            stopRequired = false;
                            ResponseErrorCode = SERVER_UNREACHABLE;
                            final WtcNetworkExceptionPlatform.WtcNetworkUnreachableException networkInnerException = (WtcNetworkExceptionPlatform.WtcNetworkUnreachableException) stackInnerThrowable;
                            final WtcInetSocketAddressPlatform address = networkInnerException.address;
                            final Exception innerException = networkInnerException.innerException;

                            // Debug text joins code name, address and inner exception with spaces,
                            // e.g. "SERVER_UNREACHABLE <address> <inner exception>".
                            messageDebug = ResponseErrorCode.name() + " " + address + " " + innerException;
                            debugSpeech = "Locator Unreachable";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException) {
                            stopRequired = false;
                            ResponseErrorCode = LOCATOR_NOT_FOUND;
                            final WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException networkInnerException = (WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException) stackInnerThrowable;
                            final WtcInetSocketAddressPlatform address = networkInnerException.address;
                            final Exception innerException = networkInnerException.innerException;

                            messageDebug = ResponseErrorCode.name() + " " + address + " " + innerException;
                            debugSpeech = "Locator Not Found";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof InterruptedIOException) {
                            // SocketTimeoutException is an InterruptedIOException, so a locator
                            // socket timeout lands here and not in the SocketException branch.
                            stopRequired = false;
                            ResponseErrorCode = LOCATOR_TIMEOUT;

                            messageDebug = ResponseErrorCode.name() + " - Timed out while trying to connect to server";
                            debugSpeech = "Locator Timeout";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof FileNotFoundException) {
                            // Stops only if the session never reached a ready state: a missing
                            // locator page on the first connection stops, while the same error
                            // after the session was once ready leaves stopRequired false.
                            stopRequired = !wereChannelsAndEndpointsEverReady;
                            ResponseErrorCode = FAIL_CREDENTIALS_SERVER;

                            messageDebug = ResponseErrorCode.name() + " " + stackInnerThrowable;
                            debugSpeech = "Locator Page Not Found";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof SocketException) {
                            final SocketException socketException = (SocketException) stackInnerThrowable;
                            // isRemoteConnectionClosed and isLocalConnectionClosed classify the
                            // socket error; remote closure here reuses STACK_REMOTE_SESSION_CLOSE
                            // instead of a locator-specific code.
                            if (WtcNetworkExceptionPlatform.isRemoteConnectionClosed(socketException)) {
                                stopRequired = false;
                                ResponseErrorCode = STACK_REMOTE_SESSION_CLOSE;

                                messageDebug = "Disconnected: Remote Closed: " + socketException;
                                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                                debugSpeech = "Locator Remote Connection Closed";
                            } else if (WtcNetworkExceptionPlatform.isLocalConnectionClosed(socketException)) {
                                stopRequired = false;
                                ResponseErrorCode = LOCATOR_LOCAL_CONNECTION_CLOSED;

                                messageDebug = "Disconnected: Local Connection Closed " + socketException;
                                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                                debugSpeech = "Locator Local Connection Closed";
                            } else {
                                // Any other socket error is unrecognised: the values set here only
                                // feed the thrown exception, and the catch block replaces the code
                                // with GENERIC_UNKNOWN_UNEXPECTED_ERROR.
                                messageDebug = String.format("UNEXPECTED SocketException; exception=%s", socketException);
                                ResponseErrorCode = LOCATOR_UNKNOWN_SOCKET_EXCEPTION;
                                debugSpeech = "Locator Unknown Socket Exception";
                                WtcLog.error(TAG, "toErrorInfo() resason: " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                                throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                            }
                        } else if (stackInnerThrowable instanceof SSLException || stackInnerThrowable instanceof IOException || stackInnerThrowable instanceof WtcNetworkExceptionPlatform.WtcCertHostnameException) {
                            // Reached only by IOExceptions not matched above, SSLException
                            // included, plus the certificate-hostname error; all of them stop the
                            // session under LOCATOR_SSL_EXCEPTION.
                            stopRequired = true;
                            ResponseErrorCode = LOCATOR_SSL_EXCEPTION;

                            // The debug text is just the code name; the inner exception is not
                            // included.
                            messageDebug = ResponseErrorCode.name();
                            debugSpeech = "Locator SSL Exception";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof WtcLocatorException.WtcLocatorResponseInvalidException) {
                            final WtcLocatorException.WtcLocatorResponseInvalidException cause = (WtcLocatorException.WtcLocatorResponseInvalidException) stackInnerThrowable;
                            final String response = cause.response;
                            // Same readiness rule as the missing-page case: stop only if channels
                            // and endpoints were never ready.
                            stopRequired = !wereChannelsAndEndpointsEverReady;
                            ResponseErrorCode = LOCATOR_RESPONSE_INVALID;

                            messageDebug = ResponseErrorCode.name() + " " + WtcString.quote(response);
                            debugSpeech = "Locator Invalid Response";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof WtcLocatorException.WtcLocatorErrorException) {
                            final WtcLocatorException.WtcLocatorErrorException locatorErrorException =
                                    (WtcLocatorException.WtcLocatorErrorException) stackInnerThrowable;
                            // The numeric locator error code is rendered through
                            // WtcLocatorErrorCodes.toString for both the debug text and the log
                            // line; the session keeps running.
                            final int errorCode = locatorErrorException.errorCode;
                            stopRequired = false;
                            ResponseErrorCode = LOCATOR_ERROR_EXCEPTION;

                            messageDebug = ResponseErrorCode.name() + ": " + WtcLocatorErrorCodes.toString(errorCode);
                            debugSpeech = "Locator Invalid Error Code";
                            WtcLog.error(TAG, ResponseErrorCode.name() + ": " + WtcLocatorErrorCodes.toString(errorCode), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof WtcLocatorException.WtcLocatorResponseEmptyException) {
                            // Example: on the very first connection
                            // wereChannelsAndEndpointsEverReady is false, so an empty response
                            // gives stopRequired true; after the session was once ready it gives
                            // false.
                            stopRequired = !wereChannelsAndEndpointsEverReady;
                            ResponseErrorCode = LOCATOR_RESPONSE_EMPTY;

                            messageDebug = "Locator Response Empty";
                            debugSpeech = "Empty Locator Response";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else {
                            // Other inner throwables go to the catch block with "Locator Unknown
                            // Error" as speech and the disconnect exception as cause.
                            ResponseErrorCode = LOCATOR_UNKNOWN_ERROR;
                            messageDebug = String.format("UNEXPECTED Locator Error; exception=%s", stackInnerThrowable);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Locator Unknown Error";
                            throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                        }
                    } else if (stackException instanceof WtcStackException.WtcStackProxyConnectException) {
                        final WtcStackException.WtcStackProxyConnectException stackConnectException = (WtcStackException.WtcStackProxyConnectException) stackException;

                        // The proxy address is only used in the timeout and unexpected-error
                        // texts.
                        final WtcInetSocketAddressPlatform proxy = stackConnectException.proxy;

                        if (stackInnerThrowable instanceof WtcNetworkExceptionPlatform.WtcNetworkUnreachableException) {
                            stopRequired = false;
                            ResponseErrorCode = PROXY_UNREACHABLE;
                            final WtcNetworkExceptionPlatform.WtcNetworkUnreachableException networkInnerException = (WtcNetworkExceptionPlatform.WtcNetworkUnreachableException) stackInnerThrowable;
                            final WtcInetSocketAddressPlatform address = networkInnerException.address;
                            final Exception innerException = networkInnerException.innerException;
                            messageDebug = ResponseErrorCode.name() + " " + address + " " + innerException;
                            debugSpeech = "Proxy Unreachable";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException) {
                            stopRequired = false;
                            ResponseErrorCode = PROXY_NOT_FOUND;
                            final WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException networkInnerException = (WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException) stackInnerThrowable;
                            final WtcInetSocketAddressPlatform address = networkInnerException.address;
                            final Exception innerException = networkInnerException.innerException;
                            messageDebug = ResponseErrorCode.name() + " " + address + " " + innerException;
                            debugSpeech = "Proxy Not Found";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        } else if (stackInnerThrowable instanceof SocketTimeoutException) {
                            // Unlike the locator group, a proxy timeout must be a
                            // SocketTimeoutException; other interrupted I/O reaches the
                            // unexpected-proxy throw.
                            final SocketTimeoutException socketTimeoutException = (SocketTimeoutException) stackInnerThrowable;
                            stopRequired = false;
                            ResponseErrorCode = PROXY_TIMEOUT;

                            messageDebug = ResponseErrorCode.name() + " " + proxy + " " + socketTimeoutException;
                            debugSpeech = "Proxy Timeout";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        }  else if (stackInnerThrowable instanceof  SSLHandshakeException) {
                            // A handshake failure through the proxy keeps the session running,
                            // unlike the certificate errors at the top level, which stop it.
                            stopRequired = false;
                            ResponseErrorCode = SSL_HANDSHAKE_EXCEPTION;

                            messageDebug = "SSLHandshakeException";
                            debugSpeech = "SSLHandshakeException";
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        }else if (stackInnerThrowable instanceof ConnectException) {
                                // ConnectException is a SocketException subclass, and this group
                                // has no general socket branch, so other socket errors reach the
                                // unexpected-proxy throw.
                                stopRequired = false;
                                ResponseErrorCode = CONNECT_EXCEPTION;

                                messageDebug = "ConnectException";
                                debugSpeech = "ConnectException";
                                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                        } else {
                            ResponseErrorCode = UNEXPECTED_PROXY_ERROR;
                            // %1$s and %2$s place the proxy and the inner throwable by position.
                            messageDebug = String.format("UNEXPECTED Proxy Error; proxy=%1$s; exception=%2$s", proxy, stackInnerThrowable);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);

                            debugSpeech = "Proxy Unknown Error";
                            throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                        }
                    } else if (stackException instanceof WtcStackException.WtcStackThreadException) {
                        final WtcStackException.WtcStackThreadException stackThreadException = (WtcStackException.WtcStackThreadException) stackException;
                        // Source name and the message being handled are only included in the debug
                        // text of the thrown cases.
                        final String source = stackThreadException.source;
                        final WtcpMessage message = stackThreadException.message;

                        if (stackThreadException instanceof WtcStackException.WtcStackThreadSendException) {
                            // A send-thread failure is never mapped to a known outcome; it always
                            // goes to the catch block.
                            ResponseErrorCode = STACK_THREAD_EXCEPTION;
                            messageDebug = String.format("Disconnected: Send Thread Error; source=%1$s; message=%2$s; exception=%3$s", source, message, stackInnerThrowable);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);

                            debugSpeech = "Stack Thread Send Error";
                            throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                        } else if (stackThreadException instanceof WtcStackException.WtcStackThreadProcessReceivedMessagesException) {
                            // Among processing-thread failures only an empty user profile list is
                            // recognised; it stops the session with NO_USER_PROFILES, the same
                            // code the credentials branch uses for its no-profiles case.
                            if (stackInnerThrowable instanceof WtcStackException.WtcStackUserProfilesEmptyException) {
                                stopRequired = true;
                                ResponseErrorCode = NO_USER_PROFILES;

                                messageDebug = ResponseErrorCode.name();
                                debugSpeech = "No User Profile";
                                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                            } else {
                                ResponseErrorCode = PROCESSING_THREAD_ERROR;
                                messageDebug = String.format("Disconnected: Processing Thread Error; source=%1$s; message=%2$s; exception=%3$s", source, message, stackInnerThrowable);
                                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                                debugSpeech = "Stack Thread Process Received Message Error";
                                throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                            }
                        } else {
                            ResponseErrorCode = UNEXPECTED_THREAD_ERROR;
                            messageDebug = String.format("Disconnected: UNEXPECTED Thread Error; source=%1$s; message=%2$s; exception=%3$s", source, message, stackInnerThrowable);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Thread Unknown Error";
                            throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                        }
                    } else if (stackException instanceof WtcStackException.WtcStackMessageRequestResponseTimeoutException) {
                        final WtcStackException.WtcStackMessageRequestResponseTimeoutException requestResponseTimeout =
                                (WtcStackException.WtcStackMessageRequestResponseTimeoutException) stackException;

                        // Example: expectedMs 5000, actualMs 5012 and transactionId 17 give
                        // "Disconnected: 5000ms timer waited 5012ms for Response to <op name>
                        // #17"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                        final long expectedMs = requestResponseTimeout.expectedMs;
                        final long actualMs = requestResponseTimeout.actualMs;
                        final int opCode = requestResponseTimeout.opCode;
                        final int transactionId = requestResponseTimeout.transactionId;
                        // The op code is logged both by name and as its raw number.
                        WtcLog.error(TAG, "Server not responding to message, opCode: " + WtcpConstants.WtcpOpCode.getName(opCode) + " ," + opCode, WtcLog.LOG_CATEGORIES.CONNECTING);
                        stopRequired = false;
                        ResponseErrorCode = STACK_REQUEST_RESPONSE_TIMEOUT;
                        messageDebug = String.format(Locale.ENGLISH, "Disconnected: %1$dms timer waited %2$dms for Response to %3$s #%4$d", expectedMs, actualMs, WtcpConstants.WtcpOpCode.getName(opCode), transactionId);
                        debugSpeech = "Stack Request Response Timeout";
                    } else if (stackException instanceof WtcStackException.WtcStackMessageReceiveException) {
                        final WtcStackException.WtcStackMessageReceiveException receiveException = (WtcStackException.WtcStackMessageReceiveException) stackException;

                        // Recognised receive errors keep the session running; only an unrecognised
                        // receive subtype is thrown.
                        if (receiveException instanceof WtcStackException.WtcStackMessageReceiveOverflowException) {
                            final WtcStackException.WtcStackMessageReceiveOverflowException receiveOverflowException =
                                    (WtcStackException.WtcStackMessageReceiveOverflowException) receiveException;
                            final int actualLength = receiveOverflowException.actualLength;
                            // For overflow the reported "expected" value is the maximum allowed
                            // length; for underflow below it is the minimum.
                            final int expectedLength = receiveOverflowException.maximumLength;
                            stopRequired = false;
                            ResponseErrorCode = STACK_READ_OVERFLOW;
                            // Example: a maximum of 4096 and an actual length of 5000 give
                            // "Disconnected: Stack Read Overflow; expected=4096; actual=5000".
                            messageDebug = String.format(Locale.ENGLISH, "Disconnected: Stack Read Overflow; expected=%1$d; actual=%2$d", expectedLength, actualLength);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Overflow Error";
                        } else if (receiveException instanceof WtcStackException.WtcStackMessageReceiveUnderflowException) {
                            final WtcStackException.WtcStackMessageReceiveUnderflowException receiveUnderflowException =
                                    (WtcStackException.WtcStackMessageReceiveUnderflowException) receiveException;
                            final int actualLength = receiveUnderflowException.actualLength;
                            final int expectedLength = receiveUnderflowException.minimumLength;
                            stopRequired = false;
                            ResponseErrorCode = STACK_READ_UNDERFLOW;
                            messageDebug = String.format(Locale.ENGLISH, "Disconnected: Stack Read Underflow; expected=%1$d; actual=%2$d", expectedLength, actualLength);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Underflow Error";
                        } else if (receiveException instanceof WtcStackException.WtcStackMessageReceiveTypeUnknownException) {
                            final WtcStackException.WtcStackMessageReceiveTypeUnknownException mrtue =
                                    (WtcStackException.WtcStackMessageReceiveTypeUnknownException) receiveException;
                            final byte messageType = mrtue.messageType;
                            stopRequired = false;
                            ResponseErrorCode = STACK_READ_UNKNOWN_MESSAGE;
                            // The raw type byte is shown through WtcpMessageType.getName rather
                            // than as a number.
                            messageDebug = String.format("Disconnected: Stack Read Unknown Message Type %s", WtcpConstants.WtcpMessageType.getName(messageType));
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Unknown Type";
                        } else if (receiveException instanceof WtcStackException.WtcStackMessageReceiveHeaderInvalidException) {
                            final WtcStackException.WtcStackMessageReceiveHeaderInvalidException mrhie =
                                    (WtcStackException.WtcStackMessageReceiveHeaderInvalidException) receiveException;
                            final WtcpHeader header = mrhie.header;
                            ResponseErrorCode = STACK_READ_INVALID_HEADER;
                            messageDebug = String.format("Disconnected: Stack Read Invalid Header %s", header);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Header Invalid";
                            // Assigned last in this branch, but like the other recognised receive
                            // errors the session keeps running.
                            stopRequired = false;
                        } else if (receiveException instanceof WtcStackException.WtcStackMessageReceiveResponseUnexpectedException) {
                            final WtcStackException.WtcStackMessageReceiveResponseUnexpectedException responseUnexpectedException =
                                    (WtcStackException.WtcStackMessageReceiveResponseUnexpectedException) receiveException;
                            final int opCode = responseUnexpectedException.opCode;
                            final int transactionId = responseUnexpectedException.transactionId;
                            stopRequired = false;
                            ResponseErrorCode = STACK_READ_UNEXPECTED_RESPONSE;
                            // Example: transaction 42 gives "Disconnected: Stack Read Unexpected
                            // Response <op name> #42".
                            messageDebug = String.format(Locale.ENGLISH, "Disconnected: Stack Read Unexpected Response %1$s #%2$d", WtcpConstants.WtcpOpCode.getName(opCode), transactionId);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Response Unexpected";
                        } else {
                            ResponseErrorCode = STACK_MESSAGE_UNKNOWN_ERROR;
                            // The stack exception itself, not its inner throwable, goes into this
                            // text.
                            messageDebug = String.format("Disconnected: UNEXPECTED Stack Read Error; exception=%s", stackException);
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Stack Message Unknown Error";
                            throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                        }
                    } else if (stackException instanceof WtcStackException.WtcStackSessionCloseException) {
                        final WtcStackException.WtcStackSessionCloseException sessionCloseException =
                                (WtcStackException.WtcStackSessionCloseException) stackException;
                        // Same solicited/unsolicited rule as the session-close event further down,
                        // but here the debug text is built from the speech string instead of the
                        // enum name.
                        final boolean unsolicited = sessionCloseException.unsolicited;
                        WtcLog.error(TAG, "toErrorInfo: WtcStackSessionCloseException unsolicited=" + unsolicited, WtcLog.LOG_CATEGORIES.CONNECTING);

                        final WtcpErrorCode wticErrorCode = sessionCloseException.errorCode;
                        WtcLog.error(TAG, "toErrorInfo: WtcStackSessionCloseException errorCode=" + wticErrorCode, WtcLog.LOG_CATEGORIES.CONNECTING);

                        // Example: an unsolicited close with a non-OK code gives false; an
                        // unsolicited close with an OK code, or any solicited close, gives true.
                        stopRequired = (!unsolicited || wticErrorCode.isOK());

                        if (unsolicited) {
                            ResponseErrorCode = UNSOLICITED_SESSION_CLOSE;
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                            debugSpeech = "Unsolicited Session Close";

                            Bundle data = new Bundle();
                            data.putString("ERROR_MESSAGE", debugSpeech);
                        } else {
                            ResponseErrorCode = DISCONNECTED_SESSION_CLOSE;
                            debugSpeech = "Solicited Session Close";
                        }

                        // An OK code adds nothing; otherwise the code's string form is appended,
                        // e.g. "Unsolicited Session Close <code>".
                        if (wticErrorCode.isOK()) {
                            messageDebug = debugSpeech;
                        } else {
                            messageDebug = debugSpeech + " " + wticErrorCode;
                        }
                    } else if (stackException instanceof WtcStackException.WtcStackRemoteDisconnectException) {
                        // A remote disconnect seen by the stack keeps the session and shares
                        // STACK_REMOTE_SESSION_CLOSE with the locator's remote-closed socket case.
                        stopRequired = false;
                        ResponseErrorCode = STACK_REMOTE_SESSION_CLOSE;

                        messageDebug = "Disconnected: Remote Connection Closed";
                        debugSpeech = "Stack Remote Disconnect";
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                    } else {
                        ResponseErrorCode = UNEXPECTED_STACK_ERROR;
                        messageDebug = String.format("Disconnected: UNEXPECTED Stack Error; exception=%s", stackException);
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                        debugSpeech = "Stack Unknown Error";
                        // Unlike the other throws, this one passes the inner throwable as cause,
                        // so the report's stack trace is of the inner failure rather than of the
                        // wrapper.
                        throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, stackInnerThrowable, sessionEvent);
                    }
                } else if (exception instanceof WtcSocketExceptionPlatform || exception instanceof SocketException) {
                    // Both tested types are handled as SocketException, using the same
                    // remote/local classification as the locator group but with the plain
                    // REMOTE_CONNECTION_CLOSED and LOCAL_CONNECTION_CLOSED codes.
                    final SocketException socketException = (SocketException) exception;
                    if (WtcNetworkExceptionPlatform.isRemoteConnectionClosed(socketException)) {
                        stopRequired = false;
                        ResponseErrorCode = REMOTE_CONNECTION_CLOSED;

                        messageDebug = "Disconnected: Remote Connection Closed " + socketException;
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                        debugSpeech = "Remote Socket Closed";
                    } else if (WtcNetworkExceptionPlatform.isLocalConnectionClosed(socketException)) {
                        stopRequired = false;
                        ResponseErrorCode = LOCAL_CONNECTION_CLOSED;

                        messageDebug = ResponseErrorCode.name() + " " + socketException;
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                        debugSpeech = "Local Socket Closed";
                    } else {
                        ResponseErrorCode = UNEXPECTED_SOCKET_ERROR;
                        messageDebug = String.format("Disconnected: UNEXPECTED Socket Error; exception=%s", socketException);
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                        debugSpeech = "Unknown Socket Error";
                        throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                    }
                } else if (exception instanceof WaveDataDisconnectedException) {
                    // A data disconnect and, below, a locator cloud error both keep the session
                    // with null texts; only their codes differ.
                    stopRequired = false;
                    ResponseErrorCode = DATA_DISCONNECTED_EXCEPTION;

                    messageDebug = null;
                    debugSpeech = null;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                } else if (exception instanceof WtcLocatorException.WtcLocatorCloudErrorException) {
                    stopRequired = false;
                    ResponseErrorCode = LOCATOR_CLOUD_ERROR_EXCEPTION;

                    messageDebug = null;
                    debugSpeech = null;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                } else if (exception instanceof WtcNetworkExceptionPlatform.WtcCertChainException || exception instanceof WtcNetworkExceptionPlatform.WtcCertHostnameException) {
                    // Certificate chain and hostname errors are tested before the plain
                    // SSLException branch, stop the session and report SSL_HANDSHAKE_EXCEPTION.
                    stopRequired = true;
                    ResponseErrorCode = SSL_HANDSHAKE_EXCEPTION;

                    messageDebug = null;
                    debugSpeech = null;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                } else if (exception instanceof SSLException) {
                    // Other SSL errors keep the session running under SSL_EXCEPTION.
                    stopRequired = false;
                    ResponseErrorCode = SSL_EXCEPTION;

                    messageDebug = null;
                    debugSpeech = null;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                } else {
                    // Any exception type not listed above ends in the catch block with "Unknown
                    // Session Event Error" as speech.
                    ResponseErrorCode = UNKNOWN_SESSION_EVENT_ERROR;
                    messageDebug = String.format("Disconnected: UNEXPECTED Error; exception=%s", exception);
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);
                    debugSpeech = "Unknown Session Event Error";
                    throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, exception, sessionEvent);
                }
            } else if (sessionEvent instanceof WaveSessionEvent.WaveSessionEventSessionClose) {
                final WaveSessionEvent.WaveSessionEventSessionClose sessionClose = (WaveSessionEvent.WaveSessionEventSessionClose) sessionEvent;
                // The unsolicited flag comes from the base event method, while the error code is
                // read from the session-close subtype.
                final boolean unsolicited = sessionEvent.isUnsolicited();
                WtcLog.warn(TAG, "toErrorInfo: WaveSessionEventSessionClose unsolicited=" + unsolicited, WtcLog.LOG_CATEGORIES.DATA);

                final WtcpErrorCode wticErrorCode = sessionClose.mErrorCode;
                WtcLog.warn(TAG, "toErrorInfo: WaveSessionEventSessionClose errorCode=" + wticErrorCode, WtcLog.LOG_CATEGORIES.DATA);

                // Same rule as the stack session-close case: only an unsolicited close with a
                // non-OK code keeps the session.
                stopRequired = (!unsolicited || wticErrorCode.isOK());

                if (unsolicited) {
                    ResponseErrorCode = UNSOLICITED_SESSION_CLOSE;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                    debugSpeech = "Unsolicited Session Close";

                    Bundle data = new Bundle();
                    data.putString("ERROR_MESSAGE", "Disconnected: Unsolicited Session Close");
                } else {
                    ResponseErrorCode = DISCONNECTED_SESSION_CLOSE;
                    WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);
                    debugSpeech = "Solicited Session Close";
                }

                if (wticErrorCode.isOK()) {
                    // Here the debug text is the enum name, e.g. "UNSOLICITED_SESSION_CLOSE",
                    // followed by the code when it is not OK.
                    messageDebug = ResponseErrorCode.name();
                } else {
                    messageDebug = ResponseErrorCode.name() + " " + wticErrorCode;
                }
            } else if (sessionEvent instanceof WaveSessionEvent.WaveSessionEventSetCredentialsError) {
                final WaveSessionEvent.WaveSessionEventSetCredentialsError credentialsError =
                        (WaveSessionEvent.WaveSessionEventSetCredentialsError) sessionEvent;

                final WtcpErrorCode wticErrorCode = credentialsError.mErrorCode;
                // Switches on the numeric server error code; every case stops the session and
                // clears the password, except code 8 when profiles are still available.
                int wticErrorCode1 = wticErrorCode.getErrorCode();
                switch (wticErrorCode1) {
                    case 23: // sign-in limit reached
                        stopRequired = true;
                        ResponseErrorCode = SIGN_IN_LIMIT_TOO_MANY;
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                        messageDebug = ResponseErrorCode.name();
                        debugSpeech = "Sign In Limit Reached";
                        clearPasswordRequired = true;
                        break;

                    case 7: // bad username or password
                        stopRequired = true;
                        ResponseErrorCode = FAIL_CREDENTIALS;
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " Incorrect username or password", WtcLog.LOG_CATEGORIES.CONNECTING);

                        messageDebug = "Incorrect username or password";
                        debugSpeech = "Incorrect Username Or Password";
                        clearPasswordRequired = true;
                        break;

                    case 5: // invalid license
                        stopRequired = true;
                        ResponseErrorCode = LICENSE_EXPIRED;

                        messageDebug = "Invalid License";
                        debugSpeech = "Invalid License";
                        clearPasswordRequired = true;
                        break;

                    case 52: // no profiles exist
                        stopRequired = true;
                        ResponseErrorCode = NO_USER_PROFILES;
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                        messageDebug = ResponseErrorCode.name();
                        debugSpeech = "No profiles";
                        clearPasswordRequired = true;
                        break;

                    case 8: // profile id does not exist
                        // Example: a profiles list of two entries gives stopRequired false, the
                        // generic code and no password clearing; a null or empty list stops with
                        // INVALID_PROFILE_ID.
                        stopRequired = (credentialsError.mProfiles == null || credentialsError.mProfiles.size() <= 0);

                        if (stopRequired) {
                            ResponseErrorCode = INVALID_PROFILE_ID;
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                            clearPasswordRequired = true;
                        } else {
                            ResponseErrorCode = GENERIC_UNKNOWN_UNEXPECTED_ERROR;
                            WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                            clearPasswordRequired = false;
                        }
                        // Both texts are just the chosen code's name in this case.
                        messageDebug = ResponseErrorCode.name();
                        debugSpeech = ResponseErrorCode.name();
                        break;

                    case 54: // MGS XML error
                        // The client is optional; a null client skips the server-version call and
                        // the mapping is otherwise the same.
                        if (client != null) {
                            client.getServerVersion();
                        }
                        stopRequired = true;
                        ResponseErrorCode = MGS_XML_ERROR;
                        // The debug text is the code's string form from WtcpErrorCodes, and the
                        // speech prefixes it with "Unknown Set Credentials Error".
                        messageDebug = WtcpConstants.WtcpErrorCodes.toString(wticErrorCode1);
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);

                        debugSpeech = "Unknown Set Credentials Error " + WtcpConstants.WtcpErrorCodes.toString(wticErrorCode1);
                        clearPasswordRequired = true;
                        break;

                    default:
                        // Codes not listed above still produce a result rather than throwing,
                        // stopping with UNKNOWN_SET_CREDENTIALS_ERROR.
                        stopRequired = true;
                        ResponseErrorCode = UNKNOWN_SET_CREDENTIALS_ERROR;
                        messageDebug = WtcpConstants.WtcpErrorCodes.toString(wticErrorCode1);
                        WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + messageDebug, WtcLog.LOG_CATEGORIES.CONNECTING);

                        debugSpeech = "Unknown Set Credentials Error " + WtcpConstants.WtcpErrorCodes.toString(wticErrorCode1);
                        clearPasswordRequired = true;
                        break;
                }

            } else if (sessionEvent instanceof WaveSessionEvent.WaveSessionEventNoChannelsAndNoPhoneLinesError) {
                // Having neither channels nor phone lines always stops the session, without
                // clearing the password.
                stopRequired = true;
                ResponseErrorCode = NO_CHANNELS_OR_NO_PHONE_LINE;
                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name(), WtcLog.LOG_CATEGORIES.CONNECTING);

                messageDebug = ResponseErrorCode.name();
                debugSpeech = "No Channels And No Phone Lines";
            } else {
                // Unknown session event type
                ResponseErrorCode = GENERIC_UNKNOWN_UNEXPECTED_ERROR;
                WtcLog.error(TAG, "toErrorInfo() resason: " + ResponseErrorCode.name() + " " + sessionEvent, WtcLog.LOG_CATEGORIES.CONNECTING);
                // The event is appended straight after the code name with no separator.
                messageDebug = ResponseErrorCode.name() + sessionEvent;
                debugSpeech = "Completely Unknown Error";
                // Thrown with a null cause, since there is no exception to attach.
                throw new WaveSessionUnknownErrorException(messageDebug, debugSpeech, null, sessionEvent);
            }

            // Reached only by branches that did not throw; clearPasswordRequired is still false
            // unless the credentials branch set it.
            errorInfo = new WaveSessionErrorInfo(stopRequired, ResponseErrorCode, messageDebug, debugSpeech, sessionEvent, clearPasswordRequired);
        } catch (Exception e) {
            // Catches both the deliberate unknown-error throws above and any runtime exception
            // raised while testing or formatting, such as a null error code in a session-close
            // event.
            final Throwable cause = e.getCause();
            // The message is the debug text set before a deliberate throw, or the runtime
            // exception's own message.
            messageDebug = e.getMessage();
            Object exception;
            // For deliberate throws the name logged is the event's class, not the exception's, and
            // the speech set before the throw is kept.
            if (e instanceof WaveSessionUnknownErrorException) {
                final WaveSessionUnknownErrorException uee = (WaveSessionUnknownErrorException) e;
                exception = uee.mSessionEvent;
                debugSpeech = uee.mSpeech;
            } else {
                exception = e;
                debugSpeech = "Completely Unhandled Exception";
            }
            String message = WtcString.getShortClassName(exception);
            // Keeps only the part after the last "$", so a nested class name like "Outer$Inner"
            // becomes "Inner"; a name without "$" stays whole.
            int index = message.lastIndexOf("$");
            if (index != -1) {
                message = message.substring(index + 1);
            }
            WtcLog.error(TAG, "toErrorInfo: UNEXPECTED EXCEPTION " + message, e, WtcLog.LOG_CATEGORIES.DATA);

            // The stack trace comes from the cause: the disconnect exception, the stack's inner
            // throwable or null for deliberate throws, and the runtime exception's own cause
            // otherwise.
            String stackTraceString = WtcThrowablePlatform.toStackTraceString(cause);
            final String shortMessage = "UNEXPECTED EXCEPTION " + message + stackTraceString;
            // Log output is loaded under the EMAIL_MAX_BYTES limit and packed with the short
            // message and the process id under the EXTRA_ keys.
            final String wtcLogCat = WaveLogCat.load(mContext, EMAIL_MAX_BYTES);
            final int pid = android.os.Process.myPid();

            final Bundle extras = new Bundle();
            extras.putString(EXTRA_MESSAGE, shortMessage);
            extras.putString(EXTRA_LOG_RAW, wtcLogCat);
            extras.putInt(EXTRA_LOG_PID, pid);

            message = mContext.getString(R.string.app_full_name);
            String uee = "UNEXPECTED EXCEPTION";
            ResponseErrorCode = GENERIC_UNKNOWN_UNEXPECTED_ERROR;
            String.format("%s: %s", message, uee);
            // The specific code chosen before a throw is not carried over: on this path
            // stopRequired and clearPasswordRequired are false and the code is
            // GENERIC_UNKNOWN_UNEXPECTED_ERROR.
            errorInfo = new WaveSessionErrorInfo(false, ResponseErrorCode, messageDebug, debugSpeech, sessionEvent, false);

        }
        // Both the normal path and the catch block assign errorInfo, so a returned value is never
        // null.
        return errorInfo;
    }
}
