/*
 * Shows the media paths passed in the intent's string-list extra as a scrollable gallery. Names
 * ending in ".jpeg" become images; everything else becomes a video loaded from a file URI. Delete
 * and share look up the current gallery index in both `mediaList` and `mediaInfoList`, so the two
 * lists must stay aligned item for item. With an empty list the gallery view is never built, and
 * both actions check for that first.
 */
package com.Renrivo.android.slitte.ar

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile

import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.IconDrawable
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo
import com.Renrivo.android.slitte.components.scrollgalleryview.ScrollGalleryView
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.GallerySettings
import com.Renrivo.android.slitte.components.scrollgalleryview.loader.PicassoDSL
import com.renrivo.javaLogger.Log

import java.io.File

class GalleryActivity: AppCompatActivity() {
    companion object {
        const val INTENT_MEDIA_KEY = "media"
        private val TAG = GalleryActivity::class.java.name
    }

    /**
     * Null when the intent has no extra under `INTENT_MEDIA_KEY`.
     */
    private var mediaList: ArrayList<String>? = null
    private lateinit var mediaInfoList: ArrayList<MediaInfo>
    private lateinit var galleryView: ScrollGalleryView
    private lateinit var fileViewHelper: FileViewHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ar_gallery)

        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        fileViewHelper = FileViewHelper(this)

        mediaList = intent.getStringArrayListExtra(INTENT_MEDIA_KEY)

        mediaInfoList = ArrayList<MediaInfo>().also { list ->
            mediaList?.mapTo(list) { uri ->
                if (uri.endsWith(".jpeg", true)) {
                    PicassoDSL.image(uri)
                } else {
                    PicassoDSL.video(getExportedFile(uri), R.drawable.placeholder_video)
                }
            }
        }

        // Returns before `galleryView` is assigned, which is why `getCurrentFile` and
        // `deleteCurrentMediaFile` test `isInitialized`.
        if (mediaInfoList.size == 0) return

        galleryView = ScrollGalleryView
                .from(findViewById(R.id.scroll_gallery_view))
                .settings(
                        GallerySettings.from(supportFragmentManager)
                                .thumbnailSize(200)
                                .enableZoom(true)
                                .build()
                )
                .add(mediaInfoList)
                .build()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ar_gallery, menu)

        // Both action icons are drawn from font icon names, tinted white and sized for the action
        // bar.
        menu.findItem(R.id.deleteMedia).icon = IconDrawable(this, FAIconManager
                .getInstance(this)
                .getFAIcon("fa-trash"))
                .colorRes(R.color.white)
                .actionBarSize()


        menu.findItem(R.id.shareMedia).icon = IconDrawable(this, FAIconManager
                .getInstance(this)
                .getFAIcon("fa-share-alt"))
                .colorRes(R.color.white)
                .actionBarSize()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.deleteMedia -> {
                deleteCurrentMediaFile()
                true
            }
            R.id.shareMedia -> {
                shareCurrentMediaFile()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    private fun getExportedFile(uriString: String): String {
        var result = uriString
        if (!uriString.startsWith("file")) {
            result = Uri.fromFile(File(uriString)).toString()
        }
        return result
    }

    private fun getCurrentFile(): File? {
        if (!::galleryView.isInitialized) return null
        // The current gallery index is used directly as the `mediaList` index. `toFile` accepts
        // only URIs with the "file" scheme.
        return mediaList?.get(galleryView.currentItem)?.let {
            Uri.parse(it).toFile()
        }
    }

    private fun deleteCurrentMediaFile() {
        if (!::galleryView.isInitialized) return
        getCurrentFile()?.run {
            if (exists()) {
                try {
                    // If `delete` returns false, nothing is removed from the lists. An exception
                    // is logged and falls through, so that item is still dropped. A missing file
                    // is dropped too.
                    if (!delete()) return
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w(TAG, e, "Unable to delete media file!")
                }
            }
        }

        // Keep the path list aligned with the gallery items
        mediaList?.let {
            if (galleryView.currentItem < it.size) it.removeAt(galleryView.currentItem)
        }
        // Removed at the same index as the path list, and before the view, so all three stay
        // aligned.
        mediaInfoList.removeAt(galleryView.currentItem)

        if (mediaInfoList.size == 0) {
            finish() // Is there anything left to show?
        } else {
            galleryView.removeMedia(galleryView.currentItem)
        }
    }

    private fun shareCurrentMediaFile() {
        getCurrentFile()?.run {
            // Type comes from the loader. A null loader or a non-image loader yields "video/mp4".
            val type = if (mediaInfoList[galleryView.currentItem].loader?.isImage == true) {
                "image/jpeg"
            } else {
                "video/mp4"
            }

            fileViewHelper.shareFile(this, type)
        }
    }
}
