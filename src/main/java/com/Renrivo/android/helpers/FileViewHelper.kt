/*
 * Downloads remote files or decodes base64 data urls for an Activity, saves them to the public
 * Downloads folder, and then opens, shares or announces them. downloadFile builds a progress
 * dialog and asks for storage permission unless the file stays local, then hands off to
 * startDownload. Data urls are decoded straight into a cache temp file by decodeAndSaveBase64,
 * while other urls go through a DownloadTask whose progress updates go to the dialog views. On
 * success, copyFileToDownloads copies the temp file through MediaStore on Q and later, or into the
 * Downloads directory on older releases, and showDownloadInfo slides in a banner. The dialog
 * fields are set only by downloadFile, so progress from getDownloadTask reaches the screen only
 * after downloadFile has run; viewFile and shareFile hand files to other apps through the
 * packageName + ".provider" FileProvider.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.IconTextView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.extensions.isBase64Url
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.icons.IconManager
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.PdfActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.manager.PermissionManager
import com.renrivo.javaLogger.Log

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.UUID

class FileViewHelper(
  private val activity: Activity,
  private val downloadInfoContainer: ViewGroup? = null
) {
  /**
   * Shared progress UI, replaced on every downloadFile call and null before the first one, so the
   * ?. calls in download callbacks do nothing until then.
   */
  private var progressDialog: AlertDialog? = null
  private var vProgressBar: ProgressBar? = null
  private var tvPercentage: TextView? = null
  private var tvProgress: TextView? = null

  /**
   * Application context of the activity, used for toasts, package manager queries and FileProvider
   * uris.
   */
  private val context: Context get() = activity.applicationContext

  /**
   * Downloads the file from the given url and copies it to the downloads folder of the device
   * @param url
   * @param fileName Specifies the name of the file when saved in the downloads folder
   * @param local True if the file should stay in the local app directory
   * @param callback
   */
  @JvmOverloads
  fun downloadFile(
    url: String,
    fileName: String,
    mimeType: String? = null,
    local: Boolean = false,
    callback: Callback<String?>? = null
  ) {
    val inflater = LayoutInflater.from(activity)
    val builder = AlertDialog.Builder(activity)
    builder.setCancelable(false)

    // Inflated without a parent because the AlertDialog supplies the window that hosts it.
    val view: View = inflater.inflate(R.layout.layout_progress_dialog, null)
    vProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    tvPercentage = view.findViewById<TextView>(R.id.tvPercentage)
    tvProgress = view.findViewById<TextView>(R.id.tvProgress)

    builder.setView(view)
    progressDialog = builder.create()

    // A local download stays in the app cache, so it needs no storage permission.
    if (local) {
      startDownload(url, fileName, mimeType, local, callback)
    } else {
      activity.requestStoragePermission { granted: Boolean ->
        if (granted) {
          startDownload(url, fileName, mimeType, local, callback)
        } else {
          // When permission is denied, nothing is downloaded and the callback gets null.
          callback?.callback(null)
        }
      }
    }
  }

  /**
   * Copies the base64 data url into a temporary file and returns its uri
   * @param url Base64 data url
   * @return
   */
  fun cacheBase64Image(url: String): String? {
    val targetFile: File
    try {
      targetFile = File.createTempFile(
        UUID.randomUUID().toString(),
        null,
        activity.externalCacheDir
      )
    } catch (e: IOException) {
      e.printStackTrace()
      return null
    }

    if (url.isBase64Url()) {
      if (decodeAndSaveBase64(url, targetFile)) {
        return Uri.fromFile(targetFile).toString()
      }
    }
    return null
  }

  /**
   * @param url
   * @param fileName Specifies the name of the file when saved in the downloads folder
   * @param local True if the file should stay in the local app directory
   * @param callback
   */
  private fun startDownload(
    url: String,
    fileName: String,
    mimeType: String? = null,
    local: Boolean = false,
    callback: Callback<String?>? = null
  ) {
    // A random UUID name keeps concurrent downloads in cacheDir from writing to the same file.
    val tmpFileName = UUID.randomUUID().toString()
    // The non-null assertion throws if the application context has not been set yet.
    val context: Context = SlitteApp.appContext!!
    val tmpFile = File(context.cacheDir, tmpFileName)
    // If createNewFile fails, the error is only printed and the flow goes on to the decode or
    // download step.
    if (!tmpFile.exists()) {
      try {
        tmpFile.createNewFile()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }

    // Download the file to the temp file (included for decoding b64)
    if (url.isBase64Url()) {
      val saved = decodeAndSaveBase64(url, tmpFile)
      var success = saved
      // Success needs both the decode and, for non-local saves, a non-null uri from the copy.
      if (success && !local) {
        success = copyFileToDownloads(context, tmpFile, fileName, mimeType) != null
      }

      if (success) {
        if (callback != null) {
          callback.callback(tmpFile.toURI().toString())
        }

        // The banner changes views, so it is posted to the UI thread.
        activity.runOnUiThread { showDownloadInfo(tmpFile, fileName, mimeType) }
      } else {
        if (callback != null) {
          callback.callback(null)
        }
      }
    } else {
      // The dialog is shown only for network downloads and is dismissed first in onPostDownload.
      progressDialog?.show()
      val fileDownloader = getDownloadTask()
      fileDownloader.onPostDownload = Callback { error: String? ->
        progressDialog?.dismiss()

        // A non-null error string means the download failed, and null means it succeeded.
        if (error != null) {
          Toast.makeText(
            this.context,
            activity.getString(R.string.fileViewer_download_error),
            Toast.LENGTH_LONG
          ).show()

          if (callback != null) {
            callback.callback(null)
          }
        } else {
          val downloadedUri = if (local) Uri.fromFile(tmpFile) else copyFileToDownloads(
            context,
            tmpFile,
            fileName,
            mimeType
          )
          if (downloadedUri == null) {
            Toast.makeText(
              this.context,
              activity.getString(R.string.fileViewer_download_error),
              Toast.LENGTH_LONG
            ).show()

            if (callback != null) {
              callback.callback(null)
            }
          } else {
            if (callback != null) {
              callback.callback(downloadedUri.toString())
            }

            showDownloadInfo(tmpFile, fileName, mimeType)
          }
        }
      }
      // onPostDownload is assigned before the download starts, so the handler is already in place
      // when the task finishes.
      fileDownloader.startDownload(url, tmpFile.absolutePath)
    }
  }

  /**
   * Downloads the file from the given url and opens it with the default app
   * @param url
   * @param fileName
   */
  @JvmOverloads
  fun downloadAndOpenFile(url: String, fileName: String, mimeType: String? = null) {
    // Nothing happens without storage permission, and every early return below also ends the call
    // silently.
    PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.STORAGE) { hasStoragePermission ->
      if (hasStoragePermission) {
        var extension: String?
        val tmpFile: File
        try {
          // The lookahead splits only at the last dot, so "report.v2.pdf" gives ["report.v2",
          // "pdf"] and "notes" gives ["notes"].
          var fileParts = fileName.split(Regex("\\.(?=[^.]+$)")).toTypedArray()
          // A name without an extension borrows one from the mime type, for example "image/png"
          // gives "png".
          if (fileParts.size == 1 && mimeType != null) {
            extension = MimeTypeMap.getSingleton()
              .getExtensionFromMimeType(mimeType)
            if (extension == null) {
              return@checkPermission
            }
            fileParts = arrayOf(fileParts[0], extension)
          }
          // Any other shape aborts, for example "notes" with a null mime type stays at one part.
          if (fileParts.size != 2) {
            return@checkPermission
          }
          // The extension becomes the temp file's suffix, so getMimeType can later resolve the
          // type from the file name.
          tmpFile = File.createTempFile(
            UUID.randomUUID().toString(),
            ".${fileParts[1]}",
            activity.externalCacheDir
          )
        } catch (e: Exception) {
          e.printStackTrace()
          return@checkPermission
        }

        // Download the file to the temp file (included for decoding b64)
        if (url.isBase64Url()) {
          // The file is opened only after both the decode and the copy to Downloads succeed, and
          // the cache copy is the one shown.
          var success = decodeAndSaveBase64(url, tmpFile)
          if (success) {
            val context: Context = SlitteApp.appContext!!
            success = copyFileToDownloads(context, tmpFile, fileName, mimeType) != null
          }
          if (success) {
            viewFile(tmpFile, mimeType, fileName)
            // deleteOnExit removes the temp file only when the process's VM exits normally.
            tmpFile.deleteOnExit()
          }
        } else {
          val fileDownloader = getDownloadTask()
          val finalMimeType = mimeType
          fileDownloader.onPostDownload = Callback { error: String? ->
            progressDialog?.dismiss()
            if (error != null) {
              Toast.makeText(
                this.context,
                activity.getString(R.string.fileViewer_download_error),
                Toast.LENGTH_LONG
              ).show()
            } else {
              val context: Context = SlitteApp.appContext!!
              val downloadedUri = copyFileToDownloads(
                context,
                tmpFile,
                fileName,
                finalMimeType
              )
              if (downloadedUri == null) {
                Toast.makeText(
                  this.context,
                  activity.getString(R.string.fileViewer_download_error),
                  Toast.LENGTH_LONG
                ).show()
              } else {
                viewFile(tmpFile, finalMimeType, fileName)
                tmpFile.deleteOnExit()
              }
            }
          }
          fileDownloader.startDownload(url, tmpFile.absolutePath)
        }
      }
    }
  }

  /**
   * Opens the file with the default app
   * @param file
   * @param fallbackMimeType Used if the mimetype could not be resolved
   */
  @JvmOverloads
  fun viewFile(file: File?, fallbackMimeType: String? = null, fileName: String?) {
    // A null file is ignored. PDFs open in PdfActivity, images on API 23 and below open in
    // ImageSliderActivity, and everything else goes to an external viewer.
    if (file == null) {
      return
    }

    val mimeType = getMimeType(file, fallbackMimeType)

    if (mimeType == "application/pdf") {
      val pdfIntent = Intent(activity, PdfActivity::class.java)
      pdfIntent.putExtra("INTENT_FILE_URL", file.toURI().toString())
      // An empty or null display name falls back to the file's own name.
      pdfIntent.putExtra("INTENT_FILE_NAME", if (fileName.isNullOrEmpty()) file.name else fileName)
      activity.startActivity(pdfIntent)
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && mimeType != null && mimeType.startsWith(
        "image/"
      )
    ) {
      // The slider gets a single image, so startIndex is 0.
      val images = ArrayList<SliderImage?>()
      images.add(
        SliderImage(
          getExportedFileUri(file).toString(),
          null,
          fileName,
          null
        )
      )
      val intent = Intent(this.context, ImageSliderActivity::class.java)
      intent.putParcelableArrayListExtra("images", images)
      intent.putExtra("startIndex", 0)
      activity.startActivity(intent)
    } else {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.setDataAndType(getExportedFileUri(file), mimeType)
      // The read grant lets the receiving app open the content uri from the FileProvider.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

      val activities = this.context.packageManager.queryIntentActivities(intent, 0)
      // If no app handles ACTION_VIEW for this uri and type, the intent is switched to
      // ACTION_SEND.
      if (activities.size == 0) {
        // The ACTION_VIEW has no result, we will try to use the ACTION_SEND
        intent.action = Intent.ACTION_SEND
      }

      // Errors when starting the activity, such as when no app matches, are only logged.
      try {
        activity.startActivity(intent)
      } catch (e: Exception) {
        e.printStackTrace()
        Log.e("FileViewHelper", e, "Failed to view file")
      }
    }
  }

  /**
   * Shares the file using a chooser
   * @param file
   * @param fallbackMimeType Used if the mimetype could not be resolved
   */
  @JvmOverloads
  fun shareFile(file: File?, fallbackMimeType: String? = null) {
    // A null file is ignored. Otherwise the file is sent through a chooser after read and write
    // uri grants are given to every matching app.
    if (file == null) {
      return
    }

    val intent = Intent(Intent.ACTION_SEND)
    intent.setType(getMimeType(file, fallbackMimeType))
    intent.putExtra(
      Intent.EXTRA_STREAM,
      getExportedFileUri(file)
    )

    val shareIntent = Intent.createChooser(intent, null)

    val resInfoList =
      this.context.packageManager.queryIntentActivities(
        shareIntent,
        PackageManager.MATCH_DEFAULT_ONLY
      )

    // Each package that resolves the chooser gets explicit read and write grants on the content
    // uri.
    for (resolveInfo in resInfoList) {
      val packageName = resolveInfo.activityInfo.packageName
      this.context.grantUriPermission(
        packageName,
        getExportedFileUri(file),
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
      )
    }

    // NEW_TASK is needed because the chooser is started from the application context rather than
    // from an activity.
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    this.context.startActivity(shareIntent)
  }

  /**
   * Shows a view in the download info container (a new will be added if not yet existing)
   * and slides it in from the bottom.
   * After 5 seconds the info will be slided out automatically...
   * @param downloadDestination
   * @param fileName
   */
  private fun showDownloadInfo(
    downloadDestination: File,
    fileName: String,
    mimeType: String? = null
  ) {
    // Without a container, the destination is only logged.
    if (this.downloadInfoContainer != null) {
      var bottomDownloadInfo =
        this.downloadInfoContainer.findViewById<View>(R.id.bottom_download_info)

      // Add the new bottom download info if not existing
      if (bottomDownloadInfo == null) {
        bottomDownloadInfo = activity.layoutInflater.inflate(
          R.layout.smartclient_bottom_download_info,
          this.downloadInfoContainer,
          false
        )
        this.downloadInfoContainer.addView(bottomDownloadInfo)
      }

      // Get the views of the download info and prepare...
      val tvFileName =
        bottomDownloadInfo!!.findViewById<TextView>(R.id.bottom_download_info_fileName)
      val btnOpenFile =
        bottomDownloadInfo.findViewById<View>(R.id.bottom_download_info_open)

      val btnCancelView =
        bottomDownloadInfo.findViewById<View>(R.id.bottom_download_info_dismiss)
      val btnCancel = btnCancelView as IconTextView
      btnCancel.setText(IconManager.getINSTANCE().getFontAwesomeIcon("ts-wrong"))

      // The banner's parent is the scene root for the slide transitions below.
      val rootView =
        bottomDownloadInfo.parent as ViewGroup
      val transition: Transition =
        Slide(Gravity.BOTTOM)
      transition.setDuration(500)
      transition.addTarget(bottomDownloadInfo)

      tvFileName.setText(fileName)
      // Open shows the downloaded temp file and then slides the banner out.
      btnOpenFile.setOnClickListener { unused: View? ->
        viewFile(
          downloadDestination,
          mimeType,
          fileName
        )
        TransitionManager.beginDelayedTransition(rootView, transition)
        bottomDownloadInfo.setVisibility(View.GONE)
      }
      btnCancel.setOnClickListener { unused: View? ->
        TransitionManager.beginDelayedTransition(rootView, transition)
        bottomDownloadInfo.setVisibility(View.GONE)
      }

      // Each call posts its own 5000 ms hide, whether or not a button was pressed.
      Handler(Looper.getMainLooper()).postDelayed({
        TransitionManager.beginDelayedTransition(
          rootView,
          transition
        )
        bottomDownloadInfo.setVisibility(View.GONE)
      }, 5000)
      // The transition starts before the visibility change, so the banner slides in from the
      // bottom.
      TransitionManager.beginDelayedTransition(rootView, transition)
      bottomDownloadInfo.setVisibility(View.VISIBLE)
    } else {
      Log.d("showDownloadInfo", "Dest: " + downloadDestination.toURI())
    }
  }

  /**
   * Decodes the passed base64 url and saves it to the file
   * @param base64String Formats: [data:...,base64]...[?...]
   * @param downloadDestination
   * @return
   */
  private fun decodeAndSaveBase64(
    base64String: String,
    downloadDestination: File
  ): Boolean {
    try {
      // The lazy regex removes everything through the first comma, so "data:image/png;base64,QUJD"
      // becomes "QUJD".
      val data = if (base64String.isNotBlank()
      ) base64String.replaceFirst("^(data:.+?,)".toRegex(), "") else base64String
      // getBase64Data then cuts off any query part starting at '?'.
      val pureBase64Data = getBase64Data(data)
      val pureBase64Encoded = pureBase64Data.toByteArray(StandardCharsets.UTF_8)
      // Input that is not valid base64 throws IllegalArgumentException, which the catch below
      // handles.
      val base64Decoded = Base64.decode(pureBase64Encoded, Base64.NO_WRAP)
      // use closes the stream even if the write throws.
      FileOutputStream(downloadDestination.absolutePath).use { os ->
        os.write(base64Decoded)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Toast.makeText(
        this.activity,
        (activity.getString(R.string.fileViewer_download_error) + e.message),
        Toast.LENGTH_LONG
      ).show()
      // Any failure shows a toast with the exception message and returns false.
      return false
    }
    return true
  }

  /**
   * Gets the mime type from the given file (by using its name)
   * @param file
   * @param fallbackMimeType Used if the mimetype could not be resolved
   * @return
   */
  private fun getMimeType(file: File, fallbackMimeType: String? = null): String? {
    // Lookup order: extension map, then the content resolver on the file uri, then the fallback;
    // for example "a.pdf" resolves to "application/pdf".
    val extension = MimeTypeMap.getFileExtensionFromUrl(file.name)
    var type: String? = null
    if (extension != null) {
      type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    if (type == null) {
      type = this.context.contentResolver.getType(Uri.fromFile(file))
    }
    return type ?: fallbackMimeType
  }

  private fun getExportedFileUri(file: File): Uri {
    // FileProvider throws IllegalArgumentException when the file lies outside the provider's
    // configured paths.
    return FileProvider.getUriForFile(
      this.context,
      this.context.packageName + ".provider",
      file
    )
  }

  /**
   * Copies the file to the downloads folder of the device
   * @param downloadedFile
   * @param fileName Desired file name
   * @param mimeType
   * @return
   */
  private fun copyFileToDownloads(
    context: Context,
    downloadedFile: File,
    fileName: String,
    mimeType: String?
  ): Uri? {
    val resolver = context.contentResolver
    try {
      val downloadsUri: Uri?
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues()
        values
          .put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        if (!mimeType.isNullOrEmpty()) {
          values
            .put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        }
        downloadsUri = resolver
          .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
      } else {
        @Suppress("DEPRECATION")
        val downloadsDir =
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val targetFile = File(downloadsDir, fileName)
        // The canonical path check returns null for names that leave the Downloads folder, such as
        // "../x".
        if (!targetFile.canonicalPath.startsWith(downloadsDir.canonicalPath + File.separator)) {
          return null
        }
        downloadsUri = FileProvider.getUriForFile(
          context, context.packageName + ".provider",
          targetFile
        )
      }

      if (downloadsUri != null) {
        // openOutputStream may return null, hence the safe calls on os; the bytes are copied in
        // 1024-byte chunks.
        resolver.openOutputStream(downloadsUri).use { os ->
          val buff = ByteArray(1024)

          BufferedInputStream(FileInputStream(downloadedFile.absoluteFile)).use { `is` ->
          var read: Int
          while ((`is`.read(buff, 0, buff.size).also { read = it }) != -1) {
            os?.write(buff, 0, read)
          }
          os?.flush()
          }
        }
        return downloadsUri
      } else {
        return null
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Log.e("FileViewHelper", e, "copyFileToDownloads")
      return null
    }
  }

  /**
   * Keeps the text after the last comma, then cuts everything from the first '?', so "QUJD?v=2"
   * gives "QUJD".
   */
  private fun getBase64Data(base64String: String): String {
    var base64String = base64String
    var startIdx = base64String.lastIndexOf(",")
    if (startIdx != -1) {
      base64String = base64String.substring(startIdx + 1, base64String.length - 1)
    }

    startIdx = base64String.indexOf("?")
    if (startIdx != -1) {
      base64String = base64String.substring(0, startIdx)
    }

    return base64String
  }

  /**
   * Each download gets a fresh task whose pre-download hook does nothing.
   */
  private fun getDownloadTask(): DownloadTask {
    val task = DownloadTask(this.context)
    task.onPreDownload = Callback<Any?> { }
    task.onUpdateDownload = Callback<Int> { value: Int? ->
      Handler(Looper.getMainLooper()).post {
        vProgressBar?.setIndeterminate(false)
        vProgressBar?.setMax(100)
        // The non-null assertion throws if the task reports a null progress value.
        if (vProgressBar != null) {
          vProgressBar!!.setProgress(value!!)
        }

        tvPercentage?.text = "$value%"
        tvProgress?.text = "$value/${vProgressBar?.max}"
      }
    }
    return task
  }
}
