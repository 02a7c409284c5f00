package com.renrivo.javaLogger

import java.io.File
import java.net.URI
import java.net.URISyntaxException

/**
 * Where and as whom the app sends its logs to the Logstash log API: the server address, the values each
 * log entry carries about machine, app and system, the folder that buffers entries while offline, and
 * the authorisation header built from the log API's uid.
 */
open class LogstashSettingsBase protected constructor(b: Builder<*>) {
    val server: URI = b.server
    val machineName: String? = b.machine
    val logApiUid: String? = b.uid
    val logApiVersionName: String? = b.apiVersionName
    val logApiVersionCode: Int = b.apiVersionCode
    val appVersion: String? = b.app
    val sysVersion: String? = b.sys
    val identifier: String? = b.identifier
    val appName: String? = b.appName
    val fileBufferLocation: File? = b.buffer
    val userAgent: String? = b.agent

    /** The Authorization header value for the log API. */
    val authorization: String? = b.uid?.let { "Basic " + b.toBase64("$it:") }

    /** Collects the settings; [T] is the concrete builder, so that the setters chain. */
    abstract class Builder<T : Builder<T>> @Throws(URISyntaxException::class) constructor() {
        internal val server = URI(DEFAULT_SERVER)
        internal var machine: String? = null
        internal var uid: String? = null
        internal var apiVersionName: String? = null
        internal var apiVersionCode = 0
        internal var app: String? = null
        internal var sys: String? = null
        internal var id: String? = null
        internal var buffer: File? = null
        internal var agent: String? = null

        val identifier: String? get() = id
        val appName: String? get() = null

        @Suppress("UNCHECKED_CAST")
        private fun self(block: () -> Unit): T {
            block()
            return this as T
        }

        fun setMachineName(name: String?): T = self { machine = name }
        fun setLogApiUid(logApiUid: String?): T = self { uid = logApiUid }
        fun setLogApiVersionName(name: String?): T = self { apiVersionName = name }
        fun setLogApiVersionCode(code: Int): T = self { apiVersionCode = code }
        fun setAppVersion(version: String?): T = self { app = version }
        fun setSysVersion(version: String?): T = self { sys = version }
        fun setIdentifier(identifier: String?): T = self { id = identifier }
        fun setFileBufferLocation(location: File?): T = self { buffer = location }
        fun setUserAgent(userAgent: String?): T = self { agent = userAgent }

        /** The text as Base64 without line breaks; a platform may supply its own encoder. */
        open fun toBase64(data: String): String = java.util.Base64.getEncoder().encodeToString(data.toByteArray())

        open fun build(): LogstashSettingsBase = LogstashSettingsBase(this)
    }

    companion object {
        const val DEFAULT_SERVER = "https://logstash.example/v1/log"
    }
}
