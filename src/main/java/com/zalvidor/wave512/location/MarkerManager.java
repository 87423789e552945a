/*
 * Keeps Google Map markers in step with the endpoints a session controller reports. There is one
 * marker per endpoint identifier, and its icon shows whether the endpoint is self, whether it is
 * speaking, and whether its location is at least five minutes old. Session messages reach
 * handleMessage through mHandler and lead either to full rebuilds or to per-endpoint updates,
 * which remove the old Marker and add a new one. Two maps are shared state and must change
 * together: mMarkersMap is keyed by endpoint identifier, mWaveMarkerMap is keyed by the drawn
 * Marker, and both hold the same WaveMarker. After setup(), checkPinsRunnable keeps running
 * CheckMarkersTask passes, each of which picks new icons in the background, applies them in
 * onPostExecute and schedules the next pass, until pause() stops it.
 */
package com.zalvidor.wave512.location;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerManager {

    /**
     * Delay between the end of one icon-ageing pass and the start of the next; onPostExecute
     * reposts checkPinsRunnable with it.
     */
    public final static int CHECK_PINS_DELAY_MILLIS = 2500;

    private static final String TAG = MarkerManager.class.getName();

    /**
     * These descriptors are shared by every instance and loaded once in the static block. The
     * ageing code compares descriptors by reference (==) against these fields, so an icon counts
     * as one of these states only if it is the same object.
     */
    private static BitmapDescriptor mIconSelf;
    private static BitmapDescriptor mIconPin;
    private static BitmapDescriptor mIconPinOver5Min;
    private static BitmapDescriptor mIconSelected;
    private static BitmapDescriptor mIconSpeaking;
    private static BitmapDescriptor mIconSpeakingOver5Min;

    /**
     * True when the renderable's type is 0. A speaking endpoint then counts as speaking only if
     * the data controller confirms it speaks on this group, and mRenderable is cast to
     * WSDKGroupModel for that check.
     */
    private boolean isGroup;

    private WaveSessionController mSession;
    protected WSDKDataController mData;
    private GoogleMap mMap;
    private CheckMarkersTask mCheckMarkersTask;
    private WSDKRenderable mRenderable;

    /**
     * Guards the paired writes in addMarkerToDataStructures and the clear-and-redraw in
     * clearMapAndMarkerMaps. Java locks are reentrant, so processChannelActivity can hold it while
     * getMarker takes it again.
     */
    private final Object mSyncObject = new Object();

    // When debugging the timeout, markers are treated as old after DEBUG_TIMEOUT instead of after 5 minutes
    public static final int DEBUG_TIMEOUT = 10*1000;
    /**
     * Switches the age checks in updateBitmapDescriptorIfNeeded, getBitmap and isOlderThan5min to
     * their debug branches.
     */
    private boolean areDebuggingTimeoutIssue = false;
    /**
     * Identifier to WaveMarker. It is a concurrent map so that CheckMarkersTask can iterate its
     * values on a background thread while the main thread adds or removes entries, without a
     * ConcurrentModificationException.
     */
    protected final Map<String, WaveMarker> mMarkersMap = new ConcurrentHashMap<>();
    /**
     * Reverse lookup from a drawn Marker to its WaveMarker, used whenever only the Marker is at
     * hand, as in updateMarkerSnippet. Every add or remove here must be mirrored in mMarkersMap.
     */
    private Map<Marker, WaveMarker> mWaveMarkerMap = new HashMap<>();

    /**
     * Receives session messages once passed to mSession.attach and forwards them to handleMessage.
     * It is also the queue that checkPinsRunnable is posted to.
     */
    private final WtcWeakReferenceHandler<MarkerManager> mHandler = new WtcWeakReferenceHandler<MarkerManager>(this) {
        @Override
        protected void handleMessage(MarkerManager reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    static {
        // Loads the icon descriptors once per class load. If a NullPointerException is caught,
        // icons not yet assigned stay null, and later code that meets a null descriptor logs it
        // through logNullBitmapIfNeeded.
        try {
            mIconSelf               = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_me);
            mIconPin                = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin);
            mIconPinOver5Min        = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_old);
            mIconSelected           = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin);
            mIconSpeaking           = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_speaking);
            mIconSpeakingOver5Min   = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_speaking_old);
        } catch (NullPointerException e) {
            WtcLog.warn(TAG, "Failed to load icons properly", WtcLog.LOG_CATEGORIES.LOCATION);
        }
    }

    /**
     * Attaches the handler at once, so messages can arrive before setup() is called, but ageing
     * starts only in setup(). The renderable must be non-null because its type is read here.
     */
    public MarkerManager(final WaveSessionController session, final GoogleMap map, WSDKRenderable renderable) {
       this();
       this.mMap = map;
       this.mSession = session;

       this.mSession.attach(mHandler);

       this.mData = mSession.getDataController();

       this.mCheckMarkersTask  = new CheckMarkersTask();

       this.mRenderable = renderable;
       // Type 0 enables the per-group speaking check in getBitmap and CheckMarkersTask.
       if(mRenderable.getRenderableType() == 0) {
           isGroup = true;
       }
    }

    /**
     * Reached only through this() from the public constructor; the field initializers, including
     * the maps and the handler, run as part of this constructor.
     */
    private MarkerManager() {

    }

    /**
     * Drives the ageing loop. An AsyncTask can execute only once, so a FINISHED task is replaced
     * and the runnable posts itself again to start the new one, while a PENDING task is executed.
     * A RUNNING task is left alone, and the next cycle comes from its onPostExecute. A typical
     * cycle: execute, onPostExecute reposts after 2500 ms, the run finds FINISHED and replaces the
     * task, the immediate repost finds PENDING and executes.
     */
    Runnable checkPinsRunnable = new Runnable() {
        @Override
        public void run() {
            AsyncTask.Status status = mCheckMarkersTask.getStatus();
            if (status == AsyncTask.Status.FINISHED) {
                mCheckMarkersTask = new CheckMarkersTask();
                mHandler.post(checkPinsRunnable);
            }

            if (status == AsyncTask.Status.PENDING) {
                mCheckMarkersTask.execute();
            }
        }
    };

    /**
     * pause() detaches the handler, so it is attached again here. Queued runs are removed before
     * the new one is posted 500 ms later, so repeated setup calls leave a single pending run.
     */
    public void setup() {
        mSession.attach(mHandler);
        mHandler.removeCallbacks(checkPinsRunnable);
        mHandler.postDelayed(checkPinsRunnable, 500);
    }

    /**
     * Stops message delivery and the ageing loop. cancel(true) may interrupt a running
     * doInBackground, and a cancelled task skips onPostExecute, so it does not repost
     * checkPinsRunnable.
     */
    public void pause() {
        mSession.detach(mHandler);
        mHandler.removeCallbacks(checkPinsRunnable);
        if (mCheckMarkersTask != null) {
            mCheckMarkersTask.cancel(true);
        }
    }

    /**
     * Dispatches by message code. 909 carries an endpoint list for a full rebuild, 915 one
     * endpoint for processSingleEndpointLocationUpdate, 916 one endpoint to remove, and 101 or 300
     * clear everything. Other codes are ignored, and a null endpoint in 915 or 916 does nothing.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 909:
                onFilterReceived(msg);
                break;

            case 915:
                WSDKEndpoint updatedEndpoint = (WSDKEndpoint) msg.obj;
                if (updatedEndpoint != null) {
                    processSingleEndpointLocationUpdate(updatedEndpoint);
                }
                break;

            case 916:
                WSDKEndpoint endpoint = (WSDKEndpoint)msg.obj;
                if(endpoint != null) {
                    clearEndpointFromMapAndMarkerMaps(endpoint);
                    // Message 623 is sent to the session after the marker set changes here, as
                    // after the other add and remove paths.
                    mSession.sendEmptyMessage(623);
                }
                break;

            case 101:
            case 300:
                clearMapAndMarkerMaps();
                break;
        }
    }

    /**
     * A null or empty list is ignored, so existing markers stay. Any other object in msg.obj fails
     * the cast with a ClassCastException.
     */
    public void onFilterReceived(Message msg) {
        @SuppressWarnings("unchecked")
        ArrayList<WSDKEndpoint> endpoints = (ArrayList<WSDKEndpoint>) msg.obj;
        if (endpoints != null && endpoints.size() > 0) {
            initializeMapLocations(endpoints);
        }
    }

    /**
     * Rebuilds everything. clearMapAndMarkerMaps wipes the map and may draw the self marker again;
     * then each endpoint with valid options and an identifier is drawn and registered. If the list
     * holds the self endpoint, its marker replaces the one just drawn, because addMarkerToMap
     * first removes any marker with the same identifier.
     */
    public void initializeMapLocations(ArrayList<WSDKEndpoint> endpoints) {
        clearMapAndMarkerMaps();

        if (endpoints != null) {
            for (WSDKEndpoint endpoint : endpoints) {
                if (endpoint != null) {
                    WaveMarkerOptions wMO = createMarkerOptionsForNewEndpoints(endpoint);
                    // createMarkerOptionsForNewEndpoints gives null when the endpoint has no
                    // location or no icon could be set; WaveMarkerOptions decides isValid.
                    if (wMO != null && wMO.isValid() && endpoint.getIdentifier() != null) {
                        Marker nMarker = addMarkerToMap(endpoint, wMO);
                        // Registration must come before updateMarkerSnippet, which finds the
                        // WaveMarker by looking up this Marker in mWaveMarkerMap.
                        addMarkerToDataStructures(endpoint.getIdentifier(), endpoint.isSelf(), nMarker, wMO,
                                endpoint.getLocation().getTime());   //store it in the map
                        updateMarkerSnippet(nMarker);
                        if (endpoint.isSpeaking()) {
                            nMarker.showInfoWindow();
                        }
                    }
                }
            }
            // Sent once after the whole list rather than per endpoint, and only for a non-null
            // list.
            mSession.sendEmptyMessage(623);
        }
    }


    /**
     * Draws the local endpoint's marker. A latitude or longitude of exactly 0.0 is taken as no
     * fix, so a point on the equator or the prime meridian is skipped. An existing self marker is
     * removed first, and if its info window was open, the window is opened on the new marker.
     */
    public void addSelfMarkerToMap() {
        WSDKEndpoint endpoint = mData.getSelfEndpoint();
        boolean reAdd = false;
        if (endpoint != null && endpoint.getIdentifier() != null
                && endpoint.getLocation() !=  null
                && endpoint.getLocation().getLatitude() !=  0.0 && endpoint.getLocation().getLongitude() !=  0.0){

            if (mMarkersMap.containsKey(endpoint.getIdentifier())) {
                // Both maps drop the stale entry before its Marker leaves the map, so they stay
                // paired.
                WaveMarker wMarker = mMarkersMap.remove(endpoint.getIdentifier());
                mWaveMarkerMap.remove(wMarker.marker);
                mMarkersMap.remove(wMarker.endpointId);
                // Read while the old Marker is still on the map, before remove().
                reAdd = wMarker.getMarker().isInfoWindowShown();
                wMarker.getMarker().remove();
            }


            //Add the self marker to the map
            WaveMarkerOptions wMO = createMarkerOptionsForNewEndpoints(endpoint);
            // Shown only while location services are enabled. Otherwise the old marker has already
            // been removed above and nothing replaces it.
            if (wMO != null && wMO.isValid() && mSession.getLocationManager().areLocationServicesEnabled()) {
                //Add marker to the map
                Marker newMarker = addMarkerToMap(endpoint, wMO);
                updateMarkerSnippet(newMarker);
                if (endpoint.isSpeaking()) {
                    newMarker.showInfoWindow();
                }
                mSession.sendEmptyMessage(623);
                // Stored with self=true regardless of endpoint.isSelf(), which keeps this marker
                // out of ageing in CheckMarkersTask.
                addMarkerToDataStructures(endpoint.getIdentifier(),
                        true, newMarker, wMO, endpoint.getLocation().getTime());   //store it in the map

                if (reAdd) {
                    newMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Keeps one Marker per endpoint: any entry whose endpointId matches ignoring case is dropped
     * from both maps and from the map before the new Marker is added. Matches are collected first
     * because removing from mWaveMarkerMap while iterating its keySet would throw
     * ConcurrentModificationException. Example: an entry for "ab12" is removed when "AB12" is
     * added. The returned Marker is not yet registered; callers pass it to
     * addMarkerToDataStructures.
     */
    private Marker addMarkerToMap(WSDKEndpoint endpoint, WaveMarkerOptions wMO) {
        ArrayList<WaveMarker> removeList = new ArrayList<>();
        for (Marker marker : mWaveMarkerMap.keySet()) {
            WaveMarker compareMarker = mWaveMarkerMap.get(marker);
            if (compareMarker != null && compareMarker.endpointId != null
                    && endpoint != null && endpoint.getIdentifier() != null
                    && endpoint.getIdentifier()
                                .equalsIgnoreCase(compareMarker.endpointId)) {
                removeList.add(compareMarker);
            }
        }

        for (WaveMarker removeMarker : removeList) {
            mWaveMarkerMap.remove(removeMarker.marker);
            mMarkersMap.remove(removeMarker.endpointId);
            removeMarker.marker.remove();
        }

        return mMap.addMarker(wMO.getMarkerOptions());
    }

    /**
     * This is called in response to location update
     */
    public void addSingleMarkerLocationUpdateToMap(WSDKEndpoint endpoint) {
        // Replaces an endpoint's marker with one at its new position. If a marker exists, its
        // options are rebuilt by updateMarkerOptions, which keeps its icon but ages it; otherwise
        // new options are built. If the old info window was open, it is opened again on the new
        // marker.
        boolean reAdd = false;
        WaveMarkerOptions waveMarkerOptions = null;
        WaveMarker wMarker = null;

        if (endpoint != null && endpoint.getIdentifier() != null
                && endpoint.getLocation() !=  null ){
        	
            // wMarker is kept so that updateMarkerOptions can reuse its icon below.
            if (mMarkersMap.containsKey(endpoint.getIdentifier())) {
				wMarker = mMarkersMap.remove(endpoint.getIdentifier());
                mWaveMarkerMap.remove(wMarker.marker);
                mMarkersMap.remove(wMarker.endpointId);
                reAdd = wMarker.getMarker().isInfoWindowShown();
                wMarker.getMarker().remove();
                waveMarkerOptions = wMarker.getWaveMarkerOptions();
            }

            if (waveMarkerOptions == null) {
                // if we can't reuse existing - we create a new one
                waveMarkerOptions = createMarkerOptionsForNewEndpoints(endpoint);
            } else {
                waveMarkerOptions = updateMarkerOptions(endpoint, wMarker, endpoint.getLocation().getTime());
            }

            // Self is decided here by comparing identifiers with the data controller's self
            // endpoint, ignoring case, and a self marker also requires location services to be
            // enabled.
            boolean self = false;
            if (endpoint.getIdentifier() != null
                    && mData.getSelfEndpoint() != null
                    && mData.getSelfEndpoint().getIdentifier() != null) {
                if (mData.getSelfEndpoint().getIdentifier().equalsIgnoreCase(endpoint.getIdentifier())) {
                    self = true;
                }
            }

            if (waveMarkerOptions != null && ((!self && waveMarkerOptions.isValid())
                    || (self && waveMarkerOptions.isValid()
                    && mSession.getLocationManager().areLocationServicesEnabled()))) {
                Marker newMarker = addMarkerToMap(endpoint, waveMarkerOptions);
                mSession.sendEmptyMessage(623);
                addMarkerToDataStructures(endpoint.getIdentifier(), endpoint.isSelf(), newMarker, waveMarkerOptions,
                        endpoint.getLocation().getTime());   //store it in the map
                updateMarkerSnippet(newMarker);
                if (endpoint.isSpeaking()) {
                    newMarker.showInfoWindow();
                }
                if (reAdd) {
                    newMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Builds options at the endpoint's location, with the state icon from getBitmap and the anchor
     * at the icon's centre so the image is centred on the point. Returns null when there is no
     * location, no icon, or the maps library rejects the icon with IllegalArgumentException.
     */
    private WaveMarkerOptions createMarkerOptionsForNewEndpoints(WSDKEndpoint endpoint) {
        if (!(endpoint == null || endpoint.getLocation() == null)) {
            WaveMarkerOptions waveMarkerOptions = new WaveMarkerOptions(null, null);
            WtcClientEndpointLocation WtcClientEndpointLocation = endpoint.getLocation();
            LatLng latLng = new LatLng(WtcClientEndpointLocation.getLatitude(),
                    WtcClientEndpointLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            String mTitle = endpoint.getDisplayName();
            // Names of 18 or more characters are cut to 18 and given "..."; a 20-letter name keeps
            // its first 18 letters, and an 18-letter name stays whole but still gains "...".
            if (mTitle.length() >= 18) {
                // Limit title length
                mTitle = mTitle.substring(0, 18) + "...";
            }
            markerOptions.title(mTitle);

            waveMarkerOptions.setBitmapDescriptor(getBitmap(endpoint));

            // Without an icon, the options are dropped and callers skip drawing this endpoint.
            if(waveMarkerOptions.getBitmapDescriptor() != null) {
                try {
                    logNullBitmapIfNeeded(waveMarkerOptions.getBitmapDescriptor(), 1);
                    markerOptions.icon(waveMarkerOptions.getBitmapDescriptor());
                    // Anchor (0.5, 0.5) puts the icon's centre on the position instead of its
                    // bottom middle.
                    markerOptions.anchor((float) .5, (float) .5);
                    waveMarkerOptions.setMarkerOptions(markerOptions);

                    return waveMarkerOptions;
                } catch (IllegalArgumentException e) {
                    WtcLog.warn(TAG, "resetMarkerIcons(): IllegalArgumentException e=" + e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
                }
            }
        }
        return null;
    }

    /**
     * Like createMarkerOptionsForNewEndpoints except for the icon. The previous marker's
     * descriptor is reused, so a speaking or plain state set by channel activity survives a
     * position update; it is computed again only when missing, then swapped between fresh and old
     * variants for the given time. oldMarker must be non-null.
     */
    private WaveMarkerOptions updateMarkerOptions(WSDKEndpoint endpoint, WaveMarker oldMarker, long time){
        if (!(endpoint == null || endpoint.getLocation() == null)) {
            WaveMarkerOptions waveMarkerOptions = new WaveMarkerOptions(null, null);
            WaveMarkerOptions oldMarkerOptions = oldMarker.getWaveMarkerOptions();

            WtcClientEndpointLocation WtcClientEndpointLocation = endpoint.getLocation();
            LatLng latLng = new LatLng(WtcClientEndpointLocation.getLatitude(),
                                        WtcClientEndpointLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            String mTitle = endpoint.getDisplayName();
            if (mTitle.length() >= 18) {
                // Limit title length
                mTitle = mTitle.substring(0, 18) + "...";
            }
            markerOptions.title(mTitle);

            // Reuse the previous icon, fall back to a freshly computed one
            waveMarkerOptions.setBitmapDescriptor(oldMarkerOptions.getBitmapDescriptor());
            if(waveMarkerOptions.getBitmapDescriptor() == null) {
                waveMarkerOptions.setBitmapDescriptor(getBitmap(endpoint));
            }

            // Null means the icon already fits the age, the time is not positive, or the icon is
            // not one of the four pin and speaking icons (such as the self icon), so the current
            // icon stays.
            BitmapDescriptor javaCodeSingle = updateBitmapDescriptorIfNeeded(waveMarkerOptions.getBitmapDescriptor(), time);
            if(javaCodeSingle != null) {
                waveMarkerOptions.setBitmapDescriptor(javaCodeSingle);
            }

            if(waveMarkerOptions.getBitmapDescriptor() != null) {
                try {
                    logNullBitmapIfNeeded(waveMarkerOptions.getBitmapDescriptor(), 1);
                    markerOptions.icon(waveMarkerOptions.getBitmapDescriptor());
                    markerOptions.anchor((float) .5, (float) .5);
                    waveMarkerOptions.setMarkerOptions(markerOptions);

                    return waveMarkerOptions;
                } catch (IllegalArgumentException e) {
                    WtcLog.warn(TAG, "resetMarkerIcons(): IllegalArgumentException e=" + e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
                }
            }
        }
        return null;
    }

    /**
     * Unlike the two builders above, it accepts a null display name by leaving the title unset,
     * and it passes the getBitmap result to icon() without checking it.
     */
    private MarkerOptions createMarkerOptionsForEndpoint(WSDKEndpoint endpoint) {
        if (endpoint == null || endpoint.getLocation() == null ) {
            return null;
        }

        WtcClientEndpointLocation WtcClientEndpointLocation = endpoint.getLocation();
        LatLng latLng = new LatLng(WtcClientEndpointLocation.getLatitude(),
                WtcClientEndpointLocation.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        String mTitle = endpoint.getDisplayName();
        if (mTitle != null) {
            if (mTitle.length() >= 18) {
                // Limit title length
                mTitle = mTitle.substring(0,18) + "...";
            }
            markerOptions.title(mTitle);
        }

        BitmapDescriptor bD = getBitmap(endpoint);
        logNullBitmapIfNeeded(bD, 1);

        markerOptions.icon(bD);

        markerOptions.anchor((float) .5, (float) .5);

        return markerOptions;
    }

	/**
	 * Removes one endpoint's marker from both maps and from the map. It does nothing for a null
	 * endpoint, a null identifier or an identifier with no marker. The lookup is an exact match,
	 * unlike the case-insensitive match in addMarkerToMap, and callers send 623 themselves.
	 */
	public void clearEndpointFromMapAndMarkerMaps(WSDKEndpoint endpoint) {
        if (endpoint != null  && endpoint.getIdentifier() != null && mMarkersMap.containsKey(endpoint.getIdentifier())) {
            WaveMarker wMarker = mMarkersMap.remove(endpoint.getIdentifier());
            mWaveMarkerMap.remove(wMarker.marker);
            mMarkersMap.remove(wMarker.endpointId);
            wMarker.getMarker().remove();
        }
    }

    /**
     * A null location, or a latitude or longitude of exactly 0.0, removes the marker; any other
     * location adds or moves it. Example: latitude 0.0 with longitude 12.5 counts as unusable, so
     * the marker is removed.
     */
    private void processSingleEndpointLocationUpdate(WSDKEndpoint updatedEndpoint) {
        // Endpoints without a usable location are removed from the map
        Location location = updatedEndpoint.getLocation();
        if(location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
            clearEndpointFromMapAndMarkerMaps(updatedEndpoint);
        } else {
            //Add the received endpoint marker to the map
            addSingleMarkerLocationUpdateToMap(updatedEndpoint);
        }
        // Sent after either branch, including when the endpoint had no marker to remove.
        mSession.sendEmptyMessage(623);
    }

    /**
     * Under the lock, clears the map and both maps, then draws the self marker again if the self
     * endpoint has a location and location services are on. If GoogleMap.clear throws
     * IllegalArgumentException, the method returns early: both maps keep their entries and no
     * message is sent.
     */
    public void clearMapAndMarkerMaps() {
        synchronized (mSyncObject) {
            if(mMap != null) {
	            try {
                	// Removes every marker from the map, including any that are not in either map.
                	mMap.clear();
            	} catch (IllegalArgumentException e) {
                	WtcLog.error(TAG, "mMap.clear() - java.lang.IllegalArgumentException");
                	return;
	            }
            }


            if(mMarkersMap != null) mMarkersMap.clear();
            if(mWaveMarkerMap != null) mWaveMarkerMap.clear();

            if(mData != null
	            && mData.getSelfEndpoint() != null
	            && mData.getSelfEndpoint().getLocation() !=  null) {

                //Add the self marker to the map
                if (mSession.getLocationManager().areLocationServicesEnabled()) {
                    // addSelfMarkerToMap checks the coordinates again and takes mSyncObject
                    // through addMarkerToDataStructures, which works because the lock is
                    // reentrant.
                    addSelfMarkerToMap();
                }
            }
            mSession.sendEmptyMessage(623);
        }
    }


    /**
     * Returns the Marker for an exact identifier, or null when there is none.
     */
    public Marker getMarker(String id) {
        Marker marker = null;

        synchronized (mSyncObject) {
            if(mMarkersMap.size()>0) {
                Object object = mMarkersMap.get(id);
                if(object != null) {
                    marker = mMarkersMap.get(id).marker;
                }
            }
        }

        return marker;
    }

    /**
     * Looks up by Marker object and returns null when the data controller no longer knows the
     * endpoint, even though the entry stays in both maps.
     */
    public WaveMarker getWaveMarker(Marker marker) {
        WaveMarker wMarkerObj = mWaveMarkerMap.get(marker);
        WSDKEndpoint endpoint = wMarkerObj != null ? wMarkerObj.getEndpoint() : null;
        if (wMarkerObj != null && endpoint  == null) {
            wMarkerObj = null;
        }
        return wMarkerObj;
    }

    /**
     * Returns the concurrent map's live values view, not a copy, so callers see later changes; the
     * lock covers only getting the view.
     */
    public Collection<WaveMarker> getWaveMarkers() {
        synchronized (mSyncObject) {
            return mMarkersMap.values();
        }
    }

    /**
     * Registers a drawn marker under both keys in one locked step. Using a key again replaces its
     * identifier entry, but the earlier Marker's entry in mWaveMarkerMap is not removed here; the
     * draw paths clear it beforehand through addMarkerToMap.
     */
    public void addMarkerToDataStructures(
            String key, Boolean self, Marker marker,
            WaveMarkerOptions wMO, long time) {

        WtcLog.info(
                TAG,
                "addMarkerToDataStructures: id=" + key +
                        ", self=" + self +
                        ", marker=" + marker +
                        ", options=" + wMO +
                        ", time=" + time,
                WtcLog.LOG_CATEGORIES.LOCATION);

        synchronized (mSyncObject) {
            WaveMarker newMarker = new WaveMarker(self, marker, key, wMO, time);

            mMarkersMap.put(key, newMarker);
            mWaveMarkerMap.put(marker, newMarker);
        }
    }

    /**
     * Ties one drawn Marker to its endpoint identifier, the options used to draw it, the self flag
     * and the location time. getEndpoint looks the endpoint up in the outer mData on each call, so
     * it reflects current data or null.
     */
    public class WaveMarker {
        private boolean self;
        private Marker marker;
        private String endpointId;
        private WaveMarkerOptions markerOptions;

        private long time;

        public WaveMarker(boolean self, Marker marker, String endpointId, WaveMarkerOptions markerOptions, long time) {
            this.self = false;
            this.self = self;
            this.marker = marker;
            this.endpointId = endpointId;
            this.markerOptions = markerOptions;
            this.time = time;
        }

        public boolean isSelf() {
            return self;
        }

        public Marker getMarker() {
            return marker;
        }

        /**
         * Whole minutes since the stored time, rounded down by integer division. Example: a time
         * 330000 ms ago gives 330000 / 1000 / 60 = 5.
         */
        public long getMinutesSinceNow() {
            Long currentTime = System.currentTimeMillis();
            return (currentTime - this.getTime()) / 1000 / 60;
        }

        /**
         * Normally uses the endpoint location's own state, true only for Older5Min; it is false
         * when the endpoint or its location is missing.
         */
        public boolean isOlderThan5min() {
            WSDKEndpoint endpoint = getEndpoint();
            WtcClientEndpointLocation WtcClientEndpointLocation = null;
            if (endpoint != null) {
                WtcClientEndpointLocation = endpoint.getLocation();
            }
            if (WtcClientEndpointLocation != null) {
                if(MarkerManager.this.areDebuggingTimeoutIssue) {
                    return (WtcClientEndpointLocation.getTime() >= MarkerManager.DEBUG_TIMEOUT);
                } else {
                    return (WtcClientEndpointLocation.getStateOfLocation()
                            == com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation.LocationState.Older5Min);
                }
            }
            return false;
        }

        public WSDKEndpoint getEndpoint() {
            return mData.getEndpointByIdentifier(endpointId);
        }

        public WaveMarkerOptions getWaveMarkerOptions() {
            return markerOptions;
        }

        public void setWaveMarkerOptions(WaveMarkerOptions waveMarkerOptions) {
            this.markerOptions = waveMarkerOptions;
        }

        /**
         * A stored time of 0 is treated as unknown and reported as now, so such a marker looks
         * fresh to age checks that go through getTime.
         */
        public long getTime() {
            if(this.time == 0)
            {
                return System.currentTimeMillis();
            }
            return this.time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("WaveMarker=[Self=");
            sb.append(self);
            sb.append(", EPID=");
            sb.append(endpointId);
            sb.append(", Time=");
            sb.append(time);
            return sb.toString();
        }


    }

    /**
     * One ageing pass. doInBackground runs off the main thread: it picks new icons for non-self
     * markers, writes them into each marker's stored options and returns the changed markers.
     * onPostExecute applies them to the live Markers on the main thread and schedules the next
     * pass.
     */
    private class CheckMarkersTask extends AsyncTask<Void, Void, ArrayList<WaveMarker>> {

        @Override
        protected ArrayList<WaveMarker> doInBackground(Void... params) {
            ArrayList<WaveMarker> returnValue = new ArrayList<>();

            for (WaveMarker waveMarker : getWaveMarkers()) {
                // Self markers and markers without options are skipped. getTime() is positive
                // here, since a zero time is reported as now.
                if (waveMarker != null && waveMarker.getTime() > 0 && waveMarker.getWaveMarkerOptions() != null) {
                    if(waveMarker.isSelf()) {
                        // The self marker is never aged
                        continue;
                    }

                    long time = waveMarker.getTime();
                    String key = waveMarker.endpointId;

                    // A marker whose endpoint the data controller no longer knows is left
                    // unchanged.
                    WSDKEndpoint endpoint = mData.getEndpointByIdentifier(key);
                    if ( endpoint != null ) {
                        boolean endpointIsSpeaking = endpoint.isSpeaking();
                        if(endpointIsSpeaking && isGroup) {
                            endpointIsSpeaking = mData.isEndpointSpeakingOnGroup(endpoint, (WSDKGroupModel)mRenderable);
                        }

                        // 300000 ms is five minutes. Example: a location 301000 ms old takes the
                        // expired path, and one 299000 ms old takes the fresh path.
                        if ((System.currentTimeMillis() - time) >= 300000L) {
                            ensureMarkersHaveExpiredIcons(returnValue, waveMarker, endpointIsSpeaking);
                        } else if ((System.currentTimeMillis() - time) < 300000L) {
                            ensureMarkersHaveFreshIcons(returnValue, waveMarker, endpointIsSpeaking);
                        }
                    }
                }
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(ArrayList<WaveMarker> result) {
            if (result != null && result.size() > 0) {
                WtcLog.info(TAG, "Updating " + result.size() + " WaveMarkers", WtcLog.LOG_CATEGORIES.LOCATION);
                for (WaveMarker m : result) {
                    updateMarker(m);
                }
            }
            // Reposted even when nothing changed; a cancelled task never reaches here, which ends
            // the loop.
            mHandler.postDelayed(checkPinsRunnable, CHECK_PINS_DELAY_MILLIS);
        }

        /**
         * Moves a marker to the fresh icon that matches its speaking state: an old icon becomes
         * mIconSpeaking or mIconPin, and a fresh icon changes only when the speaking state
         * differs. Icons outside these four, such as the self icon, are left alone and not queued.
         * Example: mIconPinOver5Min for a speaking endpoint becomes mIconSpeaking.
         */
        private void ensureMarkersHaveFreshIcons(
                ArrayList<WaveMarker> returnValue,
                WaveMarker waveMarker,
                boolean endpointIsSpeaking) {
            WaveMarkerOptions wMO = waveMarker.getWaveMarkerOptions();
            if(wMO != null && wMO.getBitmapDescriptor() != null) {
                if (wMO.getBitmapDescriptor() == mIconPinOver5Min) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeaking);
                    } else {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPin);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconSpeakingOver5Min) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeaking);
                    } else {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPin);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconPin) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeaking);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconSpeaking) {
                    if (!endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPin);
                    }
                }
            }
        }

        /**
         * Moves a marker to the old icon that matches its speaking state, in the same way.
         * Example: mIconSpeaking for an endpoint that stopped speaking becomes mIconPinOver5Min.
         */
        private void ensureMarkersHaveExpiredIcons(
                ArrayList<WaveMarker> returnValue,
                WaveMarker waveMarker,
                boolean endpointIsSpeaking) {
            WaveMarkerOptions wMO = waveMarker.getWaveMarkerOptions();
            if(wMO != null && wMO.getBitmapDescriptor() != null) {
                // Update snippet text with the time since the last location
                wMO.getMarkerOptions().snippet(Utils.getDurationSinceSnippet(waveMarker.getMinutesSinceNow(), mSession.getContext()));

                if (wMO.getBitmapDescriptor() == mIconPin) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeakingOver5Min);
                    } else {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPinOver5Min);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconSpeaking) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeakingOver5Min);
                    } else {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPinOver5Min);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconSpeakingOver5Min) {
                    if (!endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconPinOver5Min);
                    }
                } else if (wMO.getBitmapDescriptor() == mIconPinOver5Min) {
                    if (endpointIsSpeaking) {
                        addMarkerToUpdateList(returnValue, waveMarker, wMO, mIconSpeakingOver5Min);
                    }
                }
            }
        }

        /**
         * Changes the stored options in place before queueing, so the new icon appears on the map
         * only when onPostExecute calls updateMarker.
         */
        private void addMarkerToUpdateList(
                ArrayList<WaveMarker> returnValue,
                WaveMarker waveMarker,
                WaveMarkerOptions wMO,
                BitmapDescriptor bitmapDescriptor) {
            wMO.setBitmapDescriptor(bitmapDescriptor);
            returnValue.add(waveMarker);
        }
    }

    /**
     * Copies the stored icon and the endpoint's current position onto the live Marker. For the
     * self endpoint with location services off, the self marker is removed instead. The info
     * window is opened again if it was open before or the endpoint is speaking.
     */
    private void updateMarker(WaveMarker waveMarker) {
        if (waveMarker != null) {
            Marker marker = waveMarker.getMarker();
            WSDKEndpoint endpoint = waveMarker.getEndpoint();
            if (marker != null && endpoint != null) {
                if (endpoint.isSelf() && !mSession.getLocationManager().areLocationServicesEnabled()) {
                    removeSelfMarkerIfLocationDisabled();
                } else {
                    com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation WtcClientEndpointLocation = endpoint.getLocation();

                    if (WtcClientEndpointLocation != null) {
                        LatLng position = new LatLng(WtcClientEndpointLocation.getLatitude(),
                                WtcClientEndpointLocation.getLongitude());

                        boolean reAdd = false;
                        reAdd = marker.isInfoWindowShown();

                        BitmapDescriptor bitmap = waveMarker.getWaveMarkerOptions().getBitmapDescriptor();

                        updateMarkerSnippet(marker);

                        logNullBitmapIfNeeded(bitmap, 4);
                        if(bitmap != null) {
                            try {
                                // If the icon is rejected with IllegalArgumentException, the
                                // anchor and position are still updated.
                                marker.setIcon(bitmap);
                            } catch (IllegalArgumentException e) {
                                WtcLog.info(TAG, "IllegalArgumentException=" + e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
                            }
                            marker.setAnchor((float) .5, (float) .5);
                            marker.setPosition(position);
                            if (endpoint.isSpeaking() || reAdd) {
                                marker.showInfoWindow();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Logs an error naming the calling site by its callSite number when an icon is missing; no
     * state changes.
     */
    private void logNullBitmapIfNeeded(BitmapDescriptor bitmap, int callSite) {
        if(bitmap == null) {
            WtcLog.error(TAG,"bitmap == null" + " (10712) " + callSite, WtcLog.LOG_CATEGORIES.LOCATION);
        }
    }

    /**
     * Reacts to an endpoint starting or stopping speaking. The marker is found through the data
     * controller's copy of the endpoint, but the icon is chosen from the endpoint argument.
     * Nothing happens if the data controller lacks the endpoint or no marker or WaveMarker is
     * found.
     */
    public void processChannelActivity(WSDKEndpoint endpoint,
                                          String endpointID, boolean speaking) {
        WSDKEndpoint update = mData.getEndpointByIdentifier(endpointID);

        if (update != null && update.getIdentifier() != null) {
            synchronized (mSyncObject) {
                Marker marker = getMarker(update.getIdentifier());

                if (marker != null) {
                    WaveMarker wMarkerObj = getWaveMarker(marker);

                    if (wMarkerObj != null) {
                        updateMarkerIconForChannelActivity(marker, wMarkerObj, endpoint, speaking);
                    }
                }
            }
        }
    }

    /**
     * Picks the speaking or plain icon, ages it against the marker's stored time and sets it on
     * the live Marker. Then it replaces the stored options with new ones that hold that icon and
     * the Marker's current position and snippet.
     */
    private void updateMarkerIconForChannelActivity(Marker marker, WaveMarker wMarkerObj,
                                                    WSDKEndpoint endpoint, boolean speaking) {
        MarkerOptions markerOptions = new MarkerOptions();

        BitmapDescriptor defaultIconTemp;
        if (speaking) {
            defaultIconTemp = getBitmapForSpeaking(endpoint);
        } else {
            defaultIconTemp = getBitmapForNotSpeaking(endpoint);
        }

        // The age here comes from the stored time, while the icon above used the location's state;
        // when the stored-time check calls for a different variant, its result wins.
        BitmapDescriptor tempbitmapDescriptor = updateBitmapDescriptorIfNeeded(defaultIconTemp, wMarkerObj.getTime());
        if(tempbitmapDescriptor != null) {
            defaultIconTemp = tempbitmapDescriptor;
        }
        final BitmapDescriptor defaultIcon = defaultIconTemp;

        // Read before setIcon so the info-window state can be restored afterwards.
        boolean reAdd = marker.isInfoWindowShown();

        updateMarkerSnippet(marker);
        markerOptions.snippet(marker.getSnippet());

        logNullBitmapIfNeeded(defaultIcon, 4);

        if(defaultIcon != null) {
            try {
                marker.setIcon(defaultIcon);
                markerOptions.icon(defaultIcon);
            } catch (Exception e) {
                WtcLog.info(TAG, "IllegalArgumentException=" + e.toString(), WtcLog.LOG_CATEGORIES.LOCATION);
            }

            marker.setAnchor((float) .5, (float) .5);
            markerOptions.anchor((float) .5, (float) .5);

            if (endpoint.isSpeaking() || reAdd) {
                marker.showInfoWindow();
            }
        }

        markerOptions.position(marker.getPosition());
        // Stored even when defaultIcon is null; the next ageing pass then finds no icon and skips
        // this marker.
        wMarkerObj.setWaveMarkerOptions(new WaveMarkerOptions(markerOptions, defaultIcon));
    }

    /**
     * Switches a marker icon between its fresh and its old variant depending on the age of the location.
     * Returns null when no change is needed.
     */
    private BitmapDescriptor updateBitmapDescriptorIfNeeded(BitmapDescriptor bitmapDescriptor, long time) {
        // A time of 0 or less gives null. Only the four pin and speaking icons are swapped.
        // Example: mIconPin with a time 400000 ms ago is past 300000 ms and returns
        // mIconPinOver5Min, while mIconSpeakingOver5Min with a time 60000 ms ago returns
        // mIconSpeaking.
        if(time > 0) {
            boolean checkDebug = false;
            if(areDebuggingTimeoutIssue) {
                checkDebug = ((System.currentTimeMillis() - time) < MarkerManager.DEBUG_TIMEOUT);
            } else {
                checkDebug = ((System.currentTimeMillis() - time) < 300000L);
            }
            if (checkDebug) {
                if (bitmapDescriptor == mIconPinOver5Min) {
                    return mIconPin;
                } else if (bitmapDescriptor == mIconSpeakingOver5Min) {
                    return mIconSpeaking;
                }
            } else {
                if (bitmapDescriptor == mIconPin) {
                    return mIconPinOver5Min;
                } else if (bitmapDescriptor == mIconSpeaking) {
                    return mIconSpeakingOver5Min;
                }
            }
        }
        return null;
    }

    /**
     * True only when every registered marker lies in the visible region. With no markers it
     * returns true, and without a map it returns false.
     */
    public boolean allMarkersVisibleOnScreen() {
        if (mMap != null) {
            LatLngBounds screenBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            for (WaveMarker marker : getWaveMarkers()) {
                if (!screenBounds.contains(marker.getMarker().getPosition())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isMarkerMapEmpty() {
        synchronized (mSyncObject) {
            return (mMarkersMap != null) ? mMarkersMap.isEmpty() : false;
        }
    }

    /**
     * For a non-self marker whose location is Older5Min, sets the time-since text; otherwise
     * clears it. Both the live Marker and the stored MarkerOptions are written, so options reused
     * later keep the same text. Nothing happens for an unregistered Marker or one whose endpoint
     * is gone, and the stored options must hold MarkerOptions.
     */
    public void updateMarkerSnippet(Marker marker) {
        WaveMarker wMarker = getWaveMarker(marker);
        if (wMarker != null) {
            if (!wMarker.isSelf() && wMarker.isOlderThan5min()) {
                final String olderThanSnippet = Utils.getDurationSinceSnippet(wMarker.getMinutesSinceNow(),
                        mSession.getContext());
                marker.setSnippet(olderThanSnippet);
                wMarker.getWaveMarkerOptions().getMarkerOptions().snippet(olderThanSnippet);
            } else {
                marker.setSnippet(null);
                wMarker.getWaveMarkerOptions().getMarkerOptions().snippet(null);
            }
        }
    }

    /**
     * Services are checked again here, so the self marker is kept if they were turned back on.
     */
    private void removeSelfMarkerIfLocationDisabled() {
        //Clean up the self marker
        if (mData != null
                && mSession.getLocationManager() != null
                && !mSession.getLocationManager().areLocationServicesEnabled()) {
            clearEndpointFromMapAndMarkerMaps(mData.getSelfEndpoint());
            mSession.sendEmptyMessage(623);
        }
    }

    /**
     * Returns the position of the first entry flagged self, or null if there is none. Iteration
     * order of the concurrent map is not defined, so if more than one entry is flagged, which one
     * is returned is not fixed.
     */
    public LatLng getSelfMarkerLatLng() {
        //Find self in the map and send it's latlng
        Iterator<String> iterator = mMarkersMap.keySet().iterator();

        while(iterator.hasNext())
        {
            String key = iterator.next();
            WaveMarker tmpWMarker = mMarkersMap.get(key);
            if(tmpWMarker.isSelf())
            {
                return tmpWMarker.getMarker().getPosition();
            }
        }

        return null;
    }

    /**
     * Picks one of five icons: the self icon, or a speaking or pin icon in its fresh or Older5Min
     * variant. Example: a non-self endpoint that reports speaking, in a group where the data
     * controller says it is not speaking on this group, with an Older5Min location, gets
     * mIconPinOver5Min. The endpoint's location must be non-null.
     */
    private BitmapDescriptor getBitmap(WSDKEndpoint endpoint) {
        if (endpoint == null) {
            return null;
        }

        if (shouldReturnSelfIcon(endpoint)) {
            return mIconSelf;
        }

        boolean endpointIsSpeaking = endpoint.isSpeaking();
        if (endpointIsSpeaking && isGroup) {
            endpointIsSpeaking = mData.isEndpointSpeakingOnGroup(endpoint, (WSDKGroupModel) mRenderable);
        }

        boolean isFiveMinOld;
        if(MarkerManager.this.areDebuggingTimeoutIssue) {
            isFiveMinOld = (endpoint.getLocation().getTime() >= MarkerManager.DEBUG_TIMEOUT);
        } else {
            isFiveMinOld = (endpoint.getLocation().getStateOfLocation()
                    == com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation.LocationState.Older5Min);
        }
        if (endpointIsSpeaking) {
            return (isFiveMinOld) ? mIconSpeakingOver5Min : mIconSpeaking;
        }
        return (isFiveMinOld) ? mIconPinOver5Min : mIconPin;
    }

    /**
     * Same choice as getBitmap with speaking forced off.
     */
    private BitmapDescriptor getBitmapForNotSpeaking(WSDKEndpoint endpoint) {
        if (endpoint == null) {
            return null;
        }

        if (shouldReturnSelfIcon(endpoint)) {
            return mIconSelf;
        }

        boolean isFiveMinOld;
        if(MarkerManager.this.areDebuggingTimeoutIssue) {
            isFiveMinOld = (endpoint.getLocation().getTime() >= MarkerManager.DEBUG_TIMEOUT);
        } else {
            isFiveMinOld = (endpoint.getLocation().getStateOfLocation()
                    == com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation.LocationState.Older5Min);
        }
        return (isFiveMinOld) ? mIconPinOver5Min : mIconPin;
    }

    /**
     * Same choice as getBitmap with speaking forced on and no per-group check.
     */
    private BitmapDescriptor getBitmapForSpeaking(WSDKEndpoint endpoint) {
        if (endpoint == null) {
            return null;
        }

        if (shouldReturnSelfIcon(endpoint)) {
            return mIconSelf;
        }

        boolean isFiveMinOld;
        if(MarkerManager.this.areDebuggingTimeoutIssue) {
            isFiveMinOld = (endpoint.getLocation().getTime() >= MarkerManager.DEBUG_TIMEOUT);
        } else {
            isFiveMinOld = (endpoint.getLocation().getStateOfLocation()
                    == com.zalvidor.wave512.thinclient.client.WtcClientEndpointLocation.LocationState.Older5Min);
        }
        return (isFiveMinOld) ? mIconSpeakingOver5Min : mIconSpeaking;
    }

	/**
	 * Self when the endpoint says so or its status carries the flag that WtcpEndpointFlags.isSelf
	 * tests; with a null status, only isSelf() counts.
	 */
	private boolean shouldReturnSelfIcon(WSDKEndpoint endpoint) {
		return endpoint.isSelf() || (endpoint.getStatus() != null && WtcpConstants.WtcpEndpointFlags.isSelf(endpoint.getStatus()));
	}
}
