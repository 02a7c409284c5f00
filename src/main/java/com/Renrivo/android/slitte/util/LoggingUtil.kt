/*
 * Hands one logger instance to the setLogger method of each of five external libraries, so a
 * single call configures all of them.
 */
package com.Renrivo.android.slitte.util

import com.Renrivo.android.ChaynsUtils
import com.Renrivo.android.sdk.TobitSdk
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.documentscanner.domain.DocumentScannerUtilities
import com.renrivo.javaLogger.Log
import com.renrivo.labs.ride.MelexUtilities

object LoggingUtil {
    fun addLoggerToExternalLibraries(logger: Log.LogInstance) {
        TobitSdk.setLogger(logger)
        MelexUtilities.setLogger(logger)
        BleManager.setLogger(logger)
        DocumentScannerUtilities.setLogger(logger)
        ChaynsUtils.setLogger(logger)
    }
}
