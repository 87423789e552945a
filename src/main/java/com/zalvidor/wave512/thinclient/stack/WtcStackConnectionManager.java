/*
 * Runs one client connection. On its own thread it finds proxy servers through a locator or
 * through direct addresses, and keeps only those that pass a hostname-checking TLS probe. It then
 * opens a TLS 1.2 socket to the first one that connects and reads framed messages from it in a
 * loop. Each complete received message, and each message given to send, goes into one blocking
 * queue served by a single worker thread, which numbers and writes outgoing messages, encodes
 * media frames, and passes incoming ones through the message filter to the stack. A latency map
 * shared by the worker and the reader pairs sent control requests with their replies by
 * transaction id. Fatal errors end in disconnect or at the end of run, and both keep the first
 * exit reason under syncObject and shut the microphone, filter, socket and worker down.
 */
package com.zalvidor.wave512.thinclient.stack;

import android.media.AudioFormat;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;

import com.zalvidor.wave512.thinclient.WtcConnectionStatistics;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.locator.WtcLocator;
import com.zalvidor.wave512.thinclient.locator.WtcLocatorException;
import com.zalvidor.wave512.thinclient.locator.WtcLocatorResponse;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.logging.WtcLogPlatform;
import com.zalvidor.wave512.thinclient.media.AudioRecorder;
import com.zalvidor.wave512.thinclient.media.WtcMediaCodecOPUSPlatform;
import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcNetworkExceptionPlatform;
import com.zalvidor.wave512.thinclient.net.WtcSocketExceptionPlatform;
import com.zalvidor.wave512.thinclient.net.WtcSocketTimeoutException;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.protocol.LatencyRecord;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessagePool;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.IntegerPlatform;
import com.zalvidor.wave512.thinclient.util.WSDKHostnameValidatingTrustManager;
import com.zalvidor.wave512.thinclient.util.WaveUtils;
import com.zalvidor.wave512.thinclient.util.WtcArrayBlockingQueue;
import com.zalvidor.wave512.thinclient.util.WtcArrayQueue;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The class is itself the reader thread. It is also the timeout listener of the message filter it
 * builds, and each timeout ends the connection.
 */
public class WtcStackConnectionManager extends Thread implements WtcMessageFilter.IRequestTxResponseRxTimeoutListener {
    private static final String TAG = WtcLog.TAG(WtcStackConnectionManager.class);
    private final WtcStack stack;
    private final WtcConnectionStatistics connectionStatistics;
    /**
     * Shared by the reader thread, which takes empty messages for incoming frames, and the worker,
     * which returns each message once its work item is finished.
     */
    private final WtcpMessagePool messagePool;
    /**
     * Built once in the constructor. Outgoing messages are started in it before they are written,
     * and received messages are checked against it.
     */
    private final WtcMessageFilter messageFilter;
    /**
     * Assigned by the hostname probe and by the connect loop, and cleared by the close task. Send
     * queues non-media messages only while it is non-null.
     */
    private Socket socketTcp;
    /**
     * Volatile because send reads it from caller threads while shutdown clears it. Send copies it
     * to a local first, so the null check and the enqueue see the same worker.
     */
    protected volatile ThreadWorker threadWorkerMainProcessTx;
    private ThreadWorker threadWorkerMediaRx;
    private ThreadWorker threadWorkerMediaTx;
    private final boolean dedicatedMediaThreads = false;
    /**
     * Public switches, read on the reader and worker threads, that choose how much of each message
     * is logged.
     */
    public boolean traceMessageMediaRx = false;
    public boolean traceMessageMediaTx = false;
    public boolean traceMessageRawBytes = false;
    public boolean traceMessageRawBytesAfterSessionOpen = false;
    public boolean traceMessageHeaders = false;
    /**
     * Next raw sequence number for any outgoing message. The worker post-increments it, so the
     * first message sent gets 0.
     */
    private long lastTXedWtcpSequenceNumberExtended;
    /**
     * Last control transaction id handed out by send, updated under syncObject.
     */
    private int lastTXingWtcpControlTransactionId;
    /**
     * Control and media messages have their own counters. The worker pre-increments them, so the
     * first message of each kind gets 1.
     */
    private long lastTXedWtcpControlSequenceNumber;
    private long lastTXedWtcpMediaSequenceNumber;
    /**
     * The address last probed or tried. If it is non-null when run ends, a disconnect is counted.
     */
    private WtcInetSocketAddressPlatform proxyAddress;

    /**
     * Send time of each control message, keyed by transaction id. The worker writes it and the
     * reader thread reads it, and every access locks the map itself.
     */
    HashMap<Integer, LatencyRecord> mLatencyRecordMap = new HashMap();

    private WtcMediaCodecOPUSPlatform mMediaCodec = new WtcMediaCodecOPUSPlatform(300);

    /**
     * Guards the exit reason, startup, shutdown and the non-media branch of send. Disconnect holds
     * it while calling shutdown, which takes it again on the same thread.
     */
    private final Object syncObject = new Object();
    /**
     * Kept apart from exitReason so that a null reason passed to disconnect still counts as the
     * first one and blocks later reasons.
     */
    private boolean exitReasonSet = false;
    private Exception exitReason = null;

    /**
     * Output buffer size in bytes for encoded media, looked up lazily.
     */
    private int mMinBufferSize = 0;

    /**
     * Set from the TLS socket once the connection is up. Run reads only from inputStreamTLS.
     */
    private InputStream inputStreamTLS = null;
    private OutputStream outputStreamTLS = null;

    /**
     * The proxy whose addresses the connect loop is trying, kept after a successful connect.
     */
    WtcProxyInfo proxyInfo = null;


    /**
     * Names the thread "ThreadConnection" and sets its priority. No network work happens until the
     * thread is started and run executes.
     */
    public WtcStackConnectionManager(WtcStack stack, int threadPriority) {
        super("ThreadConnection");

        this.stack = stack;
        this.setPriority(threadPriority);
        this.connectionStatistics = stack.connectionStatistics;

        this.messagePool = new WtcpMessagePool();
        // makeWtcMessageFilter is called from the constructor, so an override runs before any
        // subclass field initialisers.
        this.messageFilter = makeWtcMessageFilter();
    }

    /**
     * Runs on the worker thread for outgoing media. It drops the first 6 bytes of the captured
     * message, encodes the rest up to the write position as samples, and returns a new pooled
     * AUDIO_HEADER message carrying encodedSize bytes of codec output. A null result means the
     * frame is dropped.
     */
    private WtcpMessage encodeMediaPayload(WtcpMessage threadWorkerResponse) {
        // 0 means not yet computed, so the size is looked up on the first media send, and again
        // after a failed lookup.
        if (0 == mMinBufferSize) {
            mMinBufferSize = getMinBufferSize();
            // A negative size is logged and reset to 0, so the next media frame tries the lookup
            // again.
            if (mMinBufferSize < 0) {
                WtcLog.error(TAG, "mMinBufferSize=" + mMinBufferSize + ", Error when initializing minimum buffer size.");
                mMinBufferSize = 0;
                return null;
            }
        }

        // Only bytes written so far count: the end index is the stream position, not the buffer
        // length.
        byte[] headerRemovedByteArray = Arrays.copyOfRange(threadWorkerResponse.stream.getBuffer(), 6, threadWorkerResponse.stream.getPosition());
        short[] shortArray = WaveUtils.convertByteArrayToShortArray(headerRemovedByteArray);
        // The array is sized to the minimum recorder buffer, and payloadSet uses only its first
        // encodedSize bytes.
        byte[] outputByteArray = new byte[mMinBufferSize];
        int encodedSize = mMediaCodec.encode(shortArray, 0, shortArray.length, outputByteArray);

        WtcpMessage mediaHeader = messagePool.get(WtcStack.AUDIO_HEADER);
        mediaHeader.payloadSet(outputByteArray, encodedSize);

        return mediaHeader;
    }

