/*
 * Shows a group or a single endpoint on a Google map, keeping one marker per endpoint id in
 * mapMarkers and feeding the visible area back to the presenter as a map filter. onAttach builds
 * the Dagger component and presenter, onCreateView hands the view to the presenter and asks for
 * the map asynchronously, and onMapReady wires the listeners before any marker can be drawn.
 * Marker calls may arrive off the UI thread: they change mapMarkers under synchronized(mapMarkers)
 * and post map changes through activityHome.runOnUiThread. lastOpened and isInfoWindowUserSelected
 * are shared between speaker updates and user taps to decide which info window is open. When the
 * camera comes to rest, the position is saved to preferences and a filter is sent after
 * EP_FILTER_DELAY, unless another camera move cancels it first.
 */
package com.zalvidor.wave512.mapping.google

import android.location.Location
import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
import com.google.android.gms.maps.GoogleMap.OnInfoWindowLongClickListener
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentPermissionDialog
import com.zalvidor.wave512.mapping.EP_FILTER_DELAY
import com.zalvidor.wave512.mapping.FragmentWAVEMapView
import com.zalvidor.wave512.mapping.WAVEMapMarkerImpl
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager.PTTStateListener
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler.WeakReferenceHandlerTarget
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.Utils
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

/** Return the distance to [other] **in meters** */
internal fun LatLng.distanceTo(other: LatLng): Float {
    // Location.distanceBetween writes the distance into result[0]; a one-element array keeps only
    // the distance, in meters.
    val result = FloatArray(1)
    Location.distanceBetween(latitude, longitude,
            other.latitude, other.longitude, result)
    return result[0]
}

/**
 * Acts as every map listener it needs itself; onMapReady registers them and onDestroyView sets
 * each one back to null.
 */
