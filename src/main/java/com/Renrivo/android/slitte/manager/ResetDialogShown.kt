package com.Renrivo.android.slitte.manager

/*
    Will reset the dialog shown variable.
 */
class ResetDialogShown(
    private val manager: ShareExtensionManager
) : () -> Unit {
    override fun invoke() {
        manager.isDialogShown = false
    }
}
