/*
 * Runs the private calls behind push-to-talk. startPTT either talks on an existing call to the
 * target's phone number or places a new E.164 call on the first phone line. Offer, progress,
 * hangup and PTT-off messages, registered in init and handled on the main thread, keep a map of
 * live calls keyed by call ID. A call make request waits in pendingCallMakeRequests until its
 * reply comes, and only a successful reply becomes a WtcClientPhoneCall. Floor outcomes go to
 * PTTManager, lifecycle steps go to listener, and a 15-second timer checked against
 * MediaMessageTracker hangs up idle calls.
 */
package com.zalvidor.wave512.thinclient.client

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTInitiator
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerError
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeError
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnError
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.sendMessage
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.util.listen

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.math.min

class WtcClientPhoneCallManager(private val listener: WtcClientListener,
                                private val pttManager: PTTManager,
                                private val mediaMessageTracker: MediaMessageTracker,
                                private val dataConnectionManager: WaveDataConnectionManager,
                                private val router: MessageRouter)
    : PTTInitiator, WaveConnectionCallback, EmergencyManager.EmergencyListener, PTTTargetSource {
    /**
     * Reported as this source's priority, against the value 1 reported by EndpointManager, so the
     * two sources can be ranked.
     */
    override val sourcePriority: Int = 2

    /**
     * Only an emergency whose endpoint is this device ends a call, and only the connected one.
     * Emergencies from other endpoints and pending call make requests are left alone.
     */
    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        getConnectedPhoneCall()?.let {
            if (endpoint.isSelf() && isCallInProgressOrConnected()) {
                hangup(it)
            }
        }
    }

    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {}

    /**
     * Must be assigned before startPTT, onCallOffer or sendCallHangup runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var phoneLineManager: WtcClientPhoneLineManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Used only to time the inactivity check. Its task posts callInactivityTimeout back to
     * mainHandler so that the check runs on the main thread.
     */
    private val scheduledExecutor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds the single outstanding inactivity timer; it is read and replaced under the
     * scheduledExecutor lock in reschedule and cancel.
     */
    private var timeoutFuture: ScheduledFuture<*>? = null
    /**
     * Live calls keyed by server call ID, in any call state. Entries are added by onCallOffer and
     * by a successful call make, and they are removed only in handleLocalCallHangup.
     */
    private val phoneCalls = Collections.synchronizedMap(HashMap<Int, WtcClientPhoneCall>())
    /**
     * Call make requests that were sent but not yet answered. It is a plain list, touched from
     * main-thread code.
     */
    private val pendingCallMakeRequests = mutableListOf<CallMakeWrapper>()

    /**
     * As a data class, two wrappers with equal fields are equal, and remove(callMakeWrapper) drops
     * the first equal entry. The endpoint travels with the request so that floor denial and
     * pTTTarget can name it before any call exists.
     */
    data class CallMakeWrapper(val phoneLine: WtcClientPhoneLine,
                               val callType: CallType,
                               val remoteNumber: String,
                               val remoteName: String,
                               val endpoint: WSDKEndpoint)

    /**
     * Each unsolicited call message type gets its own handler, and observeOn moves every handler
     * onto the main thread that the map and the pending list expect.
     */
    init {
        router.listen {
            this.router.register(CallOfferUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onCallOffer(it) }
            this.router.register(CallProgressUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onCallProgress(it) }
            this.router.register(CallHangupUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onCallHangup(it) }
            this.router.register(PTTOffUnsolicited::class.java).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onPTTOff(it) }
        }

    }

    /**
     * True as soon as a make request is pending or any call is mapped, whether that call is
     * ringing, proceeding or connected.
     */
    fun isCallInProgressOrConnected(): Boolean {
        return (phoneCalls.isNotEmpty() || pendingCallMakeRequests.isNotEmpty())
    }

    /**
     * Does not throw: the RuntimeException is caught at once and only logged with its stack trace,
     * so the caller carries on even when it is off the main thread.
     */
    private fun assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            try {
                throw RuntimeException("Must be on main thread")
            } catch (e: RuntimeException) {
                Log.e(e)
            }
        }
    }


    /**
     * Iterates a HashMap copy so that handlers changing phoneCalls cannot disturb the loop. If
     * several calls are connected, the first one met in hash order is returned.
     */
    fun getConnectedPhoneCall(): WtcClientPhoneCall? {
        assertMainThread()
        HashMap(phoneCalls).forEach { (_, call) ->
            if (call.isCallConnected()) return call
        }
        return null
    }

    /**
     * Sends PTTOn for the call and reports the outcome to PTTManager. OK grants the floor to the
     * call's endpoint and anything else denies it. A CALL_PTT_ACCESS_DENIED code sends the request
     * again at once for the same call.
     */
    private fun pushToTalk(phoneCall: WtcClientPhoneCall) {
        assertMainThread()
        Log.i("+pushToTalk(phoneCall=$phoneCall)")
        router.sendRequest(PTTOnRequest.create(phoneCall.callId), PTTOnResponse::class.java, PTTOnError::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An error reply arrives with response null, so success needs a response whose
                    // code is OK.
                    val success = it.response?.error() == ErrorCode.OK
                    if (success) {
                        Log.i("PTTOn response: $it")
                    } else {
                        Log.w("PTTOn response: $it")
                    }
                    // The call ID comes from whichever of response or error is present, and a
                    // reply for a call that is no longer mapped is ignored.
                    val callId: Int = it.response?.callId() ?: it.error!!.callId()
                    getPhoneCall(callId)?.let { call ->
                        if (success) {
                            pttManager.pttFloorGranted(call.endpoint as PTTTarget)
                        } else {
                            pttManager.pttFloorDenied(call.endpoint as PTTTarget)
                            val errorCode = it.response?.error() ?: it.error?.error()
                            if (errorCode == ErrorCode.CALL_PTT_ACCESS_DENIED) {
                                Log.i("Can't get floor. Re-requesting")
                                pushToTalk(call)
                            }
                        }
                    }
                }, {
                    // A failed request stream, as opposed to an error reply, denies the floor for
                    // the call this push was made on.
                    pttManager.pttFloorDenied(phoneCall.endpoint as PTTTarget)
                })
    }

    /**
     * Returns true when PTT was started or a call was set up for it. For example, target number
     * 555 with a call make to 555 still pending makes isCallConnectedOrInitiating true while
     * phoneCall is null. No PTTOn goes out yet, but true is returned, and onCallProgress sends
     * PTTOn when that call reaches CONNECTED if PTT is still pressed on the same endpoint.
     */
    override fun startPTT(target: PTTTarget?): Boolean {
        assertMainThread()
        if (target !is WSDKEndpoint) {
            Log.e("PTTManager: no endpoint $target")
            Log.e("PTTManager: defaulting to false $target")
            return false
        }

        // An active cellular call blocks both new calls and talking on an existing one.
        if (dataConnectionManager.isCellularOffHook()) {
            Log.w("Can't start private call. Cell call off hook")
            return false
        }
        // Non-null only when a call to this number has already reached CONNECTED.
        val phoneCall = target.phoneNumber?.let { getConnectedPhoneCall(it) }
        // A call to this number is already connected or being set up: talk on it
        if (target.phoneNumber != null && isCallConnectedOrInitiating(target.phoneNumber!!)) {
            phoneCall?.let { pushToTalk(it) }
        } else {
            // Only the first phone line is ever used to place PTT calls.
            if (phoneLineManager.phoneLineCount == 0) {
                Log.w("Can't start private call. No phone lines available")
                return false
            }
            val phoneLine = phoneLineManager.getPhoneLine(0) ?: run {
                Log.w("Can't start private call. Can't access first phone line")
                return false
            }
            if (!phoneLine.isActivated) {
                Log.w("Can't start private call. Phone line not activated")
                return false
            }
            // Checked after the line checks; both a null number and an empty number are rejected.
            if (target.phoneNumber.isNullOrEmpty()) {
                Log.w("Can't start private call. Endpoint has no phone number: $target")
                return false
            }
            // call fails synchronously only during a local emergency. True here means the request
            // was sent; the result arrives later in call's subscriber.
            if (!call(phoneLine, CallType.E164_NUMBER, target.phoneNumber!!, target.getDisplayName(), target)) {
                return false
            }
        }
        return true
    }

    /**
     * Sends PTTOff only for a call to this number that is already CONNECTED and returns false
     * otherwise, including while the call is still being set up. The floor is not released here;
     * onPTTOff or ending the call does that.
     */
    override fun stopPTT(target: PTTTarget?): Boolean {
        assertMainThread()
        val endpoint = target as? WSDKEndpoint ?: run { return false }
        val phoneCall = endpoint.phoneNumber?.let {
            getConnectedPhoneCall(it)
        } ?: run { return false }
        router.sendMessage(PTTOffRequest.create(phoneCall.callId))
        return true
    }

    /**
     * Ends everything addressed to the endpoint's number. A pending request removed here makes its
     * later reply take the branch in call that sends CallHangupRequest for the new call ID. A null
     * phoneNumber matches nothing, because remote numbers are non-null strings.
     */
    fun hangup(endpoint: WSDKEndpoint) {
        assertMainThread()
        Log.i("hangup($endpoint)")
        // First, drop any pending call requests
        val i = pendingCallMakeRequests.iterator()
        while (i.hasNext()) {
            if (i.next().remoteNumber == endpoint.phoneNumber) {
                i.remove()
                // Fired once per dropped request, so two pending requests to the same number give
                // two callbacks.
                listener.onCallHangup()
            }
        }

        // Then, hang up live calls
        val out = mutableListOf<WtcClientPhoneCall>()
        // Matches are collected first because hangup(call) removes each entry from phoneCalls.
        HashMap(phoneCalls).forEach { (_, call) ->
            if (call.remoteNumber == endpoint.phoneNumber) {
                out.add(call)
            }
        }
        out.forEach { hangup(it) }
    }

    /**
     * The call detaches from its line, the server is told, and the call leaves the map with its
     * floor denied and its timer cancelled. Only then is the listener told, so it sees state that
     * has already been cleaned up. The request is sent even if the call was already removed.
     */
    fun hangup(phoneCall: WtcClientPhoneCall) {
        assertMainThread()
        Log.i("hangup($phoneCall)")
        val callId = phoneCall.callId
        phoneCall.onCallHangup()
        router.sendMessage(CallHangupRequest.create(callId))
        handleLocalCallHangup(callId)
        listener.onCallHangup()
    }

    /**
     * Posted to the main thread because the hangup path asserts it; only reason 0 has any effect
     * here.
     */
    override fun onConnectionCallback(reason: Int) {
        mainHandler.post {
            // Callback type 0 drops all calls
            if (reason == 0) {
                hangup()
            }
        }
    }

    /**
     * Incoming calls are answered automatically. A callee with no matching line is refused through
     * sendCallHangup, and an active cell call or a local emergency refuses the call with a direct
     * CallHangupRequest. Otherwise the call is mapped, the listener is told, and CallAnswerRequest
     * is sent at once.
     */
    internal fun onCallOffer(callOffer: CallOfferUnsolicited) {
        Log.i("onCallOffer($callOffer)")
        val phoneLine = phoneLineManager.getPhoneLine(callOffer.callee())
        if (phoneLine == null) {
            Log.e("No phone line for number: ${callOffer.callee()}")
            sendCallHangup(callOffer.callId())
            return
        }
        if (dataConnectionManager.isCellularOffHook() ||
                phoneLineManager.emergencyManager.isInLocalEmergency()) {
            router.sendMessage(CallHangupRequest.create(callOffer.callId()))
            return
        }
        // The constructor also sets phoneLine.phoneCall to the new call.
        val phoneCall = WtcClientPhoneCall(this, phoneLine, callOffer)
        phoneCalls[callOffer.callId()] = phoneCall
        listener.onCallOffer()
        router.sendRequest(CallAnswerRequest.create(phoneCall.callId),
                CallAnswerResponse::class.java,
                CallAnswerError::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val success = it.response?.error() == ErrorCode.OK
                    if (success) {
                        Log.i("Call answer response($it)")
                    } else {
                        Log.w("Call answer response($it)")
                    }
                    // If a cell call went off-hook while the answer was in flight, the call is
                    // ended right away. Error replies and stream errors change nothing, so the
                    // call stays mapped until a hangup or progress message arrives.
                    it.response?.let { response ->
                        getPhoneCall(response.callId())?.let { answeredCall ->
                            if (success && dataConnectionManager.isCellularOffHook()) {
                                Log.i("Call answer received while phone is off-hook")
                                hangup(answeredCall)
                            }
                        }
                    }
                }, {
                    // errors are ignored
                })
    }

    /**
     * The new state is stored before dispatch, for every state including unrecognized ones. A
     * progress message for an unmapped call ID is answered with a hangup.
     */
    internal fun onCallProgress(callProgress: CallProgressUnsolicited) {
        Log.i("onCallProgress($callProgress)")
        getPhoneCall(callProgress.callId())?.also { phoneCall ->
            phoneCall.callProgressState = callProgress.callState()
            when (callProgress.callState()) {
                CallState.PROCEEDING -> {
                    listener.onCallProceeding()
                }
                CallState.RINGING -> {
                }
                CallState.CONNECTED -> {
                    // Returning here skips the timer and listener.onCallConnected, so the listener
                    // never hears of a connection that was hung up.
                    if (dataConnectionManager.isCellularOffHook()) {
                        Log.w("Ignoring Connected call progress, cell call off hook. Hanging up call")
                        hangup(phoneCall)
                        return
                    }
                    // Starts the full 15-second inactivity window for the connected call.
                    rescheduleInactivityTimeout()
                    val ptt = pttManager.pttTarget
                    val isPttForThisCall = ptt is WSDKEndpoint && phoneCall.endpoint == ptt
                    // A PTT press made while the call was being set up takes effect here, but only
                    // if the current PTT target is this call's endpoint.
                    if (pttManager.pttState == PTTManager.PTTState.Pressed && isPttForThisCall) {
                        pushToTalk(phoneCall)
                    } else {
                        Log.d("Call connected. local PTT state: ${pttManager.pttState}, call: $phoneCall, PTT target: ${pttManager.pttTarget}")
                    }
                    listener.onCallConnected(phoneCall, callProgress)
                }
                else -> {
                    Log.e("onCallProgress: UNKNOWN progress=${callProgress.callState()}")
                }
            }
        } ?: run {
            Log.w("onCallProgress for unknown call: ${callProgress.callId()}")
            sendCallHangup(callProgress.callId())
        }
    }

    /**
     * @param callHangup Received hangup notification
     */
    internal fun onCallHangup(callHangup: CallHangupUnsolicited) {
        // The error code only chooses the log level, and the call is cleaned up either way. A
        // hangup for an unmapped ID is ignored without notifying the listener.
        val success = callHangup.error() == ErrorCode.OK
        if (success) {
            Log.i("onCallHangup($callHangup)")
        } else {
            Log.w("onCallHangup($callHangup)")
        }
        getPhoneCall(callHangup.callId())?.let { phoneCall ->
            phoneCall.onCallHangup()
            handleLocalCallHangup(callHangup.callId())
            listener.onCallHangup()
        }
    }

    internal fun onPTTOff(pttOff: PTTOffUnsolicited) {
        // A PTT-off message for a mapped call denies the floor to its endpoint; unknown call IDs
        // are ignored.
        getPhoneCall(pttOff.callId())?.let {
            pttManager.pttFloorDenied(it.endpoint as PTTTarget)
        }
    }

    private fun getPhoneCall(callId: Int): WtcClientPhoneCall? {
        assertMainThread()
        return phoneCalls[callId]
    }

    /**
     * A number counts as busy if any pending request, or any mapped call in whatever state,
     * targets it. The map is iterated under its own lock, as synchronizedMap requires for
     * iteration.
     */
    private fun isCallConnectedOrInitiating(remoteNumber: String): Boolean {
        assertMainThread()
        pendingCallMakeRequests.forEach {
            if (it.remoteNumber == remoteNumber) {
                return true
            }
        }
        synchronized(phoneCalls) {
            phoneCalls.values.forEach {
                if (it.remoteNumber == remoteNumber) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requires both a matching number and CONNECTED, so a ringing or proceeding call to the number
     * gives null.
     */
    private fun getConnectedPhoneCall(remoteNumber: String): WtcClientPhoneCall? {
        assertMainThread()
        HashMap(phoneCalls).forEach { (_, call) ->
            if (call.remoteNumber == remoteNumber && call.isCallConnected()) {
                return call
            }
        }
        return null
    }

    /**
     * Returns false only when a local emergency blocks the call. Otherwise it returns true once
     * the request is subscribed, and the outcome is handled later on the main thread.
     */
    private fun call(phoneLine: WtcClientPhoneLine,
                     callType: CallType,
                     remoteNumber: String,
                     remoteName: String,
                     endpoint: WSDKEndpoint): Boolean {
        if (phoneLineManager.emergencyManager.isInLocalEmergency()) {
            Log.i("Can't make call to $remoteName ($remoteNumber): user is in a local emergency")
            return false
        }

        Log.i("call(phoneLine=$phoneLine, callType=$callType, remoteNumber=$remoteNumber, remoteName=$remoteName)")
        val makeCall = CallMakeRequest.builder()
                .type(callType)
                .destination(remoteNumber)
                .source(phoneLine.number).build()
        val callMakeWrapper = CallMakeWrapper(phoneLine, callType, remoteNumber, remoteName, endpoint)
        router.sendRequest(makeCall, CallMakeResponse::class.java, CallMakeError::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Added at subscription, so the request counts as pending before any reply can
                    // arrive.
                    pendingCallMakeRequests.add(callMakeWrapper)
                }
                .doFinally {
                    // Runs after the subscriber has handled the reply or error, so the contains
                    // check below still finds the wrapper unless a hangup dropped it.
                    pendingCallMakeRequests.remove(callMakeWrapper)
                }
                .subscribe({ response ->
                    if (pendingCallMakeRequests.contains(callMakeWrapper)) {
                        val success = response.response?.error() == ErrorCode.OK
                        if (success) {
                            Log.i("onCallMake($response)")
                        } else {
                            Log.w("onCallMake($response)")
                        }
                        // An error reply carries no response, so it fails like a response with an error.
                        val callMakeResponse = response.response
                        if (callMakeResponse != null && success) {
                            // Only a successful reply creates the call, which attaches itself to
                            // the phone line and starts the inactivity window.
                            val phoneCall = WtcClientPhoneCall(this, callMakeWrapper, callMakeResponse)
                            phoneCalls[callMakeResponse.callId()] = phoneCall
                            rescheduleInactivityTimeout()
                            listener.onCallMake()
                        } else {
                            // A rejected make denies the floor the PTT press was waiting for and
                            // cancels the timer, even if another call is live.
                            pttManager.pttFloorDenied(callMakeWrapper.endpoint as PTTTarget)
                            cancelInactivityTimeout()
                            listener.onCallMakeError()
                        }
                    } else {
                        // The wrapper was removed by hangup(endpoint) or hangup() while the
                        // request was in flight, so the call the server reported is ended by its
                        // ID.
                        val callId: Int = response.response?.callId() ?: response.error!!.callId()
                        Log.i("Call $callId was terminated locally before the call make response (or error) was received. Hanging it up")
                        sendCallHangup(callId)
                    }
                }, {
                    // A failed request stream is handled like a rejected make.
                    pttManager.pttFloorDenied(callMakeWrapper.endpoint as PTTTarget)
                    cancelInactivityTimeout()
                    listener.onCallMakeError()
                })
        return true
    }

    /**
     * Drops every pending request, so late replies are hung up in call's subscriber, and ends each
     * mapped call. The listener hears onCallHangup only for the mapped calls.
     */
    private fun hangup() {
        assertMainThread()
        Log.i("hangup()")
        pendingCallMakeRequests.clear()
        HashMap(phoneCalls).forEach { (_, call) -> hangup(call) }
    }

    /**
     * Cancels any earlier timer without interrupting it and schedules a new one, so at most one
     * check is outstanding. The default delay is the full 15 seconds.
     */
    private fun rescheduleInactivityTimeout(time: Long = PRIVATE_CALL_INACTIVITY_TIMEOUT) {
        synchronized(scheduledExecutor) {
            timeoutFuture?.cancel(false)
            Log.i("Scheduling call inactivity in ${time}ms")
            timeoutFuture = scheduledExecutor.schedule(Callable {
                mainHandler.post { callInactivityTimeout() }
            }, time, TimeUnit.MILLISECONDS)
        }
    }

    private fun cancelInactivityTimeout() {
        synchronized(scheduledExecutor) {
            timeoutFuture?.cancel(false)
        }
    }


    /**
     * Hangs up only when no media has moved for over 15 seconds and PTT is released; otherwise it
     * waits out the remainder. For example, media 4,000 ms ago gives a delay of 15,000 − 4,000 =
     * 11,000 ms, so the check lands 15 seconds after that media. Media 20,000 ms ago with PTT
     * pressed gives 15,000 − min(20,000, 15,000) = 0 ms.
     */
    internal fun callInactivityTimeout() {
        assertMainThread()
        val timeSinceLastMediaMessage = SystemClock.uptimeMillis() - mediaMessageTracker.lastMediaMessageTransferTime
        if (timeSinceLastMediaMessage > PRIVATE_CALL_INACTIVITY_TIMEOUT &&
                pttManager.pttState == PTTManager.PTTState.NotPressed) {
            Log.w("Call timeout")
            getConnectedPhoneCall()?.let { hangup(it) }
            // No new timer is set after a timeout hang-up, since handleLocalCallHangup has already
            // cancelled the old one.
            timeoutFuture = null
        } else {
            Log.d("rescheduleInactivityTimeout: timeSinceLastMediaMessage: $timeSinceLastMediaMessage. ptt state: ${pttManager.pttState}")
            // Recent media was transferred or PTT is pressed
            // Reschedule call timeout
            rescheduleInactivityTimeout(PRIVATE_CALL_INACTIVITY_TIMEOUT -
                    min(timeSinceLastMediaMessage, PRIVATE_CALL_INACTIVITY_TIMEOUT))
        }
    }

    /**
     * @param[callId] Call ID to hangup
     */
    private fun sendCallHangup(callId: Int) {
        assertMainThread()
        // Nothing is sent when no first phone line exists.
        if (phoneLineManager.getPhoneLine(0) != null) {
            router.sendMessage(CallHangupRequest.create(callId))
        }
    }

    /**
     * Remove call from list, deny its floor and cancel the inactivity timeout.
     * @param[callId] Call ID that ended
     */
    private fun handleLocalCallHangup(callId: Int) {
        assertMainThread()
        // The floor is denied only if the ID was still mapped, so a second hangup for the same
        // call denies nothing. The timer is cancelled even if another call remains live.
        phoneCalls.remove(callId)?.also { pttManager.pttFloorDenied(it.endpoint as PTTTarget) }
        cancelInactivityTimeout()
    }

    /**
     * The oldest pending call make's endpoint comes first, then the connected call's. A mapped
     * call that is not yet connected yields null.
     */
    override val pTTTarget: PTTTarget? get() {
        assertMainThread()
        if (pendingCallMakeRequests.isNotEmpty()) {
            return pendingCallMakeRequests[0].endpoint as PTTTarget
        }
        return getConnectedPhoneCall()?.endpoint as PTTTarget?
    }
}

/**
 * 15,000 ms serves both as the initial timer delay and as the media-silence threshold in
 * callInactivityTimeout.
 */
internal const val PRIVATE_CALL_INACTIVITY_TIMEOUT = 15_000L
