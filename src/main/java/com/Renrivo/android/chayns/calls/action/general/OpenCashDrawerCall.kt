/*
 * Asks the native interface to open a cash drawer. The interface reports an OpenCashDrawerResult,
 * which is sent back to the page through injectJavascript under the name held in the callback
 * field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class OpenCashDrawerCall : BaseChaynsCall() {
    @JSONRequired
    private var callback: String? = null

    override fun call(_requestHandler: BaseCallsInterface?) {
        // Throws a NullPointerException if no handler is given. The request itself is passed on so
        // the interface can read its data.
        _requestHandler!!.callInterface.openCashDrawer(this, object : Callback<OpenCashDrawerResult?> {
            override fun callback(result: OpenCashDrawerResult?) {
                injectJavascript(
                    _requestHandler,
                    callback,
                    result
                )
            }
        })
    }

    /**
     * The fields are private and have no getters. They only carry the progress status and an
     * optional error code and message into injectJavascript.
     */
    class OpenCashDrawerResult(
            private val progressStatus: Int,
            private val errorCode: Int?,
            private val errorMsg: String?
    )
}
