/*
 * Opens a web setup page in WebActivity, but only after a Bluetooth permission disclosure and a
 * Bluetooth/location permission check both pass. Each public entry point chains three callbacks:
 * the disclosure from ProminentDisclosureUtil, then PermissionManager's check, whose boolean
 * result decides whether the tab is looked up. It then hands the tab's URL to switchToSetupPage.
 * No state is kept between calls.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.content.Intent
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil

class DeviceSetupUtil {
    companion object {
        private val TAG = DeviceSetupUtil::class.java.simpleName

        /**
         * Passed unchanged to every permission check here, so both entry points request the same
         * check mode.
         */
        private const val useWebDialog = true

        fun executeSwitchToSetupNewDevicePage(activity: Activity, urlParams: String? = null) {
            // appContext is dereferenced with !! before the disclosure is shown, so it must
            // already be set. The null check inside the callback only covers the later moment when
            // the callback runs.
            ProminentDisclosureUtil.requestBluetoothPermission(activity, SlitteApp.appContext!!.getString(R.string.STR_BLUETOOTH_PERMISSION_DIALOG)) {
                if (SlitteApp.appContext == null) return@requestBluetoothPermission
                PermissionManager.checkBluetoothAndLocationPermissionExtended(activity, useWebDialog) {
                    // A false result means permissions were not granted, and the flow ends without
                    // navigating.
                    if (!it) return@checkBluetoothAndLocationPermissionExtended
                    // If no tab exists for this fixed id, nothing opens and the caller gets no
                    // signal.
                    val tab = TabManager.getINSTANCE().getTapp(412464)
                        ?: return@checkBluetoothAndLocationPermissionExtended
                    // The extra parameters are appended with a literal "&" after replaceURLParams.
                    // For example, urlParams "a=1" gives the replaced URL followed by "&a=1".
                    // Without urlParams, the raw tab URL is used and replaceURLParams is skipped.
                    val url = if (urlParams != null) {
                        SlitteURLHelper.replaceURLParams(tab.url) + "&" + urlParams
                    } else {
                        tab.url
                    }
                    switchToSetupPage(activity, url)
                }
            }
        }

        /**
         * Same chain as the device setup, but it uses the tab URL exactly as stored and has no
         * appContext re-check inside the callback.
         */
        fun executeSwitchToBeaconSetup(activity: Activity) {
            ProminentDisclosureUtil.requestBluetoothPermission(activity, SlitteApp.appContext!!.getString(R.string.STR_BLUETOOTH_PERMISSION_DIALOG)) {
                PermissionManager.checkBluetoothAndLocationPermissionExtended(activity, useWebDialog) {
                    if (!it) return@checkBluetoothAndLocationPermissionExtended
                    val tab = TabManager.getINSTANCE().getTapp(434595)
                            ?: return@checkBluetoothAndLocationPermissionExtended
                    switchToSetupPage(activity, tab.url)
                }
            }
        }

        /**
         * The slide transition is applied right after startActivity, which is the order Android
         * needs for the override to affect this launch.
         */
        private fun switchToSetupPage(activity: Activity, url: String) {
            val startActivity = Intent(activity, WebActivity::class.java)
            startActivity.putExtra("INTENT_EXTRA_URL_EXTERN", url)
            startActivity.putExtra("INTENT_EXTRA_TITLE", "")
            activity.startActivity(startActivity)
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }
    }
}