    /**
     * Asks the recorder helper for the minimum buffer in bytes for 16 kHz mono 16-bit PCM from the
     * Opus audio source. A negative result signals failure to the caller.
     */
    private static int getMinBufferSize() {
        int outHz = 16000;
        int inChannels = AudioFormat.CHANNEL_IN_MONO;

        return AudioRecorder.findMinBufferSizeInBytes(
                    WtcpConstants.OPUSValues.AUDIO_SOURCE,
                    outHz,
                    inChannels,
                    AudioFormat.ENCODING_PCM_16BIT,
                    10);
    }

    /**
     * Factory hook for subclasses. It passes this object as the filter's timeout listener.
     */
    protected WtcMessageFilter makeWtcMessageFilter() {
        return new WtcMessageFilter(this, stack, connectionStatistics);
    }

    /**
     * Called by the message filter when a request gets no response in time. The exception carries
     * the timeout, elapsed time, type, op code and transaction id, and disconnect records it as
     * the exit reason unless one is already set.
     */
    public void onRequestTxResponseRxTimeout(long timeoutMs, long elapsedMs, byte messageType, int opCode, int transactionId) {
        WtcStackException.WtcStackMessageRequestResponseTimeoutException e = new WtcStackException.WtcStackMessageRequestResponseTimeoutException(timeoutMs, elapsedMs, messageType, opCode, transactionId);
        WtcLog.error(TAG, "RequestTxResponseRxTimeout", e, new WtcLog.LOG_CATEGORIES[] { WtcLog.LOG_CATEGORIES.DATA });

        disconnect(e);
    }

    /**
     * Make sure the first exit reason set is the one that is retained for reporting.
     */
    private void setExitReason(Exception e) {
        synchronized (syncObject) {
            if (!exitReasonSet) {
                exitReasonSet = true;
                this.exitReason = e;
            }
        }
    }

    private Exception getExitReason() {
        synchronized (syncObject) {
            return exitReason;
        }
    }

    /**
     * Callable from any thread: the worker on failure, the filter on timeout, or outside code.
     * Under syncObject it records the reason, shuts down with error set only for a non-null
     * reason, and interrupts the reader thread. Closing the socket makes the reader's blocked read
     * throw, and run then finishes in its finally block.
     */
    public void disconnect(Exception exitReason) {
        try {
            WtcLog.debug(TAG, "+disconnect(exitReason=" + (exitReason == null ? "null" : exitReason.toString()) + ')', WtcLog.LOG_CATEGORIES.DATA);

            synchronized (syncObject) {
                setExitReason(exitReason);
                this.shutdown(exitReason != null);
                WtcStack.interrupt(this, false);
            }
        }
        finally {
            WtcLog.debug(TAG, "-disconnect(...)");
        }
    }

    /**
     * Media messages (type 5) are logged only as a size, and only when traceMessageMediaRx is set.
     * Every other type is always summarised when logging is on, with a hex dump of the whole
     * buffer first when traceMessageRawBytes is set.
     */
    private void logRxMessage(WtcpMessage message) {
        if (WtcLog.isEnabled()) {
            switch (message.getMessageType()) {
                case 5:
                    if (this.traceMessageMediaRx) {
                        WtcLog.debug(TAG, "RX " + message.stream.getLength() + "b: Media", WtcLog.LOG_CATEGORIES.DATA);
                    }
                    break;
                default:
                    if (this.traceMessageRawBytes) {
                        int size = message.stream.getLength();
                        String hexBytes = WtcString.toHexString(message.stream.getBuffer(), 0, size);
                        WtcLog.debug(TAG, "RX " + size + "b (decrypted): " + hexBytes, WtcLog.LOG_CATEGORIES.DATA);
                    }
                    WtcLog.debug(TAG, "RX " + message.stream.getLength() + "b: " + message.toString(), WtcLog.LOG_CATEGORIES.DATA);
            }
        }
    }

    /**
     * Same split as logRxMessage, but for other types the summary comes before the optional hex
     * dump. It is called from prepareToSend after the header has been dumped into the stream.
     */
    private void logTxMessage(WtcpMessage message) {
        if (WtcLog.isEnabled()) {
            switch (message.getMessageType()) {
                case 5:
                    if (this.traceMessageMediaTx) {
                        WtcLog.debug(TAG, "TX " + message.stream.getLength() + "b: Media", WtcLog.LOG_CATEGORIES.DATA);
                    }
                    break;
                default:
                    WtcLog.debug(TAG, "TX " + message.stream.getLength() + "b: " + message.toString(), WtcLog.LOG_CATEGORIES.DATA);
                    if (this.traceMessageRawBytes) {
                        int size = message.stream.getLength();
                        String hexBytes = WtcString.toHexString(message.stream.getBuffer(), 0, size);
                        WtcLog.debug(TAG, "TX " + size + "b (decrypted): " + hexBytes, WtcLog.LOG_CATEGORIES.DATA);
                    }
            }
        }
    }

    /**
     * The four overloads pick a pooled message by type, media header, op code, or op type and
     * code. Callers fill it in and pass it to send.
     */
    public WtcpMessage getMessage(byte messageType) {
        return messagePool.get(messageType);
    }

    public WtcpMessage getMessage(WtcpMediaHeader headerMedia) {
        return messagePool.get(headerMedia);
    }

    public WtcpMessage getMessage(int opCode) {
        return messagePool.get(opCode);
    }

    public WtcpMessage getMessage(int opType, int opCode) {
        return messagePool.get(opType, opCode);
    }

    /**
     * @return null, or the transactionId assigned to the message sent (which the receiver
     *         will echo back for correlation)
     */
    public Integer send(WtcpMessage message) {
        // A null message is rejected before any state is touched.
        if (message == null) throw new IllegalArgumentException("message cannot be null");

        Integer transactionId = null;

        // Media messages skip the socket check and the lock and never get a transaction id. If no
        // worker exists, the message is not queued.
        if (message.getIsMessageType(5)) {
            ThreadWorker worker = threadWorkerMainProcessTx;
            if (worker != null) {
                worker.enqueue(WtcStackWorkItem.TYPE_TXing, -1, message);
            }
        }
        else {
            // Non-media messages are queued only while a socket exists. With no socket, nothing is
            // sent and null is returned.
            synchronized (syncObject) {
                if (socketTcp != null) {
                    // A socket without a worker can occur between socket creation and startup, or
                    // after shutdown has cleared the worker. The connection is then ended with an
                    // IllegalStateException.
                    if (threadWorkerMainProcessTx == null) {
                        Exception e = new IllegalStateException("threadWorkerMainProcessTx == null; Cannot send message either over TCP or UDP");
                        this.disconnect(e);
                    } else {
                        // Control messages (type 4) get the next transaction id here, on the
                        // caller's thread under syncObject, so concurrent senders never share an
                        // id.
                        if (message.getIsMessageType(4)) {
                            lastTXingWtcpControlTransactionId = WtcpControlHeader.getNextTransactionId(lastTXingWtcpControlTransactionId++);

                            WtcpControlHeader controlHeader = (WtcpControlHeader) message.getSubHeader();
                            // Op code 5 gets latency 0 and every other op code gets 1. The
                            // reserved bits and the continuation bit are always cleared.
                            if (controlHeader.getOpCode() != 5) {
                                controlHeader.reservedAndLatencyBits.setLatency(1);
                            }
                            else {
                                controlHeader.reservedAndLatencyBits.setLatency(0);
                            }
                            controlHeader.reservedAndLatencyBits.setReservedBits(0);
                            controlHeader.transactionIDAndContinuationBit.setTransactionId(lastTXingWtcpControlTransactionId);
                            controlHeader.transactionIDAndContinuationBit.setContinuationBit(0);
                            message.setSubHeader(controlHeader);
                            // The returned id is the one written into the header, so a caller can
                            // match it with the reply's transaction id.
                            transactionId = IntegerPlatform.valueOf(lastTXingWtcpControlTransactionId);
                        }

                        threadWorkerMainProcessTx.enqueue(WtcStackWorkItem.TYPE_TXing, -1, message);
                    }
                }
            }
        }

        return transactionId;
    }

