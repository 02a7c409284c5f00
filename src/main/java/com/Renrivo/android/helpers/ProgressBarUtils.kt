/*
 * Replaces a progress bar's indeterminate spinner with an animated PNG loaded from the app's
 * assets.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ProgressBar

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

fun loadWaitCursor(context: Context, progressBar: ProgressBar) {
    val streamLoader = AssetStreamLoader(context, "chayns_logo_blue.png")
    val drawable = APNGDrawable(streamLoader)
    // SRC_ATOP keeps each frame's alpha but paints every visible pixel white, so only the shape
    // remains.
    drawable.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    progressBar.indeterminateDrawable = drawable
}
