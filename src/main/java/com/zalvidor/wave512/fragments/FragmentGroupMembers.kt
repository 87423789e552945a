/*
 * Shows the members of one group as a list, reading the group from the fragment arguments and the
 * member endpoints from the data controller. Lifecycle callbacks run in a set order: onAttach
 * injects dependencies, onCreateView resets endpoint filters and map preferences, onViewCreated
 * binds the adapter, and onResume sends member filters and loads data. Updates arrive as handler
 * messages and as channel activation callbacks. These either reload the list, refresh banners or
 * close the screen. While resumed, a self-reposting runnable redraws the list when the next
 * endpoint location is due to become stale.
 */
package com.zalvidor.wave512.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.adapters.AdapterGroupMembers
import com.zalvidor.wave512.interfaces.WAVEToolbarContainer
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import com.zalvidor.wave512.views.BannerManager
import java.util.Date
import javax.inject.Inject

/**
 * Group members fragment must take a complete WSDKGroupModel object as its input arg
 */
class FragmentGroupMembers : androidx.fragment.app.Fragment(), WAVEToolbarContainer, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener {
    /**
     * Set from the required parcelable argument in setupFragment, so any access before
     * onViewCreated throws an uninitialized-property error.
     */
    private lateinit var group: WSDKGroupModel

    /**
     * The adapter is given this same list, so loadData changes it in place with clear and addAll,
     * and click positions index straight into it.
     */
    private val data = java.util.ArrayList<WSDKEndpoint>()
    private lateinit var adapter: AdapterGroupMembers

    // Injections
    @Inject lateinit var bannerManager: BannerManager
    @Inject lateinit var dataController: WSDKDataController
    @Inject lateinit var session: WaveSessionController
    @Inject lateinit var preferences: WSDKPreferences
    @Inject lateinit var endpointFilterManager: WSDKEndpointFilterManager
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var sessionManager: SessionManager
    @Inject lateinit var pttManager: PTTManager
    @Inject lateinit var channelManager: ChannelManager

    /**
     * Targets this fragment, so posted messages arrive in handleMessage; refreshMapPin is also
     * scheduled on it.
     */
    private val handler: WtcWeakReferenceHandler = WtcWeakReferenceHandler(this, "FragmentGroupMembers")
    private lateinit var activityHome: ActivityHome

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // The host must be an ActivityHome or the cast throws; injection happens here, so every
        // injected field is set before onCreate.
        activityHome = requireActivity() as ActivityHome
        (activityHome.application as ApplicationWave).component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is given the session and this handler; onDestroyView later detaches the
        // handler from the session.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs each time the view is recreated, so filters and map preferences start from the same
        // state on every return to this screen.
        endpointFilterManager.clearAndDeleteFilters(false, false, false, true)
        loadDefaultEndpointMapPreferences()
        return inflater.inflate(R.layout.fragment_group_members, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no arguments; group must be set here because setupToolbar
        // reads group.name below.
        setupFragment(arguments!!)

        val loader = requireView().findViewById<ProgressBar>(R.id.loading_indicator)
        // The first time, data is still empty and the spinner shows until loadData runs in
        // onResume.
        loader.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

        adapter = AdapterGroupMembers(activityHome, data, this)
        val listView: ListView = view.findViewById(R.id.members_list)
        listView.adapter = adapter
        listView.onItemClickListener = clickListener

        setupToolbar()
        setHasOptionsMenu(true)
        // Sends a programmatic button release and clears the opened channel when this screen's
        // view is created.
        pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
        channelManager.setOpenedChannel(null)
    }

    override fun onResume() {
        super.onResume()
        val bannerHolder = requireView().findViewById<LinearLayout>(R.id.banner_holder)
        bannerManager.setTargetView(bannerHolder)
        bannerManager.handle(group, group.identifier)
        // Member filters are created on each resume and deleted again in onPause, so they exist
        // only while the screen is in front.
        endpointFilterManager.createAndSendMembersFilters(group.identifier)

        // Three outcomes: the screen is left if the group has no known channel or too many
        // endpoints; otherwise data is loaded and the refresh loop starts.
        if (group.identifier == ChannelManager.INVALID_CHANNEL_ID
                || channelManager.getChannel(group.identifier) == null) {
            // Leave this page if the group has no known channel
            activityHome.onBackPressed()
        } else if (group.endpointCountExceedsServerLimit()) {
            activityHome.onBackPressed()
        } else {
            analyticsManager.sendGroupMembersVisible()
            // Re-reads group from the arguments before loading, so the identifier used by loadData
            // matches the argument bundle.
            setupFragment(arguments!!)
            loadData()

            // Starts the refresh loop; the first delay comes from the endpoint location times.
            handler.postDelayed(refreshMapPin, nextLocationRefreshTime)
        }
    }

    override fun onStart() {
        super.onStart()
        // Added on every start but removed only in onDestroyView.
        channelManager.addChannelsActivatedListener(this)
    }

    override fun onPause() {
        super.onPause()
        endpointFilterManager.clearAndDeleteAllFilters()
        // Without this, refreshMapPin would keep reposting itself while the fragment is paused.
        handler.removeCallbacks(refreshMapPin)
        bannerManager.clear(requireView().findViewById(R.id.banner_holder))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        channelManager.removeChannelsActivatedListener(this)
        // Undoes the session attachment made through the lifecycle observer in onCreate.
        session.detach(handler)
    }