    /**
     * Runs on the reader thread for each complete frame. It decodes the header, warns when the
     * sequence number is not the expected next one, extends the wire number into the running
     * count, and queues the message with that count for the worker.
     */
    protected void onMessageReceived(WtcpHeader.ExtendedNumber lastRXedWtcpSequenceNumberExtended, WtcpMessage message) {
        WtcpHeader header = message.getHeader();
        IWtcMemoryStream stream = message.stream;

        //
        // Update the header
        //

        header.loadNetworkToHostOrder(stream);

        // The expected value is the last extended count plus one, normalised to the header field.
        // The check is skipped when nothing has been counted yet (count 0) or when the sender used
        // 0. A mismatch only logs a warning, and the frame is still processed.
        int normalizedRXedSequenceNumber = header.normalizeSequenceNumber(lastRXedWtcpSequenceNumberExtended.large + 1);
        int actualSequenceNumber = header.getSequenceNumber();
        if ((lastRXedWtcpSequenceNumberExtended.large != 0) && (actualSequenceNumber != 0) && (actualSequenceNumber != normalizedRXedSequenceNumber)) {
            WtcLog.warn(TAG, "*POSSIBLY* invalid Header: lastReceivedWtcpSequenceNumberExtended=0x" + WtcString.toHexString(lastRXedWtcpSequenceNumberExtended.large, 8) +
                    ", expected sequenceNumber=" + WtcString.toHexString(normalizedRXedSequenceNumber, 2) +
                    ", actual sequenceNumber=" + WtcString.toHexString(actualSequenceNumber, 2) +
                    ", difference=" + (actualSequenceNumber - normalizedRXedSequenceNumber) +
                    ", header=" + header.toString(), WtcLog.LOG_CATEGORIES.DATA);
        }

        //
        // Log the message
        //

        if (this.traceMessageRawBytes) {
            if (WtcLog.isEnabled()) {
                int size = stream.getLength();
                String hexBytes = WtcString.toHexString(stream.getBuffer(), 0, size);
                WtcLog.debug(TAG, "RX " + size + "b (encrypted): " + hexBytes, WtcLog.LOG_CATEGORIES.DATA);
            }
        }

        if (this.traceMessageHeaders) {
            int size = stream.getLength();
            WtcLog.debug(TAG, "RX " + size + "b: header=" + header.toString(), WtcLog.LOG_CATEGORIES.DATA);
        }

        //
        // Send the message to a worker thread
        //

        lastRXedWtcpSequenceNumberExtended.small = header.getSequenceNumber();
        // The raw wire number is stored as the small part, and extendSequenceNumber updates the
        // extended count in place. The shared object therefore carries state from one frame to the
        // next.
        header.extendSequenceNumber(lastRXedWtcpSequenceNumberExtended);

        // Media and all other types go to the same worker queue.
        switch (message.getMessageType())
        {
            case 5:
                threadWorkerMainProcessTx.enqueue(WtcStackWorkItem.TYPE_RXed, lastRXedWtcpSequenceNumberExtended.large, message);
                break;
            default:
                threadWorkerMainProcessTx.enqueue(WtcStackWorkItem.TYPE_RXed, lastRXedWtcpSequenceNumberExtended.large, message);
                break;
        }
    }

    /**
     * Whether the failure is one after which another server may be tried.
     */
    public boolean mayTryNextServer(Throwable e) {

        // Only unknown-host and the two socket-timeout types qualify. Any other error, including a
        // certificate failure, returns false.
        boolean tryNextServer = false;

        tryNextServer |= (e instanceof WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException);
        tryNextServer |= (e instanceof WtcSocketTimeoutException);
        tryNextServer |= (e instanceof SocketTimeoutException);

        return tryNextServer;
    }

    /**
     * With no cloud locator, each proxy locator URI is tried in order and the first one that
     * returns proxy infos wins. With a cloud locator, the proxy URIs are ignored and one cloud
     * lookup is made.
     */
    private WtcProxyInfo[] findFirstProxyInfos(WtcUri uriCloudLocator, WtcUri[] uriProxyLocator) throws InterruptedException, WtcStackException.WtcStackProxyLocateException, WtcLocatorException.WtcLocatorCloudErrorException, WtcLocatorException.WtcLocatorErrorException, WtcLocatorException.WtcLocatorResponseEmptyException, WtcLocatorException.WtcLocatorResponseInvalidException, IOException, WtcNetworkExceptionPlatform.WtcCertHostnameException, WtcNetworkExceptionPlatform.WtcCertChainException {
        // Both arguments null, or a non-null but empty proxy array, is rejected. A cloud locator
        // with a null proxy array is allowed.
        if (((uriProxyLocator == null) && (uriCloudLocator == null)) || ((uriProxyLocator != null) && (uriProxyLocator.length == 0)))
            throw new IllegalArgumentException("uriServers cannot be null or empty");

        WtcProxyInfo[] proxyInfos = null;

        if (uriCloudLocator == null) {

            WtcUri uriProxyLocatedFinally = null;
            Throwable exceptionLatest = null;

            for (int i=0; i < uriProxyLocator.length; i++) {

                WtcStack.checkForInterruptedException();
                uriProxyLocatedFinally = uriProxyLocator[i];
                // Certificate and interrupt errors stop the search at once. Any other failure is
                // remembered and the next URI is tried.
                try {
                    proxyInfos = findProxyInfos(uriCloudLocator, uriProxyLocatedFinally);
                    break;
                } catch (WtcNetworkExceptionPlatform.WtcCertChainException | WtcNetworkExceptionPlatform.WtcCertHostnameException e) {
                    throw e;
                } catch (InterruptedException e) {
                    throw e;
                } catch (Throwable e) {
                    exceptionLatest = e;
                }
            }
            // If every URI failed, the error names the last URI tried and carries the last
            // failure.
            if (proxyInfos == null) {
                throw new WtcStackException.WtcStackProxyLocateLocatorException(uriProxyLocatedFinally, exceptionLatest);
            }
        }
        else {
            proxyInfos = findProxyInfos(uriCloudLocator, null);
        }

        return proxyInfos;
    }

    /**
     * A wtcp URI skips the locator and yields one proxy at its host, on port 4502 when no port is
     * given. An http or https URI, or a null one with a cloud locator, goes through WtcLocator.
     * Any other scheme is rejected.
     */
    private WtcProxyInfo[] findProxyInfos(WtcUri uriCloudLocator, WtcUri uriProxyLocator) throws InterruptedException, IOException, WtcLocatorException.WtcLocatorResponseInvalidException, WtcLocatorException.WtcLocatorErrorException, WtcLocatorException.WtcLocatorResponseEmptyException, WtcLocatorException.WtcLocatorCloudErrorException, WtcNetworkExceptionPlatform.WtcCertHostnameException, WtcNetworkExceptionPlatform.WtcCertChainException {

        if (uriProxyLocator != null) {
            String scheme = uriProxyLocator.getScheme();
            if ("wtcp".equalsIgnoreCase(scheme)) {
                int port = uriProxyLocator.getPort();
                if (port == -1) port = 4502;
                WtcProxyInfo[] proxyInfos = new WtcProxyInfo[] { new WtcProxyInfo(new WtcInetSocketAddressPlatform(uriProxyLocator.getHost(), port)) };
                return proxyInfos;
            }
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                throw new IllegalArgumentException("remoteAddress scheme must be either wtcp, http, or https");
            }
        }

        // Locate Thin Client Servers

