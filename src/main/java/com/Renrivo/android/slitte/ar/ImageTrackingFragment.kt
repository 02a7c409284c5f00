/*
 * Recognises reference images in the AR camera feed and places a downloaded GLB model on each
 * matching image. The companion object downloads files, packs their paths and the rotation and
 * scale into arguments, and adds the fragment to the back stack; onViewCreated reads those
 * arguments back. Each scene frame runs onUpdateFrame: every tenth frame it scans the camera image
 * for a QR code, and on every frame it checks tracked images against scanningModel. A scanned URL
 * is looked up over HTTP, and its models are downloaded and added to the image database, which is
 * reloaded into the running session.
 */
package com.Renrivo.android.slitte.ar

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.qrscanner.ChaynsCode
import com.Renrivo.android.slitte.qrscanner.HttpCallback
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout
import com.google.ar.core.Anchor
import com.google.ar.core.AugmentedImage
import com.google.ar.core.AugmentedImageDatabase
import com.google.ar.core.Config
import com.google.ar.core.Frame
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.ImageInsufficientQualityException
import com.google.ar.core.exceptions.NotYetAvailableException
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.assets.RenderableSource
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.TransformableNode
import com.google.gson.Gson
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

private val TAG = "ImageTrackingFragment"

/**
 * onUpdateFrame scans for a QR code when frameCounter reaches this value, then resets the counter
 * to 0, so frames 10, 20, 30 and so on are scanned.
 */
private const val QR_SCANNING_FRAME_INTERVAL = 10
private const val INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT"
private const val GLB_EXTENSION = ".glb"

class ImageTrackingFragment : ArFragment() {

    /**
     * Job of the QR analysis launched last; onUpdateFrame joins it before starting another, so
     * scans never overlap.
     */
    private var qrCodeDone: Job? = null
    var downloadDone: Job? = null

    private var augmentedImageDatabase: AugmentedImageDatabase? = null

    private var rotation: Int = 0
    /**
     * Filled from the "modelPaths" argument in onViewCreated; models holds only the file names
     * taken from these paths.
     */
    private var modelPaths: List<String>? = arrayListOf()
    private var referenceImagePaths: List<String>? = arrayListOf()
    private var scale: Int = 1

    /**
     * File names of the known models; downloadNewModel appends to this list, and other classes can
     * read it but not replace it.
     */
    var models: MutableList<String>? = arrayListOf()
        private set
    /**
     * File names of reference images in the cache directory; setupAugmentedImagesDB loads each one
     * into the image database under its name without the extension.
     */
    private var referenceImages: MutableList<String>? = arrayListOf()

    /**
     * Only a non-null URL from a scanned code reaches setScanResult; codes without a URL are
     * ignored here.
     */
    private val barcodeScannerCallback = Callback<String?> { rawValue ->
        if (rawValue != null) {
            setScanResult(rawValue)
        }
    }
    /**
     * One client is shared by every lookup, so checkCode's cancelAll aborts any lookup still in
     * flight on it.
     */
    private val mChaynsCodeClient = OkHttpClient()
    /**
     * Name of the last model placed by runARCore; while it equals scanningModel, the same image is
     * not given another model on later frames.
     */
    private var addedModel: String = ""
    private var frameCounter: Int? = 0
    /**
     * Raw value of the last handled code, used to tell a new code from a rescan of the same one.
     */
    private var lastQRCode: String = ""

    /**
     * runARCore compares tracked image names against this value, and the name also selects the
     * model file <name>.glb in the cache directory.
     */
    var scanningModel = ""

