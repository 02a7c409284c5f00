package com.Renrivo.android.helpers.webdialog.confirm

/**
 * Content of a confirm web dialog, sent (as JSON) to the dialog page like the pages' own dialog calls (callType 191).
 */
class ConfirmDialog(val title: String, val message: String, val buttons: Array<ConfirmButton>) {
    val callType = 191
    val tappIframeName = ""

    /** The dialog page's answer: the type of the button pressed (-1 when closed without one). */
    class Result(val buttonType: Int = -1)
}
