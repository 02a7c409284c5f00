/*
 * Registers with the host to receive shared attachments and forwards the delivered JSON string to
 * the page. Gson parses the string into Attachments, a list of text and image URL entries. The
 * result is injected through the JavaScript callback named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.google.gson.Gson

class ShareAttachmentsCall : BaseChaynsCall() {
    var callback: String? = null

    public override fun call(_requestHandler: BaseCallsInterface) {
        _requestHandler.callInterface.registerShareAttachments(object : Callback<String?> {
            override fun callback(s: String?) {
                // If the JSON is malformed, fromJson throws; the stack trace is printed and null
                // is injected instead, so the page still gets an answer. A null string also parses
                // to null.
                val attachments = try {
                    Gson().fromJson(s, Attachments::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                injectJavascript(_requestHandler, callback, attachments)
            }
        })
    }

    // Parsed from the JSON string delivered by registerShareAttachments
    private class Attachments(
        val attachments: ArrayList<Attachment>? = null
    )

    private class Attachment(
        val attachmentText: String? = null,
        val attachmentImageUrl: String? = null
    )

}
