/*
 * Turns WtcClientListener callbacks into numbered messages posted through
 * WaveSessionController.sendMessage to the Handler set with setSessionHandler. Most callbacks wrap
 * their arguments in a WaveSessionEvent object or pass the protocol object directly, and some just
 * send a bare message code. Callbacks that carry a request handle put it in arg1, except text
 * messages, which put it in arg2. A few callbacks only log or forward selectively, so not every
 * callback produces a message.
 */
package com.zalvidor.wave512.thinclient.session;

import android.os.Handler;

import com.zalvidor.wave512.thinclient.client.WtcClientListener;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

/**
 * A WtcClientListener implementation that sends each call back as a WaveSession-specific event to the
 * {@link #handler}.
 */
public class WaveSessionManagerClientListener extends WtcClientListener {
	/**
	 * Null until setSessionHandler runs; a callback arriving earlier passes null on to
	 * WaveSessionController.sendMessage.
	 */
	private Handler handler;

	/**
	 * Set the event handler this listener will forward events to.
	 *
	 * @param handler Must not be null.
	 */
	void setSessionHandler(Handler handler) {
		if (null == handler) {
			throw new IllegalArgumentException("handler cannot be null");
		}
		this.handler = handler;
	}

	/**
	 * Forward a message using {@link #handler}.
	 *
	 * @param what     the message code
	 * @param arg1     arg1 if needed
	 * @param arg2     arg2 if needed
	 * @param response The object to send.
	 */
	public void sendMessage(int what, int arg1, int arg2, Object response) {
		// All other overloads and callbacks route through here, so the target handler can be
		// changed in one place.
		WaveSessionController.sendMessage(handler, what, arg1, arg2, response);
	}

	/**
	 * Forward a message using {@link #handler}
	 *
	 * @param what the message code
	 */
	public void sendMessage(int what) {
		// Sends just the message code, with both int arguments zero and no object, for events that
		// carry no data.
		sendMessage(what, 0, 0, null);
	}

	@Override
	public void onEndpointPropertiesSet(int transId, int subTransId, WtcpErrorCode errorCode) {
		// This callback only logs and posts nothing, so setting endpoint properties gives no
		// message to the session handler.
		Log.e("onEndpointPropertiesSet(errorCode=" + errorCode + ")");
	}

	@Override
	public void onEndpointLookup(int transId, int subTransId, ChannelId channelId, short pageNumber, short numberOfPages, WtcpEndpointInfoList endpoints) {
		Log.i("onEndpointLookup(channelId=" + channelId + ", pageNumber=" + pageNumber + ", numberOfPages=" + numberOfPages + ", endpoints=" + endpoints + ")");
		// Only transId, subTransId and the endpoint list go into the event; the channel id and
		// page numbers are logged but not forwarded.
		sendMessage(127, 0, 0, new WaveSessionEvent.WaveSessionEventEndpointLookup(transId, subTransId, endpoints));
	}

	@Override
	public boolean onEndpointPropertiesUpdate(int transId, int subTransId, WtcpEndpointProperties endpointProperties) {
		Log.i("onEndpointPropertyUpdate(endpointProperties=" + endpointProperties + ")");
		sendMessage(115, 0, 0, new WaveSessionEvent.WaveSessionEventEndpointPropertiesUpdated(transId, subTransId, endpointProperties));
		// Always returns true after posting, whatever the properties contain.
		return true;
	}

	@Override
	public void onEndpointFilterCountChanged(WtcpEndpointCountChanged endpointCountChanged) {
		Log.d("onEndpointFilterCountChanged(endpointCountChanged=" + endpointCountChanged + ")");
		// The protocol object is posted as it is, without a WaveSessionEvent wrapper.
		sendMessage(621, 0, 0, endpointCountChanged);
	}

	@Override
	public void onEndpointFilterSetSubError(int transId, int subTransId, WtcpErrorCode errorCode) {
		Log.e("onEndpointFilterSetSubError(errorCode=" + errorCode + ")");
		// Only two sub-error codes produce a message, each with its own code; any other sub-error
		// is logged but not forwarded.
		if (121 == errorCode.getSubErrorCode()) {
			sendMessage(624);
		} else if (120 == errorCode.getSubErrorCode()) {
			sendMessage(625);
		}
	}

	@Override
	public void onTextMessageReceived(int requestHandle, WtcClientTextMessage message) {
		// The request handle goes in arg2 here, unlike the emergency and application events, which
		// put it in arg1.
		sendMessage(128, 0, requestHandle, message);
	}

