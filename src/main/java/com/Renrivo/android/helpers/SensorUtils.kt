/*
 * Keeps one shared SensorManager and its default gravity and accelerometer sensors in file-level
 * state, and attaches or detaches a caller's listener to both. Separately, it watches the system
 * auto-rotate setting and switches an activity's requested orientation. initGravitySensor must run
 * first, or registration silently does nothing.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.Renrivo.android.slitte.SlitteApp

var gravitySensor: Sensor? = null
private var accelerometer: Sensor? = null
private var sensorManager: SensorManager? = null

/**
 * Each field is filled only while null, so later calls with another activity reuse the first
 * manager and sensors.
 */
fun initGravitySensor(activity: Activity) {
    if (sensorManager == null) {
        sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    if (gravitySensor == null) {
        gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
    }
    if (accelerometer == null) {
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }
}

fun registerGravitySensor(sensorEventListener: SensorEventListener) {
    try {
        // A sensor the device lacks stays null and is skipped; otherwise one listener receives
        // events from both sensors.
        gravitySensor?.let {
            sensorManager?.registerListener(
                    sensorEventListener,
                    it,
                    SensorManager.SENSOR_DELAY_NORMAL
            )
        }

        accelerometer?.let {
            sensorManager?.registerListener(
                    sensorEventListener,
                    it,
                    SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun unregisterGravitySensor(sensorEventListener: SensorEventListener) {
    try {
        // Removes this listener from every sensor it was registered on.
        sensorManager?.unregisterListener(sensorEventListener)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


fun registerRotationSensor(activity: Activity): ContentObserver {
    val handler = Handler(Looper.getMainLooper())
    // Fires on the main looper only after the setting changes, not at registration.
    val device = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            if (SlitteApp.isDeviceRotationEnabled(activity)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
        }
    }
    activity.contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, device)

    return device
}

fun unregisterRotationObserver(activity: Activity, contentObserver: ContentObserver) {
    activity.contentResolver.unregisterContentObserver(contentObserver)
}
