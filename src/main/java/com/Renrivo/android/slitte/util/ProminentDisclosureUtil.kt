/*
 * Shows a disclosure dialog before Bluetooth permission is requested and remembers the user's
 * acceptance. A request first checks the stored flag through wasPermissionGranted. If no grant is
 * stored, showBluetoothDialog opens a confirm web dialog. Its result callback clears the
 * in-progress marker, stores the grant in private shared preferences and reports granted or
 * denied. The activteDialogPermissionType field is shared state that blocks a second dialog of the
 * same type until a result arrives or resetActivePermissionTypeShown is called. Location grants
 * are only stored and read here.
 */
package com.Renrivo.android.slitte.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.interfaces.PermissionSuccessCallback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

object ProminentDisclosureUtil {

    enum class ProminentDisclosurePermissionType {
        Bluetooth
    }

    private const val key_bluetoothPermission = "KEY_BLUETOOTH_PERMISSIONS"
    private const val key_locationPermission = "KEY_LOCATION_PERMISSIONS"
    /**
     * Type of the dialog currently on screen, or null; it is set before the dialog opens and
     * cleared when the dialog reports a result.
     */
    private var activteDialogPermissionType: ProminentDisclosurePermissionType? = null

    fun requestBluetoothPermissionExt(
        activity: Activity?,
        customText: String?,
        callback: PermissionCallback
    ) {
        // A stored grant, or running outside the chayns app, answers at once without any dialog.
        if (wasBluetoothPermissionGranted()) {
            callback.onGranted()
            return
        }
        // Without an activity no dialog can be shown, and neither callback is invoked.
        if (activity == null) return
        showBluetoothDialog(
            activity,
            customText,
            ProminentDisclosurePermissionType.Bluetooth,
            callback
        )
    }

    private fun showBluetoothDialog(
        activity: Activity?,
        customText: String?,
        permissionType: ProminentDisclosurePermissionType,
        callback: PermissionCallback
    ) {
        if (activity == null) return
        // A repeat request while the same dialog is open returns without calling its callback, so
        // only the first caller hears the result.
        if (activteDialogPermissionType == permissionType) {
            Log.v(
                "ProminentDisclosureUtil",
                "permission type '$permissionType' already shown"
            )
            return
        } else {
            Log.v(
                "ProminentDisclosureUtil",
                "permission type '$permissionType' shown"
            )
        }
        activteDialogPermissionType = permissionType
        WebDialogUtil.createConfirmWebDialog(
            activity,
            "",
            if (customText.isNullOrEmpty()) SlitteApp.appContext!!.getString(R.string.STR_BLUETOOTH_PERMISSION_DIALOG) else customText,
            SlitteApp.appContext!!.getString(R.string.permission_detail_dialog_accept),
            SlitteApp.appContext!!.getString(R.string.permission_detail_dialog_skip),
            false,
            object : OnConfirmDialogResultCallback {
                override fun onResult(confirmButtonType: Int) {
                    resetActivePermissionTypeShown()
                    // Only button type 1 counts as acceptance and is persisted; any other value
                    // reports denial and stores nothing, so the dialog appears again on the next
                    // request.
                    if (confirmButtonType == 1) {
                        savePermissionGranted(key_bluetoothPermission)
                        callback.onGranted()
                    } else {
                        callback.onDenied()
                    }
                }
            },
            null
        )
    }

    fun resetActivePermissionTypeShown() {
        Log.v(
            "ProminentDisclosureUtil",
            "resetActivePermissionTypeShown()"
        )
        activteDialogPermissionType = null
    }

    fun requestBluetoothPermission(activity: Activity?, callback: PermissionSuccessCallback) {
        requestBluetoothPermission(activity, null, callback)
    }

    fun requestBluetoothPermission(
        activity: Activity?, customText: String?,
        callback: PermissionSuccessCallback
    ) {
        // Wraps the success-only callback; a denial is dropped, so callers of these overloads hear
        // nothing when the user skips.
        requestBluetoothPermissionExt(activity, customText, object : PermissionCallback {
            override fun onGranted() {
                callback.onSuccess()
            }

            override fun onDenied() {
                /* IGNORE */
            }
        })
    }

    fun wasBluetoothPermissionGranted(): Boolean {
        return wasPermissionGranted(key_bluetoothPermission)
    }

    fun saveLocationGranted() {
        savePermissionGranted(key_locationPermission)
    }

    internal fun savePermissionGranted(keyName: String) {
        val editor = getSharedPreferences().edit()
        editor.putBoolean(keyName, true)
        editor.apply()
    }

    fun wasLocationGranted(): Boolean {
        return wasPermissionGranted(key_locationPermission)
    }

    /**
     * Reads the boolean flag under keyName with false as the default, so a key never saved counts
     * as not granted inside the chayns app.
     */
    private fun wasPermissionGranted(keyName: String): Boolean {
        //outside the chayns app the permission always counts as granted
        return if (getSharedPreferences().getBoolean(
                keyName,
                false
            ) || !SlitteApp.isChaynsApp
        ) {
            true
        } else false
    }

    private fun getSharedPreferences(): SharedPreferences {
        return SlitteApp.appContext!!
            .getSharedPreferences("PROMINENT_DISCLOSURE_PERMISSIONS", Context.MODE_PRIVATE)
    }
}
