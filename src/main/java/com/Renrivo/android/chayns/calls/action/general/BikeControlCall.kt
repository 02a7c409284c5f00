/*
 * Describes a bike control request: a bike id, search and auth settings, and many read flags and
 * set values. When call runs, the object passes itself to the call interface's bikeControl. The
 * BikeControlCallResult that comes back goes to injectJavascript under the callback name. The
 * result lists one BikeInfo per bike, the BLE connection state, a progress code taken from an
 * enum, and an optional exception.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

import java.util.ArrayList

class BikeControlCall : BaseChaynsCall() {

    var bikeId: String? = null
        private set
    /**
     * Unlike the other fields this one is private with no getter, so only call reads it when
     * routing the result.
     */
    @JSONRequired private var callback: String? = null

    var disconnect: Boolean = false
        private set
    var multiSearchBikeType: Int? = null
        private set
    var authType: Int = 0
        private set

    /**
     * Here unlock and setSleepMode are nullable, so null can be told apart from an explicit false,
     * while the get* read flags below default to false.
     */
    var unlock: Boolean? = null
        private set
    var getAlarmInfo: Boolean = false
        private set
    var getUnlocked: Boolean = false
        private set
    var getLightMode: Boolean = false
        private set
    var setSleepMode: Boolean? = null
        private set
    var getSubBatteryInfo: Boolean = false
        private set
    var getFirmwareInfo: Boolean = false
        private set
    var getDistance: Boolean = false
        private set
    var getMainBatteryInfo: Boolean = false
        private set
    var getPowerMode: Boolean = false
        private set
    var getShiftingPoints: Boolean = false
        private set
    var getModuleState: Boolean = false
        private set
    var getRegion: Boolean = false
        private set
    var getShiftingMode: Boolean = false
        private set

    /**
     * These values are null until given. Each one is a nullable value to write, and null means
     * nothing was supplied for it.
     */
    var alarmEnabled: Boolean? = null
        private set
    var lightMode: Int? = null
        private set
    var powerMode: Int? = null
        private set
    var region: Int? = null
        private set
    var shiftingPoints: ShiftingPoints? = null
        private set
    var shiftingMode: Int? = null
        private set

    var qa: Boolean = false
        private set
    var requestBody: Any? = null
        private set

    /**
     * Each shift point is a signed Byte, so the values range from -128 to 127.
     */
    class ShiftingPoints constructor(
        val upTwo: Byte,
        val upThree: Byte,
        val upFour: Byte,
        val downThree: Byte,
        val downTwo: Byte,
        val downOne: Byte
    )

    override fun call(requestHandler: BaseCallsInterface) {
        requestHandler.callInterface.bikeControl(this,
            object : Callback<BikeControlCallResult> {
                override fun callback(result: BikeControlCallResult?) {
                    injectJavascript(requestHandler, callback, result)
                }
            })
    }

    /**
     * The progress enum is a bare constructor parameter, not a property, so only its int code is
     * kept on the result.
     */
    class BikeControlCallResult constructor(
        val bikeInfos: MutableList<BikeInfo?>,
        val bleConnected: Boolean?,
        progressTypeEnum: ProgressType,
        val exception: BikeException?
    ) {
        /**
         * The enum is flattened to its number here. For example, passing ProgressType.CONNECTED
         * stores 4.
         */
        val progressType: Int = progressTypeEnum.value

        /**
         * Every field starts null, so a field the response did not fill stays null.
         */
        class BikeInfo constructor() {
            var bikeId: String? = null
            var bikeName: String? = null

            var bleAuthOk: Boolean? = null
            var unlocked: Boolean? = null
            var lightMode: Int? = null
            var powerMode: Int? = null
            var region: Int? = null
            var batVal: Int? = null
            var batState: Int? = null
            var subBatVal: Int? = null
            var subBatState: Int? = null
            var alarmMode: Int? = null
            var alarmState: Int? = null
            var distance: Int? = null
            var firmware: Firmware? = null
            var moduleState: Int? = null
            /**
             * Reuses the outer request's ShiftingPoints type, so read and written shift points
             * share one byte layout.
             */
            var shiftingPoints: ShiftingPoints? = null
            var shiftingMode: Int? = null

            class Firmware constructor() {
                var bike: String? = null
            }
        }

        class BikeException constructor(
            val type: Int,
            val message: String? = null
        )

        /**
         * Codes run from ERROR = 0 to COMMAND_EXECUTED = 5, with no LOCK_CREATED step, unlike
         * AssembleViansLockCall.
         */
        enum class ProgressType constructor(val value: Int) {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_EXECUTED(5)
        }
    }
}
