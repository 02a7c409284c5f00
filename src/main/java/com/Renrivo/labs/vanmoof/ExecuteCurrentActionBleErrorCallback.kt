/*
 * Handles a BLE error raised while one action of a command runs, and decides whether to retry the
 * action, skip past it or fail the command. A read or send error first marks the action for
 * another try and returns control to the command bundle if a try is left. Any other error, or a
 * read or send error with no try left, reaches a second check. That check fails the whole command
 * through the module unless the action has type 105 and more actions follow it.
 */
package com.renrivo.labs.vanmoof

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleErrorCallback
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil

class ExecuteCurrentActionBleErrorCallback(private val currentAction: DeviceAction,
                                           private val command: DeviceCommand,
                                           private val module: VanMoofModule) : BleErrorCallback {
    override fun onBleError(type: BleErrorType?, message: String?, e: Exception?) {
        // special handling for ble_read/write errors
        if (type == BleErrorType.BLE_READ_DATA_ERROR || type == BleErrorType.BLE_SEND_DATA_ERROR) {
            // check if try again is possible
            currentAction.tryAgain = true
            if (currentAction.isTryAgainPossible()) {
                LogUtil.w(VanMoofModule.TAG, "onBleError, type: $type, " +
                        "while executing action, TRY AGAIN, tryCount: ${currentAction.tryCount}")

                module.currentCmdBundle.switchToNextAction()
                return

            } else {
                LogUtil.w(VanMoofModule.TAG, "onBleError, type: $type, " +
                        "while executing action, TRY AGAIN NOT POSSIBLE, " +
                        "tryCount: ${currentAction.tryCount}")
            }
        }

        // if read bike-state fails, but this command contains more
        // actions, it should still work --> force start command
        if (currentAction.type != 105 ||
                command.isLastAction()) {

            LogUtil.w(VanMoofModule.TAG, "onBleError, not a module state action " +
                    "--> command failed")
            // ProgressErrorType.parse maps the BLE error type, possibly null, to the error
            // reported for the whole command.
            module.onError(DeviceException(ProgressErrorType.parse(type),
                    message, e))
            return

        } else {
            LogUtil.w(VanMoofModule.TAG, "onBleError, module-state action failed, " +
                    "force switch to next action")
            // Clears the tryAgain mark that the read/send branch above may have left on an action
            // with no tries left, so the skip is not flagged as a retry.
            currentAction.tryAgain = false
            module.currentCmdBundle.switchToNextAction()
        }
    }
}
