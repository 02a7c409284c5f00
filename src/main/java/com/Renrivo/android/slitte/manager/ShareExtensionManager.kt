/*
 * Runs one share session at a time: it takes an ACTION_SEND or ACTION_SEND_MULTIPLE intent, picks
 * a destination, copies the shared content into a local share folder, uploads it with OkHttp and
 * then hands the result to an in-app page or opens a saved mail draft. Control flows from
 * handleShareIntent through selectDestination or openChooser to a shareWith method, then a storage
 * permission check, handleCheckPermission, getFileArrayFromUris and uploadFiles. Each upload
 * callback, once every file is done, calls sendToIntercom, sendDavid3Mail or sendToWallet. The
 * session state lives in fields shared by all of these: isInProgress, cancelProgress, fileCount,
 * the upload result lists and currentDialog. deleteDirectory ends most paths by clearing the share
 * folder and calling setIsInProgress(false). The progress bar amounts are sized as 25 after the
 * URIs are read, 15 spread over reading the files, 50 spread over the uploads and 10 at hand-off,
 * which adds up to 100.
 */
package com.Renrivo.android.slitte.manager

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.ShareActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection
import kotlin.math.floor
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

/**
 * Holds the state of the current share session for the given activity. handleShareIntent resets
 * that state at the start of each new session, and the session ends through
 * setIsInProgress(false).
 */
class ShareExtensionManager(val activity: Activity) {
    /**
     * Each destination pairs the label shown in the chooser with an integer id. The chooser
     * returns these ids, and shareWithDestination, isDestinationSupported and the saved-attachment
     * checks compare against them. openChooser never offers DEFAULT or WALLET.
     */
    enum class ShareDestinations(var value: Pair<String, Int>) {
        DEFAULT(Pair("Intercom", 0)),
        INTERCOM(Pair("Chat", 1)),
        DAVID3(Pair("david3", 2)),
        WALLET(Pair("Wallet", 3))
    }

    /**
     * A single client serves every upload of the session, so cancelRequests can find the calls by
     * tag through this client's dispatcher.
     */
    private val client: OkHttpClient = OkHttpClient()
    /**
     * Number of files in the current upload batch, set by uploadFiles. Upload callbacks compare
     * their running success count against it to detect the last upload. cancelRequests uses it to
     * rebuild the tags share_tag_0 up to share_tag_(fileCount - 1).
     */
    private var fileCount: Int = 0
    /**
     * Set by isDavid3Supported and again by shareWithDavid3. uploadDavid3Attachment and
     * sendDavid3Mail prefix their request paths with it.
     */
    private var david3ServerUrl: String? = null
    /**
     * Site id used both to look up the server URL and, after the draft is saved, to open it.
     */
    private var david3ServerSiteId: String? = null
    /**
     * Two-character id shared by every attachment of one share. handleShareIntent clears it, and
     * shareWithDavid3 fills it only for non-text shares.
     */
    private var david3ContentId: String? = null
    private var david3Subject: String? = null
    private var david3Text: String? = null
    private var david3MailTo: Array<String>? = null
    /**
     * The intent of the running session. The support checks, getContentString, getMediaJsonString
     * and getShareDelay all read its type or extras later.
     */
    private var currentSavedIntent: Intent? = null
    /**
     * Set only by cancelRequests and cleared only by handleShareIntent. Once set, it stops file
     * reading, stops new uploads, stops the mail request and suppresses error dialogs for the rest
     * of the session.
     */
    private var cancelProgress: Boolean = false
    /**
     * Guards against starting a second share while one is running. setIsInProgress(false) clears
     * it, and most paths reach that call through deleteDirectory or showDialog.
     */
    private var isInProgress: Boolean = false
    /**
     * Attachments JSON paired with the destination id, kept until a web view callback consumes it.
     * isSharedWithTapp and checkDestinationAttachments read it.
     */
    private var lastSavedAttachments: Pair<String, Int>? = null
    private var currentDialog: NativeDialog? = null
    /**
     * Passed with each progress update; it dismisses whichever dialog is current when it runs.
     */
    private val closeDialogCallback: () -> Unit = fun() { currentDialog?.dismiss() }
    /**
     * True while an error dialog from showDialog is visible. The dialog's dismiss listener clears
     * it. uploadFiles stops starting new uploads while it is true.
     */
    var isDialogShown = false
    /**
     * Filled from OkHttp callback threads, so every add and size read happens inside synchronized
     * on this list.
     */
    private var uploadedImageServiceUrls: ArrayList<String> = ArrayList()
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes. This is the limit for INTERCOM uploads, checked after
     * compression.
     */
    val maxImageServiceFileSize: Int = 4 * 1024 * 1024
    /**
     * 3 * 1024 = 3072 pixels, the longest edge resizeImage allows.
     */
    private val maxImageServiceFileResolution: Int = 3 * 1024
    private var uploadedDavidAttachments: ArrayList<DavidAttachment> = ArrayList()
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. This is the per-file limit for DAVID3 uploads,
     * checked on the files as they are, without compression.
     */
    private val maxDavidServerFileSize: Int = 100 * 1024 * 1024


    /**
     * Entry point for a share intent. The guards run in a fixed order: app flag, then action, then
     * login, then the running-session check. A logged-out user therefore gets the login dialog
     * even while another share runs, and a second share during a running one is silently ignored.
     */
    fun handleShareIntent(intent: Intent) {
        if (!SlitteApp.isChaynsApp) {
            return
        }

        if (intent.action != Intent.ACTION_SEND && intent.action != Intent.ACTION_SEND_MULTIPLE) {
            return
        }


        if (!LoginManager.getInstance().isLoggedIn) {
            currentDialog = NativeDialog.Builder(activity)
                .setMessage(activity.getString(R.string.share_extension_error_login))
                .setDismissListener { isDialogShown = false }
                .addButton(activity.getString(R.string.share_extension_ok)) { it.dismiss() }
                .build()
            currentDialog?.show()
            return
        }

        if (isInProgress) {
            return
        }

        // Runs before the session starts.
        SlitteActivity.getInstance()?.selectFirstTapp()

        // Resets every per-session field before any destination code reads it, so leftovers from a
        // previous share cannot leak into the new draft or upload.
        isInProgress = true
        cancelProgress = false
        isDialogShown = false
        removeLastSavedAttachments()
        uploadedDavidAttachments = ArrayList()
        david3ContentId = null
        david3Subject = null
        david3Text = null
        david3MailTo = null

        currentSavedIntent = intent


        // A pass of type custom/pkpass goes straight to WALLET (id 3) without the chooser.
        // isDestinationSupported reports false for WALLET, so the chooser path could never reach
        // it.
        if (intent.type == "custom/pkpass") {
            shareWithDestination(ShareDestinations.WALLET.value.second)
        } else {
            selectDestination(intent)
        }


    }

    /**
     * Finishing ShareActivity here means every path that ends the session also closes the share
     * screen. Setting the value to true has no side effect.
     */
    private fun setIsInProgress(value: Boolean) {
        if (!value) {
            ShareActivity.instance?.finishActivity()
        }
        isInProgress = value
    }

