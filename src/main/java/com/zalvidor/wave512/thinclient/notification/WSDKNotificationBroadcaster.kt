/*
 * Turns session events and direct calls into WSDKNotificationData objects and passes each one to
 * the session controller with message code 1001 and zero arguments. A handler on the main looper,
 * with this object as its target, is attached to the session in setSessionController. Incoming
 * messages reach handleMessage, which filters and converts text messages and connected calls. The
 * other public methods build their notification directly and send it the same way. A single shared
 * instance comes from getInstance.
 */
package com.zalvidor.wave512.thinclient.notification

import android.os.Looper
import android.os.Message

import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

import kotlin.jvm.JvmStatic

/**
 * Sends W-SDK notifications based on Wave session events
 */
class WSDKNotificationBroadcaster private constructor() :
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    private val handler: WtcWeakReferenceHandler =
        WtcWeakReferenceHandler(Looper.getMainLooper(), this, "WSDKNotificationBroadcaster")

    /**
     * Set only by setSessionController; reading it earlier throws
     * UninitializedPropertyAccessException, so every send method and handleMessage need that call
     * to have happened first.
     */
    private lateinit var session: WaveSessionController
    fun setSessionController(session: WaveSessionController) {
        this.session = session
        session.attach(handler)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // text message received
            128 -> {
                // The cast assumes messages with this code carry a WtcClientTextMessage in obj;
                // any other payload throws ClassCastException.
                val groupTextMessage = msg.obj as WtcClientTextMessage
                // Messages this client sent itself produce no notification.
                if (!groupTextMessage.isSelf) {
                    val data =
                        WSDKNotificationData.createGroupTextNotification(groupTextMessage)
                    Log.i("TEXT_MESSAGE_RECEIVED: data=$data")
                    session.sendMessage(1001, 0, 0, data)
                }
            }
            // phone call connected
            121 -> {
                val phoneCallEvent = msg.obj as WaveSessionEvent.WaveSessionEventPhoneCallConnected
                // Only incoming calls are reported, and a null phoneCall is skipped; that null
                // check is what keeps the following !! from throwing.
                if (phoneCallEvent.phoneCall != null && !phoneCallEvent.phoneCall!!.isOutgoingCall) {
                    val data =
                        WSDKNotificationData.createPrivateCallNotification(phoneCallEvent)
                    Log.i("PRIVATE_CALL_CONNECTED: data=$data")
                    session.sendMessage(1001, 0, 0, data)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Called when group call state changed for the given group (channel)
     * @param channel the group (channel) on which the call state changed
     * @param endpointPropInfo the speaking endpoints in the group
     */
    fun onChannelActivity(channel: Channel, endpointPropInfo: List<EndpointPropInfo>) {
        val data = WSDKNotificationData.createGroupCallNotification(channel, endpointPropInfo)
        Log.i("CHANNEL_ACTIVITY: data=$data")
        session.sendMessage(1001, 0, 0, data)
    }

    fun sendNotificationConnectionStateChanged() {
        val data = WSDKNotificationData.createConnectionStateNotification()
        session.sendMessage(1001, 0, 0, data)
    }

    fun sendNotificationBluetoothDisconnect() {
        val data = WSDKNotificationData.createBluetoothDisconnectNotification()
        session.sendMessage(1001, 0, 0, data)
    }

    fun sendNotificationBluetoothConnected() {
        // Calls the disconnect factory with true, so a connection is reported with the same
        // BLUETOOTH notification type but isConnected set to true.
        val data = WSDKNotificationData.createBluetoothDisconnectNotification(true)
        session.sendMessage(1001, 0, 0, data)
    }

    fun sendNotificationWaitingForNetwork() {
        val data = WSDKNotificationData.createAwaitingConnectionNotification()
        session.sendMessage(1001, 0, 0, data)
    }

    companion object {

        @Volatile
        private var instance: WSDKNotificationBroadcaster? = null

        @JvmStatic
        fun getInstance(): WSDKNotificationBroadcaster =
            instance ?: synchronized(this) {
                instance ?: WSDKNotificationBroadcaster().also { instance = it }
            }
    }
}
