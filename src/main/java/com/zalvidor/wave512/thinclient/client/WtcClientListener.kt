/*
 * Declares the callbacks a client implementation supplies to hear about application events,
 * endpoint properties, filters and lookups, emergency alarms, call progress, text messages and
 * phone-line activation. Most protocol callbacks carry the operation type and transaction ID of
 * their exchange, plus either the decoded payload or a WtcpErrorCode. WtcClientPhoneCallManager
 * drives the call lifecycle callbacks, from onCallOffer through onCallHangup.
 */
package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

abstract class WtcClientListener {
    abstract fun onApplicationEventUnsolicited(opType: Int, transactionId: Int, response: WtcpApplicationEventUnsolicited)
    abstract fun onApplicationEventError(opType: Int, transactionId: Int, errorCode: WtcpErrorCode)
    abstract fun onApplicationEventResponse(opType: Int, transactionId: Int, response: WtcpApplicationEventResponse)
    abstract fun onEndpointPropertiesSet(opType: Int, transactionId: Int, errorCode: WtcpErrorCode)
    /**
     * This is the only protected member, so only subclass code can call it, and implementations
     * must also return a Boolean.
     */
    protected abstract fun onEndpointPropertiesUpdate( opType: Int, transactionId: Int, endpointProperties: WtcpEndpointProperties): Boolean
    abstract fun onEndpointFilterCountChanged(endpointCountChanged: WtcpEndpointCountChanged)
    abstract fun onEndpointFilterSetSubError(opType: Int, transactionId: Int, errorCode: WtcpErrorCode)
    abstract fun onEndpointLookup(opType: Int, transactionId: Int, channelId: ChannelId,
            pageNumber: Short, numberOfPages: Short, endpoints: WtcpEndpointInfoList)
    abstract fun onEmergencyAlarmError(opType: Int, transactionId: Int, errorCode: WtcpErrorCode)
    abstract fun onEmergencyAlarmUnsolicited(opType: Int, transactionId: Int, response: WtcpEmergencyAlarmUnsolicited)
    abstract fun onEmergencyAlarmResponse(opType: Int, transactionId: Int, response: WtcpEmergencyAlarmResponse)
    abstract fun onCallProceeding()
    /**
     * Fired for an incoming call after it is mapped and just before the manager answers it
     * automatically.
     */
    abstract fun onCallOffer()
    /**
     * Fired only once a call reaches CONNECTED with no cellular call off-hook, and after any PTT
     * press made during setup has been sent for it.
     */
    abstract fun onCallConnected(phoneCall: WtcClientPhoneCall, callProgress: CallProgressUnsolicited)
    /**
     * Carries no call, and fires once for each ended call and once for each dropped pending call
     * make request.
     */
    abstract fun onCallHangup()
    abstract fun onCallMake()
    /**
     * Fired for a rejected or failed call make, after the floor has been denied to the requesting
     * endpoint.
     */
    abstract fun onCallMakeError()
    abstract fun onTextMessageReceived(timestamp: Int, clientTextMessage: WtcClientTextMessage)
    abstract fun onPhoneLineActivated(opType: Int, transactionId: Int, phoneLine: WtcClientPhoneLine)
    abstract fun onPhoneLineDeactivated(opType: Int, transactionId: Int, phoneLine: WtcClientPhoneLine, errorCode: WtcpErrorCode)
    abstract fun onPhoneLineActivatingError(opType: Int, transactionId: Int, phoneLine: WtcClientPhoneLine, errorCode: WtcpErrorCode)
}
