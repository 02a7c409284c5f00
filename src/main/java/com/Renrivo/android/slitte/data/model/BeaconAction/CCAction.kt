/*
 * Beacon action that carries a JSON payload and an extra parameter, and hands both, turned back
 * into JSON strings, to the main activity through its QR scanner result path.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction

import android.content.Intent
import android.os.Bundle
import com.Renrivo.android.slitte.SlitteActivity
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil

class CCAction : BeaconAction() {

    @SerializedName("ccAction")
    var ccAction: JsonElement? = null
        private set

    @SerializedName("addJSONParam")
    var addJSONParam: Any? = null
        private set

    /**
     * Does nothing when ccAction is null or no activity instance exists; a null addJSONParam is
     * still stored, as the Gson string null.
     */
    fun executeCC() {
        val sl = SlitteActivity.getInstance()
        val b = Bundle()

        if (ccAction == null) {
            return
        }

        b.putString(INTENT_CC_ACTION_RESULT, BaseUtil.gson.toJson(ccAction))
        b.putString(INTENT_ADDJSONPARAM_RESULT, BaseUtil.gson.toJson(addJSONParam))

        val intent = Intent().apply {
            putExtras(b)
        }
        sl?.sendQRScannerResult(intent, null)
    }

    class CCActionResultWrapper(val ccAction: JsonElement?, addJSONParam: Any?)

    companion object {
        /**
         * Bundle keys under which executeCC stores the two JSON strings; the code reading the
         * intent must use the same keys.
         */
        const val INTENT_CC_ACTION_RESULT = "INTENT_CC_ACTION_RESULT"
        const val INTENT_ADDJSONPARAM_RESULT = "INTENT_ADDJSONPARAM_RESULT"
    }
}
