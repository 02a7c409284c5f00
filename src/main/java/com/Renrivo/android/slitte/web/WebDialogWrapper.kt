package com.Renrivo.android.slitte.web

import android.app.Activity
import android.view.View

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.webdialog.confirm.ConfirmDialog
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.manager.TabManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log

/**
 * This class is a wrapper for [webDialogInstance] and [customWebDialogInstance].
 * It is used to bundle the functionality of [webDialogInstance] and [customWebDialogInstance]
 * As soon as one of these members has to react, we use this class.
 *
 *
 * This class contains following members/methods:
 * [Companion.instance]: Instance of this class (class is singleton)
 * [webDialogInstance]: Instance of first Webdialog which is shown as normal WebDialog in Chayns
 * [customWebDialogInstance]: Instance of second Webdialog which is shown as custom WebDialog in Chayns
 * [createCustomWebDialog]: Method to create a custom Webdialog, this calls the method of [customWebDialogInstance]
 * [createWebDialog]: Method to create a normal Webdialog, this calls the method of [webDialogInstance]
 * [dismissAll]: Dismiss all Webdialogs with this method
 */

class WebDialogWrapper {
    private val tag: String = WebDialogWrapper::class.java.name
    //region members
    private val webDialogInstance: WebDialog = WebDialog(1, R.layout.web_dialog_layout)
    private val customWebDialogInstance: WebDialog = WebDialog(2, R.layout.web_dialog_custom_layout)
    private val allInstances = arrayOf(webDialogInstance, customWebDialogInstance)
    /**
     * Get the tappID on which the last web dialog was created
     *
     * @return corresponding tappID
     */
    var currentTappId: Int = 0
        private set
    private var onTopInstance: WebDialog? = null
    //endregion

    //region static methods
    companion object {
        private val TAG = "WebDialogWrapper"
        /**
         * This method gives us the instance to the WebdialogWrapper-Object.
         * It takes care that only one instance of this or WebDialogWrapper should exists.
         * So this class is a singleton.
         *
         * @return Instance of WebDialogWrapper
         */
        var instance: WebDialogWrapper? = null
            get() {
                if (field == null) {
                    field = WebDialogWrapper()
                }

                return field
            }
            private set

        private val gson = Gson()
    }
    //endregion

