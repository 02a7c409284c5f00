/*
 * Sends each log call to a set of registered targets, and lets those targets also serve a library
 * logging interface. Callers use the level-named shortcuts or log on the Log object. log wraps the
 * arguments into one LogBundle and passes it to every registered LogInstance whose isLoggable
 * accepts the level. LogInstance implements the library interface by sending each overload through
 * one private level check into its abstract log(bundle). The target list is the only shared state,
 * and a call made before any target is added reaches no one. getStackTraceString returns a
 * throwable's printed stack trace as a string.
 */
package com.renrivo.javaLogger

import com.google.gson.GsonBuilder
import com.renrivo.loggerInterface.LogData
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList

/** The stack trace of a throwable as text. */
fun Throwable.getStackTraceString(): String {
    val sw = StringWriter()
    // printStackTrace writes the trace through the PrintWriter into the StringWriter, and the text
    // it collected is what is returned.
    printStackTrace(PrintWriter(sw))
    return sw.toString()
}

/**
 * The app's logger: each call is handed as a [LogInstance.LogBundle] to every registered [LogInstance]
 * whose level check lets it through. Levels are those of android.util.Log.
 */
object Log {
    /**
     * Larger numbers are more severe. LogInstance.isLoggable by default accepts VERBOSE (2) and
     * above, so levels 0 and 1 are dropped unless a target overrides it.
     */
    const val VERBOSE = 2
    const val DEBUG = 3
    const val INFO = 4
    const val WARN = 5
    const val ERROR = 6
    const val ASSERT = 7

    /**
     * The registered targets. Because the list is copy-on-write, each loop below walks a snapshot.
     * Adding or removing a target from another thread, or from inside a target's log call, does
     * not disturb a call in progress; the change applies from the next call. A target added twice
     * receives every bundle twice, and one remove takes out only one occurrence.
     */
    private val instances = CopyOnWriteArrayList<LogInstance>()

    @JvmStatic
    fun addLogInstance(instance: LogInstance) {
        instances.add(instance)
    }

    @JvmStatic
    fun removeLogInstance(instance: LogInstance) {
        instances.remove(instance)
    }

    @JvmStatic
    fun log(level: Int, tag: String?, t: Throwable?, message: String?, data: LogData?) {
        // One bundle is built per call, even if no target accepts the level, and the same object
        // goes to every accepting target.
        val bundle = LogInstance.LogBundle(level, tag, message, data, t)
        for (instance in instances) {
            // Each target filters by level alone and never sees rejected calls. For example, a
            // target that accepts only WARN (5) and up receives e() calls (6) but not i() calls
            // (4).
            if (instance.isLoggable(level)) instance.log(bundle)
        }
    }

    @JvmStatic
    fun flush() {
        // Flushes every registered target in registration order, and does nothing when none is
        // registered.
        instances.forEach { it.flush() }
    }

    /** This logger as a [com.renrivo.loggerInterface.LogInstance] for libraries that take one. */
    @JvmStatic
    fun asLogInstance(): com.renrivo.loggerInterface.LogInstance = object : LogInstance() {
        override fun log(bundle: LogBundle) = log(bundle.level, bundle.tag, bundle.throwable, bundle.message, bundle.data)
        // The wrapper accepts every level itself, so any filtering is left to the registered
        // targets.
        override fun isLoggable(level: Int) = true
        // Flushing the wrapper flushes all registered targets.
        override fun flush() = Log.flush()
        // Closing the wrapper does nothing, so registered targets stay registered and open.
        override fun close() {}
    }

