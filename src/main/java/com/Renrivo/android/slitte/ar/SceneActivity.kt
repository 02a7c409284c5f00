/*
 * Hosts an AR scene that places a model, loaded from the URI in the launching intent, on a tapped
 * surface, and lets the user capture screenshots and videos, upload them and return the resulting
 * URLs to the caller. Scene touches go to Coordinator, which calls back into onArTap,
 * onNodeSelected and onNodeFocused. Captures run on a background HandlerThread and are handed to
 * model.addMedia; the model's media LiveData then drives the save button and the gallery preview.
 * Uploading moves from a size dialog to a progress dialog, then either to a retry dialog or to
 * finishing with RESULT_OK and the uploaded URL list.
 */
package com.Renrivo.android.slitte.ar

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.transition.Fade
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.IconTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.Renrivo.android.icons.IconManager
import com.Renrivo.android.slitte.R
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.renrivo.javaLogger.Log
import java.io.File
import kotlin.math.roundToInt

class SceneActivity : ArActivity() {

    companion object {
        private val TAG = SceneActivity::class.java.name

        /**
         * The contract launches this activity with ACTION_VIEW and the model URI as data, which
         * initWithIntent picks up.
         */
        fun createLaunchContract() = object : ActivityResultContract<Uri, ARActivityResult>() {
            override fun createIntent(context: Context, input: Uri): Intent {
                val intent = Intent(context, SceneActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.data = input
                return intent
            }

            override fun parseResult(resultCode: Int, intent: Intent?): ARActivityResult {
                // Both fields are null when no intent comes back; forwardUploadResult only puts
                // "urls", so in that case code reads as the default 0.
                return ARActivityResult(intent?.getIntExtra("code", 0), intent?.getStringArrayListExtra("urls"))
            }
        }
    }

    /**
     * A separate background looper for screenshots, video export and thumbnail decoding, so this
     * work stays off the main thread; the thread starts inline and its looper is quit in
     * onDestroy.
     */
    private val mediaHandler = Handler(HandlerThread("mediaProcessing").apply { start() }.looper)

    /**
     * Lazy, so the coordinator is built on first use, when initAr registers the touch listener; it
     * receives the tap, selection and focus handlers as function references.
     */
    private val coordinator: Coordinator by lazy { Coordinator(this, ::onArTap, ::onNodeSelected, ::onNodeFocused) }
    private val settings: Settings by lazy { Settings.instance(this) }
    /**
     * Scoped through viewModels, so media, selection and upload state outlive configuration
     * changes of this activity.
     */
    internal val model by viewModels<SceneViewModel>()

    /**
     * Assigned in initCaptureButton during onCreate; onDestroy calls stop on it and relies on
     * onCreate having reached that point.
     */
    private lateinit var videoRecorder: VideoRecorder

    override val arSceneView by lazy { findViewById<ArSceneView>(R.id.arSceneView) }
    private val tvExitAr by lazy { findViewById<IconTextView>(R.id.tvExitAr) }
    private val tvSaveAr by lazy { findViewById<IconTextView>(R.id.tvSaveAr) }
    private val vIOSCameraButton by lazy { findViewById<IOSCameraButton>(R.id.vIOSCameraButton) }

    /**
     * The pie drawable's level is driven by the download progress callbacks in
     * selectExternalModel.
     */
    private val ivModelProgressbar by lazy {
        findViewById<ImageView>(R.id.ivModelProgressbar)
                .apply { setImageDrawable(PieProgressDrawable().apply { setColor(ContextCompat.getColor(this@SceneActivity, R.color.ar_model_progressbar)) }) }
    }

    private val vHandInstructions by lazy { findViewById<View>(R.id.vHandInstructions) }
    private val tvInstructionError by lazy { findViewById<TextView>(R.id.tvInstructionError) }

    internal val vGalleryPreviewContainer by lazy { findViewById<ViewGroup>(R.id.vGalleryPreviewContainer) }

    /**
     * setContentView must run before any lazy view lookup, and the scene, buttons and recorder are
     * wired before initWithIntent starts loading a model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_scene)

        initAr()
        initSaveBtn()
        initInstructionView()
        initCaptureButton()

        initWithIntent(intent)

        tvExitAr.setOnClickListener { finish() }
        tvExitAr.text = IconManager.getINSTANCE().getFontAwesomeIcon("ts-wrong")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including when GalleryActivity, opened from the
        // preview, closes.
        model.checkMediaExists()
    }

    /**
     * When the activity is reused, a new VIEW intent replaces the external model through the same
     * path as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initWithIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        videoRecorder.stop()
        mediaHandler.looper.quitSafely()
    }

    /**
     * Only ACTION_VIEW intents with non-null data start a model load; any other action or a null
     * intent is ignored.
     */
    private fun initWithIntent(intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_VIEW -> intent.data?.toString()?.let { selectExternalModel(it) }
        }
    }

