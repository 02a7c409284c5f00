package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import android.net.Uri

/** Where a gallery page's media comes from and whether it is an image or a video (shown with [placeholder] as thumbnail). */
class MediaLoader(val uri: Uri, val isImage: Boolean, val placeholder: Int = 0)