    /**
     * The DESTINATION extra names the target. SHARE_DEFAULT also stores true under
     * PREFERENCE_ALIAS_SHARE, which enableActivityAlias reads, and then opens the chooser. Unknown
     * or missing values are logged and fall back to the chooser. Any exception is only logged.
     */
    private fun selectDestination(intent: Intent) {
        try {
            val destination = intent.extras?.get("DESTINATION")
            when (destination) {
                "SHARE_DEFAULT" -> {
                    Preferences.setPreference(activity, PREFERENCE_ALIAS_SHARE, true)
                    openChooser()
                }
                "SHARE_INTERCOM" -> shareWithDestination(ShareDestinations.INTERCOM.value.second)
                "SHARE_DAVID" -> shareWithDestination(ShareDestinations.DAVID3.value.second)
                else -> {
                    Log.w(TAG, "SelectDestination. Wrong meta-data key", LogData().add("destination", destination))
                    openChooser()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "SelectDestination. Exception")
        }
    }

    /**
     * Builds the chooser list as a raw JSON fragment, in enum declaration order, from the
     * destinations that pass their silent support check. For example, with both supported the list
     * is INTERCOM (value 1) followed by DAVID3 (value 2). With none supported, the session ends
     * with a format error. With exactly one, the dialog is skipped.
     */
    private fun openChooser() {
        var list = "\"list\":["
        var itemCount = 0
        var lastDestination: ShareDestinations? = null
        ShareDestinations.values().forEach {
            when (it) {
                ShareDestinations.DEFAULT,
                ShareDestinations.WALLET -> return@forEach
                // These support checks run without showFormatError, so a rejected destination is
                // simply left out of the list with no dialog.
                ShareDestinations.DAVID3 -> if (!isDavid3Supported()) return@forEach
                ShareDestinations.INTERCOM -> if (!isIntercomSupported()) return@forEach
            }

            // Puts a separator before every item except the first, so the JSON array has no
            // trailing comma.
            if (itemCount != 0) {
                list += ", "
            }
            itemCount++

            list += "{\"name\": \"" + it.value.first + "\", \"value\": " + it.value.second + ", \"isSelected\": false}"
            lastDestination = it
        }
        list += "]"

        if (itemCount <= 0 || lastDestination == null || lastDestination!!.value.second == null) {
            Log.w(TAG, "OpenChooser. No available option to select from.")
            setIsInProgress(false)
            showDialog(activity.getString(R.string.share_extension_format_not_supported))
            return
        }
        // With a single option the choice is made directly. The check is repeated with
        // showFormatError = true so the user sees why nothing happens if it fails.
        if (itemCount == 1) {
            val selected: Int = lastDestination!!.value.second!!
            if (isDestinationSupported(selected, true)) {
                shareWithDestination(selected)
            }
            return
        }


        // Request for a single-select web dialog; the selection arrives in the callback below.
        val jsonTemplate = "{" +
                "\"callType\":174.0," +
                "\"title\":\"\"," +
                "\"message\":\"" + activity.getString(R.string.share_extension_chooser) + "\"," +
                "\"buttons\":[]," +
                "\"multiselect\":false," +
                "\"quickfind\":false," +
                "\"preventCloseOnClick\":false, " +
                list +
                "}"


        // Parsing into Any produces plain maps and lists, which createWebDialog takes as its data
        // argument.
        val jsonObj: Any = Gson().fromJson(jsonTemplate, Any::class.java)
        // Every early exit here ends the session. A missing result, missing fields, buttonType -1,
        // an empty selection or an item without a value all mean nothing is uploaded.
        val callback = Callback<JsonObject> { result ->
            if (result == null || !result.has("buttonType") || !result.has("selection")) {
                setIsInProgress(false)
                return@Callback
            }
            val buttonType = result["buttonType"].asInt
            if (buttonType == -1) {
                setIsInProgress(false)
                return@Callback
            }

            val selection: JsonArray = result.getAsJsonArray("selection")
            if (selection.size() <= 0) {
                setIsInProgress(false)
                return@Callback
            }

            // Multiselect is off in the request, so only the first selected item is read.
            val selected = selection[0].asJsonObject
            if (!selected.has("value")) {
                setIsInProgress(false)
                return@Callback
            }
            val selectedValue = selected["value"].asInt
            if (isDestinationSupported(selectedValue, true)) {
                shareWithDestination(selectedValue)
            }
        }

        let { WebDialogWrapper.instance?.createWebDialog(activity, callback, false, false, false, null, jsonObj, null, null) }

    }

    /**
     * Maps a destination id to its share method. Any other id, including DEFAULT's 0, clears saved
     * attachments and ends the session.
     */
    private fun shareWithDestination(selected: Int) {
        Log.d(TAG, "ShareWithDestination. Selected: $selected")
        when (selected) {
            ShareDestinations.INTERCOM.value.second -> shareWithIntercom()
            ShareDestinations.DAVID3.value.second -> shareWithDavid3()
            ShareDestinations.WALLET.value.second -> shareWithWallet()
            else -> {
                Log.w(TAG, "ShareWithDestination. Unknown destination", LogData().add("selected", selected))
                removeLastSavedAttachments()
                setIsInProgress(false)
            }
        }
    }

    /**
     * DEFAULT and WALLET always report false. The chooser therefore only ever shares to INTERCOM
     * or DAVID3.
     */
    private fun isDestinationSupported(id: Int, showFormatError: Boolean = false): Boolean {
        if (id == ShareDestinations.DEFAULT.value.second) {
            return false
        }
        return when (id) {
            ShareDestinations.DAVID3.value.second -> isDavid3Supported(showFormatError)
            ShareDestinations.INTERCOM.value.second -> isIntercomSupported(showFormatError)
            ShareDestinations.WALLET.value.second -> false
            else -> false
        }
    }

    /**
     * Accepts types that start with "text" or "image/". For example, "image/jpeg" passes, while
     * "video/mp4" is rejected and, with showFormatError, shows the format dialog. A missing type
     * returns false with no dialog.
     */
    private fun isIntercomSupported(showFormatError: Boolean = false): Boolean {
        val intentType = currentSavedIntent?.type
        if (intentType == null) {
            return false
        }

        if (!intentType.startsWith("text") && !intentType.startsWith("image/")) {
            if (showFormatError) {
                Log.w(TAG, "IsIntercomSupported. Format not supported", LogData().add("intentType", intentType))
                showDialog(activity.getString(R.string.share_extension_intercom_format_not_supported))
            }
            return false
        }
        return true
    }

    /**
     * Besides checking, this stores david3ServerSiteId and david3ServerUrl for the later uploads.
     * The format test runs only after the server lookup, so a missing server or hidden tab returns
     * false silently even with showFormatError.
     */
    private fun isDavid3Supported(showFormatError: Boolean = false): Boolean {
        val intentType = currentSavedIntent?.type
        if (intentType == null) {
            return false
        }

        val slitteActivity = SlitteActivity.getInstance()
        if (slitteActivity == null || !slitteActivity.isSmartClientInBottomTab) {
            return false
        }

        david3ServerSiteId = SlitteApp.defaultServer
        val serverUrl = SlitteApp.davidServersPref?.get(david3ServerSiteId)
        if (TextUtils.isEmpty(serverUrl)) {
            return false
        }
        david3ServerUrl = serverUrl


        if (!intentType.startsWith("text") && !intentType.startsWith("image/") && !intentType.startsWith("video/") && !intentType.startsWith("application/") && !intentType.startsWith(
                "*/*"
            )
        ) {
            if (showFormatError) {
                Log.w(TAG, "IsDavid3Supported. Format not supported", LogData().add("intentType", intentType))
                showDialog(activity.getString(R.string.share_extension_david_format_not_supported))
            }
            return false
        }
        return true
    }

    /**
     * Text is sent at once with no files or permission request. Any other type first needs storage
     * permission, and the callback continues in handleCheckPermission with INTERCOM.
     */
    private fun shareWithIntercom() {
        val intent = currentSavedIntent ?: run {
            Log.e(TAG, "ShareWithIntercom. Missing intent")
            showDialog(activity.getString(R.string.share_extension_error_data))
            return
        }

        val logData = LogData()
            .add("type", intent.type)
            .add("action", intent.action)
        uploadedImageServiceUrls = ArrayList()

        intent.type?.let {
            if (it.startsWith("text")) {
                val sharedText: String? = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (sharedText != null) {
                    sendToIntercom(sharedText = sharedText)
                } else {
                    Log.e(TAG, "ShareWithIntercom. Text missing")
                    showDialog(activity.getString(R.string.share_extension_error_data))
                }

                // The text path has no upload step to end the session later, so it ends the
                // session here.
                setIsInProgress(false)
            } else {
                PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.STORAGE) { granted ->
                    handleCheckPermission(granted, intent, it, ShareDestinations.INTERCOM)
                }
            }
        } ?: run {
            Log.e(TAG, "ShareWithIntercom. Missing intentType", logData)
            showDialog(activity.getString(R.string.share_extension_error_data))
        }
    }