        WtcProxyInfo[] proxyInfos;
        {
            // The listener field is read again after the lookup, so a listener set or cleared
            // during it is the one used.
            WtcStackListener stackListener = stack.mListener;
            if (stackListener != null)
                stackListener.onProxyLocating(stack, uriProxyLocator);

            // proxy locate

            this.connectionStatistics.incLocatorAttempts();
            WtcLocatorResponse locatorResponse;
            try {
                // The attempt counter is incremented before this call, so a failed lookup leaves
                // attempts one above successes.
                locatorResponse = WtcLocator.locate(uriCloudLocator, uriProxyLocator);
            } catch (WtcNetworkExceptionPlatform.WtcCertChainException | WtcNetworkExceptionPlatform.WtcCertHostnameException e) {
                throw (e);
            }
            // The interrupt check after the blocking lookup lets a stop request end the connect
            // before the results are used.
            WtcStack.checkForInterruptedException();

            // An error response becomes an exception carrying its error code, and no success is
            // counted.
            if (locatorResponse.isError()) {
                throw new WtcLocatorException.WtcLocatorErrorException(locatorResponse.errorCode);
            }

            this.connectionStatistics.incLocatorSuccess();

            stackListener = stack.mListener;
            if (stackListener != null) {

                // When the locator returns cloud credentials, the listener must be a WtcClient,
                // because it is cast to one to store them.
                if (locatorResponse.cloudUserId != null) {
                    WtcClient client = (WtcClient)stackListener;
                    client.updateCredentialsToCloudCredentials(locatorResponse.cloudUserId, locatorResponse.cloudPassword);
                }

                // Listeners see the located proxies before the hostname probe filters them.
                stackListener.onProxyLocated(stack, locatorResponse.proxyInfos);
            }
            proxyInfos = locatorResponse.proxyInfos;
        }

