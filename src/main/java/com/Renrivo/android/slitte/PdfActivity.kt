/*
 * Shows a PDF, passed as a URI string in the launching intent, in a barteksc PDFView and lets the
 * user share or print it. onCreate first works out dark or light mode, styles the action bar, the
 * status bar and, below API 23, the top padding, and then starts loading the document. The
 * activity itself receives the load, page-change and page-error callbacks. The raw URI string kept
 * in pdfFileUri is reused later by the share and print actions. The file name extra, with its
 * extension removed, becomes the toolbar title, and menu icons and the back arrow are tinted
 * through setDrawableColor.
 */
package com.Renrivo.android.slitte

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.slitte.adapters.PdfPrintAdapter
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.shockwave.pdfium.PdfDocument
import com.renrivo.javaLogger.Log

import java.io.File
import java.net.MalformedURLException
import java.net.URL

class PdfActivity : AppCompatActivity(), OnPageErrorListener, OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Set in onCreate from R.id.pdfView; displayFromUri and loadComplete dereference it with !!,
     * so the layout must contain that view.
     */
    private var pdfView: PDFView? = null
    /**
     * Page index last reported by onPageChanged; it starts at 0, matching defaultPage(0).
     */
    private var pageNumber = 0
    private var isDarkMode = false
    /**
     * Gates the share and print menu actions in onOptionsItemSelected; it starts as true.
     */
    private var downloadSucceed = true
    private lateinit var fileViewHelper: FileViewHelper

    /**
     * Raw intent string, or "" when the extra is absent; fireShareIntent parses it again and
     * printFile passes it unchanged to PdfPrintAdapter.
     */
    private var pdfFileUri = ""
    private var pdfFileName = ""

    companion object {
        const val INTENT_FILE_URL = "INTENT_FILE_URL"
        const val INTENT_FILE_NAME = "INTENT_FILE_NAME"
        private val TAG: String = PdfActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        initAndroid5()
        // A DARK location color mode from SlitteActivity forces dark mode; if there is no instance
        // the comparison is false and the app-wide setting decides.
        isDarkMode = if (SlitteActivity.instance?.getLocationColorMode() == ColorManager.MODE.DARK) {
            true
        } else {
            SlitteApp.isDarkModeOn(this)
        }

        val tmpPdfFileImageUrl = intent.getStringExtra(INTENT_FILE_URL)
        fileViewHelper = FileViewHelper(this, null)

        pdfFileName = intent.getStringExtra(INTENT_FILE_NAME) ?: ""
        // Keeps only the base name, e.g. "docs/report.final.pdf" becomes "report.final"; this must
        // happen before handleSupportActionBar, which uses it as the title.
        pdfFileName = File(pdfFileName).nameWithoutExtension

        handleSupportActionBar(isDarkMode)
        handleStatusBar(isDarkMode)

        pdfView = findViewById(R.id.pdfView)

        pdfFileUri = tmpPdfFileImageUrl ?: ""

        val pdfFileUriParsed = Uri.parse(tmpPdfFileImageUrl)
        // Loading only starts here; the page count and errors arrive later through loadComplete
        // and onPageError.
        displayFromUri(pdfFileUriParsed)
    }

    private fun displayFromUri(uri: Uri) {
        // Opens on the first page, renders annotations, puts 10 dp between pages and adds a
        // draggable scroll handle; load() begins loading and reports back to this activity's
        // listener methods.
        pdfView!!.fromUri(uri)
            .defaultPage(0)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(DefaultScrollHandle(this))
            .spacing(10) // in dp
            .onPageError(this)
            .load()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_pdf, menu)
        // Tints every inflated icon, white in dark mode and the app's default scheme color
        // otherwise; a null icon is passed on, and setDrawableColor ignores it.
        menu?.let { menuList ->
            val actionBarCount = menuList.size()
            if (actionBarCount > 0) {
                for (i in 0 until actionBarCount) {
                    val actionBar: MenuItem = menuList.getItem(i)
                    val menuIcon = actionBar.icon
                    if (isDarkMode) {
                        setDrawableColor(menuIcon, Color.WHITE)
                    } else {
                        setDrawableColor(menuIcon, SlitteApp.defaultColorSchemeColor)
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns true for every item, so each selection is consumed here; share and print run only
     * while downloadSucceed is true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.shareFile -> if (downloadSucceed) {
                fireShareIntent()
            }

            R.id.printFile -> if (downloadSucceed) {
                printFile()
            }
        }
        return true
    }

    /**
     * Starts a system print job named "Document" with default attributes, with PdfPrintAdapter
     * reading from pdfFileUri; any exception is logged and swallowed, so a failure leaves the
     * screen unchanged.
     */
    private fun printFile() {
        try {
            val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
            val printAdapter: PrintDocumentAdapter = PdfPrintAdapter(pdfFileUri)
            printManager.print("Document", printAdapter, PrintAttributes.Builder().build())
        } catch (e: Exception) {
            Log.e(TAG, e)
        }
    }

    /**
     * Grants read access on the URI to every activity that can handle ACTION_SEND for
     * application/pdf, then shares a File built from the URI's path through FileViewHelper; if the
     * URI has no path, nothing is shared, although the grants have already been made.
     */
    private fun fireShareIntent() {
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf")
        val resInfoList = packageManager
            .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)

        val uriSource = Uri.parse(pdfFileUri)

        resInfoList.forEach { resInfo ->
            grantUriPermission(
                resInfo.activityInfo.packageName,
                uriSource,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        uriSource.path?.let { path ->
            val receivedFile = File(path)
            fileViewHelper.shareFile(receivedFile, "application/pdf")
        }
    }

    /**
     * Only logs the page index; the other pages still display.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        Log.e(TAG, "Cannot load page $page")
    }

    override fun loadComplete(nbPages: Int) {
        // Once the document has loaded, logs its outline, starting with a single-dash prefix.
        printBookmarksTree(pdfView!!.tableOfContents, "-")
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
    }

    /**
     * Walks the bookmark tree depth first and adds one dash per nesting level, e.g. "- Intro, p 0"
     * and then its child "-- Part, p 2".
     */
    private fun printBookmarksTree(tree: List<PdfDocument.Bookmark>, sep: String) {
        for (b in tree) {
            Log.d(TAG, String.format("%s %s, p %d", sep, b.title, b.pageIdx))
            if (b.hasChildren()) {
                printBookmarksTree(b.children, "$sep-")
            }
        }
    }

    /**
     * Returns at once on API 23 and above. Below that it makes the status bar translucent and pads
     * llFragmentContainer by status bar height plus action bar height, so content starts below
     * both; e.g. 24 px + 56 px gives 80 px of top padding.
     */
    private fun initAndroid5() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
        }
        val llFragmentContainer = findViewById<LinearLayout>(R.id.llFragmentContainer)
        var statusBarHeight: Int = SlitteApp.statusBarHeight
        val tv = TypedValue()

        val window = window


        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )

        // resolveAttribute is false when the theme defines no actionBarSize, and then only the
        // status bar height is used; the conversion turns the theme dimension into pixels for this
        // display.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            statusBarHeight += TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        llFragmentContainer?.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * The background is the ColorManager toolbar color unless isChaynsApp is set; otherwise it
     * uses the light or dark nav bar color resource. The title and back arrow get the same tint in
     * each of the three cases.
     */
    private fun handleSupportActionBar(isDarkMode: Boolean) {
        supportActionBar?.apply {
            if (!SlitteApp.isChaynsApp) {
                setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
            } else if (isDarkMode) {
                setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@PdfActivity, R.color.custom_bootom_nav_bar_background_dark_mode)))
            } else {
                setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@PdfActivity, R.color.custom_bootom_nav_bar_background_light_mode)))
            }


            // Set Back icon
            val backIcon = ContextCompat.getDrawable(this@PdfActivity, R.drawable.ic_arrow_back)

            // Inside apply, length and this refer to the SpannableString, while
            // setHomeAsUpIndicator, setDisplayHomeAsUpEnabled and title resolve to the enclosing
            // ActionBar, so title = this puts the styled text on the toolbar; every span covers
            // the whole name.
            SpannableString(pdfFileName).apply {
                // Set Title color
                if (SlitteApp.isChaynsApp && !isDarkMode) {
                    setSpan(ForegroundColorSpan(SlitteApp.defaultColorSchemeColor), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    setDrawableColor(backIcon, SlitteApp.defaultColorSchemeColor)
                } else if (SlitteApp.isChaynsApp && isDarkMode) {
                    setSpan(ForegroundColorSpan(Color.WHITE), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    setDrawableColor(backIcon, Color.WHITE)
                } else {
                    setSpan(
                        ForegroundColorSpan(ColorManager.getINSTANCE().menuActiveIcon),
                        0,
                        length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    backIcon?.setColorFilter(ColorManager.getINSTANCE().menuActiveIcon, PorterDuff.Mode.SRC_ATOP)
                    setDrawableColor(backIcon, ColorManager.getINSTANCE().menuActiveIcon)
                }

                // Set Title font size
                setSpan(AbsoluteSizeSpan(22, true), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Set Title Typeface
                setSpan(TypefaceSpan("sans-serif"), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Show Back icon
                setHomeAsUpIndicator(backIcon)

                // Show Back icon
                setDisplayHomeAsUpEnabled(true)
                title = this
            }
        }
    }

    /**
     * SRC_ATOP keeps the icon's alpha shape and replaces its color; API 29+ uses
     * BlendModeColorFilter and older versions use the PorterDuff overload, and a null drawable is
     * skipped in both.
     */
    private fun setDrawableColor(drawable: Drawable?, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Uses the same three-way choice as the action bar background so the status bar matches it;
     * the also block then sets the status bar text color for the mode whichever branch ran.
     */
    private fun handleStatusBar(isDarkMode: Boolean) = when {
        SlitteApp.isChaynsApp && !isDarkMode -> {
            // This colors the status bar.
            SlitteApp.setStatusBarColor(
                this@PdfActivity,
                ContextCompat.getColor(this@PdfActivity, R.color.custom_bootom_nav_bar_background_light_mode)
            )
        }
        SlitteApp.isChaynsApp && isDarkMode -> {
            // This colors the status bar.
            SlitteApp.setStatusBarColor(
                this@PdfActivity,
                ContextCompat.getColor(this@PdfActivity, R.color.custom_bootom_nav_bar_background_dark_mode)
            )
        }
        else -> {
            // This colors the status bar.
            SlitteApp.setStatusBarColor(this@PdfActivity, ColorManager.getINSTANCE().toolbar)
        }
    }.also {
        SlitteApp.setStatusBarTextColor(this@PdfActivity, isDarkMode)
    }

    private fun getFileNameFromURL(url: String?): String {
        if (url == null) {
            return ""
        }

        try {
            val resource = URL(url)
            val host = resource.host

            if (host.isNotEmpty() && url.endsWith(host)) {
                return ""
            }
        } catch (e: MalformedURLException) {
            return ""
        }

        val startIndex = url.lastIndexOf('/') + 1
        val length = url.length

        var lastQMPos = url.lastIndexOf('?')
        if (lastQMPos == -1) {
            lastQMPos = length
        }

        var lastHashPos = url.lastIndexOf('#')
        if (lastHashPos == -1) {
            lastHashPos = length
        }

        val endIndex = lastQMPos.coerceAtMost(lastHashPos)
        return url.substring(startIndex, endIndex)
    }

}
