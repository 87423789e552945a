/*
 * Defines the shared base for the home screen's list pages: it wires one ListView to an adapter
 * chosen by the concrete subclass type and keeps that list in step with session, emergency and
 * channel-activity events. Dependencies are injected in onAttach, so everything later relies on
 * that running first. The subclass supplies a mutable backing list (getEventList) that the adapter
 * is built over and a fresh snapshot (getEvents). initializeDataList copies the snapshot into the
 * backing list and notifies the adapter. Session sign-in, session restore and emergencies all
 * funnel into that same reload, while lighter updates only call notifyDataSetChanged.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.adapters.AdapterContacts
import com.zalvidor.wave512.adapters.AdapterMessages
import com.zalvidor.wave512.adapters.AdapterRecents
import com.zalvidor.wave512.adapters.AdapterType
import com.zalvidor.wave512.adapters.WAVEArrayAdapter
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.WaveSessionControllerAttacher

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Acts as its own item-click, emergency, channel-activity and session listener. Item clicks reach
 * it through onViewCreated. Emergency and session callbacks are registered only between onResume
 * and onPause.
 */
abstract class FragmentHomeListParent : Fragment(),
    AdapterView.OnItemClickListener,
    EmergencyManager.EmergencyListener,
    WSDKDataController.OnChannelActivityProcessedListener,
    SessionManager.SessionManagerListener {
    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var endpointFilterManager: WSDKEndpointFilterManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var waveNotificationManager: WaveNotificationManager

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var router: MessageRouter

    protected lateinit var activityHome: ActivityHome
    protected lateinit var adapter: WAVEArrayAdapter
    protected lateinit var handler: WtcWeakReferenceHandler
    private var backgroundDisposable: Disposable? = null
    /**
     * Reads the pager slot from the fragment arguments. With no arguments it yields -1. With
     * arguments but no EXTRA_PAGER_POSITION key, Bundle.getInt returns 0, so the -1 fallback only
     * covers the null-arguments case.
     */
    private val position: Int
        get() {
            if (arguments != null) {
                return arguments?.getInt(EXTRA_PAGER_POSITION) ?: -1
            }
            return -1
        }

    /**
     * Open so subclasses can extend it. For message codes 449 and 450 it only redraws when the
     * adapter is of type GROUPS. Every other code is ignored here.
     */
    open fun handleMessage(msg: Message) {
        when (msg.what) {
            449, 450 ->
                if (adapter.type == AdapterType.GROUPS) {
                    adapter.notifyDataSetChanged()
                }
        }
    }

    // ==========================================================================
    // Android lifecycle
    // ==========================================================================
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an ActivityHome, or this cast throws. Injection must happen here,
        // before onCreate reads session.
        activityHome = requireActivity() as ActivityHome
        (activityHome.application as ApplicationWave).component.inject(this)
        // This separate listener does nothing except reload the list when a session is being
        // restored. It is distinct from the fragment itself, which handles onSignedIn.
        val managerListener: SessionManager.SessionManagerListener =
            object : SessionManager.SessionManagerListener {
                override fun onSigningIn() {
                }

                override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                }

                override fun onSigningOut() {
                }

                override fun onSignedOut(
                    signOutReason: SignOutReason,
                    administrativeContact: String?,
                    deviceId: String?
                ) {
                }

                override fun onRestoringSession() {
                    initializeDataList()
                }
            }
        // Ties the restore listener to the started state: it is added in onStart and removed in
        // onStop. The fragment therefore does not reload while stopped.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Log.d("On Start")
                sessionManager.addListener(managerListener)
            }

            override fun onStop(owner: LifecycleOwner) {
                sessionManager.removeListener(managerListener)
                Log.d("OnStop")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handler is lateinit and read here, so it must already be assigned when onCreate runs.
        // Otherwise Kotlin throws UninitializedPropertyAccessException.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* enable alphabetical scrollbar for contacts fragment */
        val contactsFrag = this is FragmentHomeContacts
        val listview: ListView = requireView().findViewById(R.id.home_listview)
        listview.isFastScrollEnabled = contactsFrag
        listview.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(
                view: AbsListView,
                scrollState: Int
            ) {
                activityHome.processScrollStateChanged(scrollState)
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })

        /* assign adapter */if (this is FragmentHomeMessages) {
            // The ListView's id is changed from home_listview to a per-page id. Any later lookup
            // by R.id.home_listview would then fail, which is why the rest of this method keeps
            // using the listview reference found above. Only the messages, contacts and recents
            // subclasses get an adapter assigned here.
            val listView = requireView().findViewById<ListView>(R.id.home_listview)
            listView.id = R.id.unseenp2p_listview
            adapter = AdapterMessages(activityHome, getEventList()).also {
                requireView().findViewById<TextView>(R.id.fragmenthome_empty_state).apply {
                    text = getString(R.string.recent_private_messages_empty_state)
                }
            }
        } else if (contactsFrag) {
            val listView = requireView().findViewById<ListView>(R.id.home_listview)
            listView.id = R.id.contacts_listview
            adapter = AdapterContacts(activityHome, getEventList()).also {
                requireView().findViewById<TextView>(R.id.fragmenthome_empty_state).apply {
                    text = getString(R.string.contacts_empty_state)
                }
            }
        } else if (this is FragmentHomeRecent) {
            val listView = requireView().findViewById<ListView>(R.id.home_listview)
            listView.id = R.id.recents_listview
            adapter = AdapterRecents(
                activityHome,
                getEventList()
            )
        }

        /* check for and schedule initial data population */if (session.isConnected) {
            // If the session is already connected, the list is filled right away. Otherwise the
            // first fill waits for onSignedIn or a session restore.
            initializeDataList()
        }

        /* set event list listener */
        listview.onItemClickListener = this

        /* empty view for the list */
        listview
            .emptyView = requireView().findViewById(R.id.fragmenthome_empty_state)

        /* assign adapter */
        listview.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Only the page at FragmentHome.pagerPositionRecent clears notifications when it resumes.
        // Because a missing key reads as position 0, a page whose arguments lack the key will
        // match if pagerPositionRecent is 0.
        if (position == FragmentHome.pagerPositionRecent) {
            waveNotificationManager.removeAllWaveEventNotifications()
        }

        // Registered in onResume and removed in onPause, so these callbacks only arrive while the
        // page is resumed.
        sessionManager.addListener(this)
        emergencyManager.addEmergencyListener(this)
    }

    override fun onPause() {
        super.onPause()
        backgroundDisposable?.takeIf { !it.isDisposed }?.dispose()
        emergencyManager.removeEmergencyListener(this)
        sessionManager.removeListener(this)
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        // The reload is posted through HandlerUtils.runOnUiThread because it mutates the adapter's
        // list and notifies it, which Android expects on the main thread.
        HandlerUtils.runOnUiThread {
            initializeDataList()
        }
    }

    /**
     * Rebuilds the list in place rather than replacing it, so the adapter keeps the same list
     * reference. For example, if the backing list holds 5 items and getEvents returns 3, the list
     * ends up with exactly those 3 and the adapter redraws once.
     */
    protected fun initializeDataList() {
        getEventList().clear()
        getEventList().addAll(getEvents())
        adapter.notifyDataSetChanged()
    }

    override fun onEmergency(
        channelID: ChannelId,
        endpoint: WSDKEndpoint,
        startedByPTT: Boolean
    ) {
        // A new emergency changes content, so the GROUPS and RECENTS pages fully reload. Other
        // adapter types ignore it.
        when (adapter.type) {
            AdapterType.GROUPS, AdapterType.RECENTS -> initializeDataList()
            else -> {}
        }
    }

    override fun onEmergencyExpired(
        channelID: ChannelId,
        endpoint: WSDKEndpoint
    ) {
        // An expiry only changes how existing rows look, so the GROUPS page just redraws without
        // refetching.
        if (adapter.type == AdapterType.GROUPS) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onEndpointSpeakingUpdated(
        endpoint: WSDKEndpoint,
        groupId: ChannelId,
        isSpeaking: Boolean
    ) {
        // Speaking changes redraw every page except contacts.
        if (this !is FragmentHomeContacts) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onEndpointGone(
        endpoint: WSDKEndpoint,
        groupId: ChannelId
    ) = Unit

    /**
     * Must return the same mutable list instance on every call, since the adapter is built over it
     * and initializeDataList clears and refills it.
     */
    protected abstract fun getEventList(): ArrayList<Any>
    /**
     * Returns the current data to copy into the backing list. An empty result leaves the list
     * empty, and the empty-state text then shows.
     */
    protected abstract fun getEvents(): List<Any>
    abstract fun getName(): String
    companion object {
        const val SETTINGS_FRAGMENT_KEY = "settings_fragment_key"
        const val FRAGMENT_SETTINGS_ABOUT = "fragment_settings_about"
        const val FRAGMENT_SETTINGS_APPLICATION = "fragment_settings_application"
        const val EXTRA_TYPE = "group or endpoint"
        const val EXTRA_TEXTING = "group texting"
        const val EXTRA_ID = "endpoint id"
        const val EXTRA_NAME = "endpoint display name"
        const val EXTRA_USERNAME = "endpoint username"
        const val EXTRA_LOCATION = "endpoint location extra"
        const val EXTRA_PHONE = "endpoint phone number"
        const val EXTRA_USER_TYPE = "endpoint user type"
        const val EXTRA_LANDING_MAP = "feed or map"
        const val EXTRA_EMERGENCY_SELECT = "emergency_select"
        /**
         * Bundle key read by position to find this page's pager slot.
         */
        const val EXTRA_PAGER_POSITION = "EXTRA_PAGER_POSITION"
    }
}
