/*
 * Sets up the shared look of the screens that extend it: action bar, recents entry, status bar and
 * optional slide transitions. It also tracks whether the app came back from the background and
 * restarts stored location tracking on resume. Picker and camera results are handled on a
 * TaskExecutor worker, which turns each returned URI into a local path, copying provider content
 * into cache or internal files when needed. The path goes to SlitteDataConnector together with the
 * upload server and image options of the IActivityResult a subclass registers. A wait cursor
 * overlay, supplied by subclasses as rlWaitCursor, is driven through one main-looper Handler whose
 * pending steps each show or hide call clears. finish() always sets RESULT_OK and attaches JSON of
 * any stored CloseInternalURLCall data.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnChoosePictureEvent
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.SlitteDataConnector
import com.Renrivo.android.slitte.service.LocationTrackingService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory
import com.Renrivo.android.slitte.widgets.CustomToast
import com.Renrivo.android.utils.thread.TaskExecutor
import com.facebook.CallbackManager
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so screens can extend it; a subclass layout must provide rlWaitCursor and the views
 * tvWaitCursor, pbWaitCursor and tvProgress, which the wait cursor code reads by id.
 */
open class BaseFragmentActivity : AppCompatActivity() {
    companion object {
        private val TAG = BaseFragmentActivity::class.java.name

        const val REQUEST_CODE_RECOVER_PLAY_SERVICES = 3453

        /**
         * Key under which finish() stores the JSON of chaynsCallResultData; the key is absent when
         * no data was set.
         */
        const val BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT"

        const val INTENT_ACTION_RECREATE_ACTIVITY = "INTENT_ACTION_RECREATE_ACTIVITY"
        const val INTENT_SITEID = "INTENT_SITEID"
        const val INTENT_LOGIN = "INTENT_LOGIN"
        const val INTENT_COLOR_MODE = "INTENT_COLOR_MODE"
        const val INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR"
        const val INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION"
        /**
         * onCreate checks only whether this extra is present, never its value; its presence
         * switches on the open/close transition pair.
         */
        const val INTENT_EXTRA_ANIMATION_BOTTOM = "INTENT_EXTRA_ANIMATION_BOTTOM"
        const val INTENT_ASYNC_LOAD_URL = "INTENT_ASYNC_LOAD_URL"
        const val INTENT_EXCLUSIVE = "INTENT_EXCLUSIVE"
        const val INTENT_FRAGMENT_TAPPID = "INTENT_FRAGMENT_TAPPID"
        const val INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE"
        const val INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN"
        const val INTENT_EXTRA_PUSH_ACTION = "INTENT_EXTRA_PUSH_ACTION"

        const val SITE_TAPP_QRCODE = "SITE_TAPP_QRCODE"
        const val TAPP_ID = "TAPP_ID"
        const val TAPP_ID_URL = "TAPP_ID_URL"
        const val TAPP_ADDITIONAL_PARAM = "TAPP_ADDITIONAL_PARAM"
    }