	@Override
	public void onPhoneLineActivatingError(int transId, int subTransId, WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
		Log.i("onPhoneLineActivatingError(phoneLine=" + phoneLine + ", errorCode=" + errorCode + ")");
		// The error code goes into the event together with the phone line so the handler can
		// report why activation failed.
		sendMessage(116, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineActivating(transId, subTransId, phoneLine, errorCode));
	}

	@Override
	public void onPhoneLineActivated(int transId, int subTransId, WtcClientPhoneLine phoneLine) {
		Log.i("onPhoneLineActivated(phoneLine=" + phoneLine + ")");
		sendMessage(117, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineActivated(transId, subTransId, phoneLine));
	}

	@Override
	public void onPhoneLineDeactivated(int transId, int subTransId, WtcClientPhoneLine phoneLine, WtcpErrorCode errorCode) {
		Log.i("onPhoneLineDeactivated(phoneLine=" + phoneLine + ", errorCode=" + errorCode + ")");
		sendMessage(118, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneLineDeactivated(transId, subTransId, phoneLine, errorCode));
	}

	@Override
	public void onCallMake() {
		// The call-progress callbacks from here to onCallHangup each send only a message code,
		// except onCallConnected, which also carries the call and its progress.
		sendMessage(119);
	}

	@Override
	public void onCallMakeError() {
		sendMessage(120);
	}

	@Override
	public void onCallProceeding() {
		sendMessage(448);
	}

	@Override
	public void onCallConnected(WtcClientPhoneCall phoneCall, CallProgressUnsolicited progress) {
		// The call and progress are wrapped together in a single event object, and both int
		// arguments stay zero.
		sendMessage(121, 0, 0, new WaveSessionEvent.WaveSessionEventPhoneCallConnected(phoneCall, progress));
	}

	@Override
	public void onCallOffer() {
		sendMessage(122);
	}

	@Override
	public void onCallHangup() {
		sendMessage(123);
	}

	@Override
	public void onEmergencyAlarmError(int transId, int requestHandle, WtcpErrorCode errorCode) {
		Log.d("onEmergencyAlarmError(errorCode=" + errorCode + ")");
		// Emergency alarm errors, unsolicited alarms and responses use three separate codes, each
		// with the request handle in arg1 and the raw protocol object as the payload.
		sendMessage(608, requestHandle, 0, errorCode);
	}

	@Override
	public void onEmergencyAlarmUnsolicited(int MessageType, int requestHandle, WtcpEmergencyAlarmUnsolicited unsolicited) {
		Log.d("onEmergencyAlarmUnsolicited(WtcpEmergencyAlarmUnsolicited=" + unsolicited + ")");
		// The MessageType argument is not forwarded; only the request handle and the unsolicited
		// alarm object are posted.
		sendMessage(607, requestHandle, 0, unsolicited);
	}

	@Override
	public void onEmergencyAlarmResponse(int MessageType, int requestHandle, WtcpEmergencyAlarmResponse response) {
		Log.d("onEmergencyAlarmResponse(WtcpEmergencyAlarmResponse=" + response + ")");
		sendMessage(606, requestHandle, 0, response);
	}

	@Override
	public void onApplicationEventError(int MessageType, int requestHandle, WtcpErrorCode errorCode) {
		Log.d("onApplicationEventError(errorCode=" + errorCode + ")");
		// Application events follow the same pattern as the emergency alarm ones: an error, an
		// unsolicited event and a response each get their own code, with the request handle in
		// arg1.
		sendMessage(632, requestHandle, 0, errorCode);
	}

	@Override
	public void onApplicationEventUnsolicited(int MessageType, int requestHandle, WtcpApplicationEventUnsolicited unsolicited) {
		Log.d("onApplicationEventUnsolicited(WtcpApplicationEventUnsolicited=" + unsolicited + ")");
		sendMessage(631, requestHandle, 0, unsolicited);
	}

	@Override
	public void onApplicationEventResponse(int MessageType, int requestHandle, WtcpApplicationEventResponse response) {
		Log.d("onApplicationEventResponse(WtcpApplicationEventResponse=" + response + ")");
		// As with the other application event callbacks, MessageType is dropped and the response
		// object is posted unwrapped.
		sendMessage(630, requestHandle, 0, response);
	}
}
