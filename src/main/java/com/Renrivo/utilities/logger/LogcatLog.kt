/*
 * Sends log bundles to Android logcat. log() joins the message, the data as JSON and any stack
 * trace into one text, shortens the tag with asSafeTag, and prints the text either whole or, above
 * 4000 characters, in pieces. The class keeps nothing between calls, so close and flush have no
 * work. withoutLevelCheck wraps this output in an instance that reports every level as loggable.
 */
package com.renrivo.utilities.logger

import com.renrivo.javaLogger.Log
import com.renrivo.javaLogger.getStackTraceString

class LogcatLog(private val pretty: Boolean = true, private val defaultTag: String = "App") : Log.LogInstance() {

    override fun close() {

    }

    override fun flush() {

    }

    override fun log(bundle: LogBundle) {
        val safeTag = asSafeTag(bundle.tag)
        // A line break comes before the data and before the stack trace only when each is present.
        // If message, data and throwable are all absent, the text is empty and nothing is logged.
        var logLine = ((bundle.message ?: "") +
                if (bundle.data == null) "" else "\n" + bundle.dataAsJson(pretty)) +
                if (bundle.throwable == null) "" else "\n" + bundle.throwable?.getStackTraceString()
        if (logLine != "") {
            val buffer = logLine.length
            val maxLen = 4000
            if (buffer <= maxLen) {
                // The level is passed to logcat as its priority, except ASSERT, which goes through
                // Log.wtf.
                if (bundle.level == android.util.Log.ASSERT) {
                    android.util.Log.wtf(safeTag, logLine)
                } else {
                    android.util.Log.println(bundle.level, safeTag, logLine)
                }
            } else {
                // split long messages at line breaks and at most maxLen characters per logcat entry
                var i = 0
                // Each outer pass prints one line: i is its start and indexNewLine its break, or
                // the text end for the last line. A 9000-character line with no breaks prints
                // 0–4000, 4000–8000 and 8000–9000. Then i becomes 9001, which skips the break
                // character.
                while (i < buffer) {
                    var indexNewLine = logLine.indexOf('\n', i)
                    indexNewLine = if (indexNewLine != -1) indexNewLine else buffer
                    while (true) {
                        val end = Math.min(indexNewLine, i + maxLen)
                        val logPart = logLine.substring(i, end)
                        if (bundle.level == android.util.Log.ASSERT) {
                            android.util.Log.wtf(safeTag, logPart)
                        } else {
                            android.util.Log.println(bundle.level, safeTag, logPart)
                        }
                        if (end >= indexNewLine) {
                            i = end + 1
                            break
                        }
                        i = end
                    }
                }
            }
        }

    }

    /**
     * Before API 24 (N), logcat tags are limited to 23 characters, so longer tags are shortened
     * here. A null tag becomes defaultTag on every API level.
     */
    private fun asSafeTag(tag: String?): String {
        var tag = tag ?: defaultTag

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            if (tag.length > 23) {
                val lastDot = tag.lastIndexOf('.')
                // Each package segment is cut to its first letter and the last segment is kept.
                // For example, com.example.foo.MyLogger (24 chars) becomes c.e.f.MyLogger, and
                // anything still over 23 is cut to 23. If there is no dot between two characters,
                // the tag is simply cut.
                if (lastDot > 0 && lastDot < tag.length - 1) {
                    val package_name = tag.substring(0, lastDot)
                    val package_parts = package_name.split(".")
                    val class_name = tag.substring(lastDot + 1)
                    val sb: StringBuilder = StringBuilder(23)
                    package_parts.forEach {
                        if (it.length > 1) {
                            sb.append(it.substring(0, 1))
                            sb.append(".")
                        } else {
                            sb.append(it)
                            sb.append(".")
                        }
                    }
                    sb.append(class_name)
                    if (sb.length > 23) {
                        tag = sb.toString().substring(0, 23)
                    } else {
                        tag = sb.toString()
                    }
                } else {
                    tag = tag.substring(0, 23)
                }
            }
        }

        return tag
    }

    /** @return a wrapper around this log instance that ignores all level checks (log everything) */
    fun withoutLevelCheck(): Log.LogInstance {
        // This is captured because inside the object expression, this would mean the anonymous
        // instance.
        val owningInstance = this
        return object : Log.LogInstance() {
            override fun log(bundle: LogBundle) {
                owningInstance.log(bundle)
            }

            override fun isLoggable(level: Int) = true

            override fun flush() {
                owningInstance.flush()
            }

            override fun close() {
                owningInstance.close()
            }
        }
    }
}
