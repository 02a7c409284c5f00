/*
 * Base model for beacon actions read from JSON with Gson, holding only the integer type code.
 * getActionType binds the JSON to this base class just to read that code, and callers can then
 * call parseAction again with the matching subclass to get its own fields.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import kotlin.jvm.JvmStatic

open class BeaconAction {

    /**
     * Stays 0, the NO_ACTION code, when the JSON has no type key.
     */
    @SerializedName("type")
    var type = 0
        private set

    enum class Type(var value: Int) {
        NO_ACTION(0),
        OPEN_CHAYNS_LOCATION(1),
        REQUEST_URL(2),
        LOCAL_PUSH(3),
        CC_ACTION(4)
    }

    companion object {

        private val TAG = BeaconAction::class.java.simpleName

        @JvmStatic
        fun getActionType(action: JsonElement?): Int {
            try {
                action?.let {
                    if (!it.isJsonNull) {
                        val parsedAction = parseAction(it, BeaconAction::class.java)

                        if (parsedAction != null) {
                            return parsedAction.type
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "getActionType failed")
            }
            return Type.NO_ACTION.value
        }


        @JvmStatic
        fun <T : BeaconAction> parseAction(action: JsonElement?, type: Class<T>): T? {
            action?.let {
                if (!it.isJsonNull) {
                   val element = BaseUtil.gson.fromJson(it, JsonElement::class.java)

                    return BaseUtil.gson.fromJson(element, type)
                }
            }

            return null
        }

    }
}
