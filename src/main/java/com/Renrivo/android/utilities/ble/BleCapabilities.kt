/*
 * Lists capability flags, each a distinct single bit so several can be OR-ed into one Int, and
 * converts such a combined Int to bytes.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.utilities.helper.extensions.toByteArray

enum class BleCapabilities(val flag: Int) {
    ADVERTISE_BLE_ID(0b00000001)
    , ADVERTISE_PERSON_ID(0b00000010)
    , ADVERTISE_DEVICE_ID(0b00000100)
    , AUTHORIZE_PERSON(0b00001000)
    , ADVERTISE_PERSON_ID_IBEACON(0b00010000)
    ;

    companion object {
        @JvmStatic
        fun getCapabilities(
            flags: Int
        ): ByteArray {
            return flags.toByteArray(minByteSize = 0x0010)
        }
    }
}
