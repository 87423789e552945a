package com.zalvidor.wave512.mapping

import com.zalvidor.wave512.common.coroutines.DefaultDispatcherProvider
import com.zalvidor.wave512.common.coroutines.DispatcherProvider
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager

import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Presenter for communication between the WAVEMap or the group conversation.
 *
 * @property component FragmentWAVEMapComponent that handles injection for this presenter
 * and has build all the dependencies needed
 * for the WAVEMapPresenter using the standard dependency tree.
 *
 * @property dispatchers DispatcherProvider Used for main-safe dispatching of coroutines.
 */
@Suppress("unused")
open class FragmentWAVEMapPresenter(
    component: FragmentWAVEMapComponent,
    private val dispatchers: DispatcherProvider = DefaultDispatcherProvider
) : FragmentWAVEMapContract.Presenter,
    WSDKDataController.OnEndpointFilterProcessedListener,
    WSDKDataController.OnChannelActivityProcessedListener,
    EmergencyManager.EmergencyListener {

    @Inject
    lateinit var dataController: WSDKDataController
    @Inject
    lateinit var endpointFilterManager: WSDKEndpointFilterManager
    @Inject
    lateinit var pttManager: PTTManager
    @Inject
    lateinit var emergencyManager: EmergencyManager

    // True if we're viewing a conversation(i.e. a group), False if viewing a call
    protected var isGroup: Boolean = false
    var username: String? = null
    private var view: FragmentWAVEMapContract.View? = null

    /**
     *  For scheduling tasks to occur for future.
     *  Mainly for updating map marker icons if they haven't updated within the timeout.
     */
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    // Markers currently on the screen
    val waveMapMarkers: MutableMap<String, WAVEMapMarkerImpl> = Collections
        .synchronizedMap(HashMap<String, WAVEMapMarkerImpl>())

    /**
     * Stays SPC (call mode) until setView supplies a group.
     */
    var groupId: ChannelId = ChannelId.SPC()

    init {
        // Injection happens here, so the lateinit fields are set before setView or any callback
        // can use them.
        component.inject(this)
    }

    /**
     * The view can be in a threaded environment and set to null. This
     * method avoids the need to create local variable each time we access it.
     *
     * @return A nullable view of FragmentWAVEMapContract.View. Returns null if
     * the view was set to null.
     */
    open fun getView(): FragmentWAVEMapContract.View? {
        return view
    }

    /**
     *  Set the view that this FragmentWAVEMapContract.Presenter uses
     *  interface for communication to the view.
     *
     *  @param view - FragmentWAVEMapContract.View to set
     */
    open fun setView(view: FragmentWAVEMapContract.View?) {
        this.view = view
    }

    /**
     * Set the view for an activity context
     *
     * @param view      interface the presenter can use to communicate to the UI. Expected to implement MVP
     * @param groupId   The ChannelId the fragment is viewing, or SPC if in a call
     * @param username  The other party's username in a call
     */
    override fun setView(view: FragmentWAVEMapContract.View, groupId: ChannelId, username: String?) {
        setView(view)
        // SPC is the sentinel for a call, so any other channel means group mode.
        isGroup = ChannelId.SPC() != groupId
        this.groupId = groupId
        this.username = username
        dataController.addEndpointFilterProcessedListener(this)
        dataController.addChannelActivityProcessedListener(this)

        emergencyManager.addEmergencyListener(this)
    }

    /**
     * For driving logic when the map fragment is ready
     */
    override fun onMapReady() {
        // Add self map marker to the map
        dataController.getSelfEndpoint()?.let { selfEndpoint ->
            addOrUpdateMapMarker(selfEndpoint)
        }

        if (!isGroup) {
            // If we're viewing a call, look up all endpoints by the username and add the markers
            val callPartnerEndpoints = dataController.getEndpointsByUsername(username)
            // These go through the location handler, so partners without a location do not get a
            // marker.
            callPartnerEndpoints.forEach { endpoint ->
                onDataControllerLocationChanged(endpoint)
            }
        }

        // Restores the PTT indicator if PTT was already pressed before the map became ready.
        if (pttManager.pttState != PTTManager.PTTState.NotPressed) {
            getView()?.processPTT(true)
        }
    }

    //region - Location and Markers
    override fun onDataControllerLocationChanged(endpoint: WSDKEndpoint) {
        // In a call only self and the partner (matched by username) get markers. In a group every
        // endpoint does.
        if (isGroup || endpoint.isSelf() || username == endpoint.username) {
            if (endpoint.location != null) {
                addOrUpdateMapMarker(endpoint)
            } else {
                // An endpoint that lost its location has its marker removed instead of left stale.
                endpoint.identifier?.let { removeMapMarkersForEndpointID(it) }
            }
            getView()?.setupMapButtons()
        }
    }

    override fun onEndpointFilterProcessed(endpoints: ArrayList<WSDKEndpoint>) {
        // Remove endpoints that are not in filtered list, iff we are viewing a group
        if (isGroup) {
            val filteredIdentifiers = endpoints.map { it.identifier }.toHashSet()
            // Iterating a Collections.synchronizedMap needs a manual lock on the map itself.
            // Without it, a concurrent put or remove can throw ConcurrentModificationException.
            synchronized(waveMapMarkers) {
                val iterator = waveMapMarkers.iterator()
                while (iterator.hasNext() ) {
                    val (endpointId, mapMarker) = iterator.next()
                    // Self markers are never dropped by a filter, only markers whose IDs are
                    // missing from the processed list.
                    if ( endpointId !in filteredIdentifiers && !mapMarker.isSelf ) {
                        iterator.remove()
                        mapMarker.cancelTimeoutScheduledFuture()
                        getView()?.removeMapMarkersForEndpointID(endpointId, true)
                    }
                }
            }
        }

        // Update remaining markers
        endpoints.forEach { endpoint ->
            addOrUpdateMapMarker( endpoint )
        }
    }
    //endregion

    //region - Map Marker Handling
    fun addOrUpdateMapMarker(endpoint: WSDKEndpoint) {
        // Each call gets a new scope on the main dispatcher, so marker state and view calls happen
        // on main. Location is read when the coroutine runs, which may be after the caller
        // returns.
        CoroutineScope(dispatchers.main).launch {
            val location = endpoint.location
            val endpointId = endpoint.identifier
            if (endpointId.isNullOrEmpty() || location == null) return@launch

            // Update the existing map marker, if it exists, or create a new map marker if not
            val waveMapMarker = getWAVEMapMarkerForEndpointID(endpointId)
            val view = getView()
            // If the marker is in the map but not on the map view, or there is no view, it is
            // rebuilt. For example, after the view's markers were cleared the entry is recreated
            // and redrawn.
            if (waveMapMarker != null && view != null && view.isMapMarkerAdded(waveMapMarker.endpointId)) {
                // If `true`, old location info is being replaced with newer location info
                if (waveMapMarker.latitude != location.latitude() || waveMapMarker.longitude != location.longitude() || waveMapMarker.time != location.time()) {
                    updateMapMarker(waveMapMarker, location.latitude(), location.longitude(), location.time())
                }
            } else {
                createNewMapMarker(endpoint)
            }
        }
    }

    suspend fun createNewMapMarker(endpoint: WSDKEndpoint) {
        // To create a map marker, the WSDKEndpoint MUST have a valid location
        val location = endpoint.location ?: return
        val endpointId = endpoint.identifier ?: return

        // Add map marker to the map, if the endpoint ID is valid
        val marker = WAVEMapMarkerImpl(
            endpointId = endpointId,
            title = endpoint.getDisplayName(),
            latitude = location.latitude(),
            longitude = location.longitude(),
            currentTime = location.time(),
            isSelf = endpoint.isSelf()
        )

        // This overwrites any existing entry for the same endpoint ID and cancels its pending timeout.
        waveMapMarkers.put(endpointId, marker)?.cancelTimeoutScheduledFuture()
        scheduleTimeoutForMarker(marker)

        val view = getView()
        if (view != null) {
            val currentMarkerResId = marker.currentMarkerResId
            val isSelf = marker.isSelf
            val isSpeaking = (isGroup && dataController.isEndpointSpeakingOnGroup(
                endpointId,
                groupId
            ))
            val isTimeout = marker.isTimedOut

            view.createNewMapMarker(
                marker.endpointId,
                marker.title,
                marker.latitude,
                marker.longitude,
                currentMarkerResId,
                isSelf,
                isSpeaking,
                isTimeout
            )
        }
    }

    fun updateMapMarker(marker: WAVEMapMarkerImpl, latitude: Double, longitude: Double, time: Long) {
        marker.setLocation(latitude, longitude, time)
        scheduleTimeoutForMarker(marker)

        getView()?.moveMarker(marker.endpointId, latitude, longitude)

        // The self marker never changes icon and never gets a timeout task.
        if (!marker.isSelf) {
            getView()?.let { view ->
                val currentMarkerResId = marker.currentMarkerResId
                val isSpeaking = (isGroup && dataController.isEndpointSpeakingOnGroup(marker.endpointId, groupId))
                view.updateMapMarkerIconIfNeeded(marker.endpointId, currentMarkerResId, isSpeaking, marker.isTimedOut)
            }
        }
    }

    fun removeMapMarkersForEndpointID(endpointId: String) {
        val mapMarker = waveMapMarkers.remove(endpointId)
        mapMarker?.cancelTimeoutScheduledFuture()
        getView()?.removeMapMarkersForEndpointID(endpointId, true)
    }

    override fun onEndpointSpeakingUpdated(endpoint: WSDKEndpoint, groupId: ChannelId, isSpeaking: Boolean) {
        val endpointId = endpoint.identifier
        // Speaking events from other groups, or about self, leave icons unchanged.
        if (!endpointId.isNullOrEmpty() && !endpoint.isSelf() && groupId == this.groupId) {
            getWAVEMapMarkerForEndpointID( endpointId )?.let { mapMarker ->
                getView()?.updateMapMarkerIconIfNeeded(
                    mapMarker.endpointId,
                    mapMarker.currentMarkerResId,
                    isSpeaking,
                    mapMarker.isTimedOut
                )
            }
        }
    }

    override fun onEndpointGone(endpoint: WSDKEndpoint, groupId: ChannelId) {
        endpoint.identifier?.let {
            // Only departures from the group being viewed remove a marker.
            if (it.isNotEmpty() && groupId == this.groupId) {
                removeMapMarkersForEndpointID(it)
            }
        }
    }
    //endregion

    //region - Timeout Processes
    /**
     * When a marker has not received a position update within the timeout window,
     * that marker's icon is updated, letting the viewer know that
     * this Endpoint may no longer be transmitting a location.
     *
     * This sub-routine assigns and schedules an icon update task
     * even if a timeout task already exists because the location
     * update has changed.
     *
     *
     * @param marker Marker whose timeout future is being assigned
     */
    fun scheduleTimeoutForMarker(marker: WAVEMapMarkerImpl) {
        if (!marker.isSelf) {
            val endpointId = marker.endpointId
            // Remaining time is measured from the fix's own timestamp, not from when it arrived.
            // For example, a fix already 20,000 ms old leaves TIMEOUT_MILLIS − 20,000 ms. A fix
            // older than TIMEOUT_MILLIS gives zero or less, so no task is scheduled.
            val timeoutTimeLeftMillis =
                WAVEMapMarker.TIMEOUT_MILLIS - (System.currentTimeMillis() - marker.time)

            // Scheduling on a shut-down executor throws RejectedExecutionException. After
            // shutdownScheduledExecutorService() this method does nothing, and an already-stale
            // fix gets no task.
            if (timeoutTimeLeftMillis > 0 && !scheduler.isShutdown) {
                val future: ScheduledFuture<*> = scheduler.schedule(Runnable {
                    // This runs on the scheduler thread, not main. The marker is fetched again by
                    // ID, so a marker removed in the meantime is skipped, and one replaced under
                    // the same ID is updated instead.
                    getWAVEMapMarkerForEndpointID(endpointId)?.let { mapMarker ->
                        mapMarker.cancelTimeoutScheduledFuture()

                        getView()?.let { view ->
                            val currentMarkerResId = mapMarker.currentMarkerResId
                            val isSpeaking =
                                isGroup && dataController.isEndpointSpeakingOnGroup(
                                    endpointId,
                                    groupId
                                )

                            view.updateMapMarkerIconIfNeeded(
                                mapMarker.endpointId,
                                currentMarkerResId,
                                isSpeaking,
                                mapMarker.isTimedOut
                            )
                        }
                    }
                }, timeoutTimeLeftMillis + TimeUnit.SECONDS.toMillis(1), TimeUnit.MILLISECONDS)

                marker.setTimeoutScheduledFuture(future)
            }
        }
    }

    fun cancelAllMapMarkerTimeoutHandles() {
        synchronized(waveMapMarkers) {
            waveMapMarkers.forEach { marker ->
                marker.value.cancelTimeoutScheduledFuture()
            }
        }
    }

    /**
     * Pending futures are cancelled before shutdown so no icon update fires afterwards. The
     * executor cannot be restarted, so timeouts stop for this presenter's lifetime.
     */
    fun shutdownScheduledExecutorService() {
        cancelAllMapMarkerTimeoutHandles()
        scheduler.shutdown()
    }
    //endregion

    override fun onDestroy() {
        dataController.removeEndpointFilterProcessedListener(this)
        dataController.removeChannelActivityProcessedListener(this)

        shutdownScheduledExecutorService()
        emergencyManager.removeEmergencyListener(this)
    }

    override fun onDisconnect() {
        clearMarkersOffMap()
    }

    override fun onBackgrounded() {
        clearMarkersOffMap()
    }

    /**
     * Order: the view is cleared first, then futures are cancelled, then the map is emptied. The
     * self marker is re-added asynchronously on main.
     */
    fun clearMarkersOffMap() {
        getView()?.clearMarkersOffMap()
        cancelAllMapMarkerTimeoutHandles()
        waveMapMarkers.clear()

        // Re-add self for resume
        dataController.getSelfEndpoint()?.let { selfEndpoint ->
            addOrUpdateMapMarker(selfEndpoint)
        }
    }

    override fun setNewResIdForEndpointId(endpointId: String, newResId: Int) {
        // Does nothing if no marker exists for the ID.
        getWAVEMapMarkerForEndpointID( endpointId )?.currentMarkerResId = newResId
    }

    override fun getSpeakingWAVEMapMarker(speakingResId: Int, oldSpeakingResId: Int): WAVEMapMarkerImpl? {
        // Returns the first match in HashMap iteration order, which is unspecified when several
        // markers match.
        return waveMapMarkers.values.firstOrNull { it.currentMarkerResId == speakingResId || it.currentMarkerResId == oldSpeakingResId }
    }

    override fun getWAVEMapMarkerForEndpointID( endpointId: String ): WAVEMapMarkerImpl? {
        return waveMapMarkers[endpointId]
    }

    override fun createAndSendGroupMapFilter(groupId: ChannelId){
        endpointFilterManager.createAndSendGroupMapFilter(groupId)
        getView()?.enableMapButtons()
    }

    protected fun createAndSendGroupMapFilter(groupId: ChannelId, centerLat: Double, centerLong: Double, latitudeOffset: Double, longitudeOffset: Double) {
        endpointFilterManager.createAndSendGroupMapFilter(groupId, centerLat, centerLong, latitudeOffset, longitudeOffset)
        getView()?.enableMapButtons()
    }

    override fun clearAndDeleteFilters(addressBook: Boolean, members: Boolean, map: Boolean, spc: Boolean) {
        endpointFilterManager.clearAndDeleteFilters(addressBook, members, map, spc)
        getView()?.enableMapButtons()
    }

    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        updateMapMarker(endpoint)
    }

    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        updateMapMarker(endpoint)
    }

    /**
     * Refreshes only the icon of an existing non-self marker. It never creates or moves one.
     */
    private fun updateMapMarker(endpoint: WSDKEndpoint) {
        val endpointId = endpoint.identifier
        if (endpointId != null && !endpoint.isSelf()) {
            getWAVEMapMarkerForEndpointID(endpointId)?.let { mapMarker ->
                getView()?.let { view ->
                    val currentMarkerResId = mapMarker.currentMarkerResId
                    val isSpeaking =
                        isGroup && dataController.isEndpointSpeakingOnGroup(mapMarker.endpointId, groupId)

                    view.updateMapMarkerIconIfNeeded(
                        mapMarker.endpointId,
                        currentMarkerResId,
                        isSpeaking,
                        mapMarker.isTimedOut
                    )
                }
            }
        }
    }
}
