/*
 * Builds one bottom-navigation button around an inflated item layout: an icon rendered from a
 * tab's icon name, a caption and a badge that is created on first use. The programmatic
 * constructor registers click and touch listeners on the inner view. onClick reports the index to
 * the callback and then routes the tap to the running SlitteActivity by tappID, while onTouch
 * records the press point and turns an upward swipe into opening the QR scanner. Selection goes
 * through setSelected into setSelection or clearSelection, which keep a private selected flag and
 * recolor icon and caption with color filters. SavedState saves and restores that flag.
 */
package com.Renrivo.android.slitte.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlittePreferenceActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

/**
 * Acts as its own click and touch listener, but only the six-argument constructor registers it.
 * Items inflated from XML get no listeners, no tab and no zoom animation.
 */
class CustomBottomNavigationMenuItem : FrameLayout, View.OnClickListener, View.OnTouchListener {

    /**
     * Assigned in both constructors, so icon, setIcon and the selection methods can read it once
     * construction finishes.
     */
    lateinit var iconView: ImageView
    var text: TextView? = null
        private set
    private var clickCallback: Callback<Int>? = null
    /**
     * Starts true. Because of that, the first setSelected(true) returns early in setSelection, and
     * only setSelected(false) changes the flag until it has been cleared once.
     */
    private var selected = true
    var index: Int = 0
        private set
    var isMoreItem: Boolean = false
        private set
    var tab: Tab? = null
    /**
     * Holds the ACTION_DOWN position. onTouch compares it with the ACTION_UP position and resets
     * it to 0 after each release.
     */
    private var mInitialMotionX = 0f
    private var mInitialMotionY = 0f
    /**
     * Computed from the press point in onTouch and read later by setSelection, so it always
     * reflects the most recent press.
     */
    private var animLeftMargin: Int = 0
    private var animTopMargin: Int = 0
    private var anim: Animation? = null
    /**
     * Shadows View's own enabled state. onClick and onTouch check this field, and setEnabled below
     * never passes the value to the superclass.
     */
    private var enabled = true

    val icon: Drawable
        get() = iconView.drawable

    /**
     * Inflates without a parent and attaches the result at full size, so findViewById on this
     * frame reaches the item's children.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_bnv_item, null)
        super.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        this.iconView = view.findViewById(R.id.bnvItemIcon)
        this.text = view.findViewById(R.id.bnvItemText)
    }

    /**
     * When tab is non-null, SlitteActivity.getInstance() must be non-null, because the icon bitmap
     * comes from it. A null tab keeps the layout's own icon and caption.
     */
    constructor(context: Context, tab: Tab?, hideText: Boolean, callback: Callback<Int>?, index: Int, isMoreItem: Boolean) : super(context) {

        this.clickCallback = callback
        this.index = index
        this.isMoreItem = isMoreItem
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_bnv_item, null)

        // The listeners sit on the inflated child, which fills this frame, so any tap on the item
        // reaches onClick and onTouch.
        view.isClickable = true
        view.setOnClickListener(this)
        view.setOnTouchListener(this)

        super.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        this.iconView = view.findViewById(R.id.bnvItemIcon)
        this.text = view.findViewById<View>(R.id.bnvItemText) as TextView

