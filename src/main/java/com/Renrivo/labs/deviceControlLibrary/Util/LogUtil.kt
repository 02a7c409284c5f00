/*
 * Routes the library's log calls to one replaceable LogInstance held in the companion object. Each
 * of v, d, i, w and e maps to a fixed level and funnels into log, which reads the instance under
 * the same lock that setLogInstance takes. Until an instance is set, or after it is set to null,
 * every call is dropped.
 */
package com.renrivo.labs.deviceControlLibrary.Util

import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogInstance

/** The device library's logger: every call goes to the [LogInstance] the app handed to DeviceControlApp. */
class LogUtil {
    companion object {
        private const val VERBOSE = 2
        private const val DEBUG = 3
        private const val INFO = 4
        private const val WARN = 5
        private const val ERROR = 6

        private var logInstance: LogInstance? = null
        /**
         * Guards logInstance; the whole LogInstance call runs while holding it, so log calls from
         * different threads are serialized and a swap never happens mid-call.
         */
        private val syncLogInstance = Object()

        fun setLogInstance(logInstance: LogInstance?) {
            synchronized(syncLogInstance) { this.logInstance = logInstance }
        }

        fun createLogData(message: String?): LogData = LogData().add("message", message)

        private fun log(level: Int, tag: String?, t: Throwable?, msg: String?, data: LogData?) {
            synchronized(syncLogInstance) {
                // Returning inside synchronized still releases the lock; no instance means the
                // message is discarded.
                val instance = logInstance ?: return
                // A null tag or message becomes an empty string, so the LogInstance always
                // receives non-null text.
                val tg = tag ?: ""
                when {
                    // Picks the LogInstance overload by which of throwable and data are present,
                    // four combinations in all.
                    t == null && data == null -> instance.log(level, tg, msg ?: "")
                    // The branch above took the both-null case, so here data is non-null and the
                    // !! cannot throw.
                    t == null -> instance.log(level, tg, msg ?: "", data!!)
                    data == null -> instance.log(level, tg, t, msg ?: "")
                    else -> instance.log(level, tg, t, msg ?: "", data)
                }
            }
        }

        fun v(tag: String?, msg: String?) = log(VERBOSE, tag, null, msg, null)
        fun v(tag: String?, msg: String?, logData: LogData?) = log(VERBOSE, tag, null, msg, logData)
        fun v(tag: String?, t: Throwable?, msg: String?) = log(VERBOSE, tag, t, msg, null)
        fun d(tag: String?, msg: String?) = log(DEBUG, tag, null, msg, null)
        fun d(tag: String?, msg: String?, logData: LogData?) = log(DEBUG, tag, null, msg, logData)
        fun d(tag: String?, t: Throwable?, msg: String?) = log(DEBUG, tag, t, msg, null)
        fun i(tag: String?, msg: String?) = log(INFO, tag, null, msg, null)
        fun i(tag: String?, msg: String?, logData: LogData?) = log(INFO, tag, null, msg, logData)
        fun w(tag: String?, msg: String?) = log(WARN, tag, null, msg, null)
        fun w(tag: String?, msg: String?, logData: LogData?) = log(WARN, tag, null, msg, logData)
        fun w(tag: String?, t: Throwable?, msg: String?) = log(WARN, tag, t, msg, null)
        fun w(tag: String?, t: Throwable?, msg: String?, logData: LogData?) = log(WARN, tag, t, msg, logData)
        fun e(tag: String?, msg: String?) = log(ERROR, tag, null, msg, null)
        fun e(tag: String?, msg: String?, logData: LogData?) = log(ERROR, tag, null, msg, logData)
        fun e(tag: String?, t: Throwable?, msg: String?) = log(ERROR, tag, t, msg, null)
        fun e(tag: String?, t: Throwable?, msg: String?, logData: LogData?) = log(ERROR, tag, t, msg, logData)
    }
}
