/*
 * Requests the guarded accounts. Call passes only a callback to getGuardedAccounts and sends no
 * request fields. The untyped result, possibly null, is forwarded to injectJavascript under the
 * callback name, which here has a public setter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class GetGuardedAccountsCall : BaseChaynsCall() {

    @JSONRequired var callback: String? = null

    override fun call(requestHandler: BaseCallsInterface) {
        requestHandler.callInterface.getGuardedAccounts(object : Callback<Any> {
            override fun callback(result: Any?) {
                injectJavascript(requestHandler, callback, result)
            }
        })
    }

}
