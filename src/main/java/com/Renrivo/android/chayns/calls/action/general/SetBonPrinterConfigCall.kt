/*
 * Hands this call, carrying the buzzer flag and print concentration, to the host interface's
 * setBonPrinterConfig. The host's BonPrinterConfigCallResult is then injected back into the page
 * through the JavaScript callback whose name is held in callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class SetBonPrinterConfigCall : BaseChaynsCall() {

    // General
    @JSONRequired
    private var callback: String? = null

    // PrinterConfig
    var enableBuzzer = false
        /**
         * Other classes can read these settings but cannot change them.
         */
        private set
    /**
     * Stays null unless a concentration is supplied.
     */
    var printConcentration: Int? = null
        private set

    override fun call(_requestHandler: BaseCallsInterface) {
        _requestHandler.callInterface.setBonPrinterConfig(this,
            object : Callback<BonPrinterConfigCallResult> {
                override fun callback(result: BonPrinterConfigCallResult?) {
                    // The result may be null, and it is forwarded unchanged.
                    injectJavascript(_requestHandler, callback, result)
                }
            }
        )
    }

    /**
     * The page receives progressState, plus an error that is null when the host reports none.
     */
    class BonPrinterConfigCallResult(
        val progressState: Int,
        val error: BonPrinterConfigError?
    ) {
        class BonPrinterConfigError(
            val errorType: Int,
            val errorCode: Int? = null,
            val exception: String? = null
        )
    }
}
