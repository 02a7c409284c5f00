/*
 * Starts a native document scan and returns the resulting string to the page through
 * injectJavascript under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.Callback

class ScanDocumentCall : BaseChaynsCall() {
    var uploadToPrivateChaynsSpace: Boolean = false
    var directExport: DirectExportDto? = null
    var callback: String? = null
        private set

    override fun call(_requestHandler: BaseCallsInterface) {
        // A null directExport is passed as null. Otherwise its type is copied unchanged into a
        // DirectExport, whose values are expected to come from ExportTypes.
        _requestHandler.getCallInterface().scanDocument(
            uploadToPrivateChaynsSpace,
            directExport?.let { DirectExport(it.type) },
            object : Callback<String?> {
                override fun callback(result: String?) {
                    injectJavascript(_requestHandler, callback, result)
                }
            })
    }

    data class DirectExport(val type: Int)

    data class DirectExportDto(val type: Int)

    object ExportTypes {
        const val BASE64 = 1
        const val IMAGE_SERVICE_V2 = 2
    }
}