    private fun setupFragment(bundle: Bundle) {
        this.group = bundle.getParcelable("group_parcel_key")!!
    }

    override fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_debug).visibility = if (preferences.debugEnabled) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.toolbar_title).text = group.name
        requireView().findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { activityHome.popBackStack(null, false) }
    }

    private fun loadDefaultEndpointMapPreferences() {
        preferences.setEndpointFindMeMapButtonChecked(false)
        preferences.setEndpointFindTeamMapButtonChecked(true)
        preferences.setLastEndpointMapCameraLocation(null)
    }

    private fun loadData() {
        data.clear()
        // Looks the group up again by identifier. If it is missing or has no actionable endpoints,
        // data stays empty and the spinner stays visible.
        val groupModel = dataController.getGroupByIdentifier(group.identifier)
        if (groupModel != null) {
            val endpoints = groupModel.actionableEndpoints
            if (!endpoints.isEmpty()) {
                data.addAll(endpoints)
            }
        }

        val loader = requireView().findViewById<ProgressBar>(R.id.loading_indicator)
        loader.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * Reposts itself after each redraw, so the list is redrawn every time a location may have
     * turned stale, from onResume until onPause.
     */
    private val refreshMapPin = object : Runnable {
        override fun run() {
            adapter.notifyDataSetChanged()
            handler.postDelayed(this, nextLocationRefreshTime)
        }
    }

    /**
     * Returns the delay in ms until the earliest fresh location goes stale, capped at
     * LOCATION_STALE_TIME. For example, with a stale time of 60000 and a location stamped 20000 ms
     * ago, minTime becomes now + 40000, so the delay is 40000.
     */
    private val nextLocationRefreshTime: Long get() {
        val now = Date().time
        var minTime = now + WSDKLocationManager.LOCATION_STALE_TIME
        // Locks the endpoint map while iterating.
        synchronized(group.endpoints) {
            for ((_, endpointEntry) in group.endpoints) {
                val location = endpointEntry.location
                if (location != null) {
                    val timestamp = location.time()

                    // Only locations still fresh can lower minTime; stale or missing ones leave
                    // the full stale-time delay.
                    if (System.currentTimeMillis() - location.time() < WSDKLocationManager.LOCATION_STALE_TIME) {
                        minTime = minTime.coerceAtMost(timestamp + WSDKLocationManager.LOCATION_STALE_TIME)
                    }
                }
            }
        }
        // Falls back to a full stale-time delay if minTime lies in the past.
        if (minTime < now) {
            minTime = now + WSDKLocationManager.LOCATION_STALE_TIME
        }
        return minTime - now
    }

    fun launchFragmentEventForEndpoint(endpoint: WSDKEndpoint, openMapImmediately: Boolean) {
        // Filters are deleted before navigating, as onPause also does.
        endpointFilterManager.clearAndDeleteAllFilters()
        val endpointEventFragment = FragmentEventEndpoint()
        endpointEventFragment.arguments = Utils.createEndpointEventDataBundle(endpoint, openMapImmediately)
        activityHome.launchFragment(endpointEventFragment, "EVENT_ENDPOINT", true)
    }

    /*--------------------------------- LISTENERS -------------------------------------------------*/
    private val clickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
        val item = data[i]
        // Usernames are compared ignoring case; tapping your own entry only logs.
        if (!item.username.equals(sessionManager.getUsername(), ignoreCase = true)) {
            Log.i("Group member clicked: " + item.getName())
            launchFragmentEventForEndpoint(item, false)
        } else {
            Log.i("Self clicked: " + item.username)
        }
    }

    /*------------------------------------- HANDLER STUFF -----------------------------------------*/
    override fun handleMessage(msg: android.os.Message) {
        // Message codes not listed here are ignored.
        when (msg.what) {
            449, 450 -> bannerManager.handle(group, group.identifier)
            115, 907, 908, 915 -> loadData()
            621 -> {
                val countChanged = msg.obj as WtcpEndpointCountChanged
                Log.d("Messages.ENDPOINT_FILTER_COUNT_CHANGED - $countChanged")
                // Only an over-limit count closes the screen; other count changes are only logged.
                if (countChanged.endpointCountExceedsServerLimit()) {
                    // close this fragment if there are too many endpoints
                    group.setExtendedBehavior(true)
                    activityHome.onBackPressed()
                }
            }
            624, 625 -> {
                Log.d("Messages.ENDPOINT_FILTER_SET_SUB_ERROR_FILTER")
                // mark the group and close this fragment
                group.setExtendedBehavior(true)
                activityHome.onBackPressed()
            }
        }
    }

    /*------------------------------------- LISTENERS --------------------------------------------*/

    override fun onChannelActivationStateUpdate(activatedChannels: List<Channel>,
                                                deactivatedChannels: List<Channel>) {
        for (channel in deactivatedChannels) {
            // Stops after the first match, so the back press happens at most once per callback.
            if (channel.channelId() == group.identifier) {
                activityHome.onBackPressed()
                break
            }
        }
    }

    companion object {
        const val FRAGMENT_TAG = "MEMBERS"
    }
}
