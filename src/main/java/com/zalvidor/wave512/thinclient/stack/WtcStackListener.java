/*
 * Declares the callbacks a WtcStack reports results and incoming events through, and a concrete
 * subclass must implement every one. The protected callbacks receive the stack they came from, and
 * those answering a request also receive its control header. The public multimedia, emergency
 * alarm and application event callbacks receive neither, and take an int code or type plus a
 * payload.
 */
package com.zalvidor.wave512.thinclient.stack;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * A stack listener class to hold callback functions.
 */
public abstract class WtcStackListener {

	/**
	 * Reports status for one phone line, given as its name string plus a typed error code rather
	 * than an int.
	 */
	protected abstract void onPhoneLineStatus(WtcStack stack, WtcpControlHeader controlHeader, String phoneLine, WtcpErrorCode errorCode);

    // Endpoint API
    protected abstract void onEndpointLookup(WtcStack stack, WtcpControlHeader controlHeader, ChannelId channelId, short startIndex, short count, WtcpEndpointInfoList endpointInfoList);
    protected abstract void onEndpointFilterSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpEndpointFilterResponse endpointFilterResp);
    /**
     * Takes no control header, unlike the filter-set response above it, so an implementation gets
     * only the changed count payload.
     */
    protected abstract void onEndpointFilterCountChanged(WtcStack stack, WtcpEndpointCountChanged endpointCountChanged);
    protected abstract void onChannelActivity(WtcStack stack, WtcpControlHeader controlHeader, WtcpChannelActivity channelActivity);

    // Channel selection
    protected abstract void onPhoneLinesSetActive(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode);

	// Text message
	protected abstract void onTextMessageReceived(WtcStack stack, String sourceEndpointId, String sourceUsername, ChannelId channelId, String channelName, String textMessage, int priority, WtcpStringList keyValuePropertyList);

    // Set Endpoint Properties
    protected abstract void onEndpointPropertiesSet(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode);

    /**
     * Private multimedia callbacks come in three forms: a response with a typed error and an int
     * message id, an error that carries both an int code and a typed code, and an unsolicited
     * message tagged by an int type.
     */
    public abstract void onPrivateMultimediaResponse(WtcpErrorCode errorCode, int MsgId);
    public abstract void onPrivateMultimediaResponseError(int errorCode, WtcpErrorCode applicationEventError);
    public abstract void onPrivateMultimediaResponseUnsolicited(int messageType, WtcpPrivateMultimediaResponseUnsolicited unsolicitedMmRsp);

    /**
     * Emergency alarm callbacks follow the same response, unsolicited and error split as the
     * multimedia ones.
     */
    public abstract void onEmergencyAlarmResponse(int emergencyAlarmError, WtcpEmergencyAlarmResponse emergencyAlarmTypeResponse);
    public abstract void onEmergencyAlarmUnsolicited(int msgType, WtcpEmergencyAlarmUnsolicited unsolicitedEa);
    public abstract void onEmergencyAlarmError(int emergencyAlarmError, WtcpErrorCode applicationEventError);

    /**
     * Application event callbacks repeat that split; in the error form the int code comes first
     * and the typed code second.
     */
    public abstract void onApplicationEventResponse(int applicationEventError, WtcpApplicationEventResponse applicationEventResponse);
    public abstract void onApplicationEventUnsolicited(int msgType, WtcpApplicationEventUnsolicited applicationEventUnsolicited);
    public abstract void onApplicationEventError(int applicationEventError, WtcpErrorCode applicationEventError1);
}
