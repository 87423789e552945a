/*
 * Encodes outgoing control requests into WtcpMessage payloads and sends them through the
 * ConnectionManager. It also decodes incoming control payloads into typed objects that it hands to
 * the WtcStackListener. The constructor wires the pipeline: the connection manager reports
 * incoming messages to a WtcpMessageConverter, and that converter calls back onMessageReceived
 * here. onMessageReceived keeps only control messages and passes them to processControlMessage.
 * processControlMessage picks a handler by op code, and each handler then branches on op type: 2
 * is a response, 3 is unsolicited and 4 is an error. Some send methods return the transaction id
 * so that callers can match it to the later reply.
 */
package com.zalvidor.wave512.thinclient.stack;

import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.OpTypes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

/**
 * Acts as the converter's WtcpMessageListener, so decoded legacy messages come back into this
 * class through onMessageReceived.
 */
public class WtcStack implements WtcpMessageConverter.WtcpMessageListener {

    /**
     * Receives every decoded event. Each callback that takes a stack argument gets this instance.
     */
    private final WtcStackListener stackListener;

    private final ConnectionManager connectionManager;

    /**
     * Turns a built WtcpMessage into the object that connectionManager.sendMessage accepts. Built
     * with this stack as its listener, so it also feeds inbound messages back here.
     */
    private final WtcpMessageConverter wtcpMessageConverter;

    /**
     * Creates an empty message for a given op code. The send methods then append payload fields to
     * it in wire order.
     */
    private final WtcpMessageFactory messageFactory;

    /**
     * The order of steps matters. The converter must exist before it is registered as the
     * connection manager's message listener, or inbound traffic would have nowhere to go. The
     * router is set as the converter's message listener, and messageTracker is added as an
     * interceptor on the connection manager.
     */
    public WtcStack(WtcStackListener stackListener, ConnectionManager connectionManager, MessageRouter router, MediaMessageTracker messageTracker) {
        this.stackListener = stackListener;
        this.connectionManager = connectionManager;
        this.messageFactory = new WtcpMessageFactory();
        this.wtcpMessageConverter = new WtcpMessageConverter(this);
        wtcpMessageConverter.setMessageListener(router);
        connectionManager.setMessageListener(wtcpMessageConverter);
        connectionManager.addInterceptor(messageTracker);
    }

    private void logControlMessageIgnored(WtcpControlHeader wtcpControlHeader) {
        logWarnControlMessage(wtcpControlHeader, "Ignored");
    }

    /**
     * Builds a single warning line from the header's op type, op code, continuation bit and
     * transaction id, followed by the caller's text.
     */
    private void logWarnControlMessage(WtcpControlHeader wtcpControlHeader, String message) {
        Log.w("opType=" + OpTypes.toString(wtcpControlHeader.getOpType()) +
                ", opCode=\"" + WtcpConstants.WtcpOpCode.toString(wtcpControlHeader.getOpCode()) +
                ", continuationBit=" + wtcpControlHeader.transactionIDAndContinuationBit.getContinuationBit() +
                "), transactionId=" + wtcpControlHeader.transactionIDAndContinuationBit.getTransactionId() + ": " + message);
    }

