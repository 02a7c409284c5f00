package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import androidx.preference.PreferenceManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class LocationAutoLoginHelper {

    companion object {

        private const val AUTO_LOGIN_REQUEST_URL = "https://sites.example/springboard/api/Items/RawSites"
        private const val PREFERENCE_IDS_KEY = "autoLoginSiteIds"
        private const val PREFERENCE_ETAG_KEY = "autoLoginSiteIdsETAG"

        private val TAG = LocationAutoLoginHelper::class.java.name

        private lateinit var autoLoginSiteIds: HashSet<String>

        /**
         * Gets the currently saved list of ids of locations that require an automatic login. It will be read from the preferences if it hasn't been already.
         */
        private suspend fun getSavedAutoLoginSiteIds(context: Context): HashSet<String>? {
            if (!::autoLoginSiteIds.isInitialized) {
                val sites = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(PREFERENCE_IDS_KEY, null)
                    ?: return null

                autoLoginSiteIds = deserializeSiteIdArray(sites)
            }

            return autoLoginSiteIds
        }

        /**
         * Saves the list of ids of sites that require an automatic login.
         */
        private fun saveAutoLoginSiteIds(
            context: Context,
            siteIds: String?
        ) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREFERENCE_IDS_KEY, siteIds)
                .apply()
        }

        /**
         * Gets the ETAG of the last request.
         */
        private fun getLastETAG(context: Context): String? {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREFERENCE_ETAG_KEY, null)
        }

        /**
         * Saves the ETAG from the request that fetched the list of sites that require an automatic login.
         */
        private fun saveETAG(
            context: Context,
            etag: String?
        ) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREFERENCE_ETAG_KEY, etag)
                .apply()
        }

        /**
         * Converts a String containing the list of site ids that require an automatic login to a list of sites.
         */
        private suspend fun deserializeSiteIdArray(json: String): HashSet<String> {
            return withContext(Dispatchers.Default) {
                Gson().fromJson(
                    json,
                    object : TypeToken<HashSet<String>>() {}.type
                )
            }
        }

        /**
         * Loads the list of site ids that require an automatic login from the server.
         * It uses caching mechanisms (if there's already a cached version) and needs to be called before the user is going to be logged in automatically.
         */
        private suspend fun loadAutoLoginSiteIds(context: Context): HashSet<String>? {
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1500, TimeUnit.MILLISECONDS)
                    .build()

            val requestBuilder = Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer ${LoginManager.getInstance(context).currentToken}")

            val etag = getLastETAG(context)

            if (etag != null) {
                requestBuilder.header("If-None-Match", etag)
            }

            val request = requestBuilder
                    .url(AUTO_LOGIN_REQUEST_URL)
                    .get()
                    .build()

            try {
                val response = withContext(Dispatchers.IO) {
                    okHttpClient.newCall(request).execute()
                }

                if (response.code != 200) {
                    response.close()
                    return null
                }

                return withContext(Dispatchers.Default) {
                    val siteIds = response.body?.string() ?: return@withContext null

                    saveAutoLoginSiteIds(context, siteIds)
                    saveETAG(context, response.headers.get("etag"))

                    return@withContext deserializeSiteIdArray(siteIds).apply {
                        autoLoginSiteIds = this
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                return null
            }
        }

        /**
         * Checks (if not yet loaded) whether there's a list of sites that require an automatic login in the cache and, if not, loads it from the server.
         * Needs to be called at the start of the apps lifecycle to ensure that the user won't get asked to enter a phone number on the first scan.
         */
        fun preload(context: Context) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_IDS_KEY, null) != null) {
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                loadAutoLoginSiteIds(context)
            }
        }

        /**
         * Checks whether the user should be logged in automatically (based on whether the user scanned code of a supported location or not).
         * Loads the list of sites that require an automatic login first.
         */
        suspend fun shouldAutoLogin(context: Context, siteId: String?): Boolean {
            if (siteId == null) {
                return false
            }

            val siteIds = getSavedAutoLoginSiteIds(context)
            if (siteIds != null && siteIds.contains(siteId)) {
                Log.v(TAG, "Found siteId in cache.")

                return true
            }

            val loadedIds = loadAutoLoginSiteIds(context)
            if (loadedIds != null && loadedIds.contains(siteId)) {
                Log.v(TAG, "Fetch siteId after fetching.")

                return true
            }

            Log.v(TAG, "User shouldn't get logged in automatically.")

            return false
        }
    }
}
