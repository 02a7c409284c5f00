/*
 * Builds the gallery through from(view).settings(...).add(...).build(). build stores the settings,
 * creates the pager adapter on the view's lifecycle, and then adds the media. The media list
 * drives both the pages and the thumbnail row, and both share the same indexes, so every change
 * must keep them in step. Video pages get a listener that hides the thumbnail row while their
 * controls show.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.GallerySettings
import com.bumptech.glide.Glide

/**
 * A swipeable gallery of images and videos with a row of thumbnails below; tapping a thumbnail shows its page.
 * The thumbnails hide while a video's controls are shown.
 */
class ScrollGalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnVideoClickListener {
        fun onControlsVisible()
        fun onControlsHidden()
    }

    private val pager = ViewPager2(context)
    private val thumbnails = LinearLayout(context)
    private val thumbnailScroll = HorizontalScrollView(context)
    private val media = ArrayList<MediaInfo>()
    private lateinit var settings: GallerySettings
    private var adapter: FragmentStateAdapter? = null

    private val videoClickListener = object : OnVideoClickListener {
        override fun onControlsVisible() { thumbnailScroll.visibility = View.GONE }
        override fun onControlsHidden() { thumbnailScroll.visibility = View.VISIBLE }
    }

    init {
        orientation = VERTICAL
        // A height of 0 with weight 1 lets the pager take all the space the thumbnails leave.
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        thumbnailScroll.addView(thumbnails)
        addView(thumbnailScroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The page shown. */
    val currentItem: Int get() = pager.currentItem

    fun removeMedia(position: Int) {
        // An out-of-range position is ignored.
        if (position !in media.indices) return
        media.removeAt(position)
        // The thumbnail row is kept parallel to the media list.
        thumbnails.removeViewAt(position)
        adapter?.notifyItemRemoved(position)
    }

    private fun addMedia(list: List<MediaInfo>) {
        for (info in list) {
            media.add(info)
            val thumb = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            // The index is looked up at click time, so it stays correct after removals.
            thumb.setOnClickListener { pager.currentItem = thumbnails.indexOfChild(it) }
            thumbnails.addView(thumb, LayoutParams(settings.thumbnailSize, settings.thumbnailSize))
            // Images load their thumbnail through Glide and videos show the loader's placeholder;
            // media without a loader gets a blank thumbnail.
            info.loader?.let { loader ->
                if (loader.isImage) Glide.with(thumb).load(loader.uri).into(thumb) else thumb.setImageResource(loader.placeholder)
            }
        }
        // The adapter is null only if media is added before createAdapter; build avoids this by
        // creating the adapter first.
        adapter?.notifyDataSetChanged()
    }

    private fun createAdapter() {
        // The view's context must be a LifecycleOwner; otherwise this cast throws.
        val owner = context as LifecycleOwner
        adapter = object : FragmentStateAdapter(settings.fragmentManager, owner.lifecycle) {
            override fun getItemCount() = media.size
            // Ids come from each entry's identity hash, so a removed entry's fragment is discarded
            // rather than reused for the entry that moves into its position.
            override fun getItemId(position: Int) = System.identityHashCode(media[position]).toLong()
            override fun containsItem(itemId: Long) = media.any { System.identityHashCode(it).toLong() == itemId }
            override fun createFragment(position: Int): Fragment {
                val info = media[position]
                // Only an explicit non-image becomes a video page. A missing loader gives an image
                // page with a null URI.
                return if (info.loader?.isImage == false) {
                    VideoFragment().apply {
                        setMediaInfo(info)
                        setVideoClickListener(videoClickListener)
                    }
                } else {
                    ImageFragment().apply {
                        arguments = Bundle().apply {
                            putString(ImageFragment.URI, info.loader?.uri?.toString())
                            putBoolean(ImageFragment.ZOOM, settings.isZoomEnabled)
                        }
                    }
                }
            }
        }
        pager.adapter = adapter
    }

    /** An image page, zoomable by pinching when the gallery allows it. */
    class ImageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            arguments?.getString(URI)?.let { Glide.with(this).load(it).into(image) }
            if (arguments?.getBoolean(ZOOM) == true) {
                val detector = ScaleGestureDetector(inflater.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(d: ScaleGestureDetector): Boolean {
                        // The scale is clamped to the range 1 to 5. For example, 2.0 × 1.5 gives
                        // 3.0, while 4.0 × 1.5 gives 6.0, which is clamped to 5.0.
                        val scale = (image.scaleX * d.scaleFactor).coerceIn(1f, 5f)
                        image.scaleX = scale
                        image.scaleY = scale
                        return true
                    }
                })
                // The detector sees every event, but the touch is consumed only while zoomed, so
                // the pager can still swipe at scale 1.
                image.setOnTouchListener { _, e -> detector.onTouchEvent(e); image.scaleX > 1f }
            }
            return image
        }

        companion object {
            const val URI = "uri"
            const val ZOOM = "zoom"
        }
    }

    class Builder internal constructor(private val view: ScrollGalleryView) {
        private var settings: GallerySettings? = null
        private val media = ArrayList<MediaInfo>()
        fun settings(settings: GallerySettings) = apply { this.settings = settings }
        fun add(list: List<MediaInfo>) = apply { media.addAll(list) }
        fun build(): ScrollGalleryView {
            // Building without settings throws.
            view.settings = settings ?: throw IllegalStateException("GallerySettings missing")
            // The adapter must exist before media is added so that the data-change notice reaches
            // it.
            view.createAdapter()
            view.addMedia(media)
            return view
        }
    }

    companion object {
        /**
         * Lets Java callers write ScrollGalleryView.from(view).
         */
        @JvmStatic
        fun from(view: ScrollGalleryView) = Builder(view)
    }
}
