package com.renrivo.android.alldevices.AllDevicesCMD.AllDevicesState

import android.bluetooth.le.ScanRecord
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil

/**
 * This class represents a data store with fields which give general information on a device.
 */
class AllDevicesData : DeviceData() {



    var manufacturer: String? = null
        private set
    /**
     * Get the ble tx power of managed device.
     *
     * @return the transmission power. null on power not available.
     */
    var txPower: Int? = null
        private set

    companion object {
        /**
         * Data type: Tx Power Level
         */
        const val BLE_SCAN_RECORD_TYPE__TX_POWER: Byte = 0x0A

    }


    /**
     * Always returns true.
     */
    override fun update(cmdRead: BleReadCommand?): Boolean {
        return true
    }


    override fun updateByScanRecord(
        scanRecord: ByteArray?,
        scanRecordObj: ScanRecord?,
        mac: String?
    ) {
        if (scanRecord != null) {
            val segments = BaseUtil.extractScanRecordSegments(scanRecord)
            for (segment in segments) {
                when (segment.type) {
                    //manufacturer specific data
                    0xFF.toByte() ->{
                        manufacturer = segment.value?.toHexString()
                    }

                    BLE_SCAN_RECORD_TYPE__TX_POWER -> {
                        if (segment.value!!.isNotEmpty()) {
                            txPower = segment.value[0].toInt()
                        }
                    }
                }
            }
        }
        super.updateByScanRecord(
            scanRecord,
            scanRecordObj,
            mac
        )
    }

}

fun ByteArray.toHexString() = joinToString("") { it.toInt().and(0xff).toString(16).padStart(2, '0') }
