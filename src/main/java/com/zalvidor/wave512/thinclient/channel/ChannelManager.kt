/*
 * Keeps the client's cached channel list in step with the server. It picks which channels to
 * activate, tracks mute, speaker and push-to-talk state for each channel, and reports changes to
 * registered listeners. Channel lists arrive through the pre-sign-in interceptors and
 * config-change messages and pass through setAvailableChannels into a SetActiveChannelsRequest.
 * The response, handled in onChannelsActivated, sets each channel's activation state and saves the
 * activated and deactivated lists to preferences. When the channels waiting in
 * channelsForChannelActivity have all reported activity, channelActivationFuture completes and
 * saved mute state is restored; sign-in proceeds once the mute response also completes
 * muteChannelsFuture.
 */
package com.zalvidor.wave512.thinclient.channel

import android.os.Message
import com.zalvidor.wave512.common.util.Optional
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.client.WtcClient
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.MediaProcessor
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.ptt.PTTInitiator
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.ptt.PTTTargetSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.sendMessage
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.PreSignInInterceptor
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.listen
import com.zalvidor.wave512.thinclient.util.okIds
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Manage all channel related logic, channels sync up, channel activation mute and PTT operations.
 */
class ChannelManager(private val scheduledExecutor: ScheduledExecutorService,
                     private val preferences: WSDKPreferences,
                     private val mediaProcessor: MediaProcessor,
                     private val router: MessageRouter,
                     sessionController: WaveSessionController,
                     private val client: WtcClient,
                     private val waveDataConnectionManager: WaveDataConnectionManager,
                     private val sessionManager: SessionManager,
                     internal val pttManager: PTTManager,
                     private val analyticsManager: AnalyticsManager,
                     private val emergencyManager: EmergencyManager) : BaseSessionManagerListener(),
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget, PTTInitiator, PTTTargetSource,
    WaveConnectionCallback {
    /**
     * Handler that receives session-controller messages in handleMessage and is used to post PTT
     * floor grant and denial callbacks.
     */
    private val handler = WtcWeakReferenceHandler(this, javaClass.name)

    /**
     * Cache of known channels keyed by id. Most state queries, mute requests and activation
     * decisions read from this map, and reset and the availability interceptor clear it.
     */
    internal val availableChannels = mutableMapOf<ChannelId, Channel>()
    /**
     * Ids chosen by setAvailableChannels for the next SetActiveChannelsRequest.
     * onChannelsActivated removes each processed id, and the TRY_AGAIN path resends what remains.
     */
    private val channelsForActivation = mutableSetOf<ChannelId>()
    /**
     * Channels that were DEACTIVATED and are being activated again. Each waits for its first
     * onChannelActivity, which queries frequencies and sets encryption; when the set is empty,
     * channelActivationFuture completes.
     */
    private val channelsForChannelActivity = mutableSetOf<ChannelId>()
    /**
     * Endpoints currently speaking on each channel. An empty set means the channel has no
     * speakers.
     */
    private val channelsWithSpeakers = mutableMapOf<ChannelId, MutableSet<EndpointId>>()

    /**
     * Subscription for the in-flight activation request. While it is non-null and not disposed,
     * both activateChannels overloads return without sending anything.
     */
    private var channelActivationDisposable: Disposable? = null
    /**
     * Completed when activation has settled: either the set to activate was empty, or no channels
     * are waiting for activity. Its thenRun, added in createChannelActivationFuture, restores the
     * mute state.
     */
    private var channelActivationFuture: CompletableFuture<Any?>? = null

    /**
     * Pending 15 s inactivity timer started by startPTT. It is cancelled when the floor is granted
     * or denied, or when PTT is stopped.
     */
    private var pttTimeoutFuture: ScheduledFuture<*>? = null
    /**
     * Channel on which this client last asked for PTT ON, or null after an OFF request. Replies
     * are compared against it to decide between granting the floor and correcting the server.
     */
    private var localPTTChannel: ChannelId? = null
    /**
     * Created only by the channel setup interceptor. It is completed by processChannelsMuted, or
     * straight away when there is nothing to activate.
     */
    private var muteChannelsFuture: CompletableFuture<Any?>? = null
    /**
     * Gate for activation listeners. It starts false and is reset on sign-in or sign-out, so
     * notifications are held back until onChannelActivity finds no channels still waiting.
     */
    private var shouldNotifyChannelsActivatedListeners: Boolean = false
    /**
     * Priority this manager reports to PTTManager as a target source.
     */
    override val sourcePriority = 0

    private val muteListeners = mutableSetOf<OnMuteListener>()
    private val channelActivatedListeners = mutableSetOf<OnChannelActivationStateUpdatedListener>()
    private val channelPropertiesUpdatedListener = mutableSetOf<OnChannelPropertiesUpdatedListener>()
    private val channelSpeakerListeners = mutableSetOf<OnChannelSpeakerListener>()
    private val frequencyUpdatedListeners = mutableListOf<OnFrequencyUpdatedListener>()

    /**
     * Opened and selected channels are mutually exclusive. Setting one to a non-null channel
     * clears the other, and an empty Optional means none.
     */
    private val openedChannelSubject: BehaviorSubject<Optional<Channel>> = BehaviorSubject.createDefault(Optional(null))
    private val selectedChannelSubject: BehaviorSubject<Optional<Channel>> = BehaviorSubject.createDefault(Optional(null))

    /**
     * FIFO of pending mute toggles. Only the head toggle has a request in flight; each mute
     * response removes the head and sends the next toggle's target set.
     */
    private val channelsToMute = ConcurrentLinkedQueue<ChannelId>()

    /**
     * Registers for router messages, session-controller messages and session state, registers as a
     * PTT target source, and hands itself to the emergency manager.
     */
    init {
        router.listen(ChannelManagerMessageListener(this))
        sessionController.attach(handler)
        sessionManager.addListener(this)
        pttManager.addPttTargetSource(this)
        emergencyManager.setChannelManager(this)
    }

    /**
     * Returns copies from copy() rather than the cached instances.
     */
    fun getAvailableChannels(): List<Channel> = availableChannels.values.map { it.copy() }

    /**
     * True only while an activation request subscription exists and has not been disposed.
     */
    fun isChannelActivationInProgress(): Boolean = channelActivationDisposable?.isDisposed == false

    override fun handleMessage(msg: Message) {
        // Message codes are taken as given. The first group mutes every activated channel without
        // updating the saved mute list. The second group re-sends the saved mute state, limited to
        // channels that are currently activated.
        when (msg.what) {
            // these states require every active channel to be muted
            119, 122, 449, 451 -> muteChannelsWithoutSaving()

            120, 123, 450 -> {
                Log.i("restore mute state from preferences")
                muteChannels(getActiveAndPreferencesMutedIntersection())
            }
        }
    }

    /**
     * Called when channel properties are updated (e.g. from a config change message).
     */
    internal fun channelPropertiesUpdated(channelId: ChannelId, properties: ChannelProperties) {
        // Updates to unknown channel ids are ignored.
        this.availableChannels[channelId]?.let {
            it.properties = properties
            notifyChannelPropertiesUpdatedListeners(it)
        }
    }

    internal fun onAppEvent(appEvent: AppEventUnsolicited) {
        // Applies the frequency only if the channel is known and its property list has a frequency
        // with the event's id; otherwise nothing happens.
        getChannel(appEvent.channelId())?.properties?.frequencies()?.firstOrNull { it.id() == appEvent.frequencyId() }?.let {
            setChannelFrequency(appEvent.channelId(), it)
        }
    }

    /**
     * Returns channel if available.
     */
    fun getChannel(channelId: ChannelId) = availableChannels[channelId]

    /**
     * Toggle mute for specific this channel, true -> false, false -> true.
     */
    fun toggleChannelMute(id: ChannelId) {
        // The new toggle is queued first. If another toggle is already in flight, the size check
        // below holds this one back, and the mute response later sends it.
        channelsToMute.add(id)

        // Builds the full set that should be muted after the toggle: the target if it is currently
        // unmuted, plus every other channel that is already muted. Example: A muted, B unmuted, C
        // muted. Toggling B gives {A,B,C}, and toggling A gives {C}.
        val channelIds = availableChannels.filterNot { (key, value) ->
            (key == id && value.isMuted) ||
                    (key != id && !value.isMuted)
        }.keys

        // Send only when this toggle is the only one queued. Otherwise the response handler in
        // muteChannels picks it up.
        if (channelsToMute.size == 1) {
            muteChannels(channelIds)
        }
    }

    /**
     * Toggle mute for all activated channels.
     */
    fun muteOrUnmuteAllActiveChannels() {
        // The request lists the channels to be muted. If every activated channel is muted (which
        // is also true when none are activated), an empty set is sent; otherwise all activated ids
        // are sent.
        val channelIds = if (areAllActiveChannelsMuted()) {
            emptySet()
        } else {
            availableChannels.filter {
                it.value.isActivated
            }.keys
        }

        muteChannels(channelIds)
    }

    private fun muteChannels(channelIds: Set<ChannelId>) {
        Log.i("muteChannels(channelIds=" + channelIds + ")")

        // Only the listed channels are marked isMuting. processChannelsMuted clears the flag on
        // every channel.
        val channels = availableChannels.filterKeys { channelIds.contains(it) }

        channels.forEach { it.value.isMuting = true }

        val muteChannelRequest = MuteChannelRequest.create(channelIds.toList())
        // The response is handled on the main thread. Its error value is ignored, so a failed
        // request still advances the toggle queue.
        router.sendRequest(muteChannelRequest, MuteChannelResponse::class.java, Void::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer { response, _ ->
                    response?.let {
                        // Each OK id in the response is treated as muted by processChannelsMuted.
                        val channel = it.response?.channelsAndAssociatedCodes()
                        channel?.run { processChannelsMuted(this) }

                        when {
                            !client.phoneCallManager.isCallInProgressOrConnected() -> {
                                if (waveDataConnectionManager.getCellularStateListener().isRinging || waveDataConnectionManager.getCellularStateListener().isOffHook) {
                                    muteChannelsWithoutSaving()
                                }
                            }

                            else -> muteChannelsWithoutSaving()
                        }
                    }

                    // Drops the toggle just answered. If another is queued, its target set is
                    // recomputed from the now-updated mute flags and sent.
                    channelsToMute.firstOrNull()?.let { channelToMute ->
                        channelsToMute.remove(channelToMute)

                        channelsToMute.firstOrNull()?.let { nextChannelToMute ->
                            val channelsToUndo = availableChannels.filterNot { (key, value) ->
                                (key == nextChannelToMute && value.isMuted) ||
                                        (key != nextChannelToMute && !value.isMuted)
                            }.keys

                            muteChannels(channelsToUndo)
                        }
                    }
                })
    }

    /**
     * Ask client use to mute channels without save the state.
     */
    private fun muteChannelsWithoutSaving() {
        Log.i("muteChannelsWithoutSaving")

        // Sent as a plain message with no response handling, so mute flags and preferences are
        // left unchanged.
        val channels = availableChannels.filter { it.value.isActivated }.keys.toList()
        val muteChannelRequest = MuteChannelRequest.create(channels)
        router.sendMessage(muteChannelRequest)
    }

    /**
     * Update the mutted channels.
     * @param channelIdErrors the list of channels that has been mutted.
     */
    private fun processChannelsMuted(channelIdErrors: Map<ChannelId, ErrorCode>) {
        Log.i("processChannelsMuted($channelIdErrors)")

        // Builds a mutable list so that muted channels which are not active can be added below
        // before saving.
        val mutedChannels = channelIdErrors.okIds().map { ChannelId.create(it) }.toMutableList()
        // The receiver is the saved mute list. Inactive channels keep their saved state, while
        // activated channels follow the server reply. Example: saved {A,D} with D inactive and a
        // reply OK for {A} leaves A and D muted and saves [A, D].
        preferences.mutedChannels.run {
            for (channel in availableChannels) {
                channel.value.isMuting = false
                channel.value.isMuted = (!channel.value.isActivated && this.contains(channel.key)) ||
                        (channel.value.isActivated && mutedChannels.contains(channel.key))
                if (channel.value.isMuted && !mutedChannels.contains(channel.key)) {
                    mutedChannels.add(channel.key)
                }
            }
        }

        // Marks media as ready again; activateChannels and reset set it to false.
        mediaProcessor.setAllChannelsReady(true)
        preferences.mutedChannels = mutedChannels
        // Completing this lets the sign-in setup interceptor proceed, provided activation has also
        // finished.
        muteChannelsFuture?.complete(null)
        notifyMuteStateListeners()
        Log.i("processChannelsMuted: mutedChannels=$mutedChannels")
    }

    /**
     * @return `true` if all channels are muted, `false` if any are unmuted
     */
    fun areAllActiveChannelsMuted(): Boolean {
        // Vacuously true when no channel is activated.
        return availableChannels.values.none {
            it.isActivated && !it.isMuted
        }
    }

    /**
     * @return whether the channel is activated + muted
     */
    fun isChannelMuted(channelId: ChannelId): Boolean {
        return availableChannels[channelId]?.run { isActivated && isMuted } ?: false
    }

    /**
     * @return whether the channel is activated + muting
     */
    fun isChannelMuting(channelId: ChannelId): Boolean {
        return availableChannels[channelId]?.run { isActivated && isMuting } ?: false
    }

    /**
     * @return Whether there are any unmuted speakers on any unmuted and activated channels
     */
    fun hasUnmutedSpeakers(): Boolean {
        // A channel counts only if it is activated, unmuted, not mid-mute, and has at least one
        // tracked speaker.
        return availableChannels.any {
            it.value.isActivated && !it.value.isMuted && !it.value.isMuting &&
                    channelsWithSpeakers.getOrDefault(it.key, mutableSetOf()).isNotEmpty()
        }
    }

    /**
     * called when the server prints potential errors on each channels. The errors including
     * OK error.
     */
    fun onChannelsActivated(channelIdErrors: Map<ChannelId, ErrorCode>) {
        Log.d("onChannelsActivated($channelIdErrors)")
        // If any channel reports TRY_AGAIN, the whole reply is discarded and the remaining
        // channelsForActivation are requested again.
        if (channelIdErrors.values.contains(ErrorCode.TRY_AGAIN)) { /* Resend request */
            Log.i("error=TRY_AGAIN: resending channelsForActivation=$channelsForActivation")
            // The public overload returns without sending if the activation subscription is still
            // live.
            availableChannels.values.filter { channelsForActivation.contains(it.channelId()) }.run {
                activateChannels(this) }
        } else {
            // activeChannels holds only channels that changed to activated, while
            // activatedChannels holds every channel with OK. Only the second list is saved.
            val activeChannels = mutableListOf<Channel>()
            val activatedChannels = mutableListOf<Channel>()
            val deactivatedChannels = preferences.deactivatedChannels?.toMutableList()
                    ?: mutableListOf()

            // Every cached channel is judged. An id missing from the reply counts as not OK, so
            // the channel becomes DEACTIVATED.
            availableChannels.forEach { channel ->
                Log.i("entry BEFORE: ${channel.value}")
                if (channelIdErrors[channel.value.channelId()] == ErrorCode.OK) {
                    if (channel.value.isActivated) {
                        // An already-activated channel won't report activity again, so it stops
                        // being awaited.
                        channelsForChannelActivity.remove(channel.value.channelId())
                    } else {
                        deactivatedChannels.remove(channel.value)
                        activeChannels.add(channel.value)
                    }
                    channel.value.state = Channel.ActivationState.ACTIVATED
                    activatedChannels.add(channel.value)
                } else {
                    // Channels that were already deactivated are not added again. Newly
                    // deactivated ones are added only if absent.
                    if (!channel.value.isDeactivated) {
                        if (!deactivatedChannels.contains(channel.value)) {
                            deactivatedChannels.add(channel.value)
                        }
                    }
                    channel.value.state = Channel.ActivationState.DEACTIVATED
                }
                channelsForActivation.remove(channel.value.channelId())
                Log.i("entry AFTER: ${channel.value}")
            }

            Log.i("onChannelsActivated: activatedChannels=$activeChannels")
            Log.i("onChannelsActivated: deactivatedChannels=$deactivatedChannels")

            preferences.activatedChannels = activatedChannels
            preferences.deactivatedChannels = deactivatedChannels

            // The deactivated list starts from preferences, so it can be non-empty even when
            // nothing changed. Delivery is still gated by shouldNotifyChannelsActivatedListeners.
            if (activeChannels.size > 0 || deactivatedChannels.size > 0) {
                notifyChannelActivatedListeners(activeChannels, deactivatedChannels)
            }
        }
    }

    /**
     * Activate specific channels.
     */
    fun activateChannels(channels: List<Channel>) {
        // do not allow activation of multiple sets of channels at a time
        if (channelActivationDisposable?.isDisposed == false)
            return

        // Media is held not-ready until processChannelsMuted runs after activation.
        mediaProcessor.setAllChannelsReady(false)
        // Writing both preference lists first makes setAvailableChannels take its "from
        // preferences" branch and choose exactly these channels, plus any new ones, up to the cap.
        preferences.deactivatedChannels = availableChannels.values.toList().filterNot { channels.contains(it) }
        preferences.activatedChannels = channels
        setAvailableChannels(availableChannels.values.toList())

        // The future is created before the request is sent, because an empty activation set
        // completes it synchronously.
        createChannelActivationFuture()
        activateChannels()
    }

    private fun setAvailableChannels(newlyAvailableChannels: List<Channel>) {
        Log.i("setAvailableChannels(newlyAvailableChannels=$newlyAvailableChannels)")
        // A snapshot of the cache is taken before overwrite, so cached properties such as
        // frequencies and encryption can carry over.
        val currentCachedChannels = availableChannels.toMutableMap()

        for (channel in newlyAvailableChannels) {
            var channelProperties = currentCachedChannels[channel.channelId()]?.properties
            // With no cached properties, minimal properties (name and id only) are built below.
            // With the same name, the cached object is kept, or rebuilt when its id already
            // matches. A changed name is rebuilt with the new name and id, keeping the other
            // fields.
            channelProperties = if (channelProperties == null) null else if (channelProperties.name() == channel.name()) {
                val updatedChannel = channelProperties.channelId()
                if (updatedChannel == null || updatedChannel.value() != channel.channelId().value()) {
                    channelProperties
                } else {
                    channelProperties.toBuilder().name(channel.name()).channelId(channel.channelId()).build()
                }
            } else {
                // update name and channel
                channelProperties.toBuilder().name(channel.name()).channelId(channel.channelId()).build()
            }

            channel.properties = channelProperties
                    ?: ChannelProperties.builder().name(channel.name()).channelId(channel.channelId()).build()
            // The incoming Channel instance replaces any cached one under its id.
            availableChannels[channel.channelId()] = channel
            notifyChannelPropertiesUpdatedListeners(channel)
        }

        Log.i("setAvailableChannels: availableChannels=$availableChannels")

        var eligibleChannels = preferences.activatedChannels
        val deactivatedChannels = preferences.deactivatedChannels
        val nonDeactivatedChannels = newlyAvailableChannels.toMutableList()

        Log.i("setAvailableChannels: preferences.activatedChannels=$eligibleChannels")
        Log.i("setAvailableChannels: preferences.deactivatedChannels=$deactivatedChannels")

        channelsForActivation.clear()

        // When neither preference list exists, everything is activated, or the first
        // CHANNELS_TO_ACTIVATE_MAX in sorted order if there are more than that. Example: 20
        // channels yields the first 16 after sorting.
        if (eligibleChannels == null && deactivatedChannels == null) {
            Log.i("first ever activation, activate all")

            if (newlyAvailableChannels.size > CHANNELS_TO_ACTIVATE_MAX) {
                Log.i("list above activation size, sorting and trimming")

                val eligibleMappedChannels = newlyAvailableChannels.sorted()
                        .subList(0, CHANNELS_TO_ACTIVATE_MAX).map { it.channelId() }

                channelsForActivation.addAll(eligibleMappedChannels)
            } else {
                channelsForActivation.addAll(newlyAvailableChannels.map { it.channelId() })
            }
        } else {
            Log.i("activate channels from preferences")
            // Keeps only channels that appear in neither saved list, i.e. channels with no saved
            // choice. These are sorted to fill the remaining slots.
            nonDeactivatedChannels
                    .removeIf { channel ->
                        eligibleChannels?.contains(channel) == true || deactivatedChannels?.contains(channel) == true
                    }
            nonDeactivatedChannels.sort()

            // Saved activated channels no longer in the cache are dropped. The remaining saved
            // ones are all added, without applying the cap.
            eligibleChannels = eligibleChannels?.filter {
                availableChannels[it.channelId()] != null
            }

            eligibleChannels?.let { channelsForActivation.addAll(it.map { channel -> channel.channelId() }) }

            for (channel in nonDeactivatedChannels) {
                // New channels are added until the set reaches the cap. Example: 15 saved
                // activated and 3 new channels gives 16, with only the first new one added.
                if (channelsForActivation.size >= CHANNELS_TO_ACTIVATE_MAX || channelsForActivation.contains(channel.channelId())){
                    continue
                } else {
                    channelsForActivation.add(channel.channelId())
                }
            }
        }

        // deactivated channels that are about to be activated wait for their channel activity
        for (channel in channelsForActivation) {
            // Only channels currently DEACTIVATED are awaited for activity. Channels in other
            // states are not tracked here.
            if (availableChannels[channel]?.state == Channel.ActivationState.DEACTIVATED) {
                channelsForChannelActivity.add(availableChannels[channel]!!.channelId())
            }
        }

        setChannelsToActivating()

        // The request goes out only in the SignedIn state. Otherwise a later activateChannels call
        // sends the prepared set.
        if (sessionManager.getState() is SignedIn) {
            activateChannels()
        }
    }

    private fun activateChannels() {
        if (channelActivationDisposable?.isDisposed == false) {
            return
        }
        Log.i("send channel activation request: $channelsForActivation")
        // The set is copied, because onChannelsActivated removes ids from it as it handles the
        // reply.
        val request = SetActiveChannelsRequest.create(channelsForActivation.toList())

        channelActivationDisposable = router.sendRequest(request, SetActiveChannelsResponse::class.java, Void::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer { response, _ ->
                    response?.let {
                        // The subscription is disposed after handling even when the response is
                        // null, which unblocks the next activation.
                        val channel = it.response?.channelsAndAssociatedCodes()
                        channel?.run {
                            onChannelsActivated(this)
                        }
                    }
                    channelActivationDisposable?.dispose()
                    channelActivationDisposable = null
                })
        // Nothing to wait for: both sign-in futures are completed here, because no activity or
        // mute reply would otherwise be awaited.
        if (channelsForActivation.isEmpty()) {
            channelActivationFuture?.complete(null)
            muteChannelsFuture?.complete(null)
        }
    }

    private fun setChannelsToActivating() {
        // Chosen channels that are not yet activated become ACTIVATING; unchosen channels that are
        // not deactivated become DEACTIVATING. onChannelsActivated sets the final states.
        for(channel in availableChannels) {
            if (channelsForActivation.contains(channel.value.channelId())) {
                if (!channel.value.isActivated) {
                    channel.value.state = Channel.ActivationState.ACTIVATING
                }
            } else {
                if (!channel.value.isDeactivated) {
                    channel.value.state = Channel.ActivationState.DEACTIVATING
                }
            }
        }
    }

    /**
     * Sign-in and sign-out both drop all cached channel state.
     */
    override fun onSigningIn() {
        reset()
    }

    override fun onSigningOut() {
        reset()
    }

    override fun onRestoringSession() {
        // Restoring keeps the cache and only holds media as not-ready.
        mediaProcessor.setAllChannelsReady(false)
    }

    /**
     * Clears caches and pending queues, re-arms the activation-listener gate, and emits empty
     * mute, speaker, opened and selected state. Saved preferences are left unchanged.
     */
    private fun reset() {
        Log.i("reset")
        mediaProcessor.setAllChannelsReady(false)
        availableChannels.clear()
        notifyMuteStateListeners()
        channelsWithSpeakers.clear()
        channelsForChannelActivity.clear()
        channelsForActivation.clear()
        channelsToMute.clear()
        shouldNotifyChannelsActivatedListeners = false
        notifyMuteStateListeners()
        notifyChannelSpeakerListeners()
        openedChannelSubject.onNext(Optional(null))
        selectedChannelSubject.onNext(Optional(null))
    }

    internal fun onChannelActivity(channelId: ChannelId, endpointPropInfo: List<EndpointPropInfo>) {
        Log.d("onChannelActivity($channelId, $endpointPropInfo)")

        // remove returns true only the first time an awaited channel reports, so the frequency
        // query and encryption setup run once for each activation.
        if (channelsForChannelActivity.remove(channelId)) {
            getChannel(channelId)?.run {
                queryForFrequencies(this)
                setChannelEncryption(this)
            }
        }

        // Checked on every activity call. Once nothing is awaited, the listener gate opens and the
        // future completes, which triggers the mute restore.
        if (channelsForChannelActivity.isEmpty()) {
            shouldNotifyChannelsActivatedListeners = true
            channelActivationFuture?.complete(null)
        }

        availableChannels[channelId]?.let {
            // Only activated channels with a valid id are broadcast.
            if (it.isActivated && it.channelId() != INVALID_CHANNEL_ID) {
                WSDKNotificationBroadcaster.getInstance().onChannelActivity(it, endpointPropInfo)
            }
        }

        var speakerStateChanged = false

        // Speaking endpoints are added and the rest are removed. The flag records whether any set
        // actually changed, so listeners are not called on repeats.
        endpointPropInfo.filter { it.endpointInfo().endpointFlags().isSpeaking }
                .forEach {
                    channelsWithSpeakers.getOrPut(channelId, { mutableSetOf() })
                            ?.let { speakers ->
                                if (speakers.add(it.endpointInfo().endpointId())) {
                                    speakerStateChanged = true
                                }
                            }
                }

        endpointPropInfo.filter { !it.endpointInfo().endpointFlags().isSpeaking }
                .forEach {
                    // getOrPut creates an empty set even when only non-speakers are reported.
                    // notifyChannelSpeakerListeners filters out such empty sets.
                    channelsWithSpeakers.getOrPut(channelId, { mutableSetOf() })
                            ?.let { speakers ->
                                if (speakers.remove(it.endpointInfo().endpointId())) {
                                    speakerStateChanged = true
                                }
                            }
                }

        if (speakerStateChanged) {
            notifyChannelSpeakerListeners()
        }
    }

    /**
     * Saved mute choices restricted to channels that are activated now.
     */
    private fun getActiveAndPreferencesMutedIntersection() =
            availableChannels.filter { it.value.isActivated }.keys.intersect(preferences.mutedChannels)

    fun getActivatedChannels(): List<Channel> {
        // Excludes the INVALID_CHANNEL_ID placeholder.
        return availableChannels.filter { it.value.isActivated && it.value.channelId() != INVALID_CHANNEL_ID }.values.toList()
    }

    fun getActivatedChannelsSorted(): List<Channel>{
        val channels = getActivatedChannels()
        // Ordered by Channel's natural ordering, the same ordering used to trim activation to the
        // cap.
        return channels.sorted()
    }

    internal fun onConfigChange(configChange: ConfigChangeUnsolicited) {
        when (configChange.changeType()) {
            ConfigChangeType.CHANNEL_ADDED -> {
                // A new channel starts with properties holding only its id. setAvailableChannels
                // later rebuilds them with a name.
                val channelProperties = ChannelProperties.builder().channelId(configChange.channelId()).build()
                val channel = Channel(channelProperties)
                availableChannels[configChange.channelId()] = channel

                // Removed from the saved deactivated list, so the new channel is not treated as
                // previously disabled.
                val disabledChannels = (preferences.deactivatedChannels?.toMutableList()
                        ?: mutableListOf())
                if (disabledChannels.contains(channel)) {
                    disabledChannels.remove(channel)
                    preferences.deactivatedChannels = disabledChannels
                }

                // Requests the channels that are activated or activating, plus the new one. The
                // public activateChannels rewrites both preference lists from this selection.
                val newAvailableChannel = availableChannels.values.filter { it.isActivated || it.isActivating || it == channel }
                activateChannels(newAvailableChannel.toMutableList())
            }
            ConfigChangeType.CHANNEL_REMOVED -> {
                availableChannels[configChange.channelId()]?.let {
                    // Listeners see the removed channel as deactivated, subject to the
                    // activation-listener gate.
                    notifyChannelActivatedListeners(ArrayList(), mutableListOf(it))

                    val deactivatedChannels = (preferences.deactivatedChannels?.toMutableList()
                            ?: mutableListOf())

                    if (deactivatedChannels.contains(it)) {
                        deactivatedChannels.remove(it)
                        preferences.deactivatedChannels = deactivatedChannels
                    }
                }

                availableChannels.remove(configChange.channelId())
                // Saved activated list is rebuilt from current flags before re-running selection,
                // so the freed slot can go to a channel with no saved choice.
                preferences.activatedChannels = availableChannels.filter { it.value.isActivated }.values.toList()
                setAvailableChannels(availableChannels.values.toList())

                // Opened and selected are cleared if they pointed at the removed channel.
                openedChannelSubject.value?.run {
                    if (isPresent && get().channelId() == configChange.channelId()) {
                        openedChannelSubject.onNext(Optional(null))
                    }
                }

                selectedChannelSubject.value?.run {
                    if (isPresent && get().channelId() == configChange.channelId()) {
                        selectedChannelSubject.onNext(Optional(null))
                    }
                }
            }
            else -> {}
        }
    }

    fun queryForFrequencies(channel: Channel) {
        // Channels without frequencies send nothing.
        if (channel.properties.frequencies().isNotEmpty()) {
            val appEventRequest = AppEventRequest.builder()
                    .channelId(channel.channelId())
                    .eventType(EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL)
                    .messageType(MessageType.INITIATED_BY_CLIENT)
                    .descriptor(mapOf<String, String>())
                    .build()

            router.sendMessage(appEventRequest)
        }
    }

    private fun setChannelEncryption(channel: Channel) {
        // Sends only if the channel has an encryption value and a self endpoint id is known.
        channel.properties.encryption()?.let { encryption ->
            sessionManager.getSelfEndpointID()?.let { selfEndpointId ->
                val builder = EndpointProperties.builder().encryptionValue(encryption.secureValue())

                val setEndpointPropertiesRequest = SetEndpointPropertiesRequest.create(
                    EndpointId.create(selfEndpointId),
                    builder.build(),
                    channel.channelId()
                )
                router.sendMessage(setEndpointPropertiesRequest)
            }
        }
    }

    fun setChannelFrequency(channelId: ChannelId, frequency: Frequency) {
        val channel = getChannel(channelId)
        // Does nothing without a self endpoint id or a cached channel. Otherwise it persists the
        // choice, sends the frequency together with any encryption value, and notifies listeners.
        sessionManager.getSelfEndpointID()?.let { selfEndpointId ->
            if (channel != null) {
                preferences.setChannelFrequency(channelId, frequency)

                val builder = EndpointProperties.builder().frequencyId(frequency.id())
                val encryption = channel.properties.encryption()
                if (encryption != null) {
                    builder.encryptionValue(encryption.secureValue())
                }

                val setEndpointPropertiesRequest = SetEndpointPropertiesRequest.create(
                    EndpointId.create(selfEndpointId),
                    builder.build(),
                    channel.channelId()
                )

                router.sendMessage(setEndpointPropertiesRequest)

                frequencyUpdatedListeners.forEach {
                    it.onFrequencyUpdated(channelId, frequency)
                }
            }
        }
    }

    /**
     * set channelManager frequency without changing it
     */
    fun setChannelFrequency(channelId: ChannelId) {
        // Re-sends the stored frequency. Used before PTT ON so the server receives the current
        // frequency; does nothing if none is stored.
        getChannelFrequency(channelId)?.let {
            setChannelFrequency(channelId, it)
        }
    }

    fun areChannelsAvailable() = availableChannels.isNotEmpty()

    /**
     * @return the current frequency of the channel
     */
    fun getChannelFrequency(channelId: ChannelId): Frequency? {
        // Returns null for an unknown channel, or when the stored id matches none of the channel's
        // frequencies.
        val channel = getChannel(channelId) ?: return null

        val id = preferences.getChannelFrequencyId(channelId)

        return channel.properties.frequencies().firstOrNull { it.id() == id }
    }

    private fun attemptChannelPTTOperation(channelId: ChannelId, channelOperationType: ChannelOperationType) {
        Log.i("doChannelOperationRequest($channelId, $channelOperationType)")
        val channels: MutableList<ChannelId> = mutableListOf()
        // Only activated channels change PTT state. ON on a channel that can transmit becomes
        // ONING and is added to the request; any other case becomes OFFING.
        availableChannels[channelId]?.let {
            if (!it.isActivated) {
                null
            } else {
                it
            }
        }?.let {
            if (channelOperationType == ChannelOperationType.ON && it.properties.canTransmit()){
                it.ptt = Channel.PTTState.ONING
                setChannelFrequency(channelId)
                channels.add(it.channelId())
            } else {
                it.ptt = Channel.PTTState.OFFING
            }
        }

        // Emergency analytics are sent only for ON while in local emergency, split by whether this
        // channel is the emergency one.
        val localEmergency = emergencyManager.isInLocalEmergency()

        if (localEmergency && channelOperationType == ChannelOperationType.ON) {
            if (emergencyManager.isInLocalEmergency(channelId)) {
                analyticsManager.sendEmergencyPTT()
            } else {
                analyticsManager.sendEmergencyPTTOnNonEmergencyTG()
            }
        }

        // An OFF or rejected ON sends an empty list and clears localPTTChannel.
        localPTTChannel = channels.getOrNull(0)
        router.sendRequest(PTTRequest.builder().channels(channels).isEmergency(localEmergency).build(),
                PTTResponse::class.java, Void::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    response.response?.channelsAndAssociatedCodes()?.run {
                        if (channelOperationType == ChannelOperationType.OFF){
                            mediaProcessor.remotePttOff()
                        }
                        // Every activated channel that can transmit is reconciled against the
                        // reply. Channels absent from the reply are turned off in
                        // onChannelOperationPushToTalk if they were not already OFF.
                        for (availableChannel in availableChannels.values) {
                            if (availableChannel.isActivated && availableChannel.properties.canTransmit()) {
                                onChannelOperationPushToTalk(availableChannel, this, false)
                            }
                        }
                    }
                }, Consumer<Throwable> { Log.w("PTT request failed: $it") })
    }

    internal fun onChannelOperationPushToTalk(channel: Channel, channelErrorCodes: Map<ChannelId, ErrorCode>, isUnsolicited: Boolean) {
        // "hasError" is true whenever the reply has any code for the channel, including OK. OK is
        // handled as floor granted below.
        val hasError = channelErrorCodes[channel.channelId()] != null
        val pttActiveOnChannel = localPTTChannel == channel.channelId()

        // Solicited replies that disagree with local intent are corrected: a local PTT channel
        // with a non-OK code is retried ON, and an OK code on a channel that is not local is sent
        // OFF.
        if (!isUnsolicited) {
            if (pttActiveOnChannel && channelErrorCodes[channel.channelId()] != ErrorCode.OK) {
                Log.w("Received channel PTT OFF event but local PTT state for channelId=${channel.channelId()} is ON")

                attemptChannelPTTOperation(channel.channelId(), ChannelOperationType.ON)
            } else if (!pttActiveOnChannel && channelErrorCodes[channel.channelId()] == ErrorCode.OK) {
                Log.w("Received channel PTT ON event but local PTT state for channelId=${channel.channelId()} is OFF")

                attemptChannelPTTOperation(channel.channelId(),ChannelOperationType.OFF)
            }
        }
        if (hasError) {
            if (channelErrorCodes[channel.channelId()] == ErrorCode.OK) {
                val wasOn = channel.ptt == Channel.PTTState.ON
                channel.ptt = Channel.PTTState.ON

                // Only a transition into ON cancels the timeout, and the floor is granted only on
                // the local PTT channel. Repeated OK codes do nothing more.
                if (!wasOn) {
                    cancelPTTTimeout()

                    if (localPTTChannel == channel.channelId()) {
                        handler.post { pttManager.pttFloorGranted(channel) }
                    }
                }
            } else { //there was an error so PTT is off
                channel.ptt = Channel.PTTState.OFF
                Log.w("channelId=${channel.channelId()} was not a response to a button release event.")

                cancelPTTTimeout()
                handler.post {
                    pttManager.pttFloorDenied(channel)
                }
            }
        } else {
            // A missing code turns PTT off if this is unsolicited or the channel was not already
            // OFF. Example: an OFFING channel missing from the reply goes to OFF and has its floor
            // denied.
            if (isUnsolicited || channel.ptt != Channel.PTTState.OFF) {
                channel.ptt = Channel.PTTState.OFF
                Log.w("channelId=${channel.channelId()} was not a response to a button release event.")

                cancelPTTTimeout()
                handler.post {
                    pttManager.pttFloorDenied(channel)
                }
            }
        }
    }

    override fun startPTT(target: PTTTarget?): Boolean {
        if (target !is Channel) {
            return false
        }
        // A cellular call that is off hook blocks PTT.
        if (waveDataConnectionManager.isCellularOffHook) {
            Log.w("Can't PTT on channel. Cell call off hook")
            return false
        }

        // Returns false if the channel is unknown or cannot transmit.
        getChannel(target.channelId())?.let {
            if (!it.properties.canTransmit()) {
                null
            } else {
                it
            }
        }?.let {
            attemptChannelPTTOperation(target.channelId(), ChannelOperationType.ON)
            // A muted channel is toggled unmuted through the same queue as user toggles.
            if (it.isMuted) {
                toggleChannelMute(it.channelId())
            }
            cancelPTTTimeout()
            // The timer runs on the executor and hops to the main thread. It fires only if no
            // grant or denial cancels it within PTT_INACTIVITY_TIMEOUT.
            pttTimeoutFuture = scheduledExecutor.schedule(Runnable {
                AndroidSchedulers.mainThread().scheduleDirect { pttInactivityTimeout() }
            }, PTT_INACTIVITY_TIMEOUT, TimeUnit.MILLISECONDS)

            return true
        }

        return false
    }

    override fun stopPTT(target: PTTTarget?): Boolean {
        if (target !is Channel) {
            return false
        }

        // Only the channel that has the local PTT request can be stopped here.
        if (localPTTChannel == target.channelId()) {
            attemptChannelPTTOperation(target.channelId(), ChannelOperationType.OFF)
            cancelPTTTimeout()
            return true
        }

        return false
    }

    /**
     * The subject always holds a value, so blockingFirst returns the current opened channel
     * without waiting.
     */
    override val pTTTarget: PTTTarget? get() =
            getAndObserveOpenedChannel().blockingFirst().run { if (isPresent) get() else null }

    private fun cancelPTTTimeout() {
        // Synchronized on the executor that schedules the timer. cancel(false) does not interrupt
        // a timeout already running.
        synchronized(scheduledExecutor) {
            pttTimeoutFuture?.cancel(false)
        }
    }
    override fun onConnectionCallback(type: Int) {
        // For connection type 0, any local PTT is sent OFF and cleared.
        if (type == 0) {
            localPTTChannel?.let {
                attemptChannelPTTOperation(it, ChannelOperationType.OFF)
            }
            localPTTChannel = null
        }
    }

    /**
     * This runs on the main thread; floor denial is posted to the handler.
     */
    private fun pttInactivityTimeout() {
        // Does nothing if no local PTT request is pending. Otherwise it sends OFF and posts a
        // floor denial for the channel.
        localPTTChannel?.let {
            localPTTChannel = null

            attemptChannelPTTOperation(it, ChannelOperationType.OFF)
            getChannel(it)?.let { channel ->
                handler.post { pttManager.pttFloorDenied(channel) }
            }

            pttTimeoutFuture = null
        }
    }

    fun addOnFrequencyUpdatedListener(listener: OnFrequencyUpdatedListener): Boolean {
        return frequencyUpdatedListeners.add(listener)
    }

    fun removeOnFrequencyUpdatedListener(listener: OnFrequencyUpdatedListener): Boolean {
        return frequencyUpdatedListeners.remove(listener)
    }

    fun addChannelPropertiesUpdatedListener(listener: OnChannelPropertiesUpdatedListener): Boolean {
        return channelPropertiesUpdatedListener.add(listener)
    }

    fun removeChannelPropertiesUpdatedListener(listener: OnChannelPropertiesUpdatedListener): Boolean {
        return channelPropertiesUpdatedListener.remove(listener)
    }

    private fun notifyChannelPropertiesUpdatedListeners(channel: Channel) =
            channelPropertiesUpdatedListener.forEach{ it.onChannelPropertiesUpdated(channel) }

    fun addChannelsActivatedListener(listener: OnChannelActivationStateUpdatedListener): Boolean {
        return channelActivatedListeners.add(listener)
    }

    fun removeChannelsActivatedListener(listener: OnChannelActivationStateUpdatedListener): Boolean {
        return channelActivatedListeners.remove(listener)
    }

    private fun notifyChannelActivatedListeners(activeChannels: MutableList<Channel>, deactivatedChannels: MutableList<Channel>) {
        // Dropped entirely, not queued, while the gate is closed.
        if (shouldNotifyChannelsActivatedListeners) {
            channelActivatedListeners.forEach { it.onChannelActivationStateUpdate(activeChannels, deactivatedChannels) }
        }
    }

    fun addChannelSpeakersListener(listener: OnChannelSpeakerListener): Boolean {
        return channelSpeakerListeners.add(listener)
    }

    fun removeChannelSpeakersListener(listener: OnChannelSpeakerListener): Boolean {
        return channelSpeakerListeners.remove(listener)
    }

    private fun notifyChannelSpeakerListeners() {
        // Channels whose speaker set is empty are left out.
        val channelsWithNonZeroSpeakers = channelsWithSpeakers.filterValues{ it.size > 0 }.keys

        for (listener in channelSpeakerListeners) {
            listener.onChannelSpeakersUpdate(channelsWithNonZeroSpeakers)
        }
    }

    fun addMuteListener(listener: ChannelManager.OnMuteListener): Boolean {
        return muteListeners.add(listener)
    }

    fun removeMuteListener(listener: ChannelManager.OnMuteListener): Boolean {
        return muteListeners.remove(listener)
    }

    private fun notifyMuteStateListeners() {
        val mutedChannels: MutableList<ChannelId> = mutableListOf()
        val unmutedChannels: MutableList<ChannelId> = mutableListOf()
        // Every cached channel is reported, including ones that are not activated.
        for (channel in availableChannels) {
            if (channel.value.isMuted) {
                mutedChannels.add(channel.key)
            } else {
                unmutedChannels.add(channel.key)
            }
        }

        for (listener in muteListeners) {
            listener.onChannelMuteStateUpdate(mutedChannels, unmutedChannels)
        }
    }

    /**
     * Produces a unique set of opened channels.
     *
     * @return An [Observable] that can be used to listen to opened channels.
     */
    fun getAndObserveOpenedChannel(): Observable<Optional<Channel>> {
        // distinctUntilChanged suppresses repeats, based on Optional's equality.
        return openedChannelSubject.distinctUntilChanged()
    }

    /**
     * Observe on the the opened Channel.
     * @return An Observable that can be used to listen on opened opened channel.
     */
    fun observeOpenedChannel(): Observable<Optional<Channel>> = getAndObserveOpenedChannel().skip(1)

    /**
     * Set the opened channel. A null value will leave no channel open.
     *
     * @param channel The channel to mark open.
     */
    fun setOpenedChannel(channel: Channel?) {
        Log.d("Setting opened channel to $channel")
        // Clearing the other subject with null does not recurse further, because the null branch
        // skips the let.
        channel?.let {
            setSelectedChannel(null)
        }
        openedChannelSubject.onNext(Optional(channel))
    }

    /**
     * Produces a unique set of selected channels.
     *
     * @return An [Observable] that can be used to listen to selected channels.
     */
    fun getAndObserveSelectedChannel(): Observable<Optional<Channel>> {
        return selectedChannelSubject.distinctUntilChanged()
    }

    /**
     * Sets a selected channel. A non-null channel clears the opened channel.
     *
     * @param channel The channel to mark selected, or null if none is.
     */
    fun setSelectedChannel(channel: Channel?) {
        Log.d("Setting selected channel to $channel")
        channel?.let {
            setOpenedChannel(null)
        }
        selectedChannelSubject.onNext(Optional(channel))
    }

    interface OnMuteListener {
        fun onChannelMuteStateUpdate(mutedChannels: List<ChannelId>, unmutedChannels: List<ChannelId>)
    }

    interface OnFrequencyUpdatedListener {
        fun onFrequencyUpdated(channelId: ChannelId, frequency: Frequency)
    }

    interface OnChannelActivationStateUpdatedListener {
        fun onChannelActivationStateUpdate(activatedChannels: List<Channel>, deactivatedChannels: List<Channel>)
    }

    interface OnChannelSpeakerListener {
        fun onChannelSpeakersUpdate(channelsWithSpeakers: Set<ChannelId>)
    }

    interface OnChannelPropertiesUpdatedListener {
        fun onChannelPropertiesUpdated(channel: Channel)
    }

    /**
     * Rebuilds the cache from the credentials response: each channel gets an id and a name. Then
     * chooses which channels to activate and lets sign-in continue straight away.
     */
    fun createChannelAvailabilityChain():PreSignInInterceptor =
        object: PreSignInInterceptor() {
            override fun onPreSignIn(chain: PreSignInInterceptor.Chain) {
                availableChannels.clear()
                chain.setCredentialsResponse.channels().map {
                    val channelProperties = ChannelProperties.builder().channelId(it.channelId()).name(it.channelName()).build()
                    Channel(channelProperties)
                }.run { setAvailableChannels(this) }
                chain.proceed()
            }
        }

    /**
     * Holds sign-in until both activation and the mute restore have completed. The futures are
     * created before the request, because an empty activation set completes them synchronously.
     */
    fun createChannelSetupChain():PreSignInInterceptor =
        object: PreSignInInterceptor() {
            override fun onPreSignIn(chain: PreSignInInterceptor.Chain) {
                createChannelActivationFuture()
                muteChannelsFuture = CompletableFuture()

                // proceed runs on whichever thread completes the last future.
                CompletableFuture.allOf(channelActivationFuture, muteChannelsFuture)
                        .thenApply { chain.proceed() }
                activateChannels()
            }
        }

    private fun createChannelActivationFuture() {
        // When activation settles, the saved mute state is restored, or all activated channels are
        // muted without saving if a phone call is in progress.
        channelActivationFuture = CompletableFuture()
        channelActivationFuture!!.thenRun {
            if (!client.phoneCallManager.isCallInProgressOrConnected()) {
                muteChannels(getActiveAndPreferencesMutedIntersection())
            } else {
                Log.i("onChannelsActivated: In a internal call, muting all active channels")
                muteChannelsWithoutSaving()
            }
        }
    }

    enum class ChannelOperationType {
        OFF, ON
    }

    companion object {
        /**
         * Upper limit on channels chosen by setAvailableChannels when adding channels with no
         * saved choice, and on first activation.
         */
        const val CHANNELS_TO_ACTIVATE_MAX = 16
        @JvmField
        val PTT_INACTIVITY_TIMEOUT = TimeUnit.SECONDS.toMillis(15)
        @JvmField
        val INVALID_CHANNEL_ID: ChannelId = ChannelId.create(-1)
    }
}
