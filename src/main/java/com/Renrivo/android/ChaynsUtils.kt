/*
 * Holds one shared optional logger in a static field, which setLogger replaces while holding a
 * private lock.
 */
package com.Renrivo.android

import com.renrivo.loggerInterface.LogInstance

class ChaynsUtils {

    companion object {
        @JvmField
        var log: LogInstance? = null
        private val syncLogger = Any()

        @JvmStatic
        fun setLogger(logger: LogInstance) {
            synchronized(syncLogger) {
                log = logger
            }
        }

    }

}
