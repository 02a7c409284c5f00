/*
 * Runs the document scanner screen and carries its result back to the caller as a file. The
 * scanner activity returns the cropped image path in an Intent extra, and a one-off result
 * contract turns that path back into a File. launchWithUpload then sends the file to the private
 * space, a direct export, or both, on the main thread. It shows one error dialog if any of these
 * steps fails.
 */
package com.Renrivo.android.slitte.documentscanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.documentscanner.exceptions.NullCorners
import com.renrivo.documentscanner.presentation.BaseScannerActivity
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DocumentScannerActivity : BaseScannerActivity() {

    /**
     * Only the absolute path is returned, and parseResult rebuilds the File from the same extra
     * key.
     */
    override fun onDocumentAccepted(image: File, bitmap: Bitmap) {
        val intent = Intent()
        intent.putExtra(IMAGE_RESULT_KEY, image.absolutePath)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * NullCorners errors are not logged, and this handler does not close the screen for any error.
     */
    override fun onError(throwable: Throwable) {
        if (throwable !is NullCorners) {
            Log.e(TAG, throwable, "Error during document scan")
        }
    }

    override fun onClose() {
        finish()
    }

    companion object {

        private val TAG = DocumentScannerActivity::class.java.name

        private const val IMAGE_RESULT_KEY = "croppedImagePath"

        private fun createLaunchContract(): ActivityResultContract<Int, File?> {
            return object : ActivityResultContract<Int, File?>() {
                /**
                 * The Int input is ignored, and launchWithResult always passes 0.
                 */
                override fun createIntent(context: Context, input: Int): Intent {
                    return Intent(context, DocumentScannerActivity::class.java)
                }

                /**
                 * The result code is not read, so a result without the extra yields null in the
                 * same way as a cancelled scan.
                 */
                override fun parseResult(resultCode: Int, intent: Intent?): File? {
                    val path = intent?.extras?.getString(IMAGE_RESULT_KEY)
                    return path?.let { File(it) }
                }
            }
        }

        fun launchWithResult(
            activity: AppCompatActivity,
            onResult: (file: File?) -> Unit,
        ) {
            var launcher: ActivityResultLauncher<Int>? = null
            // The launcher is registered when this method runs, under a fixed key. The variable is
            // declared first so that the result callback can reach it and unregister it.
            launcher = activity.activityResultRegistry.register(
                "startDocumentScanner",
                createLaunchContract(),
                { path ->
                    // The launcher is only needed once, so it is released after the result
                    launcher?.unregister()
                    onResult(path)
                }
            )
            launcher.launch(0)
        }

        fun launchWithUpload(
            activity: BaseFragmentActivity,
            webView: IChaynsWebView,
            uploadToPrivateChaynsSpace: Boolean,
            directExport: ScanDocumentCall.DirectExport?,
            callback: Callback<String>?
        ) {
            launchWithResult(activity) { file ->
                if (file == null || !file.exists()) {
                    Log.v(TAG, "No document scanned.")
                    // An empty string tells the callback that nothing was scanned.
                    callback?.callback("")
                    return@launchWithResult
                }

                // Both steps are suspend calls run one after the other, so the export starts only
                // after forwarding to the private space has finished.
                CoroutineScope(Dispatchers.Main).launch {
                    var hasFailed = false
                    if (uploadToPrivateChaynsSpace) {
                        val hasCompleted =
                            PrivateChaynsSpaceHelper.forwardDocument(file, activity, webView, true, listOf("Scans"))

                        hasFailed = !hasCompleted
                    }

                    if (directExport != null) {
                        val hasCompleted = DirectExportHelper
                            .export(activity, file, directExport, callback, true)

                        // A failure from either step is kept, so one dialog covers both steps.
                        hasFailed = !hasCompleted || hasFailed
                    }

                    if (hasFailed) {
                        NativeDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.documentScanner_dialog_uploadError))
                            .addButton(activity.getString(R.string.ok)) {
                                it.dismiss()
                            }
                            .build()
                            .show()
                    }
                }
            }
        }
    }
}