    /**
     * Package-private entry point, reached from onMessageReceived with the payload stream already
     * positioned after the control header. The unsolicited and error flags are only logged here.
     * Routing depends only on the op code and then on the op type inside each handler.
     */
    void processControlMessage(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        int opCode = wtcpControlHeader.verOpCode.getOpCode();

        if(wtcpControlHeader.isUnsolicited()) {
            Log.d("Unsolicited Message: " + WtcpConstants.WtcpOpCode.toString(opCode));
        }

        if(wtcpControlHeader.isError()) {
            Log.e("ERROR Message: " + WtcpConstants.WtcpOpCode.toString(opCode));
        }

        // These op codes match those used for sending: 20, 25, 30 and 55. Op codes 23 and 24 are
        // sent by this class but have no case here, so replies to them reach the default branch
        // and are logged as ignored.
        switch(opCode) {
            case 25:
                processEndpointFilterSet(wtcpControlHeader, inputStream);
                break;
            case 20:
                processEndpointPropertiesSet(wtcpControlHeader, inputStream);
                break;
            case 30:
                processPhoneLinesSetActive(wtcpControlHeader, inputStream);
                break;
            case 31:
                processPhoneLineStatus(wtcpControlHeader, inputStream);
                break;
            case 21:
                processEndpointLookup(wtcpControlHeader, inputStream);
                break;
            case 12:
                processChannelActivity(wtcpControlHeader, inputStream);
                break;
            case 52:
                processTextMessage(wtcpControlHeader, inputStream);
                break;
            case 55:
                processEmergencyAlarm(wtcpControlHeader, inputStream);
                break;
            case 56:
                processApplicationEvent(wtcpControlHeader, inputStream);
                break;
            case 54:
                // op type 2 and 4 carry a response/error code, 3 is unsolicited
                switch(wtcpControlHeader.getOpType()) {
                    case 2:
                    case 4:
                        processPrivateMultimediaResponse(wtcpControlHeader, inputStream);
                        break;
                    case 3:
                        processUnsolicitedPrivateMultimediaMessage(wtcpControlHeader, inputStream);
                        break;
                    // For op code 54, any op type other than 2, 3 or 4 reads nothing. The whole
                    // payload is then reported by the trailing-bytes check below.
                    default:
                        break;
                }
                break;
            default:
                logControlMessageIgnored(wtcpControlHeader);
        }
        // Detects payload bytes that the handler did not consume. For example, a stream of length
        // 20 left at position 14 logs "6 unprocessed/stray trailing bytes". The check also fires
        // whenever a handler's op type switch hits default and reads nothing.
        if(inputStream.getPosition() != inputStream.getLength()) {
            Log.w((inputStream.getLength() - inputStream.getPosition()) + " unprocessed/stray trailing bytes in payload! position: " + inputStream.getPosition() + ", length: " + inputStream.getLength());
        }
    }