    private fun initAr(): Settings {
        // Local copy so the lazy delegate is read once for all the setup calls below.
        val arSceneView = arSceneView

        arSceneView.scene.addOnUpdateListener { onArUpdate() }

        // every touch is handed to the coordinator before the scene processes it
        arSceneView.scene.addOnPeekTouchListener { hitTestResult, motionEvent ->
            coordinator.onTouch(hitTestResult, motionEvent)
        }

        settings.sunlight.applyTo(arSceneView)
        settings.shadows.applyTo(arSceneView)
        settings.planes.applyTo(arSceneView)
        settings.selection.applyTo(coordinator.selectionVisualizer)
        settings.reticle.initAndApplyTo(arSceneView)

        return settings
    }

    private fun initInstructionView() {
        val handler = Handler(Looper.getMainLooper())
        val parent = vHandInstructions.parent as ViewGroup

        val transition = Fade().apply { duration = 200 }.addTarget(vHandInstructions)
        settings.reticle.observeVisibility { visible ->
            if (vHandInstructions.tag == visible) {
                return@observeVisibility
            }

            vHandInstructions.tag = visible

            // Cancels a pending delayed show and ends running fades first, so a quick hide-show
            // toggle cannot leave an old show firing after the reticle is visible again.
            handler.removeCallbacksAndMessages(null)
            TransitionManager.endTransitions(parent)
            if (!visible) {
                // When the reticle disappears, the hand hint fades in after 350 ms; when it
                // reappears, the hint is hidden at once without animation.
                handler.postDelayed({
                    TransitionManager.beginDelayedTransition(parent, transition)
                    vHandInstructions.visibility = View.VISIBLE
                }, 350)
            } else {
                vHandInstructions.visibility = View.GONE
            }
        }
    }

    private fun initSaveBtn() {
        tvSaveAr.text = IconManager.getINSTANCE().getFontAwesomeIcon("ts-check")
        tvSaveAr.setOnClickListener { showSizeDialog() }

        // The save button is shown only while at least one media item exists, and visibility is
        // written only when it changes.
        model.media.observe(this) {
            val visibility = if (it.size > 0) View.VISIBLE else View.GONE

            if (tvSaveAr.visibility != visibility) {
                tvSaveAr.visibility = visibility
            }
        }
    }

    private fun initCaptureButton() {
        videoRecorder = VideoRecorder(this, arSceneView, mediaHandler)

        vIOSCameraButton.apply {
            // The screenshot is taken on mediaHandler, and the resulting file is added to the
            // model's media list.
            setScreenshotListener { arSceneView.screenshot(mediaHandler) { model.addMedia(it) } }
            setVideoStartListener {
                // start recording and record
                (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrate(10)
                    }
                }

                videoRecorder.startWithOptimalProfile(vIOSCameraButton.context)
            }
            setVideoEndListener {
                // stop recording and save result to gallery
                videoRecorder.export { model.addMedia(it) }
            }
        }

        vGalleryPreviewContainer.apply {
            setOnClickListener { startGalleryActivity() }
        }

