/*
 * Adapts a WtcStack to the rest of the client: as a WtcStackListener it receives protocol
 * callbacks and passes each one to the client listener, the data controller, the emergency
 * manager, the phone line manager or the registered multimedia listeners. Outbound endpoint-filter
 * and emergency-alarm requests go straight back to the stack. A SetCredentialsResponse from the
 * router builds a new phone line manager that this class and the phone call manager share. The
 * lateinit stack, channel manager and emergency manager must be assigned before the callbacks and
 * calls that read them run, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter
import com.zalvidor.wave512.thinclient.model.WSDKMultimediaMessageCallbacks
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList
import com.zalvidor.wave512.thinclient.protocol.types.WtcpPrivateMultimediaResponseUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.stack.WtcStack
import com.zalvidor.wave512.thinclient.stack.WtcStackListener
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

import io.reactivex.functions.Consumer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The router is used only in init to subscribe to credentials responses. phoneCallManager is
 * public and receives every phone line manager this class creates.
 */
class WtcClient(private val clientListener: WtcClientListener, private val dataController: WSDKDataController, private val sessionManager: SessionManager,
                         router: MessageRouter,
                         val phoneCallManager: WtcClientPhoneCallManager): WtcStackListener() {

    /**
     * Assigned through setChannelManager and read only in onTextMessageReceived to resolve channel
     * names.
     */
    private lateinit var channelManager: ChannelManager
    /**
     * Must be set by the owner before any channel activity arrives, because onChannelActivity
     * calls it directly.
     */
    lateinit var emergencyManager: EmergencyManager
    /**
     * Stays null until the first SetCredentialsResponse, so phone line callbacks that arrive
     * before it are dropped.
     */
    var phoneLineManager: WtcClientPhoneLineManager? = null
    /**
     * addPrivateMultimediaMessageListener keeps entries distinct. No remove method exists here, so
     * a listener stays registered for this client's lifetime.
     */
    private val multimediaMessageCallbackListeners: MutableList<WSDKMultimediaMessageCallbacks> = mutableListOf()
    /**
     * Each entry is an Int array whose index 3 is matched against a transaction ID. The
     * copy-on-write list lets onEndpointLookup remove an entry while iterating without a
     * ConcurrentModificationException.
     */
    private val lookupsInProgress: MutableList<Array<Int>> = CopyOnWriteArrayList()
    /**
     * Lock held while clearing pending lookups and while replacing the phone line manager.
     */
    private val syncConnection = Object()

    /**
     * Read by the credentials subscription and by every outbound method, so setStack must run
     * before either is used.
     */
    private lateinit var stack: WtcStack


    /**
     * Pending lookups are emptied first, and then the client subscribes for the rest of its life.
     * Each credentials response replaces the previous phone line manager instead of updating it.
     */
    init {
        clear()
        router.register(SetCredentialsResponse::class.java).subscribe(object: Consumer<SetCredentialsResponse> {
            override fun accept(setCredentialsResponse: SetCredentialsResponse) {
                Log.d("Received phone lines and channel list")
                val channelList = WtcpChannelInfoList()
                // Each channel becomes a WtcpChannelInfo holding its ID and name, with the middle
                // field fixed at 0.
                setCredentialsResponse.channels().map { WtcpChannelInfo(it.channelId(), 0, it.channelName())}.forEach {
                    channelList.addElement(it)
                }

                // The phone line strings are copied into the protocol string list type that the
                // manager constructor expects.
                val phoneLines = WtcpStringList().apply {
                    addElements(setCredentialsResponse.phoneLines().toTypedArray())
                }

                // The manager is assigned to this client and to phoneCallManager inside one lock,
                // so both switch to the same instance together.
                synchronized(this@WtcClient.syncConnection) {
                    val manager = WtcClientPhoneLineManager(this@WtcClient, clientListener, stack, phoneLines)
                    this@WtcClient.phoneLineManager = manager
                    this@WtcClient.phoneCallManager.phoneLineManager = manager
                }
            }
        })
    }

    fun setChannelManager(channelManager: ChannelManager) {
        this.channelManager = channelManager
    }

    fun setStack(newStack: WtcStack) {
        stack = newStack
    }

    /**
     * Logs with disconnect markers. The finally block writes the exit log even if clearing throws.
     */
    fun clear() {
        try {
            Log.d("+disconnect()")
            synchronized(syncConnection) {
                lookupsInProgress.clear()
            }
        } finally {
            Log.d("-disconnect()")

        }
    }

    override fun onChannelActivity(stack: WtcStack, controlHeader: WtcpControlHeader, channelActivity: WtcpChannelActivity) {
        Log.d("onChannelActivity(channelActivity=$channelActivity)")
        // Depends on emergencyManager having been assigned by the owner.
        emergencyManager.onChannelActivity(channelActivity)
    }

    override fun onTextMessageReceived(sender: WtcStack, sourceEndpointId: String, sourceUsername: String, destinationChannelId: ChannelId, destinationEndpointId: String, textMessage: String, timestamp: Int, keyValuePropertyList: WtcpStringList) {
        Log.d("onTextMessage(sourceEndpointId=$sourceEndpointId, sourceUsername=$sourceUsername, destinationChannelId=$destinationChannelId, destinationEndpointId=$destinationEndpointId, timestamp=$timestamp, keyValuePropertyList=$keyValuePropertyList)")
        // The username comparison ignores case, and a null session username makes the message
        // count as not sent by this client.
        val isThisClient = sessionManager.getUsername()?.equals(sourceUsername, true)?: false
        // The name is null when the channel manager does not know the destination channel.
        val channelName = channelManager.getChannel(destinationChannelId)?.name()
        // The Int timestamp holds seconds since the epoch. It is widened to Long and scaled to the
        // milliseconds java.sql.Date reads.
        val message = WtcClientTextMessage(keyValuePropertyList, sourceEndpointId, sourceUsername, destinationChannelId, channelName, textMessage, java.sql.Date(timestamp.toLong() * 1000L), isThisClient)
        // The listener gets the raw seconds timestamp alongside the message that holds the
        // converted date.
        clientListener.onTextMessageReceived(timestamp, message)    }

    override fun onEndpointPropertiesSet(stack: WtcStack, controlHeader: WtcpControlHeader, errorCode: WtcpErrorCode) {
        Log.d("onEndpointPropertiesSet(errorCode=$errorCode)")
        // Only the op type and transaction ID are taken from the header, so the listener can match
        // the result to its request.
        clientListener.onEndpointPropertiesSet(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.transactionId, errorCode)
    }

    override fun onEndpointLookup(stack: WtcStack, controlHeader: WtcpControlHeader, channelId: ChannelId, pageNumber: Short, numberOfPages: Short, endpoints: WtcpEndpointInfoList) {
        Log.d("onEndpointLookup(channelId$channelId, pageNumber=$pageNumber, numberOfPages=$numberOfPages, endpoints=$endpoints)")

        // Removes at most the first pending lookup whose index 3 equals this response's
        // transaction ID. For example, the entry [a, b, c, 17] is removed by a response with
        // transaction ID 17. Later pages of the same transaction find nothing to remove.
        // Forwarding below happens whether or not a match was found.
        for (lookup in lookupsInProgress) {
            if (lookup[3] == controlHeader.transactionIDAndContinuationBit.transactionId) {
                lookupsInProgress.remove(lookup)
                break
            }
        }

        dataController.onEndpointLookup(this, controlHeader, channelId, endpoints)
        clientListener.onEndpointLookup(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.transactionId, channelId, pageNumber, numberOfPages, endpoints)
    }

    /**
     * Returns the stack's Boolean result unchanged and adds no checks of its own.
     */
    fun endpointPropertyFilterSet(filterType: Int, filter: String?): Boolean {
        return stack.sendEndpointPropertyFilterSet(filterType, filter)
    }

    /**
     * Unpacks the filter object into the explicit overload, so both paths share its logging.
     */
    fun endpointFilterSet(endpointFilter: WSDKEndpointFilter): Boolean {
        return endpointFilterSet(endpointFilter.filterID, endpointFilter.filterType, endpointFilter.channelID,
            endpointFilter.endpointPropertiesAndValuesFilter,
            endpointFilter.endpointPropertyFilters, endpointFilter.endpointID,
            endpointFilter.endpointChangeNotificationThreshold, endpointFilter.anchorInfo)
    }

    /**
     * Logs every argument and then hands them unchanged to the stack, returning its Boolean
     * result.
     */
    fun endpointFilterSet(filterId: WtcInt16, filterType: WtcInt32, channelId: WtcInt32,
                                 propertyNamesAndValuesFilter: WtcpStringList,
                                 endpointPropertyFilters: String,
                                 endpointID: String,
                                 changeNotificationThreshold: WtcInt8,
                                 anchorInfo: WtcpAnchorInfo
    ): Boolean {
        Log.i("EndpointFilterSet: filterID=${filterId.value} filterType=${WSDKEndpointFilter.getFilterTypeText(filterType.value)} channelID=${channelId.value} PropNamesAndValues=${propertyNamesAndValuesFilter} EPPropFilters=${endpointPropertyFilters} EndpointID=${endpointID} ChangeNotificationThreshold=${changeNotificationThreshold.value} AnchorInfo=${anchorInfo}")

        return stack.endpointFilterSet(filterId, filterType, channelId, propertyNamesAndValuesFilter, endpointPropertyFilters, endpointID, changeNotificationThreshold, anchorInfo)
    }

    /**
     * A null filter ID is passed through to the stack as is.
     */
    fun endpointFilterClear(filterID: WtcInt16?): Boolean {
        return stack.endpointFilterClear(filterID)
    }

    override fun onEndpointFilterCountChanged(sender: WtcStack, endpointCountChanged: WtcpEndpointCountChanged) {
        // Count changes go only to the client listener and are not recorded in the data
        // controller.
        clientListener.onEndpointFilterCountChanged(endpointCountChanged)
    }

    override fun onEndpointFilterSet(sender: WtcStack, controlHeader: WtcpControlHeader, endpointFilterResponse: WtcpEndpointFilterResponse) {
        Log.d("onEndpointFilterSet(endpointFilterResponse=$endpointFilterResponse)")
        val subErrorCode = endpointFilterResponse.errorCode.subErrorCode
        // The listener hears about either of these two sub-error codes, and the response still
        // goes on to the routing below.
        if (121 == subErrorCode  || 120 == subErrorCode) {
            clientListener.onEndpointFilterSetSubError(controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.transactionId, endpointFilterResponse.errorCode)
        }

        // Filter ID 4 always goes to the address book handler, whatever its sub-error code. Other
        // filters reach the data controller only when the sub-error code is 0. For example, filter
        // 2 with sub-error 120 notifies the listener and never reaches the data controller.
        if (4 == endpointFilterResponse.getFilterID()) {
            dataController.onAddressBookEndpointFilterSet(endpointFilterResponse)
        } else if (subErrorCode == 0) {
            dataController.onEndpointFilterSet(endpointFilterResponse)
        }
    }

    override fun onPhoneLinesSetActive(stack: WtcStack, controlHeader: WtcpControlHeader, errorCode: WtcpErrorCode) {
        Log.d("onPhoneLinesSetActive(errorCode=$errorCode)")
        // The safe call silently drops the event while no credentials response has arrived.
        phoneLineManager?.onPhoneLinesSetActive(controlHeader, errorCode)
    }

    override fun onPhoneLineStatus(stack: WtcStack, controlHeader: WtcpControlHeader, phoneLine: String, errorCode: WtcpErrorCode) {
        Log.d("onPhoneLineStatus(phoneLine=${WtcString.quote(phoneLine)}, errorCode=$errorCode)")
        // Like onPhoneLinesSetActive, this is ignored until a phone line manager exists.
        phoneLineManager?.onPhoneLineStatus(controlHeader, phoneLine, errorCode)
    }

    fun addPrivateMultimediaMessageListener(listener: WSDKMultimediaMessageCallbacks) {
        // The contains check uses equals, so a listener that equals one already registered is not
        // added again.
        if (!multimediaMessageCallbackListeners.contains(listener)) {
            multimediaMessageCallbackListeners.add(listener)
        }
    }

    /**
     * The op type 2 used for responses matches the numbering for emergency alarms and application
     * events below: 2 for a response, 3 for unsolicited and 4 for an error.
     */
    override fun onPrivateMultimediaResponse(errorCode: WtcpErrorCode, transactionID: Int) {
        Log.d("onPrivateMultimediaResponse(errorCode= ${errorCode})")
        informPrivateMultimediaListeners(2, transactionID, errorCode, null)
    }

    /**
     * Unsolicited messages carry no error code, so only the response is passed and the error slot
     * is null.
     */
    override fun onPrivateMultimediaResponseUnsolicited(transactionID: Int, response: WtcpPrivateMultimediaResponseUnsolicited) {
        Log.d("onPrivateMultimediaResponseUnsolicited(response=${response})")
        informPrivateMultimediaListeners(3, transactionID, null, response)
    }

    /**
     * Errors pass the error code and a null response, the same shape as an ordinary response.
     */
    override fun onPrivateMultimediaResponseError(transactionID: Int, errorCode: WtcpErrorCode) {
        Log.d("onPrivateMultimediaResponseError(errorCode=${errorCode})")
        informPrivateMultimediaListeners(4, transactionID, errorCode, null)
    }

    // Emergency Alarm operations
    override fun onEmergencyAlarmResponse(transactionID: Int, response: WtcpEmergencyAlarmResponse) {
        Log.d("onEmergencyAlarmResponse(WtcpEmergencyAlarmResponse=${response})")
        // Emergency alarm callbacks skip the multimedia listeners and go straight to the client
        // listener, with the op type added in front.
        clientListener.onEmergencyAlarmResponse(2, transactionID, response)
    }
    override fun onEmergencyAlarmUnsolicited(transactionID: Int, response: WtcpEmergencyAlarmUnsolicited) {
        Log.d("onEmergencyAlarmUnsolicited(WtcpEmergencyAlarmUnsolicited=${response})")
        clientListener.onEmergencyAlarmUnsolicited(3, transactionID, response)
    }

    override fun onEmergencyAlarmError(transactionID: Int, errorCode: WtcpErrorCode) {
        Log.d("onEmergencyAlarmError(errorCode=${errorCode})")
        clientListener.onEmergencyAlarmError(4, transactionID, errorCode)
    }

    // Application Event operations
    override fun onApplicationEventResponse(transactionID: Int, response: WtcpApplicationEventResponse) {
        Log.d("onApplicationEventResponse(WtcpApplicationEventResponse=${response})")
        // Application events go straight to the client listener with the op type added, like
        // emergency alarms.
        clientListener.onApplicationEventResponse(2, transactionID, response)
    }
    override fun onApplicationEventUnsolicited(transactionID: Int, response: WtcpApplicationEventUnsolicited) {
        Log.d("onApplicationEventUnsolicited(WtcpApplicationEventUnsolicited=${response})")
        clientListener.onApplicationEventUnsolicited(3, transactionID, response)
    }
    override fun onApplicationEventError(transactionID: Int, errorCode: WtcpErrorCode) {
        Log.d("onApplicationEventError(errorCode=${errorCode})")
        clientListener.onApplicationEventError(4, transactionID, errorCode)
    }

    /**
     * Calls the listeners in registration order, and exactly one of errorCode and response is
     * non-null, depending on which callback called this.
     */
    private fun informPrivateMultimediaListeners(opType: Int, transactionID: Int, errorCode: WtcpErrorCode?, response: WtcpPrivateMultimediaResponseUnsolicited?) {
        multimediaMessageCallbackListeners.forEach {
            it.onPrivateMultimediaMessage(opType, transactionID, errorCode, response)
        }

    }


    /**
     * Both one-byte fields are fixed at 1 and the key-value list is empty. The stack's Int result
     * is returned as is.
     */
    fun sendEmergencyAlarm(channelId: ChannelId): Int {
        return stack.sendEmergencyAlarm(channelId, WtcInt8(1),WtcInt8(1), WtcpKeyValueList())
    }


}
