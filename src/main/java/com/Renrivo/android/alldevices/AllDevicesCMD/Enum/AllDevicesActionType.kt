/*
 * Describes all-devices actions by numeric value only: a negative value marks a read, and every
 * action maps to BLE command ID 1, for fitting and necessary commands alike.
 */
package com.renrivo.android.alldevices.AllDevicesCMD.Enum

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceActionType

class AllDevicesActionType (
    /**
     * The numerical type value of this DeviceActionType.
     */
    numVal: Int
) :
    DeviceActionType(numVal) {

    companion object {

    }

    /** @see DeviceActionType.mustUseStringValue
     */
    override fun mustUseStringValue(): Boolean {
        // Because this is false, isReadAction never takes its string-value branch.
        return false
    }

    /** @see DeviceActionType.isReadAction
     */
    override fun isReadAction(deviceAction: DeviceAction?): Boolean {
        if (mustUseStringValue()) {
            if (null == deviceAction?.stringValue) {
                return true
            }
        } else if ((deviceAction?.value ?: 0) < 0) {
            // A null action or null value counts as 0, so it is not a read; e.g. -1 is a read, 0
            // and 5 are not.
            return true
        }
        return false
    }


    /** @see DeviceActionType.getFittingBleCommandIds
     */
    override fun getFittingBleCommandIds(
        deviceAction: DeviceAction?,
        deviceType: Int
    ): MutableList<Int> {
        val output: MutableList<Int> = ArrayList()
        output.add(1)
        return output
    }

    override fun getNecessaryBleCommandIds(
        deviceAction: DeviceAction?,
        deviceType: Int
    ): MutableList<Int> {
        return getFittingBleCommandIds(deviceAction, deviceType)
    }

}
