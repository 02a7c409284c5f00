/*
 * Converts ISO-like timestamp strings into display dates and compares them with the current time
 * or with each other. Each method tries a pattern without milliseconds first and, if parsing
 * throws, retries with a .SSS pattern, logging only the second failure. Formatters are created on
 * each call and use the device's default time zone for both parsing and output.
 */
package com.Renrivo.android.slitte.util

import com.renrivo.javaLogger.Log
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtil {
    private val TAG = TimeUtil::class.java.simpleName

    /**
     * Parses with the first pattern, which ignores trailing text, and reformats as day.month.year;
     * for example, "1990-05-17T00:00:00" becomes "17.05.1990". Null or unparseable input yields
     * null.
     */
    fun parseBirthday(dateString: String?): String? {
        if (dateString == null) {
            return null
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val date = sdf.parse(dateString) ?: return null
            val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
            return sdf2.format(date)
        } catch (e1: Exception) {
            e1.printStackTrace()
            try {
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
                val date = sdf.parse(dateString) ?: return null
                val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
                return sdf2.format(date)
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e(TAG, e2, "ParseBirthday. Exception")
            }
            return null
        }
    }

    /**
     * The Z pattern needs a zone offset right after the seconds, so "2021-06-01T12:00:00.000+0200"
     * fails the first try and succeeds with .SSSZ, giving "01.06.2021 12:00" on a device set to
     * UTC+2. Null or unparseable input yields null.
     */
    fun parseGreenPassExpireDate(dateString: String?): String? {
        if (dateString == null) {
            return null
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            val date = sdf.parse(dateString) ?: return null
            val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH)
            return sdf2.format(date)
        } catch (e1: Exception) {
            e1.printStackTrace()
            try {
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
                val date = sdf.parse(dateString) ?: return null
                val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH)
                return sdf2.format(date)
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e(TAG, e2, "ParseGreenPassExpireDate. Exception")
            }
            return null
        }
    }

    /**
     * Same patterns and output format as parseBirthday, with its own log message.
     */
    fun parseVoucherPassExpireDate(dateString: String?): String? {
        if (dateString == null) {
            return null
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val date = sdf.parse(dateString) ?: return null
            val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
            return sdf2.format(date)
        } catch (e1: Exception) {
            e1.printStackTrace()
            try {
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
                val date = sdf.parse(dateString) ?: return null
                val sdf2: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
                return sdf2.format(date)
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e(TAG, e2, "ParseVoucherPassExpireDate. Exception")
            }
            return null
        }
    }

    /**
     * Returns false only when the parsed instant lies strictly after the current time; null input,
     * unparseable input and an instant equal to now all count as expired.
     */
    fun isCertificateExpired(dateString: String?): Boolean {
        var isExpired = true
        if (dateString == null) {
            return true
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            val date = sdf.parse(dateString) ?: return isExpired

            // Compared in epoch milliseconds, so once the offset has been parsed the result does
            // not depend on the device time zone.
            val now = System.currentTimeMillis()
            if (date.time > now) {
                isExpired = false
            }

            return isExpired
        } catch (e1: Exception) {
            e1.printStackTrace()
            try {
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
                val date = sdf.parse(dateString) ?: return isExpired

                val now = System.currentTimeMillis()
                if (date.time > now) {
                    isExpired = false
                }

                return isExpired
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e(TAG, e2, "IsTestExpired. Exception")
            }
            isExpired = true
            return isExpired
        }
    }

    /**
     * Uses the same test as isCertificateExpired: true when the parsed instant is not after now,
     * and also true for null or unparseable input; false only for a start time still in the
     * future.
     */
    fun hasCertificateStarted(dateString: String?): Boolean {
        var isExpired = true
        if (dateString == null) {
            return true
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            val date = sdf.parse(dateString) ?: return isExpired

            val now = System.currentTimeMillis()
            if (date.time > now) {
                isExpired = false
            }

            return isExpired
        } catch (e1: Exception) {
            e1.printStackTrace()
            try {
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
                val date = sdf.parse(dateString) ?: return isExpired

                val now = System.currentTimeMillis()
                if (date.time > now) {
                    isExpired = false
                }

                return isExpired
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e(TAG, e2, "IsTestExpired. Exception")
            }
            isExpired = true
            return isExpired
        }
    }

    /**
     * Tries the millisecond pattern first, then the plain one, and reports whether date1 is
     * strictly earlier than date2; for example, "2021-01-01T00:00:00.000+0000" against
     * "2021-02-01T00:00:00.000+0000" gives true. Equal instants give false.
     */
    fun isExpireDateBefore(date1: String?, date2: String?): Boolean {
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
            val firstDate = sdf.parse(date1) ?: return true
            val secondDate = sdf.parse(date2) ?: return false
            return firstDate.before(secondDate)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            val firstDate = sdf.parse(date1) ?: return true
            val secondDate = sdf.parse(date2) ?: return false
            return firstDate.before(secondDate)
        } catch (e2: Exception) {
            e2.printStackTrace()
            Log.e(TAG, e2, "IsDateBefore. Exception fallback")
        }
        // Reached when both patterns throw, including when either argument is null, since
        // DateFormat.parse rejects null with an exception.
        return false
    }
}
