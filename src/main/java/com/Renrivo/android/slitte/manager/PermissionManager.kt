/*
 * Runs Android runtime-permission requests for groups of manifest permissions and reports each
 * outcome to a callback parked in a SparseArray keyed by the group's PERMISSIONS ordinal. A check
 * first stores the callback and answers at once when every permission of the group is already
 * held. Otherwise it maps the group to a request code and goes through requestPermissionDialog,
 * which shows an explanatory web dialog, shows a settings dialog, or goes straight to the system
 * prompt. The system's answer must be handed to onRequestPermissionsResult, which turns the
 * request code back into a group and completes and removes the pending callback. Further helpers
 * open the app's settings screen and report permission states for the "ble" and "location" fields
 * as numeric status values.
 */
package com.Renrivo.android.slitte.manager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.Renrivo.android.chayns.calls.action.general.GetAccessStateCall
import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.util.Locale

object PermissionManager {
    /**
     * Each group has its own request code, and getPermissionFromCode relies on the codes being
     * distinct to turn a result back into a group, so a new group needs an unused code in every
     * mapping table.
     */
    const val PERMISSION_REQUEST_CAMERA_SCANNER: Int = 255
    private const val PERMISSION_REQUEST_CALENDAR: Int = 254
    private const val PERMISSION_REQUEST_CAMERA: Int = 253
    private const val PERMISSION_REQUEST_CONTACTS: Int = 252
    private const val PERMISSION_REQUEST_LOCATION: Int = 251
    private const val PERMISSION_REQUEST_MICROPHONE: Int = 250
    private const val PERMISSION_REQUEST_PHONE: Int = 249
    private const val PERMISSION_REQUEST_SENSORS: Int = 248
    private const val PERMISSION_REQUEST_SMS: Int = 247
    private const val PERMISSION_REQUEST_STORAGE: Int = 246
    private const val PERMISSION_REQUEST_PHOTO: Int = 245
    private const val PERMISSION_REQUEST_ZIMO_BLE = 12942
    /**
     * Holds at most one pending Boolean callback per group: a second request for the same group
     * before its result arrives replaces the first callback, which is then never answered.
     */
    private val m_callbacks: SparseArray<IValueCallback<Boolean>> = SparseArray<IValueCallback<Boolean>>()

    /**
     * Pending callbacks of checkCustomPermission are kept apart from m_callbacks, and
     * onRequestPermissionsResult serves this array only when m_callbacks has no entry for the same
     * group.
     */
    private val m_CustomCallbacks: SparseArray<IValueCallback<PermissionStatus>> =
        SparseArray<IValueCallback<PermissionStatus>>()
    private val TAG: String = "PermissionManager"
    /**
     * Set when a PHOTO request is started and cleared by onRequestPermissionsResult for any
     * request code, including unknown ones.
     */
    var isPhotoPermissionRequestOpen: Boolean = false

    @JvmStatic
    var isGeoNeverShowAgain: Boolean = false

    @JvmStatic
    fun checkPermissionRequest(
        activity: Activity?, permission: RequestPermissionCall.PERMISSIONS, callback: IValueCallback<Boolean>?
    ) {
        // The incoming value is used directly as an index into PERMISSIONS, so it must equal the
        // ordinal of the wanted entry; a value outside the entry range throws
        // ArrayIndexOutOfBoundsException.
        checkPermission(activity, PERMISSIONS.values()[permission.value], callback)
    }

    @JvmStatic
    fun checkPermission(activity: Activity?, permission: PERMISSIONS, callback: IValueCallback<Boolean>?) {
        // Always allows the explanatory dialog; only the location-denied dialog flag is passed
        // through from this overload.
        checkPermission(activity, permission, true, callback)
    }

