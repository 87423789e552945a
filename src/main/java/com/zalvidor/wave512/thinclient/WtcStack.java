/*
 * Implements the client side of the WTCP protocol on top of a WtcStackConnectionManager, turning
 * calls into outgoing messages and received messages into listener callbacks. Each send method
 * first checks that a connection manager exists. It then fills a message obtained from that
 * manager with payload fields in a fixed order and returns the Integer that send gives back, or
 * null while disconnected. Received messages enter through processReceivedMessage, which counts
 * them, joins multi-part control messages and dispatches by opcode to a process method. That
 * method reads the payload and calls the matching WtcStackListener callback. Calls share state
 * through the connection manager (replaced under connectionSync by connect and disconnect), the
 * last call id, the session-open counter and the static ID_ENDPOINT_SELF used as the default
 * endpoint for property updates.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.media.WaveSpeakerListener;
import com.zalvidor.wave512.thinclient.media.WtcMediaDeviceMicrophone;
import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.net.WtcUriPlatform;
import com.zalvidor.wave512.thinclient.protocol.LatencyRecord;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAddressBookInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdErrorDictionary;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcInt8;
import com.zalvidor.wave512.thinclient.util.WtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcSimpleDateFormatPlatform;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcUInt16;
import com.zalvidor.wave512.thinclient.util.WtcVersionString;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the ping-timeout listener and the microphone-buffer listener, so captured audio
 * goes straight out as media messages and a missed ping can be answered with a new ping request.
 */
