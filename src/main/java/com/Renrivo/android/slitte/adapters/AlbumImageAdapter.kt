/*
 * Shows an album's photos as a grid of image views and, on a tap, starts the image slider with the
 * album's whole photo list and the tapped position. The adapter serves the views and also acts as
 * the grid's item-click listener. A null album gives an empty grid.
 */
package com.Renrivo.android.slitte.adapters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.data.model.Album
import com.Renrivo.android.slitte.data.model.SliderImage
import com.bumptech.glide.Glide

/**
 * The photo grid of an album; tapping a photo opens the album in the image slider at that photo.
 */
class AlbumImageAdapter(private val activity: Activity, album: Album?) : BaseAdapter(), AdapterView.OnItemClickListener {

    /**
     * A null album, or an album without images, falls back to an empty list, so the grid shows no
     * cells.
     */
    private val images: ArrayList<SliderImage> = album?.images ?: ArrayList()

    override fun getCount() = images.size

    override fun getItem(position: Int): SliderImage = images[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cell height is a third of the parent's width, for example 360 px for a 1080 px wide
        // grid; before the grid is laid out its width is 0, so the height falls back to
        // WRAP_CONTENT.
        val size = parent.width / 3
        // Recycled image views are reused; only new ones need the center-crop scale type set.
        val image = convertView as? ImageView ?: ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        image.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, if (size > 0) size else AbsListView.LayoutParams.WRAP_CONTENT)
        Glide.with(activity).load(getItem(position).url).into(image)
        return image
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The slider receives the full list under "images" and the tapped index under
        // "startIndex", so it can page through the whole album from that photo.
        activity.startActivity(
            Intent(activity, ImageSliderActivity::class.java)
                .putParcelableArrayListExtra("images", images)
                .putExtra("startIndex", position)
        )
    }
}
