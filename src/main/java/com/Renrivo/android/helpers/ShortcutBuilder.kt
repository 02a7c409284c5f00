/*
 * Creates home-screen shortcuts for tapps, for the app itself and for arbitrary deep links, and
 * rebuilds the app's dynamic shortcut list. For a tapp, createShortcut composes or downloads an
 * icon on an IO coroutine and hands it to createShortcutIntent. That method asks ShortcutManager
 * to pin the shortcut on API 26 and later, and sends the legacy launcher install broadcast on
 * older versions. The deep-link path goes createIntent → getIntentUriString →
 * executeCreateShortcut. createAppFlag replaces the dynamic shortcuts with favorite tapps,
 * refreshed older tapp entries and a QR scanner entry. Every path reads context, site ID and flags
 * from SlitteApp statics, so SlitteApp.appContext must be set before any call.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.TabManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.util.Locale
import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stateless singleton: no field changes after load, and every method gets its context and site
 * data from SlitteApp or its parameters.
 */
object ShortcutBuilder {

    internal const val TAG = "ShortcutBuilder"

    /**
     * Fixed id, so each republish of the dynamic list replaces the same QR entry. Because it is
     * not numeric, the refill loop in createAppFlag never mistakes it for a tapp shortcut.
     */
    private const val QR_SCANNER_ID = "sc_scan_qr";

    /**
     * This creates a shortcut for the ChaynsApp
     */
    fun createAppShortcut() {
        // onlyApp = true needs neither tab nor icon. createShortcutIntent then uses the bundled
        // launcher drawable and the location name string.
        createShortcut(null, null, true)
    }

    /**
     * This creates a shortcut for a tapp (optional with a custom icon URL).
     */
    @JvmOverloads
    fun createShortcut(tab: Tab?, imageURL: String? = null) {
        // Delegates with onlyApp = false, so a null tab makes the call a no-op. @JvmOverloads
        // gives Java callers a version without the URL.
        createShortcut(tab, imageURL, false)
    }