    /**
     * waitCursorHandler and callbackManager are created before the try block and displayHelper
     * after the catch, so a failure in the task description or transition setup cannot leave them
     * unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")

        super.onCreate(savedInstanceState)

        // Only applies when the theme provides a support action bar; the toolbar color from
        // ColorManager is read once, at creation.
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
        }

        // Main-looper handler that runs every wait cursor step; showWaitCursor and hideWaitCursor
        // clear its whole queue, so unrelated tasks must not be posted to it.
        waitCursorHandler = Handler(Looper.getMainLooper())

        // Created per activity instance; onActivityResult forwards every result to it before
        // handling its own request codes.
        callbackManager = CallbackManager.Factory.create()

        // Task description in recents overview
        try {
            // From API 28 TaskDescription accepts a drawable resource id; older versions need a
            // decoded Bitmap, hence the branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setTaskDescription(
                    ActivityManager.TaskDescription(
                        getString(R.string.location_name),
                        R.drawable.icon_286x286,
                        ColorManager.getINSTANCE().toolbar
                    )
                )
            } else {
                val icon = BitmapFactory.decodeResource(resources, R.drawable.icon_286x286)
                setTaskDescription(
                    ActivityManager.TaskDescription(
                        getString(R.string.location_name),
                        icon,
                        ColorManager.getINSTANCE().toolbar
                    )
                )
            }

            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().statusBar)
            // Also sets finishAnimation, so that onPause plays the reverse pair of transitions.
            if (intent != null && intent.hasExtra(INTENT_EXTRA_ANIMATION_BOTTOM)) {
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale)
                finishAnimation = true
            }
        } catch (e: Exception) {
            // Any failure here is only logged; the activity continues with the default recents
            // entry and transitions.
            Log.e(TAG, e, "Error onCreate")
        }

        displayHelper = DisplayHelper(this)
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not only when finishing, so leaving this activity for any other
        // screen also uses the reverse transition.
        if (finishAnimation) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate)
        }
    }

    override fun onDestroy() {
        // The toast cleanup for this activity runs before super.onDestroy.
        CustomToast.destroyToast(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        CustomToast.resumeToast(this)

        // The flag starts as true, and onStop sets it again when the app process is not in the
        // foreground. So the first resume and each return from the background refresh the selected
        // tapp timestamp once; the flag is reset before the call. It is volatile because onStop
        // writes it from an IO coroutine while this method reads it on the main thread.
        if (resumeFromBackground) {
            resumeFromBackground = false
            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis())
        }

        // Check if location settings are stored and Location Service should be running.
        if (Preferences.exists(applicationContext, "PREF_LOCATION_TRACKING_SETTINGS")) {
            // The stored JSON is parsed on every resume; a null result starts nothing.
            val v = Gson()
            val trackingSettings: ChaynsGeoLocationFactory.LocationTrackingSettings? = v.fromJson(
                Preferences.getPreference(
                    applicationContext,
                    "PREF_LOCATION_TRACKING_SETTINGS",
                    ""
                ), ChaynsGeoLocationFactory.LocationTrackingSettings::class.java
            )
            // Nothing is started when the service reports that it is already running. Otherwise
            // the settings are copied into extras as they are, e.g. interval 60000 and distance 50
            // become EXTRA_INTERVAL 60000 and EXTRA_DISTANCE 50f.
            if (trackingSettings != null && !LocationTrackingService.isRunning()) {
                // Create new intent
                val iLocationTracking = Bundle()
                iLocationTracking.putInt("EXTRA_INTERVAL", trackingSettings.interval)
                iLocationTracking.putFloat("EXTRA_DISTANCE", trackingSettings.distance)
                iLocationTracking.putInt("EXTRA_PROVIDER", trackingSettings.trackingType)
                iLocationTracking.putString("EXTRA_POST_URL", trackingSettings.postUrl)
                // The service intent and the start call use the application context rather than
                // this activity.
                val locationServiceIntent =
                    Intent(SlitteApp.appContext!!, LocationTrackingService::class.java)
                locationServiceIntent.putExtras(iLocationTracking)

                try {
                    // A start failure is printed and ignored; the next resume tries again while
                    // the preference exists and the service is not running.
                    SlitteApp.appContext!!.startService(locationServiceIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStop() {
        CustomToast.pauseToast(this)
        // The process check runs in an IO coroutine that is not bound to the activity lifecycle;
        // super.onStop below does not wait for it, so the flag may be written after onStop has
        // returned.
        CoroutineScope(Dispatchers.IO).launch {
            Log.v(TAG, "onStop")

            // Read only for the log entries below.
            var currentTappId = TabManager.getINSTANCE().currentTappId

            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager // Get activity manager

            val procList = activityManager.runningAppProcesses // Get list of running app processes

            // runningAppProcesses may return null; that case is treated like a stop into the
            // background.
            if (procList == null) {
                // Without a process list the next resume counts as coming from the background
                try {
                    resumeFromBackground = true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (currentTappId != 0) {
                        Log.v(TAG, "onStop", LogData().add("currentTappId", currentTappId))
                    }
                }
                return@launch
            }

            val packageName = this@BaseFragmentActivity.packageName

            // Loop through all running processes and compare them
            // If the process of our app is in foreground, nothing changes
            for (i in procList.indices) {
                // Finding this package's process at IMPORTANCE_FOREGROUND ends the coroutine
                // without touching the flag, as when another activity of the app is now on top.
                if (procList[i].importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    procList[i].processName == packageName) {
                    return@launch
                }
            }
            // No foreground process of this package was found, so the next onResume refreshes the
            // tapp selection.
            resumeFromBackground = true
            if (currentTappId != 0) {
                Log.v(TAG, "onStop", LogData().add("currentTappId", currentTappId))
            }
        }
        super.onStop()
    }

    // Facebook callback manager
    lateinit var callbackManager: CallbackManager
        private set

    // Activity result callback
    var activityResult: IActivityResult? = null
        private set

    /**
     * Set the activity result interface
     * @param iActivityResult The interface
     */
    protected fun setActivityResultInterface(iActivityResult: IActivityResult?) {
        // The registered interface is read on worker threads when a result is processed, not when
        // it is set. It must be set before a picker result arrives; otherwise null server and
        // options are passed to SlitteDataConnector.
        activityResult = iActivityResult
    }

