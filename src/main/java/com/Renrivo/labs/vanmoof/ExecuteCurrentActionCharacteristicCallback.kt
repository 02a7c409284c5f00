/*
 * Handles the completion callback of one BLE read or write sent for the current action, and
 * decides when the command bundle may move to the next action. It reports ON_ACTION_SENT once and
 * marks the action's execute callback as received. It then advances at once, or waits for a
 * matching notification, or for reads decodes the value into the module's bike data and advances.
 * Completion of a waiting write is shared with VanMoofModule.onCharacteristicChanged: the action
 * finishes only when both this callback and the expected response are recorded. Whichever of the
 * two arrives second calls switchToNextAction(). Any exception ends the bundle's progress instead
 * of escaping into the BLE layer.
 */
package com.renrivo.labs.vanmoof

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleUtil
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleCommand
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofBleResponse

class ExecuteCurrentActionCharacteristicCallback(
        private val currentAction: DeviceAction,
        private val waitForNotificationChanged: Boolean,
        private val bleCmd: VanMoofBleCommand,
        private val command: DeviceCommand,
        private val module: VanMoofModule
) : CharacteristicActionCallback {

    override fun onCharacteristicAction(bleActionType: Int,
                                        gatt: BluetoothGatt?,
                                        actionCharacteristic: BluetoothGattCharacteristic?,
                                        status: Int
    ) {
        try {
            LogUtil.v(VanMoofModule.TAG, "onCharacteristicAction",
                    LogUtil.createLogData("type: " + BleUtil.getBleActionTypeName(bleActionType) +
                            ", characteristic: " + actionCharacteristic?.uuid.toString() +
                            ", value: " + BaseUtil.byteArrayToHex(actionCharacteristic?.value)))
            // Only index 0 reports, so an action sent as several BLE commands announces
            // ON_ACTION_SENT once, on its first command.
            if (this.currentAction.currentBleCommandIndex == 0) {
                module.currentCmdBundle.progressCallback(ProgressType.ON_ACTION_SENT, null)
            }

            // set action execute callback received, but does not check completely finished
            // -> action is not finished here
            currentAction.actionExecuteCallbackReceived = true

            // An action that does not wait for a notification is completed by this callback alone.
            if (!waitForNotificationChanged) {
                module.currentCmdBundle.switchToNextAction()

            } else if (bleActionType == 1) {
                // write action
                if (currentAction.isCompletelyFinished) {
                    LogUtil.v(VanMoofModule.TAG, "vanMoof, onCharacteristicAction() received, action completely finished, switchToNextAction...")
                    module.currentCmdBundle.switchToNextAction()

                } else {
                    LogUtil.v(VanMoofModule.TAG, "vanMoof, onCharacteristicAction() received, but notify not received yet.")
                    // notify not received yet, start polling fallback
                    module.currentCmdBundle
                            .startNotificationSimulator(arrayListOf(module.bikeType.getNotificationFallback(currentAction.type)),
                                    1000,
                                    1500,
                                    3)
                }
            } else if (bleActionType == 0) {
                // read action
                val bleResponse = VanMoofBleResponse(ParcelUuid(actionCharacteristic?.uuid),
                        actionCharacteristic?.value,
                        this.command,
                        bleCmd.useEncryption)

                // check if read result was the requested one, or if is another BLE_NOTIFY which
                // is connected with the reading-characteristic -> if notify, then wait until action callback is executed.
                if (bleResponse.isSameCharacteristic(bleCmd.characteristicUuid.toString())) {
                    // read result is same as action characteristic -> finish action
                    currentAction.setActionResponseReceived(true, false)
                    module.updateData(module.bikeType, bleResponse)

                    LogUtil.v(VanMoofModule.TAG, "read characteristic DONE, switchToNextAction...")
                    module.currentCmdBundle.switchToNextAction()

                } else {
                    // A read whose UUID differs from the command's characteristic is only logged,
                    // and the action stays open; nothing advances from here.
                    LogUtil.v(VanMoofModule.TAG, "read characteristic not fits to actionType",
                            LogUtil.createLogData("uuid: " + actionCharacteristic +
                                    ", actionType: " + currentAction.type))
                }
            }
        } catch (e: DeviceException) {
            // DeviceExceptions end the progress as they are; any other exception is wrapped as
            // UNHANDLED_EXCEPTION.
            module.currentCmdBundle.finishProgress(e)
        } catch (e: Exception) {
            module.currentCmdBundle.finishProgress(
                    DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
        }
    }
}