    /**
     * Each shortcut fixes the level and passes null for the parts it lacks. For example, e(tag, t)
     * logs at ERROR (6) with the throwable and with a null message and null data.
     */
    @JvmStatic fun v(tag: String?, message: String?) = log(VERBOSE, tag, null, message, null)
    @JvmStatic fun v(tag: String?, t: Throwable?) = log(VERBOSE, tag, t, null, null)
    @JvmStatic fun v(tag: String?, message: String?, data: LogData?) = log(VERBOSE, tag, null, message, data)
    @JvmStatic fun v(tag: String?, t: Throwable?, message: String?) = log(VERBOSE, tag, t, message, null)
    @JvmStatic fun v(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(VERBOSE, tag, t, message, data)
    @JvmStatic fun d(tag: String?, message: String?) = log(DEBUG, tag, null, message, null)
    @JvmStatic fun d(tag: String?, t: Throwable?) = log(DEBUG, tag, t, null, null)
    @JvmStatic fun d(tag: String?, message: String?, data: LogData?) = log(DEBUG, tag, null, message, data)
    @JvmStatic fun d(tag: String?, t: Throwable?, message: String?) = log(DEBUG, tag, t, message, null)
    @JvmStatic fun d(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(DEBUG, tag, t, message, data)
    @JvmStatic fun i(tag: String?, message: String?) = log(INFO, tag, null, message, null)
    @JvmStatic fun i(tag: String?, t: Throwable?) = log(INFO, tag, t, null, null)
    @JvmStatic fun i(tag: String?, message: String?, data: LogData?) = log(INFO, tag, null, message, data)
    @JvmStatic fun i(tag: String?, t: Throwable?, message: String?) = log(INFO, tag, t, message, null)
    @JvmStatic fun i(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(INFO, tag, t, message, data)
    @JvmStatic fun w(tag: String?, message: String?) = log(WARN, tag, null, message, null)
    @JvmStatic fun w(tag: String?, t: Throwable?) = log(WARN, tag, t, null, null)
    @JvmStatic fun w(tag: String?, message: String?, data: LogData?) = log(WARN, tag, null, message, data)
    @JvmStatic fun w(tag: String?, t: Throwable?, message: String?) = log(WARN, tag, t, message, null)
    @JvmStatic fun w(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(WARN, tag, t, message, data)
    @JvmStatic fun e(tag: String?, message: String?) = log(ERROR, tag, null, message, null)
    @JvmStatic fun e(tag: String?, t: Throwable?) = log(ERROR, tag, t, null, null)
    @JvmStatic fun e(tag: String?, message: String?, data: LogData?) = log(ERROR, tag, null, message, data)
    @JvmStatic fun e(tag: String?, t: Throwable?, message: String?) = log(ERROR, tag, t, message, null)
    @JvmStatic fun e(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(ERROR, tag, t, message, data)
    @JvmStatic fun wtf(tag: String?, message: String?) = log(ASSERT, tag, null, message, null)
    @JvmStatic fun wtf(tag: String?, t: Throwable?) = log(ASSERT, tag, t, null, null)
    @JvmStatic fun wtf(tag: String?, message: String?, data: LogData?) = log(ASSERT, tag, null, message, data)
    @JvmStatic fun wtf(tag: String?, t: Throwable?, message: String?) = log(ASSERT, tag, t, message, null)
    @JvmStatic fun wtf(tag: String?, t: Throwable?, message: String?, data: LogData?) = log(ASSERT, tag, t, message, data)

    /**
     * A log target. Subclasses write a [LogBundle]; every call of the library interface is turned into one.
     */
    abstract class LogInstance : com.renrivo.loggerInterface.LogInstance() {
        // Holds the values of one call. Log.log passes the same instance to all targets, so every
        // target sees the same object.
        class LogBundle(val level: Int, val tag: String?, val message: String?, val data: LogData?, val throwable: Throwable?) {
            /** The data as JSON; data that Gson can't write (e.g. an exception) as its toString(). */
            fun dataAsJson(pretty: Boolean): String = try {
                (if (pretty) GsonBuilder().setPrettyPrinting() else GsonBuilder()).serializeNulls().create().toJson(data)
            } catch (e: Exception) {
                // For null data, Kotlin's toString on a nullable value gives the text null.
                data.toString()
            }
        }

        // Log.log and logChecked call this only after isLoggable has accepted the level, so an
        // implementation reached through them need not check the level again.
        abstract fun log(bundle: LogBundle)
        abstract fun close()
        abstract override fun flush()
        // The default filter accepts levels from VERBOSE (2) upward: 2 and 7 pass, 1 does not.
        // Subclasses may override it.
        open override fun isLoggable(level: Int): Boolean = level >= VERBOSE
        // The tag is ignored and only the priority decides.
        override fun isLoggable(tag: String, priority: Int): Boolean = isLoggable(priority)

        // Every library-interface overload below ends here, so one isLoggable check governs them
        // all and a bundle is built only for accepted levels.
        private fun logChecked(level: Int, tag: String, t: Throwable?, message: String?, data: LogData?) {
            if (isLoggable(level)) log(LogBundle(level, tag, message, data, t))
        }

        override fun log(level: Int, tag: String, t: Throwable) = logChecked(level, tag, t, null, null)
        override fun log(level: Int, tag: String, message: String) = logChecked(level, tag, null, message, null)
        override fun log(level: Int, tag: String, message: String, data: LogData) = logChecked(level, tag, null, message, data)
        override fun log(level: Int, tag: String, t: Throwable, message: String) = logChecked(level, tag, t, message, null)
        override fun log(level: Int, tag: String, t: Throwable, message: String, data: LogData) = logChecked(level, tag, t, message, data)
        // String.format runs before the level check, so the text is formatted even when the level
        // is filtered out. A pattern that doesn't match its arguments throws
        // IllegalFormatException at this point. For example, "%d items" with 3 gives "3 items".
        override fun logF(level: Int, tag: String, message: String, vararg args: Any?) = logChecked(level, tag, null, String.format(message, *args), null)
        override fun logF(level: Int, tag: String, t: Throwable, message: String, vararg args: Any?) = logChecked(level, tag, t, String.format(message, *args), null)

        // The level-named overloads fix the level and delegate to log or logF, so they all end in
        // logChecked. A few overloads with nullable parameters call logChecked directly.
        override fun v(tag: String, t: Throwable) = log(VERBOSE, tag, t)
        override fun v(tag: String, message: String) = log(VERBOSE, tag, message)
        override fun v(tag: String, message: String, data: LogData) = log(VERBOSE, tag, message, data)
        override fun v(tag: String, t: Throwable, message: String) = log(VERBOSE, tag, t, message)
        override fun v(tag: String, t: Throwable, message: String, data: LogData) = log(VERBOSE, tag, t, message, data)
        override fun vF(tag: String, message: String, vararg args: Any?) = logF(VERBOSE, tag, message, *args)
        override fun vF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(VERBOSE, tag, t, message, *args)
        override fun d(tag: String, t: Throwable) = log(DEBUG, tag, t)
        override fun d(tag: String, message: String?) = logChecked(DEBUG, tag, null, message, null)
        override fun d(tag: String, message: String, data: LogData) = log(DEBUG, tag, message, data)
        override fun d(tag: String, t: Throwable, message: String) = log(DEBUG, tag, t, message)
        override fun d(tag: String, t: Throwable, message: String, data: LogData) = log(DEBUG, tag, t, message, data)
        override fun dF(tag: String, message: String, vararg args: Any?) = logF(DEBUG, tag, message, *args)
        override fun dF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(DEBUG, tag, t, message, *args)
        override fun i(tag: String, t: Throwable) = log(INFO, tag, t)
        override fun i(tag: String, message: String) = log(INFO, tag, message)
        override fun i(tag: String, message: String?, data: LogData?) = logChecked(INFO, tag, null, message, data)
        override fun i(tag: String, t: Throwable, message: String) = log(INFO, tag, t, message)
        override fun i(tag: String, t: Throwable, message: String, data: LogData) = log(INFO, tag, t, message, data)
        override fun iF(tag: String, message: String, vararg args: Any?) = logF(INFO, tag, message, *args)
        override fun iF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(INFO, tag, t, message, *args)
        override fun w(tag: String, t: Throwable) = log(WARN, tag, t)
        override fun w(tag: String, message: String) = log(WARN, tag, message)
        override fun w(tag: String, message: String, data: LogData) = log(WARN, tag, message, data)
        override fun w(tag: String, t: Throwable, message: String) = log(WARN, tag, t, message)
        override fun w(tag: String, t: Throwable?, message: String?, data: LogData?) = logChecked(WARN, tag, t, message, data)
        override fun wF(tag: String, message: String, vararg args: Any?) = logF(WARN, tag, message, *args)
        override fun wF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(WARN, tag, t, message, *args)
        override fun e(tag: String, t: Throwable) = log(ERROR, tag, t)
        override fun e(tag: String, message: String) = log(ERROR, tag, message)
        override fun e(tag: String, message: String?, data: LogData?) = logChecked(ERROR, tag, null, message, data)
        override fun e(tag: String, t: Throwable, message: String) = log(ERROR, tag, t, message)
        override fun e(tag: String, t: Throwable?, message: String?, data: LogData?) = logChecked(ERROR, tag, t, message, data)
        override fun eF(tag: String, message: String, vararg args: Any?) = logF(ERROR, tag, message, *args)
        override fun eF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(ERROR, tag, t, message, *args)
        override fun wtf(tag: String, t: Throwable) = log(ASSERT, tag, t)
        override fun wtf(tag: String, message: String) = log(ASSERT, tag, message)
        override fun wtf(tag: String, message: String, data: LogData) = log(ASSERT, tag, message, data)
        override fun wtf(tag: String, t: Throwable, message: String) = log(ASSERT, tag, t, message)
        override fun wtf(tag: String, t: Throwable, message: String, data: LogData) = log(ASSERT, tag, t, message, data)
        override fun wtfF(tag: String, message: String, vararg args: Any?) = logF(ASSERT, tag, message, *args)
        override fun wtfF(tag: String, t: Throwable, message: String, vararg args: Any?) = logF(ASSERT, tag, t, message, *args)
    }
}
