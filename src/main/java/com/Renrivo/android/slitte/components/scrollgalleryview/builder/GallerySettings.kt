package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import androidx.fragment.app.FragmentManager

/** How a ScrollGalleryView shows its media: the fragment manager of its pages, thumbnail size (px), pinch zoom. */
class GallerySettings private constructor(val fragmentManager: FragmentManager, val thumbnailSize: Int, val isZoomEnabled: Boolean) {

    class Builder internal constructor(private val fragmentManager: FragmentManager) {
        private var thumbnailSize = 100
        private var zoom = false
        fun thumbnailSize(size: Int) = apply { thumbnailSize = size }
        fun enableZoom(enable: Boolean) = apply { zoom = enable }
        fun build() = GallerySettings(fragmentManager, thumbnailSize, zoom)
    }

    companion object {
        @JvmStatic
        fun from(fragmentManager: FragmentManager) = Builder(fragmentManager)
    }
}
