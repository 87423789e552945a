package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType

/**
 * Represents a single phone call on a phone line.
 */
class WtcClientPhoneCall {

    /**
     * The call manager that owns this phone call.
     */
    private val callManager: WtcClientPhoneCallManager
    /**
     * The constructors attach this call to the line, and onCallHangup detaches it again.
     */
    val phoneLine: WtcClientPhoneLine
    val callId: Int
    private val callType: CallType

    /** Returns the call name.
     * A call's "name" is its destination for an originating call, or its caller for a terminating call.
     */
    val remoteName: String

    /** Returns the number of the remote party. */
    val remoteNumber: String
    /**
     * True only when built by the originating-call constructor.
     */
    val isOutgoingCall: Boolean
    /**
     * Returns the usertype of the originator of the phone call.
     */
    val fromUserType: UserType

    /** Returns the progress of the call. */
    /** Sets the call progress state of the client phone call object. */
    var callProgressState: CallState = CallState.UNKNOWN
        get() = synchronized(syncState) {
            field
        }
        set(value) = synchronized(syncState) {
            Log.i("setCallProgressState(" + value + ")")
            field = value
        }

    /** Returns the endpoint of the phone call. */
    val endpoint: WSDKEndpoint?


    /** Constructor for originating phone calls. */
    constructor(callManager: WtcClientPhoneCallManager, callMakeInfo: WtcClientPhoneCallManager.CallMakeWrapper, callMakeResponse: CallMakeResponse) {
        this.callManager = callManager
        // An originating call must have a line, so a null line throws IllegalArgumentException.
        this.phoneLine = callMakeInfo.phoneLine ?: throw IllegalArgumentException("callMakeInfo.phoneLine cannot be null")
        // Registers this call on the line before the remaining fields are assigned.
        this.phoneLine.phoneCall = this
        this.callType = callMakeInfo.callType
        this.remoteName = callMakeInfo.remoteName
        this.callId = callMakeResponse.callId()
        this.remoteNumber = callMakeResponse.destination()
        this.isOutgoingCall = true
        // Originating calls always report WTC56 as the originator user type.
        this.fromUserType = UserType.WTC56
        endpoint = callMakeInfo.endpoint
    }

    /** Constructor for terminating phone calls. */
    constructor(clientPhoneCallManager: WtcClientPhoneCallManager, clientPhoneLine: WtcClientPhoneLine, callOffer: CallOfferUnsolicited) {
        this.callManager = clientPhoneCallManager
        this.phoneLine = clientPhoneLine
        this.phoneLine.phoneCall = this
        val selectedCallType = callOffer.callerInfo()
        // Caller info starting with "EP#" marks an endpoint call, and anything else is treated as
        // an E.164 number. A null callerInfo throws here.
        this.callType = if (selectedCallType!!.startsWith(CALL_TYPE_ENDPOINT_PREFIX)) CallType.ENDPOINT else CallType.E164_NUMBER
        this.remoteName = callOffer.callerInfo()
        val userType = callOffer.endpointInfoAndProperties().properties()
        // Missing properties give an UNKNOWN user type and an empty remote number.
        fromUserType = userType?.userType() ?: UserType.UNKNOWN
        this.callId = callOffer.callId()
        val remoteNumber1 = callOffer.endpointInfoAndProperties().properties()
        this.remoteNumber = remoteNumber1?.callAlias() ?: ""
        this.isOutgoingCall = false
        endpoint = WSDKEndpoint(callOffer.endpointInfoAndProperties())
    }

    /**
     * Hangup the phone call.
     */
    fun hangup() {
        callManager.hangup(this)
    }

    /**
     * Returns true if the call progress state is CONNECTED, false otherwise.
     */
    fun isCallConnected(): Boolean {
        synchronized(syncState) {
            // Enum constants are singletons, so an identity check is enough. The getter locks
            // syncState again, which is fine because Java monitors are reentrant.
            return this.callProgressState === CallState.CONNECTED
        }
    }

    /**
     * Detaches this call from the phone line it was active on, to indicate that the call
     * has ended.
     */
    fun onCallHangup() {
        Log.i("onCallHangup()")
        // Uses the same lock as the progress state, so readers under syncState see the detach and
        // state changes in a consistent order.
        synchronized(syncState) {
            phoneLine.phoneCall = null
        }
    }

    override fun toString(): String {
        return "{" +
                "phoneLine=" + this.phoneLine +
                ", callId=" + this.callId +
                ", callType=" + this.callType +
                ", remoteName=" + WtcString.quote(this.remoteName) +
                ", remoteNumber=" + WtcString.quote(this.remoteNumber) +
                ", isOutgoingCall=" + this.isOutgoingCall +
                ", callProgressState=" + this.callProgressState +
                "}"
    }

    /**
     * Two calls are equal only when their callIds match. Line, name and state are ignored.
     */
    override fun equals(other: Any?): Boolean = other != null && other is WtcClientPhoneCall && this.callId == other.callId

    override fun hashCode(): Int = callId

    /** Used to synchronize use of the call progress state and the phone line's call */
    private val syncState: Any

    /**
     * ID to indicate the Call Type.
     */
    companion object {
        const val CALL_TYPE_ENDPOINT_PREFIX = "EP#"
    }

    /**
     * Property initializers and init blocks run before either secondary constructor body, so the
     * lock exists before any constructor code runs.
     */
    init {
        syncState = Any()
    }

}
