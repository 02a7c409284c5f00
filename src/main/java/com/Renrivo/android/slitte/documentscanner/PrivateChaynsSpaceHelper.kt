package com.Renrivo.android.slitte.documentscanner

import android.util.Base64
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 * This file contains a helper-class for scanner activities to forward scanned documents to a private
 * chayns-space-drive.
 * */
class PrivateChaynsSpaceHelper {
	companion object {
		// <editor-fold desc="Private class members">
		private const val CHAYNS_SPACE_API_URL = "https://api.chayns-static.space/js/private-chayns-space-bridge/latest.min.js"
		private const val CHAYNS_SPACE_CALLBACK_NAME = "window.uploadDocumentToPrivateChaynsSpace"
		private const val INJECT_CHAYNS_SPACE_FUNCTION_NAME = "injectChaynsSpaceUploadScript"
		private const val JS_PROGRESS_VARIABLE_NAME = "window.documentUploadProgress"
		private val TAG = PrivateChaynsSpaceHelper::class.java.name
		private val INJECT_CHAYNS_SPACE_FUNCTION =
			"""
            const $INJECT_CHAYNS_SPACE_FUNCTION_NAME = async () => {
                if (!window.chaynsSpaceAPIReady) {
                    window.chaynsSpaceAPIReady = new Promise(((resolve, reject) => {       
                        var script = document.createElement('script');
                        script.setAttribute('type', 'text/javascript');
                        document.body.appendChild(script);
                        script.onload = () => {
                            resolve(!!$CHAYNS_SPACE_CALLBACK_NAME)
                            window.codesAPIReady = null
                        }
                        script.onerror = () => {
                            resolve(false)
                            window.chaynsSpaceAPIReady = null
                        }
                        script.src = "$CHAYNS_SPACE_API_URL"
                    }))
                }
                return window.chaynsSpaceAPIReady
            }
            """.trimIndent()
		internal val UPLOAD_TO_CHAYNS_SPACE_FUNCTION =
			"""
            (async () => {
                $JS_PROGRESS_VARIABLE_NAME = 0
                
                // Ready our injection function for the chayns space upload script.
                $INJECT_CHAYNS_SPACE_FUNCTION
                
                // If the script isn't loaded -> Load it.
                // If the script couldn't get loaded -> Abort.
                if (!$CHAYNS_SPACE_CALLBACK_NAME && !(await $INJECT_CHAYNS_SPACE_FUNCTION_NAME()))
                    return;
                    
                // Both our scripts have to be ready at this point. Do the work.
                await $CHAYNS_SPACE_CALLBACK_NAME(
                    '%s',  // token
                    '%s',  // files
                    %s,  // receiver
                    (file) => {
                        $JS_PROGRESS_VARIABLE_NAME = file.progress
                    }, // callback
                    [{
                        'key': 'sourceApp',
                        'value': 'chaynsApp-Android'
                    }] // metadata
                )
            })();
        """.trimIndent()
		// </editor-fold>

		// <editor-fold desc="Public class logic">
		/**
		 * Periodically retrieves the current upload progress from the given {@param webview} and updates
		 * a wait-cursor with the progress-value on the provided {@param activity}.
		 *
		 * If the progress doesn't change for a given duration, the function will return false to mark the
		 * upload as failed. If the progress reaches 100%, the function will return without losing the wait-
		 * cursor instantly, still waiting for uploads which can't be tracked in the browser.
		 *
		 * @return True if the progress left the trackable range (e.g. reached 100%), false if the upload timed out.
		 * */
		internal suspend fun showUploadProgress(activity: BaseFragmentActivity, webView: IChaynsWebView): Boolean {
			val uploadTimedOutOrFailed = suspendCoroutine<Boolean> { onFinish ->
				CoroutineScope(Dispatchers.Main).launch {
					val UPDATE_TIMEOUT_SECONDS = 20
					var lastProgressValue = 0
					var ticksUntilUpdate = UPDATE_TIMEOUT_SECONDS * 10

					// This mechanism requires the upload-function to report working progress-callbacks. Abort, the
					// upload is probably in a standard-uploader, already instantly finished.
					if (lastProgressValue !in 0..99) {  // Range is inclusive.
						onFinish.resume(true)
						return@launch
					}
					delay(100)

					while (true) {
						val uploadProgress = suspendCoroutine<Int> { continuation ->
							webView.evaluateJavascript("(() => $JS_PROGRESS_VARIABLE_NAME)();") { progress ->
								try {
									continuation.resume(progress.toInt())
								} catch (e: NumberFormatException) {
									continuation.resume(-1)
								}
							}
						}

						// Detect a timeout. This timeout doesn't include loading the chayns-space JS-Api.
						if (ticksUntilUpdate <= 0) {
							onFinish.resume(false)
							return@launch
						}
						if (lastProgressValue != uploadProgress) {
							lastProgressValue = uploadProgress
							ticksUntilUpdate = UPDATE_TIMEOUT_SECONDS * 10
							activity.showWaitCursor(null, null, uploadProgress, null, null)
						} else {
							ticksUntilUpdate--
						}

						// At this point we can't monitor the upload for success. The preset value mustn't
						// be determined by a javascript-callback but just encoding the local state in javascript.
						if (lastProgressValue !in 0..99)
							break

						// Recurse monitoring the progress.
						delay(100)
					}

					// At this point the progress has reached, what could result in a 100% complete
					// state. Without proper progress-callbacks from chayns-space we can't validate the
					// success of upload.
					onFinish.resume(true)
				}
			}

			// We waited 100ms above without knowing the acutal value. Wait to be sure, that the upload
			// finished before dismissing.
			delay(200)
			activity.hideWaitCursor()

			return uploadTimedOutOrFailed
		}

		/**
		 * Generates the JS-Payload for uploading the given {@param document}-file to the chayns-space and returns a
		 * boolean describing whether the upload was successful.
		 * */
		suspend fun forwardDocument(document: File, activity: BaseFragmentActivity, webView: IChaynsWebView, showUploadProgress: Boolean = false, path: List<String>? = null): Boolean {
			if (!document.exists()) {
				Log.w(TAG, "Invalid URI passed to forwardDocument.", LogData().add("uri", document.toURI()))
				return false
			}

			// Prepare the given data.
			val jsCallbackPayload = withContext(Dispatchers.IO) {
				val documentData = Base64.encodeToString(document.readBytes(), Base64.NO_WRAP)
				val receiver = PrivateChaynsSpaceReceiver(
					LoginManager.getInstance().currentPersonId,
					path
				)
				UPLOAD_TO_CHAYNS_SPACE_FUNCTION.format(
					LoginManager.getInstance().currentToken,
					documentData,
					Gson().toJson(receiver).replace("\"", "'")  // Make sure, the json isn't formatted with " as this would break the format.
				)
			}

			// Forward the given document.
			return withContext(Dispatchers.Main) {
				webView.evaluateJavascript(jsCallbackPayload, null)

				// Show the progress to the user.
				if (showUploadProgress) {
					return@withContext showUploadProgress(activity, webView)
				}
				true
			}
		}
		// </editor-fold>
	}

	// <editor-fold desc="Internal data-representation">
	data class PrivateChaynsSpaceReceiver(
		val personId: String?,
		val path: List<String>?
	)
	// </editor-fold>
}
