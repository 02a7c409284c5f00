/*
 * Fetches a site's beacons from the beacon administration backend and passes them to an
 * AvailableBeaconInterface. Each call starts a worker thread that may sleep first, then queues an
 * authorised Volley GET request. It blocks up to ten seconds for the reply and parses the JSON
 * into AvailableBeacon objects. Callbacks therefore run on that worker thread.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.AvailableBeacon
import com.android.volley.Request
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.Renrivo.android.slitte.manager.LoginManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log

import java.util.concurrent.TimeUnit

object BeaconAdministrationApi {
    private val backendUrlPrefix: String = "https://api.backend.example/BeaconAdministration/v1"

    val gson: Gson = Gson()

    /**
     * The queue is built on first access and is shared by all calls, which requires
     * SlitteApp.appContext to be available at that moment.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(SlitteApp.appContext) }

    fun getAvailableBeacons(siteId: String, delayedInMs: Int, callback: AvailableBeaconInterface) {
        Thread {
                try {
                    // A delay of zero or less sends the request at once.
                    if (delayedInMs > 0) {
                        Thread.sleep(delayedInMs.toLong())
                    }
                    val queue = requestQueue
                    val future = RequestFuture.newFuture<String>()
                    val url = "$backendUrlPrefix/Sites/$siteId/Beacons"

                    // The same future acts as both success and error listener, so a Volley error
                    // surfaces as an exception from get.
                    val request: Request<String> = object : StringRequest(Request.Method.GET, url, future, future) {
                        override fun getHeaders(): MutableMap<String, String> {
                            val headers: MutableMap<String, String> = HashMap()
                            headers.put("Authorization", "Bearer " + LoginManager.getInstance().currentToken)
                            return headers
                        }
                    }
                    queue.add(request)
                    val response = future.get(10000, TimeUnit.MILLISECONDS)
                    // An empty body produces onResponseReceived(null), not onError.
                    if (response == null || response.isNullOrEmpty()) {
                        callback.onResponseReceived(null)
                    } else {
                        val beaconsObject = gson.fromJson(response, JsonElement::class.java)
                        callback.onResponseReceived(gson.fromJson(beaconsObject, Array<AvailableBeacon>::class.java))
                    }
                } catch (ex: java.lang.Exception) {
                    Log.w(TAG, ex, "getAvailableBeacons failed")
                    callback.onError(ex)
                }
            }.start()
    }

    private val TAG: String = "BeaconAdministrationApi"
}
