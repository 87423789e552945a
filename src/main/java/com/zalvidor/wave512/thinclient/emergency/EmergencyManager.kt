package com.zalvidor.wave512.thinclient.emergency

import android.os.SystemClock
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager.OnChannelActivationStateUpdatedListener
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.doOnSignedIn
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager.OnEmergencyAlarmConfigurationListener
import com.zalvidor.wave512.thinclient.util.HandlerExecutorService
import java.util.Collections
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 *
 * Sent emergency alarm requests are retried (see [.EMERGENCY_REQUEST_RETRY_MS])
 * until a secondary acknowledgement for the originated request is received.
 *
 * Active incoming emergency alarms are considered active
 * for a specific period of time(see [.EMERGENCY_DURATION_MS]).
 * New emergency alarm received during the retention period will cause the old one
 * to be cleared in-favour of the most recent one.
 *
 */
class EmergencyManager(private val dataController: WSDKDataController,
        private val client: WtcClient,
        private val preferences: WSDKPreferences,
        private val executorService: HandlerExecutorService,
        configurationInfoManager: WSDKServerConfigurationInfoManager,
        private val analyticsManager: AnalyticsManager,
        private val sessionManager: SessionManager
) : OnEmergencyAlarmConfigurationListener,
        OnChannelActivationStateUpdatedListener {
    private var channelManager: ChannelManager? = null
    var isEmergencyAlarmReceiveEnabled: Boolean = false
        private set
    var isEmergencyAlarmSendEnabled: Boolean = false
        private set
    /**
     * List of ongoing remote emergencies by channel
     */
    private val activeRemoteEmergencies = mutableMapOf<ChannelId, MutableList<WSDKEndpoint>>()

    /**
     * List of scheduled [ScheduledFuture]s for remote emergency expirations by [ChannelId] and [WSDKEndpoint]
     */
    private val remoteEmergencyExpirationFutures = mutableMapOf<ChannelId, MutableMap<WSDKEndpoint, ScheduledFuture<*>>>()

    /**
     * Map of scheduled [ScheduledFuture]s for local emergency request retries by [ChannelId].
     */
    private val startLocalEmergencyRetryRequests = mutableMapOf<ChannelId, ScheduledFuture<*>>()

    /**
     * Map of the last time ([SystemClock.elapsedRealtime]) a local emergency start request was made by [ChannelId].
     */
    private val localEmergencies = mutableMapOf<ChannelId, Long>()

    /**
     * List of reference IDs of sent emergency alarm requests.
     */
    private val localEmergencyIDs = mutableListOf<String>()
    private val listeners = Collections.synchronizedList(mutableListOf<EmergencyListener>())
    private val channelListeners = Collections.synchronizedList(mutableListOf<EmergencyChannelListener>())
    private var defaultEmergencyChannel: ChannelId = EMERGENCY_NEVER_SET


    fun getDefaultEmergencyChannel(): ChannelId {
        // Read from preferences on every call.
        val channelID = preferences.getDefaultEmergencyChannel()
        Log.d("getDefaultEmergencyChannel(channelID=$channelID)")
        return channelID
    }

    /**
     * @return `true` if currently in local emergency, i.e., waiting for a secondary acknowledgement for
     * a sent emergency alarm to any channel, or currently in local emergency indicated by the server, otherwise `false`.
     */
    @Synchronized
    fun isInLocalEmergency(): Boolean {
        // Stays true after a secondary acknowledgement, because only clearing the local state
        // empties this map.
        return !localEmergencies.isEmpty()
    }

    /**
     * @return current channels that are in a remote emergency state
     */
    @Synchronized
    fun getChannelsInRemoteEmergencyState(): List<ChannelId> = activeRemoteEmergencies.keys.toList()


    /**
     * Not thread safe
     */
    fun setChannelManager(channelManager: ChannelManager) {
        this.channelManager = channelManager
        // Registers this manager for activation updates so the default emergency channel can be
        // re-picked.
        this.channelManager!!.addChannelsActivatedListener(this)
    }

    /**
     * @param listener listener to add to the emergency manager.
     */
    fun addEmergencyListener(listener: EmergencyListener) {
        // The check and the add run under the list's lock, so a listener is never added twice.
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * @param listener listener to remove from the emergency manager.
     */
    fun removeEmergencyListener(listener: EmergencyListener) {
        listeners.remove(listener)
    }

    /**
     * @param listener [EmergencyChannelListener] to add to the emergency manager.
     */
    fun addEmergencyChannelListener(listener: EmergencyChannelListener) {
        // Unlike emergency listeners, the same channel listener can be added more than once.
        channelListeners.add(listener)
    }

    /**
     * @param listener listener to remove from the emergency manager.
     */
    fun removeEmergencyChannelListener(listener: EmergencyChannelListener) {
        channelListeners.remove(listener)
    }

    /**
     * Sets the default emergency channel.
     * @param oldChannelId the previous value.
     * @param newChannelId the new value.
     */
    fun setDefaultEmergencyChannel(oldChannelId: ChannelId?, newChannelId: ChannelId) {
        Log.d("setDefaultEmergencyChannel(oldId=$oldChannelId, newId=$newChannelId)")
        // The preference is written and listeners are notified only when the value differs from
        // the stored one.
        if (preferences.getDefaultEmergencyChannel() != newChannelId) {
            preferences.setDefaultEmergencyChannel(newChannelId)
            // EMERGENCY_NEVER_SET equals ChannelManager.INVALID_CHANNEL_ID, so moving away from an
            // invalid channel never notifies channel listeners.
            if (oldChannelId !== EMERGENCY_NEVER_SET) {
                synchronized(channelListeners) {
                    for (listener in channelListeners) {
                        listener.onDefaultEmergencyChannelChanged(oldChannelId, newChannelId)
                    }
                }
            }
        }
    }


    /**
     * Will send emergency start alarm requests to server for the specified channel.
     * After sending the request, a scheduled runnable will periodically send retries of said
     * request if a secondary acknowledgement is never received.
     *
     * @param channelID channel to send the emergency request to
     * @return `true` if the request was issued, otherwise `false` (for example
     * if not configured in current session)
     */
    @Synchronized
    fun startEmergency(channelID: ChannelId): Boolean {
        if (!isEmergencyAlarmSendEnabled) {
            Log.e("Can't sent emergency alarm request. Not enabled by server configuration")
            return false
        }
        Log.d("Sending emergency alarm request for channel $channelID")
        var hasExistingRetryRequests = false
        // Calling this again for a channel with a pending retry cancels that retry and starts a
        // new 15000 ms timer. The flag set here also keeps listeners from getting a second
        // onEmergency for the same channel.
        startLocalEmergencyRetryRequests[channelID]?.run {
            Log.d("In-flight start emergency request present. Resetting retry timer.")
            hasExistingRetryRequests = true
            cancel(false)
        }
        // The retry calls startEmergency again, so the request is resent every 15000 ms until the
        // retry is cancelled by a matching secondary acknowledgement, onEmergencyAlarmError or
        // clearing the local state. If sending has been disabled by then, the retry returns false
        // and nothing is rescheduled.
        executorService.schedule(Runnable {
            Log.w("Secondary acknowledgement not received for emergency alarm request. Retrying")
            startEmergency(channelID)
        }, EMERGENCY_REQUEST_RETRY_MS, TimeUnit.MILLISECONDS).run {
            startLocalEmergencyRetryRequests[channelID] = this
        }
        // The start time is recorded only on the first request, so retries do not reset the
        // duration later reported to analytics.
        if (!isInLocalEmergency(channelID)) {
            localEmergencies[channelID] = SystemClock.elapsedRealtime()
        }

        client.sendEmergencyAlarm(channelID)

        // Only the first request for a channel notifies listeners. Nothing is notified if the self
        // endpoint is not known yet.
        if (!hasExistingRetryRequests) {
            dataController.getSelfEndpoint()?.run {
                notifyOnEmergency(channelID, this, false)
            }
        }
        return true
    }

    /**
     * Will clear the local emergency state
     */
    @Synchronized
    fun clearLocalEmergency() {
        Log.d("Clearing local emergency state for current user")
        clearLocalEmergencyState()
    }

    /**
     * @return `true` if currently in local emergency, i.e., waiting for a secondary acknowledgement for
     * a sent emergency alarm to channel for `channelID` or currently in local emergency indicated by the server to
     * channel for `channelID`, otherwise `false`.
     */
    @Synchronized
    fun isInLocalEmergency(channelID: ChannelId): Boolean {
        return localEmergencies.containsKey(channelID)
    }

    /**
     * @param channelID channel the endpoint is in
     * @param endpoint  endpoint currently in emergency on the channel
     * @return `true` if `endpoint` is currently in emergency state
     * on channel for `channelID`, otherwise `false`.
     */
    @Synchronized
    fun isInEmergency(channelID: ChannelId, endpoint: WSDKEndpoint): Boolean {
        // The self endpoint counts as in emergency only through the local state, never through
        // remote tracking.
        return activeRemoteEmergencies[channelID]?.contains(endpoint) == true
                || endpoint == dataController.getSelfEndpoint() && isInLocalEmergency(channelID)
    }

    /**
     * @param channelID channel to get endpoints from
     * @return an ordered list of endpoints in emergency for channel for `channelID`.
     * The current user -if in emergency- is returned first, followed by all other endpoints.
     * If not currently in emergency, `null` is returned.
     */
    @Synchronized
    fun getEndpointsInEmergency(channelID: ChannelId): List<WSDKEndpoint>? {
        val endpointsInEmergency = activeRemoteEmergencies[channelID]
        // Returns null when neither a remote nor a local emergency exists for the channel.
        // Otherwise the self endpoint comes first.
        if (endpointsInEmergency?.isNotEmpty() == true || isInLocalEmergency(channelID)) {
            val result = mutableListOf<WSDKEndpoint>()
            dataController.getSelfEndpoint()?.run {
                if (isInLocalEmergency(channelID)) {
                    result += this
                }
            }
            endpointsInEmergency?.run {
                result += endpointsInEmergency
            }
            return result
        }

        // currently not in an emergency
        return null
    }

    /**
     * Clears all ongoing emergency states.
     */
    @Synchronized
    fun clear() {
        // The loop variable hides the field of the same name. Each per-channel map is emptied
        // after its futures are cancelled, and the outer map is then emptied below.
        for (remoteEmergencyExpirationFutures in remoteEmergencyExpirationFutures.values) {
            for (remoteEmergencyExpirationFuture in remoteEmergencyExpirationFutures.values) {
                remoteEmergencyExpirationFuture.cancel(false)
            }
            remoteEmergencyExpirationFutures.clear()
        }
        this.remoteEmergencyExpirationFutures.clear()

        // A copy is taken so the state can be cleared before listeners are told. Listeners that
        // query this manager then see no emergencies.
        var activeRemoteEmergencies: MutableMap<ChannelId, MutableList<WSDKEndpoint>>? = null
        if (!this.activeRemoteEmergencies.isEmpty()) {
            activeRemoteEmergencies = HashMap(this.activeRemoteEmergencies)
        }
        this.activeRemoteEmergencies.clear()

        clearLocalEmergencyState()

        if (activeRemoteEmergencies != null) {
            for ((channelID, value) in activeRemoteEmergencies) {
                for (endpoint in value) {
                    notifyOnEmergencyExpired(channelID, endpoint)
                }
            }
        }
    }

    @Synchronized
    fun onEmergencyAlarmResponse(emergencyAlarmResponse: WtcpEmergencyAlarmResponse) {
        Log.d("Emergency alarm response received: $emergencyAlarmResponse")
        // Ref IDs are kept until the local emergency state is cleared.
        emergencyAlarmResponse.refId?.run {
            // A response without a refId is not recorded, so no secondary acknowledgement can
            // later be matched to it.
            localEmergencyIDs.add(this)
        }
    }

    private fun isSecondaryAcknowledgement(messageType: MessageType): Boolean {
        return messageType == MessageType.RADIO_SYSTEM_2ND_ACK
                || messageType == MessageType.WAVE_CONSOLE_2ND_ACK
                || messageType == MessageType.WAVE_ENGINE_2ND_ACK
                || messageType == MessageType.OTHER_SYSTEM_2ND_ACK
    }

    private fun stopRetryRequestForChannel(channelID: ChannelId) {
        val retryFuture = startLocalEmergencyRetryRequests[channelID]
        if (retryFuture == null) {
            Log.d("Unsolicited emergency alarm received for own endpoint. No ongoing request retry. Ignoring")
        } else {
            Log.d("Unsolicited emergency alarm received for own endpoint. Stopping request retries")
            retryFuture.cancel(false)
            startLocalEmergencyRetryRequests.remove(channelID)
        }
    }

    /**
     * Handles an unsolicited emergency alarm message.
     *
     * @param emergencyAlarm the full emergency alarm received.
     */
    @Synchronized
    fun onEmergencyAlarmUnsolicited(emergencyAlarm: WtcpEmergencyAlarmUnsolicited) {
        // Only INITIATED_BY_CLIENT alarms are treated as remote emergencies. Any other type only
        // stops local retries, and only when it is a secondary acknowledgement whose refId came
        // from an earlier alarm response. An acknowledgement that arrives before its response is
        // ignored.
        when(emergencyAlarm.messageType) {
            MessageType.INITIATED_BY_CLIENT -> handleRemoteEmergencyAlarmUnsolicited(emergencyAlarm)
            else -> {
                if(isSecondaryAcknowledgement(emergencyAlarm.messageType)
                        && localEmergencyIDs.contains(emergencyAlarm.refId)) {
                    val channelId = emergencyAlarm.channelId
                    // Stopping retries leaves localEmergencies untouched, so isInLocalEmergency
                    // stays true until clearLocalEmergency or clear is called.
                    stopRetryRequestForChannel(channelId)}
            }
        }
    }

    fun handleRemoteEmergencyAlarmUnsolicited(emergencyAlarm: WtcpEmergencyAlarmUnsolicited) {
        if(!isEmergencyAlarmReceiveEnabled) {
            Log.w("Received emergency alarm but disabled by server config: $emergencyAlarm")
            return
        }
        var endpointsInEmergency = activeRemoteEmergencies[emergencyAlarm.channelId]
        if (endpointsInEmergency == null) {
            endpointsInEmergency = mutableListOf()
            activeRemoteEmergencies[emergencyAlarm.channelId] = endpointsInEmergency
        }
        val endpoint = WSDKEndpoint(
                emergencyAlarm.endpointId,
                emergencyAlarm.displayName,
                emergencyAlarm.phoneNumber,
                emergencyAlarm.username,
                EndpointFlags.builder().build(),
                emergencyAlarm.userType)
        // The expiry is refreshed for both new and repeated alarms, but listeners are told only
        // about new ones. A repeat alarm only pushes expiry to 40000 ms from now.
        val newAlarm = !endpointsInEmergency.contains(endpoint)
        if (newAlarm) {
            endpointsInEmergency.add(endpoint)
        }
        refreshRemoteEmergencyExpiration(emergencyAlarm.channelId, endpoint)
        if (newAlarm) {
            Log.d("Received a new emergency alarm: $emergencyAlarm")
            notifyOnEmergency(emergencyAlarm.channelId, endpoint, false)
        } else {
            Log.d("Received emergency alarm notification for an existing alarm (extending expiration time): $emergencyAlarm")
        }
    }

    /**
     * Rule: each channel/endpoint pair has at most one pending expiry. Any earlier one is
     * cancelled before a new 40000 ms timer is scheduled.
     */
    private fun refreshRemoteEmergencyExpiration(channelID: ChannelId,
                                                 endpoint: WSDKEndpoint) {
        var remoteEmergencyExpirationFutures = remoteEmergencyExpirationFutures[channelID]
        if (remoteEmergencyExpirationFutures != null) {
            val remoteEmergencyExpirationFuture =
                    remoteEmergencyExpirationFutures[endpoint]
            if (remoteEmergencyExpirationFuture != null) {
                remoteEmergencyExpirationFuture.cancel(false)
            }
        } else {
            remoteEmergencyExpirationFutures = hashMapOf()
            this.remoteEmergencyExpirationFutures[channelID] = remoteEmergencyExpirationFutures
        }
        val emergencyExpirationFuture = executorService.schedule(Runnable { onEmergencyExpired(channelID, endpoint) },
                EMERGENCY_DURATION_MS, TimeUnit.MILLISECONDS)
        // A null future is not stored, so that endpoint then has no expiry to cancel later.
        if (emergencyExpirationFuture != null) {
            remoteEmergencyExpirationFutures[endpoint] = emergencyExpirationFuture
        }
    }

    /**
     * Only the retries stop here. The channels stay in localEmergencies, so the user is still
     * reported as in local emergency.
     */
    @Synchronized
    fun onEmergencyAlarmError(errorCode: WtcpErrorCode) {
        Log.e("Can't initiate emergency request: $errorCode. Stopping all emergency alarm retries")
        for (retryRequest in startLocalEmergencyRetryRequests.values) {
            retryRequest.cancel(false)
        }
        startLocalEmergencyRetryRequests.clear()
    }

    private fun clearLocalEmergencyState() {
        for (retryRequest in startLocalEmergencyRetryRequests.values) {
            retryRequest.cancel(false)
        }
        startLocalEmergencyRetryRequests.clear()
        // The start times are copied before clearing, so the durations can still be computed. For
        // example, a start at 10000 ms and a clear at 70000 ms reports 60000 ms.
        var emergencyStartSentTimes: Map<ChannelId, Long>? = null
        if (!localEmergencies.isEmpty()) {
            emergencyStartSentTimes = localEmergencies.toMap()
        }

        localEmergencies.clear()
        localEmergencyIDs.clear()
        if (emergencyStartSentTimes != null) {
            // Without a self endpoint the local state is still cleared, but no analytics or expiry
            // notifications are sent.
            dataController.getSelfEndpoint()?.run {
                for ((key, emergencyStartTime) in emergencyStartSentTimes) {
                    analyticsManager.sendEmergencyStateDuration(
                            SystemClock.elapsedRealtime() - emergencyStartTime)
                    notifyOnEmergencyExpired(key, this)
                }
            }
        }
    }

    /**
     * Runs on the executor. State is updated under the lock, and listeners are notified after it
     * is released. The expiry notification is sent even if the endpoint had already been removed
     * by other means.
     */
    private fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        synchronized(this) {
            Log.d("Emergency expired in channel $channelID for endpoint: $endpoint")
            val remoteEmergencyExpirationFutures = remoteEmergencyExpirationFutures[channelID]
            if (remoteEmergencyExpirationFutures != null) {
                remoteEmergencyExpirationFutures.remove(endpoint)
                if (remoteEmergencyExpirationFutures.isEmpty()) {
                    this.remoteEmergencyExpirationFutures.remove(channelID)
                }
            }
            val endpointsInEmergency = activeRemoteEmergencies[channelID]
            endpointsInEmergency?.remove(endpoint)
            if (endpointsInEmergency != null && endpointsInEmergency.isEmpty()) {
                activeRemoteEmergencies.remove(channelID)
            }
        }
        notifyOnEmergencyExpired(channelID, endpoint)
    }

    /**
     * See [OnEmergencyAlarmConfigurationListener]
     */
    override fun onEmergencyAlarmReceiveEnabled(enabled: Boolean) {
        isEmergencyAlarmReceiveEnabled = enabled
    }

    /**
     * See [OnEmergencyAlarmConfigurationListener]
     */
    override fun onEmergencyAlarmSendEnabled(enabled: Boolean) {
        isEmergencyAlarmSendEnabled = enabled
    }

    /**
     * If any received Endpoints have Emergency flags set, add to a tracking list,
     * notify listeners if not tracked yet, and reset an expiry timer. If the expiry timer fires,
     * listeners are notified that the endpoint has expired and it is removed.
     * Speaking endpoints without the Emergency flag are removed from the emergency state.
     * @param channelActivity Activity received from the server.
     */
    @Synchronized
    fun onChannelActivity(channelActivity: WtcpChannelActivity) {
        // The self endpoint is skipped because the user's own emergency is tracked only through
        // localEmergencies.
        val endpointsInChannelActivity = Collections.list(channelActivity.endpointPropertyInfoList.elements()).filterIsInstance<WtcpEndpointPropertyInfo>()
        var endpointsInEmergency = activeRemoteEmergencies[channelActivity.channelId]
        for (endpointInChannelActivity in endpointsInChannelActivity) {
            val endpoint = WSDKEndpoint(endpointInChannelActivity)
            if (endpoint == dataController.getSelfEndpoint()) {
                continue
            }
            // Each activity with the emergency flag restarts the 40000 ms expiry. Listeners are
            // notified with startedByPTT = true only when the endpoint was not already tracked.
            if (endpointInChannelActivity.isInEmergency) {
                endpointsInEmergency = activeRemoteEmergencies[channelActivity.channelId]
                if (endpointsInEmergency == null) {
                    endpointsInEmergency = mutableListOf()
                    activeRemoteEmergencies[channelActivity.channelId] = endpointsInEmergency
                }
                refreshRemoteEmergencyExpiration(channelActivity.channelId, endpoint)
                if (!endpointsInEmergency.contains(endpoint)) {
                    endpointsInEmergency.add(endpoint)
                    Log.d("Received channel activity for emergency PTT from an endpoint that was not in an emergency state: $endpointInChannelActivity")
                    notifyOnEmergency(channelActivity.channelId, endpoint, true)
                } else {
                    Log.d("Received channel activity for emergency PTT from an endpoint that was already in an emergency state: $endpointInChannelActivity")
                }
            } else if (endpointInChannelActivity.isSpeaking && endpointsInEmergency != null) {
                for (x in endpointsInEmergency.indices) {
                    // getOrNull is needed because the removal below shrinks the list while the
                    // index range stays fixed.
                    val endpointInEmergency = endpointsInEmergency.getOrNull(x)
                    if (endpointInEmergency != null && endpointInEmergency == endpoint) {
                        Log.d("Removing Endpoint that was previously in a remote Emergency state due to no Emergency flag: $endpointInChannelActivity")
                        endpointsInEmergency.remove(endpointInEmergency)
                        if (endpointsInEmergency.size == 0) {
                            Log.d("All Active Remote Emergencies for Channel ID ${channelActivity.channelId} are finished, removing Channel from a remote Emergency state")
                            activeRemoteEmergencies.remove(channelActivity.channelId)
                        }
                        // The pending expiry is cancelled so that onEmergencyExpired is not
                        // delivered a second time for this endpoint.
                        val channelExpirations = remoteEmergencyExpirationFutures[channelActivity.channelId]
                        channelExpirations?.run {
                            val endpointExpirationFuture = this[endpointInEmergency]
                            if(endpointExpirationFuture != null) {
                                endpointExpirationFuture.cancel(false)
                                remove(endpointInEmergency)
                                if (channelExpirations.isEmpty()) {
                                    remoteEmergencyExpirationFutures.remove(channelActivity.channelId)
                                }
                            }
                        }
                        notifyOnEmergencyExpired(channelActivity.channelId, endpointInEmergency)
                    }
                }
            }
        }
    }

    /**
     * Notfies via passed Thread priority if Handler Thread.
     * @param channelID Current Channel ID.
     * @param endpoint Current Endpoint.
     * @param startedByPTT Boolean if started by PTT.
     */
    private fun notifyOnEmergency(channelID: ChannelId,
        endpoint: WSDKEndpoint,
        startedByPTT: Boolean) {
        // Listeners are only called on the handler thread, and any other thread re-posts the call
        // there. When already on that thread, listeners run at once, while the caller may still
        // hold this manager's lock.
        if (executorService.isHandlerThread) {
            synchronized(listeners) { for (listener in listeners) {
                listener.onEmergency(channelID, endpoint, startedByPTT)
            }
            }
        } else {
            executorService.execute(Runnable { notifyOnEmergency(channelID, endpoint, startedByPTT) })
        }
    }

    /**
     * Notifies via passed Thread priority if Handler Thread.
     * @param channelID Channel ID
     * @param endpoint Endpoint in question.
     */
    private fun notifyOnEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        // Same threading rule as notifyOnEmergency.
        if (executorService.isHandlerThread) {
            synchronized(listeners) { for (listener in listeners) {
                listener.onEmergencyExpired(channelID, endpoint)
            }
            }
        } else {
            executorService.execute(Runnable { notifyOnEmergencyExpired(channelID, endpoint) })
        }
    }

    /**
     * Will check if default emergency channel needs to be updated.
     */
    override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>, deactivatedChannels: List<Channel>) {
        val channels = channelManager?.getActivatedChannelsSorted()
        // If no channel manager has been set, channels is null, isRemoved becomes true, and the
        // default ends up set to INVALID_CHANNEL_ID.
        val isRemoved = channels?.firstOrNull { it.channelId() == getDefaultEmergencyChannel() } == null
        val isDeactivated = deactivatedChannels.firstOrNull { it.channelId() == getDefaultEmergencyChannel() } != null
        val isNotSet = ChannelManager.INVALID_CHANNEL_ID == getDefaultEmergencyChannel()
        Log.d("EMERGENCY: channel: ${getDefaultEmergencyChannel()}, isRemoved $isRemoved, isDeactivated: $isDeactivated, isNotSet: $isNotSet")
        if (isRemoved || isNotSet || isDeactivated) {
            pickNewEmergencyChannel()
        }
    }

    /**
     * Will pick first channel in sorted activated list with speak ability and set as default emergency channel in Preferences.
     */
    private fun pickNewEmergencyChannel() {
        val channels = channelManager?.getActivatedChannelsSorted()
        // The current default is excluded, so a re-pick never keeps a channel that was removed or
        // deactivated. The channel must also be able to transmit.
        val firstTalkableChannel = channels?.firstOrNull { ChannelManager.INVALID_CHANNEL_ID != it.channelId() && it.channelId() != getDefaultEmergencyChannel() && it.properties.canTransmit() }
        if (firstTalkableChannel != null) {
            Log.d("Emergency: Picked new default emergency channel: $firstTalkableChannel")
            setDefaultEmergencyChannel(getDefaultEmergencyChannel(), firstTalkableChannel.channelId())
        } else {
            Log.d("Emergency: No channels available for emergency")
            // With no usable channel, the default becomes INVALID_CHANNEL_ID. Channel listeners
            // are not notified if it was already invalid.
            setDefaultEmergencyChannel(getDefaultEmergencyChannel(), ChannelManager.INVALID_CHANNEL_ID)
        }
    }

    /**
     * Listener for emergency alarm state.
     */
    interface EmergencyListener {
        /**
         * Notifies that `endpoint` entered emergency state on channel for `channelID`.
         *
         * @param channelID       ID of the channel `endpoint` is in emergency state on
         * @param endpoint        endpoint entering emergency state
         * @param startedByPTT    `true` if the emergency state was initiated by normal PTT press
         *
         * If an endpoint is entering and exiting PTT while in an emergency state, expiries will be cancelled and restarted.
         *
         */
        fun onEmergency(
            channelID: ChannelId,
            endpoint: WSDKEndpoint,
            startedByPTT: Boolean
        )

        /**
         * Notifies that an emergency state expired of channel for `channelID`,
         * `endpoint` is no longer in emergency state.
         *
         * @param channelID the ID of the channel `endpoint` expired from emergency state
         * @param endpoint  endpoint expiring emergency state
         *
         * If an endpoint is entering and exiting PTT while in an emergency state, expiries will be cancelled and restarted.
         *
         */
        fun onEmergencyExpired(
            channelID: ChannelId,
            endpoint: WSDKEndpoint
        )
    }

    /**
     * Emergency channel listener.
     */
    interface EmergencyChannelListener {
        /**
         * Invoked when the default emergency channel changes.
         *
         * @param oldChannelId the previous value.
         * @param newChannelId the new value.
         */
        fun onDefaultEmergencyChannelChanged(oldChannelId: ChannelId?, newChannelId: ChannelId)
    }

    /**
     * EMERGENCY_DURATION_MS is 40000 ms and EMERGENCY_REQUEST_RETRY_MS is 15000 ms.
     */
    companion object {
        /**
         * Duration to consider a received [.onEmergencyAlarmUnsolicited] active.
         */
        @JvmField
        val EMERGENCY_DURATION_MS: Long = TimeUnit.SECONDS.toMillis(40)

        /**
         * Time in ms from [.startEmergency] at which a retry will be attempted
         * if a secondary acknowledgement for the request is not received.
         * Will retry every [.EMERGENCY_REQUEST_RETRY_MS] interval if a secondary acknowledgement
         * is not received.
         */
        @JvmField
        val EMERGENCY_REQUEST_RETRY_MS: Long = TimeUnit.SECONDS.toMillis(15)

        /**
         * Value indicating that the default emergency channel has never been set.
         */
        @JvmField
        val EMERGENCY_NEVER_SET = ChannelManager.INVALID_CHANNEL_ID

        /**
         * The minimum server version for the emergency functionality.
         */
        private val EMERGENCY_VERSION_STRING = VersionString.create("5.15.0.0")
    }

    init {
        configurationInfoManager.setListener(this)
        client.emergencyManager = this
        dataController.setEmergencyManager(this)
        // On sign-in, a default is set only when the proxy is at least EMERGENCY_VERSION_STRING
        // and none was ever set. Unlike pickNewEmergencyChannel, this takes the first activated
        // channel without checking whether it can transmit.
        sessionManager.doOnSignedIn {
            if(sessionManager.getProxyVersion()?.isAtLeast(EMERGENCY_VERSION_STRING) == true &&
                    getDefaultEmergencyChannel() == EMERGENCY_NEVER_SET) {
                // Nothing happens if setChannelManager has not been called by sign-in time.
                channelManager?.run {
                    getActivatedChannelsSorted()?.getOrNull(0)?.run {
                        setDefaultEmergencyChannel(EMERGENCY_NEVER_SET, channelId())
                    }
                }
            }
        }
    }
}