    private fun createShortcut(tab: Tab?, imageURL: String?, onlyApp: Boolean) {
        // Does nothing unless there is a tab or an app-shortcut request.
        if (tab != null || onlyApp) {
            // Bitmap decoding and drawing run off the main thread. Because of this, every later UI
            // step (toasts) is posted to the main looper.
            CoroutineScope(Dispatchers.IO).launch {
                var icon: Bitmap? = null
                if (!onlyApp && tab != null) {
                    // The composed icon is built first so it can serve as the fallback when the
                    // URL download fails.
                    icon = createTappBitmapReverse(tab.icon, null)
                }

                //If we have a custom icon URL, download the image and use it instead.
                if (imageURL != null) {
                    try {
                        // Glide reports the result through the callbacks below, so the shortcut is
                        // created inside them rather than after this block.
                        Glide.with(SlitteApp.appContext!!)
                                .asBitmap()
                                .load(imageURL)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                        // The downloaded image replaces the composed icon, scaled
                                        // to the shortcut dimension resources.
                                        icon = Bitmap.createScaledBitmap(bitmap,
                                                SlitteApp.appContext!!.resources.getDimensionPixelSize(R.dimen.shortcut_height),
                                                SlitteApp.appContext!!.resources.getDimensionPixelSize(R.dimen.shortcut_width),
                                                false
                                        )
                                        createShortcutIntent(icon, tab, onlyApp)
                                    }

                                    // Falls back to the composed icon. If that is null for a tapp,
                                    // createShortcutIntent returns at its first check and nothing
                                    // is created.
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        Log.e(TAG, "Failed to download icon for Tapp-Shortcut, URL: $imageURL")
                                        createShortcutIntent(icon, tab, onlyApp)
                                        super.onLoadFailed(errorDrawable)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        // No action required when the load is cleared
                                    }
                                })
                    } catch (e: Exception) {
                        // An exception while starting the request is only printed, and no shortcut
                        // is created.
                        e.printStackTrace()
                    }

                } else {
                    // Without a URL, the composed icon (null for the app shortcut) is used
                    // directly.
                    createShortcutIntent(icon, tab, onlyApp)
                }
            }
        }
    }

    /**
     * Public entry for arbitrary deep-link shortcuts. A null icon, or a null or empty name, throws
     * IllegalArgumentException before any intent is built.
     */
    fun createShortcut(
            siteId: String?,
            tappId: Int?,
            targetUri: Uri?,
            icon: Bitmap?,
            name: String?
    ) {
        icon ?: throw IllegalArgumentException("Icon is required")
        if (name.isNullOrEmpty()) throw IllegalArgumentException("Name is required")

        val intent = createIntent(siteId, tappId, targetUri)

        executeCreateShortcut(SlitteApp.appContext, intent, icon, name)
    }

    /**
     * Targets the splash activity with ACTION_VIEW. The deep-link URI goes in the data field, and
     * each non-null value is also put as an extra, so the receiver can read it either way.
     */
    fun createIntent(
            siteId: String?,
            tappId: Int?,
            targetUri: Uri?
    ): Intent {
        val criticalDataForDeeplink = Uri.parse(getIntentUriString(siteId, tappId, targetUri))

        return Intent(SlitteApp.appContext, SlitteSplashScreenActivity::class.java).apply {
            action = Intent.ACTION_VIEW

            data = criticalDataForDeeplink

            if (siteId != null) {
                putExtra("CHAYNS_INTENT_EXTRA_SITEID", siteId)
            }

            if (tappId != null) {
                putExtra("CHAYNS_INTENT_EXTRA_TAPPID", tappId)
            }

            if (targetUri != null) {
                // The target URI is stored percent-encoded, so a reader of this extra must decode
                // it.
                putExtra("CHAYNS_INTENT_EXTRA_TARGETURI", Uri.encode(targetUri.toString()))
            }
        }
    }

    /**
     * Builds "<scheme>://<action>?k=v&...". Example: siteId "A", tappId 5, no target gives the
     * query "?siteId=A&tappId=5". With no parameters at all, the string ends right after the
     * action.
     */
    private fun getIntentUriString(
            siteId: String?,
            tappId: Int?,
            targetUri: Uri?
    ): String {
        // The scheme always comes from SlitteApp.siteID. The lambda parameter shadows the siteId
        // argument, so the argument plays no part here.
        val scheme = SlitteApp.siteID.let { siteId ->
            "chayns-$siteId"
        }

        // selectLocation is chosen only when SlitteApp.isChaynsApp is true and the requested site
        // differs from the app's own. A null siteId counts as different whenever SlitteApp.siteID
        // is set.
        val action = if (SlitteApp.isChaynsApp && siteId != SlitteApp.siteID) {
            "selectLocation"
        } else {
            "selectTapp"
        }

        val parameters = mutableListOf<String>()

        if (siteId != null) {
            parameters.add("siteId=$siteId")
        }

        if (tappId != null) {
            parameters.add("tappId=$tappId")
        }

        if (targetUri != null) {
            // Encoding keeps any ?, & or = inside the target URI from splitting the outer query.
            parameters.add("targetUri=${Uri.encode(targetUri.toString())}")
        }

        // Each parameter gets a leading "&", then the first "&" is swapped for "?". Example:
        // "&siteId=A&tappId=5" becomes "?siteId=A&tappId=5".
        val queryParameters = StringBuilder().apply {
            parameters.forEach { parameter ->
                append("&")
                append(parameter)
            }

            if (isNotEmpty()) {
                deleteCharAt(0)
                insert(0, '?')
            }
        }

        return "$scheme://$action$queryParameters"
    }

    /**
     * Returns true once a request or broadcast has been sent, not when the user accepts it.
     * Returns false when no ShortcutManager is available or the legacy permission is missing. A
     * null context throws, because the method has no catch.
     */
    private fun executeCreateShortcut(
            context: Context?,
            intent: Intent,
            icon: Bitmap,
            name: String
    ): Boolean {
        // The launcher starts this intent outside any existing task, so it needs NEW_TASK.
        // CLEAR_TOP brings an existing splash instance to the front instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fresh random id on every call means repeated requests create separate pinned
            // shortcuts rather than updating one.
            val uniqueShortcutIdentifier = UUID.randomUUID().toString()

            val shortcutManager = context!!.getSystemService(ShortcutManager::class.java)

            if (shortcutManager == null) {
                return false
            }

            val pinShortcutInfo = ShortcutInfo.Builder(context, uniqueShortcutIdentifier).apply {
                setShortLabel(name)
                setIcon(Icon.createWithBitmap(icon))
                setIntent(intent)
            }.build()

            // The system shows its own confirmation. With a null callback, the app is never told
            // the outcome.
            shortcutManager.requestPinShortcut(pinShortcutInfo, null)

            return true
        }

        // On API 23–25 the legacy install permission is checked at runtime, and without it nothing
        // is broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context!!.checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
                    != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        val addIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
            putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
            putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
        }

        context!!.sendBroadcast(addIntent)

        return true
    }

    /**
     * Suppression covers the legacy EXTRA_SHORTCUT_* extras. A tapp shortcut without an icon is
     * abandoned at the first check, while the app shortcut never needs one.
     */
    @Suppress("DEPRECATION")
    internal fun createShortcutIntent(icon: Bitmap?, tab: Tab?, onlyApp: Boolean) {
        if (icon == null && !onlyApp) return

        try {
            val appContext = SlitteApp.appContext

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The title defaults to the location name. A tab replaces it with its text minus
                // one trailing "*", for example "News*" becomes "News". A tab whose text is null
                // leaves the title null, so nothing is pinned.
                var title: String? = appContext!!.resources.getString(R.string.location_name)

                if (tab != null) {
                    title = tab.text
                    if (title != null && title.endsWith("*")) {
                        title = title.substring(0, title.length - 1)
                    }
                }

                val shortcutManager = appContext.getSystemService(ShortcutManager::class.java)

                // Can be reached from the IO coroutine or from a Glide callback. The toast is
                // posted to the main looper because Toast needs a looper thread.
                if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported) {
                    val mainHandler = Handler(Looper.getMainLooper())

                    mainHandler.post {
                        Toast.makeText(
                                appContext,
                                appContext.getString(R.string.ToastCreateShortcutNotSupported),
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                    return
                }

                if (tab != null && title != null) {
                    // The id is the tapp ID, which is the same id generateShortcutInfoFromTab
                    // gives the tapp's dynamic shortcut. The deep link uses the same TappID query
                    // as well.
                    val pinShortcutInfo = ShortcutInfo.Builder(appContext, tab.tappID.toString())
                        .setShortLabel(title!!)
                        .setLongLabel(appContext.resources.getString(R.string.location_name))
                        .setIcon(Icon.createWithBitmap(icon))
                        .setIntent(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "chayns-${SlitteApp.siteID}://selectTapp?TappID=" +
                                            tab.tappID
                                )
                            )
                        )
                        .build()

                    shortcutManager.requestPinShortcut(pinShortcutInfo, null)
                } else if (onlyApp && title != null) {
                    // The app shortcut gets a random id and the bundled drawable, ignoring the
                    // icon argument.
                    val pinShortcutInfo = ShortcutInfo.Builder(appContext, UUID.randomUUID().toString())
                        .setShortLabel(title)
                        .setIcon(Icon.createWithResource(appContext, R.drawable.icon_96x96))
                        .setIntent(
                            Intent(appContext, SlitteSplashScreenActivity::class.java)
                                .setAction(Intent.ACTION_VIEW)
                        )
                        .build()

                    shortcutManager.requestPinShortcut(pinShortcutInfo, null)
                }

                // On API 26+ the legacy branch below never runs, even if neither pin branch
                // matched.
                return
            }

            // Legacy launch intent: the tapp ID extra tells the splash activity which tapp to
            // open. tab!! assumes that non-app calls always pass a tab.
            val shortCutIntent = Intent(appContext, SlitteSplashScreenActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                if (!onlyApp) {
                    putExtra("PREF_LAST_SELECTED_TAPP", tab!!.tappID)
                }
            }

            val intent = Intent().apply {
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent)
            }

            // The app shortcut passes a drawable resource for the launcher to load. A tapp
            // shortcut passes the bitmap itself.
            if (onlyApp) {
                intent.apply {
                    putExtra(Intent.EXTRA_SHORTCUT_NAME, appContext!!.resources.getString(R.string.location_name))
                    putExtra(
                            Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                            appContext,
                            R.drawable.icon_96x96
                    )
                    )
                }
            } else {
                var title = tab!!.text

                // The same trailing "*" strip as the API 26 path. A null or empty title is passed
                // through unchanged.
                if (!title.isNullOrEmpty() && title.endsWith("*")) {
                    title = title.substring(0, title.length - 1)
                }

                intent.apply {
                    putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
                    putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
                }
            }

            intent.action = "com.android.launcher.action.INSTALL_SHORTCUT"

            appContext!!.sendBroadcast(intent)

            // Shows the confirmation toast only for tapp shortcuts, and not when the lowercased
            // manufacturer string contains either listed substring. The toast formats the raw tab
            // text, including any trailing "*".
            if (!onlyApp && !Build.MANUFACTURER.lowercase(Locale.getDefault())
                            .contains("samsung") && !Build.MANUFACTURER.lowercase(Locale.getDefault())
                            .contains("sony")) {
                val mainHandler = Handler(Looper.getMainLooper())

                mainHandler.post {
                    Toast.makeText(appContext, String.format(appContext.getString(R.string.ToastCreateShortcut), tab!!.text), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()

            // Adds the tapp ID when a tab exists, or marks the tab as null, so the log entry
            // identifies which shortcut failed.
            val logData =
                    LogData().apply {
                        if(tab != null) {
                            add("tappId", tab.tappID)
                        } else {
                            add("_tab", "null")
                        }
                    }

            Log.e(TAG, ex, "Shortcut exception", logData)
        }
    }

    /**
     * Layers onto a canvas of shortcut size, each layer on top of the last: a colored rectangle at
     * 0.28 color strength, the font icon at dummy_margin, a full-strength oval, then the push
     * image tinted white. An exception after the base bitmap exists returns a partly drawn bitmap;
     * an exception before that returns null.
     */
    internal fun createTappBitmapReverse(tabIconName: String, style: Iconify.FAIconStyle?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val resources = SlitteApp.appContext!!.resources
            bitmap = Bitmap.createBitmap(
                    resources.getDimensionPixelSize(R.dimen.shortcut_height),
                    resources.getDimensionPixelSize(R.dimen.shortcut_width),
                    Bitmap.Config.ARGB_8888
            )
            // The icontransparence integer resource picks which of the two push drawables is used,
            // with 1 selecting the first.
            val pushImage = BitmapFactory.decodeResource(
                    resources,
                    if (SlitteApp.appContext!!.resources.getInteger(R.integer.icontransparence) == 1) {
                        R.drawable.push
                    } else {
                        R.drawable.push_chayns
                    }
            )

            val scaledBitmap = Bitmap.createScaledBitmap(
                    pushImage,
                    resources.getDimensionPixelSize(R.dimen.app_icon_height_reverse), resources.getDimensionPixelSize(R.dimen.app_icon_width_reverse),
                    false
            )
            // May be null for an unknown icon name, and is passed on to getIconDrawable unchecked.
            val fontAwesomeText: FAIcon? =
                    FAIconManager.getInstance(SlitteApp.appContext).getFAIcon(tabIconName)
            val drawable: Drawable = FAIconManager.getInstance(SlitteApp.appContext).getIconDrawable(SlitteApp.appContext,
                    fontAwesomeText,
                    style,
                    R.dimen.tapp_font_awesome_size_reverse,
                    R.dimen.tapp_font_awesome_size_reverse,
                    ColorManager.INSTANCE.getColor(1f),
                    false,
                    0
            )
            // SRC_ATOP with white keeps the push image's alpha but turns every opaque pixel white.
            val iconFilter: ColorFilter =
                    PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            val current = drawable.current
            val bitmapFont = Bitmap.createBitmap(
                    resources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse), resources.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse),
                    Bitmap.Config.ARGB_8888
            )
            // The drawable paints within its own bounds onto the separate font-icon bitmap, which
            // is then placed on the main canvas.
            current.draw(Canvas(bitmapFont))

            // Merge
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = ColorManager.INSTANCE.getColor(0.28f)
            canvas.drawRect(
                    Rect(
                            0,
                            0,
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse2),
                            resources.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse2)
                    ),
                    paint
            )
            canvas.drawBitmap(
                    bitmapFont,
                    resources.getDimensionPixelSize(R.dimen.dummy_margin).toFloat(),
                    resources.getDimensionPixelSize(R.dimen.dummy_margin).toFloat(),
                    null
            )
            val rect1 = Rect(
                    resources.getDimensionPixelSize(R.dimen.container_top),
                    resources.getDimensionPixelSize(R.dimen.container_left),
                    resources.getDimensionPixelSize(R.dimen.container_right),
                    resources.getDimensionPixelSize(R.dimen.container_bottom)
            )
            val rect = RectF(rect1)
            val paint2 = Paint()
            paint2.color = ColorManager.INSTANCE.getColor(1f)
            paint2.isAntiAlias = true
            // The anti-aliased oval is drawn over the rectangle and font icon and under the push
            // image.
            canvas.drawOval(rect, paint2)
            val paint3 = Paint()
            paint3.colorFilter = iconFilter
            canvas.drawBitmap(
                    scaledBitmap,
                    resources.getDimensionPixelSize(R.dimen.tapp_icon_position_left).toFloat(),
                    resources.getDimensionPixelSize(R.dimen.tapp_icon_position_top).toFloat(),
                    paint3
            )
            // Only the intermediates are recycled. The returned bitmap belongs to the caller.
            scaledBitmap.recycle()
            bitmapFont.recycle()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return bitmap
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    fun createAppFlag() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

        val context = SlitteApp.appContext ?: return
        val tappList = TabManager.getINSTANCE().favoriteTapps
        // With no favorites, the existing dynamic shortcuts are left untouched.
        if (tappList == null || tappList.size == 0) return
        // A single favorite that is the first tapp gives nothing to offer, so the existing list is
        // kept.
        if (tappList.size == 1) {
            val firstTapp = tappList[0]
            if (firstTapp?.tappID == SlitteActivity.firstTappId) {
                return
            }
        }

        val siteId = SlitteApp.siteID
        // Null unless SlitteApp.isChaynsApp is set, in which case the QR entry is simply left out.
        val qrScannerInfo = this.generateQrShortcutInfo(context, siteId)

        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return
        // When SlitteApp.isChaynsApp is set, only favorites that also appear in the bottom
        // navigation or "more" tapp lists qualify. Otherwise the value is null and no filter
        // applies.
        val tmpList: List<Tab?>? = if (SlitteApp.isChaynsApp) {
            arrayListOf<Tab?>().apply {
                SlitteApp.getMyChaynsBottomNavigationTapps()?.let { addAll(it) }
                addAll(SlitteApp.myChaynsMoreViewTapps())
            }
        } else null

        // Capped at 3 entries in total. Example: with a system limit of 5, maxCount is 3, which
        // leaves two tapp slots plus one for the QR entry.
        val maxCount = min(shortcutManager.maxShortcutCountPerActivity, 2 + 1)
        val oldShortcuts = shortcutManager.dynamicShortcuts
        val shortcutList = arrayListOf<ShortcutInfo>()
        var i = 0
        while (i < tappList.size) {
            // One slot is always held back for the QR entry, even when that entry is null.
            if (shortcutList.size >= maxCount - 1) break
            val tab = tappList[i++]
            // The first tapp and null entries never get a shortcut.
            if (tab == null || tab.tappID == SlitteActivity.firstTappId) {
                continue
            }
            if (tmpList != null) {
                if(tmpList.none { it != null && it.tappID == tab.tappID }) {
                    continue
                }
            }
            // Tabs whose icon cannot be resolved yield null and are skipped without using a slot.
            val tappShortcutInfo = this.generateShortcutInfoFromTab(context, siteId, tab)
            if (tappShortcutInfo != null) shortcutList.add(tappShortcutInfo)
        }

        // Fill the remaining slots with existing tapp shortcuts (numeric ids are tapp ids)
        var index = oldShortcuts.size - 1
        // Walks the old list from the end and inserts each pick at index 0, so kept entries stay
        // in their old relative order, ahead of the new ones. Example: maxCount 3, new [N], old
        // [QR, 12, 7]; "7" is added and the list [7, N] is full. The QR entry is then prepended,
        // giving [QR, 7, N].
        while (index >= 0 && shortcutList.size < maxCount - 1) {
            val oldShortcut = oldShortcuts[index]
            // The pattern accepts only digit ids without a leading zero, which excludes the QR id
            // and UUID ids. Ids already in the new list are skipped.
            if (Regex("^[1-9][0-9]*$").matches(oldShortcut.id) && shortcutList.none { it.id == oldShortcut.id }) {
                val refreshedShortcut = this.generateShortcutInfoFromTab(context, siteId, TabManager.getINSTANCE().getTapp(oldShortcut.id.toInt()))
                // Prefers a rebuilt entry with current tapp data and keeps the old ShortcutInfo
                // when the tapp can no longer be built.
                shortcutList.add(0, refreshedShortcut ?: oldShortcut)
            }
            index--
        }

        if (qrScannerInfo != null) shortcutList.add(0, qrScannerInfo)
        // Replaces the entire dynamic set. Old entries not carried over above disappear.
        shortcutManager.dynamicShortcuts = shortcutList
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun generateShortcutInfoFromTab(context: Context, siteId: String?, tab: Tab?): ShortcutInfo? {
        if (tab == null) {
            return null
        }
        // The style stays null when the tab has none, and getIcon then renders without a style.
        val style = if (tab.iconStyle != null) Iconify.FAIconStyle.fromInt(tab.iconStyle) else null

        // Without a resolvable icon the tab gets no shortcut, and the caller skips it.
        val icon = this.getIcon(context, FAIconManager.getInstance(context).getFAIcon(tab.icon), style) ?: return null
        val text = tab.text

        val tappID = tab.tappID.toString()

        val intentData = "chayns-${siteId}://selectTapp?TappID=$tappID"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(intentData))

        // The tapp ID string is the id, which is what the numeric pattern in createAppFlag
        // recognizes on the next rebuild.
        return ShortcutInfo.Builder(context, tappID)
                .setShortLabel(text)
                .setLongLabel(text)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(intent)
                .build()
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun generateQrShortcutInfo(context: Context, siteId: String?): ShortcutInfo? {
        var qrScannerInfo: ShortcutInfo? = null

        if(SlitteApp.isChaynsApp) {
            try {
                // decodeResource may return an immutable bitmap, and Canvas needs a mutable one,
                // hence the ARGB_8888 mutable copy.
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.qr_scanner_logo)
                        .copy(Bitmap.Config.ARGB_8888, true)
                val paint = Paint()
                // SRC_IN keeps the logo's alpha and replaces its color. Drawing the bitmap onto
                // itself recolors it in place.
                paint.colorFilter = PorterDuffColorFilter(ColorManager.INSTANCE.getColor(1f), PorterDuff.Mode.SRC_IN)

                val canvas = Canvas(bitmap)
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint)

                qrScannerInfo = ShortcutInfo.Builder(context, QR_SCANNER_ID)
                        .setShortLabel(context.getString(R.string.shortcut_lable_short_qr_scanner))
                        .setLongLabel(context.getString(R.string.shortcut_lable_long_qr_scanner))
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("chayns-${siteId}://selectTapp?tappAction=scan_qr")))
                        .build()
            } catch (ex: Exception) {
                // On failure the result stays null, so createAppFlag publishes no QR entry.
                ex.printStackTrace()
            }
            return qrScannerInfo
        }
        return qrScannerInfo
    }

    /**
     * Renders the icon square at shortcut_icon_width, then redraws it at half size in the center
     * of a same-sized bitmap, leaving a transparent margin. Example: 96×96 gives a 48×48 image at
     * (24, 24)–(72, 72). A null FAIcon returns null.
     */
    fun getIcon(context: Context, faIcon: FAIcon?, style: Iconify.FAIconStyle?): Bitmap? {
        faIcon ?: return null
        val icon =
                FAIconManager.getInstance(context).getBitmap(
                        context,
                        faIcon,
                        style,
                        context.resources.getDimension(R.dimen.shortcut_icon_width).toInt(),
                        context.resources.getDimension(R.dimen.shortcut_icon_width).toInt(),
                        ColorManager.INSTANCE.getColor(1f),
                        false,
                        0
                )
        // Scale the image down to half its size and center it
        val newHeight = (icon.height * 0.5f).toDouble()
        val newWidth = (icon.width * 0.5f).toDouble()
        // The offset is half the leftover space on each axis, which centers the half-size image.
        val offsetHeight = ((icon.height - newHeight) / 2).toFloat()
        val offsetWidth = ((icon.width - newWidth) / 2).toFloat()
        val actualIcon =
                Bitmap.createBitmap(
                        icon.width.toFloat().toInt(),
                        icon.height.toFloat().toInt(),
                        icon.config
                )
        val canvas = Canvas(actualIcon)
        canvas.drawBitmap(
                icon,
                Rect(0, 0, icon.width, icon.height),
                Rect(offsetWidth.toInt(), offsetHeight.toInt(), (offsetWidth + newWidth)
                        .toInt(), (offsetHeight + newHeight).toInt()),
                null
        )
        return actualIcon
    }
}
