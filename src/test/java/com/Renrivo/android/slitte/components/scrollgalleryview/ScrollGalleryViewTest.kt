/*
 * Puts a ScrollGalleryView with two images and a video into an AppCompat host. It checks that the
 * thumbnail strip has one thumbnail for each item, that tapping a thumbnail selects that item, and
 * that removing an item also removes its thumbnail.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.GallerySettings
import com.Renrivo.android.slitte.components.scrollgalleryview.loader.PicassoDSL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrollGalleryViewTest {
    class Host : AppCompatActivity() {
        /**
         * The AppCompat theme is set before super.onCreate, because AppCompat needs its theme in
         * place before the host creates any views.
         */
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun thumbnailsSelectAndFollowTheMedia() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val view = ScrollGalleryView(activity)
        activity.setContentView(view)
        // The settings receive the host's supportFragmentManager and a thumbnail size of 50.
        // build() fills the gallery with the three items.
        ScrollGalleryView.from(view)
            .settings(GallerySettings.from(activity.supportFragmentManager).thumbnailSize(50).build())
            .add(listOf(PicassoDSL.image("file:///a.jpeg"), PicassoDSL.image("file:///b.jpeg"), PicassoDSL.video("file:///c.mp4", 0)))
            .build()
        // The thumbnail strip is the gallery's second child: a HorizontalScrollView whose first
        // child is the LinearLayout holding the thumbnails.
        val thumbnails = (view.getChildAt(1) as HorizontalScrollView).getChildAt(0) as LinearLayout
        assertEquals(3, thumbnails.childCount)
        thumbnails.getChildAt(2).performClick()
        // Tapping the third thumbnail makes item index 2 the current item.
        assertEquals(2, view.currentItem)
        view.removeMedia(0)
        // Removing item 0 takes its thumbnail away too, which leaves 2.
        assertEquals(2, thumbnails.childCount)
    }
}
