/*
 * Asks the host interface to switch to the account given by personId. No callback is passed, so
 * this call sends no answer to the page.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired

class SwitchAccountCall : BaseChaynsCall() {

    @JSONRequired
    var personId: String? = null

    public override fun call(_requestHandler: BaseCallsInterface) {
        _requestHandler.callInterface.switchAccount(personId)
    }
}