        return proxyInfos;
    }

    /**
     * Called from run. It locates proxies, keeps those that pass the hostname probe, then tries
     * each address of each kept proxy until a TLS session is up and the worker has started.
     * Certificate chain and hostname failures propagate as their own types; other failures end in
     * a WtcStackProxyConnectException naming the last address tried.
     */
    protected void connectFirstProxyAddress(WtcUri uriCloudLocator, WtcUri[] uriProxyLocator) throws InterruptedException, WtcStackException.WtcStackProxyLocateException, WtcStackException.WtcStackProxyConnectException, WtcLocatorException.WtcLocatorCloudErrorException, IOException, WtcLocatorException.WtcLocatorResponseEmptyException, WtcLocatorException.WtcLocatorResponseInvalidException, WtcLocatorException.WtcLocatorErrorException, WtcNetworkExceptionPlatform.WtcCertHostnameException, WtcNetworkExceptionPlatform.WtcCertChainException {

        WtcProxyInfo[] proxyInfos;

        try {
            proxyInfos = findFirstProxyInfos(uriCloudLocator, uriProxyLocator);
        } catch (WtcNetworkExceptionPlatform.WtcCertChainException | WtcNetworkExceptionPlatform.WtcCertHostnameException e) {
            throw (e);
        }
        // An empty locator result is rejected as an argument error, not a connect error.
        if (proxyInfos == null || proxyInfos.length == 0) {
            throw new IllegalArgumentException("proxyInfos cannot be null or empty");
        }

        // Connect Thin Client Servers

        proxyAddress = null;
        Throwable exceptionConnectProxy = null;

        ArrayList<WtcProxyInfo> proxyInfoPossibles = null;
        try {
            // The probe assigns proxyAddress, so a probe failure reported here names the last
            // probed address.
            proxyInfoPossibles = getHostnameVerifiedProxyInfos(proxyInfos);
        } catch (WtcNetworkExceptionPlatform.WtcCertHostnameException e) {
            throw (e);
        } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            exceptionConnectProxy = e;
            throw new WtcStackException.WtcStackProxyConnectException(proxyAddress, exceptionConnectProxy);
        }

        // Proxies are tried in the order the probe kept them.
        for (WtcProxyInfo proxyInfo : proxyInfoPossibles) {

            boolean failure = true;
            this.proxyInfo = proxyInfo;
            WtcInetSocketAddressPlatform[] proxyAddresses = proxyInfo.getInetSocketAddresses();

            // The inner loop runs only while failure is true, and failure becomes false once a
            // socket is created. If the handshake or hostname check then fails with an ordinary
            // IOException, the rest of that proxy's addresses are skipped and the next proxy is
            // tried.
            for (int i=0; (i < proxyAddresses.length) && failure; i++) {
                WtcStack.checkForInterruptedException();
                proxyAddress = proxyAddresses[i];

                WtcStackListener stackListener = stack.mListener;
                if (stackListener != null)
                    stackListener.onProxyConnecting(stack, proxyAddress);

                connectionStatistics.incProxyConnectAttempts();

                // The log always shows the first address, whichever address index is being tried.
                if (proxyInfo.getInetSocketAddresses() != null && proxyInfo.getInetSocketAddresses().length > 0) {
                    WtcLog.info(TAG, "Attempting to connect to FQDN/ResolvedIP=[" + proxyInfo.getInetSocketAddresses()[0].getAddress() + "]");
                }
                else {
                    WtcLog.info(TAG, "Attempting to connect to WtcProxyInfo=[" + proxyInfo.toString() + "]");
                }

                try {
                    // A null keystore makes the factory use the platform's default certificate
                    // store, so this connection validates the chain with the standard trust
                    // managers.
                    final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                    trustManagerFactory.init((KeyStore) null /* keystore */);  //This will use Android's built-in Certificate Store

                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                    Socket sock = new Socket();
                    // The plain TCP connect times out after 15000 ms. The SSL socket is layered
                    // over it with autoClose true, so closing socketTcp also closes sock.
                    sock.connect(proxyAddress, 15000);
                    socketTcp = sslSocketFactory.createSocket(sock, proxyAddress.getAddress().getHostName(), proxyAddress.getPort(), true);  //Auto-close the passed socket, i.e. sock

                    failure = false;
                } catch (Exception e) {
                    WtcLog.info(TAG, e.toString(), WtcLog.LOG_CATEGORIES.DATA);
                    exceptionConnectProxy = e;
                    failure = true;
                }

                // A socket that exists but is not connected is handled like a failure, and the
                // next address is tried.
                if (failure || socketTcp == null || !socketTcp.isConnected()) {
                    continue;
                }

                try {
                    inputStreamTLS = socketTcp.getInputStream();
                    outputStreamTLS = socketTcp.getOutputStream();

                    // The handshake runs first, so a certificate path failure keeps its cause.
                    ((SSLSocket) socketTcp).startHandshake();
                    // The default HTTPS hostname verifier is applied to the session, using the
                    // address's host name.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(proxyAddress.getAddress().getHostName(), ((SSLSocket) socketTcp).getSession())) {
                        throw new SSLPeerUnverifiedException("Hostname verification failed for " + proxyAddress);
                    }

                    // startup is given the TLS output stream, so everything the worker writes goes
                    // through TLS. Only after it returns is the connect counted and the listener
                    // told.
                    this.startup(outputStreamTLS);
                    connectionStatistics.incProxyConnectSuccess();

                    stackListener = stack.mListener;
                    if (stackListener != null)
                        stackListener.onProxyConnected(stack, this.proxyInfo, proxyAddress);

                    return;
                } catch (IOException e) {
                    WtcLog.info(TAG, e.toString(), WtcLog.LOG_CATEGORIES.DATA);
                    exceptionConnectProxy = e;
                    // A certificate path failure is reported as the cause of the cause
                    if (exceptionConnectProxy != null && exceptionConnectProxy.getCause() != null && exceptionConnectProxy.getCause().getCause() != null) {
                        if (exceptionConnectProxy.getCause().getCause() instanceof CertPathValidatorException) {
                            throw new WtcNetworkExceptionPlatform.WtcCertChainException(e.getMessage());
                        }
                    }
                }
            }
        }

        throw new WtcStackException.WtcStackProxyConnectException(proxyAddress, exceptionConnectProxy);
    }

    /**
     * For each proxy with addresses, opens a TLS connection to its first address through a trust
     * manager that judges the host name. The verdict is read from the message of the
     * SSLHandshakeException or CertificateException that results. Success messages keep the proxy,
     * failure messages drop it, and other messages are remembered, while a probe that raises no
     * such exception keeps nothing. Other I/O and setup errors, except a timeout, propagate to the
     * caller.
     */
    private ArrayList<WtcProxyInfo> getHostnameVerifiedProxyInfos(WtcProxyInfo[] proxyInfos) throws WtcNetworkExceptionPlatform.WtcCertHostnameException, IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

        /*
         * Run hostname verification to keep only the proxies that pass it, before connecting to any of them.
         */
        ArrayList<WtcProxyInfo> validInfos = new ArrayList<WtcProxyInfo>();

        boolean otherEx = false;
        String exMsg = null;
        SocketTimeoutException timeout = null;

        if (proxyInfos.length > 0) {
            for (WtcProxyInfo proxyInfo : proxyInfos) {

                // Null entries and proxies without addresses are skipped without being counted as
                // failures.
                if (proxyInfo != null && proxyInfo.getInetSocketAddresses() != null) {

                    try {
                        // proxyAddress is overwritten for each probe, so after the loop it holds
                        // the last address probed.
                        proxyAddress = proxyInfo.getInetSocketAddresses()[0];

                        final TrustManagerFactory trustManagerFactory;
                        try {
                            trustManagerFactory = TrustManagerFactory.getInstance("X509");
                            trustManagerFactory.init((KeyStore) null /* keystore */);  //This will use Android's built-in Certificate Store

                            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

                            WSDKHostnameValidatingTrustManager wSdkHstNmVerTrustMngar =
                                    new WSDKHostnameValidatingTrustManager(proxyAddress);

                            sslContext.init(null, new TrustManager[] { wSdkHstNmVerTrustMngar }, new SecureRandom());

                            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                            Socket sock = new Socket();

                            // The hostname validating trust manager reports its verdict through the exception thrown during the handshake
                            sock.connect(proxyAddress, 15000);
                            String hostName = proxyAddress.getAddress().getHostName();
                            int port = proxyAddress.getPort();
                            socketTcp = sslSocketFactory.createSocket(sock, hostName, port, true/*Auto-close the socket*/);

                            socketTcp.getOutputStream();
                        }
                        catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
                            // The inner catch rethrows unchanged, so SocketTimeoutException and
                            // SSLHandshakeException, both IOExceptions, still reach the outer
                            // handlers.
                            throw (ex);
                        }
                    } catch (SocketTimeoutException e) {
                        // An unreachable proxy is skipped, and the others are still probed.
                        WtcLog.info(TAG, e.toString(), WtcLog.LOG_CATEGORIES.DATA);
                        timeout = e;
                    } catch (SSLHandshakeException | CertificateException e) {
                        WtcLog.info(TAG, e.toString(), WtcLog.LOG_CATEGORIES.DATA);

                        String msgEx = e.getMessage();
                        // An exception with a null message is ignored: the proxy is neither kept
                        // nor remembered as an error.
                        if (msgEx != null)
                        {
                            if (WSDKHostnameValidatingTrustManager.isSSLHandshakeExceptionMessageASuccess(msgEx))
                            {
                                validInfos.add(proxyInfo);

                                WtcLog.debug(TAG, "Hostname Verification SUCCESS: reason=" + e.getMessage());
                            }
                            else if (WSDKHostnameValidatingTrustManager.isSSLHandshakeExceptionMessageAFailure(msgEx))
                            {
                                WtcLog.debug(TAG, "Hostname Verification FAILED: reason=" + e.getMessage());
                            }
                            else
                            {
                                String msgHostNmErr = "Hostname Verification FAILED: reason=" + e.getMessage();
                                WtcLog.debug(TAG, msgHostNmErr);

                                // Only the last unclassified message is kept, for the error thrown
                                // below.
                                otherEx = true;
                                exMsg = msgEx;
                            }
                        }
                    }
                }
            }
        }

        // With at least one input and nothing kept, a timeout is thrown ahead of any hostname
        // message. An empty input array returns an empty list.
        if (proxyInfos.length > 0 && validInfos.size() == 0) {
            // An unreachable proxy is reported as a connect failure, not as a hostname failure.
            if (timeout != null) {
                throw timeout;
            }
            if (otherEx) {
                throw new WtcNetworkExceptionPlatform.WtcCertHostnameException(exMsg);
            }
            else {
                throw new WtcNetworkExceptionPlatform.WtcCertHostnameException("Hostname Verification Failure or No Proxy Infos Provided By Locator");
            }
        }

        return validInfos;
    }


    /**
     * Starts the worker thread that sends queued messages and processes received ones.
     */
    protected boolean startup(OutputStream outputStreamTCP) throws IOException, InterruptedException {

        // Runs under syncObject. The microphone's buffers are routed to the stack, then the worker
        // is created one priority below this thread. It writes only to the TCP stream, because the
        // UDP stream passed is null.
        try {
            WtcLog.info(TAG, "+startup()");
            synchronized (syncObject) {
                OutputStream outputStreamUDP = null;
                stack.microphone.setBufferListener(stack);

                int priorityRx = this.getPriority();
                int priorityTxMainProcess = priorityRx - 1;
                int priorityMediaRx = priorityRx + 1;
                int priorityMediaTx = priorityRx + 1;

                //
                // Start "TCP" thread
                //

                WtcLog.info(TAG, "Starting threadWorkerMainProcessTx", WtcLog.LOG_CATEGORIES.DATA);
                threadWorkerMainProcessTx = new ThreadWorker("threadWorkerMainProcessTx", priorityTxMainProcess, outputStreamTCP, outputStreamUDP);
                // start and wait both happen inside the worker's monitor, and the worker must take
                // that monitor to notify. The notify therefore cannot come before wait releases
                // it, and startup returns only once the worker is running.
                synchronized(threadWorkerMainProcessTx) {
                    threadWorkerMainProcessTx.start();
                    threadWorkerMainProcessTx.wait();
                }

                WtcLog.info(TAG, "Started threadWorkerMainProcessTx", WtcLog.LOG_CATEGORIES.DATA);
            }
        } finally {
            WtcLog.info(TAG, "-startup()");
        }

        // Always returns true; failures leave by exception.
        return true;
    }

    /**
     * Stops the microphone, the message filter, the TCP socket and the worker threads.
     */
    protected void shutdown(boolean error) {

        // Runs under syncObject and can run twice for one connection: once from disconnect and
        // again at the end of run. Each step's try/finally only logs, so an exception in an
        // earlier step skips the later ones.
        try {
            WtcLog.info(TAG, "+shutdown(error=" + error + ")", WtcLog.LOG_CATEGORIES.DATA);

            synchronized (syncObject) {

                // Microphone Recorder
                try {
                    WtcLog.info(TAG, "+shutdown microphone");
                    // The listener is detached before the close, so no further buffers are routed
                    // to the stack.
                    stack.microphone.setBufferListener(null);
                    stack.microphone.close(error, null);
                } finally {
                    WtcLog.info(TAG, "-shutdown microphone");
                }

                // Message filter
                try {
                    WtcLog.info(TAG, "+shutdown messageFilter");
                    messageFilter.close();
                } finally {
                    WtcLog.info(TAG, "-shutdown timeoutTxRequestRxResponse");
                }
                try {
                    WtcLog.info(TAG, "+shutdown socketTcp");
                    // The close is handed to an AsyncTask, so it never runs on the calling thread,
                    // which may be the main thread. Shutdown returns without waiting for it.
                    CloseSocketTask closeSocketTask = new CloseSocketTask();
                    closeSocketTask.execute((Void) null, (Void) null, (Void) null);
                } finally {
                    WtcLog.info(TAG, "-shutdown socketTcp");
                }

                try {
                    WtcLog.info(TAG, "+shutdown threads");
                    // Each worker is interrupted and its reference cleared, and send checks for
                    // the cleared reference.
                    WtcStack.interrupt(threadWorkerMainProcessTx, false);
                    threadWorkerMainProcessTx = null;
                    WtcStack.interrupt(threadWorkerMediaRx, false);
                    threadWorkerMediaRx = null;
                    WtcStack.interrupt(threadWorkerMediaTx, false);
                    threadWorkerMediaTx = null;
                } finally {
                    WtcLog.info(TAG, "-shutdown threads");
                }
            }
        } finally {
            WtcLog.info(TAG, "-shutdown(error=" + error + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    //Closes the TCP socket off the calling thread
    private class CloseSocketTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Closes socketTcp on a background thread and logs any close error without rethrowing
            // it. The field is cleared even when close throws.
            try {
                if (socketTcp != null) {
                    try {
                        WtcLog.info(TAG, "+socketTcp.close()");
                        socketTcp.close();
                        WtcLog.info(TAG, "-socketTcp.close()");
                    } catch (IOException | NetworkOnMainThreadException e) {
                        WtcLog.error(TAG, "socketTcp.close(); // ignore", e);
                    }
                }
            } finally {
                socketTcp = null;
            }
            return null;
        }
    }

    /**
     * Body of the connection thread. It connects, tells the listener the proxy is secured, then
     * reads frames forever. It leaves only by exception, and the finally block reports the
     * disconnect and shuts down.
     */
    public void run() {

        try {

            WtcLog.info(TAG, "+run()");

            connectFirstProxyAddress(stack.remoteCloudAddress, stack.remoteAddresses);
            WtcStack.checkForInterruptedException();

            WtcStackListener stackListener = stack.mListener;
            if (stackListener != null)
                stackListener.onProxySecured(stack);

            WtcpMessage message = null;
            int messageSize = 0;
            // Lives for the whole connection, so sequence extension continues across frames.
            WtcpHeader.ExtendedNumber lastRXedWtcpSequenceNumberExtended = new WtcpHeader.ExtendedNumber();

            for (;;) {

                Thread.yield();

                //
                // Receive server RPCs/events
                //

                IWtcMemoryStream stream;

                // A messageSize of 0 means the previous message is complete, so a new pooled
                // message is started. The first read requests only the 4-byte header; after
                // that, only the bytes still missing are requested.
                if (messageSize == 0) {
                    message = messagePool.get();
                    stream = message.stream;
                    messageSize = 4;
                    stream.setLength(messageSize);
                } else {
                    stream = message.stream;
                    // For a partial message, the stream length grows to the current position plus
                    // the bytes still missing, so the read fills exactly the rest.
                    stream.setLength(stream.getPosition() + messageSize);
                }

                byte[] buffer = stream.getBuffer();
                int bufferIndex = stream.getPosition();

                if (inputStreamTLS != null) {
                    // read may return fewer bytes than asked, and getBytesRemaining then advances
                    // the position and returns what is still missing. Example with payload length
                    // 20: a first read of 4 leaves 20, a read of 12 leaves 8, and a read of 8
                    // leaves 0.
                    int sizeRead = inputStreamTLS.read(buffer, bufferIndex, messageSize);
                    // -1 means the peer closed the stream, which is reported as a remote
                    // disconnect.
                    if (sizeRead == -1) {
                        WtcLog.warn(TAG, "received " + sizeRead + " bytes; remote disconnect (end of stream)");
                        throw new WtcStackException.WtcStackRemoteDisconnectException();
                    }

                    messageSize = this.getBytesRemaining(sizeRead, message);
                    if (messageSize == 0) {

                        //Log the latency delay for requests that we sent and got responses from.
                        if (message != null) {
                            // A complete frame whose subheader is a control header is looked up in
                            // the latency map by transaction id. The receive time and the reply's
                            // latency bits are stored in the record before the stack gets it.
                            if (message.getHasSubHeader()) {
                                if (message.getSubHeader() instanceof WtcpControlHeader) {
                                    WtcpControlHeader controlHeaderAck = ((WtcpControlHeader) message.getSubHeader());
                                    int recTransactionId = controlHeaderAck.transactionIDAndContinuationBit.getTransactionId();

                                    LatencyRecord record;
                                    synchronized (mLatencyRecordMap) {
                                        record = mLatencyRecordMap.get(recTransactionId);
                                    }

                                    if (record != null) {
                                        int latency = controlHeaderAck.reservedAndLatencyBits.getLatency();

                                        record.updateLatencyRecord(System.currentTimeMillis(), latency);

                                        //Hand the finished latency record to the stack.
                                        stack.processLatencyRecordFinished(record);
                                    }
                                }
                            }
                        }

                        // The message now belongs to the worker. messageSize is 0, so the next
                        // iteration starts a new pooled message.
                        onMessageReceived(lastRXedWtcpSequenceNumberExtended, message);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including the one from a socket closed by shutdown, becomes the exit
            // reason unless one was set first.
            WtcLog.info(TAG, "Socket was closed " + (e.getMessage() != null ? e.getMessage() : "no message"),
                    WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.CONNECTION_POLLING);
            this.setExitReason(e);
        }
        finally {

            // Example: after disconnect(null) the reason is marked as set with null, so the read
            // failure that follows is not recorded and error is false.
            Exception exitReason = getExitReason();
            boolean error = (exitReason != null);

            // Session-close and socket exceptions are logged as warnings, and anything else as an
            // error.
            if (error) {
                if (exitReason instanceof WtcStackException.WtcStackSessionCloseException) {
                    WtcLog.warn(TAG, "run(): EXCEPTION " + exitReason, WtcLog.LOG_CATEGORIES.DATA);
                }
                else if (exitReason instanceof WtcSocketExceptionPlatform) {
                    WtcLog.warn(TAG, "run(): EXCEPTION", exitReason, WtcLog.LOG_CATEGORIES.DATA);
                }
                else {
                    WtcLog.error(TAG, "run(): EXCEPTION", exitReason, WtcLog.LOG_CATEGORIES.DATA);
                }
            }

            // proxyAddress is non-null once any probe or connect attempt was made, so a disconnect
            // is counted even if no connection was established.
            if (proxyAddress != null)
                connectionStatistics.incProxyDisconnects();

            WtcStackListener stackListener = stack.mListener;
            if (stackListener != null)
                stackListener.onDisconnected(stack, proxyAddress, exitReason, connectionStatistics);

            // shutdown runs last, after the listener has been told.
            this.shutdown(error);
            WtcLog.info(TAG,  "-run()");
        }

    }

    /**
     * Advances the stream position by the bytes received and returns how many bytes the frame
     * still needs. Below 4 bytes it returns the rest of the header; from 4 bytes on it returns 4
     * plus the header's payload length minus the position. It throws when received exceeds 65531
     * or the stream length, when the version is not 2, or when the type is not 3, 4 or 5.
     */
    private int getBytesRemaining(int received, WtcpMessage message) throws WtcStackException.WtcStackMessageReceiveOverflowException, WtcStackException.WtcStackMessageReceiveHeaderInvalidException {

        if (received < 0) throw new IllegalArgumentException("received must be >= 0");
        if (received > 65531) throw new WtcStackException.WtcStackMessageReceiveOverflowException(65531, received);

        int remaining = 0;

        IWtcMemoryStream stream = message.stream;

        if (received > stream.getLength()) throw new WtcStackException.WtcStackMessageReceiveOverflowException(stream.getLength(), received);
        stream.setPosition(stream.getPosition() + received);

        int position = stream.getPosition();

        // Evaluate header

        if (position < 4) {
            // A short header read is logged and the missing header bytes are requested; for
            // example, 3 of 4 bytes asks for 1 more.
            WtcLog.warn(TAG, "Message Underflow: expected=4, actual=" + received, WtcLog.LOG_CATEGORIES.DATA);
            remaining = 4 - position;
        } else {
            WtcpHeader header = message.getHeader();
            // The header is decoded only on the read that brings the position to exactly 4. Later
            // reads reuse the decoded fields.
            if (position == 4)
                header.loadNetworkToHostOrder(stream);

            if (header.getVersion() != 2) throw new WtcStackException.WtcStackMessageReceiveHeaderInvalidException(header);

            switch (header.getMessageType()) {
                case 5:
                    // fall through
                case 4:
                    // fall through
                case 3:
                    break;
                default:
                    throw new WtcStackException.WtcStackMessageReceiveHeaderInvalidException(header);
            }

            // A payload length of 0 gives 0 at position 4, so a header-only frame is complete at
            // once.
            remaining = 4 + header.getPayloadLength() - position;
        }

        return remaining;
    }

    /**
     * A single worker takes send and receive items from one blocking queue, in order. A send
     * failure disconnects. A processing failure also disconnects.
     */
    protected class ThreadWorker extends Thread {

        private final String TAG;
        private final OutputStream outputStreamTcp;
        private final OutputStream outputStreamUdp;
        /**
         * Fed by enqueue from send callers and from the reader thread, and drained only by this
         * thread's run, so messages are sent and processed in queue order.
         */
        private final WtcArrayBlockingQueue workItemQueue;
        private final WtcStackWorkItemPool workItemPool;

        /**
         * The name is also the log tag and, with its first letter upper-cased, the suffix of the
         * pool and queue names: "threadWorkerMainProcessTx" gives
         * "WorkItemQueueThreadWorkerMainProcessTx". An empty name fails in substring.
         */
        public ThreadWorker(String name, int priority, OutputStream outputStreamTcp, OutputStream outputStreamUdp) {
            super(name);
            this.setPriority(priority);

            this.TAG = name;

            String namePartial = name.substring(0,1).toUpperCase() + name.substring(1);

            this.workItemPool = new WtcStackWorkItemPool("WorkItemPool" + namePartial);
            this.workItemQueue = new WtcArrayBlockingQueue("WorkItemQueue" + namePartial);

            this.outputStreamTcp = outputStreamTcp;
            this.outputStreamUdp = outputStreamUdp;
        }

        /**
         * Passes maintenance on to the item pool and then the queue.
         */
        private void maintenance(boolean fullSize) {
            workItemPool.maintenance(fullSize);
            workItemQueue.maintenance();
        }

        /**
         * Wraps the message in a pooled work item and adds it to the queue. The sequence count is
         * -1 for items to send.
         */
        public void enqueue(int workItemType, long lastRXedWtcpSequenceNumberExtended, WtcpMessage workItemMessage) {

            WtcStackWorkItem threadWorkerItem = workItemPool.get(workItemType, lastRXedWtcpSequenceNumberExtended, workItemMessage);
            workItemQueue.add(threadWorkerItem);
        }

        public void run() {

            try {
                WtcLog.info(TAG, "+run()");

                // Wakes the thread parked in startup's wait on this object.
                synchronized (this) {
                    this.notifyAll();
                }

                for (;;) {
                    Thread.yield();
                    // take blocks until an item arrives. An interrupt from shutdown ends the wait
                    // with InterruptedException, and the thread exits without disconnecting.
                    WtcStackWorkItem workItem = (WtcStackWorkItem) workItemQueue.take();

                    int type = workItem.workItemType;
                    WtcpMessage threadWorkerResponse = workItem.workItemMessage;

                    switch (type) {
                        case WtcStackWorkItem.TYPE_TXing: {
                            try {
                                int messageType = threadWorkerResponse.getMessageType();

                                // Media is encoded on this thread, just before it is sent.
                                if (messageType == 5) {
                                    WtcpMessage encoded = WtcStackConnectionManager.this.encodeMediaPayload(threadWorkerResponse);
                                    // Without a buffer size this frame is dropped.
                                    if (encoded == null) break;
                                    threadWorkerResponse = encoded;
                                }

                                OutputStream outputStream;
                                // Type 2 goes to the UDP stream; every other type goes to TCP,
                                // which must exist.
                                if (messageType == 2) {
                                    outputStream = outputStreamUdp;
                                } else {
                                    if (outputStreamTcp == null)
                                        throw new WtcStackException.WtcStackThreadSendException("Cannot obtain TCP or UDP outputStream", threadWorkerResponse, new IllegalStateException());
                                    outputStream = outputStreamTcp;
                                }

                                doMessageSend(outputStream, threadWorkerResponse);

                            } catch (Exception e) {
                                // Any failure that is not already a send exception is wrapped as
                                // one and rethrown, leaving the loop, and the outer catch then
                                // disconnects with it.
                                if (!(e instanceof WtcStackException.WtcStackThreadSendException)) {
                                    e = new WtcStackException.WtcStackThreadSendException("UNEXPECTED", threadWorkerResponse, e);
                                }
                                WtcLog.error(TAG, "run(): EXCEPTION", e, WtcLog.LOG_CATEGORIES.DATA);
                                throw e;
                            }
                        }
                        break;
                        case WtcStackWorkItem.TYPE_RXed: {
                            long lastRXedWtcpSequenceNumberExtended = workItem.lastRXedWtcpSequenceNumberExtended;
                            try {
                                processMessageReceived(lastRXedWtcpSequenceNumberExtended, threadWorkerResponse);
                            } catch (Exception e) {
                                // A session close is logged as a warning and other failures as
                                // errors. Both are rethrown and end the thread with a disconnect.
                                if (e instanceof WtcStackException.WtcStackSessionCloseException) {
                                    WtcLog.warn(TAG, "run(): WtcStackSessionCloseException; gracefully closing thread", WtcLog.LOG_CATEGORIES.DATA);
                                } else {
                                    if (!(e instanceof WtcStackException.WtcStackThreadProcessReceivedMessagesException)) {
                                        e = new WtcStackException.WtcStackThreadProcessReceivedMessagesException("UNEXPECTED", threadWorkerResponse, e);
                                    }
                                    WtcLog.error(TAG, "run(): EXCEPTION", e);
                                }
                                throw e;
                            }
                        }
                        break;
                        default: {
                            WtcLog.error(TAG, "UNHANDLED WtcStackWorkItem type " + type, WtcLog.LOG_CATEGORIES.DATA);
                        }
                    }

                    // Reached only when the item did not throw; the message and the item then go
                    // back to their pools.
                    messagePool.add(threadWorkerResponse);
                    workItemPool.add(workItem);
                }
            } catch (InterruptedException e) {
                WtcLog.info(TAG, "run(): InterruptedException; gracefully closing thread", WtcLog.LOG_CATEGORIES.DATA);
            } catch (WtcStackException.WtcStackThreadProcessReceivedMessagesException e) {
                // This ends the worker thread and the connection.
                WtcLog.info(TAG, "WtcStackThreadProcessReceivedMessagesException: " + e.toString(), WtcLog.LOG_CATEGORIES.DATA);
                disconnect(e);
            } catch (Exception e) {
                disconnect(e);
            } finally {
                WtcLog.info(TAG, "-run()");
            }
        }

        /**
         * Header preparation and the socket write fail with separately labelled send exceptions,
         * so the log shows which step failed.
         */
        private void doMessageSend(OutputStream outputStream, WtcpMessage threadWorkerResponse) throws WtcStackException.WtcStackThreadSendException {
            try {
                prepareToSend(threadWorkerResponse);
            } catch (Exception e) {
                throw new WtcStackException.WtcStackThreadSendException("prepareToSend", threadWorkerResponse, e);
            }

            try {
                sendToSocket(outputStream, threadWorkerResponse);
            } catch (Exception e) {

                String order = "[NETWORK_ORDER]";

                throw new WtcStackException.WtcStackThreadSendException("sendToSocket " + order, threadWorkerResponse, e);
            }
        }

        /**
         * Order matters here. Fields are set first, and the header is dumped into the stream
         * before logging. After the filter sees the message, the header is dumped again, so the
         * bytes sent match the header as it stands after messageFilter.start.
         */
        private void prepareToSend(WtcpMessage threadWorkerResponse) {
            this.adjustFields(threadWorkerResponse);
            threadWorkerResponse.dumpHeaderHostToNetworkOrder();
            logTxMessage(threadWorkerResponse);
            messageFilter.start(threadWorkerResponse);
            threadWorkerResponse.dumpHeaderHostToNetworkOrder();
        }

        /**
         * Example: with the counter at 7, the header gets normalizeSequenceNumber(7), the counter
         * becomes 8 and 7 is returned. Payload length is the stream length minus the header size,
         * never below 0.
         */
        private long adjustFields(WtcpMessage message) {

            WtcpHeader header = message.getHeader();
            WtcLog.info(TAG, "Increment our internal counter and set the seq num", WtcLog.LOG_CATEGORIES.DATA);
            long internel = WtcStackConnectionManager.this.lastTXedWtcpSequenceNumberExtended++;
            header.setSequenceNumber(header.normalizeSequenceNumber(internel));

            IWtcMemoryStream stream = message.stream;
            stream.getBuffer();
            int pduSize = stream.getLength();

            byte messageType = header.getMessageType();
            // Statistics count the whole stream length, header included.
            WtcStackConnectionManager.this.connectionStatistics.incTxed(messageType, pduSize);

            WtcLog.info(TAG, "Set the payload length field", WtcLog.LOG_CATEGORIES.DATA);
            header.setPayloadLength(Math.max(0, pduSize - header.getSize()));

            WtcLog.info(TAG, "Update some fields for other message types", WtcLog.LOG_CATEGORIES.DATA);
            switch (header.getMessageType()) {
                case 4:
                    WtcpControlHeader controlHeader = (WtcpControlHeader) message.getSubHeader();

                    // Subheader counters are pre-incremented, and the subheader is written back
                    // into the stream.
                    controlHeader.sequenceNumber = controlHeader.normalizeSequenceNumber(++WtcStackConnectionManager.this.lastTXedWtcpControlSequenceNumber);
                    controlHeader.dumpHostToNetworkOrder(stream);
                    message.setSubHeader(controlHeader);
                    break;
                case 5:
                    WtcpMediaHeader mediaHeader = (WtcpMediaHeader) message.getSubHeader();
                    mediaHeader.setSequenceNumber(mediaHeader.normalizeSequenceNumber(++WtcStackConnectionManager.this.lastTXedWtcpMediaSequenceNumber));
                    mediaHeader.dumpHostToNetworkOrder(stream);
                    message.setSubHeader(mediaHeader);
                    break;
            }
            return internel;
        }

        /**
         * Records the send time for control messages before writing, so a reply read on the reader
         * thread can find the record. It then writes the whole stream length and flushes.
         */
        protected void sendToSocket(OutputStream outputStream, WtcpMessage threadWorkerResponse) throws IOException {

            IWtcMemoryStream stream = threadWorkerResponse.stream;

            //Add the latency records so that we can keep track of control messages after this is sent over the network!
            if (threadWorkerResponse.getSubHeader() instanceof WtcpControlHeader) {
                synchronized (mLatencyRecordMap) {
                    // A repeated transaction id replaces the earlier record.
                    mLatencyRecordMap.put(((WtcpControlHeader) threadWorkerResponse.getSubHeader()).transactionIDAndContinuationBit.getTransactionId(), new LatencyRecord(System.currentTimeMillis()));
                }
            }

            byte[] buffer = stream.getBuffer();
            int length = stream.getLength();

            if (WtcStackConnectionManager.this.traceMessageHeaders) {
                WtcpHeader header = threadWorkerResponse.getHeader();
                WtcLog.debug(TAG, "TX " + length + "b: header=" + header.toString(), WtcLog.LOG_CATEGORIES.DATA);
            }

            if (WtcStackConnectionManager.this.traceMessageRawBytes) {
                if (WtcLog.isEnabled()) {
                    String hexBytes = WtcString.toHexString(buffer, 0, length);
                    WtcLog.debug(TAG, "TX " + length + "b (encrypted): " + hexBytes, WtcLog.LOG_CATEGORIES.DATA);
                }
            }
            outputStream.write(buffer, 0, length);
            outputStream.flush();
        }

        /**
         * Decodes the header again, logs the message, gets the cancelled flag from
         * messageFilter.cancel, then hands the message and the flag to the stack. Filter errors,
         * and stack errors other than a session close, become
         * WtcStackThreadProcessReceivedMessagesException; a session close passes through
         * unchanged.
         */
        private void processMessageReceived(long lastRXedWtcpSequenceNumberExtended, WtcpMessage threadWorkerResponse)
                throws WtcStackException.WtcStackThreadProcessReceivedMessagesException, WtcStackException.WtcStackSessionCloseException {
            WtcpHeader header = threadWorkerResponse.getHeader();
            IWtcMemoryStream stream = threadWorkerResponse.stream;

            header.loadNetworkToHostOrder(stream);

            WtcStackConnectionManager.this.logRxMessage(threadWorkerResponse);

            boolean cancelled;
            try {
                cancelled = messageFilter.cancel(threadWorkerResponse);
            } catch (Throwable t) {
                String stack = WtcLogPlatform.getStackTraceString(this, t);
                WtcLog.error(TAG, stack, WtcLog.LOG_CATEGORIES.DATA);
                Exception e = (Exception) t;
                throw new WtcStackException.WtcStackThreadProcessReceivedMessagesException("messageFilter.cancel(message)", threadWorkerResponse, e);
            }

            try {
                //Pass it to the stack to take action!
                stack.processReceivedMessage(threadWorkerResponse, cancelled);
            } catch (WtcStackException.WtcStackSessionCloseException e) {
                throw e;
            } catch (Exception e) {
                throw new WtcStackException.WtcStackThreadProcessReceivedMessagesException("processReceivedMessage", threadWorkerResponse, e);
            }
        }
    }

    /**
     * A queued unit of work: a message to send, or a received message to process.
     */
    public class WtcStackWorkItem {
        /**
         * The type constants are compile-time ints, so they work as case labels in
         * ThreadWorker.run.
         */
        public static final int TYPE_TXing = 1;
        public static final int TYPE_RXed = 2;
        private static final int TYPE_UNKNOWN = -1;

        private int workItemType;
        private WtcpMessage workItemMessage;
        private long lastRXedWtcpSequenceNumberExtended;

        private WtcStackWorkItem() {
            this.reset();
        }

        /**
         * Resets to the unknown type, sequence -1 and no message, so a pooled item keeps no
         * reference to a message.
         */
        private void reset() {
            this.set(TYPE_UNKNOWN, -1, null);
        }

        private void set(int workItemType, long lastRXedWtcpSequenceNumberExtended, WtcpMessage workItemMessage) {
            this.workItemType = workItemType;
            this.lastRXedWtcpSequenceNumberExtended = lastRXedWtcpSequenceNumberExtended;
            this.workItemMessage = workItemMessage;
        }
    }

    /**
     * Recycles work items through a named queue, and every access to that queue is synchronized on
     * it.
     */
    public class WtcStackWorkItemPool {
        private final String TAG = WtcLog.TAG(WtcStackWorkItemPool.class);
        private final WtcArrayQueue pool;

        public WtcStackWorkItemPool(String name) {
            pool = new WtcArrayQueue(name);
        }

        public void add(WtcStackConnectionManager.WtcStackWorkItem item) {

            item.reset();
            synchronized (pool) {
                pool.add(item);
            }
        }

        /**
         * An empty pool creates a new item, so get always returns one. Items come back through add
         * after they are processed.
         */
        public WtcStackConnectionManager.WtcStackWorkItem get(int workItemType, long lastRXedWtcpSequenceNumberExtended, WtcpMessage workItemMessage) {

            WtcStackConnectionManager.WtcStackWorkItem item;
            synchronized (pool) {
                item = (WtcStackConnectionManager.WtcStackWorkItem) (pool.isEmpty() ? new WtcStackConnectionManager.WtcStackWorkItem() : pool.remove());
            }
            item.set(workItemType, lastRXedWtcpSequenceNumberExtended, workItemMessage);

            return item;
        }

        public void maintenance(boolean fullSize) {

            synchronized (pool) {
                pool.maintenance(fullSize);
            }
        }
    }
}
