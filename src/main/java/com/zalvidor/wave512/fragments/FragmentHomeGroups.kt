/*
 * Shows the activated channels as a grid and keeps each row's mute, speaker, emergency, focus and
 * activation state in step with the channel, emergency, session and data-connection managers. The
 * injected managers push changes through listener callbacks, and each callback forwards them to
 * the shared AdapterHomeGroups and, where it matters, recomputes list versus empty-state
 * visibility. Listeners added in onCreateView and onViewCreated are removed in onDestroyView. The
 * Rx subscriptions for the selected and opened channel live only between onResume and onPause.
 * Because adapter is lateinit and set in setupRecyclerView, callbacks that reach it are only valid
 * after onViewCreated has run.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.adapters.AdapterHomeGroups
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.common.util.Optional
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

/**
 * This fragment provides the UI for the Groups tab. It displays the user's list of activated groups and
 * handles mute, speaker, emergency and activation updates for them.
 * It receives updates from the waveSessionController and waveChannelManager as well as waveDataConnection
 */
class FragmentHomeGroups : Fragment(),
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnMuteListener,
    ChannelManager.OnChannelSpeakerListener,
    ChannelManager.OnChannelActivationStateUpdatedListener,
    EmergencyManager.EmergencyListener,
    SessionManager.SessionManagerListener,
    WaveConnectionCallback {

    @Inject lateinit var channelManager: ChannelManager
    @Inject lateinit var dataController: WSDKDataController
    @Inject lateinit var emergencyManager: EmergencyManager
    @Inject lateinit var preferences: WSDKPreferences
    @Inject lateinit var sessionController: WaveSessionController
    @Inject lateinit var sessionManager: SessionManager
    @Inject lateinit var waveDataConnectionManager: WaveDataConnectionManager
    @Inject lateinit var analyticsManager: AnalyticsManager

    /**
     * Reads dataController on every access rather than keeping a copy, so callers always see its
     * current list.
     */
    val groups: List<WSDKGroupModel>
        get() = dataController.groups

    /**
     * Holds only the subscriptions made in onResume, so clearing it in onPause leaves the other
     * listeners in place.
     */
    private val channelObserverDisposables = CompositeDisposable()
    private val handler = WtcWeakReferenceHandler(this, FragmentHomeGroups::class.java.simpleName)

    private lateinit var activityHome: ActivityHome
    private lateinit var adapter: AdapterHomeGroups

    val name: String = TAB_NAME

    /**
     * Receives messages from the handler that WaveSessionControllerAttacher ties to
     * sessionController. Codes 449 and 450 only ask the adapter to redraw mute state, and any
     * other code is ignored.
     */
    override fun handleMessage(msg: Message) {
        // message codes that trigger a mute state refresh
        when (msg.what) {
            449,
            450 -> {
                adapter.onChannelMuteStateUpdate()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityHome = requireActivity() as ActivityHome
        // Injection has to happen here, because onCreate reads sessionController right after
        // attach and any earlier read of a lateinit field would throw.
        context.applicationContext.let { (it as ApplicationWave).component.inject(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The attacher observes this fragment's lifecycle, so the handler is linked to and
        // unlinked from sessionController in step with it.
        lifecycle.addObserver(WaveSessionControllerAttacher(sessionController, handler))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered before the view exists and removed in onDestroyView. onConnectionCallback
        // uses adapter, which is only set once onViewCreated runs.
        waveDataConnectionManager.addListener(this)
        return inflater.inflate(R.layout.fragment_home_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before the listeners below are added, since each of their
        // callbacks goes to it.
        setupRecyclerView()
        setRecyclerViewVisibility()
        sessionManager.addListener(this)
        channelManager.addMuteListener(this)
        channelManager.addChannelSpeakersListener(this)
        channelManager.addChannelsActivatedListener(this)
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.sendGroupsVisible()

        // listen for the selected channel to update, refocus on the item and scroll the list to that position
        channelManager.getAndObserveSelectedChannel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { optionalChannel -> onSelectedChannelChanged(optionalChannel) })
            .also { channelObserverDisposables.add(it) }

        // handle opening channels
        channelManager.observeOpenedChannel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { onOpenedChannelChanged(it) })
            .also { channelObserverDisposables.add(it) }

        emergencyManager.addEmergencyListener(this)

        // When the cellular off-hook preference is set, mute state is redrawn once on resume
        // instead of waiting for a mute callback.
        if (preferences.getCellularOffHook()) {
            adapter.onChannelMuteStateUpdate()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the subscriptions before the selection is reset means the null selection set
        // next does not reach onSelectedChannelChanged.
        channelObserverDisposables.clear()
        channelManager.setSelectedChannel(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        waveDataConnectionManager.removeListener(this)
        // Detaching the adapter lets the RecyclerView drop its reference to it when the view is
        // torn down.
        requireView().findViewById<RecyclerView>(R.id.home_groups_recycler_view).adapter = null
        channelManager.removeMuteListener(this)
        channelManager.removeChannelSpeakersListener(this)
        channelManager.removeChannelsActivatedListener(this)
        emergencyManager.removeEmergencyListener(this)
        sessionManager.removeListener(this)
    }

    private fun setupRecyclerView() {
        // The grid has 8 columns and an item's span depends on its position: position 0 takes 7
        // columns and position 1 takes 1, so each even/odd pair fills one row of 7 + 1 = 8.
        val gridLayoutManager = GridLayoutManager(activity, 8, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = 7.takeIf { position % 2 == 0 } ?: 1
            }
        }

        requireView().findViewById<RecyclerView>(R.id.home_groups_recycler_view).run {
            layoutManager = gridLayoutManager

            // The sorted channels are copied into a new mutable list, so the adapter owns a list
            // separate from the manager's.
            val activatedChannels = channelManager.getActivatedChannelsSorted().toMutableList()
            val mutedString = this@FragmentHomeGroups.resources.getString(R.string.accessibility_muted)
            val unmutedString = this@FragmentHomeGroups.resources.getString(R.string.accessibility_unmuted)
            this@FragmentHomeGroups.adapter = AdapterHomeGroups(activatedChannels, channelManager, dataController, emergencyManager, preferences, mutedString, unmutedString)
            this@FragmentHomeGroups.adapter.setHasStableIds(true)

            adapter = this@FragmentHomeGroups.adapter
            itemAnimator = null
        }
    }

    /**
     * Only visibility changes on sign-in; the rows themselves update through the activation and
     * mute callbacks.
     */
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        setRecyclerViewVisibility()
    }

    override fun onRestoringSession() {
        // Both the adapter and the views are touched, so the work is posted to the UI thread
        // instead of running on the caller's thread.
        HandlerUtils.runOnUiThread {
            adapter.onDisconnect()
            setRecyclerViewVisibility()
        }
    }

    override fun onSigningOut() {
        HandlerUtils.runOnUiThread { adapter.onDisconnect() }
    }

    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        adapter.onEmergency(channelID)
    }

    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        // Expiry goes through the same adapter call as a new emergency, so the adapter decides how
        // the row for that channel looks.
        adapter.onEmergency(channelID)
    }

    private fun onOpenedChannelChanged(optionalChannel: Optional<Channel>) {
        if (optionalChannel.isPresent) {
            // If no group in dataController matches the opened channel's id, nothing is launched.
            dataController.getGroupByIdentifier(optionalChannel.get().channelId())?.let { group ->
                FragmentEventGroup().apply {
                    arguments = Bundle().apply {
                        // The event screen reads these flags from its arguments: a group rather
                        // than an endpoint, and the feed rather than the map.
                        putBoolean("group or endpoint", true)
                        putParcelable("group_parcel_key", group)
                        putBoolean("feed or map", false)
                    }
                }.also {
                    activityHome.launchFragment(it, "EVENT_GROUP", true)
                }
            }
        }
    }

    /**
     * Runs on the main thread via observeOn in onResume, so it can touch the adapter and the
     * RecyclerView directly.
     */
    private fun onSelectedChannelChanged(optionalChannel: Optional<Channel>) {

        // find the id of the group which has been selected
        val selectedGroupId = if (optionalChannel.isPresent) {
            optionalChannel.get().channelId()
        } else {
            // With no selection, a ChannelId built from FOCUS_NONE (-1) is passed on, so the
            // adapter still gets an id to focus and look up.
            ChannelId.create(FOCUS_NONE)
        }

        // refocus on the item
        adapter.setFocusedGroupId(selectedGroupId)

        // scroll on the recyclerView
        adapter.getChannelViewHolderPositionForChannelId(selectedGroupId)
            .takeIf { it != INVALID_POSITION }
            ?.let {
                // Scrolls only when the adapter reports a position other than INVALID_POSITION
                // (-1); otherwise the list stays where it is.
                requireView().findViewById<RecyclerView>(R.id.home_groups_recycler_view).scrollToPosition(it)
            }
    }

    override fun onChannelMuteStateUpdate(mutedChannels: List<ChannelId>, unmutedChannels: List<ChannelId>) {
        adapter.onChannelMuteStateUpdate(mutedChannels)
    }

    override fun onChannelSpeakersUpdate(channelsWithSpeakers: Set<ChannelId>) {
        adapter.onChannelSpeakersUpdate(channelsWithSpeakers)
    }

    override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>, deactivatedChannels: List<Channel>) {
        // Deactivations are applied before activations, and visibility is then recomputed because
        // the list may have become empty or non-empty.
        adapter.onChannelsDeactivated(deactivatedChannels)
        adapter.onChannelsActivated(activatedChannels)
        setRecyclerViewVisibility()
    }

    /**
     * Manages visibility groups tab contents.  Shows/Hides Recycler View or Empty State depending on whether
     * any channels are activated and the session is signed in.
     */
    private fun setRecyclerViewVisibility() {
        // These calls can come from session callbacks, so the whole update is skipped when the
        // fragment is not added.
        if (isAdded) {
            val isChannelListEmpty = channelManager.getActivatedChannels().isEmpty()

            // The empty state and the list are set from the same two conditions, so exactly one of
            // them is shown. For example, with three activated channels and a state that is not
            // SignedIn, the empty state is VISIBLE and the list is GONE.
            val noConnectionVisibility = if (isChannelListEmpty || sessionManager.getState() !is SignedIn) {
                View.VISIBLE
            } else {
                View.GONE
            }
            requireView().findViewById<TextView>(R.id.home_groups_empty_state).visibility = noConnectionVisibility

            requireView().findViewById<RecyclerView>(R.id.home_groups_recycler_view).visibility =
                    if (!isChannelListEmpty && sessionManager.getState() is SignedIn) View.VISIBLE else View.GONE
        }
    }

    override fun onConnectionCallback(type: Int) {
        // A callback type of 1 rebinds every row, and any other type is ignored.
        if (type == 1) adapter.notifyDataSetChanged()
    }

    companion object {

        private const val TAB_NAME = "Groups"

        /**
         * Only referenced from outside this fragment, so they are public.
         */
        const val TYPE_CHANNEL = 0
        const val TYPE_MUTE = 1

        const val FOCUS_NONE = -1
        const val INVALID_POSITION = -1

        /**
         * Stores the pager position under "EXTRA_PAGER_POSITION" in the arguments.
         */
        fun newInstance(positionInPager: Int) = FragmentHomeGroups().apply {
            arguments = Bundle().apply { putInt("EXTRA_PAGER_POSITION", positionInPager) }
        }
    }
}
