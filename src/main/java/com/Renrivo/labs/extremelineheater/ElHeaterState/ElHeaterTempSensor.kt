/*
 * Holds the latest temperature-sensor reading reported through the heater. ElHeaterData.update
 * passes each read command to update. update leaves every field untouched and returns false unless
 * the command carries sensor data. Otherwise it parses MAC, battery, temperature and humidity and
 * reassigns all fields. A reading of zero for both temperature and humidity counts as an inactive
 * sensor, and the battery value then decides whether it is still considered connected.
 */
package com.renrivo.labs.extremelineheater.ElHeaterState

import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleReadCommand

/**
 * temp-sensor data
 */
class ElHeaterTempSensor {
    companion object {
        private val TAG = BaseUtil.createTag(ElHeaterTempSensor::class.java)
    }

    var macAddress: String? = null
        private set
    var connected: Boolean? = null
        private set
    var activated: Boolean? = null
        private set
    var batVal: Int? = null
        private set
    var currentTemp: Double? = null
        private set
    var currentHumidity: Double? = null
        private set

    /**
     * Returns true for every sensor response, whatever values could be parsed.
     */
    fun update(cmd: ElHeaterBleReadCommand): Boolean {
        if (!cmd.isTempSensorData()) {
            return false
        }

        val _macAddress = cmd.parseTempSensorMacAddress()
        if (_macAddress != null) {
            LogUtil.d(TAG, "parsed current temp sensor macAddress: $_macAddress")
        }
        // Assigned even when null, so a response without a MAC clears the previous one.
        macAddress = _macAddress

        var _batVal: Int? = null
        val batValRaw = cmd.parseTempSensorBatVal()
        if (batValRaw != null) {
            _batVal = batValRaw.toInt()
            LogUtil.d(TAG, "parsed current temp sensor batVal: $_batVal %")
        }

        var _currentTemp: Double? = null
        val tempRaw = cmd.parseTempSensorTemperature()
        if (tempRaw != null) {
            _currentTemp = tempRaw.toDouble()
            LogUtil.d(TAG, "parsed current room temperature: $_currentTemp °C")
        }

        var humidity: Double? = null
        val humidityRaw = cmd.parseTempSensorRoomHumidity()
        if (humidityRaw != null) {
            humidity = humidityRaw.toDouble()
            LogUtil.d(TAG, "parsed current room humidity: $humidity %")
        }

        // if both, temperature and humidity, are 0, the sensor itself is either not activated or not connected
        if (_currentTemp == 0.0 && humidity == 0.0) {
            activated = false
            currentTemp = null
            currentHumidity = null

            if (_batVal != null && _batVal != 0) {
                // sensor is connected, but just the values are not set
                connected = true
                batVal = _batVal
            } else {
                connected = false
                batVal = null
            }

        } else {
            // Stores the parsed values as they are, nulls included, and marks the sensor connected
            // and activated.
            batVal = _batVal
            currentTemp = _currentTemp
            currentHumidity = humidity
            connected = true
            activated = true
        }

        return true
    }

}
