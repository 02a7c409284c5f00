/*
 * Forwards a heater control request to the host by passing this whole call object to
 * heaterControl. The host reads the public properties as the request and reports back through a
 * Callback. Each result is injected under the private callback name, so the host sees the options
 * but not the callback. HeaterData and TempSensorData are nullable holders for a heater's settings
 * and sensor readings. HeaterControlResult bundles a heater list, a BLE flag, a numeric progress
 * step and an optional error.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class HeaterControlCall : BaseChaynsCall() {

    /**
     * The request properties below have private setters, so code that receives this object,
     * including heaterControl, can read them but cannot change them.
     */
    var deviceId: String? = null
        private set
    @JSONRequired private var callback: String? = null

    var disconnect: Boolean = false
        private set
    var multiSearch: Boolean = false
        private set
    var setPassword: Boolean = false
        private set
    /**
     * Nullable set options can tell "not given" (null) apart from an explicit false or number,
     * unlike the plain Boolean flags, which default to false.
     */
    var setAntiFreezeActivated: Boolean? = null
        private set
    var setAntiFreezeTemperature: Double? = null
        private set
    var setMaxRoomTemperature: Double? = null
        private set
    var deactivateTemperatureSensor: Boolean = false
        private set
    var setTimeModeActivated: Boolean? = null
        private set
    var setHeatLevel: Int? = null
        private set
    var setMaxHeatTime: Int? = null
        private set

    /**
     * Each get flag defaults to false when it is not set.
     */
    var getHeatLevel: Boolean = false
        private set
    var getMaxHeatTime: Boolean = false
        private set
    var getSerialNumber: Boolean = false
        private set
    var getFirmwareVersion: Boolean = false
        private set
    var getTempSensorData: Boolean = false
        private set
    var getAntiFreezeInfo: Boolean = false
        private set
    var getMaxRoomTemperature: Boolean = false
        private set

    override fun call(requestHandler: BaseCallsInterface) {
        requestHandler.callInterface.heaterControl(this, Callback { result -> injectJavascript(requestHandler, callback, result) })
    }

    class HeaterData {
        var deviceName: String? = null
        var deviceId: String? = null
        var heatLevel: Int? = null
        var heatMode: Int? = null
        var maxHeatTime: Int? = null
        var maxRoomTemp: Double? = null
        var serialNumber: String? = null
        var firmwareVersion: String? = null
        var antiFreezeActivated: Boolean? = null
        var antiFreezeTemp: Double? = null
        var tempSensor: TempSensorData? = null
    }

    class TempSensorData {
        var activated: Boolean? = null
        var batVal: Int? = null
        var connected: Boolean? = null
        var currentTemp: Double? = null
        var currentHumidity: Double? = null
        var macAddress: String? = null
    }

    class HeaterControlResult(
        val heaterInfos: ArrayList<HeaterData>?,
        val bleConnected: Boolean?,
        progressTypeEnum: ProgressType,
        val exception: HeaterException?
    ) {
        /**
         * Only the enum's number is stored, and the enum itself is not kept as a property; for
         * example, ProgressType.CONNECTED becomes progressType 4.
         */
        val progressType: Int = progressTypeEnum.value

        /**
         * type is a plain int with no codes defined here; message defaults to null when it is
         * omitted.
         */
        class HeaterException(val type: Int, val message: String? = null)

        /**
         * Values run from ERROR at 0 up to COMMAND_EXECUTED at 5.
         */
        enum class ProgressType(val value: Int) {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_EXECUTED(5)
        }
    }
}
