/*
 * Helpers for the AR screens: timestamp-based output file names, a PixelCopy screenshot of an
 * ArSceneView saved as JPEG, video thumbnails, ARCore Pose to Sceneform vector and quaternion
 * conversion, and appending to a LiveData list. The screenshot path goes from `screenshot` to
 * `imageFile` to `filename`. The bitmap is written and the callback fires on the thread of the
 * Handler the caller passes in.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.PixelCopy
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.google.ar.core.Pose
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun filename(): String {
    // Names have one-second resolution, so two captures in the same second produce the same name.
    // `imageFile` handles that collision.
    return SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN).format(Date())
}

fun cacheFileNamed(context: Context, fileName: String): File {
    return File(context.cacheDir, fileName)
}

/**
 * Tries the base name first, then the suffixes `_1`, `_2`, and so on until no file exists. Each
 * try calls `filename()` again, so the timestamp part can change between tries.
 */
fun imageFile(context: Context, extension: String): File{
    var file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename() + extension)
    var i = 1
    while (file.exists()) {
        file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename() + "_$i" + extension)
        i++
    }
    return file
}

/**
 * Does no existence check. A file already present under the same name is returned as is.
 */
fun videoFile(context: Context, extension: String): File {
    return File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), filename() + extension)
}

/**
 * Returns the first node in the scene hierarchy whose type is T, or null. The function must be
 * reified because the `is T` check runs at runtime.
 */
inline fun <reified T> ArSceneView.findNode(): T? {
    return this.scene.findInHierarchy { node -> node is T } as T?
}


fun ArSceneView.screenshot(captureThread: Handler, onCreatedCallback: (File) -> Unit) {
    // The bitmap matches the view's current size. RGB_565 stores no alpha channel.
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565)

    PixelCopy.request(this, bitmap, { copyResult ->
        if (copyResult == PixelCopy.SUCCESS) {
            val file = imageFile(this.context, ".jpeg")

            // `use` closes the stream even if compress throws. JPEG quality is 100.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            onCreatedCallback(file)
        } else {
            Toast.makeText(this.context, "Screenshot failed!", Toast.LENGTH_SHORT).show()
        }
    }, captureThread)
}

/**
 * The retriever is released in `finally`, including when `setDataSource` throws. The result may be
 * null.
 */
fun getThumbnail(context: Context, uri: Uri): Bitmap? {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    try {
        mediaMetadataRetriever.setDataSource(context, uri)
        return mediaMetadataRetriever.frameAtTime
    } finally {
        mediaMetadataRetriever.release()
    }
}

fun getThumbnail(context: Context, uri: Uri, size: Int): Bitmap? {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    try {
        mediaMetadataRetriever.setDataSource(context, uri)
        // The size is passed as both the target width and the target height, so the caller gets
        // one bound for both sides.
        return mediaMetadataRetriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, size, size)
    } finally {
        mediaMetadataRetriever.release()
    }
}

fun Pose.translation(): Vector3 {
    return Vector3(this.tx(), this.ty(), this.tz())
}

fun Pose.rotation(): Quaternion {
    return Quaternion(this.qx(), this.qy(), this.qz(), this.qw())
}

fun Uri.getFileName(): String{
    val uriString: String = this.toString()
    return uriString.substring(uriString.lastIndexOf('/') + 1, uriString.length)
}

/**
 * An existing list is mutated in place and the same instance is posted again. A new list is
 * created only when the value is null. Because it uses `postValue`, observers see the change later
 * on the main thread.
 */
fun <T> MutableLiveData<ArrayList<T>>.add(element: T) {
    val list: ArrayList<T> = this.value ?: ArrayList<T>()
    list.add(element)
    postValue(list)
}
