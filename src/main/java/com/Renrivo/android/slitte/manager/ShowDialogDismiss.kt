/*
 * Singleton (NativeDialog) -> Unit handler; invoking it dismisses the given dialog.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.helpers.NativeDialog

/*
    Will dismiss the dialog.
 */
object ShowDialogDismiss : (NativeDialog) -> Unit {
    override fun invoke(it: NativeDialog) {
        it.dismiss()
    }
}
