/*
 * Backs a ViewPager gallery: each page is a container holding the picture, an error overlay with a
 * retry button, and a wait-cursor card stacked on top. instantiateItem builds these views and
 * wires three load callbacks (start, end, error) into loadImage. loadImage starts a Glide request
 * whose listener drives those callbacks. The callbacks switch the error overlay and the wait
 * cursor on and off. Wait-cursor runnables go through one main-thread Handler and are tagged with
 * a token per page position, so hideWaitCursor can cancel whatever showWaitCursor queued for the
 * same page before fading the card out.
 */
package com.Renrivo.android.slitte.data.model

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renrivo.javaLogger.Log

/**
 * The page list is read only by position; getCount and instantiateItem both rely on it, so the
 * list must not shrink while the pager still shows pages at higher indexes.
 */
class ViewPagerAdapter(
    val context: Activity,
    private var sliderImageArrayList: ArrayList<SliderImage>
) : PagerAdapter() {

    companion object {
        private val TAG = "ViewPagerAdapter"
    }

    override fun getCount(): Int {
        return sliderImageArrayList.size
    }

    /**
     * Every wait-cursor runnable for every page is posted here. The Handler runs on the main
     * looper, so they all touch views on the UI thread.
     */
    private val waitCursorHandler: Handler by lazy {
        return@lazy Handler(Looper.getMainLooper())
    }

    /**
     * Maps a page position to a token object. The same position always gets the same token back,
     * even after a page is destroyed and built again, so callbacks queued by an earlier instance
     * of that page can still be removed.
     */
    private val positionTokens = HashMap<Int, Any>()

    /**
     * getOrPut creates the token on the first request for a position and returns the stored one
     * after that.
     */
    private fun tokenFor(position: Int): Any = positionTokens.getOrPut(position) { Any() }

    /**
     * Builds one page and returns its root layout, which also serves as the page key checked in
     * isViewFromObject.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val sliderImage = sliderImageArrayList[position]

        // The root is added to the pager before its children exist; the children are attached
        // further down in this method.
        val layout = ConstraintLayout(context)
        container.addView(layout)
        // Tapping anywhere on the page toggles the toolbar, but only when the hosting activity is
        // an ImageSliderActivity; for any other host the tap does nothing.
        layout.setOnClickListener {
            if (context is ImageSliderActivity) {
                context.toggleToolbar()
            }
        }

        // Both overlays are inflated with attachToRoot false so they can be added later in a fixed
        // order behind or above the picture.
        val errorLayout: ConstraintLayout = LayoutInflater.from(context)
            .inflate(R.layout.error_layout_image_slider, layout, false) as ConstraintLayout

        val waitcursorLayout: ConstraintLayout = LayoutInflater.from(context)
            .inflate(R.layout.waitcursor, layout, false) as ConstraintLayout
        loadWaitCursor(context, waitcursorLayout.findViewById<ProgressBar>(R.id.pbSlitteActivity))

        // Each callback receives the picture view that is loading. The same three lambdas are
        // passed again on retry, so the first load and every reload drive the same overlays of
        // this page.
        val onLoadStart: (View) -> Unit = {
            Log.v(TAG, "onLoadStart")
            showWaitCursor(waitcursorLayout, position)
        }
        // On success the picture is shown again (an earlier error may have set it to GONE), the
        // error overlay fades out and the wait cursor is scheduled to hide.
        val onLoadEnd: (View) -> Unit = {
            Log.v(TAG, "onLoadEnd")
            it.visibility = View.VISIBLE
            hideErrorView(errorLayout)
            hideWaitCursor(waitcursorLayout, position)
        }
        // On failure the order is the reverse of onLoadEnd: the error overlay is shown, the
        // picture is removed from layout and the wait cursor is hidden.
        val onLoadError: (View) -> Unit = {
            Log.v(TAG, "onLoadError")
            showErrorView(errorLayout)
            it.visibility = View.GONE
            hideWaitCursor(waitcursorLayout, position)
        }

        // onLoadStart fires inside this call, before the overlays are attached. showWaitCursor
        // defers its work with rlWaitCursor.post, and a View queues posted work until the view is
        // attached, so it still finds the card ready.
        val sliderView: View = loadImage(sliderImage, onLoadStart, onLoadEnd, onLoadError)

        // Children are drawn in the order they are added, so the error overlay and then the wait
        // cursor cover the picture.
        layout.addView(sliderView)

        layout.addView(errorLayout)
        // The picture view is handed to the error page so a retry loads into that same view
        // instead of adding a new one.
        setupErrorPage(errorLayout, sliderView, sliderImage, onLoadStart, onLoadEnd, onLoadError)

        layout.addView(waitcursorLayout)

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The object is the page layout returned by instantiateItem, so removing it detaches the
        // whole page, overlays included.
        val view = obj as View
        (container as ViewPager).removeView(view)
    }

    /**
     * Identity comparison works because instantiateItem returns the view itself as the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * No pager state is saved, so pages are always rebuilt from the list and reload their images.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(arg0: Parcelable?, arg1: ClassLoader?) {}

    /**
     * Loads the SliderImage. If the url ends on .gif a drawable is loaded into an ImageView, otherwise a bitmap into a SubsamplingScaleImageView
     *
     * @param sliderImage image to load
     * @param oldView view to reuse instead of creating a new one
     */
    private fun loadImage(
        sliderImage: SliderImage,
        onLoadStart: (View) -> Unit,
        onLoadEnd: (View) -> Unit,
        onLoadError: (View) -> Unit,
        oldView: View? = null
    ): View {

        // When the flag is set, the Glide requests below skip both the disk cache and the memory
        // cache.
        val preventCache = sliderImage.isPreventCache

        // dataUrl wins whenever it is non-empty; url is used only when dataUrl is null or "".
        val url: String? =
            if (TextUtils.isEmpty(sliderImage.dataUrl)) {
                sliderImage.url
            } else {
                sliderImage.dataUrl
            }

        // Takes the text after the last dot as the type. Example: "img/anim.GIF" gives "GIF". A
        // URL with no dot gives lastIndexOf -1, so the whole URL becomes the type.
        var contentType = url?.substring(url.lastIndexOf(".") + 1)

        // Matching ignores case. GIFs load as Drawables into a plain ImageView so they can
        // animate; everything else goes to the zooming bitmap view below.
        if (contentType != null && contentType.equals("gif", true)) {
            // On retry the view passed in is reused if it has the right type; otherwise a fresh
            // ImageView is created.
            val imageView: ImageView = (oldView as? ImageView) ?: ImageView(context)
            imageView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            onLoadStart(imageView)

            // Glide loads straight into the ImageView here, and the listener only reports the
            // outcome to the page callbacks.
            Glide.with(context).load(url)
                .diskCacheStrategy(if (preventCache) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(preventCache)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        onLoadError(imageView)
                        // Returning false leaves the result for Glide to deliver to the target as
                        // usual; the listener only observes.
                        return false;
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        onLoadEnd(imageView)
                        return false;
                    }

                })
                .into(imageView)

            return imageView
        }

        // Same reuse rule as the GIF branch, for the subsampling view that supports pinch zoom.
        val subsamplingScaleImageView: SubsamplingScaleImageView = (oldView as? SubsamplingScaleImageView) ?: SubsamplingScaleImageView(context)
        subsamplingScaleImageView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        onLoadStart(subsamplingScaleImageView)

        // The bitmap is requested with asBitmap because SubsamplingScaleImageView takes an
        // ImageSource, not a Drawable. The listener reports success or failure before the custom
        // target below receives the bitmap.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(if (preventCache) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(preventCache)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadError(subsamplingScaleImageView)
                    return false;
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadEnd(subsamplingScaleImageView)
                    return false;
                }
            })
            .into(object : CustomTarget<Bitmap>() {
                // Hands the decoded bitmap to the zoom view. onLoadCleared keeps nothing, so no
                // bitmap reference is held here after Glide clears the request.
                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        // The zoom view gets its own toolbar toggle, with the same host check as the page layout.
        subsamplingScaleImageView.setOnClickListener {
            if (context is ImageSliderActivity) {
                context.toggleToolbar()
            }
        }
        // Resets zoom and position so a reused view does not keep the previous zoom; the maximum
        // zoom is set to 15x.
        subsamplingScaleImageView.resetScaleAndCenter()
        subsamplingScaleImageView.maxScale = 15f;

        return subsamplingScaleImageView
    }

    /**
     * Sets up the overlay's icon, button style and retry action. errorView is the picture view
     * that a retry reloads into.
     */
    private fun setupErrorPage(errorLayout: ConstraintLayout, errorView: View, sliderImage: SliderImage, onLoadStart: (View) -> Unit,
                               onLoadEnd: (View) -> Unit,
                               onLoadError: (View) -> Unit) {
        //Setting Up ErrorLayout
        val errorImageview: ImageView = errorLayout.findViewById(R.id.errorIcon)
        errorImageview.setImageDrawable(
                FAIconManager.getInstance(context).getIconDrawable(context,
                FAIconManager.getInstance(context).getFAIcon("fa-wifi-slash"),
                Iconify.FAIconStyle.SOLID,
                context.resources.getDimension(R.dimen.bottom_navigation_chayns_icon_width).toInt(),
                context.resources.getDimension(R.dimen.bottom_navigation_icon_height).toInt(),
                    Color.WHITE, false, 0))

        //Setting Up ErrorLayout
        val errorMessage: Button = errorLayout.findViewById(R.id.errorButton)
        val tvError: TextView = errorLayout.findViewById(R.id.errorText)

        // The rounded background is tinted white with SRC_ATOP; if the drawable cannot be
        // resolved, the button keeps its default background.
        val rounded: Drawable? = ContextCompat.getDrawable(context, R.drawable.rounded_corner)
        if (rounded != null) {
            rounded.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            errorMessage.background = rounded
        }

        // Retry does nothing while NetworkUtils reports no network, so the overlay stays as it is.
        errorMessage.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()) {
                return@setOnClickListener
            }
            // One fade-out animation is shared by the three overlay children so they fade
            // together. Whether the overlay comes back is decided by the reload's onLoadEnd or
            // onLoadError.
            val fadeOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            fadeOutAnimation.interpolator = DecelerateInterpolator()
            tvError.startAnimation(fadeOutAnimation)
            errorMessage.startAnimation(fadeOutAnimation)
            errorImageview.startAnimation(fadeOutAnimation)

            // The returned view is ignored: with the same SliderImage the type test chooses the
            // same branch, so errorView is reused and is already in the layout.
            loadImage(sliderImage, onLoadStart, onLoadEnd, onLoadError, errorView)
        }
    }

    /**
     * Posts r with this page's token so removeCallbacksAndMessages(token) can cancel it. API 28
     * and later have a postDelayed overload that takes a token; older versions get the same effect
     * with postAtTime at uptime plus the delay.
     */
    private fun Handler.postDelayedForPosition(r: Runnable, position: Int, delay: Long): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            postDelayed(r, tokenFor(position), delay)
        } else {
            postAtTime(r, tokenFor(position), SystemClock.uptimeMillis() + delay)
        }
    }

    /**
     * Shows a WaitCursor View
     *
     * @param appearTimeout     Timeout in milliseconds the WaitCursor View will appear
     * @param text              displayed WaitCursor Text
     * @param progress          displayed Progress 1 - 100%
     * @param progressText      displayed Text under the progressbar
     */
    private fun showWaitCursor(
        waitcursorLayout: ConstraintLayout, position: Int,
        appearTimeout: Long? = null,
        text: String? = null,
        progress: Int? = null,
        progressText: String? = null
    ) {
        // A null timeout becomes 3000 ms. From onLoadStart only position is passed, so text and
        // progress are null and the card waits three seconds before it appears.
        var appearTimeout = appearTimeout

        if (appearTimeout == null) {
            appearTimeout = 3000L
        }

        val rlWaitCursor: RelativeLayout = waitcursorLayout.findViewById(R.id.rlWaitCursor)
        // All the work runs in a post on the card view, so it waits until the page is attached and
        // then runs on the UI thread.
        rlWaitCursor.post {
            // There is no fade when the card is already visible, when it is meant to appear
            // immediately, when progress is shown, or when no text is given. The default call from
            // onLoadStart has no text, so its fade duration is 0.
            val fadeInDuration: Int =
                if (rlWaitCursor.visibility == View.VISIBLE || appearTimeout <= 0L || progress != null || text == null) {
                    0
                } else {
                    context.resources.getInteger(android.R.integer.config_longAnimTime)
                }

            // set background and width when the rlWaitCursor is displayed
            val layoutWaitCursorRunnable = Runnable {
                // The card background is set at alpha 230 of 255. Its width is 255 dp converted
                // with the system density; at density 2.0 that is 510 px.
                val cardDrawableAnimated: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.waitcursor_card_view)
                cardDrawableAnimated?.alpha = 230
                rlWaitCursor.background = cardDrawableAnimated
                val layoutParams: ViewGroup.LayoutParams = rlWaitCursor.layoutParams
                layoutParams.width = (255 * Resources.getSystem().displayMetrics.density).toInt()
                rlWaitCursor.layoutParams = layoutParams
                if (rlWaitCursor.visibility != View.VISIBLE) {
                    rlWaitCursor.visibility = View.VISIBLE
                }
            }

            // set the text of the rlWaitCursor
            val tvWaitCursor: TextView = waitcursorLayout.findViewById(R.id.tvWaitCursor)
            // A custom text replaces the label. With progress and no text the label is hidden, and
            // otherwise the default wait text is used.
            val setTextRunnable = Runnable {
                if (text != null) {
                    tvWaitCursor.text = text
                } else if (progress != null) {
                    tvWaitCursor.visibility = View.GONE
                    return@Runnable
                } else {
                    tvWaitCursor.setText(R.string.wait_cursor_text)
                }
                tvWaitCursor.visibility = View.VISIBLE
            }
            // The runnable is posted only when text differs from the label; the default call (text
            // null) always posts it with the 3000 ms delay and this page's token.
            if (text != tvWaitCursor.text) {
                if (text != null && appearTimeout <= 0) {
                    waitCursorHandler.post(setTextRunnable)
                } else {
                    waitCursorHandler.postDelayedForPosition(setTextRunnable, position, appearTimeout.toLong())
                }
            }

            // set the size of the progressBar
            val pbWaitCursor = waitcursorLayout.findViewById<ProgressBar>(R.id.pbWaitCursor)
            val tvProgress: TextView? = waitcursorLayout.findViewById(R.id.tvProgress)
            // Any running property animation of the bar is cancelled before a new progress value
            // is scheduled.
            pbWaitCursor.animate().cancel()
            val pbWaitCursorRunnable = Runnable {
                if (pbWaitCursor != null && progress != null) {
                    if (pbWaitCursor.visibility == View.VISIBLE && progress == pbWaitCursor.progress) {
                        return@Runnable
                    }
                    // The bar's internal scale is ten times the 0–100 progress value. Example: bar
                    // at 300 with progress 50 gives a difference of 50 − 30 = 20.
                    val progressDiff: Int = progress -
                            if (pbWaitCursor.progress > 0) (pbWaitCursor.progress / 10) else 0

                    if (progressDiff == 0) {
                        return@Runnable
                    }
                    // Forward steps animate over 200 ms, for example from 300 to 500. Backward
                    // steps and a progress of 0 jump straight to progress × 10, for example
                    // progress 20 sets 200.
                    if ((progressDiff >= 0) && (progress != 0)) {
                        val progressValueAnimator =
                            ValueAnimator.ofInt(pbWaitCursor.progress, progress * 10)
                        progressValueAnimator.addUpdateListener {
                            pbWaitCursor.progress = it.animatedValue as Int
                        }
                        progressValueAnimator.duration = 200L
                        progressValueAnimator.start()
                    } else {
                        // Sets the bar directly, with no animation, for the backward and zero
                        // cases.
                        pbWaitCursor.progress = progress * 10
                    }
                }
            }
            // The line under the bar is shown only when both a progress value and its text are
            // given.
            tvProgress?.apply {
                if (progress != null && progressText != null) {
                    tvProgress.text = progressText
                    tvProgress.visibility = View.VISIBLE
                } else {
                    tvProgress.visibility = View.GONE
                }
            }

            // Without progress the bar is hidden and its runnable is never posted; with progress
            // it updates after the fade-in delay.
            pbWaitCursor?.apply {
                if (progress == null) {
                    pbWaitCursor.visibility = View.GONE
                } else {
                    pbWaitCursor.visibility = View.VISIBLE
                    waitCursorHandler.postDelayedForPosition(
                        pbWaitCursorRunnable,
                        position,
                        fadeInDuration.toLong()
                    )
                }
            }

            // enqueue the runnable and add the fade in animation
            if (progress == null && (text == null || appearTimeout > 0)) {
                // The card appears after appearTimeout, except when progress is shown or a text
                // must appear at once (timeout 0 or less); in those cases it is posted without
                // delay.
                waitCursorHandler.postDelayedForPosition(layoutWaitCursorRunnable, position, appearTimeout)
            } else {
                waitCursorHandler.post(layoutWaitCursorRunnable)
            }
            // Only a delayed card with text and no progress starts visible at once as a faint card
            // (alpha 77) that fades in; the layout runnable later raises it to full card size.
            if (rlWaitCursor.visibility != View.VISIBLE && appearTimeout > 0 && progress == null && text != null) {
                val fadeInAnimation: Animation =
                    AnimationUtils.loadAnimation(SlitteApp.appContext, android.R.anim.fade_in)
                val cardDrawable: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.waitcursor_card_view)
                cardDrawable?.alpha = 77
                rlWaitCursor.background = cardDrawable
                rlWaitCursor.visibility = View.VISIBLE
                rlWaitCursor.animation = fadeInAnimation
            }
        }
    }

    /**
     * Hides the WaitCursor View
     *
     * @param disappearTimeout  Timeout in milliseconds the WaitCursor View will disappear
     */
    private fun hideWaitCursor(waitcursorLayout: ConstraintLayout, position: Int, disappearTimeout: Long? = null) {
        var disappearTimeout = disappearTimeout

        if (disappearTimeout == null) {
            disappearTimeout = 200L
        }

        val rlWaitCursor: RelativeLayout = waitcursorLayout.findViewById(R.id.rlWaitCursor)
        // Runs on the card's post, which removes every runnable queued for this page, so a wait
        // cursor still pending (such as the 3000 ms one) never shows. The fade-out itself is
        // posted without a token.
        rlWaitCursor.post {
            // remove all enqueued runnable
            waitCursorHandler.removeCallbacksAndMessages(tokenFor(position))

            // add a new fade out runnable
            waitCursorHandler.postDelayed({
                // After the 200 ms default delay, a card that never became visible needs no
                // fade-out, so nothing happens.
                if (rlWaitCursor.visibility != View.VISIBLE) {
                    return@postDelayed
                }
                rlWaitCursor.post {
                    // disappear fade out
                    val fadeOutAnimation: Animation = AnimationUtils.loadAnimation(
                        SlitteApp.appContext,
                        android.R.anim.fade_out
                    )
                    fadeOutAnimation.setAnimationListener(object :
                        Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        // When the fade ends, the card is put back to its small state: alpha 77, a
                        // width of 70 dp (140 px at density 2.0), default text and an empty hidden
                        // bar. It is then set to GONE, so the next showWaitCursor starts from a
                        // known state.
                        override fun onAnimationEnd(animation: Animation) {

                            // change the width again
                            val cardDrawable: Drawable? = ContextCompat.getDrawable(
                                context,
                                R.drawable.waitcursor_card_view
                            )
                            cardDrawable?.alpha = 77
                            rlWaitCursor.background = cardDrawable
                            val layoutParams: ViewGroup.LayoutParams = rlWaitCursor.layoutParams
                            layoutParams.width =
                                (70 * Resources.getSystem().displayMetrics.density).toInt()

                            // set the normalized text
                            val tvWaitCursor: TextView =
                                waitcursorLayout.findViewById(R.id.tvWaitCursor)
                            tvWaitCursor.text = context.resources.getString(
                                R.string.wait_cursor_text
                            )
                            tvWaitCursor.visibility = View.GONE

                            // set everything in the progress to normal
                            val pbWaitCursor: ProgressBar =
                                waitcursorLayout.findViewById(R.id.pbWaitCursor)
                            pbWaitCursor.visibility = View.GONE
                            pbWaitCursor.progress = 0
                            val tvProgress: TextView =
                                waitcursorLayout.findViewById(R.id.tvProgress)
                            tvProgress.visibility = View.GONE

                            // set visibility to gone
                            rlWaitCursor.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    rlWaitCursor.startAnimation(fadeOutAnimation)
                }
            }, disappearTimeout)
        }
    }

    //<editor-fold desc="showErrorView/hideErrorView">

    /**
     * Method to fade in the current error view.
     */
    private fun showErrorView(errorLayout: ConstraintLayout) {

        // Views are looked up on the caller's thread; showing them happens in runOnUiThread
        // because Glide may report failure from its own callback.
        val tvError: TextView = errorLayout.findViewById(R.id.errorText)
        val errorIcon: ImageView = errorLayout.findViewById(R.id.errorIcon)
        val errorButton: Button = errorLayout.findViewById(R.id.errorButton)
        context.runOnUiThread {
            val fadeInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            fadeInAnimation.interpolator = DecelerateInterpolator()
            tvError.startAnimation(fadeInAnimation)
            errorIcon.startAnimation(fadeInAnimation)
            errorButton.startAnimation(fadeInAnimation)

            // Alpha is set back to 1 because hideErrorView sets it to 0. Without this the overlay
            // would stay invisible after a second failure.
            errorLayout.alpha = 1f
            errorLayout.visibility = View.VISIBLE

            tvError.visibility = View.VISIBLE
            errorIcon.visibility = View.VISIBLE
            errorButton.visibility = View.VISIBLE
        }

    }

    /**
     * Method to fade out and hide the current error view.
     */
    private fun hideErrorView(errorLayout: ConstraintLayout) {

        val tvError: TextView = errorLayout.findViewById(R.id.errorText)
        val errorIcon: ImageView = errorLayout.findViewById(R.id.errorIcon)
        val errorButton: Button = errorLayout.findViewById(R.id.errorButton)
        context.runOnUiThread {
            // Alpha drops to 0 at once, so the overlay is invisible immediately; the fade-out
            // animation only delays making it GONE.
            errorLayout.alpha = 0.0f

            // fade out
            val fadeOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            fadeOutAnimation.interpolator = DecelerateInterpolator()
            // Setting GONE in onAnimationEnd takes the overlay and its retry button out of layout,
            // so they no longer take clicks over the picture.
            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    context.runOnUiThread {
                        errorLayout.visibility = View.GONE

                        tvError.visibility = View.GONE
                        errorIcon.visibility = View.GONE
                        errorButton.visibility = View.GONE
                    }
                }

                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })

            errorLayout.startAnimation(fadeOutAnimation)
        }
    }
    //</editor-fold>
}
