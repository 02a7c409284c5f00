/*
 * Updates one beacon on a background thread. It asks the Kontakt cloud for the device's secure
 * config and, once exactly one config arrives, opens a BLE connection. On connect it applies the
 * config's secure request, then sends the write response back to the cloud. The callbacks that end
 * this chain set the volatile finished flag, and sometimes errorMsg or success, while
 * doInBackground polls that flag every 100 ms for up to 60 seconds. onPostExecute closes the
 * connection and reports to p.callback.
 */
package com.renrivo.android.utilities.ble.kontakt

import android.os.AsyncTask
import com.kontakt.sdk.android.ble.connection.ErrorCause
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnection
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnectionFactory
import com.kontakt.sdk.android.ble.connection.WriteListener
import com.kontakt.sdk.android.cloud.KontaktCloudFactory
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.models.KontaktBeaconUpdateParams
import com.renrivo.loggerInterface.LogData
import com.renrivo.utilities.helper.Wait
import java.util.concurrent.TimeoutException

// Fetches the secure config of a Kontakt beacon from the cloud, writes it to the device
// and reports the write response back to the cloud.
class KontaktBeaconUpdateTask(var p: KontaktBeaconUpdateParams)
    : AsyncTask<Unit, Void, Boolean>() {

    /**
     * Set by the cloud fetch before connect() is called, so onConnected can read its secure
     * request. updateKontaktCloud later merges the device's write response into it.
     */
    var cfg: Config? = null

    /**
     * Starts as "Unknown error" and is overwritten by whichever failure path runs last. It is
     * passed to callback.onError when the result is false.
     */
    var errorMsg: String
    /**
     * Volatile because it is written on listener threads and read by doInBackground. It becomes
     * true only when the write returned a response.
     */
    @Volatile
    var success = false
    /**
     * Set by the timeout or by caught exceptions. If it is null, onPostExecute logs an Exception
     * built from errorMsg instead.
     */
    var throwable: Throwable? = null

    /**
     * The only signal doInBackground waits on. It is volatile so the polling loop sees writes made
     * on callback threads.
     */
    @Volatile
    private var finished = false

    /**
     * Of these callbacks, only onConnected and onErrorOccured affect the task's outcome.
     */
    private val conListener = object : KontaktDeviceConnection.ConnectionListener {
        override fun onConnectionOpened() {
            BleManager.log?.v(TAG, "writeConfig - onConnectionOpened - ${p.uid}")
        }

        override fun onConnected() {
            BleManager.log?.v(TAG, "writeConfig - onConnected - ${p.uid}")
            // cfg was assigned before connect(), so the secure request from the fetched config is
            // written here.
            kontaktDeviceConnection?.applySecureConfig(cfg?.secureRequest, object : WriteListener {
                override fun onWriteSuccess(writeResponse: WriteListener.WriteResponse?) {
                    // The task finishes without setting success, so doInBackground returns false.
                    if (writeResponse == null) {
                        BleManager.log?.w(TAG, "writeConfig - no response")
                        errorMsg = "Write succeeded, but with no response ${p.uid}"
                        finished = true
                        return
                    }

                    BleManager.log?.v(TAG, "onWriteSuccess")
                    // success is set before the cloud report, but the task only ends once
                    // updateKontaktCloud sets finished.
                    success = true

                    updateKontaktCloud(writeResponse)
                }

                override fun onWriteFailure(errorCause: ErrorCause?) {
                    BleManager.log?.w(TAG, "onWriteFailure: $errorCause")
                    errorMsg = "Unable to write device ${p.uid}"
                    if (errorCause != null) {
                        // Appends the cause's enum name, its ordinal in parentheses and its class
                        // name in brackets.
                        errorMsg += "${errorCause.name} (${errorCause.ordinal})/[${errorCause.declaringJavaClass.canonicalName}]"
                    }
                    finished = true
                }
            })
        }

        override fun onDisconnected() {
            BleManager.log?.v(TAG, "writeConfig - onDisconnected - ${p.uid}")
        }

        // A connection error ends the task, with the numeric code kept in errorMsg.
        override fun onErrorOccured(error: Int) {
            BleManager.log?.w(TAG, "writeConfig - onErrorOccurred - ${p.uid} code: $error")
            errorMsg = "Unable to connect to device ${p.uid} code: $error."
            finished = true
        }
    }

    val kontaktDeviceConnection: KontaktDeviceConnection
    private val cloud = KontaktCloudFactory.create()

    init {
        // The listener is wired in here. A null p.device throws at construction, before the task
        // runs.
        kontaktDeviceConnection = KontaktDeviceConnectionFactory.create(p.context, p.device!!, conListener)
        errorMsg = "Unknown error"
    }

    override fun doInBackground(vararg params: Unit?): Boolean {
        BleManager.log?.v(TAG, "updating device config - ${p.uid}")
        fetchKontaktSecureConfig(p.device!!)

        // The budget is in milliseconds. Subtracting 100 per pass gives up after 600 passes, about
        // 60 s plus sleep overhead.
        var countdown = 60 * 1000
        while (!finished) {
            Wait.sleep(100)
            countdown -= 100;

            if (countdown <= 0) {
                errorMsg = "Timeout"
                throwable = TimeoutException("The operation has timed out")
                return false
            }
        }

        // finished can be true while success is false, for example after a fetch or write error.
        return success
    }

    override fun onPostExecute(result: Boolean) {
        // The connection is closed on every outcome, including timeout, before the callback runs.
        kontaktDeviceConnection.close()
        if (result) {
            BleManager.log?.v(TAG, "beacon update successful (${p.runtime()})")
            p.callback.onSuccess()
        } else {
            // The fallback Exception is only for the log. The callback still receives the original
            // throwable, which may be null.
            BleManager.log?.e(TAG, throwable ?: Exception(errorMsg), errorMsg)
            p.callback.onError(errorMsg, throwable)
        }
    }


    private fun fetchKontaktSecureConfig(device: RemoteBluetoothDevice) {
        val deviceUniqueId = device.uniqueId
        BleManager.log?.i(TAG, "fetchKontaktSecureConfig - $deviceUniqueId")
        try {
            cloud.configs()
                    .secure()
                    .withIds(deviceUniqueId)
                    .execute(object : CloudCallback<Configs> {
                        override fun onSuccess(response: Configs?, headers: CloudHeaders?) {
                            val configs = response?.content
                            // Only a single config is accepted. Null content, zero configs or
                            // several configs end the task with an error.
                            if (configs != null && configs.size == 1) {
                                BleManager.log?.i(TAG, "fetchKontaktSecureConfig - onSuccess - $deviceUniqueId")
                                cfg = configs[0]
                                // A successful connect triggers conListener.onConnected, which
                                // performs the write.
                                kontaktDeviceConnection.connect()
                            } else {
                                BleManager.log?.w(TAG, "fetchKontaktSecureConfig - unexpected config count - $deviceUniqueId")
                                errorMsg = "Unable to fetch secure config - unexpected config count"
                                finished = true
                            }
                        }

                        override fun onError(error: CloudError?) {
                            // If building the log data throws, finished is not set here. The loop
                            // then runs to its timeout, which replaces errorMsg and throwable.
                            try {
                                val logData = LogData()
                                        .add("errorMsg", error?.message)
                                        .add("errId", error?.id)
                                        .add("errStatus", error?.status)
                                val errDetails = error?.details
                                if (errDetails != null) {
                                    for (errDetail in errDetails) {
                                        // The m_ and e_ prefixes keep each field's message and
                                        // error under separate keys.
                                        logData.add("m_" + errDetail.field, errDetail.message)
                                        logData.add("e_" + errDetail.field, errDetail.error)
                                    }
                                }
                                BleManager.log?.w(TAG, "fetchKontaktSecureConfig", logData)
                                errorMsg = "Unable to fetch secure config - " + (error?.message
                                        ?: "unknown error")
                                finished = true

                            } catch (err: Throwable) {
                                errorMsg = "Error during error handling"
                                throwable = err
                                BleManager.log?.e(TAG, err, "fetchKontaktSecureConfig - $errorMsg")
                            }
                        }

                    })
        } catch (err: Throwable) {
            // finished is not set on this path, so the wait loop ends by timeout and its
            // TimeoutException replaces this throwable.
            BleManager.log?.w(TAG, err, "fetchKontaktSecureConfig - $deviceUniqueId")
            throwable = err
        }
    }

    /**
     * Called only from onWriteSuccess after a non-null response.
     */
    internal fun updateKontaktCloud(writeResponse: WriteListener.WriteResponse) {
        if (cfg == null) {
            BleManager.log?.w(TAG, "updateKontaktCloud - no config")
            finished = true
            return
        }

        // Merges the device's reply (extra data and timestamp) into the config before sending it
        // back.
        cfg?.applySecureResponse(writeResponse.extra, writeResponse.unixTimestamp)
        KontaktCloudFactory.create().devices()
                .applySecureConfigs(cfg!!)
                .execute(object : CloudCallback<Configs> {
                    override fun onSuccess(response: Configs?, headers: CloudHeaders) {
                        BleManager.log?.i(TAG, "updateKontaktCloud")
                        finished = true
                    }

                    // A cloud failure is only logged. success is already true, so the task still
                    // reports success.
                    override fun onError(error: CloudError) {
                        BleManager.log?.e(TAG, "updateKontaktCloud: $error")
                        finished = true
                    }
                })
    }

    companion object {
        /**
         * The full class name, used as the tag for every log call in the task.
         */
        const val TAG = "com.renrivo.android.utilities.ble.kontakt.KontaktBeaconUpdateTask"
    }
}
