/*
 * Extension on ShareExtensionManager that re-encodes the file held in the ref as JPEG, shrunk to
 * fit maxImageServiceFileSize, and writes the resulting file back into that same ref for the
 * caller.
 */
package com.Renrivo.android.slitte.manager

import android.graphics.Bitmap
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.size
import java.io.File
import kotlin.jvm.internal.Ref

/*
    Will compress the image for ImageService import.
 */
suspend fun ShareExtensionManager.compressForImageService(
    compressedImageFile: Ref.ObjectRef<File>,
) {
    compressedImageFile.element = Compressor.compress(activity, compressedImageFile.element) {
        format(Bitmap.CompressFormat.JPEG)
        size(maxImageServiceFileSize.toLong())
    }
}