class FragmentGoogleMapView : FragmentWAVEMapView(), FragmentGoogleMapContract.View,
    OnMapReadyCallback,
    OnCameraIdleListener,
    OnCameraMoveStartedListener,
    OnInfoWindowClickListener,
    OnInfoWindowLongClickListener,
    OnMarkerClickListener,
    OnMapClickListener,
    WeakReferenceHandlerTarget,
    ActivityHome.OnRootLayoutUpdatedListener,
    PTTStateListener {

    /**
     * Filled by component.inject(this) in onAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var markerBitmapProvider: MarkerBitmapProvider
    @Inject
    lateinit var permissionHelper: PermissionHelper

    /**
     * Endpoint id to drawn Marker. Compound steps (remove plus camera rescheduling, add plus
     * caching) run under synchronized(mapMarkers) so they stay together; isMapMarkerAdded reads
     * without the lock and relies on the map being concurrent.
     */
    private val mapMarkers = ConcurrentHashMap<String, Marker>()
    private var googleMap: GoogleMap? = null
    /**
     * Set to true when a tap opens a marker's info window; while true, a new speaker does not take
     * the info window away in updateMapMarkerIconIfNeeded. Cleared when the same marker is tapped
     * again.
     */
    private var isInfoWindowUserSelected = false
    /**
     * Marker whose info window this class last opened, or null; cleared on map clicks, info window
     * clicks, marker removal and clearMarkersOffMap.
     */
    private var lastOpened: Marker? = null

    /**
     * While true, the next adjustCameraAsNeeded with both map buttons off restores the saved
     * camera position; onPause sets it back so each return to the screen restores again.
     */
    private var initialLoad = true

    /**
     * Runs EP_FILTER_DELAY after the camera comes to rest, and only for a connected, resumed group
     * screen. With find-team off the filter follows the visible bounds; with find-team on the
     * group filter is sent; with no find-team button nothing is sent.
     */
    private val onUserMovementEndedRunnable = Runnable {
        if (isGroup && session.isConnected && isResumed) {
            val findTeam = this.findTeam
            if (findTeam != null && !findTeam.isChecked) {
                disableMapButtons()
                sendFilterForScreenBounds()
            } else if (this.findTeam != null) {
                sendGroupFilter()
            }
        }
    }

    /**
     * Called by the SupportMapFragment requested in setupViewComponents once the map exists;
     * rotation, toolbar, zoom and my-location controls are turned off, and map type and traffic
     * come from preferences.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        this.googleMap?.setOnCameraIdleListener(this)
        this.googleMap?.setOnCameraMoveStartedListener(this)
        this.googleMap?.setOnInfoWindowClickListener(this)
        this.googleMap?.setOnInfoWindowLongClickListener(this)
        this.googleMap?.setOnMarkerClickListener(this)
        this.googleMap?.setOnMapClickListener(this)
        this.googleMap?.mapType = preferences.mapType
        this.googleMap?.isTrafficEnabled = preferences.trafficOverlay
        this.googleMap?.uiSettings?.isRotateGesturesEnabled = false
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.uiSettings?.isZoomControlsEnabled = false
        this.googleMap?.uiSettings?.isMyLocationButtonEnabled = false

        // googleMap is already set at this point, so marker creation that follows can build
        // options; createNewMapMarker adds nothing while googleMap is null.
        presenter.onMapReady()
        setupMapButtons()
        adjustCameraAsNeeded()
    }

    /**
     * The component and presenter are built only while activityHome is null, so a reattach with
     * activityHome already set keeps the earlier injections and presenter.
     */
    override fun onAttach(context: Context) {
        if (activityHome == null) {
            activityHome = activity as? ActivityHome
            val component = DaggerFragmentGoogleMapComponent.builder()
                .applicationComponent((context.applicationContext as ApplicationWave).component)
                .build()

            component.inject(this)

            // The presenter gets the same component instance that injected this view.
            presenter = FragmentGoogleMapPresenter(component)
        }

        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        (presenter as FragmentGoogleMapPresenter).setView(this, groupId, arguments?.getString("endpoint username"))
        rootView = inflater.inflate(R.layout.fragment_google_map, container, false)

        setupViewComponents()

        presenter.setView(this, groupId, arguments?.getString("endpoint username"))

        // The fine location dialog is shown at most once: the preference flag is set right after
        // the first show, so a later denial is not asked again here.
        if (isAdded) {
            if (!permissionHelper.isFineLocationPermissionGranted) {
                // Ask for the fine location permission only the first time.
                if (!preferences.isAccessFineLocationPermissionForMapsRequested()) {
                    FragmentPermissionDialog.newInstance(R.string.permission_access_fine_location_request_maps, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0).show(childFragmentManager, "ACCESS_FINE_LOCATION")
                    preferences.setAccessFineLocationPermissionForMapsRequested()
                }
            }
        }

        return rootView
    }

    /**
     * getMapAsync returns at once and onMapReady arrives later, so the button wiring below runs
     * before the map exists.
     */
    private fun setupViewComponents() {
        if (isAdded) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.google_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        findTeam = rootView?.findViewById(R.id.find_team)
        // Turning find-team on sends the group filter for groups, clears find-me through
        // setMapButtonsChecked when both were on, moves the camera and stores the button states.
        // Turning it off keeps find-me's stored state and sends a filter for the visible bounds.
        findTeam?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId) {
                if (isGroup) {
                    sendGroupFilter()
                }
                if (findMe != null && findMe?.isChecked!!) {
                    setMapButtonsChecked(false, checkedId)
                }
                adjustCameraAsNeeded()
                setPreferencesButtonsChecked(false, true)
            } else {
                setPreferencesButtonsChecked((findMe != null && findMe!!.isChecked), false)
                sendFilterForScreenBounds()
            }
        }

        findMe = rootView?.findViewById(R.id.find_me)
        // Only turning find-me on is handled. With a known self location it clears find-team when
        // needed and moves the camera; without one, setupMapButtons is called again instead.
        findMe?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId) {
                val self = dataController.selfEndpoint
                if (self?.location != null) {
                    if (findTeam != null && findTeam?.isChecked!!) {
                        setMapButtonsChecked(findMe != null && findMe?.isChecked!!, false)
                    }
                    if (findMe != null && findMe?.isChecked!!) {
                        adjustCameraAsNeeded()
                    }
                    setPreferencesButtonsChecked(true, false)
                } else {
                    // Ensure map buttons are up to date with the channel selection
                    setupMapButtons()
                }
            }
        }
        // The buttons start hidden when Play Services are missing, and the callback below shows
        // them once Play Services become available.
        val isPlayServicesAvailable = Utils.ifDeviceHasGooglePlayServices(activity)

        // The map buttons are only shown when Google Play Services are available
        findTeam?.visibility = if (isPlayServicesAvailable) View.VISIBLE else View.GONE
        findMe?.visibility = if (isPlayServicesAvailable) View.VISIBLE else View.GONE

        // Runs only once Google Play Services are available.
        Utils.onGooglePlayServicesAvailable(activityHome) {
            findTeam?.visibility = View.VISIBLE
            findMe?.visibility = View.VISIBLE
        }
    }

    /**
     * Location updates are started and, for groups, the group filter is sent again on every
     * resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        startLocationUpdates()
        if (isGroup) {
            sendGroupFilter()
        }
    }

    override fun onPause() {
        super.onPause()
        // Makes the next camera adjustment with both buttons off restore the saved position, as on
        // first load.
        initialLoad = true
    }

    /**
     * After this, googleMap and the views are null, so later marker calls turn into no-ops until
     * onCreateView and onMapReady run again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        synchronized(mapMarkers) {
            mapMarkers.clear()
        }

        googleMap?.let {
            it.setOnCameraIdleListener(null)
            it.setOnCameraMoveStartedListener(null)
            it.setOnInfoWindowClickListener(null)
            it.setOnInfoWindowLongClickListener(null)
            it.setOnMarkerClickListener(null)
            it.setOnMapClickListener(null)
            // With googleMap null, createNewMapMarker resumes its caller without adding a marker
            // and googleMap?. calls are skipped.
            googleMap = null
        }

        lastOpened = null
        rootView = null
        findTeam = null
        findMe = null
    }

    /**
     * The cache entry is dropped on every call; the drawn Marker is removed from the map only when
     * isEndpointRemoved is true and activityHome is set.
     */
    override fun removeMapMarkersForEndpointID(endpointID: String, isEndpointRemoved: Boolean) {
        synchronized(mapMarkers) {
            // Cancelling and reposting with a 100 ms delay debounces camera moves: five removals
            // within 100 ms lead to one run of adjustCameraAsNeededRunnable, 100 ms after the
            // last.
            handler.removeCallbacks(adjustCameraAsNeededRunnable)
            val cachedMarker = mapMarkers.remove(endpointID)

            if (cachedMarker != null && activityHome != null && isEndpointRemoved) {
                if (cachedMarker == lastOpened) {
                    lastOpened = null
                }

                // Map objects are changed on the UI thread, as the Google Maps API requires.
                activityHome?.runOnUiThread { cachedMarker.remove() }
            }
            handler.postDelayed(adjustCameraAsNeededRunnable, 100)
        }
    }

    /**
     * Reads without the lock, so a marker being added or removed at that moment may or may not be
     * counted.
     */
    override fun isMapMarkerAdded(endpointID: String) = mapMarkers.containsKey(endpointID)

    /**
     * Suspends the caller until the UI thread has added and cached the marker, or resumes at once
     * when there is nothing to add; each path resumes once, and only while the continuation is
     * still active, so a cancelled caller is not resumed.
     */
    override suspend fun createNewMapMarker(endpointId: String, title: String, latitude: Double, longitude: Double, currentResId: Int, isSelf: Boolean, isSpeaking: Boolean, isTimedOut: Boolean) = suspendCancellableCoroutine<Unit> { continuation ->
        val markerOptions = googleMap?.let { createMarkerOptionsForNewMapMarker(endpointId, title, latitude, longitude, currentResId, isSelf, isSpeaking, isTimedOut) }
        val home = activityHome
        // Null options means the map is not ready or the computed icon equals currentResId, so no
        // marker is added.
        if (markerOptions != null && home != null) {
            // googleMap is read again on the UI thread because onDestroyView may have cleared it
            // after the options were built; a null addMarker result caches nothing but still
            // resumes the caller.
            home.runOnUiThread {
                synchronized(mapMarkers) {
                    handler.removeCallbacks(adjustCameraAsNeededRunnable)
                    val newMarker = googleMap?.addMarker(markerOptions)
                    newMarker?.let { marker ->

                        marker.tag = endpointId
                        mapMarkers[endpointId] = marker
                        handler.postDelayed(adjustCameraAsNeededRunnable, 100)

                        // A new marker for a speaking endpoint opens its info window only when no
                        // other info window is open.
                        if (isSpeaking && lastOpened == null) {
                            lastOpened = marker
                            showMarkerInfoWindow(marker)
                        }
                    }

                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            }
        } else  if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }

    /**
     * Does nothing for an endpoint without a cached marker. The info window state is captured
     * before the move: a shown window is shown again through showMarkerInfoWindow, which also
     * refreshes its snippet.
     */
    override fun moveMarker(endpointId: String, latitude: Double, longitude: Double) {
        val marker = getMarkerForEndpointID(endpointId)
        marker?.let {
            activityHome?.runOnUiThread {
                handler.removeCallbacks(adjustCameraAsNeededRunnable)
                val isInfoWindowShown = it.isInfoWindowShown
                val newLocation = LatLng(latitude, longitude)
                it.position = newLocation

                if (isInfoWindowShown) {
                    showMarkerInfoWindow(it)
                } else {
                    it.hideInfoWindow()
                }
                handler.postDelayed(adjustCameraAsNeededRunnable, 100)
            }
        }
    }

    private fun getMarkerForEndpointID(endpointID: String): Marker? {
        val mapMarker: Marker?
        synchronized(mapMarkers) {
            mapMarker = mapMarkers[endpointID]
        }

        return mapMarker
    }

    /**
     * Computes the icon for the endpoint's state and stops if it equals currentResId. Otherwise it
     * records the new id with the presenter, swaps the icon on the UI thread and updates the info
     * window. Example: an endpoint starts speaking while nothing is open, so its window opens; if
     * another marker's window was opened by a tap, that one stays; if this marker stops speaking
     * while open, its window closes and onInfoWindowClosed looks for another speaker.
     */
    override fun updateMapMarkerIconIfNeeded(endpointId: String, currentResId: Int, isSpeaking: Boolean, isTimedOut: Boolean) {
        val marker = getMarkerForEndpointID(endpointId)
        marker?.let {
            if (activityHome != null) {
                val newResId = getDrawableResIdForEndpointState(false, isSpeaking, isTimedOut, isEndpointEmergency(endpointId = endpointId))
                Log.i("updateMapMarkerIconIfNeeded():currentResId=" + Utils.getMapDrawableLog(currentResId) + ", newResId=" + Utils.getMapDrawableLog(newResId))
                if (newResId != currentResId) {
                    Log.i("updateMapMarkerIconIfNeeded(): newResId != currentResId")
                    presenter.setNewResIdForEndpointId(endpointId, newResId)

                    val bitmapImage = markerBitmapProvider.getBitmapForDrawableId(newResId)
                    // Requires a non-null bitmap from the provider for newResId; a bitmap that
                    // failed to decode throws NullPointerException here.
                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapImage!!)
                    activityHome?.runOnUiThread {
                        synchronized(mapMarkers) {
                            // The marker is looked up again among cached values on the UI thread,
                            // so one removed from mapMarkers meanwhile does not get a new icon.
                            val foundMarker = mapMarkers.values.find { marker -> marker == it }
                            foundMarker?.apply {
                                setIcon(bitmapDescriptor)
                            }
                        }
                    }

                    // Only attempt to show the user's callout if:
                    if (isSpeaking) {
                        val showNewInfoWindow = lastOpened == null // No InfoWindow currently open.
                        val isNewSpeaker = lastOpened != null && !isInfoWindowUserSelected // A different user is speaking and the current InfoWindow isn't user initiated.

                        if (showNewInfoWindow || isNewSpeaker) {
                            if (showNewInfoWindow) {
                                Log.i("updateMapMarkerIconIfNeeded(): No InfoWindow is shown currently, show InfoWindow")
                            } else {
                                Log.i("updateMapMarkerIconIfNeeded(): New speaker, show InfoWindow for this user since no user selection is made")
                            }
                            // lastOpened changes on the calling thread right away, before the UI
                            // thread shows the window.
                            lastOpened = it
                            activityHome?.runOnUiThread {
                                showMarkerInfoWindow(it)
                            }
                        }
                    } else if (it == lastOpened) {
                        Log.i("updateMapMarkerIconIfNeeded(): Same speaker, stopped speaking, hide InfoWindow")
                        lastOpened = null
                        activityHome?.runOnUiThread {
                            it.hideInfoWindow()
                            onInfoWindowClosed()
                        }
                    } else {
                        Log.i("updateMapMarkerIconIfNeeded(): Different speaker stopped speaking, do not hide InfoWindow")
                    }
                }
            }
        }
    }

    /**
     * For groups that still have speakers, opens the info window of the marker the presenter
     * reports as speaking, judged by the two speaking icons, and makes it lastOpened;
     * isInfoWindowUserSelected is left as it is.
     */
    private fun onInfoWindowClosed() {
        if (isGroup) {
            val group = dataController.getGroupByIdentifier(groupId)
            if (group?.areSpeakersInGroup() == true) {
                Log.i("updateMapMarkerIconIfNeeded(): Another speaker available, attempt show their Callout")
                val speakingMarker = presenter.getSpeakingWAVEMapMarker(R.drawable.ic_map_speaking, R.drawable.ic_map_speaking_old)
                speakingMarker?.let { map ->
                    synchronized(mapMarkers) {
                        mapMarkers[map.endpointId]?.apply {
                            lastOpened = this
                            activityHome?.runOnUiThread { showInfoWindow() }
                        }
                    }
                }

            }
        }
    }

    /**
     * Has a side effect even before a marker exists: when the computed icon differs from
     * currentResId, the presenter records the new id. When they are equal it returns null and no
     * marker is drawn.
     */
    private fun createMarkerOptionsForNewMapMarker(endpointId: String, title: String, latitude: Double, longitude: Double, currentResId: Int, isSelf: Boolean, isSpeaking: Boolean, isTimedOut: Boolean): MarkerOptions? {
        val isEmergency = isEndpointEmergency(endpointId = endpointId)
        Log.i("createMarkerOptionsForNewMapMarker(identifier=" + endpointId + ", title=" + title + ", lat=" + latitude + ", long=" + longitude + ", resId=" + Utils.getMapDrawableLog(currentResId) + ", isSelf=" + isSelf + ", isSpeaking=" + isSpeaking + ", isTimedOut=" + isTimedOut + ", isEmergency=" + isEmergency + ")")
        val newMarkerLocation = LatLng(latitude, longitude)
        val map = MarkerOptions()
        map.position(newMarkerLocation)

        map.title(title)

        val newResId = getDrawableResIdForEndpointState(isSelf, isSpeaking, isTimedOut, isEmergency)

        Log.i("newResId=" + Utils.getMapDrawableLog(newResId))
        if (newResId != currentResId) {
            presenter.setNewResIdForEndpointId(endpointId, newResId)
            val bitmapImage = markerBitmapProvider.getBitmapForDrawableId(newResId)
            map.icon(BitmapDescriptorFactory.fromBitmap(bitmapImage!!))
            // Anchoring at (0.5, 0.5) puts the icon's center on the location, instead of the
            // library default of bottom center.
            map.anchor(0.5f, 0.5f)
        } else {
            return null
        }
        return map
    }

    /**
     * lastOpened is cleared at once; the cache and every object on the map are cleared together on
     * the UI thread under the lock.
     */
    override fun clearMarkersOffMap() {
        lastOpened = null
        activityHome?.runOnUiThread {
            synchronized(mapMarkers) {
                mapMarkers.clear()
                googleMap?.clear()
            }
        }
    }

    /**
     * With both buttons off or missing, only the first call after creation or pause moves the
     * camera, restoring the saved position for the channel or endpoint screen; later calls return
     * without moving. With a button checked the base class handles the camera.
     */
    override fun adjustCameraAsNeeded() {
        if ((findTeam == null || findTeam?.isChecked == false) && (findMe == null || findMe?.isChecked == false)) {
            // On the first load, restore the last saved camera position.
            if (initialLoad) {
                initialLoad = false
                val lastKnownCameraPositionJSON = if (isGroup) {
                    preferences.lastChannelMapCameraLocation
                } else {
                    preferences.lastEndpointMapCameraLocation
                }

                val lastKnownCameraPosition = parseJSONCameraPositionString(lastKnownCameraPositionJSON)
                lastKnownCameraPosition?.let { position ->
                    val cp = CameraPosition.Builder(position)
                    googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cp.build()))
                }
            }
            return
        }

        super.adjustCameraAsNeeded()
    }

    /**
     * Centers this device's current location on the device's screen.
     */
    @Suppress("UNUSED")
    override fun showMe() {
        // Caps zoom at MAX_ZOOM and moves straight to the own marker only when zoom differs or the
        // view center is far enough away. Example: at zoom 16 with the marker 8 m from center
        // nothing happens, at 12 m the camera moves.
        googleMap?.let { map ->
            map.setMaxZoomPreference(MAX_ZOOM)
            dataController.selfEndpoint?.let { self ->
                self.identifier?.let { identifier ->
                    getMarkerForEndpointID(identifier)?.let { marker ->
                        // Determine if it is worth moving the camera.
                        val vr = map.projection.visibleRegion
                        val vrc = vr.latLngBounds.center
                        val distance = vrc.distanceTo(marker.position)
                        val isCameraMoveNeededToZoom = MAX_ZOOM != map.cameraPosition.zoom
                        // distanceTo gives meters, so the threshold is
                        // MIN_CAMERA_MOVE_JITTER_DISTANCE meters.
                        val isCameraMoveNeededToCenter = distance > MIN_CAMERA_MOVE_JITTER_DISTANCE
                        if (isCameraMoveNeededToZoom || isCameraMoveNeededToCenter) {
                            if (MAX_ZOOM != map.cameraPosition.zoom) {
                                Log.v("Camera move needed to the correct zoom level")
                            } else {
                                Log.v("Camera move needed. Own location is $distance meters away from the center of the current map view")
                            }
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(marker.position).zoom(MAX_ZOOM).build()))
                        } else {
                            Log.v("Camera move not needed")
                        }
                    }
                }
            }
        }
    }

    /**
     * Centers the current group members on the device's screen.
     */
    @Suppress("UNUSED")
    override fun showTeam() {
        // Builds bounds over every cached marker; with no markers the builder stays null and
        // nothing happens.
        synchronized(mapMarkers) {
            googleMap?.let { map ->
                map.setMaxZoomPreference(MAX_ZOOM)

                // Create boundary that includes all of the markers
                var builder: LatLngBounds.Builder? = null
                val markers = mapMarkers.values
                markers.filterNotNull().forEach { marker ->
                    builder = builder ?: LatLngBounds.Builder()
                    builder!!.include(marker.position)
                }

                builder?.let { bl ->
                    val bounds = bl.build()
                    var mapDims = 0

                    rootView?.let {
                        // mapDims is the shorter side of rootView's measured size, so the target
                        // area is a square.
                        mapDims = if (it.measuredHeight >= it.measuredWidth) it.measuredWidth else it.measuredHeight
                    }

                    // Padding is the find-team button height unless that is not below mapDims.
                    // Example: mapDims 1080 and a 144 px button give padding 144; mapDims 100
                    // gives 49; no button gives 0.
                    val padding = if (mapDims > (findTeam?.height
                                    ?: 0)) findTeam?.height ?: 0 else (mapDims / 2) - 1

                    // Zero when rootView is null or not yet measured, and then the camera is left
                    // alone.
                    if (mapDims > 0) {
                        // Determine if it is worth changing the map view.
                        var zoom = false
                        var center = false
                        val vr = map.projection.visibleRegion
                        val vrb = vr.latLngBounds
                        val distanceNE = vrb.northeast.distanceTo(bounds.northeast)
                        val distanceSW = vrb.southwest.distanceTo(bounds.southwest)
                        val maxDistance = max(distanceNE, distanceSW)
                        // Corner drift alone only calls for a move when zooming in further is
                        // still possible below MAX_ZOOM.
                        if (maxDistance > MIN_CAMERA_MOVE_JITTER_DISTANCE) {
                            // Camera move needed only if zoom level is currently lower than the Max
                            zoom = map.cameraPosition.zoom < MAX_ZOOM
                        }

                        val distance = vrb.center.distanceTo(bounds.center)
                        if (distance > MIN_CAMERA_MOVE_JITTER_DISTANCE) {
                            center = true
                        }

                        // No move when both target corners are visible and neither zoom nor center
                        // change is worthwhile; otherwise the first reason found is logged and the
                        // camera jumps without animation.
                        if (vrb.contains(bounds.northeast) && vrb.contains(bounds.southwest) && !zoom && !center) {
                            Log.v("Camera move not needed")
                        } else {
                            if (!vrb.contains(bounds.northeast)) {
                                Log.v("Camera move needed. Desired north-east bound is outside of current visible region")
                            } else if (!vrb.contains(bounds.southwest)) {
                                Log.v("Camera move needed. Desired south-west bound is outside of current visible region")
                            } else if (zoom) {
                                Log.v("Camera move needed. It's possible to zoom into the desired bounds")
                            } else if (center){
                                Log.v("Camera move needed. It's possible to re-center the camera on the desired bounds")
                            }
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapDims, mapDims, padding))
                        }
                    }
                }
            }
        }
    }

    /**
     * onCameraMoveStarted cancels this posted runnable, so the filter is sent only after the
     * camera stays at rest for EP_FILTER_DELAY.
     */
    override fun onCameraIdle() {
        val cp = googleMap?.cameraPosition
        setCameraIdleScreenPreferences(cp)
        handler.postDelayed(onUserMovementEndedRunnable, EP_FILTER_DELAY)
    }

    /**
     * Saves position under the channel or endpoint key, matching the key adjustCameraAsNeeded
     * reads; a null camera position stores null.
     */
    private fun setCameraIdleScreenPreferences(cp: CameraPosition?) {
        cp?.let { position ->
            if (isGroup) {
                preferences.setLastChannelMapCameraLocation(createJSONCameraPositionObject(CameraPosition(LatLng(position.target.latitude, position.target.longitude), position.zoom, position.tilt, position.bearing)))
            } else {
                preferences.setLastEndpointMapCameraLocation(createJSONCameraPositionObject(CameraPosition(LatLng(position.target.latitude, position.target.longitude), position.zoom, position.tilt, position.bearing)))
            }
        } ?: run {
            if (isGroup) {
                preferences.setLastChannelMapCameraLocation(null)
            } else {
                preferences.setLastEndpointMapCameraLocation(null)
            }
        }
    }

    /**
     * Hands the visible corners and center to the presenter, which halves the spans. Example: NE
     * (10, 20) and SW (0, 10) give a half-span of 5 degrees both ways; NE longitude -170 with SW
     * 170 gives -340 + 360 = 20, so 10 across the 180 degree line.
     */
    private fun sendFilterForScreenBounds() {
        googleMap?.let { map ->
            val neLat = map.projection.visibleRegion.latLngBounds.northeast.latitude
            val neLong = map.projection.visibleRegion.latLngBounds.northeast.longitude
            val swLat = map.projection.visibleRegion.latLngBounds.southwest.latitude
            val swLong = map.projection.visibleRegion.latLngBounds.southwest.longitude
            val vrLat = map.projection.visibleRegion.latLngBounds.center.latitude
            val vrLong = map.projection.visibleRegion.latLngBounds.center.longitude

            (presenter as FragmentGoogleMapPresenter).onScreenBoundsChanged(neLat, neLong, swLat, swLong, vrLat, vrLong)
        }
    }

    /**
     * Every camera move cancels a pending filter.
     */
    override fun onCameraMoveStarted(reason: Int) {
        handler.removeCallbacks(onUserMovementEndedRunnable)
        // Gestures and API animations raise the zoom cap and clear both buttons; moveCamera calls
        // from this class report a developer animation, so showMe and showTeam keep the buttons
        // checked.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE || reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            googleMap?.setMaxZoomPreference(MAX_ZOOM_USER_MOVEMENT)
            setMapButtonsChecked(false, false)
            setPreferencesButtonsChecked(false, false)
        }
    }

    /**
     * Always returns true, which stops the map's default centering and info window so this class
     * alone decides. Tapping the open marker closes it and passes the window to another speaker;
     * tapping a different one marks the choice as user-made and lets the presenter refresh its
     * snippet.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        lastOpened?.hideInfoWindow()

        return if (marker == lastOpened) {
            lastOpened = null
            isInfoWindowUserSelected = false
            onInfoWindowClosed()
            true
        } else {
            isInfoWindowUserSelected = true
            lastOpened = marker
            showMarkerInfoWindow(marker)

            (presenter as FragmentGoogleMapPresenter).onMarkerClick(marker.tag as String)
            true
        }
    }

    /**
     * The snippet is refreshed before showInfoWindow so the window shows current text; a marker
     * unknown to the presenter keeps its old snippet.
     */
    private fun showMarkerInfoWindow(marker: Marker) {
        presenter.getWAVEMapMarkerForEndpointID(marker.tag as String)?.apply {
            updateMarkerSnippet(this)
        }
        marker.showInfoWindow()
    }

    /**
     * Skipped when the endpoint has no cached marker or activityHome is null, since the subtitle
     * is built with activityHome as Context.
     */
    override fun updateMarkerSnippet(waveMarker: WAVEMapMarkerImpl) {
        getMarkerForEndpointID(waveMarker.endpointId)?.let {
            activityHome?.apply {
                it.snippet = waveMarker.getSubtitle(this)
            }
        }
    }

    /**
     * Clicks on the open window close it; isInfoWindowUserSelected is left unchanged.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (marker == lastOpened) {
            lastOpened?.hideInfoWindow()
            lastOpened = null
        }
    }

    override fun onInfoWindowLongClick(marker: Marker) {
        if (marker == lastOpened) {
            lastOpened?.hideInfoWindow()
            lastOpened = null
        }
    }

    /**
     * All map gestures are off while the push-to-talk button is held and come back on release.
     */
    override fun processPTT(isPress: Boolean) {
        super.processPTT(isPress)
        activityHome?.runOnUiThread {
            googleMap?.uiSettings?.setAllGesturesEnabled(!isPress)
        }
    }

    override fun onMapClick(latLng: LatLng) {
        if (lastOpened != null) {
            lastOpened?.hideInfoWindow()
            lastOpened = null
        }
    }

    /**
     * Any state other than NotPressed counts as pressed.
     */
    override fun onPttStateChanged(state: PTTManager.PTTState, pttTarget: PTTTarget?) {
        processPTT(state != PTTManager.PTTState.NotPressed)
    }

    companion object {
        /**
         * Zoom cap applied by showMe and showTeam; user gestures raise the cap to
         * MAX_ZOOM_USER_MOVEMENT.
         */
        private const val MAX_ZOOM = 16f
        const val MAX_ZOOM_USER_MOVEMENT = 32f

        /**
         * Compared against distanceTo results, so it is in meters.
         */
        const val MIN_CAMERA_MOVE_JITTER_DISTANCE = 10

        /**
         * Float fields are widened to doubles; a JSONException, for example from a NaN value,
         * yields null instead of an object.
         */
        private fun createJSONCameraPositionObject(cp: CameraPosition): JSONObject? {
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject().apply {
                    put("latitude", cp.target.latitude)
                    put("longitude", cp.target.longitude)
                    put("zoom", cp.zoom.toDouble())
                    put("tilt", cp.tilt.toDouble())
                    put("bearing", cp.bearing.toDouble())
                }
            } catch (e: JSONException) {
                Log.w("JSONException e=$e")
            }

            return jsonObject
        }

        /**
         * An empty string, malformed JSON or a missing key all give null, and adjustCameraAsNeeded
         * then leaves the camera where it is.
         */
        private fun parseJSONCameraPositionString(jsonString: String): CameraPosition? {
            if (jsonString.isEmpty()) {
                return null
            }
            var cameraPosition: CameraPosition? = null
            try {
                val jsonObject = JSONObject(jsonString)
                val lat = jsonObject.getDouble("latitude")
                val long = jsonObject.getDouble("longitude")
                val position = LatLng(lat, long)
                val zoom = jsonObject.getDouble("zoom").toFloat()
                val tilt = jsonObject.getDouble("tilt").toFloat()
                val bearing = jsonObject.getDouble("bearing").toFloat()
                cameraPosition = CameraPosition(position, zoom, tilt, bearing)
            } catch (e: JSONException) {
                Log.w("JSONException e=$e")
            }
            return cameraPosition
        }
    }
}
