/*
 * Listener for vehicle state updates, with one method per group of values: drive state, power,
 * speed, odometer, indicators, battery and auxiliary controls. None has a default body, so every
 * implementer must supply all seven.
 */
package com.renrivo.labs.ride

interface DeviceStateCallback {
    fun onDriveStateChange(state: DriveState)
    fun onPowerStateChange(on: Boolean)
    fun onSpeedChange(speed: Int)
    fun onOdometerChanged(odo_meters: Int, trip_meters: Int, working_hours: Int)
    fun onIndicatorChanged(breakFluid: Boolean, turnIndicatorRight: Boolean, turnIndicatorLeft: Boolean, highBeam: Boolean, lowBeam: Boolean, handBreak: Boolean, motorTemp: Boolean)
    fun onBatteryStateChanged(batteryVoltage: Int, batteryPercentage: Int)
    fun onAuxStateChanged(parkingLights: Boolean, lowBeam: Boolean, speedLimit: Boolean, heater: Boolean, hazardLights: Boolean)
}
