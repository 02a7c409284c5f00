/*
 * Streams compass headings from the accelerometer and magnetometer to a web callback.
 * getCompassData installs a wrapped callback and an interval, then registerSensors starts
 * listening. Each sensor event stores its reading and recomputes the azimuth, the degrees and a
 * direction. With an interval of 0, every value is delivered at once. Otherwise only the latest
 * value is kept, and a main-looper runnable delivers it every interval milliseconds. Pause and
 * resume stop and restart the sensors, but only when the activity is a SlitteActivity and a
 * request is active.
 */
package com.Renrivo.android.slitte.web.call

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.Renrivo.android.chayns.calls.action.general.GetCompassDataCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.factories.CompassFactory
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log

class ChaynsCompassFactory(val webview: IChaynsWebView) : CompassFactory, LifecycleObserver,
  SensorEventListener {

  private val sensorManager: SensorManager = webview.activity.getSystemService(
    Context.SENSOR_SERVICE) as SensorManager

  private val handler = Handler(Looper.getMainLooper())
  private lateinit var batchCallback: Runnable
  private var callback: ((data: GetCompassDataCall.CompassData) -> Unit)? = null
  private var delay: Long = 0L
  private var lastCompassData: GetCompassDataCall.CompassData? = null

  init {
    val activity = webview.activity
    if (activity is SlitteActivity) {
      activity.lifecycle.addObserver(this)
    }
    // Delivers the latest value, if one arrived, and reposts itself while delay is positive, so
    // setting delay to 0 ends the loop after the current run.
    batchCallback = Runnable {
      lastCompassData?.let {
        callback?.invoke(it)
      }

      if (delay > 0) {
        handler.postDelayed(batchCallback, delay)
      }
    }
  }


  override fun getCompassData(
    onGoing: Boolean,
    updateInterval: Int,
    callback: Callback<GetCompassDataCall.CompassData>?
  ) {
    Log.d(TAG, "GetCompassData")
    // A one-shot request tears itself down after its first delivery. unregisterSensors must run
    // before callback is cleared, because it does nothing once callback is null. Zeroing delay
    // also stops batchCallback from reposting.
    this.callback = {
      callback?.callback(it)
      if (!onGoing) {
        unregisterSensors()
        this.callback = null
        delay = 0
      }
    }
    delay = updateInterval.toLong()
    // Cleared so a new request never receives a value computed for an earlier one. callback is set
    // above first because registerSensors skips everything while it is null.
    lastCompassData = null
    registerSensors()
    if (delay > 0) {
      handler.removeCallbacks(batchCallback)
      handler.post(batchCallback)
    }
  }

  private val accelerometerReading = FloatArray(3)
  private val magnetometerReading = FloatArray(3)
  private val rotationMatrix = FloatArray(9)
  private val orientationAngles = FloatArray(3)

  private fun updateOrientationAngles() {
    // Update rotation matrix, which is needed to update orientation angles.
    if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading)) return
    SensorManager.getOrientation(rotationMatrix, orientationAngles)

    // "rotationMatrix" now has up-to-date information.
    val degrees = getCompassDegrees(orientationAngles[0].toDouble())
    val direction = getCompassDirection(degrees)
    val data = GetCompassDataCall.CompassData(degrees, direction.id, direction.description)
    if(delay == 0L) {
      callback?.invoke(data)
    } else {
      lastCompassData = data
    }
  }

  /**
   * Maps the azimuth onto degrees: -π/2 gives 360 - 90 = 270, π/2 stays 90, and exactly 0 gives
   * 360.
   */
  private fun getCompassDegrees(angrad: Double): Double {
    return if (angrad > 0) {
      Math.toDegrees(angrad)
    } else {
      360 + Math.toDegrees(angrad)
    }
  }

  private fun getCompassDirection(value: Double): GetCompassDataCall.Direction {
    // Boundary values fall in two ranges and when takes the first match, so 22.5 is NORTH, 67.5 is
    // NORTH_EAST and 360 is NORTH.
    return when (value) {
      in 0.0..22.5 -> GetCompassDataCall.Direction.NORTH
      in 337.5..360.0 -> GetCompassDataCall.Direction.NORTH
      in 22.5..67.5 -> GetCompassDataCall.Direction.NORTH_EAST
      in 67.5..112.5 -> GetCompassDataCall.Direction.EAST
      in 112.5..157.5 -> GetCompassDataCall.Direction.SOUTH_EAST
      in 157.5..202.5 -> GetCompassDataCall.Direction.SOUTH
      in 202.5..247.5 -> GetCompassDataCall.Direction.SOUTH_WEST
      in 247.5..292.5 -> GetCompassDataCall.Direction.WEST
      in 292.5..337.5 -> GetCompassDataCall.Direction.NORTH_WEST
      else -> GetCompassDataCall.Direction.UNSPECIFIED
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun registerSensors() {
    // This is also the ON_RESUME handler, and it is a no-op while no request is active. Removing
    // batchCallback before posting keeps only one delivery loop pending.
    if (callback != null) {
      Log.d(TAG, "registerSensors")
      // Get updates from the accelerometer and magnetometer at a constant rate.
      // To make batch operations more efficient and reduce power consumption,
      // provide support for delaying updates to the application.
      sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { accelerometer ->
        sensorManager.registerListener(this, accelerometer,
          SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)
      }
      sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also { magneticField ->
        sensorManager.registerListener(this, magneticField,
          SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)
      }
      handler.removeCallbacks(batchCallback)
      if (delay > 0) {
        handler.post(batchCallback)
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun unregisterSensors() {
    // Guarded so that a pause with no active request does nothing. Stored readings remain in the
    // arrays.
    if(callback != null) {
      Log.d(TAG, "unregisterSensors")
      sensorManager.unregisterListener(this)
      handler.removeCallbacks(batchCallback)
    }
  }

  override fun onSensorChanged(event: SensorEvent) {
    if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
      // Only the first three values are kept, and the latest readings of both sensors are combined
      // on an event from either one.
      System.arraycopy(event.values, 0, accelerometerReading,
        0, accelerometerReading.size)
    } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
      System.arraycopy(event.values, 0, magnetometerReading,
        0, magnetometerReading.size)
    }
    if(callback != null) {
      updateOrientationAngles()
    }

  }

  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) { }

  companion object {
    private val TAG = ChaynsCompassFactory::class.java.name
  }

}
