/*
 * Holds a process-wide logger for the scanner module in a companion object; setLogger replaces it
 * under a private lock object.
 */
package com.renrivo.documentscanner.domain

import com.renrivo.loggerInterface.LogInstance

class DocumentScannerUtilities {
    companion object {
        private val syncLogger = Any()
        internal var log : LogInstance? = null

        fun setLogger(logger: LogInstance) {
            synchronized(syncLogger) {
                log = logger
            }
        }
    }
}
