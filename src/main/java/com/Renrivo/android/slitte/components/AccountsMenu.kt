/*
 * Builds an account-switcher dropdown entirely in code and adds it to a host container. The parts
 * are a transparent full-size filler that closes the menu when tapped, and an elevated content
 * column holding an arrow, a header, a search field, the account list, an add-account row and a
 * logout button. The list starts with the logged-in user at index 0. fetchGuardedAccounts requests
 * guarded accounts and hands the response to GuardedAccountsCallback; setListViewAdapter then
 * sizes the list and binds SubAccountsArrayAdapter. Tapping an entry, or calling switchAccount,
 * updates currentAccount and ends in a reload through the activity. The adapter, onItemClick and
 * currentGuardedAccount all read that same index. setBackgroundColor recolours every part for dark
 * or light mode.
 */
package com.Renrivo.android.slitte.components

import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renrivo.javaLogger.Log

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The second constructor adds the filler and content layouts straight to mainContainer, not to
 * this view, so opening and closing is done by changing the visibility of those two layouts.
 */
class AccountsMenu : RelativeLayout {

    /**
     * Taken from getContext() in each constructor and used for resources, the layout inflater and
     * system services.
     */
    private val mContext: Context

    /**
     * Vertical column that holds every visible part of the menu; isVisible reports its visibility.
     */
    internal var contentLayout: LinearLayout = LinearLayout(context)
    /**
     * Transparent layer that fills the container behind the menu; a tap on it calls hide.
     */
    var fillerLayout: LinearLayout = LinearLayout(context)
    var accountsListView: ListView = ListView(context)

    /**
     * Current palette. setBackgroundColor compares incoming colours with these fields to decide
     * whether rows must be redrawn, and getView reads textColor for every row.
     */
    var textColor = 0
    var iconColor = 0
    var containerBackgroundColor = 0
    var nameBackgroundColor = 0

    var mainContainer: ViewGroup? = null

    /**
     * Entries shown in the list, with the logged-in user at index 0; currentAccount is an index
     * into this list.
     */
    internal var accountsList: ArrayList<GuardedAccount>? = null
    /**
     * Each assignment in this class points it at the same list object as accountsList rather than
     * at a copy.
     */
    internal var fullAccountsList: ArrayList<GuardedAccount>? = null

    var mAdapter: SubAccountsArrayAdapter? = null

    /**
     * Cleared by onResume, so the next show call first sets the content invisible and raises this
     * view's z.
     */
    var mWasShown = false
    /**
     * Loaded and timed in setAnimations; show and hide here change visibility directly instead of
     * starting these animations.
     */
    var listviewInAnimation: Animation? = null
    var listviewOutAnimation: Animation? = null

    var fillerLayoutInAnimation: Animation? = null
    var fillerLayoutOutAnimation: Animation? = null

    /**
     * Index of the selected entry in accountsList. A value of 0 means the logged-in user, and only
     * then is the add-account row shown.
     */
    var currentAccount = 0
    /**
     * Set in updateLayout to 200 dp in pixels; it is the minimum width of the content column and
     * of the list.
     */
    private var menuWidth = 0
    /**
     * 330 dp in pixels; the fixed list height once there are more than seven accounts.
     */
    internal var menuMaxHeight = 0

    /**
     * Assigned first in updateLayout, then replaced in setListViewAdapter by the list view's own
     * params object, so height and width changes there resize the list directly.
     */
    internal lateinit var listviewParams: LinearLayout.LayoutParams

    private lateinit var findImageView: ImageView

    internal var switchTextView: TextView? = null
    private lateinit var searchEditText: EditText
    private var circleImageView: CircleImageView? = null
    private var plusTextView: TextView? = null
    private lateinit var editTextFrameLayout: FrameLayout
    private var arrowView: ImageView? = null
    private var addAccountView: View? = null
    private var logoutButton: Button? = null
    private var logoutView: LinearLayout? = null

