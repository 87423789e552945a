/*
 * Shows a Google map of either one group's members or one contact plus the user's own endpoint, as
 * chosen by the fragment arguments read in setupFragment. Once onMapReady delivers the map, a
 * MarkerManager draws the markers, and a task that reposts itself re-frames the camera every
 * second according to two toggle buttons found in the host layout: fit all markers, or follow the
 * user's own location. Each camera-idle event saves the camera for the current mode in
 * preferences. In group mode it also sends the server a member filter for either the visible area
 * or the whole group. Session messages arriving through mHandler update speaking markers, follow
 * the self location, or leave the screen on filter errors in contact mode; onPause stops the task,
 * clears markers and resets initialLoad so the next resume positions the camera again.
 */
package com.zalvidor.wave512;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.zalvidor.wave512.location.MarkerManager;
import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WaveLocationManager;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfoList;
import com.zalvidor.wave512.thinclient.session.WaveEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * FragmentMap controls the channel map view.
 */

public class FragmentMap extends SupportMapFragment implements GoogleMap.OnCameraIdleListener, 
GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback  {
    /** Class Identifier **/
    private static final String TAG = FragmentMap.class.getName();

    /** Fragment identifier exposed to outside classes.**/
    public static final String FRAGMENT_TAG = "MAP";

    /**
     * Serves two purposes: the upper zoom limit after fitting all markers, and the zoom used when
     * centering on the self marker.
     */
    private static final float MAP_TARGET_ZOOM_LEVEL_MAX = 16f;
    private static final double MAP_LOCATION_EPSILON = 0.1d;
    private static final double MAP_AMERICA_LAT = 39.853835358511475d;
    private static final double MAP_AMERICA_LONG = -98.57940394431353d;
    /**
     * Padding in pixels kept between the marker bounds and the map edges when fitting all markers.
     */
    private static final int MAP_PADDING = 150;

    /** Mapview of the fragment. **/
    private GoogleMap mMap;

    /** MARKER MANAGER ***************************************************************************************/
    private MarkerManager mMarkerManager;

    /**
     * The injected fields are filled by the application component in onCreate, before
     * setupFragment reads mData and mSession, and are null until then.
     */
    @Inject
    WaveSessionController mSession;
    @Inject
    WaveEndpointFilterManager mEndpointFilterManager;
    @Inject
    WaveLocationManager mLocationManager;
    @Inject
    WSDKPreferences mPreferences;
    @Inject
    WSDKDataController mData;

    /**
     * Both toggles are looked up in the host layout in onViewCreated and stay null if that layout
     * lacks them.
     */
    private ToggleButton mMyLocationButton;
    private ToggleButton mShowAllMapPinsButton;

    // Global reference to group or endpoint that is currently in focus.
    private WSDKRenderable mRenderable;

    // Group Id assigned for group getting displayed.
    private String mId;

    /**
     * Set from the "home group" argument; it selects group mode or contact mode throughout,
     * including which preference keys store the camera and toggle states.
     */
    private boolean isGroup;

    /**
     * Rounds to at most one decimal place; isInInitialUSPosition uses it to compare camera
     * coordinates loosely.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Runs every 1000 ms while resumed. Show-all takes precedence over my-location when both
     * toggles are checked, and with neither checked the camera is left alone.
     */
    Runnable refreshMap = new Runnable() {

	@Override
	public void run() {
	    if (mShowAllMapPinsButton.isChecked()) {
		moveMapToShowAllMarkers();
	    } else if (mMyLocationButton.isChecked()){
		moveMapToSingleLocation();
	    }
	    // Reposting keeps the loop alive; onPause removes the pending run so it does not continue
	    // in the background.
	    mHandler.postDelayed(refreshMap, 1000);

	}
    }; 

    /**
     * Stays true until moveMapToInitialLocation positions a ready map. onPause sets it back so the
     * next resume or camera-idle event repeats the initial positioning.
     */
    boolean initialLoad = true;

    // Last marker whose info window was opened
    Marker lastOpened = null;

    /**
     * Requests the map asynchronously, so onMapReady runs later and only then is mMap set; until
     * that happens, every method guards or skips map work.
     */
    public FragmentMap()
    {
	super();
	getMapAsync(this);

	// Forwards each session message to the private handleMessage below; it is attached to the
	// session in setupFragment and onResume and detached in onDestroy.
	mHandler = new WtcWeakReferenceHandler<FragmentMap>(this) 
	    {
		@Override
		protected void handleMessage(FragmentMap reference, Message msg) 
		{
		    reference.handleMessage(msg);
		}
	    };
	    mSyncObject = new Object();

    }

    /** Handler/synchronization variables **/
    private final WtcWeakReferenceHandler<FragmentMap> mHandler;
    /**
     * Lock held only while moveMapToSingleLocation compares and moves the camera.
     */
    private final Object mSyncObject;

    /**
     * Listeners are re-registered on every callback, but the MarkerManager, map settings and
     * initial markers are set up only the first time, because of the null check below.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
	mMap = googleMap;
	mMap.setOnCameraIdleListener(this);
	mMap.setOnCameraMoveStartedListener(this);
	mMap.setOnInfoWindowClickListener(this);
	mMap.setOnMarkerClickListener(this);

	// Initialize the MarkerManager once
	if (mMarkerManager == null)
	{
	    mMarkerManager = new MarkerManager(mSession, mMap, mRenderable);		

	    mMap.setMapType(mPreferences.getMapType());
	    mMap.setTrafficEnabled(mPreferences.getTrafficOverlay());
	    mMap.getUiSettings().setMapToolbarEnabled(false);
	    mMap.getUiSettings().setZoomControlsEnabled(false);
	    mMap.getUiSettings().setMyLocationButtonEnabled(false);
	    mMap.clear();

	    // In contact mode the map is seeded by hand with just two endpoints, matched by username:
	    // the user's own endpoint and the contact from the arguments. mRenderable is a
	    // WSDKEndpoint in this mode, so the cast is valid.
	    if (!isGroup) {
		// We are creating an endpoint marker for contacts list
		// 1. Only 2 endpoints need to show up  -- self endpoint and the endpoint passed
		// 2. These endpoints render added to the map

		WSDKEndpoint selfEndpoint = mData.getSelfEndpoint();
		ArrayList<WSDKEndpoint> endpoints = mData.getEndpoints();
		ArrayList<WSDKEndpoint> mapValues = new ArrayList<WSDKEndpoint>();

		for (WSDKEndpoint ep : endpoints) {
		    if (WSDKEndpoint.areUsernamesEqual(ep, selfEndpoint) || WSDKEndpoint.areUsernamesEqual(ep, (WSDKEndpoint) mRenderable)) {
			mapValues.add(ep);
		    }
		}

		// If neither endpoint is found in mData, nothing is seeded and the marker list stays
		// empty.
		if (mapValues.size() > 0 && mMarkerManager != null ) {
		    mMarkerManager.initializeMapLocations(mapValues);
		}
	    }

	    if (mMarkerManager != null ) {
		mMarkerManager.setup();
	    }

	    moveMapToInitialLocation();
	    renderMapButtons();

	    // Starts the one-second refresh loop once the map exists.
	    mHandler.post(refreshMap);

	}
    }

    /**
     * A first idle with initialLoad still set only positions the camera. Later idles persist the
     * camera and, in group mode, refresh the server filter: the visible bounds while show-all is
     * off, or the whole group while it is on.
     */
    @Override
    public void onCameraIdle() {
	if (initialLoad) {
	    moveMapToInitialLocation();
	    renderMapButtons();
	} else {
	    if (mMap.getCameraPosition() != null) {
		CameraPosition cp = mMap.getCameraPosition();
		if (isGroup) {
		    // The camera is stored under a separate key per mode, so group and contact maps each
		    // reopen where they were left.
		    mPreferences.setLastChannelMapCameraLocation(new CameraPosition(new LatLng(cp.target.latitude, cp.target.longitude), cp.zoom, cp.tilt, cp.bearing));

		} else {
		    mPreferences.setLastEndpointMapCameraLocation(new CameraPosition(new LatLng(cp.target.latitude, cp.target.longitude), cp.zoom, cp.tilt, cp.bearing));

		}

		if (mSession != null && mSession.getEndpointFilterManager() != null && (!mShowAllMapPinsButton.isChecked())) {
		    //When in a Group, when the camera moves we need to
		    //create the group filter and send it to the server. 			    
		    if (isGroup) { 
			sendFilterForScreenBounds();
		    }
		} else if (mSession != null && mSession.getEndpointFilterManager() != null && mShowAllMapPinsButton.isChecked()) {
		    if (isGroup) {
			mSession.getEndpointFilterManager().createAndSendGroupMapFilter(mId);
		    }
		}
	    }
	}
    }

    /**
     * Sends a filter of the visible-area center plus half-spans in degrees. Both sides, e.g. -100
     * and -80: 20, halved to 10. Mixed signs, e.g. -10 and 20: 30, halved to 15. Across the
     * antimeridian, 170 and -170: the sum is 340, which exceeds 180, so 360-340=20, halved to 10.
     */
    private void sendFilterForScreenBounds() {
	LatLng northeast = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
	LatLng southwest = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;
	// Get Center -- use as location

	LatLng target = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();

	////////////////////////////////////////////////////////
	// Filter we need to send to the server look like this:
	//    Location of the camera center
	//    long and lat Delta -- in degrees

	//   Code for the  Longitude delta, has to cover special cases..... like
	//
	//     US map is entierly on the negative side of the longitude
	//     US map is split between positive and negative sides of the longitude
	//     US map span is pushing the 180 point -- (anti main) might be positive on one side and negative on the other
	//	by the span

	double longD = 0.0d;
	double smallestLong = Math.min(southwest.longitude, northeast.longitude);
	double largestLong = Math.max(southwest.longitude, northeast.longitude);

	if ((southwest.longitude < 0) && (northeast.longitude < 0)) {
	    longD = largestLong - smallestLong;
	} else if ((southwest.longitude > 0) && (northeast.longitude > 0)){
	    longD = largestLong - smallestLong;
	} else {
	    longD = Math.abs(southwest.longitude) + Math.abs(northeast.longitude);
	    if (longD > 180) longD = 360 - longD;
	}
	longD /= 2;

	double latD = 0.0d;
	double smallestLat = Math.min(southwest.latitude, northeast.latitude);
	double largestLat = Math.max(southwest.latitude, northeast.latitude);

	// Latitude half-span, worked the same way. Mixed signs, -20 and 30: 50, halved to 25. Latitude
	// does not wrap, so the sum is used as is.
	if ((southwest.latitude < 0) && (northeast.latitude < 0)) {
	    latD = largestLat - smallestLat;
	} else if ((southwest.latitude > 0) && (northeast.latitude > 0)) {
	    latD = largestLat - smallestLat;
	} else {
	    latD = Math.abs(southwest.latitude) + Math.abs(northeast.latitude);
	}

	latD /= 2;

	WtcLog.info(TAG, "LongDelta=" + longD + "    LatDelta="+latD, WtcLog.LOG_CATEGORIES.LOCATION);

	// The camera center and a timestamp travel in the provider string of this Location; its
	// coordinate fields are not set here.
	Location cameraLocation = new Location("t=" + System.currentTimeMillis() + ",la=" + target.latitude + ",lo=" + target.longitude + ",a=0.0,v=0.0,h=0.0");

	mSession.getEndpointFilterManager().createAndSendGroupMapFilter(mId, cameraLocation, latD, longD);
    }


    /**
     * A user gesture or a user-triggered API animation unchecks both toggles and their saved
     * preferences, so the refresh loop stops pulling the camera back. This class's own moveCamera
     * calls report a developer-animation reason and leave the toggles unchanged.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
	if ((reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) || (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION)) {
	    mShowAllMapPinsButton.setChecked(false);
	    mMyLocationButton.setChecked(false);
	    if (isGroup) {
		mPreferences.setChannelWorldButtonChecked(false);
		mPreferences.setChannelSelfButtonChecked(false);
	    } else {
		mPreferences.setEndpointWorldButtonChecked(false);
		mPreferences.setEndpointSelfButtonChecked(false);
	    }
	}
    }

    /**
     * Returning true consumes the tap, so the map's default behavior does not run. Tapping the
     * already open marker again only closes its info window; any other marker gets a fresh snippet
     * and becomes lastOpened.
     */
    @Override
	public boolean onMarkerClick(Marker marker) {
	    if (lastOpened != null) {
		lastOpened.hideInfoWindow();
		if (lastOpened.equals(marker)) {
		    lastOpened = null;
		    return true;
		}
	    }
	    mMarkerManager.updateMarkerSnippet(marker);

	    marker.showInfoWindow();
	    lastOpened = marker;
	    return true;
	}

    @Override
	public void onInfoWindowClick(Marker marker) {
	    marker.hideInfoWindow();
	}

    /**
     * Closes the window the same way onInfoWindowClick does.
     */
    public void onInfoWindowLongClick(Marker marker) {
	marker.hideInfoWindow();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    ((ApplicationWave)getActivity().getApplication()).getComponent().inject(this);
	    setupFragment(getArguments());
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

	    super.onViewCreated(view, savedInstanceState);

	    // The toggles sit in the grandparent RelativeLayout of the map view. If that parent is
	    // missing or of another type, both fields stay null.
	    ViewParent vp = view.getParent();
	    if (vp != null) {
		vp = vp.getParent();
		if (vp != null && vp instanceof RelativeLayout) {
		    mShowAllMapPinsButton = (ToggleButton) ((RelativeLayout) vp).findViewById(R.id.togglebutton_eventfragment_show_all_map_pins);
		    if (mShowAllMapPinsButton != null) {
			// Show-all starts checked and my-location unchecked; renderMapButtons later replaces
			// both with the saved preferences.
			mShowAllMapPinsButton.setChecked(true);
			mShowAllMapPinsButton.setVisibility(View.VISIBLE);
			mShowAllMapPinsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				    public void onClick(View v) {
					// Checking show-all in group mode first asks the server for the whole group,
					// then fits all current markers. Either way my-location is unchecked, since
					// the two toggles exclude each other.
					if (mShowAllMapPinsButton.isChecked()) {
					    if (isGroup){
						mSession.getEndpointFilterManager().createAndSendGroupMapFilter(mId);
					    }
					    moveMapToShowAllMarkers();
					}
					mMyLocationButton.setChecked(false);
					if (isGroup) {
					    mPreferences.setChannelWorldButtonChecked(mShowAllMapPinsButton.isChecked());
					    mPreferences.setChannelSelfButtonChecked(false);
					} else {
					    mPreferences.setEndpointWorldButtonChecked(mShowAllMapPinsButton.isChecked());
					    mPreferences.setEndpointSelfButtonChecked(false);
					}


				    }

			    });

		    }
		    mMyLocationButton = (ToggleButton) ((RelativeLayout) vp).findViewById(R.id.togglebutton_eventfragment_my_location_button);
		    if (mMyLocationButton != null) {
			mMyLocationButton.setChecked(false);
			mMyLocationButton.setVisibility(View.VISIBLE);
			mMyLocationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				    public void onClick(View v) {
					// Without a known self location the click is undone: renderMapButtons unchecks
					// and dims the button, and no preference is written.
					boolean haveSelfLocation = (mData != null && mData.getSelfEndpoint() != null) && (mData.getSelfEndpoint().getLocation() != null);


					if (mMyLocationButton.isChecked() && haveSelfLocation) {
					    moveMapToSingleLocation();
					}
					if (haveSelfLocation) {
					    mShowAllMapPinsButton.setChecked(false);

					    if (isGroup){
						mPreferences.setChannelWorldButtonChecked(false);
						mPreferences.setChannelSelfButtonChecked(mMyLocationButton.isChecked());
					    } else {
						mPreferences.setEndpointWorldButtonChecked(false);
						mPreferences.setEndpointSelfButtonChecked(mMyLocationButton.isChecked());
					    }

					} else {
					    renderMapButtons();
					}
				    }

			    });

		    }

		    ImageButton button = (ImageButton) ((RelativeLayout) vp).findViewById(R.id.imagebutton_eventfragment_big_ptt_btn);
		    View privateCallBackgroundUI = (View) ((RelativeLayout) vp).findViewById(R.id.eventfragment_privatecall_bg);

		}
	    }

	}

    /**
     * While the map is visible and the location-sharing preference is off, sharing starts at the
     * map interval from resources; onDestroy stops it under the same condition.
     */
    @Override
	public void onResume(){
	    super.onResume();

	    if (mSession != null) {
		mSession.attach(mHandler);
		if (!mPreferences.getLocationSharingEnabled()) {
		    mSession.locationSharingStart(getResources().getInteger(R.integer.map_request_location_interval));
		}
	    }

	    // Has an effect only when initialLoad was set again by onPause or was never cleared.
	    moveMapToInitialLocation();

	    if (mMap != null) {
		mMap.setOnCameraIdleListener(this);
		mHandler.post(refreshMap);
	    }
	    if (mMarkerManager != null) {
		mMarkerManager.setup();
	    }

	}

    /**
     * Lifecycle method. Called when the fragment is paused/not active;
     */
    @Override
	public void onPause() {
	    super.onPause();

	    initialLoad = true;

	    mHandler.removeCallbacks(refreshMap);

	    // In group mode the member filter on the server is cleared, so no map filter stays active
	    // while the screen is hidden.
	    if (mEndpointFilterManager != null && isGroup) {
		mEndpointFilterManager.clearMembersMapFilterFromServer();
	    }

	    if (mMarkerManager != null) {
		mMarkerManager.clearMapAndMarkerMaps();
		mMarkerManager.pause();
	    }


	}

    /**
     * Lifecycle method. Called when the fragment is being destroyed.
     */
    @Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    // Mirrors onResume: sharing is stopped only when the preference has it off. The location
	    // shutoff is processed only while location services are enabled.
	    if (mPreferences != null && !mPreferences.getLocationSharingEnabled()) {
		mSession.locationSharingStop();
		if(mSession.getLocationManager().areLocationServicesEnabled())
		{
		    mData.processLocationShutoff();
		}
	    }

	    if (mMarkerManager != null) {
		// Dropping the manager means a later onMapReady would build a new one and run the one-time
		// setup again.
		mMarkerManager = null;
	    }		

	    if (mSession != null) {
		mSession.detach(mHandler);
	    }

	    hideMapButtons();
	}

    /**
     * Group mode resolves the group from "group id". Contact mode builds a WSDKEndpoint from the
     * name, username, phone number and location extras and leaves every other constructor argument
     * null or false.
     */
    private void setupFragment(Bundle bundle) {

	isGroup = bundle.getBoolean("home group");
	// Are we a group or an endpoint???

	if (isGroup) {
	    mId = bundle.getString("group id");
	    mRenderable = mData.getGroupByIdentifier(mId);

	} else {
	    String displayName = bundle.getString("name");
	    String username = bundle.getString("username");
	    String phoneNumber = bundle.getString("phone number");
	    WtcClientEndpointLocation location = (WtcClientEndpointLocation) bundle.getParcelable("location extra");

	    mRenderable = new WSDKEndpoint(null,
		    displayName,
		    phoneNumber,
		    username,
		    null,
		    location,
		    null,
		    false,
		    null);

	}

	if (mSession != null) { 
	    mSession.attach(mHandler);
	}


    }

    /**
     * Moves the map to whatever location the endpoint was previously.
     * Defaults to the center of the markers if no current location.
     */
    protected void moveMapToInitialLocation(){
	// Camera choice in priority order: the saved camera for this mode, then the default
	// centerMapInAmerica view when the marker map is empty, then a fit of all markers. If the map
	// is not ready yet, initialLoad is set back so the next call retries.
	if (initialLoad) {
	    initialLoad = false;

	    CameraPosition cp = null;
	    if (isGroup) {
		cp = mPreferences.getLastChannelMapCameraLocation();
	    } else {
		cp = mPreferences.getLastEndpointMapCameraLocation();
	    }
	    if (mMap != null) {
		if (cp != null) {
		    CameraPosition.Builder builder = new CameraPosition.Builder(cp);
		    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
		}else if (mMarkerManager != null && mMarkerManager.isMarkerMapEmpty()) {
		    /** no Activity **/
		    centerMapInAmerica();

		}else {
		    moveMapToShowAllMarkers();
		}

		// With the camera placed, the saved toggle states are applied. In group mode this also
		// chooses the server filter: the whole group for show-all, none for my-location, or the
		// visible bounds otherwise.
		if (isGroup && mSession != null && mSession.getEndpointFilterManager() != null) {
		    if (mShowAllMapPinsButton.isChecked()){
			mSession.getEndpointFilterManager().createAndSendGroupMapFilter(mId);
		    } else if (mMyLocationButton.isChecked()){
			moveMapToSingleLocation();
		    } else {
			sendFilterForScreenBounds();
		    }
		} else if (!isGroup) {
		    if (mShowAllMapPinsButton.isChecked()) {
			moveMapToShowAllMarkers();
		    } else if(mMyLocationButton.isChecked()) {
			moveMapToSingleLocation();
		    }
		}
	    } else {
		initialLoad = true;
	    }
	}
    }

    /**
     * Zoom level 3 keeps a wide, continent-scale view.
     */
    private void centerMapInAmerica() {
	LatLng centerOfAmerica = new LatLng(MAP_AMERICA_LAT, MAP_AMERICA_LONG);
	float zoomLevel = (float) 3.0;
	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerOfAmerica, zoomLevel));
    }

    /**
     * Updates map to show all the markers on the markerList
     */
    protected void moveMapToShowAllMarkers() 
    {

	// Does nothing without markers. It also does nothing when all markers are already on screen,
	// except at the default centerMapInAmerica view, which is always replaced by a fit.
	if (mMarkerManager == null
	 || mMarkerManager.getWaveMarkers().size() <= 0) {
	    return;
	}

	if (mMarkerManager.allMarkersVisibleOnScreen() && !isInInitialUSPosition()) {
	    return;
	}


	LatLngBounds.Builder builder = new LatLngBounds.Builder();
	for (MarkerManager.WaveMarker waveMarker : mMarkerManager.getWaveMarkers())
	{
	    builder.include(waveMarker.getMarker().getPosition());
	}   
	try {
	    // LatLngBounds.Builder.build throws IllegalStateException when no points were included,
	    // and a bounds update throws it too before the map has been laid out; both end in the
	    // catch below.
	    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),MAP_PADDING);
	    mMap.moveCamera(cu);

	    // A single marker or tightly clustered markers would zoom in very far, so the zoom is
	    // capped at 16 after the fit.
	    float currentZoom = mMap.getCameraPosition().zoom;
	    if (currentZoom > MAP_TARGET_ZOOM_LEVEL_MAX) {
		cu = CameraUpdateFactory.zoomTo(MAP_TARGET_ZOOM_LEVEL_MAX);
		mMap.moveCamera(cu);
	    }
	}
	catch (IllegalStateException e)
	{
	    WtcLog.error(TAG, "moveMapToShowAllMarkers() - IllegalStateException:no included points", WtcLog.LOG_CATEGORIES.LOCATION);
	}
    }

    /**
     * Compares strings rounded to one decimal, so any camera within that rounding of the default
     * view counts. For example, a latitude of 39.87 formats to "39.9", the same as
     * MAP_AMERICA_LAT.
     */
    private boolean isInInitialUSPosition() {
	boolean atInitialUSPostion = false;

	if (mMap != null) {
	    CameraPosition cp = mMap.getCameraPosition();

	    if (cp != null && cp.target != null) {
		if (decimalFormat.format(cp.target.latitude).equalsIgnoreCase(decimalFormat.format(MAP_AMERICA_LAT))
		 && decimalFormat.format(cp.target.longitude).equalsIgnoreCase(decimalFormat.format(MAP_AMERICA_LONG)))
		    atInitialUSPostion = true;
	    }
	}

	return atInitialUSPostion;
    }

    /**
     * Centers map on self marker
     */
    public void moveMapToSingleLocation() {
	if (mMap != null) {
	    if (mMarkerManager != null) {
		LatLng latlng = mMarkerManager.getSelfMarkerLatLng();
		if(latlng != null){
		    synchronized(mSyncObject){
			final CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(MAP_TARGET_ZOOM_LEVEL_MAX).build();
			// The camera moves only if it is more than 1e-05 degrees away in latitude or
			// longitude. This keeps the one-second refresh from issuing a move, and the
			// camera-idle work that follows it, when the self marker has not moved.
			if (Math.abs(mMap.getCameraPosition().target.latitude-position.target.latitude) > 1e-05
					|| Math.abs(mMap.getCameraPosition().target.longitude - position.target.longitude) > 1e-05){
			    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
			}
		    }
		}
	    }
	}
    }

    public void renderMapButtons(){

	// During a private call, or when there is no session or push-to-talk manager, both buttons are
	// hidden instead of rendered.
	if ((mSession != null) && (mSession.getPushToTalkManager() != null) && (!mSession.getPushToTalkManager().getIsInPrivateCall())) {
	    boolean myLocationButtonSelectedPref = false;
	    if (isGroup) {
		myLocationButtonSelectedPref = mPreferences.getChannelSelfButtonChecked();
	    } else {
		myLocationButtonSelectedPref = mPreferences.getEndpointSelfButtonChecked();
	    }

	    boolean haveSelfLocation = (mData.getSelfEndpoint() != null) && (mData.getSelfEndpoint().getLocation() != null);
	    // My-location is usable only with a known self location and while push-to-talk is not
	    // pressed; otherwise it is forced unchecked, dimmed and made unclickable, whatever the
	    // saved preference says.
	    boolean myLocationButtonClickable = (mMyLocationButton != null && haveSelfLocation &&  (!mSession.getPushToTalkManager().isPTTPressed()));
	    boolean mShowAllMapPinsSelectedPref = false;

	    if (isGroup) {
		mShowAllMapPinsSelectedPref = mPreferences.getChannelWorldButtonChecked();
	    } else {
		mShowAllMapPinsSelectedPref = mPreferences.getEndpointWorldButtonChecked();
	    }


	    TypedValue outValue = new TypedValue();

	    if(myLocationButtonClickable){
		mMyLocationButton.setClickable(true);
		getResources().getValue(R.dimen.active_opacity, outValue, true);
		mMyLocationButton.setAlpha(outValue.getFloat());
		mMyLocationButton.setChecked(myLocationButtonSelectedPref);
	    }else{
		mMyLocationButton.setChecked(false);
		getResources().getValue(R.dimen.inactive_opacity, outValue, true);
		mMyLocationButton.setAlpha(outValue.getFloat());
		mMyLocationButton.setClickable(false);
	    }	
	    // Show-all is always clickable and mirrors its saved preference.
	    mShowAllMapPinsButton.setClickable(true);
	    mShowAllMapPinsButton.setChecked(mShowAllMapPinsSelectedPref);

	    hideMapButtonsIfNeeded();

	} else {
	    hideMapButtons();
	}

    }

    private void hideMapButtonsIfNeeded() {
	// When the "group texting" argument is set, screens with densityDpi of 240 or less hide both
	// buttons.
	if (getArguments().getBoolean("group texting")) {

	    DisplayMetrics dm = new DisplayMetrics();

	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


	    int dpi = dm.densityDpi;
	    if (dpi <= 240){
		hideMapButtons();
	    }
	}
    }

    /**
     * Hides the map buttons for transitional periods like private call
     */
    public void hideMapButtons(){
	if(mMyLocationButton != null){
	    mMyLocationButton.setVisibility(View.INVISIBLE);
	}
	if(mShowAllMapPinsButton != null){
	    mShowAllMapPinsButton.setVisibility(View.INVISIBLE);
	}
    }

    /**
     * Shows the map buttons
     */
    public void showMapButtons(){
	if(mMyLocationButton != null){
	    mMyLocationButton.setVisibility(View.VISIBLE);
	}
	if(mShowAllMapPinsButton != null){
	    mShowAllMapPinsButton.setVisibility(View.VISIBLE);
	}
    }

    /**
     * Only endpoints with a known location reach the marker manager. The speaking flag both
     * updates the endpoint and tells the manager whether to mark it as speaking. Unknown
     * endpoints, and endpoints without a location, are only logged.
     */
    private void processChannelActivity(List<WtcpEndpointPropertyInfo> list) 
    {
	for (WtcpEndpointPropertyInfo info : list) 
	{
	    WSDKEndpoint endpoint = mData.getEndpointByIdentifier(info.getId());
	    if (endpoint != null && endpoint.getLocation() != null && mMarkerManager != null)
	    {
		if (!WtcpConstants.WtcpEndpointFlags.isSpeaking(info.getFlags()))
		{
		    WtcLog.info(TAG, "HandleMessage(CHANNEL_ACTIVITY): RemoveMarker: id==" + info.getId(), WtcLog.LOG_CATEGORIES.LOCATION);
		    endpoint.setIsSpeaking(false);
		    mMarkerManager.processChannelActivity(endpoint, info.getId(), false);
		}
		else if (WtcpConstants.WtcpEndpointFlags.isSpeaking(info.getFlags()))
		{
		    WtcLog.info(TAG, "HandleMessage(CHANNEL_ACTIVITY): AddMarker: id==" + info.getId(), WtcLog.LOG_CATEGORIES.LOCATION);
		    endpoint.setIsSpeaking(true);
		    mMarkerManager.processChannelActivity(endpoint, info.getId(), true);
		}
	    } else if (endpoint == null){
		WtcLog.info(TAG, "HandleMessage(CHANNEL_ACTIVITY): endpoint==null", WtcLog.LOG_CATEGORIES.CHANNELS);
	    } else if (endpoint.getLocation() == null){
		WtcLog.info(TAG, "HandleMessage(CHANNEL_ACTIVITY): location==null", WtcLog.LOG_CATEGORIES.CHANNELS);
	    }
	}
    }

    private void handleMessage(Message msg)
    {
	switch(msg.what)
	{
	    case 915: // location changed
		WSDKEndpoint ep = (WSDKEndpoint)msg.obj;
		if(ep != null && ep.isSelf())
		{
		    renderMapButtons();

		    // The view follows the user only while my-location is checked; the button state is
		    // refreshed first, because a new self location can make that button usable.
		    if(mMyLocationButton.isChecked())
		    {
			moveMapToSingleLocation();
		    }
		}
		break;
	    case 621: // endpoint filter count changed
		WtcpEndpointCountChanged endpointFilterErrorInfo = (WtcpEndpointCountChanged)msg.obj;
		WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - "+endpointFilterErrorInfo);
		// In contact mode, the screen is left when the server reports that the filtered endpoint
		// count is over its limit; group mode ignores this message.
		if(!isGroup && endpointFilterErrorInfo.endpointCountExceedsServerLimit()){
		    getActivity().onBackPressed();
		    WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - onBackPressed");
		}
		break;
	    case 624: // endpoint filter disabled
		WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED - ");
		if(!isGroup){
		    getActivity().onBackPressed();
		    WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - onBackPressed");
		}
		break;
	    case 625: // endpoint filter truncated
		WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED - ");
		if(!isGroup){
		    getActivity().onBackPressed();
		    WtcLog.debug(TAG, "Messages.ENDPOINT_FILTER_COUNT_CHANGED - onBackPressed");
		}
		break;

	    case 114: // channel activity
		WaveSessionEvent.WaveSessionEventChannelActivity sessionEvent = (WaveSessionEvent.WaveSessionEventChannelActivity) msg.obj;
		// In contact mode all channel activity is processed. In group mode only activity whose
		// channel id matches mId, ignoring case, is processed.
		if (!isGroup|| (sessionEvent != null && sessionEvent.mChannel != null && sessionEvent.mChannel.getIdUnique() != null && sessionEvent.mChannel.getIdUnique().equalsIgnoreCase(mId))) {
		    WtcpChannelActivity channelActivity = sessionEvent.mChannelActivity;
		    WtcpEndpointPropertyInfoList endpointPropertyInfoList = channelActivity.endpointPropertyInfoList;
		    List<WtcpEndpointPropertyInfo> list = Collections.list(endpointPropertyInfoList.elements());
		    processChannelActivity(list);	    	
		}
		break;
	    case 123: // render map buttons
		renderMapButtons();
		// Called after rendering, so both buttons end up visible even where renderMapButtons hid
		// them.
		showMapButtons();
		break;

	    default:
		break;

	}
    }

    /**
     * Enables or disables both toggles together with the map's scroll and zoom gestures; the
     * toggles must already have been found in onViewCreated.
     */
    public void setMapButtonClickability(boolean isClickable) {
	mMyLocationButton.setClickable(isClickable);
	mShowAllMapPinsButton.setClickable(isClickable);
	if (mMap != null) {
	    mMap.getUiSettings().setScrollGesturesEnabled(isClickable);
	    mMap.getUiSettings().setZoomGesturesEnabled(isClickable);
	}
    }
}
