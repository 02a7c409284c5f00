/*
 * Sets Android-specific values on the shared logstash settings builder. The no-argument
 * constructor fills the device model and fixed API identification. The Context constructor chains
 * to it, then adds the OS version, app version, a device identifier and a buffer folder in the
 * cache. build() derives the user agent from the app name and identifier before the base build
 * runs, so both must be set first.
 */
package com.renrivo.utilities.logger

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.renrivo.javaLogger.LogstashSettingsBase
import com.renrivo.utilities.helper.getAndroidVersionCode
import java.io.File
import java.net.URISyntaxException
import java.util.Base64

/**
 * Holds the Android [Builder] for logstash settings.
 */
class LogstashSettings {

    class Builder :
        LogstashSettingsBase.Builder<Builder> {

        @Throws(URISyntaxException::class)
        constructor() : super() {
            setMachineName(Build.MODEL)
            setLogApiUid("00000000-0000-0000-0000-000000000000")
            setLogApiVersionName("2.5.3")
            setLogApiVersionCode(256)
        }

        @Throws(URISyntaxException::class)
        constructor(context: Context) : this() {
            setOperatingSystemVersion()
            setAppVersion(context)
            setIdentifier(context)
            setFileBufferInCacheDir(context)
        }

        /**
         * The result is versionName followed by the version code in parentheses, e.g. 1.4 (14),
         * using longVersionCode from API 28. If the package is missing, the error goes to stderr
         * and the version becomes not found (0).
         */
        fun setAppVersion(context: Context): Builder {
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setAppVersion(info.versionName + " (" + info.longVersionCode + ")")
                } else {
                    setAppVersion(info.versionName + " (" + info.versionCode + ")")
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                System.err.println(ex.message)
                setAppVersion("not found (0)")
            }
            return this
        }

        fun setOperatingSystemVersion(): Builder {
            setSysVersion("Android " + Build.VERSION.RELEASE + " (${getAndroidVersionCode()}) | sdk: " + Build.VERSION.SDK_INT)
            return this
        }

        fun setIdentifier(context: Context): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Build.getSerial needs READ_PHONE_STATE, so the permission is checked first. From
                // API 29 the serial is never read.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    setIdentifier(Build.getSerial()) // get serial (android 8 to 9 and has permission)
                } else {
                    // no permission for the serial => fall back to the android id
                    setIdentifier(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                }
            } else {
                // Below API 26, the static Build.SERIAL field is read without any permission
                // check.
                setIdentifier(Build.SERIAL)
            }
            return this
        }

        /**
         * Buffers log files in [directory] inside the
         * [external storage directory][Environment.getExternalStorageDirectory].
         *
         * @see setFileBufferInCacheDir
         */
        fun setFileBufferInExternalStorage(directory: String): Builder {
            return setFileBufferLocation(File(Environment.getExternalStorageDirectory(), directory))
        }

        fun setFileBufferInCacheDir(context: Context): Builder =
            setFileBufferLocation(File(context.cacheDir, "log_cache"))

        /**
         * java.util.Base64 exists only from API 26. Older devices use android.util.Base64 with
         * NO_WRAP, so neither result has line breaks.
         */
        override fun toBase64(data: String): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Base64.getEncoder().encode(data.toByteArray()).toString(Charsets.UTF_8)
            } else {
                android.util.Base64.encodeToString(data.toByteArray(), android.util.Base64.NO_WRAP)
            }
        }

        override fun build(): LogstashSettingsBase {

            // append the identifier to the user agent if available
            val idHeader = if (identifier.isNullOrEmpty()) "" else "|$identifier" // Schema: appName|identifier

            // For example, app name Shop and identifier abc on a release build at SDK 30 give
            // AndroidLogger/2.5.3 (REL; 30) Shop|abc.
            setUserAgent("AndroidLogger/2.5.3 (" + Build.VERSION.CODENAME + "; " + Build.VERSION.SDK_INT + ") " + appName + idHeader)

            return super.build()
        }

    }

}
