/*
 * Forwards log calls to a LogInstance set through setLogInstance. Until one is set, or after it is
 * set to null, every call does nothing. Each read and write of the instance holds the same lock,
 * so swapping loggers cannot overlap a call in progress. The installed logger also runs while that
 * lock is held. A null message becomes an empty string, and a null LogData becomes a new
 * LogData().
 */
package com.Renrivo.android.sdk

import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogInstance

class LogUtil {
    internal companion object {
        private var logInstance: LogInstance? = null
        private val syncLogInstance = Object()
        internal fun setLogInstance(logInstance: LogInstance?) {
            synchronized(syncLogInstance) {
                this.logInstance = logInstance
            }
        }

        /**
         * Unlike the other levels, debug takes no LogData.
         */
        fun d(tag: String, msg: String?) {
            synchronized(syncLogInstance) {
                logInstance?.d(tag, msg ?: "")
            }
        }

        fun i(tag: String, msg: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                logInstance?.i(tag, msg ?: "", logData ?: LogData())
            }
        }

        fun w(tag: String, throwable: Throwable?, msg: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                // The throwable overload is used only when a throwable is given; otherwise the
                // message-only overload is called.
                if (throwable != null) logInstance?.w(tag, throwable, msg ?: "", logData ?: LogData()) else logInstance?.w(tag, msg ?: "", logData ?: LogData())
            }
        }

        fun e(tag: String, msg: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                logInstance?.e(tag, msg ?: "", logData ?: LogData())
            }
        }

        fun e(tag: String, throwable: Throwable?, msg: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                // Works the same way as w: a null throwable falls back to the message-only error
                // overload.
                if (throwable != null) logInstance?.e(tag, throwable, msg ?: "", logData ?: LogData()) else logInstance?.e(tag, msg ?: "", logData ?: LogData())
            }
        }
    }
}
