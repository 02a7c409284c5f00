package com.Renrivo.android.helpers.webdialog.confirm

/** Receives the button type chosen in a confirm web dialog. */
interface OnConfirmDialogResultCallback {
    fun onResult(confirmButtonType: Int)
}