    /**
     * ARCore calls this to get the session config; LATEST_CAMERA_IMAGE lets a session update
     * return at once with the newest camera image instead of waiting for a new one.
     */
    override fun getSessionConfiguration(session: Session): Config {
        val config = Config(session)
        config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
        if (config.focusMode == Config.FocusMode.FIXED) {
            config.focusMode = Config.FocusMode.AUTO
        }

        // The session is configured and attached to the scene view before the image database is
        // built, because AugmentedImageDatabase needs the session.
        session.configure(config)
        arSceneView.setupSession(session)
        // The returned config carries the image database only when every reference image loaded;
        // on failure it is returned without one.
        if (setupAugmentedImagesDB(config, session)) {
            Log.d(TAG, "Success")
        } else {
            Log.e(TAG, "Failure setting up db")
        }

        return config
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Sets the fullscreen flag whether focus was gained or lost.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onStart() {
        super.onStart()
        // Collapses the sliding QR scanner panel and turns off its touch handling, so it cannot be
        // dragged over the AR view while this fragment runs.
        val slidingPanel = SlitteActivity.instance?.slidingQRScannerLayout
        if ((slidingPanel?.panelState ?: null) != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
        slidingPanel?.setTouchEnabled(false)
    }

    @Throws(InterruptedException::class)
    fun prepareArCore(result: List<OpenARViewCall.Model>) {
        // runBlocking returns only after the launched download and image registration finish, so
        // the caller's thread waits for the whole download.
        runBlocking { downloadDone = launch { downloadNewModel(result) } }
    }

    fun getModelPaths(): List<String>? {
        // requireArguments throws if the fragment was created without the bundle built in
        // addARCore.
        return requireArguments().getStringArray("modelPaths")?.toList()
    }

    fun getReferenceImagePaths(): List<String>? {
        return requireArguments().getStringArray("referenceImagePaths")?.toList()
    }

    fun getRotation(): Int {
        // getInt gives 0 when the key is missing, so a missing rotation means no turn.
        return requireArguments().getInt("rotation")
    }

    fun getScale(): Int {
        return requireArguments().getInt("scale")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        modelPaths = getModelPaths()
        referenceImagePaths = getReferenceImagePaths()
        rotation = getRotation()
        // A missing scale also reads as 0 and is replaced by 10 below; placeObject multiplies by
        // 0.01, so 10 gives a model scale of 0.1.
        scale = getScale()

        if (scale == 0) {
            scale = 10
        }
        modelPaths?.forEach { models?.add(it.toUri().getFileName()) }
        referenceImagePaths?.forEach { referenceImages?.add(it.toUri().getFileName()) }

        // Plane discovery and plane rendering are turned off because models are anchored to
        // recognised images, not to detected planes.
        planeDiscoveryController.hide()
        planeDiscoveryController.setInstructionView(null)
        arSceneView.planeRenderer.isEnabled = false
        val scene = arSceneView.scene
        // Called once per scene frame; this drives both QR scanning and image matching.
        scene.addOnUpdateListener {
            onUpdateFrame()
        }
    }

    private fun setScanResult(rawResult: String) {
        Log.d(TAG, "SetScanResult", LogData().add("rawResult", rawResult))
        // A different code from the one before detaches every placed anchor first; the first code
        // scanned, or a rescan of the same code, keeps the scene as it is.
        if (lastQRCode != rawResult && lastQRCode.isNotEmpty()) {
            removeModels()
        }
        lastQRCode = rawResult
        val bundle = Bundle()
        bundle.putString(INTENT_QR_CODE_RESULT, rawResult)

        // Take the part after the last '/' as the code id
        val chaynsCodeId: String = rawResult.substring(rawResult.lastIndexOf("/") + 1)
        val resultIntent = Intent()
        resultIntent.putExtras(bundle)
        checkCode(chaynsCodeId, object : HttpCallback {
            override fun onResponse(response: Response) {
                try {
                    val chaynsCodeResponse = ChaynsCode()
                    chaynsCodeResponse.responseCode = response.code
                    // Only a 200 reply with a body is parsed; other codes are dropped without a
                    // log entry.
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body?.string()?.trim()
                        val chaynsCodeObject = Gson().fromJson(
                            responseString,
                            ChaynsCode::class.java
                        )

                        val unityModel = chaynsCodeObject.unityModel
                        // The unityModel field is itself a JSON string and is parsed a second time
                        // to get the model list.
                        val models = Gson().fromJson(unityModel, OpenARViewCall::class.java).models

                        if (models != null) {
                            prepareArCore(models)
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Unhandled error while processing code response $e")
                } finally {
                    // Closing in finally frees the response both on success and when parsing
                    // throws.
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Error sending the calling code ${e}")
            }
        })
    }

    /**
     * Downloads the files for the given models, then adds the first model and first reference
     * image to the lists and registers the image so ARCore can track it.
     */
    suspend fun downloadNewModel(
        newModel: List<OpenARViewCall.Model>
    ) {
        val modelFile = SlitteActivity.instance?.let {
            ArDownloadHelper.getModels(it, newModel)
        }
        val imageFile = SlitteActivity.instance?.let {
            ArDownloadHelper.getReferenceImages(it, newModel)
        }

        models?.add(modelFile?.get(0)?.name!!)
        val imageName = imageFile?.get(0)?.name
        referenceImages?.add(imageName!!)

        // The image is read back from the cache directory by file name, so ArDownloadHelper's
        // reference image must be stored there under that name.
        val uri = "${SlitteApp.appContext?.cacheDir?.absolutePath}/$imageName".toUri()

        val bitmap = loadAugmentedImage(uri)

        registeredImage(ArDownloadHelper.removeFileExtension(imageName), bitmap)
    }

    private fun checkCode(code: String, cb: HttpCallback) {
        // Cancelling first means that quick rescans leave only the newest lookup able to answer.
        mChaynsCodeClient.dispatcher.cancelAll()
        val fullUrl = "https://webapi.renrivo.com/ChaynsCodeAdministration/v1.0/ChaynsCode/$code"
        val call: Call = mChaynsCodeClient.newCall(
            Request.Builder()
                .url(fullUrl)
                .header("User-Agent", SlitteApp.userAgent)
                .header("Authorization", "Bearer " + LoginManager.instance.webToken)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("Keep-Alive", "timeout=10")
                .build()
        )
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                cb.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                cb.onResponse(response)
            }
        })
    }

    /**
     * runBlocking waits for both launched jobs, so the frame update returns only after the QR scan
     * and image matching for this frame are done.
     */
    private fun onUpdateFrame() = runBlocking {
        frameCounter = frameCounter?.plus(1)

        // Scan for a QR code only every tenth frame
        if (frameCounter == QR_SCANNING_FRAME_INTERVAL) {
            frameCounter = 0

            // Waits for the previous analysis before launching a new one, so analyses never
            // overlap.
            if (qrCodeDone?.isActive == true) {
                qrCodeDone!!.join()
            }

            qrCodeDone = launch { runQRCodeAnalyze() }
        }

        // Image matching runs on every frame, unlike QR scanning.
        launch { runARCore(scanningModel) }
    }

    /**
     * acquireCameraImage throws NotYetAvailableException when no camera image is ready yet; that
     * frame is then skipped.
     */
    fun runQRCodeAnalyze() {
        val frame: Frame? = arSceneView.arFrame
        if (frame == null) {
            return
        }
        try {
            analyze(frame)
        } catch (e: NotYetAvailableException) {
            e.printStackTrace()
        }
    }

    private fun analyze(frame: Frame) {
        val image = frame.acquireCameraImage()
        // The rotation passed to ML Kit is 0, so the image is scanned as the camera delivers it.
        val cloudImage = InputImage.fromMediaImage(image, 0)

        val scanner = BarcodeScanning.getClient()
        scanner.process(cloudImage)
            .addOnSuccessListener {
                Log.d(TAG, "addOnSuccessListener!")

                if (it.isEmpty()) {
                    Log.d(TAG, "No QR Code found")
                } else if (it.size > 1) {
                    Log.v(TAG, "Detecting QR Code with more than one model")
                } else {
                    val url = it[0]?.url?.url
                    Log.d(TAG, "Detecting QR Code: $url")
                    barcodeScannerCallback.callback(url)
                }
            }
            .addOnFailureListener {
                Log.d(TAG, "addOnFailureListener!: $it")
            }
            .addOnCompleteListener {
                // Close the camera image and the scanner once scanning is done
                image.close()
                // The camera image and scanner are closed in the complete listener, which runs
                // after success or failure, because processing finishes after analyze returns.
                scanner.close()
            }
    }

    /**
     * Registers the image to the database
     * @param imageName Name of the augmented image to register to
     * @param image The augmented image as Bitmap
     */
    private fun registeredImage(imageName: String?, image: Bitmap?) {
        // Writes the whole database, including the new image, to db.imgdb in the app's external
        // files directory, then loads it into the live session.
        var fileStream: FileOutputStream? = null
        try {
            fileStream = FileOutputStream(
                File("${SlitteApp.appContext?.getExternalFilesDir(null)}/db.imgdb")
            )
            try {
                augmentedImageDatabase?.addImage(imageName, image)
                augmentedImageDatabase?.serialize(fileStream)
                fileStream.close()

                // Reference of the ArFragment session object
                val session = arSceneView.session
                if (session != null) {
                    val config = session.config
                    // Reconfiguring the running session is what makes ARCore start looking for the
                    // image just added.
                    config.augmentedImageDatabase = augmentedImageDatabase!!
                    session.configure(config)
                }

                Log.d(TAG, "Image registered")
            } catch (e: ImageInsufficientQualityException) {
                e.printStackTrace()
            } catch (e: NotYetAvailableException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                fileStream?.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Places a model for each image ARCore is tracking this frame whose name equals result. The
     * image name must match the model's base name, since the file loaded is <result>.glb in the
     * cache directory.
     */
    fun runARCore(result: String?) {
        val frame: Frame? = arSceneView?.arFrame
        if (frame == null) {
            return
        }

        val updatedAugmentedImage = frame.getUpdatedTrackables(AugmentedImage::class.java)

        for (augmentedImage in updatedAugmentedImage) {
            if (augmentedImage.trackingState == TrackingState.TRACKING) {
                if (result != null && augmentedImage.name == result) {
                    if (addedModel != result) {
                        addedModel = result

                        placeObject(
                            this,
                            augmentedImage.createAnchor(augmentedImage.centerPose),
                            "${SlitteApp.appContext?.cacheDir?.absolutePath}/$result$GLB_EXTENSION"
                        )
                    }
                }
            }
        }
    }

    private fun removeModels() {
        // Iterates over a copy of the scene's children, so the list is not walked directly while
        // anchors are detached.
        val children = ArrayList(arSceneView.scene.children)
        for (node in children) {
            if (node is AnchorNode) {
                if (node.anchor != null) {
                    node.anchor!!.detach()
                }
            }
        }
        Log.d(TAG, "Tracking: Remove last model")
    }

    /**
     * Builds a new database from the cached reference images. If any bitmap fails to load, it
     * returns false at once and the config is left without the database.
     */
    private fun setupAugmentedImagesDB(config: Config, session: Session): Boolean {
        augmentedImageDatabase = AugmentedImageDatabase(session)
        referenceImages?.forEach {
            val uri = "${SlitteApp.appContext?.cacheDir?.absolutePath}/$it".toUri()

            val bitmap = loadAugmentedImage(uri)
            if (bitmap == null) {
                return false
            }

            augmentedImageDatabase?.addImage(ArDownloadHelper.removeFileExtension(it), bitmap)
        }

        config.augmentedImageDatabase = augmentedImageDatabase!!
        return true
    }

    /**
     * Returns null when the file is missing; BitmapFactory.decodeFile also returns null when the
     * file cannot be decoded.
     */
    private fun loadAugmentedImage(referenceImageUri: Uri?): Bitmap? {
        try {
            val path = referenceImageUri?.path!!
            if (File(path).exists()) {
                return BitmapFactory.decodeFile(File(path).path)
            }
        } catch (e: IOException) {
            Log.e(TAG, "Load augumented image failed $e")
        }
        return null
    }

    /**
     * Loads the GLB at uriPath scaled by scale * 0.01 and adds it at the anchor when loading
     * finishes; setRegistryId uses the path as the key, so loading the same path again can reuse
     * the loaded model.
     */
    private fun placeObject(arFragment: ArFragment, anchor: Anchor, uriPath: String) {
        ModelRenderable.builder()
            .setSource(
                activity,
                RenderableSource.builder().setSource(
                    activity,
                    Uri.parse(uriPath),
                    RenderableSource.SourceType.GLB
                )
                    .setScale(scale * 0.01f)
                    .build()
            )
            .setRegistryId(uriPath)
            .build()
            .thenAccept { renderable: ModelRenderable? ->
                addNodeToScene(
                    arFragment,
                    anchor,
                    renderable!!
                )
            }
            .exceptionally { throwable: Throwable ->
                Log.e(TAG, "Place object onResponse Failure: ${throwable.message}")
                // Returning null ends the failed future, after the failure has been logged.
                null
            }
    }

    private fun addNodeToScene(arFragment: ArFragment?, anchor: Anchor, render: Renderable) {
        val anchorNode = AnchorNode(anchor)
        val node = TransformableNode(arFragment?.transformationSystem)
        node.renderable = render
        node.setParent(anchorNode)
        // Sceneform's axisAngle takes degrees, so a rotation of 90 turns the model a quarter turn
        // about the vertical Y axis.
        node.localRotation = Quaternion.axisAngle(Vector3(0f, 1f, 0f), rotation.toFloat())

        arFragment?.arSceneView?.scene?.addChild(anchorNode)
        // Selecting the node makes it the target of the fragment's transform gestures.
        node.select()
    }

    companion object {
        const val FRAGMENT_TAG = "-12"

        private fun addFragment(
            activity: BaseFragmentActivity,
            containerViewId: Int,
            fragment: Fragment?
        ) {
            // addToBackStack(null) lets the back button remove the AR fragment again.
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction
                .add(
                    containerViewId,
                    fragment!!,
                    FRAGMENT_TAG
                )
                .addToBackStack(null)
                .commit()
        }

        /**
         * Bundle keys here must match those read by getModelPaths, getReferenceImagePaths,
         * getRotation and getScale.
         */
        fun addARCore(
            activity: BaseFragmentActivity,
            modelsUriPaths: Array<String>,
            referenceImageUriPaths: Array<String>,
            positionValue: OpenARViewCall.ImageTracking
        ) {
            SlitteActivity.instance?.selectFirstTapp()

            val fragment = ImageTrackingFragment()
            val bundle = Bundle()
            bundle.putStringArray("modelPaths", modelsUriPaths)
            bundle.putStringArray("referenceImagePaths", referenceImageUriPaths)
            bundle.putInt("rotation", positionValue.rotation)
            bundle.putInt("scale", positionValue.scale)
            fragment.arguments = bundle
            addFragment(
                activity,
                R.id.rlPanelContainer,
                fragment
            )
        }

        fun launch(
            activity: BaseFragmentActivity,
            models: List<OpenARViewCall.Model>,
            positionType: Int,
            positionValue: OpenARViewCall.PositionValue,
            useDebug: Boolean,
            gestureSettings: OpenARViewCall.GestureSettings
        ) {
            // Downloads run in a coroutine on the main thread's dispatcher; a null file list
            // becomes an empty array, and positionValue must be an ImageTracking, or the cast
            // throws.
            CoroutineScope(Dispatchers.Main).launch {
                val modelFiles = ArDownloadHelper.getModels(activity, models)
                val referenceImageFiles = ArDownloadHelper.getReferenceImages(activity, models)
                addARCore(
                    activity,
                    modelFiles?.map { it.absolutePath }?.toTypedArray() ?: emptyArray(),
                    referenceImageFiles?.map { it.absolutePath }?.toTypedArray() ?: emptyArray(),
                    positionValue as OpenARViewCall.ImageTracking
                )
            }
        }
    }
}
