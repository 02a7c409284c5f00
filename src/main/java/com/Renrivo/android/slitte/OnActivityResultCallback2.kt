/*
 * Confirm-dialog callback whose onResult ignores the chosen button type.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback

class OnActivityResultCallback2 : OnConfirmDialogResultCallback {
    override fun onResult(confirmButtonType: Int) {}
}
