package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import android.net.Uri
import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo

/** Short forms for the gallery's pages. */
object PicassoDSL {
    @JvmStatic
    fun image(url: String): MediaInfo = MediaInfo(MediaLoader(Uri.parse(url), true))

    @JvmStatic
    fun video(url: String, placeholderRes: Int): MediaInfo = MediaInfo(MediaLoader(Uri.parse(url), false, placeholderRes))
}