    //region methods
    /**
     * Create a new web dialog with the given parameters
     *
     * @param activity                Activity that shows the webdialog
     * @param callback                If a function call in Chayns calls the Slitte Plugin, this method takes care of handling the calls
     * @param showTappBar             should the TappBar be visible behind the webdialog?
     * @param blur                    should the TappBar be blurred, then it would influence the showTappBar-Flag
     * @param fixOrientation          should the screen be fixed if the device is moved?
     * @param dialogServerUrl         should the webdialog take content from another servers(only for debugging)
     * @param dialogContent           this object has to contain the parameters showTitleBar, title, url, contentWidth and contentHeight. Also every other element, which modifies the appearance of the dialog is accepted
     * @param postMessageCallback     callback that is called when the website calls "chayns.dialog.setPostMessageCallback"
     * @param qrCode                  QR code associated with the webdialog
     */
    @Synchronized
    fun createCustomWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean,
                              fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?,
                              postMessageCallback: Callback<String>?, qrCode: String?) {
        Log.v(this.tag, "createWebDialog (custom)")
        customWebDialogInstance.createWebDialog(activity, callback, showTappBar, blur, fixOrientation,
                dialogServerUrl, dialogContent, postMessageCallback, qrCode)
        currentTappId = TabManager.getINSTANCE().currentTappId
        webDialogInstance.setVisibility(View.GONE)
        onTopInstance = customWebDialogInstance
    }

    /**
     * Create a new web dialog with the given parameters
     *
     * @param activity                Activity that shows the webdialog
     * @param callback                If a function call in Chayns calls the Slitte Plugin, this method takes care of handling the calls
     * @param showTappBar             should the TappBar be visible behind the webdialog?
     * @param blur                    should the TappBar be blurred, then it would influence the showtappbar-flag
     * @param fixOrientation          should the screen be fixed if the device is moved?
     * @param dialogServerUrl         should the webdialog take content from another servers(only for debugging)
     * @param dialogContent           this object has to contain the parameters showTitleBar, title, url, width and height
     * @param postMessageCallback     callback that is called when the website calls "chayns.dialog.setPostMessageCallback"
     * @param qrCode                  QR code associated with the webdialog
     */
    @Synchronized
    fun createWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean,
                        fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?,
                        postMessageCallback: Callback<String>?, qrCode: String?) {
        Log.v(this.tag, "createWebDialog (normal)")
        webDialogInstance.createWebDialog(activity, callback, showTappBar, blur, fixOrientation,
                dialogServerUrl, dialogContent, postMessageCallback, qrCode)
        currentTappId = TabManager.getINSTANCE().currentTappId
        customWebDialogInstance.setVisibility(View.GONE)
        onTopInstance = webDialogInstance
    }

    /**
     * Test if a web dialog or web dialog with custom layout was shown
     *
     * @return true if [webDialogInstance] or [customWebDialogInstance] were shown
     */
    val isWebDialogShown: Boolean
        get() {
            allInstances.forEach {
                if (it.isWebDialogShown()) return true
            }
            return false
        }


    fun setDOMReady() {
        allInstances.forEach { it.setDOMReady() }
    }

    /**
     * Method to determine whether the Webdialog has to be reloaded after renewal of the token
     */
    fun checkReloadOnRenewToken() {
        allInstances.forEach { it.checkReloadOnRenewToken() }
    }

    fun reloadToken() {
        allInstances.forEach { it.reloadToken() }
    }

    fun setWebViewDialogServerUrl() {
        allInstances.forEach{ it.setWebViewDialogServerUrl()}
    }

    /**
     * Return the default value of every web dialog
     */
    fun returnDefaultValue() {
        allInstances.forEach{ it.returnDefaultValue() }
    }

    /**
     * Set the visibility of every web dialog view
     */
    fun setVisibility(visibility: Int) {
        allInstances.forEach{it.setVisibility(visibility)}
    }

    /**
     * Dismiss all WebViewDialogs with animation
     */
    fun dismissWithAnimation() {
        allInstances.forEach { it.dismissWithAnimation() }
    }

    fun dismissTopInstance(dialogResult: Any?, keepOpened: Boolean) {
        val instance = topInstance
        Log.v(this.tag, "dismissCustomWebViewDialog, keepOpened: $keepOpened, mOnTopInstance id: ${instance?.id}")
        instance?.dismissWebViewDialog(dialogResult, keepOpened)
        instance?.setVisibility(View.INVISIBLE)
        instance?.let{instance -> allInstances.forEach{
            if(it.id != instance.id && !it.isDismissedOrResetted()) {
                onTopInstance = it // Get dialog below the dismissed one
                onTopInstance?.setVisibility(View.VISIBLE)
            }
        }}
    }

    fun dismissAll(dialogResult: Any?, keepOpened: Boolean) {
        allInstances.forEach { it.dismissWebViewDialog(dialogResult, keepOpened) }
    }

    fun dismissIfWebDialogShown(dialogResult: Any?, keepOpened: Boolean) {
        allInstances.forEach{if(it.isWebDialogShown()) it.dismissWebViewDialog(dialogResult, keepOpened)}
    }

    fun dismissWebViewDialogIfExists(dialogResult: Any?, keepOpened: Boolean) {
        allInstances.forEach{if(it.webViewDialog != null) it.dismissWebViewDialog(dialogResult, keepOpened)}
    }

    fun hideShowWebDialog(show: Boolean) {
        allInstances.forEach { it.hideShowWebDialog(show) }
    }

    fun resetWebDialogs() {
        allInstances.forEach { it.resetWebDialogs() }
    }

    /**
     * return default value of every web dialog that exists and reset it
     */
    fun returnDefaultValueAndReset() {
        allInstances.forEach{
            if(it.webViewDialog != null){
                it.returnDefaultValue()
                it.resetWebDialogs()
            }
        }
    }

    fun hasQrCode(code: String?): Boolean {
        allInstances.forEach {if(code == it.qrCode) return true}
        return false
    }

    fun executeCallbackAndCloseScanner(callbackType: ChaynsWebViewCallback, result: Any?): Boolean {
        var executed = false
        allInstances.forEach {
            if(it.webViewDialog?.getChaynsWebView()?.hasCallback(callbackType) == true){
                it.webViewDialog?.getChaynsWebView()?.getCallback(callbackType)?.callback(result)
                SlitteActivity.instance?.closeSlidingQRScanner()
                it.webViewDialog?.getChaynsWebView()?.removeCallback(callbackType)
                executed = true
            }
        }
        return executed
    }

    fun executeCallbackIfDialogIsShown(callback: ChaynsWebViewCallback, strParams: String?) {
        allInstances.forEach{
            if(it.isWebDialogShown() && it.webViewDialog != null && it.webViewDialog?.getChaynsWebView()?.hasCallback(callback) == true){
                val callbackObj = it.webViewDialog?.getChaynsWebView()?.getCallback(callback)
                callbackObj?.callback(strParams)
            }
        }
    }

    private val topInstance: WebDialog?
        get() {
            allInstances.forEach { it.isDismissedOrResetted() }
            return onTopInstance
        }

    /**
     * When this method gets called, the keyboard is visible and the height has to be adjusted
     */
    @Subscribe
    fun onKeyboardShown(event: OnShowKeyboardEvent?) {
        allInstances.forEach { it.onKeyboardShown(event) }
    }


    /**
     * Passes the back press on to every web dialog
     */
    @Subscribe
    fun onBackPressed(event: OnBackPressedEvent?) {
        allInstances.forEach { it.onBackPressed(event) }
    }

    /**
     * This method is called to close the web dialogs with the given result.
     * If the result is a confirm result with ButtonType 0 or -1, all dialogs are dismissed,
     * otherwise only the dialog which is on top is dismissed.
     *
     * @param dialogResult      result of the dialog
     * @param keepOpened        passed on when dismissing the dialogs
     */
    fun handleCloseDialogWebview(dialogResult: Any?, keepOpened: Boolean) {
        try {
            Log.v(this.tag, "handleCloseDialogWebview, dialogResult: ${gson.toJson(dialogResult)}, keepOpened: $keepOpened")
            val result = gson.fromJson(gson.toJson(dialogResult), ConfirmDialog.Result::class.java)
            if (result.buttonType == 0 || result.buttonType == -1) {
                dismissAll(dialogResult, keepOpened)
                return
            }
        } catch (e: Exception) {
            Log.v(this.tag, "handleCloseDialogWebview, result is not a confirm result")
        }
        dismissTopInstance(dialogResult, keepOpened)
    }
    //endregion
}
