/*
 * Shows endpoint markers on an ArcGIS map inside a fragment. Loading runs as a chain: a portal
 * loads, its runtime license is checked, then a portal item loads, then the map, with each step
 * started from the previous step's load-status listener. Only the map's LOADED event reveals the
 * map buttons and calls the presenter. After that the presenter drives marker creation, moves,
 * icon changes and removals, which keep graphicMap, identifierMap, the graphics overlay and the
 * multipoint builder in step, so camera fitting and tap lookup agree. A callout follows the
 * current speaker unless the user has tapped a marker. Camera extents are saved to preferences as
 * WGS84 JSON and, for groups, sent to the presenter as screen bounds after gestures.
 */
package com.zalvidor.wave512.mapping.esri

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment
import com.esri.arcgisruntime.ArcGISRuntimeException
import com.esri.arcgisruntime.LicenseStatus
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.MultipointBuilder
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.io.JsonEmbeddedException
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Callout
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.portal.Portal
import com.esri.arcgisruntime.portal.PortalItem
import com.esri.arcgisruntime.security.UserCredential
import com.esri.arcgisruntime.symbology.Symbol
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentPermissionDialog
import com.zalvidor.wave512.mapping.EP_FILTER_DELAY
import com.zalvidor.wave512.mapping.FragmentWAVEMapView
import com.zalvidor.wave512.mapping.WAVEMapMarkerImpl
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.Utils
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the map view contract for the presenter and receives root-layout changes and
 * push-to-talk state changes. Most view and ArcGIS references are nullable because they exist only
 * between onCreateView and onDestroyView.
 */
class FragmentESRIMapView : FragmentWAVEMapView(), FragmentESRIMapContract.View, WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ActivityHome.OnRootLayoutUpdatedListener, PTTManager.PTTStateListener {
    /**
     * Injected
     */
    @Inject
    lateinit var permissionHelper: PermissionHelper
    /**
     * Supplies the marker symbols. onCalloutHidden compares symbols by identity, so it depends on
     * getting back the same symbol instance for the same drawable id.
     */
    @Inject
    lateinit var pictureMarkerSymbolProvider: PictureMarkerSymbolProvider

    /**
     * Variables
     */
    private val graphicMap: ConcurrentHashMap<String, Graphic> = ConcurrentHashMap()
    /**
     * Reverse of graphicMap, which maps endpoint id to Graphic: this maps each marker Graphic back
     * to its endpoint id. Tap handling and onCalloutHidden use it to find an endpoint from a
     * graphic. Both maps, the overlay and the point builder are changed together by
     * addGraphicToMarkerOverlayAndData and removeMapMarkersForEndpointID.
     */
    @JvmField
    /* default */ val identifierMap: ConcurrentHashMap<Graphic, String> = ConcurrentHashMap()
    /**
     * Single overlay that holds every marker graphic. It is attached to the map view once the map
     * loads and is the only overlay searched on tap.
     */
    private val markersOverlay: GraphicsOverlay = GraphicsOverlay()
    /**
     * Collects one WGS84 point per marker so showTeam can take the extent of all markers. Every
     * add, move and remove of a marker graphic mirrors its point here.
     */
    private val multipointBuilder: MultipointBuilder = MultipointBuilder(SpatialReferences.getWgs84())

    /**
     * Components
     */
    private var arcGISMapLoadStatusChangedListener: LoadStatusChangedListener? = null
    /**
     * The three load listeners are stored so onDestroyView can detach each one from its loadable
     * before cancelling it.
     */
    private var portalLoadStatusChangedListener: LoadStatusChangedListener? = null
    private var portalItemLoadStatusChangedListener: LoadStatusChangedListener? = null

    /**
     * Last visible area, projected to WGS84 by saveMapLocationPreferences.
     * onUserMovementEndedRunnable sends it to the presenter as screen bounds.
     */
    private var lastSavedEnvelope: Envelope? = null

    /**
     * Map view components
     */
    private var mapViewTouchListener: MapViewTouchListener? = null
    /**
     * Loadables of the portal, item and map chain. Each is replaced when the chain restarts, and
     * cancelled and cleared in onDestroyView.
     */
    private var arcGISMap: ArcGISMap? = null
    private var portal: Portal? = null
    private var portalItem: PortalItem? = null
    /**
     * Callout layout inflated without a parent. It becomes the callout content only once the map
     * has loaded.
     */
    private var contentViewForCallout: View? = null
    private var mapView: MapView? = null
    private var progressBar: ProgressBar? = null
    private var errorText: TextView? = null
    private var longLoadText: TextView? = null

    /**
     * Callout
     */
    private var calloutTitle: TextView? = null
    private var calloutSubtitle: TextView? = null
    private var callout: Callout? = null
    /**
     * Marker the user tapped to open the callout. While it is set, speaker changes do not move the
     * callout away from it.
     */
    private var currentUserSelectedGraphic: Graphic? = null
    /**
     * Graphic the callout is currently attached to, or null when none is shown. moveMarker and the
     * icon updates use it to keep the callout on the right graphic.
     */
    @JvmField
    /* default */ var calloutGraphic: Graphic? = null

    /**
     * Pause/Resume processing
     */
    private var wasArcGISConnectionStopped: Boolean = false

    /**
     * Endpoint filter
     */
    private var shouldSetEndpointFilter: Boolean = false