    @JvmStatic
    fun checkPermission(
        activity: Activity?,
        permission: PERMISSIONS,
        withLocationDeniedDialog: Boolean,
        callback: IValueCallback<Boolean>?,
    ) {
        // Without an activity or a callback nothing is requested and nothing is reported.
        if (activity == null || callback == null) {
            return
        }

        // Registered before the check so that both the immediate answer below and a later
        // onRequestPermissionsResult find it under the same ordinal.
        m_callbacks.put(permission.ordinal, callback)

        if (!permission.hasPermission()) {
            val inputMethodManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Closes the soft keyboard before any dialog appears; when nothing has focus, a new
            // View of the activity supplies the window token.
            inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
            // Every group maps to its own code, for example LOCATION gives 251 and ZIMO_BLE gives
            // 12942; getPermissionFromCode inverts the same table.
            val requestCode = when (permission) {
                PERMISSIONS.CALENDAR -> {
                    PERMISSION_REQUEST_CALENDAR
                }

                PERMISSIONS.CONTACTS -> {
                    PERMISSION_REQUEST_CONTACTS
                }

                PERMISSIONS.CAMERA -> {
                    PERMISSION_REQUEST_CAMERA
                }

                PERMISSIONS.LOCATION -> {
                    PERMISSION_REQUEST_LOCATION
                }

                PERMISSIONS.PHONE -> {
                    PERMISSION_REQUEST_PHONE
                }

                PERMISSIONS.SENSORS -> {
                    PERMISSION_REQUEST_SENSORS
                }

                PERMISSIONS.SMS -> {
                    PERMISSION_REQUEST_SMS
                }

                PERMISSIONS.STORAGE -> {
                    PERMISSION_REQUEST_STORAGE
                }

                PERMISSIONS.MICROPHONE -> {
                    PERMISSION_REQUEST_MICROPHONE
                }

                PERMISSIONS.PHOTO -> {
                    // Marks the photo request as open until onRequestPermissionsResult resets it.
                    isPhotoPermissionRequestOpen = true
                    PERMISSION_REQUEST_PHOTO
                }

                PERMISSIONS.ZIMO_BLE -> {
                    PERMISSION_REQUEST_ZIMO_BLE
                }

                PERMISSIONS.CAMERA_SCANNER -> PERMISSION_REQUEST_CAMERA_SCANNER
            }

            // Posted with a 10 ms delay to the main looper, so the dialog work runs on the UI
            // thread. A refusal from the dialog path answers false here, while a system prompt
            // answers later through onRequestPermissionsResult.
            Handler(Looper.getMainLooper()).postDelayed({
                requestPermissionDialog(
                    activity, requestCode, permission, true, withLocationDeniedDialog
                ) { isGranted: Boolean ->
                    if (!isGranted) {
                        m_callbacks[permission.ordinal]?.callback(false)
                        m_callbacks.remove(permission.ordinal)
                    }
                }
            }, 10L)
        } else {
            // All permissions of the group are already held, so the callback gets true
            // synchronously and its entry is dropped.
            m_callbacks[permission.ordinal]!!.callback(true)
            m_callbacks.remove(permission.ordinal)
        }
    }

    /**
     * Follows the same flow as the overload above but lets the caller turn the explanatory dialog
     * off. requestPermissionDialog still forces it on for PHOTO, STORAGE, CAMERA and
     * CAMERA_SCANNER, and off for every group other than LOCATION.
     */
    fun checkPermission(
        activity: Activity?,
        permission: PERMISSIONS,
        callback: IValueCallback<Boolean>?,
        withDialog: Boolean,
        withLocationDeniedDialog: Boolean,
    ) {
        if (activity == null || callback == null) {
            return
        }

        m_callbacks.put(permission.ordinal, callback)

        if (!permission.hasPermission()) {
            val inputMethodManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
            val requestCode = when (permission) {
                PERMISSIONS.CALENDAR -> {
                    PERMISSION_REQUEST_CALENDAR
                }

                PERMISSIONS.CONTACTS -> {
                    PERMISSION_REQUEST_CONTACTS
                }

                PERMISSIONS.CAMERA -> {
                    PERMISSION_REQUEST_CAMERA
                }

                PERMISSIONS.LOCATION -> {
                    PERMISSION_REQUEST_LOCATION
                }

                PERMISSIONS.PHONE -> {
                    PERMISSION_REQUEST_PHONE
                }

                PERMISSIONS.SENSORS -> {
                    PERMISSION_REQUEST_SENSORS
                }

                PERMISSIONS.SMS -> {
                    PERMISSION_REQUEST_SMS
                }

                PERMISSIONS.STORAGE -> {
                    PERMISSION_REQUEST_STORAGE
                }

                PERMISSIONS.MICROPHONE -> {
                    PERMISSION_REQUEST_MICROPHONE
                }

                PERMISSIONS.PHOTO -> {
                    isPhotoPermissionRequestOpen = true
                    PERMISSION_REQUEST_PHOTO
                }

                PERMISSIONS.ZIMO_BLE -> {
                    PERMISSION_REQUEST_ZIMO_BLE
                }

                PERMISSIONS.CAMERA_SCANNER -> PERMISSION_REQUEST_CAMERA_SCANNER
            }

            // Handler() binds to the looper of the calling thread, so this overload must be called
            // from a thread that has a Looper.
            Handler().postDelayed({
                requestPermissionDialog(
                    activity, requestCode, permission, withDialog, withLocationDeniedDialog
                ) { isGranted: Boolean ->
                    if (!isGranted) {
                        m_callbacks[permission.ordinal]!!.callback(false)
                        m_callbacks.remove(permission.ordinal)
                    }
                }
            }, 10L)
        } else {
            m_callbacks[permission.ordinal]!!.callback(true)
            m_callbacks.remove(permission.ordinal)
        }
    }