        this.tab = tab
        if (tab != null) {
            this.text?.text = tab.text
            // A tab without an icon name falls back to fa-plus. iconStyle, when present, is mapped
            // with FAIconStyle.fromInt; otherwise null is passed on.
            val iconName = if (tab.icon != null) tab.icon else "fa-plus"
            var iconType: Iconify.FAIconStyle? = null
            if (tab.iconStyle != null) {
                val iconTypeVal = tab.iconStyle!!
                iconType = Iconify.FAIconStyle.fromInt(iconTypeVal)
            }
            val bitmap = SlitteActivity.getInstance()!!.iconAsBitmap(
                iconName,
                hideText,
                false,
                iconType
            )
            val drawable = BitmapDrawable(resources, bitmap)
            // The bitmap is shown unscaled and centered. The hideText branch below may switch this
            // to FIT_CENTER.
            iconView.scaleType = ImageView.ScaleType.CENTER
            iconView.setImageDrawable(drawable)
        }
        // The caption size is given in dp, so it does not follow the user's font scale the way sp
        // would.
        this.text?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)

        // A hidden caption is both GONE and fully transparent, and the icon then scales to fit a
        // fixed box instead of keeping its bitmap size.
        if (hideText) {
            val displayMetrics = resources.displayMetrics

            this.text?.visibility = View.GONE
            this.text?.alpha = 0f
            run {
                iconView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Tab 393112 gets a 42dp icon and container, each with a 3dp bottom margin. For
                // example, at density 3.0, 42dp becomes 126px and 3dp becomes 9px.
                if (tab?.tappID == 393112) {
                    val iconContainer = view.findViewById<ConstraintLayout>(R.id.bnvItemIconContainer)
                    val lp = iconContainer.layoutParams as ConstraintLayout.LayoutParams
                    lp.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        42f,
                        displayMetrics
                    ).toInt()
                    lp.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        displayMetrics
                    ).toInt()
                    iconContainer.layoutParams = lp

                    val lpIcon = iconView.layoutParams as ConstraintLayout.LayoutParams
                    lpIcon.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        displayMetrics
                    ).toInt()
                    lpIcon.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        42f,
                        displayMetrics
                    ).toInt()
                    lpIcon.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        42f,
                        displayMetrics
                    ).toInt()
                    iconView.layoutParams = lpIcon
                } else {
                    // Every other tab gets a 28dp square icon, which is 84px at density 3.0. The
                    // bottom margin of 10 is in raw pixels, not dp.
                    val lp = iconView.layoutParams as ConstraintLayout.LayoutParams
                    lp.bottomMargin = 10
                    lp.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        28f,
                        displayMetrics
                    ).toInt()
                    lp.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        28f,
                        displayMetrics
                    ).toInt()
                    iconView.layoutParams = lp
                }
            }
        }
        // Only this constructor loads the animation; the XML constructor leaves anim null.
        anim = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        // Runs after the views are bound, because setBadge looks up bnvItemContainer and
        // bnvItemIconContainer inside the inflated layout.
        setBadge(tab)

        if (index == 0)
            selected = true
    }

    /**
     * Stores the tab, then passes on the suffix text only when every link in tab.suffix.text is
     * non-null and the value is non-empty. Any missing link passes null, which hides the badge.
     */
    fun setBadge(_tab: Tab?) {
        tab = _tab
        var badgeText: String? = null
        if (tab != null && tab!!.suffix != null && tab!!.suffix!!.text != null && !TextUtils.isEmpty(
                tab!!.suffix!!.text!!.getValue()
            )
        ) badgeText = tab!!.suffix!!.text!!.getValue()
        setBadge(badgeText, _tab)
    }

    /**
     * Counts above zero show as decimal text, so 5 shows "5". Zero or a negative number hides the
     * badge. No tab is passed, so a newly created badge takes the default offsets.
     */
    fun setBadge(badgeText: Int) {
        this.setBadge(if (badgeText > 0) badgeText.toString() else null, null)
    }

    /**
     * Null or empty text only hides an existing badge. Otherwise the badge TextView is inflated
     * once into bnvItemContainer under the bnvItemBadge id, and later calls find and reuse it.
     */
    fun setBadge(badgeText: String?, _tab: Tab?) {
        var textView: TextView? = this.findViewById(R.id.bnvItemBadge)

        if (badgeText == null || badgeText.isEmpty()) {
            if (textView != null)
                textView.visibility = View.GONE
            return
        }

        if (textView == null) {
            val layout = this.findViewById<View>(R.id.bnvItemContainer) as ConstraintLayout
            textView =
                LayoutInflater.from(context).inflate(R.layout.badge_layout_chayns, layout, false) as TextView
            val layout_2 = this.findViewById<View>(R.id.bnvItemIconContainer) as ConstraintLayout

            textView.id = R.id.bnvItemBadge
            layout.addView(textView)
            // The set is cloned after addView so it includes the new badge, then it anchors the
            // badge's bottom and start to the icon container. These offsets are fixed when the
            // badge is first created; later calls with other text or tabs keep them.
            val constraints = ConstraintSet()
            constraints.clone(layout)

            // Tab 251441 with text shorter than 3 characters, such as "9" or "42" but not "100",
            // gets a 38dp start offset instead of 35dp. Both cases use a 15dp bottom offset.
            if (_tab != null && _tab.tappID == 251441 && badgeText.length < 3) {
                constraints.connect(textView.id, ConstraintSet.BOTTOM, layout_2.id, ConstraintSet.BOTTOM, dpToPx(15f, context))
                constraints.connect(textView.id, ConstraintSet.START, layout_2.id, ConstraintSet.START, dpToPx(38f, context))
            } else {
                constraints.connect(textView.id, ConstraintSet.BOTTOM, layout_2.id, ConstraintSet.BOTTOM, dpToPx(15f, context))
                constraints.connect(textView.id, ConstraintSet.START, layout_2.id, ConstraintSet.START, dpToPx(35f, context))
            }
            constraints.applyTo(layout)
        }
        if (textView.text != badgeText) {
            textView.text = badgeText
        }
        if (textView.visibility != View.VISIBLE)
            textView.visibility = View.VISIBLE
    }

    /**
     * Tints the given drawable according to the selected flag and shows it. Any exception is
     * logged and swallowed, leaving the previous drawable in place.
     */
    fun setIcon(iconImage: Drawable) {
        try {
            // mutate gives this drawable its own state, so the color filter set below does not
            // spread to other drawables sharing the same constant state.
            iconImage.mutate()
            if (selected) {
                if (SlitteApp.isChaynsApp) {
                    val isDarkModeOn = SlitteApp.isDarkModeOn(context)
                    // The active dark color is used when the system is in dark mode, or when the
                    // activity's site view exists and its location color mode is DARK. Otherwise
                    // the default scheme color is used.
                    if (isDarkModeOn || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance()!!.isChaynsSiteViewCreated && SlitteActivity.getInstance()!!.locationColorMode == ColorManager.MODE.DARK)) {
                        val chaynsRed = ContextCompat.getColor(
                            context,
                            R.color.custom_bootom_nav_bar_active_dark_mode
                        )
                        iconImage.colorFilter =
                            PorterDuffColorFilter(chaynsRed, PorterDuff.Mode.SRC_ATOP)
                    } else {
                        iconImage.colorFilter =
                            PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
                        // The tab must be non-null here. A null tab throws inside the try and only
                        // gets logged.
                        if (tab!!.isShowText) {
                            text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
                        } else {
                            text!!.setTextColor(Color.TRANSPARENT)
                        }
                    }
                } else {
                    iconImage.colorFilter =
                        PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
                    if (tab!!.isShowText) {
                        text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
                    } else {
                        text!!.setTextColor(Color.TRANSPARENT)
                    }
                }
            } else {
                // Unselected icons take the inactive color. The caption color is left to the
                // caller; clearSelection sets it before calling this method.
                val iconColor = ContextCompat.getColor(
                    context,
                    R.color.custom_bootom_nav_bar_inactive_light_mode
                )
                iconImage.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
            }
            iconView.setImageDrawable(iconImage)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG,e, "setIcon")
        }
    }

    /**
     * Replaces all padding, so left, right and bottom are reset to 0.
     */
    fun setIconTopPadding(padding: Int) {
        this.iconView.setPadding(0, padding, 0, 0)
    }

    fun setText(text: String?) {
        this.text!!.text = text
    }

    /**
     * Forwards the View selection state to setSelection or clearSelection. Each of them returns
     * early when the flag already matches, so repeated calls do nothing.
     */
    public override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setSelection()
        } else {
            clearSelection()
        }
    }

    /**
     * The order matters. An open web dialog consumes the click, then a disabled item ignores it,
     * then the callback gets the index before any navigation. The more-tabs panel is hidden at the
     * end on every path with a non-null tab.
     */
    override fun onClick(view: View) {
        var tapEvent: OnSelectTapEvent?
        if (WebDialogWrapper.instance != null && WebDialogWrapper.instance!!.isWebDialogShown) {
            WebDialogWrapper.instance!!.dismissWithAnimation()

            return
        }
        if (!enabled) {
            return
        }
        if (clickCallback != null)
            clickCallback!!.callback(index)

        val `in` = SlitteActivity.getInstance()


        // Without a tab there is nothing to open. Only a more item acts, by toggling the more-tabs
        // view.
        if (this.tab == null) {
            if (`in` != null && isMoreItem)
                `in`.hideShowMoreTabsView()
            return
        }

        // The smart-client tab takes its own path, ahead of the reselect and tappID checks below.
        if (`in` != null && this.tab!!.tappID == `in`.smartClientTappId) {
            `in`.selectSmartClient(true, this.tab)
        } else {
            // This branch handles a tab that is both the current tapp and the last selected one.
            // The tapp is force-reloaded when the site view is hidden. The site view is closed
            // only when this is the first tapp; otherwise the tap does nothing.
            if (`in` != null && this.tab!!.tappID == TabManager.getINSTANCE().currentTappId && this.tab!!.tappID == `in`.lastSelectedTappId) {
                if (!`in`.isChaynsSiteViewVisible) {
                    `in`.forceReloadTapp(this.tab!!.tappID)
                } else {
                    if(SlitteActivity.getFirstTappId() == this.tab!!.tappID)
                       `in`.closeChaynsSiteView()
                }
            } else {
                if (`in` != null && !isMoreItem)
                    `in`.animateDavidMenu(false)
                // Two fixed ids get special handling: -601 opens the sliding QR scanner and -600
                // opens SlittePreferenceActivity. Every other id becomes a tap event.
                when (this.tab!!.tappID) {
                    -601 -> if (`in` != null) {

                        `in`.openSlidingQRScanner()
                    }

                    -600 -> {
                        // The cast requires the context to be an Activity, which is already true
                        // when the item is built with the activity as context.
                        context.startActivity(Intent(SlitteActivity.getInstance(), SlittePreferenceActivity::class.java))
                        (context as Activity).overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.no_anim
                        )
                    }

                    else -> {
                        if (`in` != null) {
                            // Builds a TAPPID event for this tab and adds the tab's url only when
                            // it is non-empty.
                            tapEvent = OnSelectTapEvent(this.tab!!.tappID, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, false)
                            if (!TextUtils.isEmpty(this.tab!!.url))
                                tapEvent!!.url = this.tab!!.url
                            `in`.onSelectTabEvent(tapEvent!!)
                        }
                    }
                }
            }
        }
        if (`in` != null && isMoreItem)
            `in`.hideShowMoreTabsView()
    }

    /**
     * Marks the item selected, swaps in a fresh background RelativeLayout and recolors the current
     * icon and caption. It returns early when already selected.
     */
    private fun setSelection() {
        if (selected)
            return

        selected = true
        // Any previous background is removed first, so repeated selections never stack more than
        // one bnv_menuitem_rl child.
        var view = findViewById<View>(R.id.bnv_menuitem_rl)
        if (view != null)
            removeView(view)

        view = RelativeLayout(context)
        view.setId(R.id.bnv_menuitem_rl)

        // A negative z makes the background draw behind the item layout, which sits at z 0.
        view.z = -10f

        addView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val bgWidth = resources.getDimension(R.dimen.bnv_menuitem_bg_width).toInt()
        val params = RelativeLayout.LayoutParams(bgWidth, bgWidth)
        params.topMargin = animTopMargin
        params.leftMargin = animLeftMargin

        // Recolors the shown drawable in place after mutate. Unlike setIcon, this also sets the
        // caption color, or transparent when the tab hides its text.
        val image = iconView.drawable
        image.mutate()
        if (selected) {
            if (SlitteApp.isChaynsApp) {
                val isDarkModeOn = SlitteApp.isDarkModeOn(context)
                if (isDarkModeOn || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance()!!.isChaynsSiteViewCreated && SlitteActivity.getInstance()!!.locationColorMode == ColorManager.MODE.DARK)) {
                    val iconColor = ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_active_dark_mode)
                    image.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
                    if (tab!!.isShowText)
                        text!!.setTextColor(iconColor)
                    else
                        text!!.setTextColor(Color.TRANSPARENT)
                } else {
                    image.colorFilter =
                        PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
                    if (tab!!.isShowText)
                        text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
                    else
                        text!!.setTextColor(Color.TRANSPARENT)
                }
            } else {
                image.colorFilter =
                    PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
                if (tab!!.isShowText)
                    text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
                else
                    text!!.setTextColor(Color.TRANSPARENT)
            }
        } else {
            val iconColor = ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_light_mode)
            image.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
            if (tab!!.isShowText)
                text!!.setTextColor(iconColor)
            else
                text!!.setTextColor(Color.TRANSPARENT)
        }
    }

    /**
     * Hides the bnv_menuitem_bg view if one exists and stops its animation, then applies inactive
     * colors.
     */
    private fun clearSelection() {
        if (!selected)
            return

        val view = findViewById<View>(R.id.bnv_menuitem_bg)
        if (view != null) {
            view.animation = null
            view.visibility = View.GONE
        }

        // The flag is cleared before setIcon is called, so setIcon takes its unselected branch and
        // applies the inactive tint.
        selected = false

        val icon = iconView.drawable

        val iconColor = ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_light_mode)
        if (tab!!.isShowText)
            text!!.setTextColor(iconColor)
        else
            text!!.setTextColor(Color.TRANSPARENT)
        setIcon(icon)
    }

    /**
     * Records the press point and detects upward swipes. It always returns false, so the touch is
     * never consumed and onClick still fires on release.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!enabled)
            return false
        val `in` = SlitteActivity.getInstance()

        val action = event.action
        val x = event.x
        val y = event.y
        // Computed before the action switch from the last ACTION_DOWN point. Values are in pixels,
        // and negative means the finger moved up.
        val dY = y - mInitialMotionY

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionX = x
                mInitialMotionY = y

                val menuItemWidth = resources
                        .getDimension(R.dimen.bnv_menuitem_bg_width)

                val menuWidth = resources
                        .getDimension(R.dimen.bottom_navigation_icon_width)

                val leftMarginValue = -(menuWidth / 2).toInt()
                var leftMarginVar = (x - menuWidth).toInt()

                leftMarginVar = Math.max(leftMarginVar, leftMarginValue)
                leftMarginVar = Math.min(leftMarginVar, leftMarginValue)

                // Half the background width is added to the clamped offsets, and setSelection
                // reads the result to place the selection background.
                animLeftMargin = leftMarginVar + (menuItemWidth / 2).toInt()
                animTopMargin = Math.min(Math.max((y - menuWidth).toInt(), leftMarginValue), leftMarginValue)
                animTopMargin =
                    animTopMargin + (menuItemWidth / 2).toInt()
            }

            MotionEvent.ACTION_UP -> {
                // a swipe up opens the QR scanner
                if (dY < -100) {
                    // The scanner opens only when the current tapp is not the smart client and no
                    // web dialog is shown. WebDialogWrapper.instance must exist here.
                    if (`in` != null && TabManager.getINSTANCE().currentTappId != `in`.smartClientTappId) {
                        val isWebDialogShown = WebDialogWrapper.instance?.isWebDialogShown
                        if (!isWebDialogShown!!)
                            `in`.openSlidingQRScanner()
                    }

                }
                mInitialMotionX = 0f
                mInitialMotionY = 0f
            }
        }
        return false
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Only the local flag changes. View's own enabled state and drawable states stay as they are.
     */
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Replaces the icon with an untinted bitmap built from the given text. A later setIcon or
     * selection change applies the tint.
     */
    fun setIconText(iconText: String?) {
        val bitmap = SlitteActivity.getInstance()!!.iconAsBitmap(iconText, true, false, null)
        val drawable = BitmapDrawable(resources, bitmap)
        iconView.setImageDrawable(drawable)
    }

    /**
     * Stores the selected flag as 1 or 0 on top of the superclass state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = CustomBottomNavigationMenuItem.SavedState(superState)
        state.selected = if (selected) 1 else 0
        return state
    }

    /**
     * The state must be the SavedState produced above, otherwise the cast throws. Only the flag is
     * restored, and colors change on the next selection call.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as CustomBottomNavigationMenuItem.SavedState
        super.onRestoreInstanceState(savedState.superState)
        selected = savedState.selected == 1
        this.requestLayout()
    }

    /**
     * A no-op when the caption view was not found.
     */
    fun setTextVisibility(visibility: Int) {
        if (text != null) {
            text!!.visibility = visibility
        }
    }

    /**
     * Parcels the selected flag as an int after the base View state.
     */
    private class SavedState : View.BaseSavedState {
        var selected: Int = 0

        constructor(superState: Parcelable?) : super(superState) {}

        /**
         * Reads the fields in the same order writeToParcel writes them: base state first, then the
         * selected int.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            readState(`in`)
        }

        private constructor(`in`: Parcel, loader: ClassLoader) : super(`in`, loader) {
            readState(`in`)
        }

        private fun readState(`in`: Parcel) {
            this.selected = `in`.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(this.selected)
        }

        override fun toString(): String {
            return ("CustomBottomNavigationMenuItem."
                    + CustomBottomNavigationMenuItem.SavedState::class.java.simpleName
                    + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " selected=" + this.selected + "}")
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(`in`: Parcel, loader: ClassLoader): SavedState = SavedState(`in`, loader)
                override fun createFromParcel(`in`: Parcel): SavedState = SavedState(`in`)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private val TAG = CustomBottomNavigationMenuItem::class.java.name

        /**
         * Converts dp to whole pixels using the display density, truncating any fraction. For
         * example, 15dp at density 2.0 gives 30px and at density 1.5 gives 22px. A null context
         * throws.
         */
        fun dpToPx(dp: Float, context: Context?): Int {
            val r = context!!.resources
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.displayMetrics
            ).toInt()
            return px
        }
    }
}