    override fun onAttach(context: Context) {
        // The activityHome check makes injection and presenter creation happen only on the first
        // attach, so a re-attach keeps the same presenter.
        if (activityHome == null) { //check to ensure component wasn't already injected
            activityHome = activity as ActivityHome?
            val component = DaggerFragmentESRIMapComponent.builder()
                    .applicationComponent((context.applicationContext as ApplicationWave).component)
                    .build()
            // Fills the @Inject fields; this runs before the presenter is built and before
            // super.onAttach.
            component.inject(this)
            presenter = FragmentESRIMapPresenter(component, serverConfigurationInfoManager.arcGISPortalURI)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The presenter gets this view before any loading starts, since the load listeners call
        // back into it through onMapReady.
        presenter.setView(this, groupId, arguments?.getString("endpoint username"))
        rootView = inflater.inflate(R.layout.fragment_esri_map, container, false)
        // View components must exist before startLoadingArcGIS, because its error and progress
        // handling writes to them.
        initializeViewComponents(rootView!!, inflater)
        startLoadingArcGIS()

        // Asks for fine location at most once, as recorded by the preference set right after the
        // dialog is shown. isAdded guards the use of childFragmentManager.
        if (isAdded && !permissionHelper.isFineLocationPermissionGranted() && !preferences.isAccessFineLocationPermissionForMapsRequested) {
            FragmentPermissionDialog.newInstance(R.string.permission_access_fine_location_request_maps, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                    .show(childFragmentManager, "ACCESS_FINE_LOCATION")
            preferences.setAccessFineLocationPermissionForMapsRequested()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Restarts the whole chain from the portal when onPause cancelled a load. A map that had
        // fully loaded is not reloaded.
        if (wasArcGISConnectionStopped) {
            wasArcGISConnectionStopped = false
            startLoadingArcGIS()
        }
        // Re-sends the group filter that onPause flagged, and clears the flag so it is sent once
        // per resume.
        if (isGroup && shouldSetEndpointFilter) {
            shouldSetEndpointFilter = false
            sendGroupFilter()
        }
    }

    override fun onPause() {
        super.onPause()
        // True only if some load was in progress and got cancelled.
        wasArcGISConnectionStopped = shutdownPortalConnections()
        if (isGroup) {
            // Groups always re-send their filter on the next resume.
            shouldSetEndpointFilter = true
        }
        presenter.onBackgrounded()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isGroup) {
            // Group maps clear their filters when the fragment is destroyed.
            presenter.clearAndDeleteFilters(false, false, true, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Each listener is removed before its load is cancelled, so no status event caused by the
        // cancel reaches handlers that touch views being torn down.
        portal?.removeLoadStatusChangedListener(portalLoadStatusChangedListener)
        portal?.cancelLoad()
        portal = null

        portalItem?.removeLoadStatusChangedListener(portalItemLoadStatusChangedListener)
        portalItem?.cancelLoad()
        portalItem = null

        arcGISMap?.removeLoadStatusChangedListener(arcGISMapLoadStatusChangedListener)
        arcGISMap?.cancelLoad()
        arcGISMap = null

        // Empties both maps, the overlay and the point builder, so a new view starts with no
        // markers.
        clearMarkersOffMap()

        // Drops a pending slow-network notice so it does not run after the views are released.
        handler.removeCallbacks(slowConnectionRunnable)
        errorText = null
        longLoadText = null
        progressBar = null

        calloutTitle = null
        calloutSubtitle = null
        callout = null

        // Releases the map view's resources. The reference is cleared right after, so later calls
        // skip the disposed view.
        mapView?.dispose()
        mapView = null

        contentViewForCallout = null
        currentUserSelectedGraphic = null
        calloutGraphic = null
    }

    /**
     * Cancels whichever ArcGIS load is in progress. Returns true if a load was cancelled.
     */
    private fun shutdownPortalConnections(): Boolean {
        // Checks the stages in chain order (portal, item, map) and cancels only the first one
        // found loading. Each stage is created only after the previous one has loaded, so the
        // first LOADING stage found is the one in progress.
        if (portal?.loadStatus == LoadStatus.LOADING) {
            portal?.cancelLoad()
            return true
        }
        if (portalItem?.loadStatus == LoadStatus.LOADING) {
            portalItem?.cancelLoad()
            return true
        }
        if (arcGISMap?.loadStatus == LoadStatus.LOADING) {
            arcGISMap?.cancelLoad()
            return true
        }
        return false
    }

    private fun initializeViewComponents(view: View, inflater: LayoutInflater) {
        // Inflated with a null parent because the callout hosts it, not the fragment layout.
        contentViewForCallout = inflater.inflate(R.layout.fragment_esri_map_callout, null)
        progressBar = view.findViewById(R.id.arcgis_progressbar)
        mapView = view.findViewById(R.id.arcgis_map)
        callout = mapView?.callout
        errorText = view.findViewById(R.id.arcgis_error_text)
        longLoadText = view.findViewById(R.id.arcgis_long_loading_text)
        findTeam = view.findViewById(R.id.find_team)
        findTeam?.setOnClickListener {
            // Reads the stored state for this map type (channel or endpoint) rather than the
            // button's checked state, because the click has already toggled the button.
            val isFindTeamUnchecked = if (isGroup) !preferences.isChannelFindTeamMapButtonChecked else !preferences.isEndpointFindTeamMapButtonChecked
            if (isFindTeamUnchecked) {
                findMe?.isChecked = false
                findTeam?.isChecked = true
                if (isGroup) {
                    // Switching a group map to team mode re-sends the group filter.
                    sendGroupFilter()
                }
                if (findMe?.isChecked == true) {
                    setMapButtonsChecked(findMeChecked = false, findTeamChecked = findTeam?.isChecked ?: false)
                }
                // Moves the camera for the newly chosen mode, then stores the choice.
                adjustCameraAsNeeded()
                setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = true)
            } else {
                // Clicking a button that is already active would toggle it off; forcing it back on
                // keeps that mode selected.
                findTeam?.isChecked = true
            }
        }
        findMe = view.findViewById(R.id.find_me)
        findMe?.setOnClickListener {
            val isFindMeUnchecked = if (isGroup) !preferences.isChannelFindMeMapButtonChecked else !preferences.isEndpointFindMeMapButtonChecked
            if (isFindMeUnchecked) {
                findTeam?.isChecked = false
                findMe?.isChecked = true
                // Find me needs the device's own location. Without it, the buttons are reset
                // through setupMapButtons and the camera is left alone.
                if (dataController.getSelfEndpoint()?.location != null) {
                    if (findTeam?.isChecked == true) {
                        setMapButtonsChecked(findMeChecked = findMe?.isChecked ?: false, findTeamChecked = false)
                    }
                    if (findMe?.isChecked == true) {
                        adjustCameraAsNeeded()
                    }
                    setPreferencesButtonsChecked(findMeChecked = true, findTeamChecked = false)
                } else {
                    setupMapButtons()
                }
            } else {
                // Same rule as find team: a click on the active mode keeps it checked.
                findMe?.isChecked = true
            }
        }
    }

    override fun removeMapMarkersForEndpointID(endpointID: String, isEndpointRemoved: Boolean) {
        // Unknown ids are ignored, since only a graphic found in graphicMap triggers the cleanup.
        val graphic = graphicMap.remove(endpointID)
        if (graphic != null) {
            // The camera adjustment is debounced: any pending run is cancelled and a new one is
            // posted 100 ms later, so a burst of marker changes moves the camera once.
            handler.removeCallbacks(adjustCameraAsNeededRunnable)
            //when an endpoint is removed and they are the current callout user, hide the Callout
            if (isEndpointRemoved && graphic == calloutGraphic) {
                mapViewTouchListener?.hideCallout()
            }
            markersOverlay.graphics.remove(graphic)
            // Keeps the extent used by showTeam from including the removed marker.
            multipointBuilder.points.remove(graphic.geometry as Point)
            identifierMap.remove(graphic)
            handler.postDelayed(adjustCameraAsNeededRunnable, 100)
        }
    }

    override fun isMapMarkerAdded(endpointID: String): Boolean = graphicMap.containsKey(endpointID)

    override fun moveMarker(endpointId: String, latitude: Double, longitude: Double) {
        // Updates the existing graphic in place, so both maps stay valid; only the point builder
        // swaps the old point for the new one. Unknown ids are ignored.
        val graphic = graphicMap[endpointId]
        if (graphic != null) {
            handler.removeCallbacks(adjustCameraAsNeededRunnable)
            multipointBuilder.points.remove(graphic.geometry as Point)
            // createPoint takes longitude first, because x comes before y.
            val geometry  = createPoint(longitude, latitude)
            graphic.geometry = geometry
            multipointBuilder.points.add(graphic.geometry as Point)
            handler.postDelayed(adjustCameraAsNeededRunnable, 100)

            activityHome?.let {
                // Only the graphic that owns the callout drags it along. The callout is changed
                // only on the UI thread.
                if (graphic == calloutGraphic) {
                    it.runOnUiThread {
                        callout?.location = graphic.computeCalloutLocation(geometry, mapView)
                    }
                }
            }
        }
    }

    override fun clearMarkersOffMap() {
        graphicMap.clear()
        identifierMap.clear()
        // Clears the overlay only when it holds graphics; the three collections around it are
        // always emptied.
        if (markersOverlay.graphics.size > 0) {
            markersOverlay.graphics.removeAll(markersOverlay.graphics)
        }
        multipointBuilder.points.clear()
    }

    override suspend fun createNewMapMarker(endpointId: String, title: String, latitude: Double, longitude: Double,
                                            currentResId: Int, isSelf: Boolean, isSpeaking: Boolean, isTimedOut: Boolean) {
        // A marker is added only when the icon computed from the endpoint state differs from
        // currentResId. Example: for a speaking, non-emergency endpoint whose currentResId already
        // equals the computed icon, nothing is added.
        val isEmergency = isEndpointEmergency(endpointId)
        Log.i("createNewMapMarker(identifier=$endpointId, title=$title, lat=$latitude, long=$longitude, resId=${Utils.getMapDrawableLog(currentResId)}, " +
                "isSelf=$isSelf, isSpeaking=$isSpeaking, isTimedOut=$isTimedOut, isEmergency=$isEmergency)")
        val newResId = getDrawableResIdForEndpointState(isSelf, isSpeaking, isTimedOut, isEmergency)
        Log.i("newResId=${Utils.getMapDrawableLog(newResId)}")
        if (newResId != currentResId) {
            handler.removeCallbacks(adjustCameraAsNeededRunnable)
            // The presenter records the new icon id first, so later calls compare against it.
            presenter.setNewResIdForEndpointId(endpointId, newResId)
            val pictureMarkerSymbol = pictureMarkerSymbolProvider.getPictureMarkerSymbolForDrawableId(newResId)
            val graphic = addGraphicToMarkerOverlayAndData(endpointId, createPoint(longitude, latitude), pictureMarkerSymbol, null)
            handler.postDelayed(adjustCameraAsNeededRunnable, 100)
            // A new speaking endpoint opens the callout only when no callout is showing.
            if (isSpeaking && calloutGraphic == null) {
                setMapMarkerToShowCallout(graphic, endpointId)
            }
        }
    }

    override fun updateMapMarkerIconIfNeeded(endpointId: String, currentResId: Int, isSpeaking: Boolean, isTimedOut: Boolean) {
        // Replaces a marker's graphic to swap its icon. The old graphic is removed without hiding
        // the callout, and a new one with the same point and the new symbol is added. isSelf is
        // passed as false, so only speaking, timed-out and emergency state choose the icon.
        val graphic = graphicMap[endpointId]
        if (graphic != null) {
            Log.i("updateMapMarkerIconIfNeeded(..): graphic != null")
            val newResId = getDrawableResIdForEndpointState(false, isSpeaking, isTimedOut, isEndpointEmergency(endpointId))
            if (newResId != currentResId) {
                Log.i("updateMapMarkerIconIfNeeded(..): newResId != currentResId")
                presenter.setNewResIdForEndpointId(endpointId, newResId)
                val pictureMarkerSymbol = pictureMarkerSymbolProvider.getPictureMarkerSymbolForDrawableId(newResId)
                // Passing false keeps removeMapMarkersForEndpointID from hiding the callout. The
                // cases below decide whether it moves or hides.
                removeMapMarkersForEndpointID(endpointId, false)
                val newGraphic = addGraphicToMarkerOverlayAndData(endpointId,graphic.geometry as Point, pictureMarkerSymbol, graphic)
                // The callout logic runs only after the map has loaded, because callout content is
                // assigned in loadArcGISMapComponents.
                if (activityHome != null && callout?.content != null) {
                    // The when below takes the first true case. Example: the callout sits on
                    // speaker A without a tap, and B starts speaking. calloutGraphic is A, not B's
                    // old graphic, and nothing is user-selected, so the callout moves to B. Had
                    // the user tapped A, no case would match and the callout would stay on A.
                    val calloutGraphicNull = calloutGraphic == null
                    // Compares against the old graphic, because calloutGraphic still refers to it
                    // until it is reassigned below.
                    val calloutGraphicSame = calloutGraphic != null && calloutGraphic == graphic
                    val userSelectedGraphicNull = calloutGraphic != null && currentUserSelectedGraphic == null
                    if (isSpeaking) {
                        when {
                            calloutGraphicNull -> {
                                Log.i("updateMapMarkerIconIfNeeded(): No Callout is shown currently, show Callout")
                                setMapMarkerToShowCallout(newGraphic, endpointId)
                            }
                            calloutGraphicSame -> {
                                Log.i("updateMapMarkerIconIfNeeded(): Callout is already shown, move Callout location")
                                // Points the callout owner at the replacement graphic so later
                                // comparisons match it.
                                calloutGraphic = newGraphic
                                val newLocation = newGraphic.computeCalloutLocation(newGraphic.geometry as Point, mapView)
                                activityHome?.runOnUiThread {
                                    callout?.location = newLocation
                                }
                            }
                            userSelectedGraphicNull -> {
                                Log.i("updateMapMarkerIconIfNeeded(): New speaker, show Callout for this user since no user selection is made")
                                setMapMarkerToShowCallout(newGraphic, endpointId)
                            }
                        }
                    } else {
                        // Hides only an automatically shown callout on this endpoint. A callout
                        // the user selected stays after its speaker stops.
                        val hideCallout = calloutGraphic != null && calloutGraphic == graphic && currentUserSelectedGraphic == null
                        if (mapViewTouchListener != null && hideCallout) {
                            Log.i("updateMapMarkerIconIfNeeded(): Same speaker, stopped speaking, hide Callout")
                            mapViewTouchListener?.hideCallout()
                            // Looks for another current speaker to show the callout for.
                            onCalloutHidden()
                        } else Log.i("updateMapMarkerIconIfNeeded(): Different speaker or selected speaker stopped speaking, do not hide Callout")
                    }
                }
            }
        }
    }

    /**
     * Called after the Callout is hidden in order to check if another speaker can be shown
     */
    /* default */ fun onCalloutHidden() {
        // Only group maps look for another speaker, and only when the group reports speakers.
        if (isGroup) {
            val group = dataController.getGroupByIdentifier(groupId)
            if (group != null && group.areSpeakersInGroup()) {
                Log.i("updateMapMarkerIconIfNeeded(): Another speaker available, attempt show their Callout")
                val pictureMarkerSymbol = pictureMarkerSymbolProvider.getPictureMarkerSymbolForDrawableId(R.drawable.ic_map_speaking)
                val oldPictureMarkerSymbol = pictureMarkerSymbolProvider.getPictureMarkerSymbolForDrawableId(R.drawable.ic_map_speaking_old)
                // A speaker is found when its symbol is the same instance as one of the two
                // speaking icons. firstOrNull takes whichever such graphic the map iterates to
                // first.
                val speaker = graphicMap.values.firstOrNull { it.symbol === pictureMarkerSymbol || it.symbol === oldPictureMarkerSymbol }
                if (speaker != null) {
                    identifierMap[speaker]?.let { speakingId ->
                        setMapMarkerToShowCallout(speaker, speakingId)
                    }
                }
            }
        }
    }

    /**
     * Posted ARCGIS_TIMEOUT_DELAY_MILLIS (10 000 ms) after a LOADING status. If a failure or the
     * map's LOADED event does not remove it first, it shows the long-load text with the spinner
     * and reports a slow network.
     */
    private val slowConnectionRunnable: Runnable = Runnable {
        errorText?.text = ""
        errorText?.visibility = View.VISIBLE
        progressBar?.visibility = View.VISIBLE
        longLoadText?.visibility = View.VISIBLE
        analyticsManager.sendESRIError(AnalyticsManager.ESRIError.SlowNetwork)
    }

    private fun startLoadingArcGIS() {
        // Starts or restarts the chain at the portal. It needs a URI the presenter reports as
        // valid, plus both the portal URI and the item id, and the URI must be secure. Otherwise
        // the matching error is shown, the spinner is hidden and the error is reported.
        val portalUri = (presenter as FragmentESRIMapPresenter).arcGISPortal
        val portalItemIdString = (presenter as FragmentESRIMapPresenter).arcGISPortalItemId

        if ((presenter as FragmentESRIMapPresenter).isArcGISURIValid && portalUri != null && portalItemIdString != null) {
            if ((presenter as FragmentESRIMapPresenter).isArcGISURISecure)
                loadPortal(portalUri, portalItemIdString)
            else {
                errorText?.setText(R.string.arcgis_error_insecure_connection)
                progressBar?.visibility = View.GONE
                errorText?.visibility = View.VISIBLE
                analyticsManager.sendESRIError(AnalyticsManager.ESRIError.InsecureConnection)
            }
        } else {
            errorText?.setText (R.string.arcgis_error_malformed_url)
            progressBar?.visibility = View.GONE
            errorText?.visibility = View.VISIBLE
            analyticsManager.sendESRIError(AnalyticsManager.ESRIError.MalformedURL)
        }
    }

    private fun loadPortal(portalUri: String, portalItemIdString: String) {
        Log.d("Loading ESRI portal: $portalUri, $portalItemIdString")

        // The new portal requires login and uses the stored username and password as its
        // credential. It replaces any previous portal reference.
        val newPortal = Portal(portalUri, true)
        portal = newPortal
        newPortal.credential = UserCredential(preferences.username, preferences.password)
        portalLoadStatusChangedListener = LoadStatusChangedListener { portalLoadStatusEvent ->
            val currentLoadStatus = portalLoadStatusEvent.newLoadStatus
            // The portal is not the map, so its LOADED event leaves the spinner up. Only loading
            // and failure change the views here.
            processLoadStatus(currentLoadStatus, isArcGISMapLoadListener = false)
            when (currentLoadStatus) {
                LoadStatus.NOT_LOADED,
                LoadStatus.LOADING -> {}
                LoadStatus.LOADED -> {
                    // The runtime license comes from the portal's own license info. The chain
                    // continues to the item only when the license is VALID.
                    val licenseResult = ArcGISRuntimeEnvironment.setLicense(newPortal.portalInfo.licenseInfo)
                    if (licenseResult.licenseStatus == LicenseStatus.VALID) loadPortalItem(newPortal, portalItemIdString)
                    else showInvalidLicenceError()
                }
                LoadStatus.FAILED_TO_LOAD -> processArcGISFailureToLoad(newPortal.loadError)
                else -> processArcGISFailureToLoad(null)
            }
        }
        newPortal.addLoadStatusChangedListener(portalLoadStatusChangedListener)
        newPortal.loadAsync()
    }

    /* default */ fun showInvalidLicenceError() {
        // Ends loading with the invalid-license message, and cancels the slow-network notice
        // because loading stops here.
        Log.d("Invalid ESRI licence")
        handler.removeCallbacks(slowConnectionRunnable)
        errorText?.setText(R.string.arcgis_error_invalid_license)
        errorText?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        longLoadText?.visibility = View.GONE
        analyticsManager.sendESRIError(AnalyticsManager.ESRIError.InvalidPortalLicense)
    }

    /* default */ fun loadPortalItem(portal: Portal, portalItemIdString: String) {
        // Creates the item from the loaded portal. Its listener carries the chain on to the map.
        portalItem = PortalItem(portal, portalItemIdString)
        portalItemLoadStatusChangedListener = LoadStatusChangedListener { portalItemLoadStatusEvent ->
            val currentLoadStatus = portalItemLoadStatusEvent.newLoadStatus
            processLoadStatus(currentLoadStatus, isArcGISMapLoadListener = false)
            when (currentLoadStatus) {
                LoadStatus.NOT_LOADED,
                LoadStatus.LOADING -> {}
                LoadStatus.LOADED -> portalItem?.let {
                    // An item with no modified date leaves the stored date untouched.
                    if (it.modified != null) {
                        val modifiedMillis = it.modified?.timeInMillis ?: 0L
                        // Example: with a stored 1000 and a modified time of 2000, the buttons
                        // return to find team and this map type's saved camera is cleared. A
                        // stored 0 only records the new time.
                        if (preferences.esriPortalItemModifiedDate != 0L && preferences.esriPortalItemModifiedDate != modifiedMillis) {
                            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = true)
                            if (isGroup) preferences.setLastChannelMapCameraLocation(null)
                            else preferences.setLastEndpointMapCameraLocation(null)
                        }
                        preferences.esriPortalItemModifiedDate = modifiedMillis
                    }
                    // Continues to the map even when the item has no modified date.
                    loadArcGISMap(it)
                }
                LoadStatus.FAILED_TO_LOAD -> processArcGISFailureToLoad(portalItem?.loadError)
                else -> processArcGISFailureToLoad(null)
            }
        }
        portalItem?.addLoadStatusChangedListener(portalItemLoadStatusChangedListener)
        portalItem?.loadAsync()
    }

    private fun loadArcGISMap(portalItem: PortalItem) {
        arcGISMap = ArcGISMap(portalItem)
        // The saved camera for this map type, if any, becomes the map's first viewpoint. The
        // modified-date check above may already have cleared it.
        val envelope: Envelope? = if (isGroup) {
            val json = preferences.lastChannelMapCameraLocation
            parseJSONESRIEnvelopeString(json)
        } else {
            val json = preferences.lastEndpointMapCameraLocation
            parseJSONESRIEnvelopeString(json)
        }
        if (envelope != null) {
            arcGISMap?.initialViewpoint = Viewpoint(envelope)
        }
        arcGISMapLoadStatusChangedListener = LoadStatusChangedListener { it ->
            val currentLoadStatus = it.newLoadStatus
            // Only this listener passes true, so only the map's LOADED event hides the spinner and
            // shows the buttons.
            processLoadStatus(currentLoadStatus, isArcGISMapLoadListener = true)
            when (currentLoadStatus) {
                LoadStatus.NOT_LOADED,
                LoadStatus.LOADING -> {}
                LoadStatus.LOADED -> {
                    loadArcGISMapComponents()
                    if (!preferenceProvider.locationSharingEnabled.value) {
                        locationManager.startLocationUpdates()
                    }
                    // The presenter hears that the map is ready only after the map components and
                    // overlay are attached.
                    presenter.onMapReady()
                    setupMapButtons()
                    // The group filter is sent now only while resumed; otherwise onResume sends it
                    // once onPause has flagged it.
                    if (isGroup && isResumed) {
                        sendGroupFilter()
                    }
                }
                LoadStatus.FAILED_TO_LOAD -> processArcGISFailureToLoad(arcGISMap?.loadError)
                else -> processArcGISFailureToLoad(null)
            }
        }
        arcGISMap?.addLoadStatusChangedListener(arcGISMapLoadStatusChangedListener)
        arcGISMap?.loadAsync()
    }

    private fun loadArcGISMapComponents() {
        // Attaches the loaded map to the view, then wires the callout content and its title and
        // subtitle views.
        mapView?.map = arcGISMap
        contentViewForCallout?.let {
            callout?.content = it
            calloutTitle = it.findViewById(R.id.callout_title)
            calloutSubtitle = it.findViewById(R.id.callout_subtitle)
        }
        // Touches on the callout pass through to the map view, so the touch listener still
        // receives them.
        callout?.setPassTouchEventsToMapView(true)
        if (activityHome != null) {
            // The listener is built with the activity's application context, so without
            // activityHome no custom touch listener is set.
            mapViewTouchListener = MapViewTouchListener(activityHome?.applicationContext, mapView)
            mapView?.setOnTouchListener(mapViewTouchListener)
        }
        // The contains check stops a reloaded map from adding the same overlay a second time.
        if (mapView?.graphicsOverlays?.contains(markersOverlay) == false) {
            mapView?.graphicsOverlays?.add(markersOverlay)
        }
    }

    /* default */ fun processLoadStatus(loadStatus: LoadStatus, isArcGISMapLoadListener: Boolean) {
        // LOADING from any stage posts the slow-network notice and hides the map buttons.
        // FAILED_TO_LOAD from any stage cancels it and leaves the error text visible. LOADED
        // counts only from the map listener, which cancels the notice, hides the spinner and
        // error, and shows the buttons. Each LOADING event posts its own delayed notice.
        if (loadStatus == LoadStatus.LOADING) {
            handler.postDelayed(slowConnectionRunnable, ARCGIS_TIMEOUT_DELAY_MILLIS)
            errorText?.text = ""
            errorText?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            longLoadText?.visibility = View.GONE
            findMe?.visibility = View.GONE
            findTeam?.visibility = View.GONE
        } else if (loadStatus == LoadStatus.FAILED_TO_LOAD) {
            handler.removeCallbacks(slowConnectionRunnable)
            progressBar?.visibility = View.GONE
            errorText?.visibility = View.VISIBLE
            longLoadText?.visibility = View.GONE
            findMe?.visibility = View.GONE
            findTeam?.visibility = View.GONE
        } else if (isArcGISMapLoadListener && loadStatus == LoadStatus.LOADED) {
            handler.removeCallbacks(slowConnectionRunnable)
            progressBar?.visibility = View.GONE
            errorText?.visibility = View.GONE
            longLoadText?.visibility = View.GONE
            findMe?.visibility = View.VISIBLE
            findTeam?.visibility = View.VISIBLE
        }
    }

    /* default */ fun processArcGISFailureToLoad(loadError: ArcGISRuntimeException?) {
        // A specific message is chosen only when there is an error and the session is connected.
        // It is taken from the error's cause, and JSON errors are matched by exact text against
        // the constants in the companion object.
        if (loadError != null && session.isConnected) {
            Log.i("loadError=${loadError.message}")
            if (loadError.cause != null) {
                val cause = loadError.cause as Throwable
                Log.i("cause=${cause.message}")
                when (cause) {
                    is JsonEmbeddedException -> {
                        when (cause.message) {
                            ERROR_ITEM_DOES_NOT_EXIST -> {
                                errorText?.setText(R.string.arcgis_error_malformed_url)
                                analyticsManager.sendESRIError(AnalyticsManager.ESRIError.MalformedURL)
                            }
                            ERROR_UNABLE_TO_GENERATE_TOKEN -> {
                                // Each detail string is checked, so when several match, the last
                                // one sets the text. The too-many-logins case sets the text but
                                // reports no analytics event.
                                cause.details?.iterator()?.forEach {
                                    when (it) {
                                        ERROR_INVALID_USERNAME_OR_PASSWORD -> {
                                            errorText?.setText(R.string.arcgis_error_unauthorized_access)
                                            analyticsManager.sendESRIError(AnalyticsManager.ESRIError.InvalidCredentials)
                                        }
                                        ERROR_TOO_MANY_LOGINS -> errorText?.setText(R.string.arcgis_error_unauthorized_access)
                                    }
                                }
                            }
                            ERROR_DISABLED_USER -> {
                                errorText?.setText(R.string.arcgis_error_unauthorized_access)
                                analyticsManager.sendESRIError(AnalyticsManager.ESRIError.UserDisabled)
                            }
                            ERROR_PERMISSION_DENIED -> {
                                errorText?.setText(R.string.arcgis_error_permission_denied)
                                analyticsManager.sendESRIError(AnalyticsManager.ESRIError.PermissionDenied)
                            }
                        }
                    }
                    is ConnectException -> {
                        // Only a timeout gets its own text. Any other connection error leaves the
                        // text empty and falls through to the generic message below.
                        if (cause.message?.contains(ERROR_CONNECTION_TIMED_OUT) == true) {
                            errorText?.setText(R.string.arcgis_error_failed_to_load)
                            analyticsManager.sendESRIError(AnalyticsManager.ESRIError.ConnectionTimedOut)
                        }
                    }
                    is MalformedURLException -> {
                        errorText?.setText(R.string.arcgis_error_malformed_url)
                        analyticsManager.sendESRIError(AnalyticsManager.ESRIError.MalformedURL)
                    }
                    is UnknownHostException -> {
                        errorText?.setText(R.string.arcgis_error_malformed_url)
                        analyticsManager.sendESRIError(AnalyticsManager.ESRIError.MalformedURL)
                    }
                }
            }
        } else {
            Log.i("loadError == null")
            // Without an error, or while disconnected, the text is cleared so the generic message
            // below is used.
            errorText?.text = ""
        }
        // Any path that left the text empty ends with the generic failure. Example: a
        // ConnectException without the timeout text, or a cause of an unlisted type, sets nothing,
        // so this shows the failed-to-load message and reports FailedToLoad. isAdded guards the
        // resources lookup.
        if (isAdded && errorText?.length() == 0) {
            errorText?.text = resources.getString(R.string.arcgis_error_failed_to_load)
            analyticsManager.sendESRIError(AnalyticsManager.ESRIError.FailedToLoad)
        }
    }

    override fun processClientDisconnected() {
        // When the map has already loaded, leftover loading and error views are cleared before the
        // base handling runs.
        if (arcGISMap?.loadStatus == LoadStatus.LOADED) {
            errorText?.text = ""
            errorText?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            longLoadText?.visibility = View.GONE
        }
        super.processClientDisconnected()
    }

    override fun startLocationUpdates() {
        // Location updates go through the base class only once the map has loaded; otherwise the
        // load chain is restarted.
        if (arcGISMap?.loadStatus == LoadStatus.LOADED) {
            super.startLocationUpdates()
        } else {
            startLoadingArcGIS()
        }
    }

    /**
     * Any push-to-talk state other than NotPressed counts as pressed.
     */
    private fun isPTTButtonPressed(): Boolean { return pttManager.pttState != PTTManager.PTTState.NotPressed }

    override fun showTeam() {
        // Does nothing when there are no markers.
        val pointCount = multipointBuilder.points.size()
        if (pointCount > 0) {
            val multiPoint = multipointBuilder.toGeometry()
            var envelope = multiPoint.extent
            // Widens thin extents to the minimum size. Example: one marker gives a 0 by 0 extent,
            // which becomes 0.001 by 0.001 around that point. With a width of 0.0005 and a height
            // of 0.01, only the width is raised, to 0.001.
            if (pointCount == 1 || envelope.width < MIN_ENVELOPE_MEASUREMENT || envelope.height < MIN_ENVELOPE_MEASUREMENT) {
                envelope = Envelope(envelope.center,
                        if (envelope.width < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else envelope.width,
                        if (envelope.height < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else envelope.height)
            }
            // The padding dimension is applied around the envelope. Once the viewpoint change
            // finishes, the fitted envelope (not the visible area) is saved for this map type.
            val setViewPointAsync = mapView?.setViewpointGeometryAsync(envelope, resources.getDimension(R.dimen.arcgis_viewpoint_padding).toDouble())
            setViewPointAsync?.addDoneListener {
                if (isGroup) {
                    preferences.setLastChannelMapCameraLocation(createJSONFromESRIEnvelope(envelope))
                } else {
                    preferences.setLastEndpointMapCameraLocation(createJSONFromESRIEnvelope(envelope))
                }
            }
        }
    }

    override fun showMe() {
        // Runs only when the self endpoint has an identifier and a marker in graphicMap.
        dataController.getSelfEndpoint()?.let {
            it.identifier?.let { identifier ->
                graphicMap[identifier]?.let { graphic ->
                    if (isGroup) disableMapButtons()
                    val graphicPoint = graphic.geometry as Point
                    // Centres a 0.001 by 0.001 degree box on the user's own marker, the same
                    // minimum size showTeam uses for a single point.
                    val envelope = Envelope(createPoint(graphicPoint.x, graphicPoint.y), MIN_ENVELOPE_MEASUREMENT, MIN_ENVELOPE_MEASUREMENT)
                    val setViewPointAsync = mapView?.setViewpointGeometryAsync(envelope, resources.getDimension(R.dimen.arcgis_viewpoint_padding).toDouble())
                    setViewPointAsync?.addDoneListener {
                        if (mapView != null) {
                            // After the move, the actual visible area is read and projected to
                            // WGS84, so the stored and reported bounds are in latitude and
                            // longitude.
                            val visibleAreaPolygon = mapView?.visibleArea ?: return@addDoneListener
                            visibleAreaPolygon.extent ?: return@addDoneListener
                            val updatedEnvelope = mapView?.visibleArea?.extent ?: return@addDoneListener
                            val updatedMapSharedEnvelopePolygon = GeometryEngine.project(updatedEnvelope, SpatialReferences.getWgs84())
                            val mapSharedEnvelope = updatedMapSharedEnvelopePolygon.extent
                            // Group maps also report the bounds to the presenter, with width and
                            // height raised to the 0.001 minimum.
                            if (isGroup) {
                                (presenter as FragmentESRIMapPresenter).onScreenBoundsChanged(
                                        mapSharedEnvelope.center.y, mapSharedEnvelope.center.x,
                                        if (mapSharedEnvelope.width < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else mapSharedEnvelope.width,
                                        if (mapSharedEnvelope.height < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else mapSharedEnvelope.height)
                                preferences.setLastChannelMapCameraLocation(createJSONFromESRIEnvelope(mapSharedEnvelope))
                            } else {
                                preferences.setLastEndpointMapCameraLocation(createJSONFromESRIEnvelope(mapSharedEnvelope))
                            }
                        }
                    }
                }
            }
        }
    }

    /* default */ fun showCallout(calloutLocation: Point?, marker: WAVEMapMarkerImpl?) {
        // Sets the location and text on the UI thread, and shows the callout only when content has
        // been assigned, which happens after the map loads.
        activityHome?.run {
            runOnUiThread {
                callout?.location = calloutLocation
                setMarkerTitleIfNeeded(marker)
                setMarkerSubtitleIfNeeded(marker)
                if (callout?.content != null) callout?.show()
            }
        }
    }

    /**
     * Records the owning graphic, then shows the callout at a point built from the location's x
     * and y only.
     */
    private inner class ShowCalloutRunnable(private val location: Point, private val markerImpl: WAVEMapMarkerImpl,
                                            private val fragment: FragmentESRIMapView, private val graphic: Graphic) : Runnable {
        override fun run() {
            fragment.calloutGraphic = graphic
            val return2DLocation = Point(location.x, location.y)
            fragment.showCallout(return2DLocation, markerImpl)
        }
    }

    /**
     * Clears the tap cycle, dismisses and unplaces the callout, and forgets its owner. If the user
     * had selected a marker, the selection ends and onCalloutHidden may move the callout to
     * another speaker.
     */
    private inner class HideCalloutRunnable(private val touchListener: MapViewTouchListener?) : Runnable {
        override fun run() {
            // An empty set makes updateTapGraphicsList drop every entry, so the next tap starts a
            // fresh cycle.
            touchListener?.updateTapGraphicsList(emptySet())
            if (callout?.isShowing == true) {
                callout?.dismiss()
            }
            callout?.location = null
            calloutGraphic = null
            if (currentUserSelectedGraphic != null) {
                currentUserSelectedGraphic = null
                onCalloutHidden()
            }
        }
    }

    /**
     * The touch listener handles the map tap event when a Callout is needed.
     */
    private inner class MapViewTouchListener(context: Context?, mapView: MapView?) : DefaultMapViewOnTouchListener(context, mapView) {
        /**
         * Graphics under the last taps, each mapped to whether its callout has already been shown
         * in the current tap cycle.
         */
        val tapGraphics: ConcurrentMap<Graphic, Boolean> = ConcurrentHashMap()

        /**
         * Any manual navigation turns off both follow modes, in the buttons and in preferences, so
         * automatic camera moves stop.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            saveMapLocationPreferences(false)
            // The screen-bounds update is debounced by EP_FILTER_DELAY, so only the last gesture
            // in a series reaches the presenter.
            handler.removeCallbacks(onUserMovementEndedRunnable)
            handler.postDelayed(onUserMovementEndedRunnable, EP_FILTER_DELAY)
            // While push-to-talk is pressed, the gesture is consumed without calling super, so the
            // map does not move.
            return isPTTButtonPressed() || super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            saveMapLocationPreferences(false)
            handler.removeCallbacks(onUserMovementEndedRunnable)
            handler.postDelayed(onUserMovementEndedRunnable, EP_FILTER_DELAY)
            super.onScaleEnd(detector)
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * Returning true without calling super stops rotation gestures from rotating the map.
         */
        override fun onRotate(event: MotionEvent, rotationAngle: Double): Boolean { return true }

        override fun onMultiPointerTap(e: MotionEvent): Boolean {
            // The zoom from a tap gesture animates, so the visible area is saved after
            // VIEWPOINT_SAVE_DELAY_MILLIS (1 000 ms) instead of at once.
            saveMapLocationPreferences(true)
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onMultiPointerTap(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            saveMapLocationPreferences(true)
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onDoubleTap(e)
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onDoubleTapEvent(e)
        }

        override fun onDoubleTouchDrag(e: MotionEvent): Boolean {
            setMapButtonsChecked(findMeChecked = false, findTeamChecked = false)
            setPreferencesButtonsChecked(findMeChecked = false, findTeamChecked = false)
            return isPTTButtonPressed() || super.onDoubleTouchDrag(e)
        }

        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Any open callout is dismissed first; the identify result below decides whether
                // one reopens.
                if (callout != null && callout?.isShowing == true) {
                    callout?.dismiss()
                }

                val tapPoint = android.graphics.Point(motionEvent.x.toInt(), motionEvent.y.toInt())
                // Finds every marker within TAP_TOLERANCE_IN_DP (30 dp) of the tap, with no cap on
                // results, so overlapping markers are all found.
                val identifyGraphicsOverlayAsync = mapView?.identifyGraphicsOverlayAsync(markersOverlay, tapPoint, TAP_TOLERANCE_IN_DP.toDouble(), false, Int.MAX_VALUE)
                identifyGraphicsOverlayAsync?.addDoneListener {
                    try {
                        // Example with markers A and B overlapping: the first tap stores both as
                        // unshown and shows A. A second tap on the same spot adds nothing new and
                        // shows B. A third finds none unshown and hides the callout, which clears
                        // the list. The order follows map iteration, not tap order.
                        updateTapGraphicsList(identifyGraphicsOverlayAsync.get().graphics.toSet())
                        val tappedGraphic = getGraphicThatHasNotShownCallout()
                        if (tappedGraphic != null) {
                            identifierMap[tappedGraphic]?.let { endpointId ->
                                currentUserSelectedGraphic = tappedGraphic
                                setMapMarkerToShowCallout(tappedGraphic, endpointId)
                            }
                        } else {
                            hideCallout()
                        }
                    } catch (e: Exception) {
                        // A failed identify is logged, and the callout stays dismissed.
                        Log.w("identifyGraphicsOverlayAsync e=$e")
                    }
                }
                // Only ACTION_UP taps are handled and consumed.
                return true
            }
            return false
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean { return isPTTButtonPressed() || super.onScale(detector) }

        /**
         * When the map is tapped and a Callout is needed, the first marker tapped will have the Callout shown. This allows the user to
         * tap multiple markers and get all the callouts that they want to see if they have overlapping markers.
         */
        internal fun updateTapGraphicsList(newGraphics: Set<Graphic>) {
            // An empty list takes every new graphic as unshown. Otherwise retainAll on the key
            // view removes, from the map itself, entries for graphics no longer under the tap.
            // Graphics still present keep their shown flags, and new ones are added as unshown.
            if (tapGraphics.size == 0) {
                for (graphic in newGraphics) {
                    tapGraphics[graphic] = false
                }
            } else {
                val oldGraphics = tapGraphics.keys
                oldGraphics.retainAll(newGraphics)
                for (graphic in newGraphics) {
                    if (!oldGraphics.contains(graphic)) {
                        tapGraphics[graphic] = false
                    }
                }
            }
        }

        /**
         * Returns the first graphic whose flag is false or missing and marks it shown. Returns
         * null when the list is empty or every graphic has been shown.
         */
        internal fun getGraphicThatHasNotShownCallout(): Graphic? {
            if (tapGraphics.size == 0) return null
            for (graphic in tapGraphics.keys) {
                val isAdded = tapGraphics[graphic]
                if (isAdded == null || !isAdded) {
                    tapGraphics[graphic] = true
                    return graphic
                }
            }
            return null
        }

        /**
         * Hiding runs on the UI thread through HideCalloutRunnable, which also resets this
         * listener's tap cycle.
         */
        fun hideCallout() { activityHome?.runOnUiThread(HideCalloutRunnable(this)) }
    }

    private val onUserMovementEndedRunnable: Runnable = Runnable {
        lastSavedEnvelope?.let {
            // Sends the last saved area as screen bounds, with width and height raised to the
            // 0.001 minimum, and only for a group map that is resumed.
            if (isGroup && isResumed) {
                (presenter as FragmentESRIMapPresenter).onScreenBoundsChanged(
                        it.center.y, it.center.x,
                        if (it.width < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else it.width,
                        if (it.height < MIN_ENVELOPE_MEASUREMENT) MIN_ENVELOPE_MEASUREMENT else it.height)
            }
        }
    }

    private fun setMapMarkerToShowCallout(newGraphic: Graphic, endpointId: String) {
        // Needs the presenter's marker for the endpoint; without one, nothing changes.
        val markerImpl = presenter.getWAVEMapMarkerForEndpointID(endpointId)
        if (markerImpl != null) {
            calloutGraphic = newGraphic
            // calloutGraphic is set before the location is known, so a null location leaves it set
            // while nothing is shown.
            val showCalloutPoint = newGraphic.computeCalloutLocation(newGraphic.geometry as Point, mapView)
            activityHome?.run { if (showCalloutPoint != null) runOnUiThread(ShowCalloutRunnable(showCalloutPoint, markerImpl, this@FragmentESRIMapView, newGraphic)) }
        }
    }

    /* default */ fun setMarkerTitleIfNeeded(marker: WAVEMapMarkerImpl?) {
        // A null marker blanks the title.
        calloutTitle?.apply {
            if (marker != null) {
                text = marker.title
            } else text = ""
        }
    }

    /* default */ fun setMarkerSubtitleIfNeeded(marker: WAVEMapMarkerImpl?) {
        // The subtitle is built with the activity as context. It is shown when present, and hidden
        // when it is missing or when there is no marker.
        calloutSubtitle?.apply {
            activityHome?.run {
                if (marker != null) {
                    if (marker.getSubtitle(this) != null) {
                        text = marker.getSubtitle(this)
                        visibility = View.VISIBLE
                    } else visibility = View.GONE
                } else {
                    text = ""
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onRootLayoutUpdated() {
        handler.removeCallbacks(adjustCameraAsNeededRunnable)
        // Layout changes reschedule the camera adjustment 300 ms out, replacing any pending one.
        handler.postDelayed(adjustCameraAsNeededRunnable, 300)
    }

    private fun addGraphicToMarkerOverlayAndData(endpointId: String, point: Point, symbol: Symbol?, currentGraphic: Graphic?): Graphic {
        // Registers the new graphic in graphicMap (replacing any entry for the endpoint),
        // identifierMap, the point builder and the overlay, so all four agree.
        val graphic = Graphic(point, symbol)
        graphicMap[endpointId] = graphic
        identifierMap[graphic] = endpointId
        multipointBuilder.points.add(graphic.geometry as Point)
        markersOverlay.graphics.add(graphic)

        //when Callout is shown in group, speaker icons change. currentUserSelectedGraphic is reference to old speaker icons, always needs to be updated to new speaker icons
        if (currentGraphic != null && currentUserSelectedGraphic == currentGraphic) {
            currentUserSelectedGraphic = graphic
        }

        return graphic
    }

    private fun saveMapLocationPreferences(delay: Boolean) {
        // With delay, the same method runs again without delay after VIEWPOINT_SAVE_DELAY_MILLIS,
        // once a zoom animation has settled.
        if (delay) {
            handler.postDelayed({
                saveMapLocationPreferences(false)
            }, VIEWPOINT_SAVE_DELAY_MILLIS)
        } else {
            // Returns without saving while the map view or its visible area is unavailable.
            val visibleAreaPolygon = mapView?.visibleArea ?: return
            visibleAreaPolygon.extent ?: return
            val updatedEnvelope = mapView?.visibleArea?.extent ?: return
            // Projects to WGS84 so the saved JSON is in latitude and longitude, whatever the map's
            // own spatial reference is.
            val updatedMapSharedEnvelopePolygon = GeometryEngine.project(updatedEnvelope, SpatialReferences.getWgs84())
            val mapSharedEnvelope = updatedMapSharedEnvelopePolygon.extent
            // Also kept in memory for onUserMovementEndedRunnable.
            lastSavedEnvelope = mapSharedEnvelope
            if (lastSavedEnvelope != null) {
                if (isGroup) preferences.setLastChannelMapCameraLocation(createJSONFromESRIEnvelope(mapSharedEnvelope))
                else preferences.setLastEndpointMapCameraLocation(createJSONFromESRIEnvelope(mapSharedEnvelope))
            }
        }
    }

    override fun onPttStateChanged(state: PTTManager.PTTState, pttTarget: PTTTarget?) {
        // Passes true to processPTT for every pressed state and false only for NotPressed.
        processPTT(state != PTTManager.PTTState.NotPressed)
    }

    /**
     * ARCGIS_TIMEOUT_DELAY_MILLIS is the 10 000 ms wait before the slow-network notice, and
     * VIEWPOINT_SAVE_DELAY_MILLIS is the 1 000 ms wait before saving after a tap zoom.
     */
    companion object {
        /* default */ val ARCGIS_TIMEOUT_DELAY_MILLIS: Long = TimeUnit.SECONDS.toMillis(10)
        val VIEWPOINT_SAVE_DELAY_MILLIS: Long = TimeUnit.SECONDS.toMillis(1)

        //arcgis error messages returned from server
        const val ERROR_ITEM_DOES_NOT_EXIST = "Item does not exist or is inaccessible."
        /**
         * These strings must equal the server's text character for character, since they are
         * matched with when against the exception message or its details.
         */
        const val ERROR_UNABLE_TO_GENERATE_TOKEN = "Unable to generate token."
        const val ERROR_INVALID_USERNAME_OR_PASSWORD = "Invalid username or password."
        const val ERROR_TOO_MANY_LOGINS = "Too many invalid logins. Please try again later."
        const val ERROR_DISABLED_USER = "Your account has been disabled by your organization."
        const val ERROR_PERMISSION_DENIED = "You do not have permissions to access this resource or perform this operation."
        const val ERROR_CONNECTION_TIMED_OUT = "Connection timed out"
        /**
         * Tap search radius in density-independent pixels, passed to identifyGraphicsOverlayAsync.
         */
        const val TAP_TOLERANCE_IN_DP = 30
        /**
         * Smallest envelope width and height, in WGS84 degrees because every point here uses that
         * spatial reference. Smaller extents are widened to this size.
         */
        const val MIN_ENVELOPE_MEASUREMENT = 0.001

        /**
         * Builds a WGS84 point with z set to 0. The argument order is longitude, then latitude.
         */
        private fun createPoint(longitude: Double, latitude: Double): Point { return Point(longitude, latitude, 0.0, SpatialReferences.getWgs84()) }

        /**
         * Stores the envelope's centre as latitude (y) and longitude (x), plus its width and
         * height. JSONObject.put throws for NaN or infinite doubles, and in that case null is
         * returned instead of a partial object.
         */
        fun createJSONFromESRIEnvelope(envelope: Envelope): JSONObject? {
            return JSONObject().apply {
                try {
                    put("latitude", envelope.center.y)
                    put("longitude", envelope.center.x)
                    put("width", envelope.width)
                    put("height", envelope.height)
                } catch (e: JSONException) {
                    Log.w("JSONException e=$e")
                    return null
                }
            }
        }

        /**
         * Inverse of createJSONFromESRIEnvelope: rebuilds a WGS84 envelope around the stored
         * centre. Example: latitude 45.0, longitude -75.0, width 0.01 and height 0.02 give a 0.01
         * by 0.02 envelope centred at x -75, y 45.
         */
        fun parseJSONESRIEnvelopeString(jsonString: String): Envelope? {
            if (jsonString.isEmpty()) {
                return null
            }
            return try {
                val obj = JSONObject(jsonString)
                Envelope(createPoint(obj.getDouble("longitude"), obj.getDouble("latitude")), obj.getDouble("width"), obj.getDouble("height"))
            } catch (e: JSONException) {
                // A missing or non-numeric key is logged and yields null, so the map opens without
                // a saved viewpoint.
                Log.w("JSONException e=$e")
                null
            }
        }
    }
}
