/*
 * Collects device location from the fused location provider and passes each fix to registered
 * listeners. When sharing is enabled and the session is signed in, it also sends the fix to the
 * server as an endpoint property. startLocationUpdates checks Play services and permission, emits
 * the last known location, then builds a request from the preferred interval and receives updates
 * on a dedicated handler thread. The one-off last-location result and the periodic callbacks both
 * go through onNewLocation, which decides whether to share and then notifies listeners.
 * removeOwnLocation stops updates and pushes a null location, which clears the shared location
 * even when sharing is off.
 */
package com.zalvidor.wave512.thinclient.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.HandlerThread
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.sendMessage
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.util.asProtocolLocation
import java.util.concurrent.TimeUnit

open class WSDKLocationManager(
    private val context: Context,
    private val router: MessageRouter,
    private val sessionManager: SessionManager,
    private val preferenceProvider: PreferenceProvider
) {

    interface LocationListenerOem {
        fun onLocationChanged(newClientLocation: Location?)
    }

    /**
     * Stays null until createLocationRequest runs. startLocationUpdates relies on that call coming
     * first.
     */
    private var locationRequest: LocationRequest? = null
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * The thread is started at construction. Its looper delivers periodic location callbacks off
     * the main thread.
     */
    private val handlerThread = HandlerThread("LocationManager").apply {
        start()
    }

    /**
     * Every access synchronizes on the set itself, because notifications can come from the handler
     * thread and from the thread running the last-location task.
     */
    private val locationListeners = mutableSetOf<LocationListenerOem>()
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            val lastLocation: android.location.Location = locationResult.lastLocation
            onNewLocation(lastLocation.asProtocolLocation())
        }
    }

    /**
     * The method is used to start location update for the application.
     * This method would check if Google Play services are available and if the application has permission.
     */
    fun startLocationUpdates() {
        // Without Play services the method returns silently and no location is ever delivered.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return
        }
        // Either fine or coarse permission is enough. The method bails out only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // The cached last location gives an immediate value before the first periodic update.
        // createLocationRequest must run before requestLocationUpdates, or the !! below throws.
        getLastLocation()
        createLocationRequest()
        fusedLocationClient
            .requestLocationUpdates(
                locationRequest!!, locationCallback, handlerThread.looper
            )
    }

    private fun createLocationRequest() {
        // The !! throws NullPointerException if no interval is stored. For 30000 ms, updates are
        // requested every 30 s, with the fastest interval also 30 s.
        val interval: Long = preferenceProvider.locationSharingIntervalMs.value!!
        locationRequest = LocationRequest().apply {
            setInterval(interval)
            fastestInterval = interval
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        Log.d("LocationRequest: $locationRequest")
    }

    /**
     * Permission is checked in startLocationUpdates. If it has since been revoked, the resulting
     * SecurityException is caught and logged.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        try {
            fusedLocationClient.lastLocation.addOnCompleteListener(object : OnCompleteListener<android.location.Location?> {
                override fun onComplete(task: Task<android.location.Location?>) {
                    // The result is read only on success. A successful task with no cached
                    // location still ends in the warning branch.
                    val location = if (task.isSuccessful) task.result else null
                    if (task.isSuccessful && location != null) {
                        onNewLocation(location.asProtocolLocation())
                    } else {
                        Log.w("Failed to get location.")
                    }
                }
            })
        } catch (e: SecurityException) {
            Log.e("Lost location permission.$e")
        }
    }

    fun removeOwnLocation() {
        Log.d("Removing location updates")

        try {
            removeLocationUpdates()
            // A null location always passes the sharing check in onNewLocation, so the server
            // receives Location.NONE and listeners receive null, whatever the sharing flag says.
            onNewLocation(null)
        } catch (e: SecurityException) {
            Log.e("Lost location permission. Could not remove updates. $e")
        }
    }

    fun removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    private fun onNewLocation(location: Location?) {
        Log.d("New Location: $location")

        // We are either sharing location info, or the location is null and gets cleared
        if (preferenceProvider.locationSharingEnabled.value!! || location == null) {
            shareLocation(location)
        }

        // Listeners run synchronously on whichever thread delivered the location, while the lock
        // is held.
        synchronized(locationListeners) {
            for (listener in locationListeners) {
                listener.onLocationChanged(location)
            }
        }
    }

    fun addListener(listener: LocationListenerOem) {
        synchronized(locationListeners) {
            locationListeners.add(listener)
        }
    }

    fun removeListener(listener: LocationListenerOem) {
        synchronized(locationListeners) {
            locationListeners.remove(listener)
        }
    }

    fun areLocationServicesEnabled(): Boolean {
        Log.i("areLocationServicesEnabled()")
        // From API 28 the LocationManager service is queried, and a missing service counts as
        // disabled. Older versions read the secure LOCATION_MODE setting, where an absent setting
        // defaults to off.
        return if (Build.VERSION.SDK_INT >= 28) {
            ContextCompat.getSystemService(context, LocationManager::class.java)
                ?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
        } else {
            val locationMode: Boolean = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF
            Log.i("areLocationServicesEnabled() == $locationMode")
            return locationMode
        }
    }

    private fun shareLocation(newClientLocation: Location?) {
        Log.i("shareLocation()")
        // Outside the SignedIn state the location is dropped, not queued, so the server keeps
        // whatever was last sent.
        if (sessionManager.getState() is SignedIn) {
            // A null location is sent as Location.NONE so the server clears this endpoint's
            // location.
            val properties: EndpointProperties = EndpointProperties.builder()
                .location(newClientLocation ?: Location.NONE)
                .build()
            // The request targets this client's own endpoint, identified through the data
            // controller.
            router.sendMessage(SetEndpointPropertiesRequest.create(
                EndpointId.create(WSDKDataController.selfIdentifier),
                properties,
                null))
            Log.i("shareLocation: properties=($properties)")
        }
    }

    companion object {
        /**
         * Five minutes, which is 300000 ms.
         */
        val LOCATION_STALE_TIME = TimeUnit.MINUTES.toMillis(5)
    }

}