    /**
     * Only custom/pkpass types pass. They go through the same permission and upload path as the
     * other destinations, with WALLET as the destination.
     */
    private fun shareWithWallet() {
        val intent = currentSavedIntent ?: run {
            Log.e(TAG, "ShareWithIntercom. Missing intent")
            showDialog(activity.getString(R.string.share_extension_error_data))
            return
        }

        val logData = LogData()
            .add("type", intent.type)
            .add("action", intent.action)
        uploadedImageServiceUrls = ArrayList()

        intent.type?.let {
            if (it.startsWith("custom/pkpass")) {
                PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.STORAGE) { granted ->
                    handleCheckPermission(granted, intent, it, ShareDestinations.WALLET)
                }
            } else {
                Log.e(TAG, "ShareWithWallet. Pass mising.")
                showDialog(activity.getString(R.string.share_extension_error_data))
                setIsInProgress(false)
            }
        } ?: run {
            Log.e(TAG, "ShareWithIntercom. Missing intentType", logData)
            showDialog(activity.getString(R.string.share_extension_error_data))
        }
    }

    /**
     * Reloads the server fields because the SHARE_DAVID extra reaches this method without
     * isDavid3Supported having run. If no server is configured, david3ServerUrl stays null and
     * uploadDavid3Attachment reports it.
     */
    private fun shareWithDavid3() {
        david3ServerSiteId = SlitteApp.defaultServer
        david3ServerUrl = SlitteApp.davidServersPref?.get(david3ServerSiteId)

        val intent = currentSavedIntent ?: run {
            Log.e(TAG, "ShareWithDavid3. Missing intent")
            showDialog(activity.getString(R.string.share_extension_error_data))
            return
        }
        val logData = LogData()
            .add("type", intent.type)
            .add("action", intent.action)

        // Email, subject and text extras are kept for sendDavid3Mail, which runs either right away
        // for text or after the last attachment upload.
        david3MailTo = intent.getStringArrayExtra(Intent.EXTRA_EMAIL)
        david3Subject = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        david3Text = intent.getStringExtra((Intent.EXTRA_TEXT))

        intent.type?.let {
            if (it.startsWith("text")) {
                if (david3Text != null) {
                    sendDavid3Mail(david3Text, david3Subject, david3MailTo)
                } else {
                    Log.e(TAG, "ShareWithDavid3. Text missing")
                    showDialog(activity.getString(R.string.share_extension_error_data))
                }
                setIsInProgress(false)
            } else {
                // One content id is generated per share and used by every attachment.
                // getContentString and getMediaJsonString reference the same value.
                david3ContentId = generateContentId(2)

                PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.STORAGE) { granted ->
                    handleCheckPermission(granted, intent, it, ShareDestinations.DAVID3)
                }
            }
        } ?: run {
            Log.e(TAG, "ShareWithDavid3. Missing intentType", logData)
            showDialog(activity.getString(R.string.share_extension_error_data))
        }

    }

    /**
     * Runs as the permission callback. On denial it may show a dialog and then clears the share
     * folder, which ends the session. On grant it shows the progress dialog, collects the stream
     * URIs, copies them into local files and checks sizes for the destination before uploading.
     */
    private fun handleCheckPermission(permissionGranted: Boolean, _intent: Intent, intentType: String, destination: ShareDestinations) {
        if (!permissionGranted) {
            val allowReadStorage = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            val allowWriteStorage = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // shouldShowRequestPermissionRationale returns false when the permission cannot be
            // asked for again. In that case the user is told to grant it elsewhere.
            if (!allowReadStorage || !allowWriteStorage) {
                showDialog(activity.getString(R.string.share_extension_no_permission))
            }

            Log.w(TAG, "HandleCheckPermission. Permission denied.", LogData()
                .add("allowReadStorage", allowReadStorage)
                .add("allowWriteStorage", allowWriteStorage)
                .add("destination", destination.name)
            )

            deleteDirectory()
        } else {
            // Dismissing the progress dialog, or tapping its cancel button, runs cancelRequests,
            // which cancels tagged calls and clears local files.
            currentDialog = NativeDialog.Builder(activity)
                .setTitle(activity.getString(R.string.share_extension_upload_title))
                .setDismissListener {
                    cancelRequests()
                }
                .addButton(activity.getString(R.string.share_extension_cancel)) {
                    cancelRequests()
                    it.dismiss()
                }
                .showProgressBar()
                .build()
            currentDialog?.show()
            currentDialog?.updateProgressBar(activity, 0)

            // ACTION_SEND carries one stream, or for a pass a URI string in EXTRA_PKPASS.
            // ACTION_SEND_MULTIPLE carries a list. A missing extra leaves the list empty, and
            // getFileArrayFromUris then returns null.
            var mediaUriList = ArrayList<Uri>()
            if (Intent.ACTION_SEND == _intent.action) {
                if (_intent.type != null && _intent.type!!.startsWith("custom/pkpass")) {
                    try {
                        val dataString = _intent.extras?.getString("EXTRA_PKPASS", null)
                        if (dataString != null) {
                            mediaUriList.add(Uri.parse(dataString))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, e, "HandleCheckPermission. Failed to get dataString for pkpass")
                        deleteDirectory(activity.getString(R.string.share_extension_error_data))
                        return
                    }
                } else {
                    val mediaUri: Uri? = _intent.getParcelableExtra(Intent.EXTRA_STREAM)
                    if (mediaUri != null) {
                        mediaUriList.add(mediaUri)
                    }
                }
            } else {
                val mediaUris: ArrayList<Uri>? = _intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                if (mediaUris != null) {
                    mediaUriList = mediaUris
                }
            }

            // First fixed step of 25 once the URIs are known.
            currentDialog?.updateProgressBar(activity, 25, closeDialogCallback)

            val mediaFiles: ArrayList<File>? = getFileArrayFromUris(mediaUriList, intentType)
            if (mediaFiles == null) {

                Log.e(TAG, "HandleCheckPermission. Failed to get file array.", LogData().add("mediaUriListSize", mediaUriList.size))
                deleteDirectory(activity.getString(R.string.share_extension_error_data))

                return
            }
            // Fills the part of the 15 file-reading points that integer division left out. With 4
            // files each file added floorDiv(15, 4) = 3, so 12 in total, and restProgress = 15 -
            // 12 = 3. With 15 or more files each of the first 15 already added 1, so nothing is
            // added here.
            val restProgress: Int = 15 - (floorDiv(15, mediaFiles.size) * mediaFiles.size)
            if (restProgress > 0 && mediaFiles.size < 15) {
                currentDialog?.updateProgressBar(activity, restProgress, closeDialogCallback)
            }

            // INTERCOM compresses images before checking the 4 MiB limit. DAVID3 checks the raw
            // files against 100 MiB. WALLET only rejects zero-length files.
            when (destination) {
                ShareDestinations.INTERCOM -> {
                    val compressedCleanedMediaFiles: ArrayList<File> = getCompressedList(mediaFiles)
                    if (checkFileSizesForDestination(compressedCleanedMediaFiles, maxImageServiceFileSize.toLong())) {
                        uploadFiles(compressedCleanedMediaFiles, intentType, destination)
                    } else {
                        // The ##FileSize## placeholder in the message is replaced with the limit
                        // text for this destination.
                        showDialog(activity.getString(R.string.share_extension_error_file_size).replace("##FileSize##", activity.getString(R.string.share_extension_max_file_size_image_service)))
                        deleteDirectory()
                        Log.e(TAG, "HandleCheckPermission. File size exceeded", LogData().add("destination", destination.name))
                    }
                }
                ShareDestinations.DAVID3 -> {
                    if (checkFileSizesForDestination(mediaFiles, maxDavidServerFileSize.toLong())) {
                        uploadFiles(mediaFiles, intentType, destination)
                    } else {
                        showDialog(activity.getString(R.string.share_extension_error_file_size).replace("##FileSize##", activity.getString(R.string.share_extension_max_file_size_david)))
                        deleteDirectory()
                        Log.e(TAG, "HandleCheckPermission. File size exceeded", LogData().add("destination", destination.name))
                    }
                }
                ShareDestinations.WALLET -> {
                    if (checkEmptyFileSizesForDestination(mediaFiles)) {
                        uploadFiles(mediaFiles, intentType, destination)
                    } else {
                        showDialog(activity.getString(R.string.share_extension_error_file_size_empty))
                        deleteDirectory()
                        Log.e(TAG, "HandleCheckPermission. File size empty", LogData().add("destination", destination.name))
                    }
                }
                else -> return
            }


        }
    }

    /**
     * In normal mode it builds the attachments JSON, saves it with the INTERCOM id and tries to
     * hand it to the SHARED_ATTACHMENTS callback of the fragment's web view. If no callback is
     * registered, it switches to the INTERCOM tab after getShareDelay. With onlyCheckAttachment =
     * true it only retries handing over what is already saved, with no rebuild and no tab switch.
     */
    private fun sendToIntercom(uploadedImageList: ArrayList<String>? = null, sharedText: String? = null, onlyCheckAttachment: Boolean = false) {
        if (!onlyCheckAttachment) {
            val attachmentsFinal = prepareAttachments(uploadedImageList, sharedText)
            lastSavedAttachments = if (attachmentsFinal == null) null else Pair(attachmentsFinal, ShareDestinations.INTERCOM.value.second)
        }

        var testView: IChaynsWebView? = null
        Log.d(TAG, "SendToIntercom. lastSavedAttachments: $lastSavedAttachments")

        // Nothing saved means nothing to deliver. This covers prepareAttachments returning null
        // and attachments already consumed.
        val attachments = lastSavedAttachments?.first ?: return

        val newURLFragment: NewURLFragment? =
            SlitteActivity.getInstance()?.navigationManager?.getFragmentById(INTERCOM_TAPPID) as? NewURLFragment

        testView = newURLFragment?.webView?.chaynsWebView
        if (testView != null && testView.hasCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS)) {
            val callback = testView.getCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS)
            callback.callback(attachments)
            Log.d(TAG, "SendToIntercom. Send callback: $lastSavedAttachments")
            // Cleared after a successful hand-off, so a later checkDestinationAttachments does not
            // deliver the same attachments twice.
            removeLastSavedAttachments()
            return
        }

        if (!onlyCheckAttachment) {
            Log.d(TAG, "SendToIntercom. Open Intercom: $lastSavedAttachments")
            // Posted to the main looper because this can run on an OkHttp callback thread, and tab
            // selection and dialog updates belong on the UI thread.
            android.os.Handler(Looper.getMainLooper()).postDelayed({
                val slitteActivity = SlitteActivity.getInstance()
                if (slitteActivity != null) {
                    slitteActivity.onSelectTabEvent(OnSelectTapEvent(INTERCOM_TAPPID, null, OnSelectTapEvent.TapEventType.TAPPID, false))
                } else {
                    Log.e(TAG, "SendToIntercom. SlitteActivity missing")
                }
                if (!onlyCheckAttachment) {
                    // Final 10 progress points, completing the 100.
                    currentDialog?.updateProgressBar(activity, 10, closeDialogCallback)
                }
            }, getShareDelay())
        }
    }

    /**
     * The pass import has already been uploaded at this point. This only opens the wallet tab
     * after the share delay and adds the last 10 progress points.
     */
    private fun sendToWallet() {
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            val slitteActivity = SlitteActivity.getInstance()
            if (slitteActivity != null) {
                slitteActivity.onSelectTabEvent(OnSelectTapEvent(WALLET_TAPPID, null, OnSelectTapEvent.TapEventType.TAPPID, false))
            } else {
                Log.e(TAG, "sendToWallet. SlitteActivity missing")
            }
            currentDialog?.updateProgressBar(activity, 10, closeDialogCallback)
        }, getShareDelay())
    }

    /**
     * Turns each URI into a readable local file, adding progress as it goes. With 15 or more URIs,
     * each of the first 15 adds 1. With fewer, each adds floorDiv(15, n), so 4 URIs add 3 each.
     * Unreadable URIs are logged and skipped. The result is null when none can be read.
     */
    private fun getFileArrayFromUris(uriList: ArrayList<Uri>, intentType: String): ArrayList<File>? {
        if (uriList.size <= 0) {
            Log.e(TAG, "GetFileArrayFromUris. Empty uriList.")
            return null
        }
        val fileArray = ArrayList<File>()

        uriList.forEachIndexed { i, uri ->
            val file: File? = getFileFromUri(uri, intentType)

            // Checked after each file has been fetched, so a cancel takes effect between files.
            // The empty list returned here reaches uploadFiles, which clears the folder, and
            // because cancelProgress is set no error dialog appears.
            if (cancelProgress) {
                return arrayListOf()
            }
            if (uriList.size >= 15 && i < 15) {
                currentDialog?.updateProgressBar(activity, 1, closeDialogCallback)
            } else {
                val progressDiff: Int = floorDiv(15, uriList.size)
                if (progressDiff > 0) {
                    currentDialog?.updateProgressBar(activity, progressDiff, closeDialogCallback)
                }
            }

            if (file != null) {
                fileArray.add(file)
            } else {
                Log.e(TAG, "GetFileArrayFromUris. File could not be saved.", LogData().add("type", intentType))
            }
        }
        return if (fileArray.size > 0) {
            fileArray
        } else {
            null
        }
    }

    /**
     * First tries the direct path from FileManager.getPath and proves access by reading the whole
     * file. If that fails, it copies the content stream into the share folder under a cleaned file
     * name, adding an extension guessed from the intent type when the name has none.
     */
    private fun getFileFromUri(uri: Uri, intentType: String): File? {

        var file: File? = null

        try {
            val path: String = FileManager.getPath(SlitteApp.appContext, uri)
            file = File(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var fileCanBeRead = false
        if (file != null) {
            try {
                // readBytes loads the entire file. It throws when the path cannot actually be
                // read, which sends the code to the copy fallback.
                file.readBytes()
                fileCanBeRead = file.canRead()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, e, "GetFileFromUri. File could not be accessed.")
            }
        }

        if (file == null || !fileCanBeRead) {
            var filename: String?

            uri.path?.let {
                filename = File(it).name
            } ?: run {
                Log.e(TAG, "GetFileFromUri. Missing uri path.")
                // Without a URI path no file name can be built. This returns whatever the first
                // attempt produced, which may be null.
                return file
            }

            // Non-printable characters are replaced so the name can be used in a file path and in
            // multipart headers.
            filename = toHumanReadableAscii(filename!!)
            if (TextUtils.isEmpty(filename)) {
                Log.e(TAG, "GetFileFromUri. Name of file is missing.")
                return null
            }

            // For example, "report" with intent type application/pdf becomes "report.pdf", while
            // "photo.jpg" is left as it is.
            if (!hasFileExtension(filename!!)) {
                filename += getDefaultFileExtension(intentType)
            }

            try {
                val inputStream: InputStream? =
                    SlitteApp.appContext?.contentResolver?.openInputStream(uri)
                if (inputStream == null) {
                    Log.e(TAG, "GetFileFromUri. AppContext ContentResolver is missing.")
                    return file
                }
                // Buffers the content stream in 5 KiB (5120-byte) chunks while
                // FileManager.saveFile writes it out.
                val bufferedInputStream = BufferedInputStream(inputStream, 5 * 1024)
                val path = FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.ShareFile, filename)

                val saved = FileManager.saveFile(path, bufferedInputStream)

                if (!saved) {
                    Log.e(TAG, "GetFileFromUri. Failed to save media file.")
                    return null
                }
                file = File(path)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "GetFileFromUri. Exception")
            }

        }
        return file
    }

    /**
     * Returns false as soon as any file exceeds maxFileSize. An empty list passes.
     */
    private fun checkFileSizesForDestination(mediaFiles: ArrayList<File>, maxFileSize: Long): Boolean {
        for (file: File in mediaFiles) {
            if (file.length() > maxFileSize) {
                return false
            }
        }
        return true
    }

    /**
     * File.length() returns 0 for a missing file as well, so a file that vanished is rejected here
     * just like an empty one.
     */
    private fun checkEmptyFileSizesForDestination(mediaFiles: ArrayList<File>): Boolean {
        for (file: File in mediaFiles) {
            if (file.length() <= 0) {
                return false
            }
        }
        return true
    }

    /**
     * Produces one output per input in the same order. A file whose compression fails is passed on
     * unchanged.
     */
    private fun getCompressedList(mediaFiles: ArrayList<File>): ArrayList<File> {
        val compressedCleanedMediaFiles = ArrayList<File>()
        mediaFiles.forEach {
            compressedCleanedMediaFiles.add(compressForImageService(it))
        }
        return compressedCleanedMediaFiles
    }

    /**
     * Files at or under 4 MiB are returned untouched. Larger ones are first scaled to at most 3072
     * px and then re-encoded as JPEG at quality 90, 80 and so on down to 10, at most nine passes,
     * stopping once the file fits. Any exception, including a file BitmapFactory cannot decode,
     * returns the original file, which the later size check then judges.
     */
    private fun compressForImageService(originalFile: File): File {
        return try {
            if (originalFile.length() <= maxImageServiceFileSize) {
                originalFile
            } else {
                var resizedFile = originalFile

                resizedFile = resizeImage(resizedFile)

                // Nothing inside suspends, so runBlocking simply runs the block on the calling
                // thread.
                runBlocking {
                    // lower the JPEG quality until the file fits the image service limit
                    val bitmap: Bitmap = BitmapFactory.decodeFile(resizedFile.path)
                    var quality = 90
                    while (resizedFile.length() > maxImageServiceFileSize && quality > 0) {
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

                        // Each pass writes to the share folder under the current file's name, so
                        // later passes replace the earlier output on the same path.
                        val file = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.ShareFile, resizedFile.name))
                        file.createNewFile()
                        val fos = FileOutputStream(file)
                        fos.write(stream.toByteArray())
                        fos.close()

                        resizedFile = file
                        quality -= 10
                    }
                }

                val compressedBitmap: Bitmap = BitmapFactory.decodeFile(resizedFile.path)
                Log.d(TAG, "CompressForImageService. Compressed image values", LogData().add("size", resizedFile.length()).add("width", compressedBitmap.width).add("height", compressedBitmap.height))

                resizedFile
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "CompressForImageService. Exception occured")
            originalFile
        }
    }

    /**
     * Scales so the longer edge becomes 3072 px, keeping the aspect ratio. For example, 6000x4000
     * gives scale 3072 / 6000 = 0.512, so 3072x2048. The result is saved as JPEG at quality 100 in
     * the share folder. An image that already fits is returned as it is.
     */
    @Throws(IOException::class)
    private fun resizeImage(originalFile: File): File {
        val bitmap: Bitmap = BitmapFactory.decodeFile(originalFile.path)

        Log.d(TAG, "CompressForImageService. Original image values", LogData().add("size", originalFile.length()).add("width", bitmap.width).add("height", bitmap.height))

        val needsResize = (bitmap.height > maxImageServiceFileResolution || bitmap.width > maxImageServiceFileResolution)
        if (!needsResize) {
            return originalFile
        }
        val scaledBitmap: Bitmap
        if (needsResize) {
            val scale = maxImageServiceFileResolution.toFloat() / maxOf(bitmap.width, bitmap.height)
            // maxOf(1, …) keeps a very thin image from rounding down to a zero-pixel side, which
            // createScaledBitmap does not accept.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), false)
        } else {
            scaledBitmap = bitmap
        }


        val stream = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        val compressedFile = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.ShareFile, originalFile.name))
        compressedFile.createNewFile()
        val fos = FileOutputStream(compressedFile)
        fos.write(stream.toByteArray())
        fos.close()


        Log.d(TAG, "ResizeImage. Resized values", LogData().add("size", compressedFile.length()).add("width", scaledBitmap.width).add("height", scaledBitmap.height))
        return compressedFile
    }

    // replaces every character outside of printable ASCII with '_'
    private fun toHumanReadableAscii(input: String): String {
        // Fast path: if every character is printable ASCII, the input itself is returned. At the
        // first other character, the prefix is copied and the rest is rebuilt code point by code
        // point, so a surrogate pair becomes a single '_'. For example, "Café.jpg" becomes
        // "Caf_.jpg".
        for (index in input.indices) {
            val char = input[index]
            if (char < ' ' || char > '~') {
                val buffer = Buffer()
                buffer.writeUtf8(input, 0, index)
                var i = index
                while (i < input.length) {
                    val codePoint = input.codePointAt(i)
                    buffer.writeUtf8CodePoint(if (codePoint < ' '.code || codePoint > '~'.code) '_'.code else codePoint)
                    i += Character.charCount(codePoint)
                }
                return buffer.readUtf8()
            }
        }
        return input
    }

    /**
     * Kotlin's split keeps empty parts, so "abc" gives 1 part (false), while "a.b", ".hidden" and
     * "name." all give 2 parts (true).
     */
    private fun hasFileExtension(fileName: String): Boolean {
        return fileName.split(".").size > 1
    }

    /**
     * Matches by prefix. Every image type gets ".png" whatever its subtype, and unknown types get
     * an empty string, which leaves the name unchanged.
     */
    private fun getDefaultFileExtension(intentType: String): String {
        return when {
            intentType.startsWith("image/") -> ".png"
            intentType.startsWith("video/") -> ".mp4"
            intentType.startsWith("application/pdf") -> ".pdf"
            intentType.startsWith("application/msword") -> ".doc"
            intentType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document") -> ".docx"
            intentType.startsWith("application/vnd.ms-excel") -> ".xls"
            intentType.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") -> ".xlsx"
            intentType.startsWith("application/vnd.ms-powerpoint") -> ".ppt"
            intentType.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation") -> ".pptx"
            else -> {
                ""
            }
        }
    }

    /**
     * Records fileCount before starting, so every upload callback sees the final total. It then
     * enqueues one asynchronous upload per file, tagged share_tag_<index>. After a cancel or an
     * error dialog, the remaining files are skipped. An empty list ends the session with a data
     * error.
     */
    private fun uploadFiles(mediaFiles: ArrayList<File>, intentType: String, destination: ShareDestinations) {

        if (mediaFiles.size <= 0) {
            deleteDirectory(activity.getString(R.string.share_extension_error_data))
            return
        }
        fileCount = mediaFiles.size

        mediaFiles.forEachIndexed { index, file ->
            if (cancelProgress || isDialogShown) {
                return@forEachIndexed
            }

            val tag = "share_tag_$index"

            when (destination) {
                ShareDestinations.INTERCOM -> uploadToImageCloud(file, intentType, tag)
                ShareDestinations.DAVID3 -> uploadDavid3Attachment(file, intentType, tag)
                ShareDestinations.WALLET -> uploadWalletImport(file, tag)
                else -> return
            }
        }
    }

    /**
     * Needs a person id. Without one the session ends with an error. When no MIME type can be
     * found, this file is skipped without a message. On success the response's base and key are
     * joined into an image URL, and once every file has succeeded, all the URLs go to
     * sendToIntercom.
     */
    private fun uploadToImageCloud(file: File, intentType: String, tag: String) {
        val personId = LoginManager.getInstance().currentPersonId
        if (personId == null || personId.isEmpty()) {
            deleteDirectory(activity.getString(R.string.share_extension_error_data))
            Log.e(TAG, "UploadToImageCloud. Missing personId")
            return
        }

        val mime = getMimeTypeFromFile(file, intentType)
        if (mime == null) {
            return
        }

        val requestBody: RequestBody = file.asRequestBody("image/*".toMediaType())
        val request = Request.Builder()
            .url("https://api.image-cloud.example/image")
            .tag(tag)
            .header("Authorization", "Bearer " + LoginManager.getInstance().currentToken)
            .header("X-Person-Id", personId)
            .header("Content-Type", "image/*")
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {
                deleteDirectory()
                // OkHttp fails cancelled calls with an IOException whose message contains
                // "Canceled". Those end quietly after the local files are removed.
                if (e.message?.contains("Canceled", true) == true) {
                    return
                }
                Log.w(TAG, e, "UploadToImageCloud. OnFailure")

                when (e) {
                    is FileNotFoundException -> showDialog(activity.getString(R.string.share_extension_error_upload))
                    else -> showDialog(activity.getString(R.string.share_extension_error_offline))
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code >= 300) {
                        Log.e(TAG, "UploadToImageCloud. OnResponse code", LogData().add("code", response.code).add("message", response.message))
                        deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    } else {
                        response.body?.string()?.let { responseString ->
                            val jsonResponse: JSONObject = JSONObject(responseString)
                            val key: String = jsonResponse.get("key").toString()
                            val base: String = jsonResponse.get("base").toString()
                            // Joins base and key with a slash only when neither side already has
                            // one. For example, base "b" and key "k" give "b/k", and base "b/"
                            // gives "b/k" as well.
                            val url: String = (if (!base.endsWith("/") && !key.startsWith("/")) "$base/" else base) + key
                            // Adding and counting in one synchronized block gives each callback a
                            // distinct count, so exactly one callback sees uploadedCount ==
                            // fileCount.
                            val uploadedCount = synchronized(uploadedImageServiceUrls) {
                                uploadedImageServiceUrls.add(url)
                                uploadedImageServiceUrls.size
                            }

                            // The upload phase is worth 50 points. With fewer than 50 files, each
                            // success adds floorDiv(50, n), so 3 files add 16 each. With 50 or
                            // more, successes 1 to 49 add 1 each.
                            if (fileCount >= 50 && uploadedCount < 50) {
                                currentDialog?.updateProgressBar(activity, 1, closeDialogCallback)
                            } else if (fileCount < 50) {
                                val progressDiff: Int = floorDiv(50, fileCount)
                                if (progressDiff > 0) {
                                    currentDialog?.updateProgressBar(activity, progressDiff, closeDialogCallback)
                                }
                            }

                            Log.d(TAG, "UploadToImageCloud. Success", LogData().add("success", uploadedCount).add("total", fileCount))

                            if (uploadedCount == fileCount) {
                                // Adds what integer division left out. With 3 files that is 50 -
                                // 48 = 2.
                                val restProgress: Int = 50 - (floorDiv(50, fileCount) * fileCount)
                                if (restProgress > 0 && fileCount < 50) {
                                    currentDialog?.updateProgressBar(activity, restProgress, closeDialogCallback)
                                }
                                // The URLs are handed over before the local files are deleted.
                                // Their order follows completion order, not the order of the
                                // shared files.
                                sendToIntercom(uploadedImageServiceUrls)
                                deleteDirectory()
                            }
                        } ?: run {
                            Log.e(TAG, "UploadToImageCloud. Missing response body")
                            deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    Log.e(TAG, e, "UploadToImageCloud. OnResponse exception")
                }
            }
        })
    }

    /**
     * Sends the pass as a multipart part named "Wallet" with no content type. A successful
     * response adds the whole 50 upload points at once and then opens the wallet tab.
     */
    private fun uploadWalletImport(file: File, tag: String) {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("Wallet", toHumanReadableAscii(file.name), file.asRequestBody(null))
            .build()

        val request: Request = Request.Builder()
            .url("https://webapi.vendor.example/WalletImport/v1.0/pkpass")
            .tag(tag)
            .header("User-Agent", SlitteApp.getUserAgent(true))
            .header("Authorization", "Bearer " + LoginManager.getInstance().currentToken)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {
                deleteDirectory()
                if (e.message?.contains("Canceled", true) == true) {
                    return
                }
                Log.w(TAG, e, "UploadWalletImport. OnFailure")

                when (e) {
                    is FileNotFoundException -> showDialog(activity.getString(R.string.share_extension_error_upload))
                    else -> showDialog(activity.getString(R.string.share_extension_error_offline))
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code >= 300) {
                        Log.e(TAG, "UploadWalletImport. OnResponse code", LogData().add("code", response.code).add("message", response.message))
                        deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    } else {
                        currentDialog?.updateProgressBar(activity, 50, closeDialogCallback)
                        sendToWallet()
                        deleteDirectory()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    Log.e(TAG, e, "UploadWalletImport. OnResponse exception")
                }
            }
        })

    }

    /**
     * Requires the server URL, a MIME type and the session's content id, and ends the session with
     * an error if any is missing. The server's attachment id is kept with the local file, and once
     * every file has succeeded the mail draft is built from all of them.
     */
    private fun uploadDavid3Attachment(file: File, intentType: String, tag: String) {
        val serverUrl = david3ServerUrl
        if (serverUrl == null) {
            deleteDirectory(activity.getString(R.string.share_extension_error_david_server))
            Log.e(TAG, "UploadDavid3Attachment. Missing server url for upload")
            return
        }
        val mime = getMimeTypeFromFile(file, intentType)
        if (mime == null) {
            deleteDirectory(activity.getString(R.string.share_extension_error_data))
            Log.e(TAG, "UploadDavid3Attachment. Missing mimeType for upload")
            return
        }

        val contentId = david3ContentId
        if (contentId == null) {
            deleteDirectory(activity.getString(R.string.share_extension_error_data))
            Log.e(TAG, "UploadDavid3Attachment. Missing contentID for upload")
            return
        }

        val requestBody: MultipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", toHumanReadableAscii(file.name), file.asRequestBody(mime.toMediaType()))
            .addFormDataPart("ContentId", contentId)
            .build()

        // The server URL is joined directly to the path, so it must end with a slash for the
        // request path to be right.
        val url = serverUrl + "v1.0/Attachment"

        val request = Request.Builder()
            .url(url)
            .tag(tag)
            .header("User-Agent", SlitteApp.getUserAgent(true))
            .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {
                deleteDirectory()
                if (e.message?.contains("Canceled", true) == true) {
                    return
                }
                Log.w(TAG, e, "UploadDavid3Attachment. OnFailure")

                when (e) {
                    is FileNotFoundException -> showDialog(activity.getString(R.string.share_extension_error_upload))
                    else -> showDialog(activity.getString(R.string.share_extension_error_offline))
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code >= 300) {
                        Log.e(TAG, "UploadDavid3Attachment. OnResponse code", LogData().add("code", response.code).add("message", response.message))
                        deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    } else {
                        val responseString = response.body?.string()
                        if (responseString == null) {
                            Log.e(TAG, "UploadDavid3Attachment. OnResponse body missing", LogData().add("code", response.code).add("message", response.message))
                            deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            return
                        }
                        val jsonResponse = JSONObject(responseString)
                        // A JSON null id becomes the string "null" here, which is not empty. Only
                        // a missing key (which throws) or an empty string fails the check.
                        val id: String = jsonResponse.get("id").toString()
                        if (id.isEmpty()) {
                            Log.e(TAG, "UploadDavid3Attachment. OnResponse mailId missing", LogData().add("code", response.code).add("message", response.message))
                            deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            return
                        }

                        val uploadedCount = synchronized(uploadedDavidAttachments) {
                            uploadedDavidAttachments.add(DavidAttachment(id, file))
                            uploadedDavidAttachments.size
                        }


                        if (fileCount >= 50 && uploadedCount < 50) {

                            currentDialog?.updateProgressBar(activity, 1, closeDialogCallback)
                        } else if (fileCount < 50) {
                            val progressDiff: Int = floorDiv(50, fileCount)
                            if (progressDiff > 0) {
                                currentDialog?.updateProgressBar(activity, progressDiff, closeDialogCallback)
                            }
                        }


                        Log.d(TAG, "UploadDavid3Attachment. Success", LogData().add("success", uploadedCount).add("total", fileCount))
                        // Uses >= where the image upload uses ==. With the synchronized count,
                        // both fire once when the last file succeeds.
                        if (uploadedCount >= fileCount) {
                            val restProgress: Int = 50 - (floorDiv(50, fileCount) * fileCount)
                            if (restProgress > 0 && fileCount < 50) {
                                currentDialog?.updateProgressBar(activity, restProgress, closeDialogCallback)
                            }
                            sendDavid3Mail(david3Text, david3Subject, david3MailTo)
                            deleteDirectory()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    Log.e(TAG, e, "UploadDavid3Attachment. OnResponse exception")
                }
            }
        })
    }


    /**
     * Builds the draft JSON by string concatenation. Each helper returns a ready JSON value or
     * fragment, already quoted. The request saves the mail as a draft with draftId
     * "shareExtension", and the returned id is then opened for editing on the main thread after
     * the share delay.
     */
    private fun sendDavid3Mail(sharedText: String? = null, subject: String? = null, mailTo: Array<String>? = null) {
        val content = "\"message\": {" +
                "\"toAddresses\": ${getToAddressString(mailTo)}, " +
                "\"body\": {" +
                "\"content\": ${getContentString(sharedText)}, " +
                "\"contentType\": \"html\"" +
                "}, " +
                getMediaJsonString() +
                "\"importance\": \"normal\", " +
                "\"subject\": ${getSubjectString(subject)}, " +
                "\"type\": \"email\"" +
                "}"

        val json = "{" +
                "\"saveAsDraft\": " + true + ", " +
                "\"draftId\": \"shareExtension\", " +
                content +
                "}"
        val url = david3ServerUrl + "v1.0/" + LoginManager.getInstance().personID + "/Mails/SendMail"
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", SlitteApp.getUserAgent(true))
            .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
            .header("Accept", "application/json")
            .post(body)
            .build()

        // Checked after the request is built but before it is sent, so a cancel during the last
        // attachment upload stops the draft from being created.
        if (cancelProgress) {
            setIsInProgress(false)
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                deleteDirectory()
                Log.w(TAG, e, "SendDavid3Mail. OnFailure")
                showDialog(activity.getString(R.string.share_extension_error_offline))
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code >= 300) {
                        Log.e(TAG, "SendDavid3Mail. OnResponse code", LogData().add("code", response.code).add("message", response.message))
                        deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    } else {
                        val responseString = response.body?.string()
                        if (responseString == null) {
                            Log.e(TAG, "SendDavid3Mail. OnResponse body missing", LogData().add("code", response.code).add("message", response.message))
                            deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            return
                        }
                        val jsonResponse = JSONObject(responseString)
                        val mailId: String = jsonResponse.get("id").toString()
                        if (mailId.isEmpty()) {
                            Log.e(TAG, "SendDavid3Mail. OnResponse mailId missing", LogData().add("code", response.code).add("message", response.message))
                            deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            return
                        }
                        // The site id is checked before the folder is cleared. The posted block
                        // reads the field again, because it runs only after the share delay.
                        val siteId = david3ServerSiteId
                        if (siteId == null) {
                            Log.e(TAG, "SendDavid3Mail. Cannot open david3. Missing siteID")
                            return
                        }
                        deleteDirectory()

                        currentDialog?.updateProgressBar(activity, 10, closeDialogCallback)
                        android.os.Handler(Looper.getMainLooper()).postDelayed({
                            val currentSiteId = david3ServerSiteId
                            if (currentSiteId == null) {
                                deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                            } else {
                                SlitteActivity.getInstance()?.openEmail(currentSiteId, "drafts", mailId, "edit")
                            }
                        }, getShareDelay())

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    deleteDirectory(activity.getString(R.string.share_extension_error_upload))
                    Log.e(TAG, e, "SendDavid3Mail. OnResponse exception")
                }
            }
        })
    }

    /**
     * Returns a quoted JSON string of HTML. text/html shares are wrapped in a div as they are.
     * Plain text is HTML-encoded and its URLs are turned into links. With no text, a single image
     * attachment is shown inline through its cid, and otherwise an empty paragraph is used.
     */
    private fun getContentString(sharedText: String? = null): String {
        if (currentSavedIntent?.type?.startsWith("text/html") == true) {
            return JSONObject.quote("<div>$sharedText</div>")
        }
        if (sharedText == null) {
            if (uploadedDavidAttachments.size == 1 && david3ContentId != null && currentSavedIntent?.type?.startsWith("image") == true) {
                // Hand-written JSON string literal. The backslash-escaped quotes become the HTML
                // attribute quotes once parsed. The cid matches the contentId sent for the
                // attachment in getMediaJsonString.
                return "\"<p>" +
                        "<p></p>" +
                        "<img src=\\\"cid:$david3ContentId\\\" data-id=\\\"$david3ContentId\\\" alt=\\\"img\\\"/>" +
                        "</p>\""
            }
            return "\"<p></p>\""
        }
        // turns every URL in the text into a link
        val urlPattern =
            "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’]))"
        // Encoding first means the inserted anchor tags are the only raw HTML. The replacement
        // wraps each whole match ($1) in a link.
        val encodedText = TextUtils.htmlEncode(sharedText)
        return JSONObject.quote("<div>${encodedText.replace(urlPattern.toRegex(), "<a href='$1'>$1</a>")}</div>")
    }

    /**
     * Grows the list with a placeholder. With two addresses a and b, the loop gives "[{a}, {b},
     * ##address##]", and the final replace removes ", ##address##", leaving "[{a}, {b}]". Each
     * address is quoted with JSONObject.quote.
     */
    private fun getToAddressString(mailTo: Array<String>? = null): String {
        if (mailTo == null || mailTo.isEmpty()) {
            return "[]"
        }
        var result = "[##address##]"
        mailTo.forEach {
            result = result.replace("##address##", "{\"name\": null, \"email\": ${JSONObject.quote(it)}, \"phone\": null, \"id\": null}" + ", ##address##")
        }
        return result.replace(", ##address##", "").replace("##address##", "")
    }

    /**
     * Returns null rather than a JSON string, so sendDavid3Mail writes the subject field as null.
     */
    private fun getSubjectString(draftSubject: String? = null): String? {
        if (draftSubject == null) {
            return null
        }
        return JSONObject.quote(draftSubject)
    }

    /**
     * Picks each character uniformly from the 62 letters and digits. Math.random() is below 1, so
     * the index stays between 0 and 61. With length 2 there are 62 * 62 = 3844 possible ids.
     */
    private fun generateContentId(length: Int): String {
        var str = ""
        val string = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        for (i in 1..length) {
            str += string[floor(Math.random() * string.length).toInt()]
        }
        return str
    }

    /**
     * Uses the same placeholder technique as getToAddressString. Attachments without a MIME type
     * are left out. isInline is true only for a single image share. Sizes are whole MiB,
     * truncated, so 3.9 MiB gives 3. With no attachments the result is an empty attachments array.
     */
    private fun getMediaJsonString(): String {
        var result = "\"attachments\": [##item##],\n"
        if (uploadedDavidAttachments.size > 0) {
            val inline = if (uploadedDavidAttachments.size == 1 && currentSavedIntent?.type?.startsWith("image/") == true) true else false
            uploadedDavidAttachments.forEach { attachment ->
                val mimetype = getMimeTypeFromFile(attachment.file, currentSavedIntent?.type)
                if (mimetype == null) {
                    Log.e(TAG, "GetMediaJsonString. MimeType missing")
                    return@forEach
                }
                val sizeInMb = try {
                    (attachment.file.length() / 1024 / 1024).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                result = result.replace("##item##", "{\"size\": $sizeInMb, \"contentType\": ${JSONObject.quote(mimetype)}, \"fileName\": ${JSONObject.quote(attachment.file.name)}, \"isInline\": $inline, \"contentId\": \"$david3ContentId\", \"id\": ${JSONObject.quote(attachment.id)}}" + ", ##item##")
            }
        }
        return result.replace(", ##item##", "").replace("##item##", "")
    }

    private fun getMimeTypeFromFile(file: File?, intentType: String?): String? {
        file?.let {
            var mimeType = if (intentType?.startsWith("*/*") == true) null else intentType
            try {
                if (mimeType == null) {
                    // guessContentTypeFromStream needs mark and reset support, which the
                    // BufferedInputStream provides. use closes the stream even when the guess
                    // throws.
                    mimeType = BufferedInputStream(FileInputStream(it)).use { stream -> URLConnection.guessContentTypeFromStream(stream) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                if (mimeType == null) {
                    mimeType = URLConnection.guessContentTypeFromName(it.name)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return mimeType
        } ?: run {
            return null
        }
    }

    /**
     * Common end of a session: it shows the optional message, removes the share folder under the
     * app path, logs if files remain and always calls setIsInProgress(false), which also finishes
     * ShareActivity.
     */
    private fun deleteDirectory(showDialogText: String? = null) {
        if (showDialogText != null) {
            showDialog(showDialogText)
        }
        val path = FileManager.getAppPath(SlitteApp.appContext) + "/files/share"
        FileManager.deleteDirectory(path)

        if (!isDirectoryEmpty(path)) {
            Log.e(TAG, "DeleteDirectory. Delete local files failed.")
        }

        setIsInProgress(false)
    }

    /**
     * A folder that is missing or cannot be listed makes listFiles return null, and that case
     * counts as empty.
     */
    private fun isDirectoryEmpty(path: String): Boolean {
        File(path)?.listFiles()?.let {
            return it.isEmpty()
        } ?: run {
            return true
        }
    }

    /**
     * Ends the session and drops saved attachments even when no dialog is shown. At most one error
     * dialog appears at a time, and none after a cancel. The dialog is built on the UI thread
     * because callers include OkHttp callbacks.
     */
    private fun showDialog(message: String) {
        setIsInProgress(false)
        removeLastSavedAttachments()
        if (!isDialogShown && !cancelProgress) {
            currentDialog?.dismiss()
            // Set right away, not inside the posted block, so later calls are skipped from this
            // point rather than from when the dialog is drawn.
            isDialogShown = true
            activity.runOnUiThread {
                currentDialog = NativeDialog.Builder(activity).setMessage(message)
                    .setDismissListener { isDialogShown = false }
                    .addButton(activity.getString(R.string.share_extension_ok)) { it.dismiss() }
                    .build()
                currentDialog?.show()
            }
        }
    }

    /**
     * Sets cancelProgress first so file reading, the upload loop, the mail request and error
     * dialogs all stop. It then cancels every queued or running call whose tag is share_tag_0 to
     * share_tag_(fileCount - 1), and clears the local files.
     */
    private fun cancelRequests() {
        cancelProgress = true

        if (fileCount <= 0) {
            deleteDirectory()
            return
        }
        for (i in 0 until fileCount) {

            val tag = "share_tag_$i"

            for (call in client.dispatcher.queuedCalls()) {
                if (tag == call.request().tag()) run { call.cancel() }
            }
            for (call in client.dispatcher.runningCalls()) {
                if (tag == call.request().tag()) run { call.cancel() }
            }
        }
        Log.d(TAG, "CancelRequests")
        deleteDirectory()
    }

    /**
     * Builds {"attachments": [...]} with one attachmentImageUrl entry per URL, followed by one
     * attachmentText entry when text is given. For example, one URL u and text t give
     * [{"attachmentImageUrl": "u"}, {"attachmentText": "t"}]. Returns null when neither is
     * present.
     */
    private fun prepareAttachments(uploadedImageList: ArrayList<String>? = null, sharedText: String? = null): String? {
        var ctr = 0
        var result = "{\"attachments\": ["
        uploadedImageList?.forEach {
            if (ctr != 0) {
                result += ", "
            }
            ctr++
            result += "{\"attachmentImageUrl\": " + JSONObject.quote(it) + "}"
        }

        if (sharedText != null) {
            if (ctr != 0) {
                result += ", "
            }
            ctr++
            result += "{\"attachmentText\": " + JSONObject.quote(sharedText) + "}"
        }
        result += "]}"
        if (ctr <= 0) {
            Log.e(TAG, "PrepareAttachments. No valid attachments found")
            return null
        }
        return result
    }

    /**
     * Retries handing pending INTERCOM attachments to the web view, without rebuilding them or
     * switching tabs. DAVID3 entries are kept, and entries for any other destination are dropped.
     */
    fun checkDestinationAttachments() {

        lastSavedAttachments?.let {
            val selected = it.second

            if (selected == ShareDestinations.INTERCOM.value.second) {
                sendToIntercom(onlyCheckAttachment = true)
            } else if (selected == ShareDestinations.DAVID3.value.second) {
                // nothing to forward for david3
            } else {
                Log.w(TAG, "CheckDestinationAttachments. Unknown destination", LogData().add("selected", selected))
                removeLastSavedAttachments()
            }
        }
    }

    fun removeLastSavedAttachments() {
        lastSavedAttachments = null
    }

    /**
     * True only while attachments are pending and the selected tapp id matches their destination:
     * INTERCOM_TAPPID for INTERCOM, or the integer resource david3_tappid for DAVID3.
     */
    fun isSharedWithTapp(selectedTappId: Int): Boolean {
        val currentSaved = lastSavedAttachments ?: return false
        if (selectedTappId == INTERCOM_TAPPID && currentSaved.second == ShareDestinations.INTERCOM.value.second) {
            return true
        }
        val davidTappId = activity.resources.getInteger(R.integer.david3_tappid)
        if (selectedTappId == davidTappId && currentSaved.second == ShareDestinations.DAVID3.value.second) {
            return true
        }
        return false
    }

    private fun floorDiv(x: Int, y: Int): Int {
        // For positive arguments this equals plain integer division, for example floorDiv(15, 4) =
        // 3. With mixed signs it rounds down: floorDiv(-7, 2) takes r = -3, sees -3 * 2 != -7 and
        // returns -4. A zero divisor throws ArithmeticException.
        val r = x / y
        // if the signs are different and modulo not zero, round down
        return if (x xor y < 0 && r * y != x) {
            r - 1
        } else {
            r
        }
    }

    /**
     * The boolean extra EXTRA_SHARE_DELAY selects a 2500 ms wait before tab switches and draft
     * opening. Without it they run at once.
     */
    private fun getShareDelay(): Long {
        return if (currentSavedIntent?.getBooleanExtra("EXTRA_SHARE_DELAY", false) == true) {
            2500L
        } else {
            0L
        }
    }

    /**
     * Only DEFAULT is ever enabled here. Any other destination is passed to disableActivityAlias
     * instead. Nothing happens unless the app flag is set, the alias preference is true (default
     * true) and the user is logged in.
     */
    fun enableActivityAlias(destination: ShareDestinations) {
        if (!SlitteApp.isChaynsApp) {
            return
        }
        if (!Preferences.getPreference(activity, PREFERENCE_ALIAS_SHARE, true)) {
            return
        }

        if (!LoginManager.getInstance().isLoggedIn) {
            return
        }

        if (destination != ShareDestinations.DEFAULT) {
            disableActivityAlias(destination)
            return
        }

        val activityAlias = when (destination) {
            ShareDestinations.DEFAULT -> activity.getString(R.string.share_extension_default_name)
            ShareDestinations.DAVID3 -> activity.getString(R.string.share_extension_david3_name)
            ShareDestinations.WALLET -> return
            ShareDestinations.INTERCOM -> activity.getString(R.string.share_extension_intercom_name)
        }

        // The alias class name comes from a string resource. The component is left alone if it is
        // already enabled, and DONT_KILL_APP keeps the running process alive while its state
        // changes.
        try {
            val componentName = ComponentName(activity.packageName, activityAlias)
            val state = activity.packageManager.getComponentEnabledSetting(componentName)

            if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return
            }

            activity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "EnableActivityAlias. Exception")
        }


    }

    /**
     * Disables the alias named by the destination's string resource, unless it is already
     * disabled. WALLET has no alias and returns at once.
     */
    fun disableActivityAlias(destination: ShareDestinations) {
        if (!SlitteApp.isChaynsApp) {
            return
        }

        val activityAlias = when (destination) {
            ShareDestinations.DEFAULT -> activity.getString(R.string.share_extension_default_name)
            ShareDestinations.DAVID3 -> activity.getString(R.string.share_extension_david3_name)
            ShareDestinations.WALLET -> return
            ShareDestinations.INTERCOM -> activity.getString(R.string.share_extension_intercom_name)
        }


        try {
            val componentName = ComponentName(activity.packageName, activityAlias)
            val state = activity.packageManager.getComponentEnabledSetting(componentName)


            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return
            }

            activity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "DisableActivityAlias. Exception")
        }

    }

    /**
     * Covers DEFAULT, INTERCOM and DAVID3. WALLET returns early inside disableActivityAlias.
     */
    fun disableAllActivityAlias() {
        ShareDestinations.values().forEach {
            disableActivityAlias(it)
        }
    }

    /**
     * Pairs the id returned by the attachment upload with the local file. getMediaJsonString reads
     * the file's size, name and type from it.
     */
    private class DavidAttachment constructor(val id: String, val file: File) {

    }


    companion object {
        private val TAG: String = ShareExtensionManager::class.java.simpleName
        /**
         * Preference key read by enableActivityAlias and set to true when a share arrives with
         * DESTINATION SHARE_DEFAULT.
         */
        val PREFERENCE_ALIAS_SHARE = "PREFERENCE_ALIAS_SHARE"
        private const val INTERCOM_TAPPID = 251441
        private const val WALLET_TAPPID = 250357
    }


}
