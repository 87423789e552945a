/*
 * Polls the platform LocationManager for single location fixes on a Handler loop and passes each
 * fix to the registered LocationListenerOem callbacks. start() clears the cached fix, calls
 * stop(), then posts the request runnable, which asks the network and GPS providers for one update
 * each. Each delivered update is cached and, while running, schedules the next request after the
 * sharing interval or the default. A second runnable checks every 5000 ms whether any provider is
 * enabled and, if none is, tells the session's data controller. The session is optional and set
 * after construction; while it is null, calls into it are skipped.
 */
package com.zalvidor.wave512.thinclient;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class WaveLocationManager {
    private static final String TAG = WtcLog.TAG(WaveLocationManager.class);

    private static final int MSG_PROVIDER_TIMEOUT = 100;
    /**
     * Period of the shutoff check, and also its first delay after start().
     */
    public static final int LOCATION_CHECKING_DELAY = 5000;
    // need to use milliseconds because that is the precision of the api call
    private static final int ACQUISITION_WINDOW_MS = 4000;
    private static final int ACQUISITION_WINDOW_1stTRY_MS = 30000;

    /**
     * Spacing in ms before the next single request when location sharing is turned off in
     * preferences.
     */
    public static final int DEFAULT_ACQUISITION_TIME = 60000;

    private Context mContext;

    private boolean mIsRunning = false;

    private final LocationManager mLocationManager;
    /**
     * Also serves as the lock for start(), stop() and listener changes; being a set, adding the
     * same listener twice keeps one entry, so it is called once per fix.
     */
    private final Set<LocationListenerOem> mLocationListeners;
    private final Handler mHandler;
    /**
     * One platform listener is handed to both providers, so a fix from either provider reaches the
     * same callback.
     */
    private LocationListener mUpdateLocationListener;
    public interface LocationListenerOem { void onLocationChanged(Location location); }

    /**
     * Latest fix delivered by a provider; null means none, and start() resets it.
     */
    private Location mLastKnownLocation;

    private WSDKPreferences mPreferences;

    private WaveSessionController mSession;

    /**
     * Throws IllegalArgumentException unless given a LocationManager; the provider list is only
     * read for logging.
     */
    public WaveLocationManager(Object oLocationMgr, WSDKPreferences ref) {
        if (oLocationMgr == null || !(oLocationMgr instanceof LocationManager)) {
            throw new IllegalArgumentException("You must pass in a LocationManager system location service");
        }
        mLocationManager = (LocationManager)oLocationMgr;
        mLocationListeners = new HashSet<LocationListenerOem>();
        mUpdateLocationListener = new MyUpdateLocationListener();
        mHandler = new Handler();

        removeLLastKnownLocationIfLocationDisabled();

        mPreferences = ref;

        final List<String> stringList = mLocationManager.getAllProviders();
        WtcLog.debug(TAG, "<init>: mLocationManager.getAllProviders()...", LOG_CATEGORIES.LOCATION);
        for (final String str : stringList) {
            WtcLog.debug(TAG, "<init>:    provider=" + WtcString.quote(str), LOG_CATEGORIES.LOCATION);
        }
    }

    public void setSessionController(WaveSessionController session) {
        mSession = session;
    }

    /**
     * Acts only when neither GPS nor network is enabled and a fix is cached: the fix is dropped
     * and, if a session is set, a null location is shared with it.
     */
    private void removeLLastKnownLocationIfLocationDisabled() {
        if ( !areLocationServicesEnabled() &&
                (mLastKnownLocation != null)) {
            WtcLog.info(TAG, "removeLLastKnownLocationIfLocationDisabled()", LOG_CATEGORIES.LOCATION);
            mLastKnownLocation = null;
            if ( mSession != null ) {
                mSession.shareLocation(null);
            }
        }
    }

    /**
     * intervalMs is only logged; the spacing between requests is read from preferences each time a
     * fix arrives.
     */
    public void start(int intervalMs) {
        // clear the old location
        WtcLog.info(TAG, "start() intervalMs="+intervalMs, LOG_CATEGORIES.LOCATION);
        mLastKnownLocation = null;

        // stop, then restart the location requests
        stop();

        // Because stop() has just cancelled any pending request and check, repeated start() calls
        // leave one request chain and one checker queued.
        synchronized (mLocationListeners) {
            mIsRunning = true;
            // The first request runs as soon as the handler's looper reaches it; the
            // removeCallbacks before postDelayed keeps a single checker pending.
            mHandler.post(mLocationRequestRunnable);
            mHandler.removeCallbacks(mCheckLocationShutoffRunnable);
            mHandler.postDelayed(mCheckLocationShutoffRunnable, LOCATION_CHECKING_DELAY);
        }
    }

    public void stop() {
        WtcLog.info(TAG, "stop()", LOG_CATEGORIES.LOCATION);
        // The next scheduled request and the shutoff check are cancelled. A single update already
        // requested can still arrive; it is delivered, but with mIsRunning false it schedules
        // nothing more. start() posts the shutoff check again.
        synchronized (mLocationListeners) {
            if (mIsRunning) {
               mIsRunning = false;
               mHandler.removeCallbacks(mLocationRequestRunnable);
            }
            mHandler.removeCallbacks(mCheckLocationShutoffRunnable);
        }
    }

    public void addListener(LocationListenerOem listener) {
        synchronized(mLocationListeners) {
            mLocationListeners.add(listener);
        }
    }

    public void removeListener(LocationListenerOem listener) {
        synchronized(mLocationListeners) {
           mLocationListeners.remove(listener);
        }
    }

    /**
     * Skips delivery when there is no fix or the fix is exactly 0/0; otherwise every listener
     * receives the same Location object while the set's lock is held.
     */
    private void updateListeners() {
        if ( mLastKnownLocation == null ) {
            WtcLog.info(TAG, "updateListeners() - no update, mLastKnownLocation==null", LOG_CATEGORIES.LOCATION);
            return;
        }
        // Only an exact 0/0 counts as no fix.
        if ((mLastKnownLocation.getLatitude() == 0.0) &&
            (mLastKnownLocation.getLongitude() == 0.0)) {
            WtcLog.info(TAG, "updateListeners() - no update, location==0/0", LOG_CATEGORIES.LOCATION);
            return;
        }

        SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMdd hhmmSSSSS Z", Locale.US);
        ft.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

        synchronized(mLocationListeners) {
            for (LocationListenerOem listener : mLocationListeners) {
                listener.onLocationChanged(mLastKnownLocation);
            }
        }
    }

    /**
     * Network is asked before GPS; each can answer, so one run may yield two callbacks, each of
     * which reschedules the next run.
     */
    private void startAcquiringLocation() {
        requestProviderUpdates(LocationManager.NETWORK_PROVIDER);
        requestProviderUpdates(LocationManager.GPS_PROVIDER);
    }

    /**
     * Providers the device does not list are skipped; with a null looper, requestSingleUpdate
     * delivers the callback on the calling thread's looper, here the handler's.
     */
    private void requestProviderUpdates(String provider) {
        final List<String> stringList = mLocationManager.getAllProviders();
        if ( stringList.contains(provider)) {
            mLocationManager.requestSingleUpdate(provider, mUpdateLocationListener, null);
        }
    }

    /**
     * isProviderEnabled can throw for a provider the device lacks; a throw counts as disabled, so
     * the result is true if at least one of GPS or network is enabled.
     */
    public boolean areLocationServicesEnabled() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch ( RuntimeException e ) {}

        try {
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch ( RuntimeException e ) {}

        return (gpsEnabled || networkEnabled);
    }

    /**
     * Receives the single updates requested by requestProviderUpdates and the platform's provider
     * enable and disable events.
     */
    private class MyUpdateLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            mLastKnownLocation = loc;

            // After stop(), a late fix is still cached and delivered, but no follow-up request is
            // scheduled.
            if (mIsRunning) {
                // For example, sharing enabled with an interval of 30000 puts the next request 30
                // s after this fix; sharing disabled puts it 60000 ms later.
                int newInterval = DEFAULT_ACQUISITION_TIME;
                if (mPreferences.getLocationSharingEnabled()) {
                    newInterval = mPreferences.getLocationSharingIntervalMs();
                }

                // schedule the next single location request
                mHandler.removeCallbacks(mLocationRequestRunnable);
                mHandler.postDelayed(mLocationRequestRunnable, newInterval);
            }
            updateListeners();
        }

        @Override
        public void onProviderDisabled(String provider) {
           WtcLog.info(TAG, "onProviderDisabled()", LOG_CATEGORIES.LOCATION);
            // Polling stops only once no provider remains enabled.
            if (areLocationServicesEnabled()) {
                return;
            }
            // Ends the request chain but leaves the shutoff checker posted, so it keeps reporting
            // shutoff every 5000 ms while no provider is enabled.
            mIsRunning = false;
            mHandler.removeCallbacks(mLocationRequestRunnable);
            if ( (mSession != null) && (mSession.getDataController() != null) ) {
                mSession.getDataController().processLocationShutoff();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            WtcLog.info(TAG, "onProviderEnabled()", LOG_CATEGORIES.LOCATION);
            mHandler.removeCallbacks(mLocationRequestRunnable);
            // A full start() runs here, which also clears the cached fix; the literal 60000 equals
            // DEFAULT_ACQUISITION_TIME and, like any interval passed to start(), is only logged.
            start(mPreferences.getLocationSharingEnabled() ? mPreferences.getLocationSharingIntervalMs() : 60000 /* default if location sharing disabled */);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


    Runnable mLocationRequestRunnable = new Runnable() {
        @Override
        public void run() {
            startAcquiringLocation();
        }
    };

    Runnable mCheckLocationShutoffRunnable =new Runnable() {
        @Override
        public void run() {
            // Reports shutoff on each tick while both providers are disabled; it does not itself
            // stop the request chain.
            if ( !areLocationServicesEnabled() ) {
                if ( (mSession != null) && (mSession.getDataController() != null) ) {
                    mSession.getDataController().processLocationShutoff();
                }
            }
            // Repeats every 5000 ms until stop() cancels it.
            mHandler.postDelayed(this, LOCATION_CHECKING_DELAY);
        }
    };
}
