/*
 * Builds web dialogs and hands them to the shared WebDialogWrapper instance, which shows them in
 * the given activity. The confirm path builds a ConfirmDialog from button texts, while the JSON
 * path sends a caller-built JSONObject after filling in missing keys. Both paths get the result
 * back as a Gson JsonObject, convert it into ConfirmDialog.Result and pass its buttonType to the
 * callback. If WebDialogWrapper.instance is null, no dialog is created and the callback never
 * runs.
 */
package com.Renrivo.android.helpers.webdialog

import android.app.Activity
import android.text.TextUtils
import com.Renrivo.android.helpers.webdialog.confirm.ConfirmButton
import com.Renrivo.android.helpers.webdialog.confirm.ConfirmDialog
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renrivo.javaLogger.Log
import org.json.JSONException
import org.json.JSONObject

class WebDialogUtil {

    companion object {
        private val TAG = "WebDialogUtil"
        private val gson = Gson()

        /**
         * Delegates with resetProminentDisclosureDialogShown set to true, so every dialog opened
         * through this overload clears the prominent disclosure shown state first.
         */
        fun createConfirmWebDialog(
            activity: Activity,
            title: String,
            message: String,
            btnOkText: String,
            btnCancelText: String?,
            callback: OnConfirmDialogResultCallback,
            qrCode: String?
        ) {
            createConfirmWebDialog(
                activity,
                title,
                message,
                btnOkText,
                btnCancelText,
                true,
                callback,
                qrCode
            )
        }

        fun createConfirmWebDialog(
            activity: Activity,
            title: String,
            message: String,
            btnOkText: String,
            btnCancelText: String?,
            resetProminentDisclosureDialogShown: Boolean,
            callback: OnConfirmDialogResultCallback,
            qrCode: String?
        ) {
            // button type 1 = ok, 0 = cancel
            var buttons: Array<ConfirmButton> =
                arrayOf(ConfirmButton(btnOkText, 1))
            // TextUtils.isEmpty treats null as empty, so the !! below only runs on a non-empty
            // value. For example, a btnCancelText of "" or null gives a single OK button, while
            // "Cancel" gives two buttons of types 1 and 0.
            if (!TextUtils.isEmpty(btnCancelText)) {
                val button = ConfirmButton(btnCancelText!!, 0)
                buttons = buttons + button
            }
            val confirmDialog = ConfirmDialog(title, message, buttons)
            // The reset runs before the dialog is requested, so it happens even when no wrapper
            // instance exists.
            if (resetProminentDisclosureDialogShown) {
                ProminentDisclosureUtil.resetActivePermissionTypeShown()
            }
            val extendedFunctionCallInterface = WebDialogWrapper.instance
            extendedFunctionCallInterface?.createWebDialog(
                activity,
                { result: JsonObject? ->
                    result?.let {
                        try {
                            // Serialising the JsonObject and parsing it again turns the untyped
                            // result into a typed ConfirmDialog.Result.
                            val resultString = gson.toJson(result)
                            val resultObj =
                                gson.fromJson(resultString, ConfirmDialog.Result::class.java)
                            callback.onResult(resultObj.buttonType)
                        } catch (e: Exception) {
                            Log.w(TAG, e, "web dialog confirm result execption")
                        }
                    }
                }, false, false, false,
                null, confirmDialog, null, qrCode
            )
        }

        @Throws(JSONException::class)
        fun createWebDialogJson(
            activity: Activity,
            jsonObject: JSONObject,
            callback: OnConfirmDialogResultCallback?,
            qrCode: String?
        ) {
            // Keys are added only when absent, so values the caller supplied are kept. The
            // caller's JSONObject is changed in place.
            if (!jsonObject.has("tappIframeName")) {
                jsonObject.put("tappIframeName", "")
            }
            if (!jsonObject.has("callType")) {
                // callType defaults to 191 only when the caller did not set one.
                jsonObject.put("callType", 191)
            }
            val extendedFunctionCallInterface = WebDialogWrapper.instance
            extendedFunctionCallInterface?.createWebDialog(
                activity,
                { result: JsonObject? ->
                    result?.let {
                        try {
                            val resultString = gson.toJson(result)
                            val resultObj =
                                gson.fromJson(resultString, ConfirmDialog.Result::class.java)
                            // The result is parsed even without a callback; with a null callback
                            // it is simply dropped.
                            callback?.onResult(resultObj.buttonType)
                        } catch (e: Exception) {
                            Log.w(TAG, e, "web dialog confirm result execption")
                        }
                    }
                }, false, false, false,
                null, jsonObject, null, qrCode
            )
        }
    }
}