        // A second observer on the same LiveData previews the newest (last) item, treating names
        // ending in .jpeg in any case as images and everything else as video.
        model.media.observe(this) {
            if (it.size > 0) {
                val item = it[it.size - 1]
                val isImage = item.name.endsWith(".jpeg", true)

                addMediaPreview(item, isImage)
            }

            val visibility = if (it.size > 0) View.VISIBLE else View.GONE

            if (vGalleryPreviewContainer.visibility != visibility) {
                vGalleryPreviewContainer.visibility = visibility

                // The border is dropped when the container hides, so the next first preview sets
                // it again through the null check in addMediaPreview.
                if (visibility == View.GONE) {
                    vGalleryPreviewContainer.background = null
                }
            }
        }
    }

    /**
     * Each new preview is stacked as a hidden ImageView above the current child; once its picture
     * is ready it scales in from the centre over 200 ms, and 210 ms later the oldest child is
     * removed.
     */
    private fun addMediaPreview(file: File, image: Boolean) {
        runOnUiThread {
            // Child 0 is the preview currently shown, so a repeated emission for the same file
            // adds nothing.
            val tag = vGalleryPreviewContainer.getChildAt(0)?.tag
            if (tag == file) {
                return@runOnUiThread
            }

            val view = ImageView(this@SceneActivity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                visibility = View.GONE
                this.tag = file
            }

            val animate = Runnable {
                val animation = ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                animation.duration = 200
                animation.fillAfter = true

                vGalleryPreviewContainer.post {
                    view.visibility = View.VISIBLE
                    view.startAnimation(animation)
                }

                vGalleryPreviewContainer.postDelayed({
                    if (vGalleryPreviewContainer.background == null) {
                        vGalleryPreviewContainer.setBackgroundResource(R.drawable.ar_gallerypreview_border)
                    }
                    // Removes one older child per animation; for example, with A shown and B
                    // added, B scales in and A at index 0 is removed, leaving only B.
                    if (vGalleryPreviewContainer.childCount != 1) {
                        vGalleryPreviewContainer.removeViewAt(0)
                    }
                }, 210)
            }

            if (image) {
                // Images load through Picasso straight into the view, and the animation is posted
                // only on success; on error the view stays GONE and a warning is logged.
                Picasso.get().load(file).into(view, object : Callback {
                    override fun onSuccess() {
                        vGalleryPreviewContainer.post(animate)
                    }

                    override fun onError(e: Exception) {
                        Log.w(TAG, e, "Failed to create media preview")
                    }
                })
            } else {
                // Video thumbnails are built on mediaHandler from the FileProvider URI at the
                // preview dimension; the bitmap is set through view.post, and a null thumbnail
                // means no animation.
                mediaHandler.post {
                    getThumbnail(this@SceneActivity, getExportedFileUri(file), resources.getDimension(R.dimen.arGalleryPreviewSize).toInt())?.let { bmp ->
                        view.post { view.setImageBitmap(bmp) }
                        vGalleryPreviewContainer.post(animate)
                    }
                }
            }

            // Added at once at full size (-1 is MATCH_PARENT) while still GONE, so the later
            // animation runs on an attached view.
            vGalleryPreviewContainer.addView(view, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun getExportedFileUri(file: File): Uri {
        // The authority is the package name plus ".provider", and it must match the FileProvider
        // declared in the manifest or getUriForFile throws.
        return FileProvider.getUriForFile(applicationContext, "${applicationContext.packageName}.provider", file)
    }

    private fun startGalleryActivity() {
        Intent(this, GalleryActivity::class.java).also {
            it.action = Intent.ACTION_VIEW
            // The gallery receives the model's media URIs as the "media" string list.
            it.putStringArrayListExtra("media", model.getMediaUris())
            startActivity(it)
        }
    }

    /**
     * Returns the first AnchorNode among the scene's direct children; onArTap reuses it, so
     * repeated taps move one model rather than adding more.
     */
    private fun getAnchorNode() = arSceneView.scene.children.filterIsInstance(AnchorNode::class.java).firstOrNull()
    private fun isAnyNodeRendered() = getAnchorNode() != null

    /**
     * Stores the URI and selects Link before preparing. The first callback resets and shows the
     * pie, the second advances it and hides it at 100, and the third hides it.
     */
    private fun selectExternalModel(uri: String) {
        model.externalModelUri.setValue(uri)
        model.selection.value = Link::class

        Link.prepare(this, uri.toUri(), {
            ivModelProgressbar.drawable.level = 0
            ivModelProgressbar.visibility = View.VISIBLE
        }, { progress ->
            if (progress == 100) {
                ivModelProgressbar.visibility = View.GONE
            } else {
                ivModelProgressbar.drawable.level = progress
                ivModelProgressbar.invalidate()
            }
        }, {
            ivModelProgressbar.visibility = View.GONE
        })
    }

    /**
     * Called on every scene update, so the status text follows the camera's tracking state frame
     * by frame.
     */
    private fun onArUpdate() {
        val frame = arSceneView.arFrame
        val camera = frame?.camera
        onArUpdateStatusText(camera?.trackingState, camera?.trackingFailureReason)
    }

    private fun onArUpdateStatusText(trackingState: TrackingState?, trackingFailureReason: TrackingFailureReason?) {
        // With no frame or camera yet, the text is cleared here, so the null branch below is never
        // reached.
        if (trackingState == null) {
            tvInstructionError.text = ""
            return
        }
        tvInstructionError.setText(when (trackingState) {
            null -> 0
            TrackingState.TRACKING -> R.string.ar_tracking_success
            TrackingState.STOPPED -> R.string.ar_tracking_stopped
            // PAUSED shows the specific failure reason, for example INSUFFICIENT_LIGHT gives the
            // light message; any other reason falls back to the stopped text.
            TrackingState.PAUSED -> when (trackingFailureReason) {
                TrackingFailureReason.INSUFFICIENT_LIGHT -> R.string.ar_tracking_failure_insufficient_light
                TrackingFailureReason.EXCESSIVE_MOTION -> R.string.ar_tracking_failure_excessive_motion
                TrackingFailureReason.INSUFFICIENT_FEATURES -> R.string.ar_tracking_failure_insufficient_features
                TrackingFailureReason.CAMERA_UNAVAILABLE -> R.string.ar_tracking_failure_camera_unavailable
                else -> R.string.ar_tracking_stopped
            }
        })
    }

    /**
     * The tap is checked in this order: a model still preparing gets a toast and preparation
     * restarts from the current intent; a hidden reticle gets a toast; otherwise, while tracking,
     * the existing node is re-anchored or a new Link node is created.
     */
    internal fun onArTap(motionEvent: MotionEvent) {
        if (model.selection.value == Link::class && !Link.isPrepared()) {
            Toast.makeText(this, "Preparing model... be patient!", Toast.LENGTH_SHORT).show()
            initWithIntent(intent)
            return
        }

        if (!settings.reticle.isVisible) {
            Toast.makeText(this, "Reticle not visible! Try moving your phone", Toast.LENGTH_SHORT).show()
            return
        }

        // anchors are only created while the camera is tracking
        val session = arSceneView.session
        // No frame yet means no camera, so the tap is dropped silently.
        val camera = arSceneView.arFrame?.camera ?: return

        if (session != null && camera.trackingState == TrackingState.TRACKING) {
            if (isAnyNodeRendered()) {
                getAnchorNode()?.apply {
                    // The old anchor is detached before the new one is assigned, so ARCore stops
                    // tracking it while the same node moves to the default pose.
                    anchor?.detach()
                    anchor = session.createAnchor(Nodes.defaultPose(arSceneView))
                    return
                }
            }

            // if node is not present, add new anchored Node
            val uri: Uri = (model.externalModelUri.value ?: "").toUri()
            // The new node shares the coordinator and settings, so selection and rendering options
            // apply to it as well.
            val node = Link(this, uri, coordinator, settings)

            node.attach(session.createAnchor(Nodes.defaultPose(arSceneView)), arSceneView.scene, true)
        }
    }

    internal fun onNodeFocused(node: Nodes) {}

    /**
     * Moves the update listener from the previous selection to the new one, so only the selected
     * node reports updates; old defaults to coordinator.selectedNode.
     */
    internal fun onNodeSelected(old: Nodes? = coordinator.selectedNode, nodes: Nodes?) {
        old?.apply { setOnNodeUpdate(null) }
        nodes?.apply { setOnNodeUpdate(this@SceneActivity::onNodeUpdate) }
    }

    internal fun onNodeUpdate(node: Nodes) {}

    /**
     * Counts above 12 give the literal "12", one gives an empty string, and other counts index the
     * numbers array at count-1, for example 3 gives index 2.
     */
    private fun getFileCountString(fileCount: Int) =
            if (fileCount > 12) {
                "12"
            } else if (fileCount == 1) {
                ""
            } else {
                resources.getStringArray(R.array.numbers)[fileCount - 1]
            }

    /**
     * The plural message is built from the item count, its word form and model.mediaSize();
     * confirming starts the upload.
     */
    private fun showSizeDialog() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.ar_upload_title))
                .setMessage(
                        resources.getQuantityString(
                                R.plurals.ar_upload_description,
                                model.mediaCount(),
                                getFileCountString(model.mediaCount()),
                                model.mediaSize()
                        )
                )
                .setPositiveButton(getString(R.string.ar_upload_yes)) { _, _ ->
                    showProgressDialog()
                }.setNegativeButton(getString(R.string.ar_upload_no), null)
                .setCancelable(true).show()
    }

    /**
     * Builds a non-cancelable dialog with a pie progress view; uploadMedia reports progress as
     * uploaded and total counts, and completion as the files and size still remaining.
     */
    private fun showProgressDialog() {
        val view = layoutInflater.inflate(R.layout.ar_upload_dialog, null, false)

        view.findViewById<ImageView>(R.id.ivUploadProgressBar).apply {
            setImageDrawable(PieProgressDrawable().apply { setColor(ContextCompat.getColor(this@SceneActivity, R.color.ar_model_progressbar)) })
        }

        val progressIndicator = view.findViewById<TextView>(R.id.tvProgress)

        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).show()
        val progressTemplate = getString(R.string.ar_upload_progress)

        model.uploadMedia({ uploaded, all ->
            val progress = (uploaded / all * 100).roundToInt()
            // Progress can arrive off the main thread, so view updates are posted with
            // runOnUiThread.
            runOnUiThread {
                view.findViewById<ImageView>(R.id.ivUploadProgressBar).apply { this.drawable.level = progress; this.invalidate() }
                progressIndicator.text = String.format(progressTemplate, uploaded, all, progress)
            }
        }, { remaining, remainingSize ->
            dialog.dismiss()

            // Any file left over leads to the retry dialog; a full upload finishes with the result
            // at once.
            if (remaining != 0) {
                showRetryDialog(remaining, remainingSize)
            } else {
                forwardUploadResult()
            }
        })
    }

    internal fun forwardUploadResult() {
        // Returns RESULT_OK with the "urls" list that the launch contract's parseResult reads.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("urls", model.uploadedMediaList))
        finish()
    }

    /**
     * Non-cancelable. Retrying reopens the whole progress dialog; declining returns the partial
     * results if any file was uploaded, otherwise it only closes the dialog and stays in the
     * scene.
     */
    internal fun showRetryDialog(filesLeft: Int, megabytesLeft: Double) {
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.ar_upload_title))
                .setMessage(
                        resources.getQuantityString(
                                R.plurals.ar_upload_error, filesLeft,
                                getFileCountString(filesLeft), megabytesLeft
                        )
                )
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ar_upload_yes)) { _, _ ->
                    showProgressDialog()
                }
                .setNegativeButton(getString(R.string.ar_upload_no)) { d, _ ->
                    if (model.uploadedMediaList.size > 0) {
                        forwardUploadResult()
                    } else {
                        d.dismiss()
                    }
                }

        // Shown through runOnUiThread because it is reached from the upload completion callback.
        runOnUiThread { dialog.show() }
    }
}