    @JvmStatic
    fun checkLocationPermissionExtended(
        activity: Activity, useWebDialog: Boolean = true, callback: IValueCallback<Boolean>,
    ) {
        // Uses the overload with both the explanatory dialog and the location-denied dialog
        // enabled; only a refusal leads on to the manual-settings decision below.
        checkPermission(activity, PERMISSIONS.LOCATION, { isAllowed: Boolean ->
            if (isAllowed) {
                callback.callback(true)
            } else {
                // Is true when the system would show no rationale for fine location, which also
                // holds before the very first request. It is false below API 23 or when that check
                // throws. When true, the user gets a dialog leading to the app settings; otherwise
                // false is reported at once.
                val hasAlwaysDeniedLocationPermission = hasAlwaysDeniedLocationPermission(activity)
                val deniedMessage =
                    SlitteApp.appContext!!.getString(R.string.STR_LOCATION_PERMISSION_DIALOG_DENIED)
                if (hasAlwaysDeniedLocationPermission) {
                    // If the user confirms, the settings screen opens and callback is not invoked;
                    // only skipping reports false.
                    showActivatePermissionsManuallyDialog(activity, deniedMessage, useWebDialog, callback)
                } else {
                    callback.callback(false)
                }
            }
        }, true, true
        )
    }

    @JvmStatic
    fun checkBluetoothAndLocationPermissionExtended(
        activity: Activity, useWebDialog: Boolean = true, callback: IValueCallback<Boolean>,
    ) {
        // Bluetooth must be switched on before location is checked; if enabling is declined, false
        // is reported without asking for location.
        if (!BluetoothManager.getInstance().isBluetoothEnabled) {
            BluetoothManager.getInstance().enableBluetooth(activity) { didEnableBluetooth: Boolean ->
                if (didEnableBluetooth) {
                    checkLocationPermissionExtended(activity, useWebDialog, callback)
                } else {
                    callback.callback(false)
                }
            }
            return
        }
        checkLocationPermissionExtended(activity, useWebDialog, callback)
    }

    fun showActivatePermissionsManuallyDialog(
        activity: Activity, dialogText: String, useWebDialog: Boolean = true, deniedCallback: IValueCallback<Boolean>,
    ) {
        // Without an application context no dialog is shown and deniedCallback is never called.
        val applicationContext = SlitteApp.appContext ?: return
        val confirmButton = applicationContext.getString(R.string.permission_detail_dialog_setting)
        val cancelButton = applicationContext.getString(R.string.permission_detail_dialog_skip)

        // The web dialog is used only when requested and on API 24 or higher; otherwise a native
        // two-button dialog with the same texts is built.
        if (useWebDialog && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WebDialogUtil.createConfirmWebDialog(activity, "", dialogText, confirmButton, cancelButton, object : OnConfirmDialogResultCallback {
                override fun onResult(result: Int) {
                    // 1 is the confirm button
                    if (result == 1) {
                        openPhoneSettings(activity, true)
                    } else {
                        deniedCallback.callback(false)
                    }
                }
            }, null)
        } else {
            NativeDialog.Builder(activity)
                .setMessage(dialogText)
                .addButton(confirmButton) { openPhoneSettings(activity, true) }
                .addButton(cancelButton) { deniedCallback.callback(false) }
                .build()
                .show()
        }
    }

