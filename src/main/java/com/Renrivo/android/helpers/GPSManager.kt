/*
 * Supplies the device location through a singleton that picks, on each call, between the Google
 * Play fused location client and the platform LocationManager, depending on
 * SlitteApp.checkGooglePlayAvailability(). Init gives lastKnownLocation a starting value: a
 * placeholder at latitude and longitude -1 with provider "none", or, on the LocationManager path,
 * the network provider's cached fix. startLiveLocationData stores one callback and streams updates
 * into it until stopLiveLocationData unregisters them. getLastLocation sends one fix to its
 * callback and falls back to a single LocationManager request. Results arrive as GPSLocation
 * objects whose errorCode is 0 or null on success, 1 when permission, context or providers are
 * missing, and 2 after an exception.
 */
package com.Renrivo.android.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.renrivo.javaLogger.Log

object GPSManager {

    /**
     * The fully qualified class name, used as the log tag by Log.d and Log.e below.
     */
    private val TAG = GPSManager::class.java.name

    // The minimum distance to change Updates in meters
    private const val MIN_DISTANCE_CHANGE_FOR_UPDATES: Float = 5f
    // The minimum time between updates in milliseconds
    private const val MIN_TIME_BW_UPDATES = (1000 * 1).toLong()

    /**
     * Stays null when Play services were unavailable at init or appContext was null, and every use
     * goes through ?., so fused calls then do nothing.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Kept so that a repeated start or a stop can unregister the listener registered earlier on
     * the LocationManager path.
     */
    private var locationLiveListener: LocationListener? = null
    /**
     * Assigned only in the Play services branch of init, which is also the only branch that uses
     * it.
     */
    private lateinit var requestLocationCallback: LocationCallback

    /**
     * Receives live updates. startLiveLocationData sets it and stopLiveLocationData does not clear
     * it.
     */
    private var liveLocationCallback: IValueCallback<GPSLocation>? = null

    /**
     * Every branch of init assigns this, so reading it right after first access to GPSManager does
     * not throw. It is then replaced by each real location a callback receives.
     */
    lateinit var lastKnownLocation: Location
        private set

