/*
 * Defines the payload objects the broadcaster hands to the session, with one sealed subclass per
 * kind of event, each built from its source object by a factory in the companion. The base class
 * holds the fields shared by all kinds: sender user name, sender display name and type. Their
 * setters are protected, so only subclasses write them. Every subclass shown assigns type in its
 * init block, and some also fill the sender fields, while their own val properties read values out
 * of the event at construction.
 */
package com.zalvidor.wave512.thinclient.notification

import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage

/**
 * Used to notify the client about different activities in the Wave Session
 */
sealed class WSDKNotificationData {
    /**
     * UNKNOWN is the base default; each subclass here replaces it in init, so it would only remain
     * for a subclass that never sets type.
     */
    enum class WSDKNotificationDataType {
        UNKNOWN,
        GROUP_CALL,
        PRIVATE_CALL,
        GROUP_TEXT,
        CONNECTING,
        AWAITING_CONNECTION,
        BLUETOOTH,
    }

    /**
     *  Notification for Channel (Group) audio call events
     */
    class WSDKGroupCallNotificationData(channel: Channel, endpoints: List<EndpointPropInfo>) :
        WSDKNotificationData() {

        val groupName: String = channel.name()

        val groupID: ChannelId = channel.channelId()

        /**
         * Endpoint(s) speaking in the group
         */
        val speakingEndpoints: List<EndpointPropInfo> = endpoints

        init {
            // This runs after the base constructor has initialized type to UNKNOWN, so the
            // assignment here is the value callers see; the same order holds in every subclass
            // init below.
            type = WSDKNotificationDataType.GROUP_CALL
        }

        override fun toString(): String {
            return "WSDKGroupCallNotificationData=[groupName=$groupName, groupId=$groupID, speakingEndpoints=$speakingEndpoints, type=$type]"
        }
    }

    /**
     * Notification for Private Audio Call
     */
    class WSDKPrivateCallNotificationData(phoneCall: WaveSessionEvent.WaveSessionEventPhoneCallConnected) :
        WSDKNotificationData() {

        /**
         * Call origin User type
         */
        val userType: UserType

        /**
         * Remote number of the call
         */
        val phoneNumber: String

        init {
            // When properties() yields null, the user type falls back to UNKNOWN instead of
            // throwing.
            userType =
                phoneCall.callProgress.endpointInfoAndProperties().properties()?.userType()
                    ?: UserType.UNKNOWN

            // A missing phoneCall gives an empty phoneNumber, while senderUserName and
            // senderDisplayName below stay null in the same situation.
            phoneNumber = phoneCall.phoneCall?.remoteNumber ?: ""
            senderUserName =
                phoneCall.callProgress.endpointInfoAndProperties().properties()?.userName()
            senderDisplayName = phoneCall.phoneCall?.remoteName
            type = WSDKNotificationDataType.PRIVATE_CALL
        }

        override fun toString(): String {
            return "WSDKPrivateCallNotificationData=[displayName=$senderDisplayName, remoteNumber=$phoneNumber, UserType=$userType}, type=$type]"
        }
    }

    /**
     * Notification for Group Text Message
     */
    class WSDKGroupTextNotificationData(receivedGroupText: WtcClientTextMessage) :
        WSDKNotificationData() {
        /**
         * Sender in the group that sent the message
         */
        val senderID: String = receivedGroupText.endpointId

        /**
         * Text from user
         */
        val text: String = receivedGroupText.text

        /**
         * Group the message was received on
         */
        val channelID: ChannelId = receivedGroupText.channelID

        /**
         * Name of the channel the message was received on
         */
        val groupName: String? = receivedGroupText.channelName

        init {
            // Only the display name is filled for text messages; senderUserName keeps its null
            // default.
            senderDisplayName = receivedGroupText.displayName
            type = WSDKNotificationDataType.GROUP_TEXT
        }

        override fun toString(): String {
            // The text and group name are left out of this string, so logged text notifications
            // show ids only.
            return "WSDKGroupTextNotificationData=[senderEndpointId=$senderID, groupId=$channelID, type=$type]"
        }
    }

    /**
     * Notification when the connection is started
     */
    class WSDKConnectionStateNotificationData : WSDKNotificationData() {

        private val isRequestSignIn = false

        init {
            type = WSDKNotificationDataType.CONNECTING
        }

        override fun toString(): String {
            return "WSDKConnectionStateNotificationData=[mIsRequestSignIn=$isRequestSignIn, type=$type]"
        }
    }

    /**
     * Notification when awaiting connection (no network)
     */
    class WSDKAwaitingConnectionNotificationData : WSDKNotificationData() {

        init {
            type = WSDKNotificationDataType.AWAITING_CONNECTION
        }

        override fun toString(): String {
            return "WSDKAwaitingConnectionNotificationData=[type=$type]"
        }
    }

    /**
     * Notification for when the user's Bluetooth device is disconnected or connected
     */
    class WSDKBluetoothDisconnectNotificationData constructor(val isConnected: Boolean = false) :
        WSDKNotificationData() {

        override fun toString(): String {
            return "WSDKBluetoothDisconnectNotificationData=[type=$type]"
        }

        init {
            // Connection and disconnection share the BLUETOOTH type; only isConnected tells them
            // apart.
            type = WSDKNotificationDataType.BLUETOOTH
        }
    }

    /**
     * Username assigned to sender
     */
    var senderUserName: String? = null
        /**
         * Written only by WSDKPrivateCallNotificationData here, and null there when properties()
         * is null.
         */
        protected set

    /**
     * Display name assigned to sender
     */
    var senderDisplayName: String? = null
        protected set

    /**
     * Type of notification
     */
    var type: WSDKNotificationDataType = WSDKNotificationDataType.UNKNOWN
        protected set

    companion object {
        /**
         * Each factory only calls the matching constructor, so the broadcaster never references
         * subclass constructors directly.
         */
        fun createGroupCallNotification(
            channel: Channel,
            endpoints: List<EndpointPropInfo>
        ): WSDKGroupCallNotificationData =
            WSDKGroupCallNotificationData(channel, endpoints)

        fun createPrivateCallNotification(phoneCall: WaveSessionEvent.WaveSessionEventPhoneCallConnected): WSDKPrivateCallNotificationData =
            WSDKPrivateCallNotificationData(phoneCall)

        fun createGroupTextNotification(receivedGroupText: WtcClientTextMessage): WSDKGroupTextNotificationData =
            WSDKGroupTextNotificationData(receivedGroupText)

        fun createConnectionStateNotification(): WSDKConnectionStateNotificationData =
            WSDKConnectionStateNotificationData()

        fun createAwaitingConnectionNotification(): WSDKAwaitingConnectionNotificationData =
            WSDKAwaitingConnectionNotificationData()

        /**
         * The no-argument overload passes false, matching the constructor default, and serves
         * disconnects; the Boolean overload serves the connected case.
         */
        fun createBluetoothDisconnectNotification(): WSDKBluetoothDisconnectNotificationData =
            WSDKBluetoothDisconnectNotificationData(false)

        fun createBluetoothDisconnectNotification(isConnected: Boolean): WSDKBluetoothDisconnectNotificationData =
            WSDKBluetoothDisconnectNotificationData(isConnected)
    }

}
