package com.renrivo.labs.ride

import com.renrivo.loggerInterface.LogInstance

/**Internal utility methods*/
class MelexUtilities internal constructor(){
    companion object {
        /**[LogInstance] used in RideManager*/
        internal var log: LogInstance? = null
            private set
        /**Sync object*/
        private val syncLogger = Object()

        /**Sets a new log instance*/
        fun setLogger(logger: LogInstance){
            synchronized(syncLogger) {
                log = logger
            }
        }
    }
}
