package com.Renrivo.android.slitte.util

import com.Renrivo.android.ChaynsUtils
import com.Renrivo.android.sdk.TobitSdk
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.documentscanner.domain.DocumentScannerUtilities
import com.renrivo.javaLogger.Log
import com.renrivo.labs.ride.MelexUtilities
import com.renrivo.loggerInterface.LogInstance

object LoggingUtil {
    fun addLoggerToExternalLibraries(logger: Log.LogInstance) {
        val instance = logger as LogInstance
        TobitSdk.setLogger(instance)
        MelexUtilities.setLogger(instance)
        BleManager.setLogger(instance)
        DocumentScannerUtilities.setLogger(instance)
        ChaynsUtils.setLogger(instance)
    }
}