    /**
     * Only sets mContext. The layout is built by the other constructor, so methods that touch
     * searchEditText, findImageView or editTextFrameLayout need that constructor to have run.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mContext = getContext()
    }

    /**
     * Builds every part into container and loads the animations, then hides the content column so
     * the menu starts closed.
     */
    constructor(_context: Context, container: ViewGroup?) : super(_context) {
        mContext = getContext()
        mainContainer = container
        updateLayout()
        setAnimations()

        contentLayout.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updateLayout() {

        // Starting light-mode colours. They are used while the parts are built and replaced when
        // setDefaultBackgroundColor runs at the end of this method.
        textColor = ContextCompat.getColor(mContext, R.color.more_bottom_text_color_light_mode)
        iconColor = ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_light_mode)
        containerBackgroundColor = ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_light_mode)
        nameBackgroundColor = ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_light_mode)

        // A fresh empty list, so the check further down always adds the logged-in user as entry 0.
        this.accountsList = ArrayList()

        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        fillerLayout.setBackgroundColor(Color.parseColor("#00000000"))
        fillerLayout.setOnClickListener { hide() }

        // The filler is added before contentLayout, so the content column draws above it in the
        // container.
        mainContainer?.addView(fillerLayout, rlp)

        accountsListView.divider = null

        // The wait cursor appears only if handling a tap takes more than one second; each exit
        // path of the click handler removes the pending runnable first.
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable { SlitteActivity.instance?.showWaitCursor() }

        accountsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, pos, _ ->

            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 1000)

            // An entry that already holds a non-empty, unexpired guarded token is switched to at
            // once, with no token request.
            val expires = accountsList?.get(pos)?.guardedAccountData?.expires
            if (!expires.isNullOrEmpty() && !LoginManager.getInstance().isGuardedTokenExpired(expires)) {
                currentAccount = pos
                handler.removeCallbacks(runnable)
                hide()
                SlitteActivity.instance?.reloadOnSwitchedAccount()
                return@OnItemClickListener
            }

            handler.removeCallbacks(runnable)

            // Tapping the person who is already active fires a tab event with id -2 instead of
            // switching; the menu is not hidden on this path.
            if (accountsList?.get(pos)?.personId == LoginManager.getInstance().currentPersonId) {
                SlitteActivity.instance?.onSelectTabEvent(OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false))
                return@OnItemClickListener
            }

            // Index 0 is the logged-in user, who needs no guarded token.
            if (pos == 0) {
                currentAccount = 0
                handler.removeCallbacks(runnable)
                onItemClick()
                return@OnItemClickListener
            }

            // Any other entry first requests a token. On failure currentAccount falls back to 0,
            // so onItemClick still reloads, now as the logged-in user, and shows the add-account
            // row again.
            LoginManager.getInstance().requestGuardedPersonToken(accountsList?.get(pos)?.personId!!) { success ->
                if (!success) {
                    currentAccount = 0
                } else {
                    currentAccount = pos
                }
                handler.removeCallbacks(runnable)
                onItemClick()
            }
        }


        // Turning off clipping lets the arrow, which has a negative top margin, draw above the
        // column's top edge.
        contentLayout.clipChildren = false
        contentLayout.clipToPadding = false
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.account_menu_background))

        // 200 dp and 330 dp converted with the system density; at density 2.0 this gives a 400 px
        // minimum width and a 660 px maximum height.
        val screenWidth: Float = 200 * Resources.getSystem().displayMetrics.density
        menuWidth = screenWidth.toInt()
        menuMaxHeight = (330 * Resources.getSystem().displayMetrics.density).toInt()


        // The content column is anchored to the container's end edge, 90 dp from the top and 20 dp
        // from the end.
        val paramsGuest = LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        paramsGuest.topMargin = (90 * Resources.getSystem().displayMetrics.density).toInt()
        paramsGuest.addRule(ALIGN_PARENT_END)
        paramsGuest.marginEnd = (20 * Resources.getSystem().displayMetrics.density).toInt()


        arrowView = ImageView(mContext)
        val changeWayDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_up)

        // mutate gives this drawable its own state, so the tint does not carry over to other users
        // of the arrow resource.
        changeWayDrawable?.mutate()
        changeWayDrawable?.colorFilter = PorterDuffColorFilter(containerBackgroundColor, PorterDuff.Mode.SRC_ATOP)

        arrowView?.setImageDrawable(changeWayDrawable)
        val size: Int = (25 * Resources.getSystem().displayMetrics.density).toInt()

        val paramsArrowLayout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(size, size)
        paramsArrowLayout.gravity = Gravity.END
        paramsArrowLayout.marginEnd = (5 * Resources.getSystem().displayMetrics.density).toInt()
        // A negative top margin equal to the arrow's size lifts it fully above the first row, so
        // it points up from the menu body.
        paramsArrowLayout.topMargin = size * -1

        contentLayout.addView(arrowView, paramsArrowLayout)

        switchTextView = TextView(mContext)
        switchTextView?.text = context.getString(R.string.switch_chaynsid)
        // The textSize setter reads the value as sp, so the density factor is applied on top of sp
        // scaling; at density 3.0 the view gets 15 sp.
        switchTextView?.textSize = 5 * Resources.getSystem().displayMetrics.density
        switchTextView?.typeface = Typeface.DEFAULT_BOLD
        switchTextView?.setBackgroundColor(containerBackgroundColor)
        switchTextView?.gravity = Gravity.CENTER_VERTICAL
        switchTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_light_mode))
        switchTextView?.setPadding((10 * Resources.getSystem().displayMetrics.density).toInt(), (15 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0)

        val switchTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        switchTextViewParams.gravity = Gravity.CENTER_VERTICAL
        // The header starts hidden.
        switchTextView?.visibility = GONE

        contentLayout.addView(switchTextView, switchTextViewParams)

        searchEditText = EditText(mContext)
        // Each keystroke passes the current text to the adapter's filter. Until setListViewAdapter
        // has run, mAdapter is null and typing filters nothing.
        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                if (mAdapter != null) mAdapter!!.getFilter().filter(cs)
            }
        })

        // Starts hidden; setListViewAdapter shows it only when there are more than seven accounts.
        editTextFrameLayout = FrameLayout(mContext)
        editTextFrameLayout.visibility = GONE

        val searchEdittextParamsLayout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val edittextTextSize: Float = 6.5f * Resources.getSystem().displayMetrics.density

        searchEditText.background = ContextCompat.getDrawable(mContext, R.drawable.search_et_background)
        searchEditText.setTextColor(ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_light_mode))
        searchEditText.hint = mContext.getString(R.string.str_find)
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_light_mode))
        searchEditText.textSize = edittextTextSize
        // The 30 dp start padding leaves room for the search icon, which is drawn 20 dp from the
        // start in the same FrameLayout.
        searchEditText.setPadding((30 * Resources.getSystem().displayMetrics.density).toInt(), searchEditText.paddingTop, (5 * Resources.getSystem().displayMetrics.density).toInt(), searchEditText.paddingBottom)

        val searchEditTextParamsLayout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        searchEditTextParamsLayout.marginStart = (10 * Resources.getSystem().displayMetrics.density).toInt()
        searchEditTextParamsLayout.marginEnd = (10 * Resources.getSystem().displayMetrics.density).toInt()
        searchEditTextParamsLayout.topMargin = (10 * Resources.getSystem().displayMetrics.density).toInt()

        editTextFrameLayout.addView(searchEditText, searchEditTextParamsLayout)

        findImageView = ImageView(mContext)
        // Requires SlitteActivity.instance to be non-null when the menu is built; the icon is
        // retinted later in setBackgroundColor.
        val bitmap: Bitmap? = SlitteActivity.instance!!.iconAsBitmap("fa-search", false, false, Iconify.FAIconStyle.REGULAR)
        findImageView.setImageBitmap(bitmap)

        val searchImageViewSize: Int = (15 * Resources.getSystem().displayMetrics.density).toInt()
        val searchImageStartMargin: Int = (20 * Resources.getSystem().displayMetrics.density).toInt()
        val searchImageTopMargin: Int = (6 * Resources.getSystem().displayMetrics.density).toInt()

        val searchImageViewParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(searchImageViewSize, searchImageViewSize)
        searchImageViewParams.gravity = Gravity.CENTER_VERTICAL
        searchImageViewParams.marginStart = searchImageStartMargin
        searchImageViewParams.topMargin = searchImageTopMargin

        editTextFrameLayout.addView(findImageView, searchImageViewParams)

        contentLayout.addView(editTextFrameLayout, searchEdittextParamsLayout)

        // Temporary params; setListViewAdapter later replaces the height and width.
        listviewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val topAndBootomPadding: Int = (10 * Resources.getSystem().displayMetrics.density).toInt()

        accountsListView.setPadding(0, topAndBootomPadding, 0, topAndBootomPadding)

        // the logged-in user always comes first in the list
        if (accountsList?.isEmpty() == true || accountsList?.get(0)?.personId != LoginManager.getInstance().personID) {
            // Missing first or last names become empty strings. fullAccountsList is pointed at the
            // same list.
            val guardedAccount = GuardedAccount(LoginManager.getInstance().firstName ?: "", LoginManager.getInstance().lastName
                    ?: "", LoginManager.getInstance().personID)
            this.accountsList?.add(guardedAccount)
            fullAccountsList = this.accountsList
        }

        contentLayout.addView(accountsListView, listviewParams)

        val addAccountLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The add-account row reuses the account row layout, with its profile image replaced by a
        // plus icon and its text set to the add label.
        addAccountView = inflater.inflate(R.layout.account_item_layout, null, false)


        circleImageView = addAccountView?.findViewById(R.id.profileImage)

        val plusImageSize: Int = (10 * Resources.getSystem().displayMetrics.density).toInt()
        val bitmap2 = SlitteActivity.instance!!.iconAsBitmap("fa-plus", false, false, Iconify.FAIconStyle.REGULAR)

        // The plus icon gets a 10 dp border on every side. At density 2.0, a 24 px icon becomes a
        // 64 px square.
        val bitmapWithPadding: Bitmap? = bitmap2?.let { addPadding(it, containerBackgroundColor, plusImageSize, plusImageSize, plusImageSize, plusImageSize) }

        val bmapDrawable: BitmapDrawable = BitmapDrawable(resources, bitmapWithPadding)

        circleImageView?.setImageDrawable(bmapDrawable)

        val plusEditText = addAccountView?.findViewById<TextView>(R.id.account_text)
        plusTextView = plusEditText

        plusTextView?.setText(context.getString(R.string.str_add))
        plusTextView?.setTextColor(textColor)

        addAccountView?.setPadding((8 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0, (10 * Resources.getSystem().displayMetrics.density).toInt())
        // Opens the guarded-data section through a tab event instead of adding an account here.
        addAccountView?.setOnClickListener {

            SlitteActivity.instance?.onSelectTabEvent(OnSelectTapEvent(-2, "accordion=guardeddata", OnSelectTapEvent.TapEventType.TAPPID, false))
        }


        contentLayout.addView(addAccountView, addAccountLayoutParams)

        logoutView = LinearLayout(mContext)
        logoutView?.orientation = LinearLayout.HORIZONTAL
        logoutView?.gravity = Gravity.CENTER

        val logoutViewHeight = (45 * Resources.getSystem().displayMetrics.density).toInt()

        val logoutViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, logoutViewHeight)

        logoutButton = Button(mContext)
        logoutButton?.setOnClickListener {
            LoginManager.getInstance().logout(false, "Use logout button")
        }
        logoutButton?.text = resources.getString(R.string.slittepro_logout)
        logoutButton?.setTextColor(Color.WHITE)

        // mutate keeps the app-colour tint on this button's drawable only.
        val logoutButtonDrawable: Drawable? = ContextCompat.getDrawable(mContext, R.drawable.rounded_corner)

        logoutButtonDrawable?.mutate()

        logoutButtonDrawable?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.chayns_app_main_color), PorterDuff.Mode.SRC_ATOP)
        logoutButton?.background = logoutButtonDrawable
        val padding: Int = (15 * Resources.getSystem().displayMetrics.density).toInt()

        logoutButton?.setPadding(padding, 0, padding, 0)

        val logoutButtonHeight: Int = (30 * Resources.getSystem().displayMetrics.density).toInt()

        val logoutButtonParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoutButtonHeight)

        logoutView?.addView(logoutButton, logoutButtonParams)

        contentLayout.addView(logoutView, logoutViewParams)

        // Keeps the column at least 200 dp wide even while the list is still empty.
        contentLayout.minimumWidth = menuWidth


        mainContainer?.addView(contentLayout, paramsGuest)

        // 25 px of elevation keeps the column above sibling views in the container.
        contentLayout.elevation = 12.5f * 2

        // Layout changes of the column are forwarded to ContentLayoutSizeListener, together with
        // the placement params and this menu.
        contentLayout.addOnLayoutChangeListener(ContentLayoutSizeListener(paramsGuest, this))

        // Must run last, because setBackgroundColor retints findImageView, searchEditText, the
        // arrow and the add row, which only exist from this point on.
        setDefaultBackgroundColor()
    }

    /**
     * Shared last step after a selection: it hides the wait cursor, closes the menu and asks the
     * activity to reload. It then shows the add-account row only when index 0 is selected; that
     * change is launched on the main dispatcher.
     */
    private fun onItemClick() {
        SlitteActivity.instance?.hideWaitCursor()
        hide()
        SlitteActivity.instance?.reloadOnSwitchedAccount()
        CoroutineScope(Dispatchers.Main).launch {
            if(currentAccount == 0) addAccountView?.visibility = View.VISIBLE
            else addAccountView?.visibility = View.GONE
        }
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws; it is scaled to a size×size square
     * without filtering.
     */
    private fun resizeDrawable(image: Drawable, size: Int): Drawable {
        val bitmap = Bitmap.createScaledBitmap((image as BitmapDrawable).bitmap, size, size, false)
        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Registers a SizeChangeListener wrapping runnable; a null receiver registers nothing and
     * returns null.
     */
    fun View?.onSizeChange(runnable: (Int?) -> Unit): View? {
        this?.addOnLayoutChangeListener(SizeChangeListener(runnable))
        return this
    }


    /**
     * Forces the first-show setup again on the next show call.
     */
    fun onResume() {
        mWasShown = false
    }

    //#region ChangeVisability

    fun show() {

        // The first show after creation or onResume makes the content INVISIBLE and sets z to 100,
        // so this view draws above siblings before the content appears.
        if (!mWasShown) {
            contentLayout.visibility = INVISIBLE
            this.z = 100f
            mWasShown = true
        }
        mainContainer?.bringChildToFront(this)

        // Making both layouts visible is posted to the container, so it happens on a later pass of
        // the main loop instead of inside this call.
        mainContainer?.post {
            contentLayout.visibility = View.VISIBLE
            fillerLayout.visibility = View.VISIBLE
        }
    }

    fun hide() {

        // Launched on the main dispatcher, so the hiding happens after this call returns. It
        // closes both layouts and the activity's header card, then dismisses any keyboard opened
        // by the search field.
        CoroutineScope(Dispatchers.Main).launch {
            contentLayout.visibility = GONE
            fillerLayout.visibility = GONE

            val app = SlitteActivity.instance

            val cardview = app?.cvHeaderTextBackground
            cardview?.visibility = GONE


            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        }

    }

    /**
     * Only VISIBLE counts, so the INVISIBLE state set during a first show reports false.
     */
    fun isVisible(): Boolean {
        return contentLayout.visibility == VISIBLE
    }

    /**
     * Clears the search text first, which resets the filter once an adapter exists. It then
     * requests the guarded accounts of the logged-in person with the web token as bearer.
     */
    fun fetchGuardedAccounts(callback: ValueCallback<Boolean>?) {
        try {
            searchEditText.setText("")

            val url = "https://webapi.example/accountservice/v1.0/chayns/guardian?parent=" + LoginManager.getInstance().personID + "&withNames=true"
            val okHttpClient = OkHttpClient.Builder().build()
            val request = Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
                    .get()
                    .build()

            // enqueue returns at once; the response, the caller's callback and this menu go to
            // GuardedAccountsCallback.
            okHttpClient.newCall(request).enqueue(GuardedAccountsCallback(callback, this))

        } catch (e: Exception) {
            e.printStackTrace()
            // If building or sending the request throws, the adapter is still bound on the main
            // thread with the current list, and the caller is told false.
            CoroutineScope(Dispatchers.Main).launch {
                setListViewAdapter()
            }
            callback?.onReceiveValue(false)
            Log.w(TAG, e, "Get Guarded Accounts Exception")
        }
    }

    /**
     * Picks the last index whose personId matches. If none matches, pos stays 0 and the call
     * behaves like choosing the logged-in user.
     */
    fun switchAccount(personId: String) {
        var pos = 0
        accountsList?.forEachIndexed { index, item ->
            if (item.personId == personId) {
                pos = index
            }
        }

        if (pos == 0) {
            currentAccount = 0
            onItemClick()
        }
        else {
            // When the token request fails, nothing changes and no reload happens, unlike a failed
            // tap in the list.
            LoginManager.getInstance().requestGuardedPersonToken(personId) { success ->
                if (success) {
                    currentAccount = pos
                    onItemClick()
                }
            }
        }
    }

    /**
     * Rebinds the list. The cast below requires accountsListView to be in contentLayout already,
     * which updateLayout ensures.
     */
    internal fun setListViewAdapter() {
        fullAccountsList = accountsList

        mAdapter = SubAccountsArrayAdapter(mContext, R.layout.account_item_layout, accountsList)


        listviewParams = accountsListView.layoutParams as LinearLayout.LayoutParams


        // With more than seven entries the list is capped at 330 dp and scrolls, and the search
        // field is shown.
        if (accountsList!!.size > 7) {
            listviewParams.height = menuMaxHeight
            editTextFrameLayout.visibility = VISIBLE
        }
        else {
            editTextFrameLayout.visibility = GONE
            // Otherwise the height is item height × count plus 20 dp for the list's 10 dp top and
            // bottom padding. With 3 entries, a 60 px item height and density 2.0: 180 + 40 = 220
            // px.
            listviewParams.height = mContext.resources.getDimension(R.dimen.account_menu_item_height).times(accountsList!!.size).toInt() + (20 * Resources.getSystem().displayMetrics.density).toInt()
        }

        accountsListView.adapter = mAdapter


        // The widest row is measured after the adapter is bound, so the menu grows to fit long
        // names.
        var width: Int = getWidestView(mContext, mAdapter!!)



        // The width is clamped between menuWidth and 70% of the screen width. With a 1080 px
        // screen the upper limit is 756 px, so a 900 px row gives 756 px and a 300 px row with a
        // 400 px minimum gives 400 px.
        if (width < menuWidth) width = menuWidth

        val maxWidth: Float = SlitteApp.screenWidth * 0.70f

        if (width > maxWidth) listviewParams.width = maxWidth.toInt()
        else listviewParams.width = width


        // The same rule as in onItemClick, run synchronously because this is already called on the
        // main thread.
        if(currentAccount == 0) addAccountView?.visibility = View.VISIBLE
        else addAccountView?.visibility = View.GONE

    }

    @SuppressLint("ResourceAsColor")
    private fun setDefaultBackgroundColor() {
        val app = SlitteActivity.instance
        if (app?.getLocationColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(mContext)) {
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_dark_mode), ContextCompat.getColor(mContext, R.color.more_bottom_text_color_dark_mode), ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_dark_mode), ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_dark_mode), ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_dark_mode))
        } else {
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.more_bottom_background_color_light_mode), ContextCompat.getColor(mContext, R.color.more_bottom_text_color_light_mode), ContextCompat.getColor(mContext, R.color.more_bottom_background_color_light_mode), ContextCompat.getColor(mContext, R.color.more_bottom_background_name_color_light_mode), ContextCompat.getColor(mContext, R.color.custom_bootom_nav_bar_inactive_light_mode))
        }
    }

    /**
     * _startColor is only the fallback start of the colour animation. In dark mode the background
     * is taken from nameColor instead of color.
     */
    fun setBackgroundColor(color: Int, moreBottomTextColor: Int, _startColor: Int, nameColor: Int, pIconColor: Int) {

        var backgroundColor = color

        if (SlitteActivity.instance?.getLocationColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(mContext)) backgroundColor = nameColor

        // A background equal to the text colour would make the text unreadable, so the default
        // palette is applied instead and the rest of this method is skipped.
        if (backgroundColor == moreBottomTextColor) {
            setDefaultBackgroundColor()
            return
        }

        // The animation starts from the list view's colour when its background is a ColorDrawable;
        // a null or other background falls back to _startColor.
        val startColor = accountsListView.background.let {
            if (it is ColorDrawable) it.color else _startColor
        }

        // The content column's background is animated to the menu background resource, not to
        // backgroundColor.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), startColor, ContextCompat.getColor(mContext, R.color.account_menu_background))
        colorAnimation.duration = resources.getInteger(R.integer.navigation_animation_duration).toLong()
        colorAnimation.addUpdateListener { animator -> contentLayout.setBackgroundColor(animator.animatedValue as Int) }

        // Posted to the main looper so the animator is started on the main thread.
        Handler(Looper.getMainLooper()).post(colorAnimation::start)

        // Rows are redrawn only when a stored colour changed. The stored container colour always
        // becomes the menu background resource, and that colour tints the arrow and the add row
        // below.
        if (textColor != moreBottomTextColor || containerBackgroundColor != backgroundColor || nameBackgroundColor != nameColor || iconColor != pIconColor) {
            textColor = moreBottomTextColor
            iconColor = pIconColor
            containerBackgroundColor = ContextCompat.getColor(mContext, R.color.account_menu_background)
            nameBackgroundColor = nameColor

            mAdapter?.notifyDataSetChanged()
        }

        // mutate keeps the search icon's tint from spreading to other users of the same drawable.
        val bitmapDrawable = findImageView.getDrawable()
        bitmapDrawable?.mutate()
        bitmapDrawable?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        searchEditText.background = ContextCompat.getDrawable(mContext, R.drawable.search_et_background)

        switchTextView?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.account_menu_background))

        switchTextView?.setTextColor(iconColor)

        var changeWayDrawable: Drawable? = null

        if (arrowView != null) {
            changeWayDrawable = arrowView!!.getDrawable()
        }

        changeWayDrawable?.mutate()
        changeWayDrawable?.colorFilter = PorterDuffColorFilter(containerBackgroundColor, PorterDuff.Mode.SRC_ATOP)

        addAccountView?.setBackgroundColor(containerBackgroundColor)

        circleImageView?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        plusTextView?.setTextColor(textColor)

        val app = SlitteActivity.instance
        // In dark mode the logout band matches the container; in light mode it uses its own
        // colour.
        if (app?.getLocationColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(mContext)) {
            logoutView?.setBackgroundColor(containerBackgroundColor)
        } else {
            logoutView?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accounts_menu_logout_background_light))
        }
    }

    /**
     * Row 0 holds the logged-in user. Its child index is 0 minus the first visible position, so
     * the method returns early when that row is scrolled away or not yet laid out.
     */
    fun updateUserImage() {

        val child = accountsListView.getChildAt(0 - accountsListView.firstVisiblePosition) ?: return
        val userImage: CircleImageView = child.findViewById(R.id.profileImage) ?: return

        // Only a cached user image file is used. It is decoded near a square of user_image_height;
        // on a decode error the row keeps its current image.
        val imagePath = FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")

        if (FileManager.existsFile(imagePath)) {

            val file = File(imagePath).absolutePath
            val width = SlitteApp.appContext!!.resources.getDimension(R.dimen.user_image_height).toInt()
            val height = SlitteApp.appContext!!.resources.getDimension(R.dimen.user_image_height).toInt()

            val bitmap = try {
                decodeSampledBitmap(file, width, height)
            } catch (e: Exception) {
                Log.w(TAG, e, "Failed decoding user image")
                return
            }
            userImage.setImageBitmap(bitmap)
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun setAnimations() {
        listviewInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom)
        fillerLayoutInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)


        listviewOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_top)
        fillerLayoutOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out)

        listviewInAnimation?.startOffset = 0
        listviewInAnimation?.duration = 200

        fillerLayoutInAnimation?.startOffset = 0
        fillerLayoutInAnimation?.duration = 200

        listviewOutAnimation?.startOffset = 0
        listviewOutAnimation?.duration = 200

        fillerLayoutOutAnimation?.startOffset = 0
        fillerLayoutOutAnimation?.duration = 200

        listviewOutAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                contentLayout.visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })


        fillerLayoutOutAnimation?.interpolator = AccelerateInterpolator()
        fillerLayoutInAnimation?.interpolator = DecelerateInterpolator()

        listviewOutAnimation?.interpolator = AccelerateInterpolator()
        listviewInAnimation?.interpolator = DecelerateInterpolator()
    }


    /**
     * ArrayAdapter needs a non-null list. Counting and row building use this class's own
     * accountsList field, so setAccountsList changes what is shown without touching the list held
     * by ArrayAdapter.
     */
    inner class SubAccountsArrayAdapter(
            context: Context,
            i: Int,
            accountsList: ArrayList<GuardedAccount>?
    ) : ArrayAdapter<GuardedAccount?>(context, i, accountsList!!) {
        internal var accountsList: ArrayList<GuardedAccount>?
        internal val mContext: Activity

        /**
         * An empty or null list gives zero rows.
         */
        override fun getCount(): Int {
            return accountsList?.size ?: 0
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated for every call. The avatar is loaded by Glide from a URL built
         * from the person id, cached on disk, with a fallback image, and skipped once the activity
         * is finishing or destroyed.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = mContext.layoutInflater
            val rowView: View = inflater.inflate(R.layout.account_item_layout, mainContainer, false)
            val viewHolder = ViewHolder()
            viewHolder.ciUserProfile = rowView.findViewById(R.id.profileImage)

            if (position < accountsList!!.size) {
                val accounturl = "https://sub60.example/u/" + accountsList!![position].personId + "?size=100"
                try {
                    if (!mContext.isDestroyed && !mContext.isFinishing) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(accounturl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .fallback(R.drawable.unknown_user)
                                .into(BitmapImageViewTarget(viewHolder.ciUserProfile))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e, "Failed updating user image")
                }

                viewHolder.tvUserName = rowView.findViewById(R.id.account_text)
                // First and last name joined by one space.
                val fullname = accountsList!![position].firstname.toString() + " " + accountsList!![position].lastname
                viewHolder.tvUserName?.setText(fullname)

                viewHolder.tvUserName?.setTextColor(textColor)
                // The row of the person who is currently active gets a bold name.
                if (accountsList!![position].personId != null && accountsList!![position].personId == LoginManager.getInstance().currentPersonId) {
                    viewHolder.tvUserName?.typeface = Typeface.DEFAULT_BOLD
                }
            }

            rowView.tag = viewHolder

            return rowView
        }

        /**
         * Each call builds a new SubAccountsFilter bound to this adapter and the menu.
         */
        override fun getFilter(): Filter {
            return SubAccountsFilter(this, this@AccountsMenu)
        }

        inner class ViewHolder {
            var ciUserProfile: CircleImageView? = null
            var tvUserName: TextView? = null
        }

        init {
            this.accountsList = accountsList
            // The context must be an Activity, or this cast throws when the adapter is created.
            mContext = context as Activity
        }

        fun setAccountsList(nextAccountsList: ArrayList<GuardedAccount>?) {
            this.accountsList = nextAccountsList
        }
    }

    //#endregion

    //#region GeneralUtilities

    fun currentGuardedAccount(): GuardedAccount? {
        // An out-of-range or null entry resets currentAccount to 0, so after the list shrinks the
        // logged-in user is returned.
        if (currentAccount >= accountsList!!.size || accountsList?.get(currentAccount) == null) {
            currentAccount = 0
        }
        return accountsList?.get(currentAccount)
    }

    /**
     * Measures every row with no size limit, using a throwaway FrameLayout as parent and each
     * returned view as the next convertView. An empty adapter gives 0.
     */
    fun getWidestView(context: Context?, adapter: Adapter): Int {
        val frameLayout = FrameLayout(context!!)
        var childView: View? = null
        var width = 0
        for (i in 0 until adapter.count) {
            childView = adapter.getView(i, childView, frameLayout)
            childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            val childWidth = childView.measuredWidth
            width = max(width, childWidth)
        }
        return width
    }

    /**
     * Two passes over the file: the first reads only the image size, the second decodes pixels at
     * the sample size computed from it.
     */
    private fun decodeSampledBitmap(_fileName: String, reqWidth: Int, reqHeight: Int): Bitmap {

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(_fileName, options) // This decodes bounds only.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(_fileName, options)
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, stay above the request. For
     * a 1200×1200 image and a 100 px request: 600 > 100 gives 2, 300 gives 4, 150 gives 8, and 75
     * stops it, so the result is 8 and the image decodes at 150×150.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val height: Int = options.outHeight
        val width: Int = options.outWidth

        var inSampleSize: Int = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }

        }

        return inSampleSize
    }

    /**
     * Fills the whole new bitmap with color, clears the inner rectangle to transparent, then draws
     * source at the left/top offset, so only the border keeps the colour.
     */
    private fun addPadding(
            source: Bitmap,
            color: Int = Color.BLACK,
            left: Int = 0,
            top: Int = 0,
            right: Int = 0,
            bottom: Int = 0
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(
                source.width + left + right,
                source.height + top + bottom,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        canvas.drawColor(color)

        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        canvas.drawRect(
                Rect(
                        left,
                        top,
                        bitmap.width - right,
                        bitmap.height - bottom
                ),
                paint
        )

        // Draw source bitmap to canvas
        canvas.drawBitmap(
                source,
                left.toFloat(),
                top.toFloat(),
                Paint()
        )

        return bitmap
    }

    //#endregion

    companion object {
        /**
         * Log tag used by this class's warnings and errors.
         */
        internal val TAG: String = AccountsMenu::class.java.name
    }
}
