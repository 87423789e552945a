/*
 * Shows the event screen for one group channel: the group comes from the fragment arguments, and
 * the toolbar (title, frequency picker, members and mute buttons), banners and the PTT/text bar
 * are kept in step with ChannelManager state. Session messages reach handleMessage through the
 * weak-reference handler, while ChannelManager listener callbacks and an Rx subscription to the
 * opened channel drive the rest. Listeners are registered in onStart and onResume and released in
 * onStop, onPause and onDestroyView. updateFrequency is the shared path that redraws the frequency
 * title, arrow and picker whenever the channel or its selected frequency changes. If the opened
 * channel becomes empty, the fragment pops the back stack; if it becomes a different channel, it
 * also launches a new instance for that channel.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat

import com.zalvidor.wave512.R
import com.zalvidor.wave512.common.util.Optional
import com.zalvidor.wave512.feed.FeedMapTabView
import com.zalvidor.wave512.feed.FrequencySelectView
import com.zalvidor.wave512.feed.PttTextView
import com.zalvidor.wave512.mapping.esri.FragmentESRIMapView
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpApplicationEventUnsolicited
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.util.WaveSessionControllerAttacher

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Registers itself as the handler target for session messages and as listener for frequency
 * selection, text input, frequency updates, mute changes and channel activation changes, so each
 * callback below runs against this fragment's view.
 */