    init {
        // A placeholder for "no location". Coordinates of -1, -1 mark the failure results built in
        // this file.
        val locationErrorCode = Location("none")
        locationErrorCode.let {
            it.latitude = -1.0
            it.longitude = -1.0
        }
        if (SlitteApp.checkGooglePlayAvailability()) {
            fusedLocationProviderClient = SlitteApp.appContext?.let { context ->
                LocationServices.getFusedLocationProviderClient(context)
            }
            requestLocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    var errorCode: Int? = null
                    // On a delivered result errorCode stays null rather than 0, so receivers on
                    // this path see null for success.
                    if (locationResult != null) {
                        lastKnownLocation = locationResult.lastLocation!!
                    } else {
                        errorCode = 2 // There is an error
                    }
                    liveLocationCallback?.callback(GPSLocation(lastKnownLocation, errorCode))
                }
            }
            // The fused branch starts from the placeholder. Real values arrive only through the
            // callback above or getLastLocation.
            lastKnownLocation = locationErrorCode
        } else {
            val locationManager: LocationManager? = if (hasGPSPermissions()) {
                SlitteApp.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            } else null
            if (locationManager != null) {
                @Suppress("MissingPermission")
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        ?: locationErrorCode

                liveLocationCallback?.callback(GPSLocation(lastKnownLocation))
            } else {
                lastKnownLocation = locationErrorCode
            }
        }
    }

    /**
     * Returns true if either fine or coarse location is granted, and false when appContext is
     * null.
     */
    private fun hasGPSPermissions(): Boolean {
        SlitteApp.appContext?.let {
            if (ContextCompat
                            .checkSelfPermission(it,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat
                            .checkSelfPermission(it,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    fun stopLiveLocationData() {
        if(SlitteApp.checkGooglePlayAvailability()) {
            // Unregisters the callback that startLiveLocationData passed to the fused client.
            fusedLocationProviderClient?.removeLocationUpdates(requestLocationCallback)
        } else {
            // With no listener registered yet there is nothing to remove. The reference is not
            // cleared after removal.
            if (locationLiveListener != null) {
                val locationManager: LocationManager? =
                        if (hasGPSPermissions()) SlitteApp.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? else null
                locationManager?.let {
                    it.removeUpdates(locationLiveListener!!)
                }
            }
        }
    }

    fun startLiveLocationData(_callback: IValueCallback<GPSLocation>) {
        // Stored before branching so that both the fused callback and the LocationManager listener
        // report to the newest caller.
        liveLocationCallback = _callback
        if(SlitteApp.checkGooglePlayAvailability()) {
            //Do GPS
            val locationRequest = LocationRequest.create();
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            // The fused path asks for updates every 500 ms and does not use the 1 s / 5 m limits
            // defined above.
            locationRequest.interval = 500;
            locationRequest.fastestInterval = 500; // fastest will be received (from other apps)

            // Updates are delivered on the main thread.
            fusedLocationProviderClient?.requestLocationUpdates(locationRequest, requestLocationCallback, Looper.getMainLooper());
        } else {
            val locationManager: LocationManager? = if (hasGPSPermissions()) SlitteApp.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? else null

            if (locationManager != null) {
                // Removing the old listener first keeps repeated starts from leaving several
                // listeners registered.
                locationLiveListener?.let { locationManager.removeUpdates(it) }
                locationLiveListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        lastKnownLocation = location
                        liveLocationCallback?.callback(GPSLocation(lastKnownLocation, 0))
                    }

                    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                    }

                    override fun onProviderEnabled(provider: String) {

                    }

                    override fun onProviderDisabled(provider: String) {}
                }

                // getting GPS status
                val isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

                // getting network status
                val isNetworkEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                // The network provider is preferred over GPS when both are on. When neither is on,
                // the listener is built but never registered, so the callback receives nothing.
                if (isNetworkEnabled) {
                    // Updates come at most once per 1000 ms and only after at least 5 m of
                    // movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationLiveListener!!)
                } else if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationLiveListener!!)
                }
            }
        }
    }

    /**
     * Delivers one location to the callback. If the fused client is null, the ?. chain attaches no
     * listener and the callback is never invoked.
     */
    fun getLastLocation(callback: IValueCallback<GPSLocation>) {
        if (SlitteApp.checkGooglePlayAvailability()) {
            fusedLocationProviderClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    lastKnownLocation = location
                    callback.callback(GPSLocation(lastKnownLocation, 0))
                } else {
                    // A successful task can still return no cached location, and that case is
                    // treated like a failure.
                    getLastLocationFallback(callback)
                }
            }?.addOnFailureListener {
                Log.d(TAG, it, "error getting last known location")
                getLastLocationFallback(callback)
            }
        } else {
            getLastLocationFallback(callback)
        }
    }

    /**
     * Asks LocationManager for a single fresh fix. It reports error code 1 when no manager is
     * available or no provider is enabled, and error code 2 when an exception is thrown.
     */
    private fun getLastLocationFallback(callback: IValueCallback<GPSLocation>) {
        val locationManager: LocationManager? =
                if (hasGPSPermissions()) SlitteApp.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? else null

        if (locationManager != null) {
            try {
                // getting GPS status
                 val isGPSEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                 // getting network status
                 val isNetworkEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                // Both providers are disabled, so no update could ever arrive. The method answers
                // at once with error code 1.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    val locationErrorCode = Location("none")
                    locationErrorCode.let {
                        it.latitude = -1.0
                        it.longitude = -1.0
                    }
                    callback.callback(GPSLocation(locationErrorCode, 1))
                } else {
                    val locationListener: LocationListener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            lastKnownLocation = location
                            callback.callback(GPSLocation(lastKnownLocation, 0))
                            // The listener unregisters itself after its first fix, which makes the
                            // request one-shot. Without this line it would keep calling the
                            // callback every time a new location came in.
                            locationManager.removeUpdates(this)
                        }

                        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                        }

                        override fun onProviderEnabled(provider: String) {

                        }

                        override fun onProviderDisabled(provider: String) {}
                    }
                    // Uses the same network-first choice as the live path.
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener)
                    } else if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the provider checks or the registration, such as a permission
                // error, ends here and reports error code 2.
                Log.e(TAG, e)
                val locationErrorCode = Location("none")
                locationErrorCode.latitude = -1.0
                locationErrorCode.longitude = -1.0
                callback.callback(GPSLocation(locationErrorCode, 2))
            }
        } else {
            // Permission is missing or appContext is null, so the method reports error code 1.
            val locationErrorCode = Location("none")
            locationErrorCode.let {
                it.latitude = -1.0
                it.longitude = -1.0
            }
            callback.callback(GPSLocation(locationErrorCode, 1))
        }
    }

    /**
     * Copies all fields of the given Location and adds errorCode. Only the secondary constructor
     * sets errorCode, so the single-argument form leaves it null.
     */
    class GPSLocation(l: Location) : Location(l) {
        var errorCode: Int? = null
            private set

        constructor(l: Location, errorCode: Int?) : this(l) {
            this.errorCode = errorCode
        }
    }
}
