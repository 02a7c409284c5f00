package com.Renrivo.android.sdk

import com.renrivo.loggerInterface.LogInstance

class TobitSdk {
    companion object {
        /**
         * Set the log instance to get logs
         *
         * @param logInstance The log instance
         */
        fun setLogger(logInstance: LogInstance) {
            LogUtil.setLogInstance(logInstance)
        }
    }
}