    /**
     * Op types 2 and 3 both parse a WtcpChannelActivity and reach the same callback. The listener
     * can tell them apart only through the header it receives. For op type 4 the error code is
     * read and logged, and no callback is made.
     */
    private void processChannelActivity(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        try {
            Log.d("+processChannelActivity");

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                case 3:
                    WtcpChannelActivity wtcpChannelActivity = new WtcpChannelActivity(inputStream);
                    stackListener.onChannelActivity(this, wtcpControlHeader, wtcpChannelActivity);
                    break;
                case 4:
                    WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                    Log.e("processChannelActivity: ERROR:" + wtcpErrorCode);
                    break;
                default:
                    break;
            }
        }finally{
            Log.d("-processChannelActivity");
        }

    }

    /**
     * Runs for op type 3 of op code 54. It parses the payload and passes it to the listener
     * together with the header's transaction id. An exception during parsing propagates, because
     * there is no catch here.
     */
    private void processUnsolicitedPrivateMultimediaMessage(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        try{
            WtcpPrivateMultimediaResponseUnsolicited response = new WtcpPrivateMultimediaResponseUnsolicited(inputStream);
            Log.i("+processUnsolicitedPrivateMultimediaMessage(): response=" + response);
            stackListener.onPrivateMultimediaResponseUnsolicited(wtcpControlHeader.transactionIDAndContinuationBit.getTransactionId(), response);
        } finally {
            Log.i("-processUnsolicitedPrivateMultimediaMessage()");
        }
    }

    /**
     * Unlike the other handlers, this one catches any exception from parsing or from the listener,
     * logs it and returns. processControlMessage therefore still reaches its trailing-bytes check.
     */
    private void processPrivateMultimediaResponse(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        Log.i("+processPrivateMultimediaResponse()");

        try{
            // Stays -1 when the header has no transaction id field, so the listener receives -1
            // instead of a real id.
            int transactionId=-1;
            if(wtcpControlHeader!=null) {
                if (wtcpControlHeader.transactionIDAndContinuationBit != null)
                    transactionId = wtcpControlHeader.transactionIDAndContinuationBit.getTransactionId();
            }
            switch (wtcpControlHeader.getOpType()) {
                case 2:
                    // Both the response and the error branch carry only a WtcpErrorCode. Note the
                    // argument order: the response callback takes (code, id), while the error
                    // callback takes (id, code).
                    WtcpErrorCode response = new WtcpErrorCode(inputStream);
                    stackListener.onPrivateMultimediaResponse(response,transactionId);
                    break;
                case 4:
                    // Case 4 has no break, but it falls into default, which only breaks, so
                    // nothing extra runs.
                    WtcpErrorCode error = new WtcpErrorCode(inputStream);
                    stackListener.onPrivateMultimediaResponseError(transactionId, error);
                default:
                    break;
            }
        } catch (Exception e){
            Log.e("processPrivateMultimediaResponse Error: e="+e.toString()+", message="+e.getMessage());
            return;
        }finally {
            Log.i("-processPrivateMultimediaResponse()");
        }
    }

    /**
     * Handles only op type 3, an incoming text message. Fields must be read in wire order: two
     * endpoint ids, a 32-bit channel id, the message type, the raw text, a 32-bit priority and
     * then a string list. Case 3 falls through into default, which only breaks.
     */
    private void processTextMessage(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        try {
            Log.d("+processTextMessage");

            switch (wtcpControlHeader.getOpType()) {
                case 3:
                    // The endpoint ids and the message type are trimmed, but the message text
                    // itself is not trimmed here.
                    String endpointID = inputStream.readString().trim();
                    String endpointID2 = inputStream.readString().trim();
                    ChannelId channelId = ChannelId.create(inputStream.readInt32());
                    String messageType = inputStream.readString().trim();
                    String wtcRawMessage = inputStream.readString();
                    // WaveUtils.removeTextAlertPrefix is applied before the listener sees the
                    // text, so the callback never receives the raw string.
                    String message = WaveUtils.removeTextAlertPrefix(wtcRawMessage);
                    int wtcpPriority = inputStream.readInt32();
                    WtcpStringList wtcpStringList = new WtcpStringList(inputStream);

                    stackListener.onTextMessageReceived(this, endpointID, endpointID2, channelId, messageType, message, wtcpPriority, wtcpStringList);

                default:
                    break;
            }
        } finally {
            Log.d("-processTextMessage");
        }

    }

    /**
     * Send the specified properties to the server
     * @param properties the property name/values to send to the server
     */
    public boolean sendEndpointPropertiesSet(WtcpKeyValueList properties, String endpointId) {
        // Public overload that only swaps the argument order to reach the private two-argument
        // version. The two overloads differ only in parameter order, so Java picks between them by
        // the argument types.
        return sendEndpointPropertiesSet(endpointId, properties);
    }

    /**
     * Sends op code 20 with the endpoint id followed by the property list, and no channel. The
     * result is whatever sendMessage returns. The exit log in finally runs even if building or
     * sending throws.
     */
    private boolean sendEndpointPropertiesSet(String endpointId, WtcpKeyValueList properties) {
        try {
            Log.i("+sendEndpointPropertiesSet(" + WtcString.quote(endpointId) + ", " + properties + ")");
            WtcpMessage message = messageFactory.get(20);
            message.payloadAppend(endpointId);
            message.payloadAppend(properties);

            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        }
        finally {
            Log.d("-sendEndpointPropertiesSet("+ WtcString.quote(endpointId)+", "+properties+")");
        }
    }

    /**
     * Same op code 20 as the two-argument version, with the channel id appended after the
     * properties. The exit log omits the channel id.
     */
    public boolean sendEndpointPropertiesSet(String endpointId, WtcpKeyValueList properties, final ChannelId channelId) {
        try {
            Log.i("+sendEndpointPropertiesSet(" + WtcString.quote(endpointId) + ", " + properties +"," + channelId + ")");
            WtcpMessage message = messageFactory.get(20);
            message.payloadAppend(endpointId);
            message.payloadAppend(properties);
            message.payloadAppend(channelId);

            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        }
        finally {
            Log.d("-sendEndpointPropertiesSet("+ WtcString.quote(endpointId)+", "+properties+")");
        }
    }

    /**
     * Op types 2 and 4 both carry just an error code. The listener is called only when the code
     * reports an error, so successful replies are consumed without a callback.
     */
    private void processEndpointPropertiesSet(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        try {
            Log.d("+processEndpointPropertiesSet");

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                case 4:
                    WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                    if(wtcpErrorCode.isError()) {
                        stackListener.onEndpointPropertiesSet(this, wtcpControlHeader, wtcpErrorCode);
                    }
                    break;

                default:
                    break;
            }
        }finally{
            Log.d("-processEndpointPropertiesSet");
        }
    }

    /**
     * Handles only op type 2. The reads must stay in this order: a 32-bit selected channel, a
     * 16-bit endpoint count, a 16-bit current index, then the endpoint list. Each is passed
     * unchanged to the listener.
     */
    private void processEndpointLookup(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        try {
            Log.d("+processEndpointLookup");

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                    ChannelId selectedChannel = ChannelId.create(inputStream.readInt32());
                    short endpointCount = inputStream.readInt16();
                    short currentIndex = inputStream.readInt16();
                    WtcpEndpointInfoList wtcpEndpointInfoList = new WtcpEndpointInfoList(inputStream);

                    stackListener.onEndpointLookup(this, wtcpControlHeader, selectedChannel, endpointCount, currentIndex, wtcpEndpointInfoList);
                    break;
                default:
                    break;
            }
        }finally{
            Log.d("-processEndpointLookup");
        }
    }

    /**
     * Public entry point taking a plain int. It wraps the int with WtcInt32.valueOf before
     * delegating. The reply to op code 23 has no handler in processControlMessage and is logged as
     * ignored.
     */
    public boolean sendEndpointPropertyFilterSet(int filterType, String filter) {
        return sendEndpointPropertyFilterSet(WtcInt32.valueOf(filterType, true), filter);
    }

    /**
     * Sends an endpoint property filter to the server.
     *
     * @param key   the filter type
     * @param value the filter
     * @return whether the message was sent
     */
    private boolean sendEndpointPropertyFilterSet(WtcInt32 key, String value) {
        try {
            Log.i("+sendEndpointPropertyFilterSet(" + key + ", " + WtcString.quote(value) + ")");
            // The payload is the filter type followed by the filter string.
            WtcpMessage message = messageFactory.get(23);
            message.payloadAppend(key);
            message.payloadAppend(value);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        } finally {
            Log.d("-sendEndpointPropertyFilterSet(" + key + ", " + WtcString.quote(value) + ")");
        }
    }

    /**
     * The converter's result is cast to ControlMessage so that its transaction id can be returned.
     * A converter result of another type would throw ClassCastException. The method returns -1
     * when sendMessage reports failure.
     */
    private int sendPhoneLinesSetActive(WtcpStringList wtcpStringList) {
        try {
            Log.i("+sendPhoneLinesSetActive(" + wtcpStringList + ")");
            WtcpMessage message = messageFactory.get(30);

            message.payloadAppend(wtcpStringList);
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter.convert(message);
            return (connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1);
        } finally {
            Log.d("-sendPhoneLinesSetActive(" + wtcpStringList + ")");
        }
    }


    /**
     * Wraps a single line name in a one-element list. The returned transaction id can be matched
     * to the op code 30 reply, which processPhoneLinesSetActive hands to the listener.
     */
    public int sendPhoneLineSetActive(String phoneLine) {
        WtcpStringList lines = new WtcpStringList();
        lines.addElement(phoneLine);
        return sendPhoneLinesSetActive(lines);
    }


    /**
     * Op types 2 and 4 both carry an error code. Unlike the properties-set handler, this one
     * always calls the listener, whether or not the code reports an error.
     */
    private void processPhoneLinesSetActive(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        try {
            Log.i("+processPhoneLinesSetActive");

            switch (wtcpControlHeader.getOpType()) {
                case 4:
                case 2:
                    WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                    stackListener.onPhoneLinesSetActive(this, wtcpControlHeader, wtcpErrorCode);
                    break;
                default:
                    break;
            }
        }finally{
            Log.i("-processPhoneLinesSetActive");
        }
    }

    /**
     * Handles only the unsolicited op type 3. The payload is a trimmed line name followed by an
     * error code describing that line's status.
     */
    private void processPhoneLineStatus(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {
        try {
            Log.i("+processPhoneLineStatus");

            switch (wtcpControlHeader.getOpType()) {
                case 3:
                    String line = inputStream.readString().trim();
                    WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                    stackListener.onPhoneLineStatus(this, wtcpControlHeader, line, wtcpErrorCode);
                    break;
                default:
                    break;
            }
        }finally{
            Log.i("-processPhoneLineStatus");
        }
    }

    /**
     * Builds an op code 25 request whose eight fields are appended in the fixed order given by the
     * parameters. The server's replies, including later count changes, arrive in
     * processEndpointFilterSet.
     */
    public boolean endpointFilterSet(WtcInt16 filterId, WtcInt32 filterType, WtcInt32 filterFlags,
                              WtcpStringList endpointPropertyFilterNames, String endpointGroupName, String endpointName,
                              WtcInt8 matchCriteria, WtcpAnchorInfo anchorInfo) {

        try {
            Log.i("+sendEndpointFilterSet(" + WtcString.quote(filterId) + ")");
            WtcpMessage message = messageFactory.get(25);

            message.payloadAppend(filterId);
            message.payloadAppend(filterType);
            message.payloadAppend(filterFlags);

            message.payloadAppend(endpointPropertyFilterNames);
            message.payloadAppend(endpointGroupName);
            message.payloadAppend(endpointName);
            message.payloadAppend(matchCriteria);
            message.payloadAppend(anchorInfo);

            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        }
        finally {
            Log.d("-sendEndpointFilterSet");
        }
    }

    /**
     * Op type 2 parses a filter response, but the listener hears about it only when its error code
     * is OK, so failed type 2 replies pass silently. Op type 4 reads a 16-bit filter id and an
     * error code and only logs them. Op type 3 reports a change in endpoint count to the listener.
     */
    private void processEndpointFilterSet(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        try {
            Log.d("+processEndpointFilterSet");

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                    WtcpEndpointFilterResponse wtcpEndpointFilterResponse = new WtcpEndpointFilterResponse(inputStream);
                    if(wtcpEndpointFilterResponse.errorCode.isOK()) {
                        stackListener.onEndpointFilterSet(this, wtcpControlHeader, wtcpEndpointFilterResponse);
                    }
                    break;
                case 4:
                    WtcUInt16 endpointPropertyFilterID = new WtcUInt16(inputStream);
                    WtcpErrorCode wtcpErrorCode = new WtcpErrorCode(inputStream);
                    if(wtcpErrorCode.isError()) {
                        Log.e("FilterID="+endpointPropertyFilterID+", ErrorCode="+wtcpErrorCode);
                    }
                    break;
                case 3:
                    WtcpEndpointCountChanged wtcpEndpointCountChanged = new WtcpEndpointCountChanged(inputStream);
                    stackListener.onEndpointFilterCountChanged(this, wtcpEndpointCountChanged);
                    break;
                default:
                    break;
            }
        }finally{
            Log.d("-processEndpointFilterSet");
        }
    }

    /**
     * Sends op code 24 with only the filter id. A null filterId throws NullPointerException in the
     * entry log before anything is sent. Replies to this op code have no handler and are logged as
     * ignored.
     */
    public boolean endpointFilterClear(WtcInt16 filterId) {
        try {
            Log.i("+endpointFilterClear(" + filterId.value + ")");
            WtcpMessage message = messageFactory.get(24);
            message.payloadAppend(filterId);
            return connectionManager.sendMessage(wtcpMessageConverter.convert(message));
        }
        finally {
            Log.d("-sendEndpointFilterClear");
        }
    }


    /**
     * Correlates with sendEmergencyAlarm through the transaction id, which is -1 when the header
     * lacks the id field. Each of the three op types has its own parsed type and its own listener
     * callback.
     */
    private void processEmergencyAlarm(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        Log.d("+processEmergencyAlarm");
        try {
            int transactionID=-1;
            if(wtcpControlHeader.transactionIDAndContinuationBit!=null) {
                transactionID = wtcpControlHeader.transactionIDAndContinuationBit.getTransactionId();
            }

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                    WtcpEmergencyAlarmResponse response = new WtcpEmergencyAlarmResponse(inputStream);
                    stackListener.onEmergencyAlarmResponse(transactionID, response);
                    break;
                case 4:
                    WtcpErrorCode error = new WtcpErrorCode(inputStream);
                    stackListener.onEmergencyAlarmError(transactionID, error);
                    break;
                case 3:
                    WtcpEmergencyAlarmUnsolicited unsolicitedMessage = new WtcpEmergencyAlarmUnsolicited(inputStream);
                    stackListener.onEmergencyAlarmUnsolicited(transactionID, unsolicitedMessage);
                    break;
                default:
                    break;
            }
        }finally{
            Log.d("-processEmergencyAlarm");
        }
    }

    /**
     * Send an emergency alarm message.
     * @param channelId the channel the alarm should be transmitted on
     * @param emergencyAlarmEventType the alarm event type
     * @param emergencyAlarmType the type of emergency alarm
     * @param alarmDescriptor the alarm descriptor
     * @return  -1 if message sending failed, else it returns the transactionID
     */
    public int sendEmergencyAlarm(ChannelId channelId, WtcInt8 emergencyAlarmEventType,
                                 WtcInt8 emergencyAlarmType, WtcpKeyValueList alarmDescriptor) {
        try {
            Log.i("+sendEmergencyAlarm(" + channelId + ", " + emergencyAlarmEventType + ", " + emergencyAlarmType + ", " + alarmDescriptor + ")");

            // Payload order is channel id, event type, alarm type, then the key/value descriptor.
            // The order must match what the receiver parses.
            WtcpMessage message = messageFactory.get(55);
            message.payloadAppend(channelId);
            message.payloadAppend(emergencyAlarmEventType);
            message.payloadAppend(emergencyAlarmType);
            message.payloadAppend(alarmDescriptor);

            // The cast exposes the transaction id that the converter assigned, so the caller can
            // match the op code 55 response or error.
            ControlMessage controlMessage = (ControlMessage) wtcpMessageConverter.convert(message);

            return (connectionManager.sendMessage(controlMessage) ? controlMessage.getTransactionId() : -1);
        }
        finally {
            Log.d("-sendEmergencyAlarm("+channelId+", "+emergencyAlarmEventType+", "+emergencyAlarmType+", "+alarmDescriptor+")");
        }
    }

    /**
     * Same shape as processEmergencyAlarm for op code 56. There is a response on op type 2, an
     * error on 4 and an unsolicited event on 3, each passed with the transaction id or -1.
     */
    private void processApplicationEvent(WtcpControlHeader wtcpControlHeader, IWtcMemoryStream inputStream) {

        Log.d("+processApplicationEvent");
        try {
            int transactionID=-1;
            if(wtcpControlHeader.transactionIDAndContinuationBit!=null) {
                transactionID = wtcpControlHeader.transactionIDAndContinuationBit.getTransactionId();
            }

            switch (wtcpControlHeader.getOpType()) {
                case 2:
                    WtcpApplicationEventResponse response = new WtcpApplicationEventResponse(inputStream);
                    stackListener.onApplicationEventResponse(transactionID, response);
                    break;
                case 4:
                    WtcpErrorCode error = new WtcpErrorCode(inputStream);
                    stackListener.onApplicationEventError(transactionID, error);
                    break;
                case 3:
                    WtcpApplicationEventUnsolicited unsolicitedMessage = new WtcpApplicationEventUnsolicited(inputStream);
                    stackListener.onApplicationEventUnsolicited(transactionID, unsolicitedMessage);
                    break;
                default:
                    break;
            }
        }finally{
            Log.d("-processApplicationEvent");
        }
    }

    /**
     * Passes the network availability flag straight to the connection manager. The stack keeps no
     * state of its own about it.
     */
    public void notifyNetworkAvailable(final boolean network) {
        connectionManager.notifyNetworkAvailable(network);
    }

    /**
     * Called by the converter for each legacy message. Only header message type 4 is processed,
     * and all other types are dropped here without logging. The cast of the sub-header to
     * WtcpControlHeader relies on that type check. The message's own stream is handed on so that
     * the handlers read the payload from its current position.
     */
    @Override
    public void onMessageReceived(WtcpMessage wtcpMessage) {
        // message type 4 is a control message
        if(wtcpMessage.getHeader().getMessageType()==4) {
            WtcpControlHeader subHeader = (WtcpControlHeader) wtcpMessage.getSubHeader();
            processControlMessage(subHeader, wtcpMessage.stream);
        }
    }
}