class FragmentEventGroup : FragmentEvent(),
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    FrequencySelectView.OnFrequencySelectedListener,
    PttTextView.OnTextChangedListener,
    ChannelManager.OnFrequencyUpdatedListener,
    ChannelManager.OnMuteListener,
    ChannelManager.OnChannelActivationStateUpdatedListener {

    /**
     * Set in onAttach from the "group_parcel_key" argument; any access before onAttach throws.
     * Message 907 may later replace its name.
     */
    private lateinit var group: WSDKGroupModel

    /**
     * CheckAgain means ChannelManager does not know the channel yet; setupTransmittableState keeps
     * retrying while it sees this value.
     */
    enum class TransmittableState {
        CheckAgain,
        Transmittable,
        ListenOnly
    }

    /**
     * Both alphas stay 0 until onCreate computes them as a fraction of the max_alpha integer
     * resource, for example 128 of 255 gives about 0.5.
     */
    private var activeAlpha : Float = 0.toFloat()
    private var inactiveAlpha : Float = 0.toFloat()
    /**
     * Created in onResume and disposed in onPause, so opened-channel changes are handled only
     * while the fragment is resumed.
     */
    private var openedChannelDisposable: Disposable? = null

    init {
        // hashCode is appended so that each instance's handler gets its own name.
        handler = WtcWeakReferenceHandler(this, "FragmentEventGroup" + hashCode())
    }

    /**
     * Always true here, so the isGroup checks in the mute methods always pass.
     */
    override val isGroup: Boolean
        get() = true

    val groupId: ChannelId
        get() = group.identifier

    /**
     * Recomputed on every read from the current ChannelManager state, so setupTransmittableState
     * can poll it.
     */
    val transmittableState: TransmittableState
        get() {
            val channel = channelManager.getChannel(group.identifier)
            return if (channel != null) {
                if (channel.properties.canTransmit()) TransmittableState.Transmittable
                else TransmittableState.ListenOnly
            } else
                TransmittableState.CheckAgain

        }

    /**
     * The base class handles the message first; the branches below add group-specific handling
     * keyed on msg.what.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            // Both codes switch the screen to extended behaviour: members button disabled and
            // dimmed, tab bar hidden and banners redrawn.
            624, 625 -> {
                Log.d(
                    WaveSessionController.Messages.getName(
                        msg.what
                    )
                )
                setGroupExtendedBehavior()
                handleBanners()
            }
            // Refreshes the picker list and toolbar when the channel has frequencies, then
            // auto-selects when nothing is selected and exactly one frequency exists, the same
            // rule onResume applies.
            106 -> {
                val channel = channelWithFrequencies
                if (channel != null) {
                    val frequencies = channel.properties.frequencies()
                    requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).updateFrequencies(
                        frequencies!!,
                        channelFrequency
                    )
                    updateFrequency()
                }
                // For example, a channel whose list is [F] with no selection gets F set, and the
                // following updateFrequency shows F's name in the title.
                if (channelFrequency == null) {
                    val frequencies = getChannelFrequencies(group.identifier)
                    if (frequencies != null && frequencies.size == 1) {
                        val onlyFrequency = frequencies[0]
                        Log.d(
                            "Channel properties updated. Channel has a single frequency, selecting it: $onlyFrequency"
                        )
                        channelManager.setChannelFrequency(group.identifier, onlyFrequency)
                        updateFrequency()
                    }
                }
            }
            631 -> {
                Log.d(
                    WaveSessionController.Messages.getName(
                        msg.what
                    )
                )
                // The cast throws if the message carries any other object type.
                val event = msg.obj as WtcpApplicationEventUnsolicited
                // Events whose messageType equals INITIATED_BY_CLIENT are skipped; for selections
                // made on this screen, onFrequencySelected has already set the title.
                if (event.messageType != MessageType.INITIATED_BY_CLIENT.value) {
                    updateFrequency()
                }
            }
            // Both codes redraw banners and the mute icon.
            449, 450 -> {
                Log.d(
                    WaveSessionController.Messages.getName(
                        msg.what
                    )
                )
                handleBanners()
                refreshMuteIcon()
            }
            621 -> {

                val count = msg.obj as WtcpEndpointCountChanged
                Log.d(
                    WaveSessionController.Messages.getName(
                        msg.what
                    ) + ": " + count
                )
                // Banners are redrawn only when the endpoint count exceeds the server limit; other
                // count changes are only logged.
                if (count.endpointCountExceedsServerLimit())
                    handleBanners()
            }

            907 -> {
                // The title is updated only when the data controller knows the group and its name
                // is non-null; otherwise the old name stays.
                val groupByIdentifier = dataController.getGroupByIdentifier(group.identifier)
                if (groupByIdentifier != null && groupByIdentifier.name != null) {
                    Log.d("Process ${WaveSessionController.Messages.getName(msg.what)}")
                    group.name = groupByIdentifier.name
                    requireView()
                        .findViewById<Toolbar>(R.id.event_toolbar)
                        .findViewById<TextView>(R.id.toolbar_title).text = group.name
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! throws if the argument is missing. renderable holds the same object, which
        // onDestroy casts back to WSDKGroupModel.
        group = requireArguments().getParcelable<WSDKGroupModel>("group_parcel_key")!!
        renderable = group
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Integer resources are converted to floats before dividing so the result is a fraction
        // and not a truncated integer.
        activeAlpha = (resources.getInteger(R.integer.active_alpha).toFloat() / resources.getInteger(R.integer.max_alpha).toFloat())
        inactiveAlpha = (resources.getInteger(R.integer.inactive_alpha).toFloat() / resources.getInteger(R.integer.max_alpha).toFloat())

        //a Lifecycle Observer that will ensure we're attached properly to a WaveSessionController
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }

    // this is when we've found ourselves starting
    override fun onStart() {
        super.onStart()

        // The activation and mute listeners are removed in onDestroyView; the frequency, picker
        // and text listeners are removed in onStop.
        channelManager.addChannelsActivatedListener(this)
        channelManager.addMuteListener(this)

        requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).addOnFrequencySelectedListener(this)
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).addOnTextChangedListener(this)
        channelManager.addOnFrequencyUpdatedListener(this)

        // Sets the mute button's enabled state and alpha before either branch below returns.
        refreshMuteIconState()

        val tabBar = requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar)
        // On devices matched by isXP5orXP6, the tab bar is hidden and the feed is forced. Because
        // the check requires the bar to be visible, later starts with the bar already GONE fall
        // through to the map/feed choice instead.
        if (tabBar.visibility != View.GONE && DeviceConstants.isXP5orXP6(Build.MANUFACTURER, Build.MODEL)) {
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility = View.GONE
            loadFeedFragment()
            refreshMuteIcon()
            return
        } else if (requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).isMap || shouldReloadESRIMap)
            loadMapFragment()
        else
            loadFeedFragment()

        refreshMuteIcon()
    }

    override fun onResume() {
        super.onResume()

        // blockingFirst waits on the calling thread for the first emitted value. When nothing is
        // opened, this group's channel is opened, so the first value the subscription below
        // handles is this channel and not an empty one, which would pop the back stack.
        val currentOpened = channelManager.getAndObserveOpenedChannel().blockingFirst()
        if (!currentOpened.isPresent) {
            channelManager.setOpenedChannel(channelManager.getChannel(group.identifier))
        }

        openedChannelDisposable = channelManager.getAndObserveOpenedChannel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { currentOpenedChannel -> onOpenedChannelChanged(currentOpenedChannel) }

        // A previously chosen frequency is pushed back to the channel manager; otherwise a channel
        // with exactly one frequency gets it selected, and with zero or several nothing is chosen.
        val savedFrequency = channelFrequency
        if (savedFrequency != null) {
            Log.d("Channel has a saved frequency, selecting it: $savedFrequency")
            channelManager.setChannelFrequency(group.identifier, savedFrequency)
        } else {
            val frequencies = getChannelFrequencies(group.identifier)
            if (frequencies != null && frequencies.size == 1) {
                val onlyFrequency = frequencies[0]
                Log.d("Channel has a single frequency, selecting it: $onlyFrequency")
                channelManager.setChannelFrequency(group.identifier, onlyFrequency)
            }
        }
        // May post itself again through the handler until the channel is known.
        setupTransmittableState()
        setupToolbar()
    }

    //this is called when we lose focus
    override fun onPause() {
        // Stops opened-channel callbacks while paused; the next onResume creates a fresh
        // subscription.
        if (openedChannelDisposable != null)
            openedChannelDisposable!!.dispose()

        super.onPause()
    }

    override fun onStop() {
        super.onStop()

        requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).removeOnFrequencySelectedListener(this)
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).removeOnTextChangedListener(this)
        // Click handlers are cleared here and reinstalled by setupToolbar on the next onResume.
        requireView().findViewById<ImageView>(R.id.toolbar_members).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.toolbar_mute).setOnClickListener(null)
        channelManager.removeOnFrequencyUpdatedListener(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        channelManager.removeChannelsActivatedListener(this)
        channelManager.removeMuteListener(this)
    }

    /**
     * Clears the extended-behaviour flag on the model, restores map preferences and marks the
     * group's events as viewed.
     */
    override fun onDestroy() {
        super.onDestroy()

        (renderable as WSDKGroupModel).setExtendedBehavior(false)
        resetMapPreferences()
        dataController.setEventsAsViewedForGroup(group.identifier)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // Back releases any PTT press, clears the opened channel and hides the keyboard before
        // popping the back stack.
        requireView().findViewById<Toolbar>(R.id.event_toolbar).findViewById<View>(R.id.toolbar_back).setOnClickListener {
            pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
            channelManager.setOpenedChannel(null)
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).hideKeyboard()
            activityHome.popBackStack(null, false)
        }

        val toolbarTitle = requireView().findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = group.name

        requireView().findViewById<ImageView>(R.id.toolbar_members).setOnClickListener {
            // Only acts while attached, for a valid channel id and a named group.
            if (isAdded && group.identifier != ChannelManager.INVALID_CHANNEL_ID && group.name != null) {

                endpointFilterManager.clearAndDeleteFilters(false, false, true, false)

                val groupMembers = Bundle()
                groupMembers.putParcelable("group_parcel_key", group)
                val frag = FragmentGroupMembers()
                frag.arguments = groupMembers

                // Remove a visible ESRI map before opening the members screen; it is reloaded on start
                val fragment = childFragmentManager.findFragmentByTag("MAP")
                // A visible map fragment is removed before the members screen opens;
                // shouldReloadESRIMap makes the next onStart load the map again.
                if (fragment is FragmentESRIMapView && fragment.isVisible) {
                    childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    shouldReloadESRIMap = true
                }

                activityHome.launchFragment(frag, "MEMBERS", true)
            }
        }
        // The members button is dimmed whenever the filter is truncated or disabled, as set by
        // setGroupExtendedBehavior.
        requireView().findViewById<ImageView>(R.id.toolbar_members).alpha =
                if (isFilterTruncatedOrDisabled) inactiveAlpha else activeAlpha

        // canPtt is true while PTT is pressed or in progress; the members button is disabled in
        // that case as well as when the filter is truncated or disabled.
        val canPtt = pttManager.pttState == PTTManager.PTTState.Pressed || pttManager.isPTTing()
        requireView().findViewById<ImageView>(R.id.toolbar_members).isEnabled = !isFilterTruncatedOrDisabled && !canPtt

        // Only toggles the mute state; the icon changes when onChannelMuteStateUpdate reports the
        // result.
        requireView().findViewById<ImageView>(R.id.toolbar_mute).setOnClickListener { channelManager.toggleChannelMute(group.identifier) }
        updateFrequency()
    }

    /**
     * Reports initiator when this device is in a local emergency, receiver when emergency
     * endpoints are returned, and sends nothing when neither holds.
     */
    fun sendAnalyticEventForMapEmergency() {
        if (emergencyManager.isInLocalEmergency(groupId))
            analyticsManager.sendEmergencyOnMapInitiator()
        else if (emergencyManager.getEndpointsInEmergency(groupId) != null)
            analyticsManager.sendEmergencyOnMapReceiver()
    }

    override fun handleBanners() {
        // The target view is set on every call so the banners go into the current view's holder.
        bannerManager.setTargetView(requireView().findViewById<LinearLayout>(R.id.event_banner_holder))
        bannerManager.handle(group, group.identifier)
    }

    /**
     * Restores the map defaults: find-me off, find-team on, no saved camera location and a
     * modified date of -1.
     */
    override fun resetMapPreferences() {
        preferences.setChannelFindMeMapButtonChecked(false)
        preferences.setChannelFindTeamMapButtonChecked(true)
        preferences.setLastChannelMapCameraLocation(null)
        preferences.setESRIPortalItemModifiedDate(-1L)
    }

    /**
     * Works from channelWithFrequencies, which is null when the channel is unknown or has an empty
     * frequency list. That null case hides the title and arrow, while a non-null channel shows the
     * selected frequency's name or the frequency_unknown string.
     */
    private fun updateFrequency() {
        val channel = channelWithFrequencies
        if (channel != null) {
            requireView().findViewById<TextView>(R.id.toolbar_frequency_title).visibility = View.VISIBLE

            val arrow = requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow)
            arrow.visibility = if (channel.properties.canTransmit()) View.VISIBLE else View.GONE

            val frequency = channelFrequency
            // With no selected frequency, the channel manager is asked to query the channel's
            // frequencies and the title shows frequency_unknown.
            if (frequency == null) {
                channelManager.queryForFrequencies(channel)
                requireView().findViewById<TextView>(R.id.toolbar_frequency_title).text = getString(R.string.frequency_unknown)
            } else {
                requireView().findViewById<TextView>(R.id.toolbar_frequency_title).text = frequency.name()
            }
            requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).setSelectedFrequency(frequency)
        } else {
            requireView().findViewById<TextView>(R.id.toolbar_frequency_title).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).visibility = View.GONE
        }

        // With no channel or only one frequency there is nothing to choose, so the picker is
        // closed.
        if (channel == null || channel.properties.frequencies().size <= 1) {
            requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).hideFrequencies()
        }

        // These assignments replace the visibility set above. For example, a channel that can
        // transmit with three frequencies shows both title and arrow, while a listen-only channel
        // with three shows the title only.
        requireView().findViewById<TextView>(R.id.toolbar_frequency_title).visibility = if (channel != null) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).visibility =
            if (channel == null || !channel.properties.canTransmit() || channel.properties.frequencies().size <= 1)
                View.GONE
            else
                View.VISIBLE

        // The click toggles the picker using the channel captured by this call; a later
        // updateFrequency installs a new handler with a fresh channel.
        requireView().findViewById<ConstraintLayout>(R.id.toolbar_frequency_selection).setOnClickListener {
            if (channel != null) {
                setFrequencyVisibility(channel, !requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).isVisible)
            }
        }

        // Re-applies the picker's current visibility so the arrow's rotation matches it after a
        // redraw.
        if (channel != null) {
            setFrequencyVisibility(channel, requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).isVisible)
        }
    }

    /**
     * Does nothing unless the channel can transmit and has more than one frequency. Opening
     * rotates the arrow by 180 minus its current angle so it ends at 180 from any start, for
     * example 90 rotates by 90; closing rotates by the negative angle back to 0.
     */
    private fun setFrequencyVisibility(channel: Channel, visible: Boolean) {
        if (channel.properties.canTransmit() && channel.properties.frequencies().size > 1) {
            val arrow = requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow)
            val currentAngle = arrow.rotation.toInt()
            if (visible) {
                requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).animate().rotationBy((180 - currentAngle).toFloat()).start()
                requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).showFrequencies(channel.properties.frequencies(), channelFrequency)
            } else {
                requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).animate().rotationBy((-currentAngle).toFloat()).start()
                requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).hideFrequencies()
            }
        }
    }

    /**
     * Treats a channel with an empty frequency list the same as an unknown channel.
     */
    private val channelWithFrequencies: Channel?
        get() {
            val channel = channelManager.getChannel(group.identifier)
            if (channel != null) {
                val frequencies = channel.properties.frequencies()
                if (frequencies.isNotEmpty()) {
                    return channel
                }
            }
            return null
        }

    /**
     * Unlike channelWithFrequencies, this returns an empty list for a known channel without
     * frequencies; it returns null only when the channel or its properties are missing.
     */
    private fun getChannelFrequencies(groupId: ChannelId): List<Frequency>? {
        val channel = channelManager.getChannel(groupId)
        if (channel != null) {
            val properties = channel.properties
            if (properties != null) {
                return properties.frequencies()
            }
        }
        return null
    }

    /**
     * Read from ChannelManager on every access; no copy is kept in the fragment.
     */
    private val channelFrequency: Frequency? get() = channelManager.getChannelFrequency(group.identifier)

    /**
     * The title is updated immediately, before the channel manager is told about the choice.
     */
    override fun onFrequencySelected(frequency: Frequency) {
        requireView().findViewById<TextView>(R.id.toolbar_frequency_title).text = frequency.name()
        channelManager.setChannelFrequency(group.identifier, frequency)
    }

    /**
     * The listener receives updates for every channel, so only this group's id changes the title.
     */
    override fun onFrequencyUpdated(channelId: ChannelId, frequency: Frequency) {
        if (channelId == group.identifier) {
            requireView().findViewById<TextView>(R.id.toolbar_frequency_title).text = frequency.name()
        }
    }

    /**
     * Called when the picker asks to close; rotating by the negative current angle returns the
     * arrow to 0.
     */
    override fun onFrequencyListCloseRequested() {
        val currentAngle = requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).rotation
        requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).animate().rotationBy(-currentAngle).start()
    }

    /**
     * Reads the current mute state from ChannelManager and delegates to the overload below.
     */
    private fun refreshMuteIcon() {
        if (isGroup) {
            refreshMuteIcon(channelManager.isChannelMuted(group.identifier))
        }
    }

    /**
     * Refreshes the enabled state and alpha first, then picks the muted or normal speaker
     * drawable.
     */
    private fun refreshMuteIcon(isMuted: Boolean) {
        refreshMuteIconState()
        requireView().findViewById<ImageView>(R.id.toolbar_mute).setImageDrawable(
                ResourcesCompat.getDrawable(
                        resources,
                        if (isMuted) R.drawable.ic_audio_speaker_mute else R.drawable.ic_audio_speaker,
                        null))
    }


    /**
     * While a cellular call is off hook, the mute button is dimmed and disabled; otherwise it is
     * fully active.
     */
    private fun refreshMuteIconState() {
        val isCellularCallInProgress = preferences.getCellularOffHook()
        if (isCellularCallInProgress) {
            requireView().findViewById<ImageView>(R.id.toolbar_mute).alpha = inactiveAlpha
            requireView().findViewById<ImageView>(R.id.toolbar_mute).isEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_mute).alpha = activeAlpha
            requireView().findViewById<ImageView>(R.id.toolbar_mute).isEnabled = true
        }
    }

    /**
     * With the picker open, back only closes it; otherwise it releases PTT, clears the opened
     * channel and leaves the screen.
     */
    fun onBackPressed() {
        if (requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).isVisible) {
            requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).hideFrequencies()
        } else {
            pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
            channelManager.setOpenedChannel(null)
            navigateBack(false)
        }
    }

    /**
     * Uses the muted list from the callback instead of asking ChannelManager again.
     */
    override fun onChannelMuteStateUpdate(mutedChannels: List<ChannelId>, unmutedChannels: List<ChannelId>) {
        if (isGroup) {
            refreshMuteIcon(mutedChannels.contains(group.identifier))
        }
    }

    /**
     * If this group's channel is among the deactivated ones, the screen navigates back and shows
     * the deactivation dialog; break makes that happen once per callback.
     */
    override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>, deactivatedChannels: List<Channel>) {
        for (deactivatedChannel in deactivatedChannels) {
            if (deactivatedChannel.channelId() == group.identifier) {
                navigateBack(true)
                activityHome.showTGDeactivatedDialog(group.name)
                break
            }
        }
    }

    /**
     * The isAdded check ends the delayed retries once the fragment is detached. While the state is
     * CheckAgain, the method reposts itself every 250 ms, so a channel that appears after 600 ms
     * is set up on the third retry.
     */
    private fun setupTransmittableState() {
        if (!isAdded) {
            return
        }
        when (transmittableState) {
            TransmittableState.Transmittable -> {
               // For a channel that can transmit, the PTT group is shown only in text mode, and
               // the bottom bar and constraint set switch between the text and PTT layouts.
               rootView.findViewById<Group>(R.id.event_ptt_group).visibility = if (isTexting) View.VISIBLE else View.GONE
                if (isTexting) {
                    requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showText()
                    textConstraintSet.applyTo(requireView().findViewById(R.id.event_layout))
                } else {
                    requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showPTT()
                    pttConstraintSet.applyTo(requireView().findViewById(R.id.event_layout))
                }
            }
            // Listen-only channels hide the PTT group and show the listen-only bar.
            TransmittableState.ListenOnly -> {
                rootView.findViewById<Group>(R.id.event_ptt_group).visibility = View.GONE
                requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showListenOnly()
            }
            TransmittableState.CheckAgain -> handler.postDelayed(
                    { setupTransmittableState() }, TRANSMIT_STATE_CHECK_DELAY)
        }
    }

    /**
     * Sets the flag on this fragment and on the data controller's copy of the group, then hides
     * the tab bar and disables and dims the members button.
     */
    private fun setGroupExtendedBehavior() {
        isFilterTruncatedOrDisabled = true
        dataController.getGroupByIdentifier(group.identifier)?.setExtendedBehavior(isFilterTruncatedOrDisabled)
        handleBanners()
        requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).hide()
        requireView().findViewById<ImageView>(R.id.toolbar_members).isEnabled = false
        requireView().findViewById<ImageView>(R.id.toolbar_members).alpha = inactiveAlpha
    }

    override fun onTextSendRequest(msg: String) {
        dataController.sendGroupTextMessage(msg, group.identifier)
    }

    /**
     * The picker is closed before the keyboard handling in the base class runs.
     */
    override fun onKeyboardClicked() {
        requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).hideFrequencies()
        super.onKeyboardClicked()
    }

    /**
     * Any text edit closes the frequency picker.
     */
    override fun onTextChanged() {
        requireView().findViewById<FrequencySelectView>(R.id.event_frequency_select).hideFrequencies()
    }

    /**
     * Enables or disables the bottom bar, tab bar and every toolbar control together.
     */
    override fun setButtonsEnabled(enabled: Boolean) {
        if (enabled) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).enableButtons()
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).enableButtons()
        } else {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).disableButtons()
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).disableButtons()
        }
        enableToolbarButtons(enabled)
    }

    private fun enableToolbarButtons(isEnabled: Boolean) {
        requireView().findViewById<ImageView>(R.id.toolbar_members).isEnabled = isEnabled
        requireView().findViewById<ImageView>(R.id.toolbar_mute).isEnabled = isEnabled
        requireView().findViewById<ConstraintLayout>(R.id.toolbar_frequency_selection).isEnabled = isEnabled
        val back = requireView().findViewById<Toolbar>(R.id.event_toolbar).findViewById<View>(R.id.toolbar_back)
        // The ?. skips the back button when the toolbar has no view with that id.
        back?.isEnabled = isEnabled
    }

    /**
     * PTT is disabled while a cellular call is off hook and enabled otherwise; nothing happens
     * when the fragment is not added.
     */
    override fun refreshPTTButtonState() {
        if (isAdded) {
            val isCellularCallInProgress = preferences.getCellularOffHook()
            Log.d("refreshPTTButtonState()=[isCellularCallInProgress=$isCellularCallInProgress]")

            if (isCellularCallInProgress) {
                setPTTDisabled()
            } else {
                setPTTEnabled()
            }
        }
    }

    /**
     * An empty value pops the back stack. A different channel pops it and opens a new
     * FragmentEventGroup for that channel, built from its name and id; the same channel changes
     * nothing.
     */
    private fun onOpenedChannelChanged(currentOpenedChannel: Optional<Channel>) {
        Log.i("Opened channel changed to: $currentOpenedChannel")

        if (!currentOpenedChannel.isPresent) {
            activityHome.popBackStack(null, false)
        } else {
            if (group.identifier != currentOpenedChannel.get().channelId()) {
                activityHome.popBackStack(null, false)
                val args = Bundle()
                args.putBoolean("group or endpoint", true)
                args.putParcelable(
                    "group_parcel_key",
                    WSDKGroupModel(
                        currentOpenedChannel.get().name(),
                        currentOpenedChannel.get().channelId()
                    )
                )
                args.putBoolean("feed or map", false)
                val frag = FragmentEventGroup()
                frag.arguments = args
                activityHome.launchFragment(frag, FRAGMENT_TAG, true)
            }
        }
    }

    companion object {

        /**
         * Delay in milliseconds between transmittable-state checks while the channel is unknown.
         */
        private const val TRANSMIT_STATE_CHECK_DELAY = 250L
        /**
         * Tag used when this screen relaunches itself for a newly opened channel.
         */
        const val FRAGMENT_TAG = "EVENT_GROUP"
    }
}
