package com.Renrivo.android.slitte.components.scrollgalleryview

import com.Renrivo.android.slitte.components.scrollgalleryview.loader.MediaLoader

/** One page of a ScrollGalleryView. */
class MediaInfo(val loader: MediaLoader?)
