/*
 * Turns a scanned image file into the result of a direct export request and reports whether it
 * succeeded. The request type picks the route: type 2 uploads the file and passes the returned id
 * to the callback, and type 1 encodes the file bytes as Base64 off the main thread and passes that
 * string on.
 */
package com.Renrivo.android.slitte.documentscanner

import android.util.Base64
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.BaseFragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DirectExportHelper {

    companion object {

        suspend fun export(
            activity: BaseFragmentActivity,
            image: File,
            data: ScanDocumentCall.DirectExport,
            callback: Callback<String>?,
            showUploadProgress: Boolean = false
        ): Boolean {
            when (data.type) {
                2 -> {
                    val scanId = ImageServiceV2Helper.upload(activity, image, showUploadProgress)
                    callback?.callback(scanId)
                    // A null id still reaches the callback, but the export counts as failed.
                    return scanId != null
                }
                1 -> {
                    // If no callback is defined we do not need to read the base64 data
                    if (callback == null) return true

                    val base64 = withContext(Dispatchers.Default) {
                        Base64.encodeToString(
                            image.readBytes(),
                            Base64.NO_WRAP
                        )
                    }

                    callback.callback(base64)
                    return true
                }
            }
            // Any other type counts as a failed export, and the callback is not called.
            return false
        }
    }
}
