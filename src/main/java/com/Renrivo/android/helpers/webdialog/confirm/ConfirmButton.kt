package com.Renrivo.android.helpers.webdialog.confirm

/**
 * A button of a confirm web dialog; buttonType 1 = ok, 0 = cancel (returned as the dialog's result).
 */
class ConfirmButton(val text: String, val buttonType: Int)
