/*
 * Shows a list of activity events for one group or one endpoint, chosen from the fragment
 * arguments. onAttach injects dependencies and resolves the renderable. onViewCreated builds the
 * adapter over the shared events list, wires up the list view and subscribes to router
 * channel-activity messages. Handler messages, router events, emergencies and onResume all refresh
 * through loadData, which refills events in place. The list follows new items while the user sits
 * idle at the bottom, and stops following once they scroll.
 */
package com.zalvidor.wave512.fragments

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.adapters.AdapterFeed
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.model.WSDKRenderable
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

class FragmentFeed : Fragment(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    EmergencyManager.EmergencyListener {
    /**
     * Messages posted here arrive in handleMessage. onCreate hands this handler to the session
     * through a lifecycle observer.
     */
    private val handler = WtcWeakReferenceHandler(this, "FragmentFeed")
    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var router: MessageRouter

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var waveNotificationManager: WaveNotificationManager

    private var bundle: Bundle? = null
    private var adapter: AdapterFeed? = null
    private var renderable: WSDKRenderable? = null
    private var isGroup: Boolean = false
    /**
     * Cleared in onDestroyView, so no router event reaches loadData after the view is gone.
     * clear() disposes the subscriptions but keeps the container reusable, so a recreated view can
     * subscribe again.
     */
    private val routerDisposables = CompositeDisposable()
    /**
     * This is the same list instance given to AdapterFeed. loadData therefore mutates it rather
     * than replacing it, so the adapter keeps seeing current data.
     */
    private val events = CopyOnWriteArrayList<WSDKEventModel>()
    /**
     * Holds the last state from onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE.
     */
    private var feedScrollState = 0

    /**
     * Looks the view up on every access. view!! throws before onCreateView and after
     * onDestroyView, which is why the posted callbacks check view first.
     */
    private val feedListview: ListView
        get() = view!!.findViewById(R.id.feed_listview)

    private val emptyState: TextView
        get() = view!!.findViewById(R.id.empty_state)

    /**
     * What 447 triggers is an unconditional reload. For 906 the reload is skipped only when obj is
     * a non-null, non-renderable value; the object is not compared with this fragment's
     * renderable.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            447 -> loadData()
            906 ->
                if (msg.obj == null || msg.obj is WSDKRenderable) {
                    loadData()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on session having been injected in onAttach, which Android runs before onCreate.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as? ApplicationWave)?.component?.inject(this)
        // The fragment requires arguments; without them this line throws.
        bundle = arguments!!
        setupFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        adapter = AdapterFeed(requireActivity(), events)
        setupListView()
        // Both subscriptions ignore the payload and just reload. observeOn moves delivery to the
        // main thread because loadData touches the adapter. Errors reach an empty consumer and end
        // the stream without notice.
        routerDisposables.add(
            router.register(ChannelActivityUnsolicited::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> loadData() }, {})
        )
        routerDisposables.add(
            router.register(ChannelActivityResponse::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> loadData() }, {})
        )
    }

    override fun onResume() {
        super.onResume()
        if (isGroup)
            // Groups are reported by identifier value. Endpoints are reported by the username
            // argument, and the call is skipped when that argument is absent.
            waveNotificationManager.onGroupSelected((renderable as WSDKGroupModel?)!!.identifier.value())
        else {
            val endpointUsername: String? = bundle!!.getString("endpoint username")
            if (endpointUsername != null) {
                waveNotificationManager.onEndpointSelected(endpointUsername)
            }
        }
        loadData()
        adapter!!.notifyDataSetChanged()
        // Paired with removal in onPause, so emergencies only trigger reloads while the fragment
        // is resumed.
        addEmergencyListener()
    }

    override fun onPause() {
        super.onPause()
        removeEmergencyListener()
    }

    override fun onDestroyView() {
        routerDisposables.clear()
        super.onDestroyView()
    }


    private fun setupFragment() {
        isGroup = bundle!!.getBoolean("group or endpoint")
        if (isGroup) {
            // The parcelled group is replaced by the data controller's copy when the lookup finds
            // one; otherwise the parcel version is kept.
            renderable = bundle!!.getParcelable<Parcelable>("group_parcel_key")!! as WSDKRenderable
            val groupFromDataController = dataController.getGroupByIdentifier((renderable as WSDKGroupModel).identifier)
            renderable = groupFromDataController ?: renderable
        } else {
            val displayName = bundle!!.getString("endpoint display name") ?: ""
            val username = bundle!!.getString("endpoint username")
            val phoneNumber = bundle!!.getString("endpoint phone number")
            val endpointFromDataController= dataController.createEndpointByUsername(username)
            // When the data controller returns null, a fallback endpoint is built from the
            // arguments. It uses an empty display name if none was given, default flags and
            // UserType.UNKNOWN.
            renderable = endpointFromDataController ?:
            WSDKEndpoint(null, displayName, phoneNumber,
                username, null, null,
                EndpointFlags.builder().build(),
                null, UserType.UNKNOWN)
        }
    }

    private fun addEmergencyListener() {
        emergencyManager.addEmergencyListener(this)
    }

    private fun removeEmergencyListener() {
        emergencyManager.removeEmergencyListener(this)
    }



    private fun loadData() {
        // Events are refetched for the current renderable on every call. The list is cleared and
        // then refilled before the adapter is notified.
        val event = dataController.getEvents(renderable!!)
        events.clear()
        events.addAll(event)
        adapter!!.notifyDataSetChanged()
    }

    private fun setupListView() {
        feedListview.adapter = adapter
        emptyState.setText(
            if (isGroup)
                R.string.no_activity_for_this_group_in_your_current_session
            else
                R.string.no_activity_for_this_person_in_your_current_session
        )
        // ListView shows this text instead of the list whenever the adapter is empty.
        feedListview.emptyView = emptyState

        feedListview.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Utils.hideSoftInput(requireActivity(), view)
                }
                feedScrollState = scrollState
                // Any scroll-state change disables following, so items that arrive while the user
                // reads do not pull the list down.
                feedListview.transcriptMode = ListView.TRANSCRIPT_MODE_DISABLED
            }

            override fun onScroll(view: AbsListView,
                                  firstVisibleItem: Int,
                                  visibleItemCount: Int,
                                  totalItemCount: Int) {
                // Following resumes only when the last row is visible and scrolling is idle. For
                // example, with firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20, the
                // sum 15 + 5 equals 20, so ALWAYS_SCROLL is set again.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                    && feedScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    view.transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
            }
        })

        feedListview.transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        // Posting defers the jump until the list has laid out its rows, so count reflects the
        // adapter.
        feedListview.post{
            if (view != null) {
                //Set list view to scroll to bottom when its mechanics gets it around to doing so.
                feedListview.setSelection(feedListview.count - 1)
            }
        }
    }

    fun scrollListToBottom() {
        // The 100 ms delay lets pending adapter updates land before the jump. The view check
        // avoids touching a destroyed view.
        feedListview.postDelayed({
            if (view != null) {
                feedListview.setSelection(feedListview.count - 1)
            }
        }, 100)

    }

    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        // Any emergency reloads the feed, whatever channel or endpoint it concerns.
        loadData()
    }

    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
    }

    companion object {

        /**
         * Tag string callers can use to find this fragment in a fragment manager.
         */
        const val FRAGMENT_TAG = "FEED"
    }
}
