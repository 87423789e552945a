/*
 * Polls for location by requesting single fixes from the network and GPS providers through a
 * Handler, scheduling the next request after each fix and passing usable fixes to registered
 * listeners. start clears the last fix, posts the first request and starts a repeating five-second
 * check that reports a location shutoff to the session's data controller while both providers are
 * off; stop cancels both. The provider listener restarts polling when a provider is enabled and
 * stops it once none remain enabled. The listener set also serves as the lock around the running
 * flag and the Handler callbacks.
 */
package com.zalvidor.wave512.thinclient.location;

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
    
	private final LocationManager mLocationManager;
	private final Set<LocationListenerOem> mLocationListeners;
	private LocationListener mUpdateLocationListener;
	private final Handler mHandler;
	/**
	 * Cleared on start and when location services are off; a fix at exactly 0/0 is stored but not
	 * passed to listeners.
	 */
	private Location mLastKnownLocation;
	private boolean mIsRunning;
	private WSDKPreferences mPreferences;
	private WaveSessionController mSession;
	private Context mContext;

    /**
     * Delay before the next request when location sharing is disabled in preferences, and the
     * interval onProviderEnabled passes to start in that case.
     */
    public static final int DEFAULT_ACQUISITION_TIME = 60 * 1000;			// 60 seconds
	public static final int LOCATION_CHECKING_DELAY = 5*1000;				// 5 seconds
	private static final int ACQUISITION_WINDOW_MS = 4*1000;				// 4 seconds 
	private static final int ACQUISITION_WINDOW_1stTRY_MS = 30*1000;		// 30 seconds
	private static final int MSG_PROVIDER_TIMEOUT = 100;
    
    public interface LocationListenerOem {
        public void onLocationChanged(Location location);
    }

	/**
	 * Throws IllegalArgumentException unless the object is a LocationManager. new Handler() binds
	 * to the calling thread's Looper, so this must run on a thread that has one.
	 */
	public WaveLocationManager(Object locationManagerObject, WSDKPreferences preferences) {
		if ((locationManagerObject == null) || !(locationManagerObject instanceof LocationManager)) { // locationService
			throw new IllegalArgumentException("You must pass in a LocationManager system location service");
		}

		mLocationManager = (LocationManager) locationManagerObject;
		mLocationListeners = new HashSet<LocationListenerOem>();
		mUpdateLocationListener = new MyUpdateLocationListener();
		mHandler = new Handler();
		removeLLastKnownLocationIfLocationDisabled();
		mPreferences = preferences;

		WtcLog.debug(TAG, "<init>: mLocationManager.getAllProviders()...", LOG_CATEGORIES.LOCATION);
		List<String> providers = mLocationManager.getAllProviders();
		for (String provider : providers) {
			WtcLog.debug(TAG, "<init>:    provider=" + WtcString.quote(provider), LOG_CATEGORIES.LOCATION);
		}
	}

	public void setSessionController(WaveSessionController session) {
		mSession = session;
	}

	private void removeLLastKnownLocationIfLocationDisabled() {
		if (!areLocationServicesEnabled() && (mLastKnownLocation != null)) {
			WtcLog.info(TAG, "removeLLastKnownLocationIfLocationDisabled()", LOG_CATEGORIES.LOCATION);
			mLastKnownLocation = null;
			if (mSession != null) {
				mSession.shareLocation(null);
			}
		}
	}
	
	/**
	 * intervalMs is only logged; the delay between requests comes from preferences when each fix
	 * arrives. Clearing the fix before stop() keeps an old fix from being sent after a restart.
	 */
	public void start(int intervalMs) {
		WtcLog.info(TAG, "start() intervalMs=" + intervalMs, LOG_CATEGORIES.LOCATION);
		mLastKnownLocation = null;
		stop(); // Cancel any pending requests
		
		synchronized(mLocationListeners) {
			mIsRunning = true;
			mHandler.post(mLocationRequestRunnable);
			// Removing first keeps repeated start() calls from stacking several shutoff-check
			// loops. stop() cancels this check.
			mHandler.removeCallbacks(mCheckLocationShutoffRunnable);
			mHandler.postDelayed(mCheckLocationShutoffRunnable, LOCATION_CHECKING_DELAY);		
		}
	}
	
	public void stop() {
		WtcLog.info(TAG, "stop()", LOG_CATEGORIES.LOCATION);

		synchronized(mLocationListeners) {
			// The shutoff check is removed even when not running, because start posts it on every
			// call.
			if (mIsRunning) {
				mIsRunning = false;
				mHandler.removeCallbacks(mLocationRequestRunnable);
			}
			mHandler.removeCallbacks(mCheckLocationShutoffRunnable);
		}
	}

	public void addListener(LocationListenerOem listener) {
		synchronized (mLocationListeners) {
			mLocationListeners.add(listener);
		}
	}
	
	public void removeListener(LocationListenerOem listener) {
		synchronized (mLocationListeners) {
			mLocationListeners.remove(listener);
		}
	}
	
	/**
	 * Skips a missing fix and a fix at exactly 0/0, and otherwise hands the same Location object
	 * to every listener.
	 */
	private void updateListeners() {
		if (mLastKnownLocation == null) {
			WtcLog.info(TAG, "updateListeners() - no update, mLastKnownLocation==null", LOG_CATEGORIES.LOCATION);
		} else if ((mLastKnownLocation.getLatitude() == 0.0f) && (mLastKnownLocation.getLongitude() == 0.0f)) {
			WtcLog.info(TAG, "updateListeners() - no update, location==0/0", LOG_CATEGORIES.LOCATION);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd hhmmSSSSS Z", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

			synchronized(mLocationListeners) {
				// Listeners run while the set is locked and being iterated, so a callback must not
				// add or remove listeners.
				for (LocationListenerOem listener : mLocationListeners) {
					listener.onLocationChanged(mLastKnownLocation);
				}
			}
		}
	}

	Runnable mLocationRequestRunnable = new Runnable() {
		public void run() {
			startAcquiringLocation();
		}
	};

	private void startAcquiringLocation() {
		// Network is asked before GPS, each only if the device lists that provider. Both share one
		// listener, so a fix from either schedules the next round, and a null Looper delivers on
		// the calling thread's Looper.
		requestProviderUpdates(LocationManager.NETWORK_PROVIDER);
		requestProviderUpdates(LocationManager.GPS_PROVIDER);
	}
	
	private void requestProviderUpdates(String provider) {
		if (mLocationManager.getAllProviders().contains(provider)) {
			mLocationManager.requestSingleUpdate(provider, mUpdateLocationListener, null);
		}
	}
    
	private class MyUpdateLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			// The fix is stored even when stopped, but the next request is scheduled only while
			// running. Removing before posting leaves a single pending request when both providers
			// answer. Example: sharing on with a 30000 ms interval asks again 30 s after the
			// latest fix, and sharing off asks after 60 s.
			mLastKnownLocation = loc;
			if (mIsRunning) {
				int interval = DEFAULT_ACQUISITION_TIME;
				if (mPreferences.getLocationSharingEnabled()) {
					interval = mPreferences.getLocationSharingIntervalMs();
				}
				mHandler.removeCallbacks(mLocationRequestRunnable);
				mHandler.postDelayed(mLocationRequestRunnable, interval);
			}
			updateListeners();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			WtcLog.info(TAG, "onProviderEnabled()", LOG_CATEGORIES.LOCATION);
			mHandler.removeCallbacks(mLocationRequestRunnable);
			int intervalMs = DEFAULT_ACQUISITION_TIME;
			if (mPreferences.getLocationSharingEnabled()) {
				intervalMs = mPreferences.getLocationSharingIntervalMs();
			}
			start(intervalMs);
		}

		@Override
		public void onProviderDisabled(String provider) {
			WtcLog.info(TAG, "onProviderDisabled()", LOG_CATEGORIES.LOCATION);
			// Polling stops only once no provider remains enabled.
			if (areLocationServicesEnabled()) {
				return;
			}
			mIsRunning = false;
			mHandler.removeCallbacks(mLocationRequestRunnable);
			if ((mSession != null) && (mSession.getDataController() != null)) {
				mSession.getDataController().processLocationShutoff();
			}
		}
	}

	/**
	 * Each provider is queried in its own try, so a RuntimeException counts only that provider as
	 * disabled and does not hide the other.
	 */
	public boolean areLocationServicesEnabled() {
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		try {
			gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (RuntimeException e) {
		}
		try {
			networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
		}
		return gpsEnabled || networkEnabled;
	}

	Runnable mCheckLocationShutoffRunnable = new Runnable() {
		public void run() {
			// Reposts itself every five seconds whether or not services are off, so
			// processLocationShutoff is called again on each pass while both providers stay
			// disabled.
			if (!areLocationServicesEnabled() && (mSession != null) && (mSession.getDataController() != null)) {
				mSession.getDataController().processLocationShutoff();
			}
			// Repeat
			mHandler.postDelayed(this, LOCATION_CHECKING_DELAY);
		}
	};
	
}