    fun openPhoneSettings(activity: Activity?, openInNewTask: Boolean) {
        if (activity != null) {
            try {
                // Web dialogs are reset before leaving for the settings screen; a failure here is
                // only logged, so the settings screen still opens.
                val webDialogWrapper = WebDialogWrapper.Companion.instance
                webDialogWrapper?.resetWebDialogs()
            } catch (e: Exception) {
                Log.w(TAG, e, "openPhoneSettings, failed to dismissAll webDialogs")
            }

            val intent = Intent()
            // Opens the system detail screen of this app, identified by a package URI built from
            // the activity's package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            if (openInNewTask) {
                // Starts the settings screen in its own task when requested.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.setData(Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(intent)
        }
    }

    /**
     * Returns true when no rationale should be shown for the fine location permission anymore.
     */
    fun hasAlwaysDeniedLocationPermission(activity: Activity): Boolean {
        // Stays false below API 23 and when the rationale check throws, so callers then treat
        // location as not permanently denied.
        var result = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "hasAlwaysDeniedLocationPermission exception")
        }
        return result
    }

    @JvmStatic
    fun isPermissionAlreadyGranted(
        activity: Activity?,
        permission: Int?,
        callback: IValueCallback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse>?,
    ) {
        if (callback == null || permission == null || activity == null) {
            return
        }
        // Stays false unless the branch below finds every needed permission granted; unknown codes
        // report (false, false).
        var androidPermissionGranted = false
        when (permission) {
            // location
            0 -> {
                val activityCompat = activity
                val checkFineLocationPermission =
                    ContextCompat.checkSelfPermission(activityCompat, Manifest.permission.ACCESS_FINE_LOCATION)
                val checkCoarseLocationPermission =
                    ContextCompat.checkSelfPermission(activityCompat, Manifest.permission.ACCESS_COARSE_LOCATION)
                // Both fine and coarse location must be granted, so fine granted with coarse
                // denied gives false.
                if (checkFineLocationPermission == PackageManager.PERMISSION_GRANTED && checkCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    androidPermissionGranted = true
                }

                val appContext = SlitteApp.appContext!!
                // The second response value comes from StaticMethods.isLocationEnabled,
                // independently of the runtime permission.
                val isChaynsPermissionSet = StaticMethods.isLocationEnabled(appContext)
                callback.callback(
                    IsPermissionGrantedCall.IsPermissionGrantedCallResponse(
                        androidPermissionGranted, isChaynsPermissionSet
                    )
                )
            }

            // bluetooth
            1 -> {
                val checkBluetoothPermission =
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH)
                if (checkBluetoothPermission == PackageManager.PERMISSION_GRANTED) {
                    androidPermissionGranted = true
                }
                // For bluetooth, the second value is whether Bluetooth is switched on, as reported
                // by BluetoothManager.
                val isChaynsPermissionSet = BluetoothManager.getInstance().isBluetoothEnabled
                callback.callback(
                    IsPermissionGrantedCall.IsPermissionGrantedCallResponse(
                        androidPermissionGranted, isChaynsPermissionSet
                    )
                )
            }

            else -> {
                callback.callback(
                    IsPermissionGrantedCall.IsPermissionGrantedCallResponse(
                        androidPermissionGranted, false
                    )
                )
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun checkCustomPermission(
        activity: Activity?, permission: PERMISSIONS?, message: String? = null,
        callback: IValueCallback<PermissionStatus>?,
    ) {
        // A null activity, permission or callback ends the call without any answer.
        if (activity == null || permission == null || callback == null) return

        m_CustomCallbacks.put(permission.ordinal, callback)

        // Unlike checkPermission, this method neither hides the keyboard nor delays the request.
        if (!permission.hasPermission()) {
            val requestCode = when (permission) {
                PERMISSIONS.CALENDAR -> {
                    PERMISSION_REQUEST_CALENDAR
                }

                PERMISSIONS.CONTACTS -> {
                    PERMISSION_REQUEST_CONTACTS
                }

                PERMISSIONS.CAMERA -> {
                    PERMISSION_REQUEST_CAMERA
                }

                PERMISSIONS.LOCATION -> {
                    PERMISSION_REQUEST_LOCATION
                }

                PERMISSIONS.PHONE -> {
                    PERMISSION_REQUEST_PHONE
                }

                PERMISSIONS.SENSORS -> {
                    PERMISSION_REQUEST_SENSORS
                }

                PERMISSIONS.SMS -> {
                    PERMISSION_REQUEST_SMS
                }

                PERMISSIONS.STORAGE -> {
                    PERMISSION_REQUEST_STORAGE
                }

                PERMISSIONS.MICROPHONE -> {
                    PERMISSION_REQUEST_MICROPHONE
                }

                PERMISSIONS.PHOTO -> {
                    isPhotoPermissionRequestOpen = true
                    PERMISSION_REQUEST_PHOTO
                }

                PERMISSIONS.ZIMO_BLE -> {
                    PERMISSION_REQUEST_ZIMO_BLE
                }

                PERMISSIONS.CAMERA_SCANNER -> PERMISSION_REQUEST_CAMERA_SCANNER
            }

            // The explanatory dialog is allowed but the location-denied branch is off. A refusal
            // on the dialog path reaches the caller's callback directly, while its entry in
            // m_CustomCallbacks stays registered.
            requestPermissionDialog(activity, requestCode, permission, true, false) { isGranted: Boolean ->
                if (!isGranted) {
                    callback.callback(PermissionStatus.DECLINED)
                }
            }
        } else {
            m_CustomCallbacks[permission.ordinal]!!.callback(PermissionStatus.GRANTED)
            m_CustomCallbacks.remove(permission.ordinal)
        }
    }


    /**
     * Looks only at the first permission of the group, for example READ_CALENDAR for CALENDAR, and
     * returns whether the system would show a rationale for it; an unknown request code gives
     * false.
     */
    fun permissionDeniedBefore(activity: Activity, requestCode: Int): Boolean {
        val whichPermission = getPermissionFromCode(requestCode)?.value?.get(0)
        return whichPermission?.let { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ?: false
    }

    private fun requestPermissionDialog(
        activity: Activity,
        requestCode: Int,
        permission: PERMISSIONS,
        withDialog: Boolean = true,
        withLocationDeniedDialog: Boolean = false,
        callback: ValueCallback<Boolean>,
    ) {
        // The caller's flag only counts for location. PHOTO, STORAGE, CAMERA and CAMERA_SCANNER
        // always get the explanatory dialog, and every other code, for example 254 for CALENDAR,
        // never does.
        var withDialog = withDialog
        withDialog = when (requestCode) {
            PERMISSION_REQUEST_PHOTO, PERMISSION_REQUEST_STORAGE, PERMISSION_REQUEST_CAMERA, PERMISSION_REQUEST_CAMERA_SCANNER -> true
            PERMISSION_REQUEST_LOCATION -> withDialog
            else -> false
        }
        // Without a dialog, or when SlitteApp.isChaynsApp is false, the system prompt is requested
        // directly and callback is not used; the answer then comes only through
        // onRequestPermissionsResult.
        if (!withDialog || !SlitteApp.isChaynsApp) {
            ActivityCompat.requestPermissions(activity, permission.value, requestCode)
            return
        }

        // No rationale is pending, so an explanatory dialog comes first and the system prompt
        // follows only if the user accepts it; skipping reports false.
        if (withDialog && !permissionDeniedBefore(activity, requestCode)) {
            requestPermissionWithDetails(activity, requestCode) { b: Boolean? ->
                if (b == true) {
                    ActivityCompat.requestPermissions(activity, permission.value, requestCode)
                } else {
                    callback.onReceiveValue(false)
                }
            }
        } else {
            // A rationale is pending. A location request with the denied dialog disabled, whose
            // disclosure was accepted earlier, just reports false. Every other case shows the
            // settings dialog and reports false at once, without waiting for the user's choice
            // there.
            if (!withLocationDeniedDialog && permission == PERMISSIONS.LOCATION && ProminentDisclosureUtil.wasLocationGranted()) {
                callback.onReceiveValue(false)
                return
            }
            settingsPermissionWithDetails(permission, activity)
            callback.onReceiveValue(false)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Cleared first, even when the request code turns out to be unknown and the method
        // returns.
        isPhotoPermissionRequestOpen = false
        val permission = getPermissionFromCode(requestCode) ?: return

        // Boolean callbacks take precedence, so a custom callback for the same group is served
        // only when no Boolean callback is pending.
        if (m_callbacks[permission.ordinal] != null) {
            var granted = false
            // One granted entry is enough: LOCATION with results [DENIED, GRANTED] answers true,
            // while an empty result array answers false.
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        granted = true
                        m_callbacks[permission.ordinal]!!.callback(true)
                        m_callbacks.remove(permission.ordinal)
                        break
                    }
                }
            }
            if (!granted) {
                m_callbacks[permission.ordinal]!!.callback(false)
                m_callbacks.remove(permission.ordinal)
            }
        } else if (m_CustomCallbacks[permission.ordinal] != null) {
            // Custom callbacks look only at the first result. An empty result array, which the
            // system delivers for an interrupted request, reports ASKED and keeps the callback
            // registered.
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_CustomCallbacks[permission.ordinal]!!.callback(PermissionStatus.GRANTED)
                    m_CustomCallbacks.remove(permission.ordinal)
                } else {
                    m_CustomCallbacks[permission.ordinal]!!.callback(PermissionStatus.DECLINED)
                    m_CustomCallbacks.remove(permission.ordinal)
                }
            } else {
                m_CustomCallbacks[permission.ordinal]!!.callback(PermissionStatus.ASKED)
            }
        }
    }

    /**
     * Inverts the request-code tables of the check methods; codes not issued by this object give
     * null.
     */
    private fun getPermissionFromCode(requestCode: Int): PERMISSIONS? {
        return when (requestCode) {
            PERMISSION_REQUEST_CALENDAR -> PERMISSIONS.CALENDAR
            PERMISSION_REQUEST_CAMERA -> PERMISSIONS.CAMERA
            PERMISSION_REQUEST_CONTACTS -> PERMISSIONS.CONTACTS
            PERMISSION_REQUEST_LOCATION -> PERMISSIONS.LOCATION
            PERMISSION_REQUEST_PHONE -> PERMISSIONS.PHONE
            PERMISSION_REQUEST_SENSORS -> PERMISSIONS.SENSORS
            PERMISSION_REQUEST_SMS -> PERMISSIONS.SMS
            PERMISSION_REQUEST_STORAGE -> PERMISSIONS.STORAGE
            PERMISSION_REQUEST_MICROPHONE -> PERMISSIONS.MICROPHONE
            PERMISSION_REQUEST_PHOTO -> PERMISSIONS.PHOTO
            PERMISSION_REQUEST_ZIMO_BLE -> PERMISSIONS.ZIMO_BLE
            PERMISSION_REQUEST_CAMERA_SCANNER -> PERMISSIONS.CAMERA_SCANNER
            else -> null
        }
    }

    /**
     * Only LOCATION, PHOTO, CAMERA_SCANNER, STORAGE and CAMERA have a denied text; other groups,
     * or a missing application context, return without a dialog.
     */
    fun settingsPermissionWithDetails(requestCode: PERMISSIONS, activity: Activity) {
        val content = when (requestCode) {
            PERMISSIONS.LOCATION -> SlitteApp.appContext?.getString(R.string.STR_LOCATION_PERMISSION_DIALOG_DENIED)
            PERMISSIONS.PHOTO -> SlitteApp.appContext?.getString(R.string.permission_detail_dialog_photo_declined)
            PERMISSIONS.CAMERA_SCANNER -> SlitteApp.appContext?.getString(R.string.permission_detail_dialog_scanner_declined)
            PERMISSIONS.STORAGE -> SlitteApp.appContext?.getString(R.string.permission_detail_dialog_files_declined)
            PERMISSIONS.CAMERA -> SlitteApp.appContext?.getString(R.string.permission_detail_dialog_camera_declined)
            else -> null
        } ?: return

        val confirmButton = SlitteApp.appContext?.getString(R.string.permission_detail_dialog_setting) ?: return
        val cancelButton = SlitteApp.appContext?.getString(R.string.permission_detail_dialog_skip) ?: return
        WebDialogUtil.createConfirmWebDialog(activity, "", content, confirmButton, cancelButton, object : OnConfirmDialogResultCallback {
            override fun onResult(result: Int) {
                // 1 is the confirm button; skipping closes the dialog without further action.
                if (result == 1) {
                    openPhoneSettings(activity, true)
                }
            }
        }, null)
    }

    /**
     * Registers a Boolean callback for a request started elsewhere so that
     * onRequestPermissionsResult can answer it; it replaces any pending callback for the same
     * group.
     */
    @JvmStatic
    fun putCallback(permission: PERMISSIONS, callback: IValueCallback<Boolean>) {
        m_callbacks.put(permission.ordinal, callback)
    }

    @JvmStatic
    fun putCustomCallback(permission: PERMISSIONS, callback: IValueCallback<PermissionStatus>) {
        m_CustomCallbacks.put(permission.ordinal, callback)
    }

    /**
     * Clears only the Boolean registry; custom callbacks are left untouched.
     */
    fun removeCallback(permission: PERMISSIONS) {
        m_callbacks.remove(permission.ordinal)
    }

    @JvmStatic
    fun getPermissionStates(activity: Activity, fields: Collection<String>): HashMap<String, Int> {
        // Lists the supported field names; an empty fields collection means both are reported.
        val sales = ArrayList<String>()
        sales.add("ble")
        sales.add("location")

        val fieldsToProcess: Collection<String> = if (fields.isEmpty()) sales else fields

        val result = HashMap<String, Int>()

        for (field in fieldsToProcess) {
            // Names are matched exactly, before getPermissionState lowercases them, so "BLE" is
            // skipped; for example ["location", "wifi"] yields only a "location" entry.
            if (!sales.contains(field)) {
                continue
            }
            val permissionState = getPermissionState(activity, field)
            // Stores the numeric value of the status, not the enum constant.
            result.put(field, permissionState.value)
        }

        return result
    }

    private fun getPermissionState(activity: Activity, field: String?): GetAccessStateCall.PermissionStatus {
        // Below API 23 permissions are granted at install time, so every field reports GRANTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return GetAccessStateCall.PermissionStatus.GRANTED
        }
        if (field == null) {
            throw IllegalArgumentException("Argument 'field' cannot be null".toString())
        }

        // Stays null for any field other than ble or location, which makes requireNotNull below
        // throw IllegalArgumentException.
        var permissions: ArrayList<String>? = null

        // Only the Android permission state is checked here
        when (field.lowercase(Locale.getDefault())) {
            "ble" -> {
                permissions = ArrayList<String>()
                permissions.add(Manifest.permission.BLUETOOTH)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }

            "location" -> {
                permissions = ArrayList<String>()
                permissions.add(Manifest.permission.BLUETOOTH)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                // Coarse location is added only above API 23.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
        }

        requireNotNull(permissions) { "Can't process field '$field'" }

        if (permissions.isEmpty()) {
            return GetAccessStateCall.PermissionStatus.GRANTED
        }

        // The first permission that is not granted decides the result. A pending rationale gives
        // NOT_GRANTED, no rationale gives SHOULD_NOT_REQUEST, and an exception from the rationale
        // check gives CAN_NOT_REQUEST after logging.
        for (permission in permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                try {
                    return if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        GetAccessStateCall.PermissionStatus.NOT_GRANTED
                    } else {
                        GetAccessStateCall.PermissionStatus.SHOULD_NOT_REQUEST
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    val logData = LogData()
                    logData.add("field", field)
                    Log.w(TAG, ex, "getPermissionState failed", logData)
                }

                return GetAccessStateCall.PermissionStatus.CAN_NOT_REQUEST
            }
        }

        // Reached only when every listed permission is granted.
        return GetAccessStateCall.PermissionStatus.GRANTED
    }

    /**
     * Shows the explanation text for location, camera, storage, photo or scanner and reports
     * whether the user accepted it; any other code counts as accepted without a dialog.
     */
    fun requestPermissionWithDetails(activity: Activity, requestCode: Int, callback: ValueCallback<Boolean>) {
        val content: String = when (requestCode) {
            PERMISSION_REQUEST_LOCATION -> {
                activity.getString(R.string.STR_LOCATION_PERMISSION_DIALOG)
            }

            PERMISSION_REQUEST_CAMERA -> {
                activity.getString(R.string.permission_detail_dialog_camera)
            }

            PERMISSION_REQUEST_STORAGE -> {
                activity.getString(R.string.permission_detail_dialog_files)
            }


            PERMISSION_REQUEST_PHOTO -> {
                activity.getString(R.string.permission_detail_dialog_photo)
            }

            PERMISSION_REQUEST_CAMERA_SCANNER -> {
                activity.getString(R.string.permission_detail_dialog_scanner)
            }

            else -> {
                // Answered synchronously, before any UI work.
                callback.onReceiveValue(true)
                return
            }
        }

        val finalContent = content

        // The dialog is built on the UI thread, so callback may run after this method has
        // returned.
        activity.runOnUiThread {
            if (requestCode == PERMISSION_REQUEST_LOCATION) {
                // A location disclosure accepted earlier skips the dialog. Accepting it now is
                // saved through ProminentDisclosureUtil, so later location requests skip it too.
                if (ProminentDisclosureUtil.wasLocationGranted()) {
                    callback.onReceiveValue(true)
                } else {
                    WebDialogUtil.createConfirmWebDialog(activity, "", finalContent, activity.getString(R.string.permission_detail_dialog_accept),
                        activity.getString(R.string.permission_detail_dialog_skip), object : OnConfirmDialogResultCallback {
                            override fun onResult(result: Int) {
                                if (result == 1) {
                                    ProminentDisclosureUtil.saveLocationGranted()
                                    callback.onReceiveValue(true)
                                } else {
                                    callback.onReceiveValue(false)
                                }
                            }
                        }, null)
                }
            } else
                WebDialogUtil.createConfirmWebDialog(activity, "", finalContent, activity.getString(R.string.permission_detail_dialog_accept),
                    activity.getString(R.string.permission_detail_dialog_skip), object : OnConfirmDialogResultCallback {
                        override fun onResult(result: Int) {
                            if (result == 1) {
                                callback.onReceiveValue(true)
                            } else {
                                callback.onReceiveValue(false)
                            }
                        }
                    }, null)
        }


    }

    /**
     * Result of checkCustomPermission: ASKED when the system returned no results, otherwise
     * GRANTED or DECLINED from the first result or from the dialog path.
     */
    enum class PermissionStatus {
        ASKED,
        GRANTED,
        DECLINED
    }

    /**
     * Each entry's ordinal is the key in both callback registries and the index used by
     * checkPermissionRequest, so reordering entries changes those mappings. CAMERA, PHOTO and
     * CAMERA_SCANNER hold the same manifest permission but differ in request code and dialog
     * texts.
     */
    @SuppressLint("InlinedApi")
    enum class PERMISSIONS(var value: Array<String>) {
        CALENDAR(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)), CAMERA(arrayOf(Manifest.permission.CAMERA)), CONTACTS(
            arrayOf(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS
            )
        ),
        LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)), PHONE(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS
            )
        ),
        SENSORS(arrayOf(Manifest.permission.BODY_SENSORS)), SMS(
            arrayOf(
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS
            )
        ),
        STORAGE(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
        MICROPHONE(arrayOf(Manifest.permission.RECORD_AUDIO)), PHOTO(arrayOf(Manifest.permission.CAMERA)), ZIMO_BLE(
            arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ),
        CAMERA_SCANNER(arrayOf(Manifest.permission.CAMERA));


        /**
         * True only when every permission of the group is granted, checked against the application
         * context; below API 23 the first loop pass returns true.
         */
        fun hasPermission(): Boolean {
            for (permission in value) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return true
                }

                if (ContextCompat.checkSelfPermission(
                        SlitteApp.appContext!!, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }
    }
}