public class WtcStack
implements WtcPingRequestRxTimeout.IPingRequestRxTimeoutListener, WtcMediaDeviceMicrophone.IWtcMediaMicrophoneBufferListener {

    private static final String TAG = WtcLog.TAG(WtcStack.class);

    public static final String URI_SCHEMA_WTCP = "wtcp";
    public static final int PORT_WTCP_DEFAULT = 4502;
    /**
     * Used by the constructors that take no timeout argument.
     */
    public static final int TIMEOUT_CONNECT_MS_DEFAULT = 15000;
    public static final int TIMEOUT_REQUEST_TX_RESPONSE_RX_MS_DEFAULT = 30000;
    public static final int TIMEOUT_REQUEST_TX_RESPONSE_RX_MS_MIN = 10000;
    /**
     * Inclusive bounds checked by sendSessionOpen; a value outside 5..120 raises
     * IllegalArgumentException before anything is sent.
     */
    public static final byte TIMEOUT_SESSION_SECONDS_MIN = 5;
    public static final byte TIMEOUT_SESSION_SECONDS_MAX = 120;

    /**
     * Initial capacity of the multi-part accumulator, and the extra room added for each further
     * part.
     */
    public static final int MAX_WTCMESSAGE_BUFFER_SIZE = 65536;
    /**
     * 65536 * 1600 = 104,857,600 bytes; assembleControlMessage throws once the accumulated length
     * plus the incoming part would pass this.
     */
    public static final int MULTIPART_MESSAGE_BUFFER_SIZE_LIMIT = MAX_WTCMESSAGE_BUFFER_SIZE*1600;
    
    /**
     * Channel id used by the shorter sendEndpointLookup overloads when the caller gives none.
     */
    public static final int ID_CHANNEL_SPC = 0;

    // Updated from the first channel activity received after a session opens.
    public static String ID_ENDPOINT_SELF = "1";

    /**
     * Static, so every stack shares this one header; sendMediaMessage builds each outgoing audio
     * message on it.
     */
    static final WtcpMediaHeader AUDIO_HEADER = new WtcpMediaHeader(false);
    
    protected final boolean useUdpForMedia = false;

    /**
     * Stored without a range check; the constructors that omit it supply
     * TIMEOUT_CONNECT_MS_DEFAULT.
     */
    protected final int connectTimeoutMs;
    
    /**
     * Incremented by message type and payload length for each received message, including ignored
     * ones.
     */
    protected final WtcConnectionStatistics connectionStatistics;
    protected final WtcUri[] remoteAddresses;
    protected final WtcUri remoteCloudAddress;
    protected final WtcInetSocketAddressPlatform localAddress;
    protected final String version;
    
    protected final WtcMediaDeviceMicrophone microphone;
    protected final WaveSpeakerListener speaker;
    
    /**
     * Null while disconnected. Only connect and disconnect replace it, and they hold
     * connectionSync to do so. The send methods read it without that lock and copy it to a local
     * first, so a concurrent disconnect cannot null it between the check and the use.
     */
    protected WtcStackConnectionManager connectionManager;

    /**
     * Monitor that makes a whole connect or disconnect one step with respect to the other.
     */
    private final Object connectionSync = new Object();

    private byte bufferbyte = 0;
    private short buffershort = 0;
    
    /**
     * Reset to 0 by a successful session-open reply; processChannelActivity raises it to 1 on the
     * first activity, so ID_ENDPOINT_SELF is learned once per session.
     */
    int sessionOpenCount = 0;
    
    /**
     * Id of the most recent ping request handed to sendPing, written under syncPingId and only
     * logged when a request arrives.
     */
    private int lastPingRequestId = 0;
    private final Object syncPingId = new Object();

    /**
     * Call id from the latest successful call-make reply or call-progress event; sendCallHangup
     * with a null id hangs up this call.
     */
    private int latestPrivateCallID = 0;
    
    /**
     * Callback target, possibly null. Every use reads it into a local before the null check, so a
     * concurrent setListener(null) cannot cause a NullPointerException between check and call.
     */
    WtcStackListener mListener;
    
    /** Accumulates the parts of a multi-part control message until its last part arrives. */
    protected WtcMemoryStream mMultiPartInputStream;

    /**
     * Cleared by connect and again at the start of each session-open reply, then set only when
     * that reply carries a version string that parses, so it never reports an earlier session's
     * server.
     */
    private WtcVersionString serverVersion;

    public WtcVersionString getServerVersion() {
        return serverVersion;
    }

    public WtcStack(WtcMediaDeviceMicrophone microphone, WaveSpeakerListener speaker, WtcConnectionStatistics connectionStatistics, String version, WtcUri[] remoteAddresses, WtcUri remoteCloudAddress) {
        this(microphone, speaker, connectionStatistics, version, remoteAddresses, remoteCloudAddress, TIMEOUT_CONNECT_MS_DEFAULT, null);
    }

    public WtcStack(WtcMediaDeviceMicrophone microphone, WaveSpeakerListener speaker, WtcConnectionStatistics connectionStatistics, String version, WtcUri[] remoteAddresses, WtcUri remoteCloudAddress, int connectTimeoutMs) {
        this(microphone, speaker, connectionStatistics, version, remoteAddresses, remoteCloudAddress, connectTimeoutMs, null);
    }

    public WtcStack(WtcMediaDeviceMicrophone microphone, WaveSpeakerListener speaker, WtcConnectionStatistics connectionStatistics, String version, WtcUri[] remoteAddresses, WtcUri remoteCloudAddress, WtcInetSocketAddressPlatform localAddress) {
        this(microphone, speaker, connectionStatistics, version, remoteAddresses, remoteCloudAddress, TIMEOUT_CONNECT_MS_DEFAULT, localAddress);
    }

    /**
     * Every other constructor delegates here. Microphone, speaker and statistics are required.
     * Remote addresses are required only as a pair: the list may be null or empty (as judged by
     * WtcUriPlatform.isNullOrEmpty) when a cloud address is given, and the cloud address may be
     * null when the list has entries. The exception fires only when both are missing. version,
     * localAddress and connectTimeoutMs are stored without checks.
     */
    public WtcStack(WtcMediaDeviceMicrophone microphone, WaveSpeakerListener speaker, WtcConnectionStatistics connectionStatistics, String version, WtcUri[] remoteAddresses, WtcUri remoteCloudAddresses, int connectTimeoutMs, WtcInetSocketAddressPlatform localAddress) {

        if (microphone == null)
            throw new IllegalArgumentException("microphone cannot be null");
        else
            this.microphone = microphone;

        if (speaker == null)
            throw new IllegalArgumentException("speaker cannot be null");
        else
            this.speaker = speaker;

        if (connectionStatistics == null)
            throw new IllegalArgumentException("connectionStatistics cannot be null");
        else
            this.connectionStatistics = connectionStatistics;

        if (WtcUriPlatform.isNullOrEmpty(remoteAddresses) && remoteCloudAddresses == null)
            throw new IllegalArgumentException("remoteAddresses cannot be null, empty, or contain null/EMPTY values");
        else {
            this.remoteAddresses = remoteAddresses;
            this.remoteCloudAddress = remoteCloudAddresses;
        }

        // May be null or empty; sendSessionOpen then leaves the platform description unchanged.
        this.version = version;

        this.connectTimeoutMs = connectTimeoutMs;
        this.localAddress = localAddress;
    }

    /**
     * May be replaced or cleared at any time; each callback site reads the field once into a
     * local, so a change takes effect from the next message on.
     */
    public void setListener(WtcStackListener listener) {
    	mListener = listener;
    }
    
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Produces two uppercase hex digits per byte, high nibble first. Masking with 0xFF stops sign
     * extension, so (byte) -1 gives "FF" and {0x0A, (byte) 0xFF} gives "0AFF". An empty array
     * gives an empty string; a null array throws NullPointerException at bytes.length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Shared by all instances and used only to print the last-receive time in the ping-timeout
     * warning.
     */
    private static final WtcSimpleDateFormatPlatform sLogCatDateFormat = new WtcSimpleDateFormatPlatform("MM-dd HH:mm:ss.SSS");

    @Override
    public short onPingRequestRxTimeout(long timeoutMs, long elapsedMs, short lastPingRequestTxId) {

        // The last receive time is rebuilt as now minus elapsedMs, only for the log line: at
        // 12:00:30.000 with elapsedMs 30000 it prints 12:00:00.000.
        final Date lastRxDate = new Date(System.currentTimeMillis() - elapsedMs);

        final Calendar cal = Calendar.getInstance();
        cal.setTime(lastRxDate);

        final String lastRxLogDate = sLogCatDateFormat.format(cal.getTime());

        WtcLog.warn(TAG, "$HEALTH: Did not RX PING Request in " + timeoutMs + "ms since " + lastRxLogDate, WtcLog.LOG_CATEGORIES.DATA);

        WtcLog.warn(TAG, "$HEALTH: TXing PING Request; expecting RX PING Response or onMessageResponseTimeout.", WtcLog.LOG_CATEGORIES.DATA);

        short value = -1;
        WtcStackListener listener = mListener;
        if (listener != null) {
          value = listener.onPingRequestRxTimeout(this, timeoutMs, elapsedMs, lastPingRequestTxId);
        }
        if (value == -1) {
          lastPingRequestTxId++;
          sendPingRequest(lastPingRequestTxId);
        }
        return lastPingRequestTxId;
    }

    /**
     * Interrupts thread and, when join is true, blocks until it ends. A null thread is ignored.
     * Exceptions from interrupt or join, including an InterruptedException while joining, are
     * logged and not rethrown, so the caller carries on with its own shutdown.
     */
    protected static void interrupt(Thread thread,  boolean join) {
        if (thread != null) {
            final String threadName = thread.getName();

            WtcLog.debug(TAG, "+" + threadName + ".interrupt()");
            try {
                thread.interrupt();
            } catch (Exception e) {
                WtcLog.error(TAG, threadName + ".interrupt()", e);
            }
            WtcLog.debug(TAG, "-" + threadName + ".interrupt()");

            if (join) {
                WtcLog.debug(TAG, "+" + threadName + ".join()");
                try {
                    thread.join();
                } catch (Exception e) {
                    WtcLog.error(TAG, threadName + ".join()", e);
                }
                WtcLog.debug(TAG, "-" + threadName + ".join()");
            }
        }
    }

    /**
     * Thread.sleep throws InterruptedException when the current thread's interrupt status is set,
     * so this call acts as a checkpoint where a loop can notice that it was interrupted.
     */
    protected static void checkForInterruptedException()
            throws InterruptedException {
        Thread.sleep(0);
    }


    /**
     * Public teardown that carries no exit reason.
     */
    public void disconnect () {
        disconnect(null);
    }

    /**
     * Under connectionSync, asks the current manager to disconnect, interrupts it without waiting
     * for it to finish and drops the reference, so later sends return null. exitReason appears
     * only in the log lines; the manager always receives null. With no manager present it only
     * logs.
     */
    private void disconnect (Exception exitReason) {
        try {
            WtcLog.info(TAG, "+disconnect(" + WtcString.repr(exitReason) + ")", WtcLog.LOG_CATEGORIES.DATA);
            synchronized (connectionSync) {
                if (connectionManager != null) {
                    connectionManager.disconnect(null);
                    interrupt(connectionManager, false);
                    connectionManager = null;
                }
            }
        } finally {
            WtcLog.info(TAG, "-disconnect(" + WtcString.repr(exitReason) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Always starts from a clean state: any existing manager is torn down, the previous server
     * version is forgotten, and a new manager thread is built around this stack and started. The
     * whole sequence holds connectionSync, so a concurrent connect or disconnect cannot
     * interleave. The nested disconnect re-enters the same monitor, which Java allows.
     */
    public void connect() {
        try {
            WtcLog.debug(TAG, "+connect()");

            synchronized (connectionSync) {
                disconnect();

                serverVersion = null;

                connectionManager = new WtcStackConnectionManager(this, 6);
                connectionManager.start();
            }
        } finally {
            WtcLog.debug(TAG, "-connect()");
        }
    }

    /**
     * Entry point for each message the connection manager delivers. Statistics are updated before
     * the ignore check, so ignored messages are still counted. The casts below show that type 4
     * carries a control sub-header and type 5 a media sub-header. Any type without a case throws
     * WtcStackMessageReceiveTypeUnknownException. Session-close and empty-profile exceptions from
     * the control handlers pass through to the caller.
     */
    void processReceivedMessage(WtcpMessage message, boolean ignore)
            throws WtcStackException.WtcStackMessageReceiveTypeUnknownException, WtcStackException.WtcStackSessionCloseException, WtcStackException.WtcStackUserProfilesEmptyException {

        final WtcpHeader header = message.getHeader();
        final IWtcMemoryStream inputStream = message.stream;
        final byte messageType = header.getMessageType();

        connectionStatistics.incRxed(messageType, inputStream.getLength());

        if (ignore) {
            WtcLog.warn(TAG, "processReceivedMessage ignoring " + message, WtcLog.LOG_CATEGORIES.DATA);
        } else {
            switch (messageType) {
                case 1:
                    processHelloMessage(message);
                    break;

                case 2:
                    processUdpHelloMessage(message);
                    break;

                case 4:
                    final WtcpControlHeader controlHeader = (WtcpControlHeader) message.getSubHeader();

                    // A set continuation bit means more parts follow, so this part is only
                    // appended and nothing is dispatched yet.
                    if (controlHeader.transactionIDAndContinuationBit.getContinuationBit() == (byte) 0x01) {
                        assembleControlMessage (inputStream);
                    } else if (mMultiPartInputStream != null && mMultiPartInputStream.getLength() > 0) {
                        assembleControlMessage(inputStream);
                        mMultiPartInputStream.setPosition(0);

                        processControlMessage (controlHeader, mMultiPartInputStream);

                        mMultiPartInputStream = null;
                    } else {
                        // Single-part message: parsed straight from the received stream with no
                        // copy.
                        processControlMessage (controlHeader, inputStream);

                    }

                    break;


                case 5:
                    final WtcpMediaHeader mediaHeader = (WtcpMediaHeader) message.getSubHeader();
                    // Media payloads bypass the multi-part path; each message is handed on by
                    // itself.
                    processMediaMessage(mediaHeader, inputStream);
                    break;

                default:
                    throw new WtcStackException.WtcStackMessageReceiveTypeUnknownException(header.getMessageType());
            }
        }
    }

    private void processHelloMessage(WtcpMessage message) {
    }


    private void processUdpHelloMessage(WtcpMessage message) {
    }

    /**
     * Copies the unread payload, from the stream's position to its length, into a new array and
     * passes it to the listener with the header and the literal id "id". A payload with nothing
     * left yields an empty array. No callback is made when no listener is set.
     */
    private void processMediaMessage(WtcpMediaHeader mediaHeader, IWtcMemoryStream inputStream) {

        if (mediaHeader.getIsEnhanced()) {
        }
        final byte[] audioData = new byte[inputStream.getLength() - inputStream.getPosition()];
        System.arraycopy(inputStream.getBuffer(), inputStream.getPosition(), audioData, 0, audioData.length);
        WtcStackListener listener = mListener;
        if (listener != null) {
          listener.onMessageReceivedMedia(this, mediaHeader, audioData, "id");
        }
    }

    /**
     * Each captured buffer is sent at once on the calling thread; there is no buffering or pacing
     * here.
     */
    @Override
    public void onMicrophoneBuffer(short[] buffer) {
        sendMediaMessage(buffer);
    }

    private byte[] logRecordedSentAudioData(byte[] data, int logLength, int logVariation) {
        byte[] dataToLog;

        if (logVariation == 1) {
            dataToLog = new byte[data.length];
        } else if (logVariation == 2) {
            dataToLog = new byte[data.length];
            for(int i = 0; i < logLength; i++) {
                dataToLog[i] = bufferbyte;
            }
            bufferbyte++;
        } else {
            dataToLog = data;
        }

        StringBuilder sentAudioDataToLog = new StringBuilder(logLength);

        sentAudioDataToLog.append("{");
        for(int i = 0; i < logLength - 1; i++) {
            sentAudioDataToLog.append(dataToLog[i] + ", ");
        }
        sentAudioDataToLog.append(dataToLog[logLength-1]+"}");

        String test = sentAudioDataToLog.toString();

        WtcLog.info(TAG, "MicDataSent: " + test, WtcLog.LOG_CATEGORIES.DATA);

        return dataToLog;
    }

    private void onAudioDataReceived(byte[] data, int offset, int length) {
        byte[] dataToLog;
        dataToLog = new byte[length];

        int byteArrayIndex = 0;

        for(int i = offset; i < offset+length-1; i++) {
            dataToLog[byteArrayIndex] = data[i];
            byteArrayIndex++;
        }

        StringBuilder sentAudioDataToLog = new StringBuilder(length);

        sentAudioDataToLog.append("{");
        for(int i = 0; i < length - 1; i++) {
            sentAudioDataToLog.append(dataToLog[i] + ", ");
        }
        sentAudioDataToLog.append(dataToLog[length-1]+"}");

        String test = sentAudioDataToLog.toString();

        WtcLog.info(TAG, "MicDataRec: " + test, WtcLog.LOG_CATEGORIES.DATA);
    }

    /**
     * Puts the samples into a message built on the shared AUDIO_HEADER and sends it. While
     * disconnected the buffer is dropped without notice. The manager is copied to a local so a
     * concurrent disconnect cannot null it between the check and the send.
     */
    private void sendMediaMessage(short[] buffer) {

        final WtcStackConnectionManager connectionManager = this.connectionManager;
        if (connectionManager != null) {
            WtcpMessage message = connectionManager.getMessage(AUDIO_HEADER);
            message.payloadSet(buffer);
            connectionManager.send(message);
        }
    }

    private short[] logToHex(short[] data, int offset, int length, int logVariation) {
        short[] dataToLog;

        if (logVariation == 1) {
            dataToLog = new short[data.length];
        } else {
            if (logVariation == 2) {
                dataToLog = new short[data.length];
                for(int i = 0; i < length; i++) {
                    dataToLog[i] = buffershort;
                }
                buffershort++;
            } else {
                dataToLog = data;
            }

            int max = offset + length - 1;
            // Display original audio data just before encoding.
            StringBuilder logAudioHexSb = new StringBuilder(length * 5);
            logAudioHexSb.append("BEFORE: ");
            for (int s = offset; s < max; s++) {
                StringBuilder logBufferHex = new StringBuilder(4);
                logBufferHex.append(Integer.toHexString(((int) dataToLog[s]) & 0xffff));
                while (logBufferHex.length() < 4) {
                    logBufferHex.insert(0, "0");
                }
                logAudioHexSb.append(logBufferHex.toString() + " ");
            }
            StringBuilder logBufferHex = new StringBuilder(4);
            logBufferHex.append(Integer.toHexString(dataToLog[max - 1] & 0xffff));
            while (logBufferHex.length() < 4) {
                logBufferHex.insert(0, "0");
            }
            logAudioHexSb.append(logBufferHex.toString());
            WtcLog.info("ARFMEOW", logAudioHexSb.toString(), WtcLog.LOG_CATEGORIES.AUDIO);
        }

        return dataToLog;
    }

    /**
     * Used for opcodes that processControlMessage has no case for.
     */
    private void logControlMessageIgnored(WtcpControlHeader controlHeader) {
        logWarnControlMessage(controlHeader, "Ignored");
    }

    /**
     * Used when opcode 1 arrives, after its error code payload has been read.
     */
    private void LOG_CONTROL_MESSAGE_NOT_IMPLEMENTED (WtcpControlHeader controlHeader) {
        logWarnControlMessage (controlHeader, "Not Implemented");
    }

    /**
     * Writes one warning line with the op type and opcode names, the continuation bit and the
     * transaction id, followed by text.
     */
    private void logWarnControlMessage (WtcpControlHeader controlHeader, String text) {
        WtcLog.warn(TAG, "opType=" + WtcpConstants.WtcpOpType.toString(controlHeader.getOpType()) + ", opCode=\"" + WtcpConstants.WtcpOpCode.toString(controlHeader.getOpCode()) + ", continuationBit=" + controlHeader.transactionIDAndContinuationBit.getContinuationBit() + "), transactionId=" + controlHeader.transactionIDAndContinuationBit.getTransactionId() + ": " + text, WtcLog.LOG_CATEGORIES.DATA);
    }


    /**
     * Appends one part to mMultiPartInputStream. The first part creates a 65536-byte stream. Each
     * later part builds a new stream from the existing one, sized at its current length plus
     * 65536, so a full-size part always fits; a buffer holding 131072 bytes becomes one of 196608.
     * If the accumulated length plus the incoming stream's full length would pass
     * MULTIPART_MESSAGE_BUFFER_SIZE_LIMIT, IllegalArgumentException is thrown and nothing is
     * written.
     */
    protected void assembleControlMessage (IWtcMemoryStream inputMemoryStream)
    {
        if (mMultiPartInputStream == null) {
            mMultiPartInputStream = new WtcMemoryStream(MAX_WTCMESSAGE_BUFFER_SIZE);
        }
        else
            mMultiPartInputStream = new WtcMemoryStream(mMultiPartInputStream.getLength()+ MAX_WTCMESSAGE_BUFFER_SIZE, mMultiPartInputStream);

        if (mMultiPartInputStream.getLength() + inputMemoryStream.getLength() > MULTIPART_MESSAGE_BUFFER_SIZE_LIMIT) {
            throw new IllegalArgumentException("Buffer overflow, disconnect and log out.");
        } else {
            // Only bytes from the part's current position onward are copied, so anything already
            // read from that stream is left out of the joined payload.
            mMultiPartInputStream.write(inputMemoryStream.getBuffer(), inputMemoryStream.getPosition(), inputMemoryStream.getLength()-inputMemoryStream.getPosition());
        }
    }


    /**
     * Dispatches one complete control payload by opcode; opcodes without a case are logged and
     * skipped. Each handler reads only the fields of the op types it knows. Any byte left
     * afterwards, including a whole payload of an unhandled op type, is reported by the
     * trailing-bytes check. The unsolicited and error flags are only logged and do not change the
     * dispatch.
     */
    protected void processControlMessage(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream)
            throws WtcStackException.WtcStackSessionCloseException, WtcStackException.WtcStackUserProfilesEmptyException
    {
        final WtcpControlHeader.WtcpVersionedOpCode verOpCode = controlHeader.verOpCode;
        final int opCode = verOpCode.getOpCode();

        if (controlHeader.isUnsolicited()) {
            WtcLog.debug(TAG, "Unsolicited Message: " + WtcpConstants.WtcpOpCode.toString(opCode), WtcLog.LOG_CATEGORIES.DATA);
        }
        if (controlHeader.isError()) {
            WtcLog.error(TAG, "ERROR Message: " + WtcpConstants.WtcpOpCode.toString(opCode), WtcLog.LOG_CATEGORIES.DATA);
        }

        switch (opCode) {

            case 1:
                // Consume the error code payload.
                new WtcpErrorCode(inputStream);
                LOG_CONTROL_MESSAGE_NOT_IMPLEMENTED(controlHeader);
                if (mMultiPartInputStream != null) {
                    mMultiPartInputStream.setPosition(mMultiPartInputStream.getLength());
                }
                break;

            case 2:
                processPing(controlHeader, inputStream);
                break;

            case 5:
                processSessionOpen (controlHeader, inputStream);
                break;

            case 6:
                processSessionClose(controlHeader, inputStream);
                break;

            case 7:
                processSetCredentials(controlHeader, inputStream);
                break;

            case 8:
                processSessionResume(controlHeader, inputStream);
                break;

            case 10:
                processChannelSetActive(controlHeader, inputStream);
                break;

            case 12:
                processChannelActivity(controlHeader, inputStream);
                break;

            case 13:
                processChannelPushToTalk(controlHeader, inputStream);
                break;

            case 14:
                processChannelMute(controlHeader, inputStream);
                break;

            case 15:
                processChannelPropertiesGet(controlHeader, inputStream);
                break;

            case 16:
                processChannelPropertiesSet(controlHeader, inputStream);
                break;

            case 20:
                processEndpointPropertiesSet(controlHeader, inputStream);
                break;

            case 21:
                processEndpointLookup(controlHeader, inputStream);
                break;

            case 22:
                processEndpointPropertiesGet(controlHeader, inputStream);
                break;

            case 23:
                processEndpointPropertyFilterSet(controlHeader, inputStream);
                break;

            case 24:
                processEndpointFilterClear (controlHeader, inputStream);
                break;

            case 25:
                processEndpointFilterSet (controlHeader, inputStream);
                break;


            case 30:
                processPhoneLinesSetActive(controlHeader, inputStream);
                break;

            case 31:
                processPhoneLineStatus(controlHeader, inputStream);
                break;

            case 32:
                processCallMake(controlHeader, inputStream);
                break;

            case 33:
                processCallOffer(controlHeader, inputStream);
                break;

            case 34:
                processCallAnswer(controlHeader, inputStream);
                break;

            case 35:
                processCallHangup(controlHeader, inputStream);
                break;

            case 36:
                processCallDtmf(controlHeader, inputStream);
                break;

            case 11:
                processConfigChange(controlHeader, inputStream);
                break;

            case 37:
                processCallProgress(controlHeader, inputStream);
                break;

            case 38:
                processCallPushToTalkOn(controlHeader, inputStream);
                break;

            case 39:
                processCallPushToTalkOff(controlHeader, inputStream);
                break;

            case 50:
                processAddressBook(controlHeader, inputStream);
                break;

            case 52:
                processTextMessage(controlHeader, inputStream);
                break;

            default:
                logControlMessageIgnored(controlHeader);
                break;
        }

        // Only a warning: callbacks already made stand and processing returns normally.
        if (inputStream.getPosition() != inputStream.getLength()) {
            int remain = inputStream.getLength() - inputStream.getPosition();
            WtcLog.warn(TAG, remain + " unprocessed/stray trailing bytes in payload!", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Sends no custom parameter, so that field is left out of the payload entirely rather than
     * sent empty.
     */
    public Integer sendSessionOpen(WtcInt8 audioType, WtcInt8 audioScale, WtcInt8 sessionTimeoutSeconds, String platformDescription) {
        return sendSessionOpen(audioType, audioScale, sessionTimeoutSeconds, platformDescription, null);
    }

    /**
     * Checks that sessionTimeoutSeconds lies in 5..120 before the connection check, so an
     * out-of-range value throws even while disconnected. The payload order is audio type, audio
     * scale, timeout, description, then the optional custom parameter.
     */
    public Integer sendSessionOpen(WtcInt8 audioType, WtcInt8 audioScale, WtcInt8 sessionTimeoutSeconds, String platformDescription, String customParameter) {
        try {
            WtcLog.info(TAG, "+sendSessionOpen(" + audioType + ", " + audioScale + ", " + sessionTimeoutSeconds + ", " + WtcString.quote(platformDescription) + ")", WtcLog.LOG_CATEGORIES.DATA);

            if (sessionTimeoutSeconds.value < TIMEOUT_SESSION_SECONDS_MIN || sessionTimeoutSeconds.value > TIMEOUT_SESSION_SECONDS_MAX) {
                throw new IllegalArgumentException("sessionTimeoutSeconds must be >= " + TIMEOUT_SESSION_SECONDS_MIN  + " and <= " + TIMEOUT_SESSION_SECONDS_MAX);
            }

            // Appends the stack version with a dash unless the description already ends with it:
            // "Desk" with version "2.1" becomes "Desk-2.1", while "Desk-2.1" stays as it is. The
            // finally log shows the extended description.
            if (!WtcString.isNullOrEmpty(version) && !platformDescription.endsWith(version)) {
                platformDescription += '-' + version;
            }

          final WtcStackConnectionManager connectionManager = this.connectionManager;
          if (connectionManager == null) {
            return null;
          }
          
          final WtcpMessage message = connectionManager.getMessage(5);
          message.payloadAppend(audioType);
          message.payloadAppend(audioScale);
          message.payloadAppend(sessionTimeoutSeconds);
          message.payloadAppend(platformDescription);
          if (customParameter != null) {
            message.payloadAppend(customParameter);
          }

          return connectionManager.send(message);
        } finally {
            // Do not mask the original exception.
            WtcLog.debug(TAG, "-sendSessionOpen(" + audioType + ", " + audioScale + ", " + sessionTimeoutSeconds + ", " + WtcString.quote(platformDescription) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Handles replies to opcode 5. It first switches the manager's raw-byte tracing to the setting
     * for open sessions, whatever the op type. Op type 2 is a success reply; op type 4 carries
     * only an error code, passed to the error form of the callback.
     */
    private void processSessionOpen(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processSessionOpen");

            // Apply the raw-byte trace setting for an open session.
            connectionManager.traceMessageRawBytes = connectionManager.traceMessageRawBytesAfterSessionOpen;

            switch (controlHeader.getOpType()) {
                case 2:
                  // The session id is always present; the timestamp and version are read only
                  // while bytes remain, so a reply that ends after the id or after the timestamp
                  // still parses. A version string that fails to parse leaves serverVersion null
                  // and does not fail the reply.
                  String sessionId = inputStream.readString().trim();
                  WtcInt32 serverTimestamp = null;
                  if (inputStream.getPosition() < inputStream.getLength()) {
                    serverTimestamp = WtcInt32.valueOf(inputStream.readInt32(), false);
                  }
                  serverVersion = null;
                  if (inputStream.getPosition() < inputStream.getLength()) {
                    try {
                      serverVersion = new WtcVersionString(inputStream.readString().trim());
                    } catch (Exception e) {
                      serverVersion = null;
                    }
                  }
                  // Reset here so that the next channel activity re-learns ID_ENDPOINT_SELF for
                  // this session.
                  sessionOpenCount = 0;
                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onSessionOpen(this, controlHeader, sessionId, serverTimestamp, serverVersion);
                  }
                  break;

                case 4:
                  WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  listener = mListener;
                  if (listener != null) {
                    listener.onSessionOpen(this, controlHeader, error);
                  }
                  break;

                default:
                  break;
            }

        } finally {
            WtcLog.debug(TAG, "-processSessionOpen");
        }
    }

    /**
     * Sends an opcode 6 request with an empty payload; returns null while disconnected.
     */
    public Integer sendSessionClose() {
        try {
            WtcLog.info(TAG, "+sendSessionClose()");
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
              return null;
            }

            final WtcpMessage message = connectionManager.getMessage(6);

            return connectionManager.send(message);
        } finally {
            // Do not mask the original exception.
            WtcLog.debug(TAG, "-sendSessionClose()");
        }
    }


    /**
     * Every reply or notice for opcode 6 ends by throwing WtcStackSessionCloseException after the
     * listener has been told. The exception carries whether the message was unsolicited and the
     * error code. Only op type 3 carries an error code; the other op types pass null. Because this
     * always throws, processControlMessage's trailing-bytes check is skipped and the exception
     * reaches the caller of processReceivedMessage.
     */
    private void processSessionClose (WtcpControlHeader controlHeader, IWtcMemoryStream inputStream)
    throws WtcStackException.WtcStackSessionCloseException {
        try {
            WtcLog.debug(TAG, "+processSessionClose");

            WtcpErrorCode error = null;
            switch (controlHeader.getOpType()) {
                case 2:
                    break;

                case 3:
                    error = new WtcpErrorCode(inputStream);
                    break;

                default:
                    break;
            }
            
            WtcStackListener listener = mListener;
            if (listener != null) {
              listener.onSessionClose(this, controlHeader, error);
            }

            final boolean unsolicited =  controlHeader.isUnsolicited();
            throw new WtcStackException.WtcStackSessionCloseException(unsolicited, error);
        } finally {
            WtcLog.debug(TAG, "-processSessionClose");
        }
    }





    /**
     * Sends username, password, labor id and profile name, in that order, as opcode 7. A null or
     * empty profile name goes out as the empty string; the other strings are appended as given.
     */
    public Integer sendSetCredentials(String username, String password, String laborId, String profileName) {
        try {
            if (WtcString.isNullOrEmpty(profileName)) {
                profileName = "";
            }

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(7);
            message.payloadAppend(username);
            message.payloadAppend(password);
            message.payloadAppend(laborId);
            message.payloadAppend(profileName);

            return connectionManager.send(message);
        } finally  {
            WtcLog.info(TAG, "-sendSetCredentials()");
        }
    }


    /**
     * Op type 4 carries an error code, and a profile list follows only when that code is 8;
     * otherwise the error form of the callback gets null profiles.
     */
    private void processSetCredentials(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream)
            throws WtcStackException.WtcStackUserProfilesEmptyException {

        try {
            WtcLog.debug(TAG, "+processSetCredentials");

            switch (controlHeader.getOpType()) {
                case 2:
                  // Op type 2 fields are read in this fixed order: active profile index, profiles,
                  // channels, phone lines, capabilities, configuration key-values.
                  final byte activeProfileIndex = inputStream.readInt8();
                  final WtcpProfileInfoList profileInfoList = new WtcpProfileInfoList(inputStream);
                  final WtcpChannelInfoList wtcpChannels = new WtcpChannelInfoList(inputStream);
                  final WtcpStringList phoneLinesStringList = new WtcpStringList(inputStream);
                  final WtcpStringList capabilities = new WtcpStringList(inputStream);
                  final WtcpKeyValueList configLines = new WtcpKeyValueList(inputStream);

                  // All fields are read before this check, so the payload is fully consumed even
                  // when the empty-profile exception is thrown and no callback is made.
                  if (profileInfoList.size( )== 0) {
                      throw new WtcStackException.WtcStackUserProfilesEmptyException();
                  }

                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    WtcLog.info(TAG, "processSetCredentials(...): Received channels: " + wtcpChannels, WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.CONNECTING);
                    listener.onSetCredentials(this, controlHeader, activeProfileIndex, profileInfoList, wtcpChannels, phoneLinesStringList, capabilities, configLines);
                  }

                  break;

                case 4:
                  WtcpErrorCode error = new WtcpErrorCode(inputStream);

                  WtcpProfileInfoList profiles = null;
                  if (error.getErrorCode() == 8) {
                    profiles = new WtcpProfileInfoList(inputStream);
                  }
                  
                  listener = mListener;
                  if (listener != null) {
                    listener.onSetCredentials(this, controlHeader, error, profiles);
                  }
                  break;

                default:
                    break;
            }

        } finally {
            WtcLog.debug(TAG, "-processSetCredentials");
        }
    }

    /**
     * Op types 2 and 4 share one layout, an error code followed by the resumed session id, and
     * both reach the same callback. The listener tells success from failure by the error code and
     * header.
     */
    private void processSessionResume (WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processSessionResume");

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                  final WtcpErrorCode errorCode = new WtcpErrorCode(inputStream);
                  final String resumeSessionId = inputStream.readString().trim();
                  
                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onSessionResume(this, controlHeader, errorCode, resumeSessionId);
                  }
                  break;

                default:
                    break;
            }

        } finally {
            WtcLog.debug(TAG, "-processSessionResume");
        }
    }

    /**
     * Handles only op type 3. It reads a reconnect flag, the profile byte sign-extended to int
     * (0xFF gives -1) and a channel id. Labor id and phone lines are read only when bytes remain
     * and otherwise reach the listener as null. Example: bytes 01 02 followed by a 4-byte id give
     * reconnect=true and profile=2.
     */
    private void processConfigChange (WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processConfigChange");

            switch (controlHeader.getOpType()) {
                case 3:
                  // Any non-zero byte counts as true, not only 0x01.
                  final boolean reconnect = inputStream.readInt8() != 0x00;
                  final int profile = inputStream.readInt8();
                  final int channelId = inputStream.readInt32();
                  String laborId = null;
                  WtcpStringList phoneLines = null;
                  if (inputStream.getPosition() < inputStream.getLength()) {
                    laborId = inputStream.readString().trim();
                    phoneLines = new WtcpStringList(inputStream);
                  }
                  
                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onConfigChange(this, controlHeader, reconnect, profile, channelId, laborId, phoneLines);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processConfigChange");
        }
    }


    /**
     * A null set is replaced by an empty list, so null and empty requests are identical on the
     * wire and the finally log shows the empty list. Opcode 10.
     */
    public Integer sendChannelSetActive(WtcpChannelIdList wtcChannelIdSet) {
        try {
            WtcLog.info(TAG, "+sendChannelSetActive(" + wtcChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);

            if (wtcChannelIdSet == null) {
                wtcChannelIdSet = new WtcpChannelIdList();
            }

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null)
                return null;

            final WtcpMessage message = connectionManager.getMessage(10);
            message.payloadAppend(wtcChannelIdSet);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendChannelSetActive(" + wtcChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        }
    }

    /**
     * Op types 2 and 3 both carry a per-channel error dictionary and reach the same callback.
     * Other op types read nothing and show up as trailing bytes.
     */
    private void processChannelSetActive(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelSetActive");

            switch (controlHeader.getOpType()) {
                case 2:
                case 3:
                  final WtcpChannelIdErrorDictionary dictionary = new WtcpChannelIdErrorDictionary(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener .onChannelSetActive(this, controlHeader, dictionary);
                  }

                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processChannelSetActive");
        }
    }

    /**
     * Requests channel activity starting at activityStartAt as opcode 12, with that value as the
     * whole payload.
     */
    protected Integer sendChannelActivityRequest(WtcInt32 activityStartAt) {
        try {
            WtcLog.info(TAG, "+sendChannelActivityRequest(" + activityStartAt + ")", WtcLog.LOG_CATEGORIES.CHANNELS);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(12);
            message.payloadAppend(activityStartAt);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendChannelActivityRequest(" + activityStartAt + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        }
    }

    /**
     * Op types 2 and 3 carry a channel activity record; op type 4 carries only an error code,
     * passed to the error form of the callback.
     */
    private void processChannelActivity(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelActivity");

            switch (controlHeader.getOpType()) {

                case 2:
                case 3:
                   WtcpChannelActivity activity = new WtcpChannelActivity(inputStream);
                   // Runs only for the first activity after a session open: sessionOpenCount moves
                   // from 0 to 1 and ID_ENDPOINT_SELF is taken from the endpoint list. The loop
                   // assigns each entry in turn, so the id of the last listed endpoint remains. An
                   // empty list leaves the previous value. Later activities in the same session
                   // skip this step.
                   if(sessionOpenCount == 0){
                    sessionOpenCount++;
                    WtcpEndpointPropertyInfoList eps = activity.endpointPropertyInfoList;
                    List<WtcpEndpointPropertyInfo> endpoints = Collections.list(eps.elements());
                    for (WtcpEndpointPropertyInfo endpoint : endpoints) {
                        ID_ENDPOINT_SELF = endpoint.getId();
                    }
                  }
                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onChannelActivity(this, controlHeader, activity);
                  }
                  break;

                case 4:
                  WtcpErrorCode error = new WtcpErrorCode(inputStream);
                   listener = mListener;
                  if (listener != null) {
                    listener.onChannelActivity(this, controlHeader, error);
                  }
                break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processChannelActivity");
        }
    }

    /**
     * A null set is sent as an empty list; opcode 13.
     */
    public Integer sendChannelPushToTalk(WtcpChannelIdList pushToTalkOnChannelIdSet) {
        try {
            WtcLog.info(TAG, "+sendChannelPushToTalk(" + pushToTalkOnChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);

            if (pushToTalkOnChannelIdSet == null) {
                pushToTalkOnChannelIdSet = new WtcpChannelIdList();
            }

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager ==null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(13);
            message.payloadAppend(pushToTalkOnChannelIdSet);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendChannelPushToTalk(" + pushToTalkOnChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        }
    }

    /**
     * Same pattern as the other channel replies: op types 2 and 3 carry a per-channel error
     * dictionary for one callback.
     */
    private void processChannelPushToTalk(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelPushToTalk", WtcLog.LOG_CATEGORIES.DATA, WtcLog.LOG_CATEGORIES.CHANNELS);

            switch (controlHeader.getOpType()) {

                case 2:
                case 3:
                  final WtcpChannelIdErrorDictionary dictionary = new WtcpChannelIdErrorDictionary(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onChannelPushToTalk(this, controlHeader, dictionary);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processChannelPushToTalk");
        }
    }

    /**
     * A null set is sent as an empty list; opcode 14.
     */
    public Integer sendChannelMute(WtcpChannelIdList muteOnChannelIdSet) {
        try {
            WtcLog.info(TAG, "+sendChannelMute(" + muteOnChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);

            if (muteOnChannelIdSet == null) {
                muteOnChannelIdSet = new WtcpChannelIdList();
            }

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(14);
            message.payloadAppend(muteOnChannelIdSet);

            return connectionManager.send(message);
        } finally {
           WtcLog.debug(TAG, "-sendChannelMute(" + muteOnChannelIdSet + ")", WtcLog.LOG_CATEGORIES.CHANNELS);
        }
    }

    /**
     * There is no default case, so other op types are left unread and the trailing-bytes warning
     * reports their bytes.
     */
    private void processChannelMute(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelMute");

            switch (controlHeader.getOpType()) {
                case 2:
                case 3:
                  final WtcpChannelIdErrorDictionary dictionary = new WtcpChannelIdErrorDictionary(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                      listener.onChannelMute(this, controlHeader, dictionary);
                  }
                  break;
            }
        } finally {
            WtcLog.debug(TAG, "-processChannelMute");
        }
    }

    /**
     * Sends opcode 52 with channel id, target, target type, text and an empty key-value list, in
     * that order. Checked exceptions are printed and null is returned; runtime exceptions
     * propagate to the caller.
     */
    public Integer sendTextMessage(String textMessage, Integer channelId, String endpointId, String userId) {
        try {
            WtcLog.info(TAG, "+sendTextMessage()");
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }
            
            // endpointId wins over userId, and "0" is used when both are null. The type byte
            // records the choice: 1 for an endpoint, 2 for a user, 0 for neither. Example:
            // endpointId null and userId "u7" give target "u7" with type 2.
            String target = endpointId != null ? endpointId : userId;
            
            if(target == null){
            	target = "0";
            }
            
            WtcInt8 targetType = new WtcInt8((byte) 0x00);

            if(endpointId != null){
            	targetType = new WtcInt8((byte) 0x01);
            } else if(userId != null){
            	targetType = new WtcInt8((byte) 0x02);
            }

            final WtcpMessage message = connectionManager.getMessage(52);
            message.payloadAppend(WtcInt32.valueOf(channelId,false));
            message.payloadAppend(target);
            message.payloadAppend(targetType);
            message.payloadAppend(textMessage);
            message.payloadAppend(new WtcpKeyValueList());
            
            return connectionManager.send(message);
        } catch (Exception e) {
        	if (e instanceof RuntimeException) throw (RuntimeException) e;
        	e.printStackTrace();
		}finally  {
            WtcLog.debug(TAG, "+sendTextMessage()");
        }
        return null;
    }


    /**
     * Op type 2 skips a 16-bit field, reads an error code and reports the header's transaction id
     * only on success. Op type 4 reads the same two fields and makes no callback.
     */
    private void processTextMessage(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processTextMessage");

            switch (controlHeader.getOpType()) {
                case 2:
                    new WtcInt16(inputStream);
                    WtcpErrorCode wtcpError = new WtcpErrorCode(inputStream);
                    if(wtcpError != null && wtcpError.isOK() && mListener != null){
                    	mListener.onTextMessageResponse(controlHeader.transactionIDAndContinuationBit.getTransactionId());
                    }
                    break;

                case 3:
                        // Op type 3 is an incoming message read in fixed order: source endpoint,
                        // source user, channel, destination, text, timestamp, property list; each
                        // string is trimmed.
                        String sourceEndpointId = inputStream.readString().trim();
                        String sourceUsername = inputStream.readString().trim();
                        int channelI32 = inputStream.readInt32();
                        String destinationEndpointId = inputStream.readString().trim();
                        String textMessages = inputStream.readString().trim();
                        int timestampI32 = inputStream.readInt32();
                        WtcpStringList keyValuePropertyList = new WtcpStringList(inputStream);
                        if(mListener != null){
                        	mListener.onTextMessageReceived(this, sourceEndpointId, sourceUsername, channelI32, destinationEndpointId, textMessages, timestampI32, keyValuePropertyList);
                        }
                    break;

                case 4:
                    new WtcInt16(inputStream);
                    new WtcpErrorCode(inputStream);
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processTextMessage");
        }
    }

    /**
     * The convenience forms convert int ids and string arrays, and all of them funnel into the
     * WtcInt32 and WtcpStringList form.
     */
    public Integer sendChannelPropertiesGet(int channelId, String[] propertyNames) {
        return sendChannelPropertiesGet(WtcInt32.valueOf(channelId, true), new WtcpStringList(propertyNames));
    }

    public Integer sendChannelPropertiesGet(WtcInt32 channelId, String[] propertyNames) {
        return sendChannelPropertiesGet(channelId, new WtcpStringList(propertyNames));
    }

    public Integer sendChannelPropertiesGet(int channelId, WtcpStringList propertyNames) {
        return sendChannelPropertiesGet(WtcInt32.valueOf(channelId, true), propertyNames);
    }

    /**
     * Sends opcode 15 with the channel id, then the property names.
     */
    public Integer sendChannelPropertiesGet(WtcInt32 channelId, WtcpStringList propertyNames) {
        try {
            WtcLog.info(TAG, "+sendChannelPropertiesGet(" + channelId + ", " + propertyNames + ")", WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(15);
            message.payloadAppend(channelId);
            message.payloadAppend(propertyNames);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendChannelPropertiesGet(" + channelId + ", " + propertyNames + ")", WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op types 2 and 3 carry a channel id and key-value properties.
     */
    private void processChannelPropertiesGet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelPropertiesGet");

            switch (controlHeader.getOpType()) {
                case 2:
                case 3:
                  final int channelId = inputStream.readInt32();
                  final WtcpKeyValueList properties = new WtcpKeyValueList(inputStream);
                  
                  WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onChannelPropertiesGet(this, controlHeader, channelId, properties);
                  }
                  break;

                case 4:
                  // Op type 4 starts with a 32-bit value, passed to the listener as the error
                  // argument, followed by an error code.
                  int error = inputStream.readInt32();
                  final WtcpErrorCode errorCode = new WtcpErrorCode(inputStream);
                  listener = mListener;
                  if (listener != null) {
                    listener.onChannelPropertiesGet(this, controlHeader, error, errorCode);
                  }
                  break;

                default:
                    break;
            }

        } finally {
            WtcLog.debug(TAG, "-processChannelPropertiesGet");
        }
    }

    /**
     * Converts the int id with WtcInt32.valueOf before delegating.
     */
    public Integer sendChannelPropertiesSet(int channelId, WtcpKeyValueList properties) {
        return sendChannelPropertiesSet(WtcInt32.valueOf(channelId, true), properties);
    }

    /**
     * Sends opcode 16 with the channel id, then the key-value properties.
     */
    public Integer sendChannelPropertiesSet(WtcInt32 channelId, WtcpKeyValueList properties) {
        try {
            WtcLog.info(TAG, "+sendChannelPropertiesSet(" + channelId + ", " + properties + ")", WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(16);
            message.payloadAppend(channelId);
            message.payloadAppend(properties);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendChannelPropertiesSet(" + channelId + ", " + properties + ")", WtcLog.LOG_CATEGORIES.CHANNELS, WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op types 2 and 4 share one layout, a channel id then an error code. The local named
     * properties holds that error code, which the listener uses to tell success from failure.
     */
    private void processChannelPropertiesSet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processChannelPropertiesSet");

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                  final int channelId = inputStream.readInt32();
                  final WtcpErrorCode properties = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onChannelPropertiesSet(this, controlHeader, channelId, properties);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processChannelPropertiesSet");
        }
    }

    /**
     * Targets ID_ENDPOINT_SELF as it stands at call time, which is "1" until the first channel
     * activity of a session updates it.
     */
    public Integer sendEndpointPropertiesSet(WtcpKeyValueList properties) {
        return sendEndpointPropertiesSet(properties, ID_ENDPOINT_SELF);
    }

    /**
     * Only swaps the argument order to reach the endpoint-first form.
     */
    public Integer sendEndpointPropertiesSet(WtcpKeyValueList properties, String endpointId) {
        return sendEndpointPropertiesSet(endpointId, properties);
    }


    /**
     * Sends opcode 20 with the endpoint id, then the properties.
     */
    public Integer sendEndpointPropertiesSet(String endpointId, WtcpKeyValueList properties) {
        try {
            WtcLog.info(TAG, "+sendEndpointPropertiesSet(" + WtcString.quote(endpointId) + ", " + properties + ")", WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(20);
            message.payloadAppend(endpointId);
            message.payloadAppend(properties);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointPropertiesSet(" + WtcString.quote(endpointId) + ", " + properties + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op types 2 and 4 both carry one error code. The listener is told only when that code reports
     * an error, so a successful update gives no callback.
     */
    private void processEndpointPropertiesSet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processEndpointPropertiesSet");

            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  if (error.isError()) {
                    WtcStackListener listener = mListener;
                    if (listener != null) {
                      listener.onEndpointPropertiesSet(this, controlHeader, error);
                    }
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointPropertiesSet");
        }
    }

    /**
     * Shortest form: searches channel ID_CHANNEL_SPC (0) with include value 64, as held in the
     * local nameSearch.
     */
    public Integer sendEndpointLookup(String searchString) {
        WtcInt32 channelId = WtcInt32.valueOf(ID_CHANNEL_SPC, true);
        WtcInt32 nameSearch = WtcInt32.valueOf(64, true);
        return sendEndpointLookup(channelId, nameSearch, searchString);
    }

    public Integer sendEndpointLookup(WtcInt32 channelId, String searchString) {
        WtcInt32 nameSearch = WtcInt32.valueOf(64, true);
        return sendEndpointLookup(channelId, nameSearch, searchString);
    }

    /**
     * The exclude value defaults to 0.
     */
    public Integer sendEndpointLookup(WtcInt32 channelId, WtcInt32 includeValue, String searchString) {
        WtcInt32 excludeValue = WtcInt32.valueOf(0,true);
        return sendEndpointLookup(channelId, includeValue, excludeValue, searchString);
    }

    /**
     * Page size and page number both default to zero.
     */
    public Integer sendEndpointLookup(WtcInt32 channelId,  WtcInt32 includeValue, WtcInt32 excludeValue, String searchString) {
        return sendEndpointLookup(channelId, includeValue, excludeValue, WtcInt8.ZERO, WtcInt16.ZERO, searchString);
    }

    /**
     * Sends opcode 21 with channel, include value, exclude value, page size, page number and
     * search string, in that order.
     */
    public Integer sendEndpointLookup(WtcInt32 channelId, WtcInt32 includeValue, WtcInt32 excludeValue, WtcInt8 pageSize, WtcInt16 pageNumber, String searchString) {
        try {
            WtcLog.info(TAG, "+sendEndpointLookup(" + channelId + ", " + includeValue + ", " + excludeValue + ", " +
                    pageSize + ", " + pageNumber + ", " + WtcString.quote(searchString) + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(21);
            message.payloadAppend(channelId);
            message.payloadAppend(includeValue);
            message.payloadAppend(excludeValue);
            message.payloadAppend(pageSize);
            message.payloadAppend(pageNumber);
            message.payloadAppend(searchString);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointLookup(" + channelId + ", " + includeValue + ", " + excludeValue + ", " +
                    pageSize + ", " + pageNumber + ", " + WtcString.quote(searchString) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op type 2 reads the channel id, current page, total pages and the endpoint list. Op type 4
     * reads the channel id followed by an error code. Other op types have no case and are left to
     * the trailing-bytes warning.
     */
    private void processEndpointLookup(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processEndpointLookup");

            switch (controlHeader.getOpType()) {
                case 2:
                  final int channelId = inputStream.readInt32();
                  final short pageNumber = inputStream.readInt16();
                  final short totalPageNumbers = inputStream.readInt16();
                  final WtcpEndpointInfoList endpoints = new WtcpEndpointInfoList(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onEndpointLookup(this, controlHeader, channelId, pageNumber, totalPageNumbers, endpoints);
                  }
                  break;

                case 4:
                  final int channelIdError = inputStream.readInt32();
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  WtcStackListener listener1 = mListener;
                  if (listener1 != null) {
                    listener1.onEndpointLookup(this, controlHeader, channelIdError, error);
                  }
                  break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointLookup");
        }
    }

    /**
     * Wraps the name array in a WtcpStringList before delegating.
     */
    public Integer sendEndpointPropertiesGet(String endpointId, String[] propertyNames) {
        return sendEndpointPropertiesGet(endpointId, new WtcpStringList(propertyNames));
    }

    /**
     * Sends opcode 22 with the endpoint id, then the property names.
     */
    public Integer sendEndpointPropertiesGet(String endpointId, WtcpStringList propertyNames) {
        try {
            WtcLog.info(TAG, "+sendEndpointPropertiesGet(" + WtcString.quote(endpointId) + ", " + propertyNames + ")", WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(22);
            message.payloadAppend(endpointId);
            message.payloadAppend(propertyNames);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointPropertiesGet(" + WtcString.quote(endpointId) + ", " + propertyNames + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op types 2 and 3 parse a full endpoint-properties record; op type 4 carries only an error
     * code for the error form of the callback.
     */
    private void processEndpointPropertiesGet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processEndpointPropertiesGet");

            switch (controlHeader.getOpType()) {
                case 2:
                case 3:
                  final WtcpEndpointProperties properties = new WtcpEndpointProperties(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onEndpointPropertiesGet(this, controlHeader, properties);
                  }
                  break;

                case 4:
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener1 = mListener;
                  if (listener1 != null) {
                    listener1.onEndpointPropertiesGet(this, controlHeader, error);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointPropertiesGet");
        }
    }

    /**
     * Converts the int filter id with WtcInt32.valueOf before delegating.
     */
    public Integer sendEndpointPropertyFilterSet(int filterId, String filterString) {
        return sendEndpointPropertyFilterSet(WtcInt32.valueOf(filterId, true), filterString);
    }

    /**
     * Sends opcode 23 with the filter id, then the filter string.
     */
    public Integer sendEndpointPropertyFilterSet(WtcInt32 filterId, String filterString) {
        try {
            WtcLog.info(TAG, "+sendEndpointPropertyFilterSet(" + filterId + ", " + WtcString.quote(filterString) + ")", WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(23);
            message.payloadAppend(filterId);
            message.payloadAppend(filterString);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointPropertyFilterSet(" + filterId + ", " + WtcString.quote(filterString) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * As with endpoint property updates, op types 2 and 4 carry one error code and only an error
     * reaches the listener.
     */
    private void processEndpointPropertyFilterSet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processEndpointPropertyFilterSet");

            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  if (error.isError()) {
                    WtcStackListener listener = mListener;
                    if (listener != null) {
                      listener.onEndpointPropertyFilterSet(this, controlHeader, error);
                    }
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointPropertyFilterSet");
        }
    }



    /**
     * Request form; sendPing records its id as lastPingRequestId.
     */
    public Integer sendPingRequest(short pingId) {
        return sendPingRequest(new WtcInt16(pingId));
    }

    public Integer sendPingRequest(WtcInt16 wtcPingId) {
        return sendPing(1, wtcPingId);
    }

    /**
     * Response form that echoes the id of a received request; the send result is discarded.
     */
    public void sendPingResponse(WtcInt16 wtcPingId) {
        sendPing(2, wtcPingId);
    }

    /**
     * Sends opcode 2 with op type wtcOpType and the ping id as payload. For a request, the id is
     * recorded under syncPingId before the connection check, so it is kept even when nothing is
     * sent and null is returned. The lock also covers the send, so two concurrent pings cannot
     * record one id and go out in the other order.
     */
    public Integer sendPing(int wtcOpType, WtcInt16 wtcPingId) {
        try {
            WtcLog.info(TAG, "+sendPing(" + WtcpConstants.WtcpOpType.toString(wtcOpType) + ", " + wtcPingId + ")", WtcLog.LOG_CATEGORIES.DATA);

            synchronized (syncPingId)  {
                if (wtcOpType == 1) lastPingRequestId = wtcPingId.value;

                final WtcStackConnectionManager connectionManager = this.connectionManager;
                if (connectionManager == null) {
                    return null;
                }

                final WtcpMessage message = connectionManager.getMessage(wtcOpType, 2);
                message.payloadAppend(wtcPingId);

                return connectionManager.send(message);
            }

        } finally {
            WtcLog.debug(TAG, "-sendPing(" + WtcpConstants.WtcpOpType.toString(wtcOpType) + ", " + wtcPingId + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * A request (op type 1) is answered at once with a response carrying the same id. Responses
     * and unsolicited pings are only logged. For these three op types the listener then receives
     * the id; other op types read nothing and make no callback.
     */
    private void processPing(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processPing");

            WtcInt16 wtcPingId = null;

            switch (controlHeader.getOpType()) {
                case 1:
                    wtcPingId = new WtcInt16(inputStream);
                    WtcLog.info(TAG, "lastPingRequestId=" + lastPingRequestId, WtcLog.LOG_CATEGORIES.DATA);
                    WtcLog.info(TAG, "RX Ping Request id=" + wtcPingId + "; TX Ping Response id=" + wtcPingId, WtcLog.LOG_CATEGORIES.DATA);
                    sendPingResponse(wtcPingId);
                    break;

                case 2:
                    wtcPingId = new WtcInt16(inputStream);
                    WtcLog.info(TAG, "RX Ping Response id=" + wtcPingId, WtcLog.LOG_CATEGORIES.DATA);
                    break;

                case 3:
                    wtcPingId = new WtcInt16(inputStream);
                    WtcLog.info(TAG, "RX Ping Unsolicited id=" + wtcPingId + "; ignoring", WtcLog.LOG_CATEGORIES.DATA);
                    break;

                default:
                    break;
            }

            if (wtcPingId != null) {
                final WtcStackListener listener = mListener;
                if (listener != null) {
                  listener.onPing(this, controlHeader, wtcPingId.value);
                }
            }

        } finally {
            WtcLog.debug(TAG, "-processPing");
        }
    }



    /**
     * Wraps a single line in a one-element list before delegating.
     */
    public Integer sendPhoneLineSetActive (String phoneLines) {
        WtcpStringList wtcPhoneLines = new WtcpStringList();
        wtcPhoneLines.addElement(phoneLines);
        return sendPhoneLinesSetActive(wtcPhoneLines);
    }

    public Integer sendPhoneLinesSetActive(String[] phoneLines) {
        return sendPhoneLinesSetActive(new WtcpStringList(phoneLines));
    }

    /**
     * Sends opcode 30 with the phone line list as the whole payload.
     */
    public Integer sendPhoneLinesSetActive(WtcpStringList wtcPhoneLines) {
        try {
            WtcLog.info(TAG, "+sendPhoneLinesSetActive(" + wtcPhoneLines + ")", WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(30);
            message.payloadAppend(wtcPhoneLines);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendPhoneLinesSetActive(" + wtcPhoneLines + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * Op types 2 and 4 both carry a single error code for one callback.
     */
    private void processPhoneLinesSetActive(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processPhoneLinesSetActive");

            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener  != null) {
                    listener.onPhoneLinesSetActive(this, controlHeader, error);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processPhoneLinesSetActive");
        }
    }







    /**
     * Handles only op type 3: a trimmed phone line name followed by its status as an error code.
     */
    private void processPhoneLineStatus(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processPhoneLineStatus");

            switch (controlHeader.getOpType()) {

                case 3:
                  final String phoneLine = inputStream.readString().trim();
                  final WtcpErrorCode errorStatus = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onPhoneLineStatus(this, controlHeader, phoneLine, errorStatus);
                  }

                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processPhoneLineStatus");
        }
    }


    /**
     * Wraps the call type byte in a WtcInt8 before delegating.
     */
    public Integer sendCallMake(byte callType, String callerName, String callNumber) {
        return sendCallMake(new WtcInt8(callType), callerName, callNumber);
    }

    /**
     * Sends opcode 32 with call type, caller name and number. The listener is captured before the
     * connection check, and onCallMakeSent fires only after send returns, never when disconnected
     * and null is returned.
     */
    public Integer sendCallMake(WtcInt8 callType, String callerName, String callNumber) {
        try {
            WtcLog.info(TAG, "+sendCallMake(" + callType + ", " + WtcString.quote(callerName) + ", " + WtcString.quote(callNumber) + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            final WtcStackListener listener = mListener;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(32);
            message.payloadAppend(callType);
            message.payloadAppend(callerName);
            message.payloadAppend(callNumber);

            final Integer transactionId = connectionManager.send(message);

            if (listener != null) {
              listener.onCallMakeSent();
            }
            
            return transactionId;
        } finally {
            WtcLog.info(TAG, "-sendCallMake(" + callType + ", " + WtcString.quote(callerName) + ", " + WtcString.quote(callNumber) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * Op types 2 and 4 both parse a WtcpCallInfo. The call id goes into latestPrivateCallID only
     * when its error code is OK, so a failed attempt keeps the previous id for a later
     * sendCallHangup with a null id. The listener hears every case.
     */
    private void processCallMake(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallMake");

            switch (controlHeader.getOpType()) {

                case 2:
                case 4:
                  WtcpCallInfo callInfo = new WtcpCallInfo(inputStream);
                  if (callInfo.errorCode.isOK()) {
                    latestPrivateCallID = callInfo.callId;
                  } else {
                      WtcLog.info(TAG, "processCallMake: ERROR" + callInfo.errorCode, WtcLog.LOG_CATEGORIES.DATA);
                  }
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallMake(this, controlHeader, callInfo);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallMake");
        }
    }

    /**
     * Each progress event (op type 3) overwrites latestPrivateCallID with its call id. When
     * progress equals 3, the OnPhone disposition is sent through sendDispositionUpdate before the
     * listener is told.
     */
    protected void processCallProgress(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallProgress");

            switch (controlHeader.getOpType()) {

                case 3:
                  final WtcpCallProgress callProgress = new WtcpCallProgress(inputStream);
                  this.latestPrivateCallID = callProgress.callId;
                  if (callProgress.progress == 3) {
                    sendDispositionUpdate(WtcClientEndpointDisposition.OnPhone.getText());
                  }
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallProgress(this, controlHeader, callProgress);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallProgress");
        }
    }

    /**
     * The int form always sends the given id; only the WtcInt32 form falls back to
     * latestPrivateCallID.
     */
    public Integer sendCallHangup(int callId) {
        return sendCallHangup(WtcInt32.valueOf(callId, true));
    }

    /**
     * A null callId hangs up the call held in latestPrivateCallID, which is read at send time.
     * Example: after a call-make reply with call id 42, passing null sends 42. Opcode 35.
     */
    public Integer sendCallHangup(WtcInt32 callId) {
        try {
            WtcLog.info(TAG, "+sendCallHangup(" + ((callId != null) ? callId : this.latestPrivateCallID) + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(35);
            if(callId == null){
                message.payloadAppend(new WtcInt32(this.latestPrivateCallID));
            }else{
                message.payloadAppend(callId);
            }

            return connectionManager.send(message);
        } finally {
            WtcLog.info(TAG, "-sendCallHangup(" + callId + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * Accepts only the Ready or OnPhone texts, ignoring case; anything else throws
     * IllegalArgumentException, and a null disposition throws NullPointerException from
     * equalsIgnoreCase. The value goes out under key "D" in an endpoint properties update for
     * ID_ENDPOINT_SELF.
     */
    protected void sendDispositionUpdate (String disposition) {
        if (!disposition.equalsIgnoreCase(WtcClientEndpointDisposition.OnPhone.getText())
                && !disposition.equalsIgnoreCase(WtcClientEndpointDisposition.Ready.getText())) {
            throw new IllegalArgumentException("Disposition must be Ready or OnPhone when using sendDispositionUpdate(..) method");
        }
        WtcpKeyValueList keyValueList = new WtcpKeyValueList();
        keyValueList.put("D", disposition);
        sendEndpointPropertiesSet(keyValueList);
    }

    /**
     * For op types 2, 3 and 4 the disposition is reset to Ready before the payload is parsed, so
     * the reset happens even if parsing then fails. An error code of 0x15 is logged, and the
     * listener gets the hangup in every case.
     */
    private void processCallHangup(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallHangup");

            switch (controlHeader.getOpType()) {
                case 3:
                case 2:
                case 4:
                  sendDispositionUpdate (WtcClientEndpointDisposition.Ready.getText());
                  final WtcpCallHangup callHangup = new WtcpCallHangup(inputStream);
                  if(callHangup.errorCode.getErrorCode() == 0x15){
                      WtcLog.info(TAG, "processCallHangup: ERROR" + callHangup.errorCode, WtcLog.LOG_CATEGORIES.DATA);
                  }
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallHangup(this, controlHeader, callHangup);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallHangup");
        }
    }

    /**
     * Handles only op type 3: an incoming call offer is parsed and passed on, and any answer is
     * left to the listener through sendCallAnswer.
     */
    private void processCallOffer(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallOffer");

            switch (controlHeader.getOpType()) {

                case 3:
                  final WtcpCallOffer callOffer = new WtcpCallOffer(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallOffer(this, controlHeader, callOffer);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallOffer");
        }
    }


    /**
     * Converts the int call id with WtcInt32.valueOf before delegating.
     */
    public Integer sendCallAnswer(int callId) {
        return sendCallAnswer(WtcInt32.valueOf(callId, true));
    }

    /**
     * Sends opcode 34 with the call id as the whole payload.
     */
    public Integer sendCallAnswer(WtcInt32 callId) {
        try {
            WtcLog.info(TAG, "+sendCallAnswer(" + callId + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(34);
            message.payloadAppend(callId);

            return connectionManager.send(message);
        } finally {
            WtcLog.info(TAG, "-sendCallAnswer(" + callId + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * Op types 2 and 4 share the WtcpCallAnswer layout and reach one callback.
     */
    private void processCallAnswer(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallAnswer");

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                  WtcpCallAnswer callAnswer = new WtcpCallAnswer(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallAnswer(this, controlHeader, callAnswer);
                  }
                  break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallAnswer");
        }
    }


    public Integer sendCallDtmf(int callId, String dtmf) {
        return sendCallDtmf(WtcInt32.valueOf(callId, true), dtmf);
    }

    /**
     * Sends opcode 36 with the call id followed by the DTMF string.
     */
    public Integer sendCallDtmf(WtcInt32 callId, String dtmf) {
        try {
            WtcLog.info(TAG, "+sendCallDtmf(" + callId + ", " + WtcString.quote(dtmf) + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }
            final WtcpMessage message = connectionManager.getMessage(36);
            message.payloadAppend(callId);  // WtcInt32
            message.payloadAppend(dtmf);  // String

            return connectionManager.send(message);
        } finally {
            WtcLog.info(TAG, "-sendCallDtmf(" + callId + ", " + WtcString.quote(dtmf) + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * The three op types have different layouts: op type 3 carries a DTMF record, op type 2
     * nothing, and op type 4 an error code. Each reaches its own callback form.
     */
    private void processCallDtmf(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processCallDtmf");

            switch (controlHeader.getOpType()) {

                case 3:
                  WtcpCallDtmf callDtmf = new WtcpCallDtmf(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallDtmf(this, controlHeader, callDtmf);
                  }
                  break;

                case 2:
                  final WtcStackListener listener1 = mListener;
                  if (listener1 != null) {
                    listener1.onCallDtmf(this, controlHeader); // the response carries no payload to read
                  }
                  break;

                case 4:
                    final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                    final WtcStackListener listener2 = mListener;
                    if (listener2 != null) {
                      listener2.onCallDtmf(this, controlHeader, error);
                    }
                    break;
                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processCallDtmf");
        }
    }



    public Integer sendCallPushToTalk(int callId, boolean pushToTalkOn) {
        return sendCallPushToTalk(WtcInt32.valueOf(callId, true), pushToTalkOn);
    }

    /**
     * Opcode 38 turns push-to-talk on and 39 turns it off; in both cases the call id is the whole
     * payload.
     */
    public Integer sendCallPushToTalk(WtcInt32 callId, boolean pushToTalkOn) {
        try {
            WtcLog.info(TAG, "+sendCallPushToTalk(" + callId + ", " + pushToTalkOn + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(pushToTalkOn ? 38 : 39);
            message.payloadAppend(callId);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendCallPushToTalk(" + callId + ", " + pushToTalkOn + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Op types 2, 3 and 4 share a layout of call id then error code, and all reach one callback.
     */
    private void processCallPushToTalkOn(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processCallPushToTalkOn");

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                case 3:
                  final WtcInt32 callId = WtcInt32.valueOf(inputStream.readInt32(), true);
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallPushToTalkOn(this, controlHeader, callId, error);
                  }
                  break;
                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processCallPushToTalkOn");
        }
    }

    /**
     * Mirrors processCallPushToTalkOn: call id then error code for op types 2, 3 and 4.
     */
    private void processCallPushToTalkOff(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processCallPushToTalkOff");

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                case 3:
                  final WtcInt32 callId = WtcInt32.valueOf(inputStream.readInt32(), true);
                  final WtcpErrorCode error = new WtcpErrorCode(inputStream);
                  final WtcStackListener listener = mListener;
                  if (listener != null) {
                    listener.onCallPushToTalkOff(this, controlHeader, callId, error);
                  }
                  break;
                default:
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processCallPushToTalkOff");
        }
    }

    /**
     * Package-private sender for opcode 25. Payload order: filter id, filter type, channel id,
     * property name-value filter list, property filter string, endpoint id, change-notification
     * threshold, anchor info. Returns null while disconnected.
     */
    Integer endpointFilterSet(WtcInt16 filterId, WtcInt32 filterType, WtcInt32 channelId, WtcpStringList propertyNamesAndValuesFilter, String endpointPropertyFilters, String endpointID, WtcInt8 changeNotificationThreshold, WtcpAnchorInfo anchorInfo){
        try {
            WtcLog.info(TAG, "+endpointFilterSet(" + WtcString.quote(endpointPropertyFilters) + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(25);
            message.payloadAppend(filterId);
            message.payloadAppend(filterType);
            message.payloadAppend(channelId);
            message.payloadAppend(propertyNamesAndValuesFilter);
            message.payloadAppend(endpointPropertyFilters);
            message.payloadAppend(endpointID);
            message.payloadAppend(changeNotificationThreshold);
            message.payloadAppend(anchorInfo);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointFilterSet");
        }
    }

    /**
     * Op type 2 parses the filter response and reports it only when its error code is OK, so a
     * failed reply of that type gives no callback. Op type 3 reports an endpoint count change. Op
     * type 4 skips a 16-bit field, reads an error code and reports it only if it is an error.
     */
    private void processEndpointFilterSet(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream){
        try {
            WtcLog.debug(TAG, "+processEndpointFilterSet");

            switch (controlHeader.getOpType()) {
                case 2:
                    WtcpEndpointFilterResponse endpointFilterResponse = new WtcpEndpointFilterResponse(inputStream);
                    if(mListener != null && endpointFilterResponse.errorCode.isOK()){
                    	mListener.onEndpointFilterSet(this, controlHeader, endpointFilterResponse);
                    }
                  break;
                case 3:
                    WtcpEndpointCountChanged endpointCountChanged = new WtcpEndpointCountChanged(inputStream);
                    if(mListener != null){
                    	mListener.onEndpointFilterCountChanged(this, endpointCountChanged);
                    }
                break;
                case 4:
                	new WtcUInt16(inputStream);
                	WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                	if(wtcpErrorCode.isError() && mListener != null){
                		mListener.onEndpointFilterSetError(this, controlHeader, wtcpErrorCode);
                	}
                break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointFilterSet");
        }
    }

    /**
     * Sends opcode 24 with the filter id as the whole payload. filterID must be non-null, because
     * its value is read for the log line before anything else.
     */
    public Integer endpointFilterClear(WtcInt16 filterID) {
        try {
            WtcLog.info(TAG, "+endpointFilterClear(" + filterID.value + ")", WtcLog.LOG_CATEGORIES.DATA);
            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(24);
            message.payloadAppend(filterID);

            return connectionManager.send(message);
        } finally {
            WtcLog.debug(TAG, "-sendEndpointFilterClear");
        }
    }

    /**
     * Op types 2 and 4 share a layout of filter id then error code. OK goes to
     * onEndpointFilterClear and an error to onEndpointFilterClearError; a code that is neither
     * gives no callback.
     */
    protected void processEndpointFilterClear(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.debug(TAG, "+processEndpointFilterClear");

            WtcUInt16 wtcFilterID;
            WtcpErrorCode wtcError;

            switch (controlHeader.getOpType()) {
                case 2:
                case 4:
                    wtcFilterID = new WtcUInt16(inputStream);
                    wtcError = new WtcpErrorCode(inputStream);
                    if(wtcError.isOK()){
                    	if(mListener != null){
                    		mListener.onEndpointFilterClear(this, controlHeader, wtcFilterID, wtcError);
                    	}
                    }else if(wtcError.isError() && mListener != null){
                    	mListener.onEndpointFilterClearError(this, controlHeader, wtcFilterID, wtcError);
                    }
                    break;
            }
        } finally {
            WtcLog.debug(TAG, "-processEndpointFilterClear");
        }
    }

    /**
     * Sends opcode 50 with the name prefix, maximum record count and page number, in that order.
     */
    public Integer sendAddressBookRequest(String nameBeginsWith, WtcInt8 maxRecords, WtcInt16 pageNumber) {
        try {
            WtcLog.info(TAG, "+sendAddressBookRequest(" + WtcString.quote(nameBeginsWith) +
                    ", " + maxRecords + ", " + pageNumber + ")", WtcLog.LOG_CATEGORIES.DATA);

            final WtcStackConnectionManager connectionManager = this.connectionManager;
            if (connectionManager == null) {
                return null;
            }

            final WtcpMessage message = connectionManager.getMessage(50);
            message.payloadAppend(nameBeginsWith);
            message.payloadAppend(maxRecords);
            message.payloadAppend(pageNumber);

            return connectionManager.send(message);
        } finally {
            WtcLog.info(TAG, "-sendAddressBookRequest()");
        }
    }

    /**
     * Handles only op type 2: list length, error code and the entries, read in that order and
     * passed together to the listener.
     */
    private void processAddressBook(WtcpControlHeader controlHeader, IWtcMemoryStream inputStream) {
        try {
            WtcLog.info(TAG, "+processAddressBook");

            switch (controlHeader.getOpType()) {

                case 2:
                    WtcInt16 wtcListLength = new WtcInt16(inputStream);
                    WtcpErrorCode errorCode = new WtcpErrorCode(inputStream);
                    WtcpAddressBookInfoList wtcContentList = new WtcpAddressBookInfoList(inputStream);
                    
                    final WtcStackListener listener = mListener;
                    if (listener != null) {
                      listener.onAddressBook(this, controlHeader, wtcListLength, errorCode, wtcContentList);
                    }
                    break;

                default:
                    break;
            }
        } finally {
            WtcLog.info(TAG, "-processAddressBook");
        }
    }

    /**
     * Public hook that forwards a finished latency record to the listener; it does nothing when no
     * listener is set.
     */
    public void processLatencyRecordFinished(LatencyRecord record)
    {
    	final WtcStackListener listener = mListener;
    	if (listener != null) {
    		listener.onLatencyRecordFinished(record);
    	}
    }
}