    /**
     * Holds the last progress given to showWaitCursor, with a null progress stored as 0;
     * hideWaitCursor treats any value other than 100 as unfinished.
     */
    private var lastWaitcursorProgressUpdate = 0 // 0-100
    /**
     * Cancel callback of the latest showWaitCursor call; hideWaitCursor invokes it at most once
     * and then clears it.
     */
    private var waitCursorOnCancel: (() -> Unit)? = null

    /**
     * Assigned by subclasses; showWaitCursor and hideWaitCursor return early while it is
     * unassigned.
     */
    protected lateinit var rlWaitCursor: RelativeLayout
    protected lateinit var pbSlitteActivity: ProgressBar
    private lateinit var waitCursorHandler: Handler

    /**
     * Whether the next resume comes from the background
     */
    @Volatile
    private var resumeFromBackground = true

    /**
     * Serialized to JSON in finish(); null leaves the result bundle empty.
     */
    private var chaynsCallResultData: CloseInternalURLCall.CloseInternalURLCallData? = null
    protected lateinit var displayHelper: DisplayHelper
    /**
     * Set in onCreate when the bottom animation extra is present; read in onPause.
     */
    private var finishAnimation = false

    /**
     * Every result first reaches the Facebook callback manager. Each request code branch then
     * resolves a local path off the main thread and reports it through SlitteDataConnector.
     * Cancelled or failed picks post an empty event, so the code waiting on the result still gets
     * an answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // On success the path goes to sendTakenPicture; a non-OK result posts
            // OnChoosePictureEvent(null) instead.
            8247 -> if (resultCode == RESULT_OK) {
                // The Task for handling the intent result.
                val intentResultTask = Runnable {
                    var strImageUriMaybe: String? = null
                    try {
                        // With no data URI, the picture is expected in the camera cache file
                        // cache.jpg, whose path FileManager resolves.
                        if (data == null || data.data == null) {
                            // Without data the camera wrote the picture to the file cache.jpg
                            val strCachedFilePath = FileManager.getImagePath(
                                SlitteApp.appContext,
                                FileManager.eImageTypes.CameraPicture,
                                "cache.jpg"
                            )

                            strImageUriMaybe = strCachedFilePath
                        } else {
                            // if the data isn't null, the intent brings a proper image-data, or an uri
                            // which points to an image
                            var imageUri = data.data

                            if (imageUri != null) {
                                // DATA gives a filesystem path for plain media store entries;
                                // DISPLAY_NAME is only checked for presence, to decide whether
                                // content can be copied.
                                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
                                // Get the cursor
                                val cursor = contentResolver.query(imageUri, filePathColumn, null, null, null)
                                // backup the old imageUri to use it for replace
                                val imageUriOld = imageUri
                                // parse a valid content-Uri out of the replaced imageUri
                                if (imageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                                    imageUri = Uri.parse(
                                        imageUriOld.toString().replace(
                                            "com.android.gallery3d",
                                            "com.google.android.gallery3d"
                                        )
                                    )
                                } else if (imageUri.toString().startsWith("content://com.google.android.gallery3d")) {
                                    imageUri = Uri.parse(imageUriOld.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"))
                                }
                                if (cursor != null) {
                                    // The finally block closes the cursor on every path through
                                    // the block, including when reading a column throws.
                                    try {
                                    // Move to first row
                                    cursor.moveToFirst()

                                    // Get the column index of MediaStore.Images.Media.DATA
                                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])

                                    // Google gallery and photos content is copied into a cache file
                                    if (imageUri.toString().startsWith("content://com.google.android.gallery3d") || imageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                        // For Google gallery and Photos URIs the DATA column is
                                        // not used. The content is copied into cache.png,
                                        // overwriting the previous copy, and that path is sent.
                                        // Other providers send the DATA value, which can be null.
                                        if (cursor.getColumnIndex(filePathColumn[1]) != -1) {
                                            val filePathCacheFile = FileManager.getImagePath(
                                                SlitteApp.appContext,
                                                FileManager.eImageTypes.CameraPicture,
                                                "cache.png"
                                            )
                                            strImageUriMaybe = getBitmap(filePathCacheFile, imageUri)
                                        }
                                    } else {
                                        // Save image path
                                        strImageUriMaybe = cursor.getString(columnIndex)
                                    }
                                    } finally {
                                        cursor.close()
                                    }
                                } else if (imageUri != null && imageUri.toString().isNotEmpty()) {
                                    // Without a cursor the URI is copied directly into cache.png
                                    // through getBitmap.
                                    val filePathCacheFile = FileManager.getImagePath(
                                        SlitteApp.appContext,
                                        FileManager.eImageTypes.CameraPicture,
                                        "cache.png"
                                    )
                                    strImageUriMaybe = getBitmap(filePathCacheFile, imageUri)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure while resolving sends a null path rather than skipping the
                        // call, so sendTakenPicture runs once for each OK result that gets past
                        // the data checks.
                        strImageUriMaybe = null
                    }

                    // Send image path to site
                    val options: UploadImageCall.Options? = activityResult?.imageOptions
                    val slitteDataConnector = SlitteDataConnector()
                    slitteDataConnector.sendTakenPicture(strImageUriMaybe, options)
                }
                // Runs on a worker because querying and copying provider content can block.
                TaskExecutor.executeAsynchronous(intentResultTask)

            } else {
                EventBus.getInstance().post(OnChoosePictureEvent(null))
            }

            // On success, FileManager.getPath resolves the URI and sendFile uploads it to the
            // registered server. Errors and non-OK results post an empty OnFileUploadResultEvent.
            8248 -> if (resultCode == RESULT_OK) {
                // Save image path
                val postSelectTask = Runnable {
                    val imageUri = data!!.data
                    try {
                        val imagePath = FileManager.getPath(SlitteApp.appContext, imageUri)

                        // Send image path to site
                        val sdc = SlitteDataConnector()
                        sdc.sendFile(imagePath, activityResult?.fileUploadServer)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        EventBus.getInstance().post(OnFileUploadResultEvent())
                    }
                }
                TaskExecutor.executeAsynchronous(postSelectTask)

            } else {
                EventBus.getInstance().post(OnFileUploadResultEvent())
            }

            // Same gallery rewrite as the picture branch. Paths from other providers are copied
            // into internal storage after a storage permission check, and then uploaded with
            // sendFile.
            8249 -> if (resultCode == RESULT_OK) {
                TaskExecutor.executeAsynchronous {
                    var file: String? = null

                    try {
                        var selectedImageUri: Uri? = null

                        if (data != null && data.data != null) {
                            selectedImageUri = data.data
                            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
                            // Get the cursor
                            val cursor = contentResolver.query(selectedImageUri!!, filePathColumn, null, null, null)

                            // replace the old gallery provider by recreating the Uri
                            val oldSelectedImageUri = selectedImageUri.toString()
                            // The rewritten URI is kept in a separate val, and selectedImageUri
                            // keeps the original for the getPath fallbacks.
                            val imageUri = if (oldSelectedImageUri.startsWith("content://com.android.gallery3d.provider")
                                || oldSelectedImageUri.startsWith("content://com.google.android.gallery3d")) {
                                Uri.parse(
                                    oldSelectedImageUri.replace(
                                        "com.android.gallery3d",
                                        "com.google.android.gallery3d"
                                    )
                                )
                            } else {
                                selectedImageUri
                            }

                            if (cursor != null) {
                                cursor.moveToFirst()

                                val columnIndex = cursor.getColumnIndex(filePathColumn[0])

                                if (imageUri.toString().startsWith("content://com.google.android.gallery3d")
                                    || imageUri.toString().startsWith("content://com.google.android.apps.photos.content")
                                ) {
                                    // The content is copied only when the provider exposes
                                    // DISPLAY_NAME. Otherwise file stays null, and the shared step
                                    // below falls back to getPath on the original URI.
                                    if (cursor.getColumnIndex(filePathColumn[1]) != -1) {
                                        val newdir = FileManager.getImagePath(
                                            SlitteApp.appContext,
                                            FileManager.eImageTypes.CameraPicture,
                                            "cache.png"
                                        )
                                        file = getBitmap(newdir, imageUri)
                                    }
                                    cursor.close()
                                } else {
                                    // The permission answer comes in a callback, so this branch
                                    // sends the file itself, closes the cursor inside the callback
                                    // and returns, skipping the shared sending step.
                                    file = cursor.getString(columnIndex)
                                    val pathFinal = file
                                    PermissionManager.checkPermission(
                                        this@BaseFragmentActivity,
                                        PermissionManager.PERMISSIONS.STORAGE
                                    ) { isGranted ->
                                        if (isGranted) {
                                            if (pathFinal != null && !TextUtils.isEmpty(pathFinal)) {
                                                // A known path is copied under filesDir/images using
                                                // the display name, and the copy is sent; if copying
                                                // fails, null is passed on to sendFile.
                                                val uri = Uri.fromFile(File(pathFinal))
                                                val pathCopy = copyFileToInternalStorage(uri, "images", cursor)
                                                SlitteDataConnector().sendFile(pathCopy, activityResult?.fileUploadServer)
                                            } else if (selectedImageUri != null) {
                                                // With no DATA path, FileManager.getPath resolves
                                                // the original, unrewritten URI instead.
                                                file = FileManager.getPath(SlitteApp.appContext, selectedImageUri)
                                                SlitteDataConnector().sendFile(file, activityResult?.fileUploadServer)
                                            } else {
                                                EventBus.getInstance().post(OnFileUploadResultEvent())
                                            }
                                        } else {
                                            // A denied storage permission ends with an empty
                                            // upload result event.
                                            EventBus.getInstance().post(OnFileUploadResultEvent())
                                        }
                                        cursor.close()
                                    }
                                    return@executeAsynchronous
                                }
                            } else if (imageUri != null && imageUri.toString().isNotEmpty()) {
                                val filePathCacheFile = FileManager.getImagePath(
                                    SlitteApp.appContext,
                                    FileManager.eImageTypes.CameraPicture,
                                    "cache.png"
                                )
                                file = getBitmap(filePathCacheFile, imageUri)
                            }
                        } else {
                            // Without a data URI, the expected file is cache.jpg in the app's
                            // external Pictures directory.
                            file = SlitteApp.appContext?.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
                            file += "/cache.jpg"
                        }
                        // Shared sending step: a non-empty path is uploaded. Otherwise getPath on
                        // the original URI is tried, and an empty result event is posted only when
                        // there is no URI at all.
                        if (!TextUtils.isEmpty(file)) {
                            val slitteDataConnector = SlitteDataConnector()
                            slitteDataConnector.sendFile(file, activityResult?.fileUploadServer)
                        } else {
                            if (selectedImageUri != null) {
                                file = FileManager.getPath(SlitteApp.appContext, selectedImageUri)
                                val slitteDataConnector = SlitteDataConnector()
                                slitteDataConnector.sendFile(file, activityResult?.fileUploadServer)

                            } else {
                                EventBus.getInstance().post(OnFileUploadResultEvent())
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception, including one from the copy or from the upload call,
                        // posts an empty OnFileUploadResultEvent.
                        EventBus.getInstance().post(OnFileUploadResultEvent())
                    }
                }
            } else {
                EventBus.getInstance().post(OnFileUploadResultEvent())
            }

            else -> {
            }
        }
    }

    /**
     * Copies the file behind the given uri into the app's files directory,
     * optionally into the sub directory newDirName
     * @param uri
     * @param newDirName
     * @param returnCursor cursor holding the display name of the file
     * @return String filePath or null if copying failed
     */
    private fun copyFileToInternalStorage(uri: Uri, newDirName: String, returnCursor: Cursor): String? {
        // Get column name

        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

        // Get name of the picked file, move to top
        returnCursor.moveToFirst()

        // The cursor is moved back to its first row because the caller may have moved it; the
        // display name on that row names the copy.
        val name = returnCursor.getString(nameIndex)

        // Target file
        val file: File
        // if the sub directory should be used
        if (newDirName != "") {
            // mkdir creates only the last directory level; filesDir is the parent, so one level is
            // enough here.
            val dir = File(SlitteApp.appContext?.filesDir.toString() + "/" + newDirName)
            if (!dir.exists()) {
                dir.mkdir()
            }

            // URL-encoding keeps the name one path segment: "holiday photo.jpg" becomes
            // "holiday+photo.jpg" and "a/b.png" becomes "a%2Fb.png", giving
            // filesDir/images/a%2Fb.png.
            file = File(SlitteApp.appContext?.filesDir.toString() + "/" + newDirName + "/" + URLEncoder.encode(name, "utf-8"))
        } else {
            // Create copy of the file into app filesystem
            file = File(SlitteApp.appContext?.filesDir.toString() + "/" + URLEncoder.encode(name, "utf-8"))
        }
        try {
            // Open input stream

            val inputStream = SlitteApp.appContext?.contentResolver?.openInputStream(uri)
            // use closes both streams even when copying throws; FileOutputStream truncates an
            // existing file of the same name.
            inputStream.use {
                // Create output stream
                FileOutputStream(file).use { output ->
                    // Copy bytes from input stream to output stream
                    val buffer = ByteArray(1024)
                    var read: Int
                    // Copies up to 1024 bytes per read until read returns -1 at end of stream,
                    // writing only the bytes actually read.
                    while (true) {
                        read = inputStream!!.read(buffer)
                        if (read != -1) {
                            output.write(buffer, 0, read)
                        } else {
                            break
                        }

                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including a null input stream, is logged and reported as null instead
            // of a path.
            Log.e(TAG, e, "Error copyFileToInternalStorage")
            return null
        }

        // filesDir is absolute, so this path is absolute too.
        return file.path
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // shouldShowRequestPermissionRationale is false when fine location was denied with
        // do-not-ask-again, and also when it is granted or was never requested, so the flag is
        // true in those cases as well. It is recomputed on every permission result, whichever
        // permission was asked for.
        PermissionManager.isGeoNeverShowAgain =
            !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        // The flag is updated before PermissionManager handles the result, so code it triggers
        // reads the new value.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Its values are read when a picker result is processed, so an implementation can change them
     * between picks.
     */
    open interface IActivityResult {
        val fileUploadServer: String?
        val imageOptions: UploadImageCall.Options?
        val snackbarContainer: View?
    }

    override fun finish() {
        val resultBundle = Bundle()

        // RESULT_OK is set on every finish, including when the user backs out; the caller can tell
        // a real result only by the presence of BUNDLE_RESULT_OBJECT.
        if (chaynsCallResultData != null) {
            resultBundle.putString(BUNDLE_RESULT_OBJECT, Gson().toJson(chaynsCallResultData))
        }

        val resultIntent = Intent()
        resultIntent.putExtras(resultBundle)

        // setResult must run before super.finish, because the result is handed back when the
        // activity finishes.
        setResult(RESULT_OK, resultIntent)
        super.finish()
    }

    /**
     * Function set the chayns call result data for send back after activity is closed
     * @param chaynsCallResultData data
     */
    fun setChaynsCallResultData(chaynsCallResultData: CloseInternalURLCall.CloseInternalURLCallData?) {
        this.chaynsCallResultData = chaynsCallResultData
    }

    /**
     * Copies the content behind newUri into the file at newPath
     * @param newPath, filepath of the new file
     * @param newUri, uri of the content to copy
     * @return Returns the filepath of the copy or null if the transfer failed.
     */
    private fun getBitmap(newPath: String, newUri: Uri?): String? {
        // Despite its name it copies raw bytes and decodes nothing. The file at newPath is created
        // or truncated.
        val newFile = File(newPath)
        try {
            // Inputstream for reading in the data from the old Uri
            // Google gallery and photos content is read through the content resolver, everything else through its URL
            val inputStream: InputStream? = if (newUri.toString().startsWith("content://com.google.android.gallery3d") || newUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                // Google gallery and Photos content URIs are read through the ContentResolver; any
                // other URI string is opened with java.net.URL.
                contentResolver.openInputStream(newUri!!)
            } else {
                URL(newUri.toString()).openStream()
            }

            // 1024 bytes buffersize for the data array.
            val buffer = ByteArray(1024)
            inputStream.use { input ->
                // filestream for writing to the filesystem
                FileOutputStream(newFile).use { out ->
                    var byteCount: Int
                    // Reads in 1024-byte chunks, assigning byteCount inside the loop condition,
                    // until end of stream.
                    while (input!!.read(buffer).also { byteCount = it } != -1) {
                        out.write(buffer, 0, byteCount)
                    }
                }
            }

            // Returns the absolute path of the copy; any exception leads to null.
            return newFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * JvmOverloads generates Java overloads for the default arguments. Each step runs on
     * waitCursorHandler after the view's post, and the first one drops all pending steps of an
     * earlier call, so only the latest call's delays apply.
     */
    @JvmOverloads
    fun showWaitCursor(
        timeout: Long? = null,
        text: String? = null,
        progress: Int? = null,
        progressText: String? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Stored before the view check, so hideWaitCursor can still invoke it when no wait cursor
        // view exists.
        waitCursorOnCancel = onCancel

        val progressNotNull = progress ?: 0
        // Example: showWaitCursor(progress = 100) lets hideWaitCursor skip onCancel, whereas
        // progress 40, or a text-only call stored as 0, makes hide invoke it.
        lastWaitcursorProgressUpdate = progressNotNull

        // Default delay of 5000 ms before the expanded card appears; a value of 0 or less with a
        // text shows it at once.
        val timeoutNotNull = timeout ?: 5000L

        if (!::rlWaitCursor.isInitialized) {
            // View not initialized
            return
        }

        rlWaitCursor.post {
            waitCursorHandler.removeCallbacksAndMessages(null)

            // The long platform animation time is used only for a first call on a hidden cursor
            // with text, no progress and a positive timeout; otherwise the delay is 0.
            val progressAnimTime: Int =
                if (rlWaitCursor.visibility != View.VISIBLE && timeoutNotNull > 0 && progress == null && text != null) {
                    resources.getInteger(android.R.integer.config_longAnimTime)
                } else {
                    0
                }

            // Expanded state: a nearly opaque card (alpha 230 of 255) widened to 255 dp, e.g. 765
            // px at density 3; hideWaitCursor shrinks it back to 105 dp.
            val makeVisible = Runnable {
                val drawable = ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
                drawable?.alpha = 230
                rlWaitCursor.background = drawable
                val layoutParams = rlWaitCursor.layoutParams
                layoutParams.width = (255 * Resources.getSystem().displayMetrics.density).toInt()
                rlWaitCursor.layoutParams = layoutParams

                if (rlWaitCursor.visibility != View.VISIBLE) {
                    rlWaitCursor.visibility = View.VISIBLE
                }    
            }

            val wcText = findViewById<TextView>(R.id.tvWaitCursor)

            // With progress and no text the label is hidden; with neither, the default wait text
            // is shown.
            val setText = Runnable {
                if (text != null) {
                    wcText.text = text
                } else if (progress != null) {
                    wcText.visibility = View.GONE
                    return@Runnable
                } else {
                    wcText.setText(R.string.wait_cursor_text)
                }

                wcText.visibility = View.VISIBLE
            }
            
            // When the text differs, the change is delayed by the timeout if text is null or the
            // timeout is positive, so the default text appears together with the expanded card. An
            // explicit text with timeout 0 or less is applied at once.
            if (text != wcText.text) {
                if (text == null || timeoutNotNull > 0) {
                    waitCursorHandler.postDelayed(setText, timeoutNotNull)
                } else {
                    waitCursorHandler.post(setText)
                }
            }

            val pb = findViewById<ProgressBar>(R.id.pbWaitCursor)
            val tvProgress = findViewById<TextView>(R.id.tvProgress)

            // Cancels any running view animation of the bar before a new value is scheduled.
            pb.animate().cancel()
            val setProgress = Runnable {
                if (pb == null || progress == null) return@Runnable

                if (pb.visibility == View.VISIBLE && progress == pb.progress) {
                    // Same
                    return@Runnable
                }

                // The bar works in tenths, so progress 0 to 100 maps to bar values 0 to 1000.
                // Example: bar at 400 and progress 60 gives progressInt 40 and diff 20, so it
                // animates from 400 to 600 in 200 ms; progress 30 gives diff -10 and jumps
                // straight to 300.
                val progressInt = if (pb.progress > 0) pb.progress / 10 else 0
                val progressDiff = progress - progressInt
                if (progressDiff == 0) {
                    // Same
                    return@Runnable
                } else if (progressDiff < 0 || progress == 0) {
                    // Decreases and resets to 0 are applied without animation.
                    pb.setProgress(progress * 10)
                } else {
                    // Animate
                    val anim = ValueAnimator.ofInt(pb.progress, progress * 10)
                    anim.addUpdateListener { animation -> pb.progress = animation.animatedValue as Int }
                    anim.duration = 200
                    anim.start()
                }
            }

            // progress handling
            tvProgress?.also {
                if (progress != null && progressText != null) {
                    it.text = progressText
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }

            pb?.also {
                if (progress == null) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    waitCursorHandler.postDelayed(setProgress, progressAnimTime.toLong())
                }
            }

            if (progress != null || (text != null && timeoutNotNull <= 0)) {
                // Progress shown or text without timeout
                waitCursorHandler.post(makeVisible)
            } else {
                // With progress, or with text and no delay, the card expands immediately;
                // otherwise it expands only after the timeout, e.g. 5000 ms for a plain call.
                waitCursorHandler.postDelayed(makeVisible, timeoutNotNull)
            }

            // The button calls this call's onCancel directly, apart from the waitCursorOnCancel
            // that hideWaitCursor uses.
            if (onCancel != null) {
                val btnCancel = rlWaitCursor.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener { onCancel() }
                btnCancel.visibility = View.VISIBLE
            }

            // Already visible or in progress mode: no fade-in. Otherwise the compact state appears
            // at once as a faint card (alpha 77) fading in, which makeVisible expands later.
            if (rlWaitCursor.visibility == View.VISIBLE || progress != null) {
                return@post
            }

            val fadeInAnimation = AnimationUtils.loadAnimation(SlitteApp.appContext, android.R.anim.fade_in)
            val drawable = ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
            drawable?.alpha = 77
            rlWaitCursor.background = drawable
            rlWaitCursor.animation = fadeInAnimation
            rlWaitCursor.visibility = View.VISIBLE
        }
    }

    /**
     * Invokes the stored onCancel unless the last shown progress was 100, then fades the view out
     * after disappearTimeout, 200 ms by default.
     */
    fun hideWaitCursor(disappearTimeout: Long? = null) {
        if (lastWaitcursorProgressUpdate != 100) {
            // Called too early, so call onCancel
            waitCursorOnCancel?.invoke()
            waitCursorOnCancel = null
        }

        val timeout = disappearTimeout ?: 200L

        if (!::rlWaitCursor.isInitialized) {
            // View not initialized
            return
        }

        // Drops pending showWaitCursor steps, so a cursor whose timeout has not passed never
        // expands or changes its text before it fades out.
        waitCursorHandler.removeCallbacksAndMessages(null)

        waitCursorHandler.postDelayed({
            // Checked when the delay ends, so a cursor that is no longer visible by then is left
            // alone.
            if (rlWaitCursor.visibility != View.VISIBLE) return@postDelayed

            rlWaitCursor.post {
                val fadeOutAnimation = AnimationUtils.loadAnimation(SlitteApp.appContext, android.R.anim.fade_out)
                fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    // After the fade, the view goes back to its compact state: width set to 105
                    // dp, alpha 77, default text hidden and progress 0. The next showWaitCursor
                    // starts from there.
                    override fun onAnimationEnd(animation: Animation) {
                        val drawable = ContextCompat.getDrawable(this@BaseFragmentActivity, R.drawable.waitcursor_card_view)
                        drawable?.alpha = 77
                        rlWaitCursor.background = drawable

                        val layoutParams = rlWaitCursor.layoutParams
                        layoutParams.width = (105 * Resources.getSystem().displayMetrics.density).toInt()

                        // reset
                        val tvWaitCursor = findViewById<TextView>(R.id.tvWaitCursor)
                        tvWaitCursor.text = resources.getString(R.string.wait_cursor_text)
                        tvWaitCursor.visibility = View.GONE

                        val pbWaitCursor = findViewById<ProgressBar>(R.id.pbWaitCursor)
                        pbWaitCursor.visibility = View.GONE
                        pbWaitCursor.progress = 0
                        findViewById<TextView>(R.id.tvProgress).visibility = View.GONE

                        rlWaitCursor.visibility = View.GONE
                    }
                })
                rlWaitCursor.startAnimation(fadeOutAnimation)
            }
        }, timeout)
    }

    /**
     * Returns null when the current layout has no customViewContainer.
     */
    fun getHTML5VideoContainer(): FrameLayout? {
        return findViewById(R.id.customViewContainer)
    }
}
