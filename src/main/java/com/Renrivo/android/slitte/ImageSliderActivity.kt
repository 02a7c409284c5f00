/*
 * Shows a swipeable full-screen gallery of the SliderImage list passed in the "images" extra,
 * starting at the "startIndex" extra, with a page counter, a scrolling description, previous/next
 * buttons and a share button. The shared currentImagePosition is seeded from the intent, kept in
 * sync by the pager's onPageSelected callback, and read by the nav buttons and by fireShareIntent.
 * Sharing checks the storage permission first, then either copies a downloaded GIF into app
 * storage or inserts a decoded bitmap into MediaStore, and hands the result to a chooser. Tapping
 * the description calls toggleToolbar, which fades the controls in or out and flips the flag
 * returned by areControlsShown. onTouch keeps its matrix state across events to drag and
 * pinch-zoom an ImageView.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.slitte.components.CustomViewPager
import com.Renrivo.android.slitte.data.model.IVisibilityCallback
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.data.model.ViewPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class ImageSliderActivity : AppCompatActivity(), View.OnTouchListener, IVisibilityCallback {

    /**
     * Starts true because the controls are visible at launch; toggleToolbar flips it before
     * animating, so it always describes the target state.
     */
    private var controlsShown = true
    /**
     * Zero-based index of the visible page. It is seeded from the intent, updated only in
     * onPageSelected, and read by the nav buttons and the share flow.
     */
    private var currentImagePosition = 0
    private lateinit var viewPager: CustomViewPager
    private lateinit var imagePagerAdapter: ViewPagerAdapter
    private lateinit var tvDescription: TextView
    private lateinit var rlContainerTop: View
    private lateinit var btNavLeft: ImageButton
    private lateinit var btNavRight: ImageButton
    private lateinit var llNavBar: LinearLayout
    /**
     * Suffix appended to the 1-based page number, built from the localized R.string.STR_OF word
     * and the list size. For example, 5 images and position 2 give "3" followed by " <STR_OF> 5".
     */
    private lateinit var titleString: String

    /**
     * Lazy, so the intent is read on first use rather than at construction; the `!!` throws if the
     * "images" extra is missing.
     */
    private val sliderImageArrayList: ArrayList<SliderImage> by lazy {
        this.intent.getParcelableArrayListExtra<SliderImage>("images")!!
    }

    /**
     * Lazy because findViewById only works after setContentView in onCreate has run.
     */
    private val btShare: ImageButton by lazy { findViewById<ImageButton>(R.id.btShare) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_slider)
        val tbMain = findViewById<Toolbar>(R.id.tbMain)
        tbMain.setBackgroundColor(Color.parseColor("#141414"))
        setSupportActionBar(tbMain)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        currentImagePosition = intent.getIntExtra("startIndex", 0)
        tvDescription = findViewById(R.id.imageDescription)
        viewPager = findViewById(R.id.imageSlider)
        rlContainerTop = findViewById(R.id.rlContainerTop)
        btNavLeft = findViewById<ImageButton>(R.id.btNavLeft)
        btNavRight = findViewById<ImageButton>(R.id.btNavRight)
        val tvTitleText = findViewById<TextView>(R.id.toolbar_title)
        llNavBar = findViewById<LinearLayout>(R.id.llNavBar)

        // The size is fixed for the activity's lifetime, so the suffix is built once and reused on
        // every page change.
        titleString = " " + resources.getString(R.string.STR_OF) + " " + sliderImageArrayList.size

        // With one image or none, the counter and the nav bar are hidden. INVISIBLE keeps the nav
        // bar's layout space, while GONE drops the title's.
        if (sliderImageArrayList.size > 1) {
            tvTitleText.setText((currentImagePosition + 1).toString() + titleString)
        } else {
            tvTitleText.setVisibility(View.GONE)
            llNavBar.setVisibility(View.INVISIBLE)
        }
        // Left is disabled on the first page, right on the last. For example, size 3 at position 2
        // gives 3 - 3 = 0, which disables right. This duplicates the logic in onPageSelected
        // because that listener is not yet attached here.
        if (sliderImageArrayList.size > 1) {
            if (currentImagePosition == 0) {
                btNavLeft.setColorFilter(DISABLED_COLOR)
                btNavLeft.setEnabled(false)
            } else {
                // The cast selects the ColorFilter overload of setColorFilter, so passing null
                // clears the grey tint instead of being ambiguous with the Int overload.
                btNavLeft.setColorFilter(null as ColorFilter?)
                btNavLeft.setEnabled(true)
            }
            if (sliderImageArrayList.size - (currentImagePosition + 1) <= 0) {
                btNavRight.setColorFilter(DISABLED_COLOR)
                btNavRight.setEnabled(false)
            } else {
                btNavRight.setColorFilter(null as ColorFilter?)
                btNavRight.setEnabled(true)
            }
        } else {
            btNavLeft.setColorFilter(DISABLED_COLOR)
            btNavRight.setColorFilter(DISABLED_COLOR)
            btNavLeft.setEnabled(false)
            btNavRight.setEnabled(false)
        }
        // Clicks only ask the pager to move with animation. Counter, description and button states
        // are updated afterwards by onPageSelected.
        btNavRight.setOnClickListener {
            if (currentImagePosition + 1 <= sliderImageArrayList.size) {
                viewPager.setCurrentItem(currentImagePosition + 1, true)
            }
        }
        btNavLeft.setOnClickListener {
            if (currentImagePosition - 1 <= sliderImageArrayList.size) {
                viewPager.setCurrentItem(currentImagePosition - 1, true)
            }
        }
        imagePagerAdapter = ViewPagerAdapter(this, sliderImageArrayList)
        viewPager.setAdapter(imagePagerAdapter)
        // Called before the page-change listener is registered, so the initial description and
        // button states are set by hand above rather than by onPageSelected.
        viewPager.setCurrentItem(currentImagePosition)
        // Keeps one page on each side of the current one alive, so adjacent images are ready when
        // swiping.
        viewPager.setOffscreenPageLimit(1)
        // Guards the index lookup, which would throw on an empty list.
        if (sliderImageArrayList.size > 0) {
            tvDescription.setText(sliderImageArrayList[currentImagePosition].description)
        }
        // Lets a long description scroll inside the TextView; setScrollY(0) starts it at the top,
        // and onPageSelected resets it again for each page.
        tvDescription.setMovementMethod(ScrollingMovementMethod())
        tvDescription.setScrollY(0)
        tvDescription.setOnClickListener(View.OnClickListener { view -> toggleToolbar() })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                runOnUiThread(Runnable {
                    // Bounds check before indexing, so a position outside the list leaves all
                    // state unchanged.
                    if (sliderImageArrayList.size > position) {
                        currentImagePosition = position
                        tvDescription.setText(sliderImageArrayList[position].description)
                        tvDescription.setScrollY(0)
                        tvTitleText.setText((currentImagePosition + 1).toString() + titleString)
                        if (currentImagePosition == 0) {
                            btNavLeft.setColorFilter(DISABLED_COLOR)
                            btNavLeft.setEnabled(false)
                        } else {
                            btNavLeft.setColorFilter(null as ColorFilter?)
                            btNavLeft.setEnabled(true)
                        }
                        if (sliderImageArrayList.size - (currentImagePosition + 1) <= 0) {
                            btNavRight.setColorFilter(DISABLED_COLOR)
                            btNavRight.setEnabled(false)
                        } else {
                            btNavRight.setColorFilter(null as ColorFilter?)
                            btNavRight.setEnabled(true)
                        }
                    }
                })
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        btShare.setVisibility(View.VISIBLE)
        btShare.setOnClickListener {
            onShareClicked()
        }
    }

    /**
     * The toolbar's up arrow closes the activity; every other item falls through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuItem = item.itemId
        if (menuItem == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * On API 23 and above, the storage permission is checked at runtime; below that it is granted
     * at install, so sharing starts directly. If the request is denied, nothing happens.
     */
    fun onShareClicked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                fireShareIntent()
            } else {
                requestStoragePermission { granted ->
                    if (granted) {
                        fireShareIntent()
                    }
                }
            }
        } else {
            fireShareIntent()
        }
    }

    private fun fireShareIntent() {
        val image = sliderImageArrayList[currentImagePosition]
        // Prefers dataUrl and falls back to url when dataUrl is null or empty. The `!!` throws if
        // both end up null.
        val url = (if (TextUtils.isEmpty(image.dataUrl)) image.url else image.dataUrl)!!
        // Takes the text after the last dot, e.g. "x/pic.GIF" gives "GIF", which matches the
        // case-insensitive check. A URL with no dot yields the whole string, because lastIndexOf
        // returns -1.
        val extension = url.substring(url.lastIndexOf(".") + 1)
        if (extension.equals("gif", ignoreCase = true)) {
            // GIFs are downloaded as the raw file, so the animated bytes are shared unchanged
            // instead of being decoded into a single bitmap.
            Glide.with(this)
                .download(url)
                .listener(object : RequestListener<File> {
                    // Returning false leaves failure handling to Glide, and nothing is shared.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<File>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: File,
                        model: Any,
                        target: Target<File>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The copy goes into the app-specific external files directory under
                        // DCIM/CAMERA; mkdirs creates the missing parents.
                        val context = SlitteApp.appContext!!
                        val camera = File(context.getExternalFilesDir(null), "DCIM/CAMERA")
                        if (!camera.exists()) camera.mkdirs()
                        val name = "chayns®img_" + System.currentTimeMillis()
                        // The image title becomes the file name when present; otherwise a
                        // timestamped name keeps successive shares from colliding.
                        val title = if (!TextUtils.isEmpty(image.title)) image.title else name
                        return try {
                            val path = camera.path + "/" + title + "." + extension
                            val outFile = File(path)
                            // The canonical path resolves segments such as "../" in the title. A
                            // file that would land outside the camera folder is refused, and
                            // nothing is shared.
                            if (!outFile.canonicalPath.startsWith(camera.canonicalPath + File.separator)) {
                                return false
                            }
                            // Copies in 1 KB chunks until read returns -1 at end of stream; `use`
                            // closes both streams even when an IOException escapes to the catch.
                            FileInputStream(resource).use { input ->
                                FileOutputStream(outFile).use { output ->
                                    val buffer = ByteArray(1024)
                                    var read: Int
                                    while ((input.read(buffer).also { read = it }) > 0) {
                                        output.write(buffer, 0, read)
                                    }
                                }
                            }

                            val intent = Intent(Intent.ACTION_SEND).apply {
                                image.description?.let {
                                    putExtra(Intent.EXTRA_TEXT, it)
                                }
                                // FileProvider.getUriForFile needs a provider declared with the
                                // "<packageName>.provider" authority whose paths cover this
                                // folder; otherwise it throws IllegalArgumentException.
                                putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@ImageSliderActivity, "$packageName.provider", outFile))
                                type = "image/*"
                            }
                            startActivity(
                                Intent.createChooser(
                                    intent,
                                    getString(R.string.menu_item_share)
                                )
                            )
                            // Returning true tells Glide the listener handled the resource.
                            true
                        } catch (e: IOException) {
                            e.printStackTrace()
                            false
                        }
                    }
                })
                .submit()
        } else {
            // Non-GIF images are decoded to a bitmap and inserted into the MediaStore image
            // collection, whose content URI string is then shared.
            Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    // Nothing to release, because the bitmap is used only inside onResourceReady.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val context = SlitteApp.appContext!!
                        val camera = File(context.getExternalFilesDir(null), "DCIM/CAMERA")
                        if (!camera.exists()) camera.mkdirs()
                        val name = "chayns®img_" + System.currentTimeMillis()
                        val title = if (!TextUtils.isEmpty(image.title)) image.title else name
                        val insertedUrl =
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                bitmap,
                                title,
                                null
                            )
                        // insertImage returns null when the insert fails; in that case no chooser
                        // is shown.
                        insertedUrl?.let {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                image.description?.let {
                                    putExtra(Intent.EXTRA_TEXT, it)
                                }
                                putExtra(Intent.EXTRA_STREAM, Uri.parse(insertedUrl))
                                type = "image/*"
                            }
                            startActivity(
                                Intent.createChooser(
                                    intent,
                                    getString(R.string.menu_item_share)
                                )
                            )
                        }
                    }
                })
        }
    }

    /**
     * Showing makes the views visible at animation start, so the fade-in can be seen. Hiding sets
     * GONE only at the end, so the fade-out plays first. The nav bar is revealed only for more
     * than one image, matching onCreate.
     */
    override fun toggleToolbar() {
        controlsShown = !controlsShown
        val show = controlsShown
        rlContainerTop.animate().alpha(if (show) 1.0f else 0.0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (show) {
                    rlContainerTop.setVisibility(View.VISIBLE)
                    tvDescription.setVisibility(View.VISIBLE)
                    if (sliderImageArrayList.size > 1) {
                        llNavBar.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!show) {
                    rlContainerTop.setVisibility(View.GONE)
                    tvDescription.setVisibility(View.GONE)
                    llNavBar.setVisibility(View.INVISIBLE)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Reports the flag toggled above, so an IVisibilityCallback caller sees the state the controls
     * are animating toward.
     */
    override fun areControlsShown(): Boolean {
        return controlsShown
    }

    /**
     * matrix is the live transform. savedMatrix is a snapshot taken when a gesture starts. Each
     * move rebuilds matrix from the snapshot, so deltas do not accumulate between events.
     */
    private var matrix = Matrix()
    private var savedMatrix = Matrix()
    private var mode = NONE
    private var start = PointF()
    private var mid = PointF()
    /**
     * Finger distance captured at the second pointer's down event; it is the denominator for the
     * zoom scale.
     */
    private var oldDist = 1f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val view = v as ImageView
        // The MATRIX scale type is needed for setImageMatrix to affect drawing; it is set on every
        // event.
        view.setScaleType(ImageView.ScaleType.MATRIX)
        dumpEvent(event)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(matrix)
                start.set(event.x, event.y)
                Log.v(TAG, "mode=DRAG")
                mode = DRAG
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                mode = NONE
                Log.v(TAG, "mode=NONE")
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger switches to ZOOM only if the fingers are more than 5 px apart,
                // which avoids huge scales from a tiny denominator.
                oldDist = spacing(event)
                Log.v(TAG, "oldDist=$oldDist")
                if (oldDist > 5f) {
                    savedMatrix.set(matrix)
                    midPoint(mid, event)
                    mode = ZOOM
                    Log.v(TAG, "mode=ZOOM")
                }
            }

            // DRAG translates by the offset from the down point, e.g. down at (100,100) and move
            // to (130,90) shifts by (30,-10).
            MotionEvent.ACTION_MOVE ->                 if (mode == DRAG) {
                matrix.set(savedMatrix)
                matrix.postTranslate(event.x - start.x, event.y - start.y)
                view.setImageMatrix(matrix)
                return true
            } else if (mode == ZOOM) {
                val newDist = spacing(event)
                Log.v(TAG, "newDist=$newDist")
                if (newDist > 5f) {
                    matrix.set(savedMatrix)
                    // The ratio of current to initial spacing, applied around the midpoint. For
                    // example, 100 px growing to 150 px scales by 1.5.
                    val scale = newDist / oldDist
                    matrix.postScale(scale, scale, mid.x, mid.y)
                }
            }
        }

        // The matrix is applied after every event, and returning true consumes the event, so later
        // MOVE and UP events keep arriving.
        view.imageMatrix = matrix
        return true
    }

    /**
     * Euclidean distance between pointers 0 and 1. It is called only on events that carry at least
     * two pointers.
     */
    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Writes into the passed PointF instead of allocating one per event.
     */
    private fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    /**
     * Builds one verbose log line per touch event, e.g. "event ACTION_MOVE[#0(pid 0)=120,340]".
     * Names are indexed by the masked action code, from DOWN = 0 to POINTER_UP = 6.
     */
    private fun dumpEvent(event: MotionEvent) {
        val names = arrayOf(
            "DOWN",
            "UP",
            "MOVE",
            "CANCEL",
            "OUTSIDE",
            "POINTER_DOWN",
            "POINTER_UP",
            "7?",
            "8?",
            "9?"
        )
        val sb = StringBuilder()
        val action = event.action
        val actionCode = action and MotionEvent.ACTION_MASK
        sb.append("event ACTION_").append(names[actionCode])
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down/up, the bits above ACTION_MASK carry the index of the pointer that
            // changed; shifting them down exposes it.
            sb.append("(pid ").append(action shr MotionEvent.ACTION_POINTER_ID_SHIFT)
            sb.append(")")
        }
        sb.append("[")
        for (i in 0 until event.pointerCount) {
            sb.append("#").append(i)
            sb.append("(pid ").append(event.getPointerId(i))
            sb.append(")=").append(event.getX(i).toInt())
            sb.append(",").append(event.getY(i).toInt())
            if (i + 1 < event.pointerCount) sb.append(";")
        }
        sb.append("]")
        Log.v(TAG, "Touch Events ---------",LogData().add("sb",sb.toString()))
    }

    companion object {
        private val TAG = ImageSliderActivity::class.java.name
        /**
         * Opaque mid-grey tint applied to nav buttons that cannot move further.
         */
        private val DISABLED_COLOR = Color.argb(255, 155, 155, 155)

        /**
         * Touch modes: NONE ignores moves, DRAG translates, ZOOM scales around the midpoint.
         */
        const val NONE = 0
        const val DRAG = 1
        const val ZOOM = 2

        private const val REQUEST_CODE_PERMISSION = 242
    }
}
