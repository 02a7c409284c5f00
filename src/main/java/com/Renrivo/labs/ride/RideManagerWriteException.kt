/*
 * Exception that carries the BLE handles present at the failure, and toLogData turns them into
 * presence flags for the logger.
 */
package com.renrivo.labs.ride

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.renrivo.loggerInterface.LogData

class RideManagerWriteException(
    message: String,
    private val gattMotor: BluetoothGatt?,
    private val gattBattery: BluetoothGatt?,
    private val rideSvcTelemetry: BluetoothGattService?,
    private val rideAction: BluetoothGattCharacteristic?,
    private val additionalLogData: LogData? = null
) : java.lang.Exception(message){

    /**
     * True when the motor GATT handle was non-null at construction. The other handles are reported
     * only through toLogData, which appends four flags onto additionalLogData or onto a fresh
     * LogData.
     */
    fun isMotorConnected(): Boolean = gattMotor != null


    /**Convert Exception to log-data formatted for logger*/
    fun toLogData(): LogData = (additionalLogData ?: LogData())
        .add("isGattMotorConnected", gattMotor != null)
        .add("isGattBatteryConnected", gattBattery != null)
        .add("isGeneralSvcAvailable", rideSvcTelemetry != null)
        .add("isSvcForActionAvailable", rideAction != null)
}
