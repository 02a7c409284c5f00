package com.Renrivo.android.helpers

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.text.Regex
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import kotlin.text.substringAfterLast

class SlitteURLHelper {
    companion object {
        /**
         * Domain-info endpoint prefix; isChaynsSite appends the encoded url as the domain= value
         * and selects only siteid.
         */
        private const val chaynsCheckDomainUrl =
            "https://chaynssvc.example/v0.5/domaininfo?select=siteid&domain="
        /**
         * Scheme prefix of the protocol links built by isChaynsSite.
         */
        const val chaynsAppProtocolScheme = "chayns-6002108989://"
        private const val chaynsAppProtocolSelectLocation = "selectLocation"
        private const val chaynsAppProtocolSelectTapp = "selectTapp"
        val TAG: String = SlitteURLHelper::class.java.name

        fun replaceURLParams(_strUrl: String?): String? {
            // Null input returns null at once; every later step reassigns this local copy, because
            // each replace returns a new string.
            var strUrl = _strUrl ?: return null

            Log.v(TAG, "replaceURLParams", LogData().add("old urls", strUrl))

            // Every pattern uses (?i), so ##PROFLAG## and ##proflag## match alike; any tag not
            // handled below is wiped by the final catch-all.
            strUrl = strUrl.replace("(?i)##proflag##".toRegex(), "0")

            // Without an app context the device id falls back to an empty string, so ##udid## and
            // ##tid## are removed rather than filled.
            val udid = SlitteApp.appContext?.let {
                DeviceIdentifier.getDeviceIdentifier(it)
            } ?: ""
            strUrl = strUrl.replace("(?i)##udid##".toRegex(), udid)
            strUrl = strUrl.replace("(?i)##tid##".toRegex(), udid)
            strUrl = strUrl.replace(
                "(?i)##version##".toRegex(),
                StaticMethods.getVersionCode(SlitteApp.appContext).toString()
            )

            // Get current app name from the strings file
            try {
                // The app name is URL-encoded because it lands inside a query string; if encoding
                // throws, the tag is left for the catch-all and ends up empty.
                val appName = URLEncoder.encode(SlitteApp.appContext!!.getString(R.string.location_name), "UTF-8")
                strUrl = strUrl.replace("(?i)##appname##".toRegex(), appName)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            strUrl = strUrl.replace("(?i)##iosversion##".toRegex(), Build.VERSION.SDK_INT.toString())
            // ##siteid## becomes the two site-id resources joined by a hyphen, e.g. 12345 and
            // abcde678 give 12345-abcde678.
            strUrl = strUrl.replace("(?i)##siteid##".toRegex(), SlitteApp.appContext!!.getString(R.string.site_id1) + '-' + SlitteApp.appContext!!.getString(R.string.site_id2))
            strUrl = strUrl.replace("(?i)##locationId##".toRegex(), SlitteApp.appContext!!.resources.getInteger(R.integer.locationid).toString())



            // ###### SOCIAL MEDIA REPLACEMENTS #######
            var fbname = LoginManager.instance.currentFirstName ?: ""
            var fbusername = LoginManager.instance.currentLastName ?: ""
            // Names go through escapeReplacement because a $ or backslash in a name would
            // otherwise be read as a group reference by Regex.replace.
            strUrl = strUrl.replace("(?i)##facebookname##".toRegex(), Regex.escapeReplacement(fbname))
            // With both names empty the tag is removed; otherwise first and last name are joined
            // by a space, so a missing last name leaves a trailing space.
            if (TextUtils.isEmpty(fbname) && TextUtils.isEmpty(fbusername)) {
                strUrl = strUrl.replace("(?i)##FacebookUsername##".toRegex(), "")
            } else {
                strUrl = strUrl.replace("(?i)##FacebookUsername##".toRegex(), Regex.escapeReplacement("$fbname $fbusername"))
            }

            // From here fbusername holds the fbid, not the last name, and that value fills
            // ##facebookid## further down.
            fbusername = LoginManager.instance.fbid ?: ""
            val fbToken = LoginManager.instance.fbAccessToken ?: ""
            strUrl = strUrl.replace("(?i)##fbtoken##".toRegex(), fbToken)
            if (SettingsManager.getINSTANCE(SlitteApp.appContext).facebookID != null) {
                strUrl = strUrl.replace("(?i)##fbPageId##".toRegex(), SettingsManager.getINSTANCE(SlitteApp.appContext).facebookID)
            } else {
                strUrl = strUrl.replace("(?i)##fbPageId##".toRegex(), "")
            }

            // ###### SOCIAL MEDIA REPLACEMENTS END #######

            strUrl = strUrl.replace("(?i)##os##".toRegex(), "Android")
            strUrl = strUrl.replace("(?i)##colorscheme##".toRegex(), "" + SlitteApp.getColorSchemeID(SlitteApp.defaultColorSchemeColor))
            strUrl = strUrl.replace("(?i)##personid##".toRegex(), Preferences.getPreference(SlitteApp.appContext, "PREF_ACCOUNT_PRIVATE_PERSONID", "") ?: "")
            strUrl = strUrl.replace("(?i)##facebookid##".toRegex(), fbusername)
            strUrl = strUrl.replace("(?i)##facebookconnect##".toRegex(), "")

            // don't refresh on rotate
            strUrl = strUrl.replace("(?i)##norefresh##".toRegex(), "")

            // replace current device size
            strUrl = strUrl.replace("(?i)##displaysize##".toRegex(), StaticMethods.getDisplaySize(SlitteApp.appContext).toString())

            // The tag carries a numeric argument, e.g. ##waitcursor=500## is removed whole; the
            // captionbutton pattern is lazy, so it stops at the first closing ##.
            strUrl = strUrl.replace("(?i)##waitcursor=\\d*##".toRegex(), "")
            strUrl = strUrl.replace("(?i)##captionbutton=.*?##".toRegex(), "")
            strUrl = strUrl.replace("(?i)##usenfc##".toRegex(), "") // replace usenfc with empty string
            strUrl = strUrl.replace("(?i)##facebook-tobitcardlink##".toRegex(), "")

            // pro Flag
            strUrl = strUrl.replace("(?i)##pro##".toRegex(), "0")

            // Location
            strUrl = strUrl.replace("(?i)##longitude##".toRegex(), Preferences.getPreference(SlitteApp.appContext, "PREF_LOCATION_LONG", "-1.0") ?: "-1.0")
            strUrl = strUrl.replace("(?i)##latitude##".toRegex(), Preferences.getPreference(SlitteApp.appContext, "PREF_LOCATION_LAT", "-1.0") ?: "-1.0")

            // TobitUserID
            strUrl = strUrl.replace("(?i)##tobituserid##".toRegex(), "" + LoginManager.instance.currentTobitUserId)

            // AdminMode
            strUrl = strUrl.replace("(?i)##adminmode##".toRegex(), if (SlitteApp.isInUACGroup(1, true)) "1" else "0")

            // color as hex only
            val color = String.format("%06X", 0xFFFFFF and SlitteApp.defaultColorSchemeColor)
            strUrl = strUrl.replace("(?i)##color##".toRegex(), color)

            // replace colorMode
            if (SlitteApp.isChaynsApp) {
                // Dark applies when the activity's location color mode is DARK or system dark mode
                // is on; outside the chayns app ##colorMode## is left for the catch-all and ends
                // up empty.
                if ((SlitteActivity.instance != null && SlitteActivity.instance?.locationColorMode === ColorManager.MODE.DARK) || SlitteApp.isDarkModeOn(SlitteActivity.instance)) {
                    strUrl = strUrl.replace("(?i)##colorMode##".toRegex(), "1")
                } else {
                    strUrl = strUrl.replace("(?i)##colorMode##".toRegex(), "0")
                }
            }

            //For Text Lang
            strUrl = strUrl.replace("(?i)##lang##".toRegex(), Locale.getDefault().language ?: "")

            //for font
            strUrl = strUrl.replace("(?i)##fontid##".toRegex(), "" + SettingsManager.getINSTANCE(SlitteApp.appContext).font)

            // DavidSiteId replacement
            strUrl = strUrl.replace("(?i)##davidSiteId##".toRegex(), SlitteApp.defaultServer ?: "")

            // Replace tags that left are no longer available
            strUrl = strUrl.replace(Regex("""##(.*?)##"""), "")

            // The access token is masked as *** only in the log; the returned url still contains
            // it.
            Log.v(TAG, "replaceURLParams", LogData().add("new url", if (fbToken.isEmpty()) strUrl else strUrl.replace(fbToken, "***")))

            return strUrl
        }

        /**
         * Checks if the given url is part of the chayns App and returns a chayns app protocol url
         * @param urlToCheck The url to check
         * For example: https://host.tld:8080/chayns/?path=/test entails:
         * host.tld:8080 [host]+:+[port]
         * /chayns/ [location]
         * ?path=/test [parameter]
         * If a site with id 12345-abcde678 has a tapp with id 23514 the created protocol link will look like:
         * chayns-6002108989://selectLocation?siteId=12345-abcde678&tappId=23514&path=/test
         * or
         * chayns-6002108989://selectLocation?siteId=12345-abcde678&path=/test
         * if the parameter tappId is missing
         */
        fun isChaynsSite(urlToCheck: String, callback: IValueCallback<String>) {
            // The whole url, not just its host, is encoded as the domain parameter value.
            val url = chaynsCheckDomainUrl + Uri.encode(urlToCheck)
            // A new client is built per call with a 1 s connect and a 2 s read timeout; a timeout
            // lands in onFailure.
            val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build()

            val request: Request = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .get()
                .build()

            // enqueue returns at once; the result reaches callback later on an OkHttp background
            // thread, not on the caller's thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: okhttp3.Call, ex: IOException) {
                    // A network failure or timeout yields the unchanged url.
                    callback.callback(urlToCheck)
                    Log.w(TAG, ex, "getChaynsUrl - onFailure")
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    val responseData = response.body?.string()
                    val logData = LogData().add("responseCode", response.code).add("body", responseData)

                    // A 204 carries no body to parse, so the url passes through unchanged.
                    if (response.code == 204) {
                        callback.callback(urlToCheck)
                        return
                    }

                    if (response.code < 300 && null != responseData) {
                        var siteId = ""
                        var tappId: Int? = null

                        // getString runs first, so JSON with siteId but no tappId keeps the siteId
                        // and leaves tappId null; bad JSON or a missing siteId leaves siteId
                        // empty.
                        try {
                            val jo = JSONObject(responseData)
                            siteId = jo.getString("siteId")
                            tappId = jo.getInt("tappId")
                        } catch (e: Exception) {
                            // ignore
                        }

                        if (TextUtils.isEmpty(siteId)) {
                            Log.e(TAG, "getChaynsUrl - wrong siteID", logData)
                            callback.callback(urlToCheck)
                            return
                        }

                        // Check if the siteId is different from the assigned siteId
                        val differentSiteId = SlitteApp.siteID != siteId

                        // A different siteId is only handled inside the chayns App
                        if (!SlitteApp.isChaynsApp && differentSiteId) {
                            // Outside the chayns app only links to the app's own site are
                            // rewritten; a foreign site passes through unchanged.
                            Log.w(TAG, "getChaynsUrl - different siteId", logData)
                            callback.callback(urlToCheck)
                            return
                        }

                        var newUrl: String
                        try {
                            var parameterValue = String.format("?siteId=%s", siteId)
                            tappId?.let {
                                parameterValue += String.format("&tappId=%d", it)
                            }
                            var link = urlToCheck.substringAfterLast("?", "")

                            // Append the original query parameters

                            if (!TextUtils.isEmpty(link)) {
                                // With siteId 12345-abcde678 and tappId 23514 this yields
                                // ?siteId=12345-abcde678&tappId=23514&path=/test.
                                link = "$parameterValue&$link"
                            } else {
                                link = parameterValue
                            }

                            // A foreign siteId, which can reach this point only in the chayns app,
                            // opens selectLocation; the app's own siteId opens selectTapp.
                            val currentIntentType = if (differentSiteId) {
                                chaynsAppProtocolSelectLocation
                            } else {
                                chaynsAppProtocolSelectTapp
                            }
                            newUrl = chaynsAppProtocolScheme + currentIntentType + link
                        } catch (e: Exception) {
                            // If building the link throws, the original url is returned instead.
                            e.printStackTrace()
                            newUrl = urlToCheck
                            Log.e(TAG, "Failed to create url", logData)
                        }

                        callback.callback(newUrl)
                        return
                    }

                    // Any status of 300 or above, or a null body, leaves the url unchanged.
                    callback.callback(urlToCheck)
                }
            })
        }
    }
}
