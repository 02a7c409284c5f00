/*
 * Shows and edits push notification preferences: a ListView of ThreeStateCheckBoxPreference rows
 * and, in the chayns app only, a RecyclerView of per-site push data. onCreate builds an empty
 * PreferenceAdapter, fills it through initPrefs and asks SlitteDataService to fetch site push
 * data. Row 0 is a master switch, later rows are push types, and an optional row keyed 998 opens
 * the system notification settings. Row clicks edit rows in place, either directly or through a
 * web dialog callback. onStop writes the rows to SettingsManager and the site data to
 * MyChaynsPushManager, then sends both; the EventBus registration made in onResume is removed
 * there too.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.chayns.api.models.PushType
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.adapters.PreferenceAdapter
import com.Renrivo.android.slitte.adapters.SitesPushPreferenceAdapter
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.JsonObject

class NewPushPreferenceActivity : BaseActivity(), AdapterView.OnItemClickListener, SitesPushPreferenceAdapter.PushChanges {

    /**
     * Holds every preference row: index 0 is always the master row built by initPrefs, followed by
     * one row per stored push type and possibly the 998 email row.
     */
    private var preferenceAdapter: PreferenceAdapter? = null
    private lateinit var lvPushPreferences: ListView
    /**
     * Stays null outside the chayns app because setUpSitesRecyclerView only runs there, so every
     * use goes through a null-safe call.
     */
    private var rvSitePush: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that the slide-in animation applies to this activity's
        // entry.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preference)

        // Publishes this activity through the companion's getInstance; onDestroy clears it only if
        // it still points here.
        instance = this

        supportActionBar?.setDisplayShowTitleEnabled(false);

        findViewById<ViewGroup>(android.R.id.content).let { viewGroup ->

            if (!SlitteApp.isChaynsApp) {
                viewGroup.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
            } else {
                val slitteActivity = SlitteActivity.getInstance();

                // Dark mode is on if the open chayns location fragment reports DARK or the
                // app-wide dark mode check is true; either one is enough to pick the dark
                // background.
                if (slitteActivity?.navigationManager?.openChaynsLocationFragment?.getColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(this)) {
                    viewGroup.setBackgroundColor(Color.parseColor("#1E1E1E"))
                } else {
                    viewGroup.setBackgroundColor(Color.parseColor("#F9F9F9"))
                }
            }
        }

        val id = R.id.lvPushPreferences;
        val objects = ArrayList<ThreeStateCheckBoxPreference>();

        // The adapter starts empty and is filled by initPrefs, which must run after the ListView
        // is bound so that setListViewHeightBasedOnChildren can measure it.
        preferenceAdapter = PreferenceAdapter(applicationContext, id, objects)

        lvPushPreferences = findViewById(R.id.lvPushPreferences)
        lvPushPreferences.adapter = preferenceAdapter;
        lvPushPreferences.onItemClickListener = this;

        initPrefs();

        val appContext = SlitteApp.appContext;
        val intent = Intent(appContext, SlitteDataService::class.java);
        // The extra asks the service to load the site push data that setUpSitesRecyclerView later
        // reads from MyChaynsPushManager.
        intent.putExtra("GET_MYCHAYNS_PUSH", 1);

        // startService can throw, for example under Android O+ background start limits, so a
        // failure is only logged and the screen still opens.
        try {
            SlitteApp.appContext!!.startService(intent);
        } catch (e: Exception) {
            e.printStackTrace();
        }

        val tvSitesTitle = this.findViewById<TextView>(R.id.tvSitesTitle);
        val tvPushTitle = this.findViewById<TextView>(R.id.tvPushTitle);

        val slitteActivity = SlitteActivity.getInstance();

        var color: Int
        // Same dark test as the background above: in the chayns app, dark mode gives white titles
        // and light mode gives the default scheme color, while outside it the menu-active icon
        // color is used regardless of mode.
        val isDarkModeOn = slitteActivity?.navigationManager?.openChaynsLocationFragment?.getColorMode() == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(this);

        if (SlitteApp.isChaynsApp) {
            if (isDarkModeOn) {
                color = Color.WHITE;
            } else {
                color = SlitteApp.defaultColorSchemeColor;
            }
        } else {
            color = ColorManager.getINSTANCE().getMenuActiveIcon();
        }

        val dividerColorDrawable = ColorDrawable(Color.WHITE);

        lvPushPreferences.divider = dividerColorDrawable;
        tvSitesTitle.setTextColor(color);
        tvPushTitle.setTextColor(color);

        if (SlitteApp.isChaynsApp) {
            setUpSitesRecyclerView();
        }

        setNavigationBarColor();
    }

    /**
     * Finds the view with the action_bar_container id in the window decor, looking the id up in
     * the app package on Lollipop and later, and in the android system package before that.
     */
    private fun getActionBarView(): View? {
        val window = window
        val decor = window.decorView
        val resId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getIdentifier("action_bar_container", "id", packageName)
        } else {
            Resources.getSystem().getIdentifier("action_bar_container", "id", "android")
        }

        return decor.findViewById(resId)
    }

    override fun onResume() {
        super.onResume()

        // Paired with the unregister at the end of onStop, so the activity gets events only while
        // it is between these two callbacks.
        EventBus.getInstance().register(this);

        val webDialog = WebDialogWrapper.instance;

        // Resets any pending state in the shared web dialog, which this screen uses to edit a
        // single push type.
        webDialog?.returnDefaultValueAndReset();

        // Posted to the main looper so it runs after the pending layout pass; if the action bar
        // container ended up below the top of the window, both its top position and its top margin
        // are pulled back to 0.
        Handler(Looper.getMainLooper()).post {
            val actionBarView = getActionBarView()

            if (actionBarView != null) {
                val params = actionBarView.layoutParams as ActionBarOverlayLayout.LayoutParams

                if (actionBarView.top > 0) {
                    actionBarView.top = 0
                    params.topMargin = 0
                }

            }
        }
    }

    override fun onPause() {
        super.onPause()

        val webDialog = WebDialogWrapper.instance;

        webDialog?.returnDefaultValueAndReset();
    }

    override fun onDestroy() {
        // Identity check so that a newer instance registered in onCreate is not cleared by an
        // older one being destroyed later.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        val webDialog = WebDialogWrapper.instance;

        // While the web dialog is shown, back is sent as an OnBackPressedEvent over the EventBus
        // and the activity stays open.
        if (webDialog?.isWebDialogShown == true) {
            EventBus.getInstance().post(OnBackPressedEvent());
        } else {
            super.onBackPressed()
            // Exit animation slides this screen out to the right and mirrors the slide-in used in
            // onCreate.
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
        }
    }

    override fun onStop() {
        super.onStop()
        var i: Int
        var max: Int
        var preference: ThreeStateCheckBoxPreference?

        preferenceAdapter?.let { adapter ->
            i = 1
            // Saves rows from index 1 up to but not including the last index; with 5 rows, indices
            // 1, 2 and 3 are saved. Row 0 is the master switch and is not a push type.
            max = adapter.getCount() - 1

            while (i < max) {
                preference = adapter.getItem(i)
                SettingsManager.getINSTANCE(this).savePushSetting(preference?.settings)
                i++
            }
        }

        try {
            // Sending runs after all rows are saved; the try block keeps a failure in sending from
            // skipping the EventBus unregister below.
            SettingsManager.getINSTANCE(this).sendPushSettings();
            var myChaynsPushDatas: MyChaynsPushDatas? = null;

            if (rvSitePush?.adapter != null) {
                // Saves the adapter's pushData, which may hold swipe removals and toggles made on
                // this screen, before sending.
                myChaynsPushDatas = (rvSitePush?.adapter as? SitesPushPreferenceAdapter)?.pushData;
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(myChaynsPushDatas);
            }

            MyChaynsPushManager.getINSTANCE().sendMyChaynsPush();
        } catch (e: Exception) {
            e.printStackTrace()
        }

        EventBus.getInstance().unregister(this);
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Lets the site adapter react to a change between light and dark mode; nothing happens
        // when the site list was never set up.
        val adapter = rvSitePush?.adapter as? SitesPushPreferenceAdapter

        adapter?.checkForColorModeChange();
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        var i: Int
        val preference: ThreeStateCheckBoxPreference? = preferenceAdapter?.getItem(position)

        if (preference != null) {

            // Key 998 is the email row added by initPrefs; on Android O+ it opens the system
            // notification settings for this package, and on older versions the click does
            // nothing.
            if (preference.key == 998) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent()

                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    startActivity(intent);
                }
            } else {

                // Key 0 is the master row: its activePush flips, every other row gets setEnabled
                // with the new value (the 998 row included) and is saved at once.
                if (preference.key == 0) {
                    preference.activePush = !preference.activePush;

                    i = 1;

                    if (preferenceAdapter != null) {
                        val max  = preferenceAdapter!!.count
                        var itemInList: ThreeStateCheckBoxPreference?

                        while (i < max) {
                            itemInList = preferenceAdapter!!.getItem(i)

                            if (itemInList != null) {
                                itemInList.setEnabled(preference.activePush)
                                SettingsManager.getINSTANCE(this).savePushSetting(itemInList.settings)
                            }

                            i++;
                        }

                    }

                    preferenceAdapter?.notifyDataSetChanged()
                } else {
                    // Builds the dialog JSON by string concatenation: Save returns buttonType 1
                    // and Cancel returns -1. The list values 0, 1 and 2 match NotificationModes,
                    // and isSelected is preset from the row's current flags.
                    val buttons =
                        "[{\"text\": \"" + getString(R.string.save) + "\", \"buttonType\": 1},{\"text\": \"" + getString(
                            R.string.cancel
                        ) + "\", \"buttonType\": -1}]"

                        val list = "[{\"name\":\"" + getString(R.string.title_push_display) + "\",\"isSelected\": " + preference.activePush +
                                ", \"value\": 0},{\"name\":\"" + getString(R.string.title_push_sound) + "\",\"isSelected\": " + preference.activeSound +
                                ", \"value\": 1},{\"name\":\"" + getString(R.string.title_push_vibration) + "\",\"isSelected\": " + preference.activeVibrate +
                                ", \"value\": 2}]"

                    // callType 174 with multiselect true asks the web dialog for a checkbox list;
                    // the empty message and quickfind false keep the dialog to buttons and list.
                    val param = "{\"buttons\":$buttons,\"callType\":174,\"message\":\"\",\"multiselect\":true,\"preventCloseOnClick\":false,\"quickfind\":false,\"list\": $list}"


                    val callback = Callback<JsonObject> { response: JsonObject? ->
                        if(response == null) return@Callback
                        // Ignores cancel (-1) and responses without a selection. Otherwise every
                        // mode not in the selection becomes false; for example, a selection of
                        // values 0 and 2 gives display true, sound false and vibration true.
                        if (response.has("buttonType") && response["buttonType"].asInt != -1 && response.has("selection")) {
                            var display = false
                            var sound = false
                            var vibration = false

                            for (item in response.getAsJsonArray("selection")) {
                                val jObj = item.asJsonObject
                                if (jObj.has("value")) {

                                    val value = jObj["value"].asInt;

                                    if (value == NotificationModes.DISPLAY) {
                                        display = true;
                                    } else if (value == NotificationModes.SOUND) {
                                        sound = true;
                                    } else if (value == NotificationModes.VIBRATION) {
                                        vibration = true;
                                    }
                                }
                            }

                            preference.activePush = display;
                            preference.activeSound = sound;
                            preference.activeVibrate = vibration;

                            // Looks for any row from index 1 on, other than 998, that still has a
                            // mode active; the edited row was already updated above, so its new
                            // flags count.
                            i = 1

                            var displayFalse = true;

                            while (i < preferenceAdapter!!.count) {
                                val listPreference = preferenceAdapter!!.getItem(i)

                                if (listPreference != null && listPreference.key != 998 && (listPreference.activePush || listPreference.activeSound || listPreference.activeVibrate)) {
                                    displayFalse = false
                                    break
                                }
                                i++
                            }

                            preferenceAdapter?.let {
                                val firstPref = preferenceAdapter!!.getItem(0)

                                if (firstPref != null) {

                                    // If no push type is active, the master row is turned off
                                    // through setEnabled(false); otherwise it is switched back on
                                    // through activePush, so the master row follows its children.
                                    if (displayFalse) {
                                        firstPref.setEnabled(false);
                                    } else {
                                        firstPref.activePush = true;
                                    }

                                    SettingsManager.getINSTANCE(this).savePushSetting(firstPref.settings)
                                }
                            }
                            preferenceAdapter?.notifyDataSetChanged()

                            // The edited row is saved last, after the master row, and only in the
                            // confirm branch, so a cancel leaves the stored setting unchanged.
                            SettingsManager.getINSTANCE(this).savePushSetting(preference.settings)
                        }
                    }

                    var objParam : Any? = null;
                    // Gson turns the JSON string into plain maps and lists, which createWebDialog
                    // receives as its parameter object.
                    objParam = Gson().fromJson(param, Any::class.java);

                    // Does nothing when no WebDialogWrapper instance exists; the callback above
                    // runs only after the user answers the dialog.
                    WebDialogWrapper.instance?.createWebDialog(
                        this, callback, false, false, false, null, objParam, null, null
                    );
                }
            }
        }
    }

    private fun initPrefs() {
        // Returns early on null or empty push types, which leaves the adapter empty and skips the
        // height update.
        var pushTypes: List<PushType>? = SettingsManager.getINSTANCE(this).getPushTypes()

        if (pushTypes == null || pushTypes.size <= 0) {
            return
        }

        val preferences = ArrayList<ThreeStateCheckBoxPreference>()
        var pushSetting = PushSetting()
        val title = this.getString(R.string.STR_SETTINGS_notification)
        val summary = this.getString(R.string.STR_SETTINGS_notification_summary)

        // The master row uses key 0, which onItemClick treats as the toggle-all row, and a fresh
        // PushSetting whose display flag is set below.
        preferences.add(ThreeStateCheckBoxPreference(title, summary, 0, pushSetting))

        var i = 0
        var iMax: Int
        var disableCounter = 0;
        iMax = pushTypes.size - 1

        // Walks indices 0 through iMax. Types without a stored setting get no row, yet they still
        // count in pushTypes.size below.
        if (0 <= iMax) {
            while (true) {
                val settings = SettingsManager.getINSTANCE(this).getPushSetting(pushTypes.get(i).id);
                if (settings != null) {

                    if (!settings.isDisplay) {
                        disableCounter++;
                    }

                    preferences.add(
                        ThreeStateCheckBoxPreference(
                            pushTypes.get(i).name,
                            pushTypes.get(i).summary,
                            pushTypes.get(i).id,
                            settings
                        )
                    )
                }
                if (i == iMax) {
                    break
                }
                i += 1
            }
        }

        // The master is off only when every push type has a stored setting with display off. For
        // example, 3 types where 2 are off and 1 has no stored setting gives 2 != 3, so the master
        // is on.
        if (disableCounter == pushTypes.size) {
            pushSetting.setDisplay(false);

            var iCounter = 1;
            val max = preferences.size;

            while (iCounter < max) {
                // Starts at 1 so the master row keeps its own state and only the type rows are
                // greyed out.
                preferences.get(iCounter).setEnabled(false);

                iCounter++;
            }
        } else {
            pushSetting.setDisplay(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val david3Available = Preferences.getPreference(
                SlitteApp.appContext, "PREF_DAVID3_AVAILABLE", false
            );

            // The email row is added only on Android O+, because its click target is the O+ app
            // notification settings screen, and only in the chayns app when the stored flag
            // PREF_DAVID3_AVAILABLE is true.
            if(SlitteApp.isChaynsApp && david3Available) {
                pushSetting = PushSetting();
                pushSetting.setDisplay(true);

                preferences.add(
                    ThreeStateCheckBoxPreference(
                        getString(R.string.STR_SETTINGS_notification_email), "", 998, pushSetting
                    )
                )
            }
        }

        if (preferenceAdapter != null) {
            preferenceAdapter?.clear()
            preferenceAdapter?.addAll(preferences)
            preferenceAdapter?.notifyDataSetChanged()
            // Replaces all adapter contents, then sizes the ListView to show every row without its
            // own scrolling.
            setListViewHeightBasedOnChildren(lvPushPreferences)
        }
    }

    private fun setUpSitesRecyclerView() {
        rvSitePush = findViewById(R.id.lvSitesPreferences);

        val myChaynsPushDatas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas();

        // Without site data from MyChaynsPushManager, the list stays empty and the rlPushSites
        // container keeps its layout visibility.
        if (myChaynsPushDatas != null && rvSitePush != null) {
            val adapter = SitesPushPreferenceAdapter(myChaynsPushDatas);

            rvSitePush?.layoutManager = LinearLayoutManager(this)
            rvSitePush?.adapter = adapter;
            rvSitePush?.setHasFixedSize(true);
            // Fixed size and disabled nested scrolling let the list scroll together with the
            // surrounding page.
            rvSitePush?.setNestedScrollingEnabled(false)

            val layout = findViewById<RelativeLayout>(R.id.rlPushSites);

            layout?.apply {
                setVisibility(View.VISIBLE);
            }
        }
    }

    private fun setUpItemTouchHelper() {
        // Allows left swipes only and no drag directions, so items can be dismissed but never
        // reordered.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            var background: Drawable? = null
            var xMark: Drawable? = null
            var xMarkMargin = 0
            var initiated: Boolean = false

            // Creates the red background, the white-tinted delete icon and its margin once, on the
            // first onChildDraw.
            private fun init() {
                background = ColorDrawable(Color.RED);

                xMark = ContextCompat.getDrawable(this@NewPushPreferenceActivity, R.drawable.chayns_site_push_delete_icon);


                xMark?.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
                xMarkMargin =
                    resources.getDimension(R.dimen.chayns_push_swipe_gesture_icon_margin).toInt()
                initiated = true
            }

            // not important, we don't want drag & drop
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                return false
            }

            // A completed left swipe removes that position from the site adapter; the adapter
            // reports removals through onRemoveSitePushSettings.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                val swipedPosition = viewHolder.adapterPosition
                val adapter = rvSitePush?.adapter as SitesPushPreferenceAdapter?

                adapter?.remove(swipedPosition)
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                val itemView = viewHolder.itemView

                // -1 is RecyclerView's no-position value for a holder that is being removed; this
                // skips all drawing, including the default translation from super.
                if (viewHolder.adapterPosition == -1) {
                    return
                }

                if (!initiated) {
                    init()
                }

                // draw red background
                background?.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
                background?.draw(c)

                // draw x mark
                xMark?.let {
                    val itemHeight = itemView.bottom - itemView.top
                    val intrinsicWidth = it.intrinsicWidth
                    val intrinsicHeight = it.intrinsicWidth

                    // Places the icon xMarkMargin in from the right edge and centers it vertically
                    // in the row, so it sits over the red area that grows as the row slides left.
                    val xMarkLeft = itemView.right - xMarkMargin - intrinsicWidth
                    val xMarkRight = itemView.right - xMarkMargin
                    val xMarkTop = itemView.top + (itemHeight - intrinsicHeight) / 2
                    val xMarkBottom = xMarkTop + intrinsicHeight
                    it.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom)

                    it.draw(c)
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvSitePush)
    }

    private fun setUpAnimationDecoratorHelper() {

        // While the item animator runs, paints red into the gap left by a removed row until the
        // neighboring rows close it.
        rvSitePush?.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            var background: Drawable? = null
            var initiated: Boolean = false

            private fun init() {
                background = ColorDrawable(Color.RED);
                initiated = true
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                if (!initiated) {
                    init()
                }

                // only if animation is in progress
                if (parent.itemAnimator != null && parent.itemAnimator!!.isRunning) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    var lastViewComingDown: View? = null
                    var firstViewComingUp: View? = null

                    // this is fixed
                    val left = 0
                    val right = parent.width

                    // this we need to find out
                    var top = 0
                    var bottom = 0

                    // find relevant translating views
                    val childCount = parent.layoutManager!!.childCount
                    for (i in 0 until childCount) {
                        val child = parent.layoutManager!!.getChildAt(i)!!

                        if (child.translationY < 0) {
                            // view is coming down
                            lastViewComingDown = child
                        } else if (child.translationY > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child
                            }
                        }
                    }

                    // Example: one view with bottom 500 and translationY -100, and another with
                    // top 600 and translationY 100, gives a red rect from 400 to 700. If neither
                    // is found, top and bottom stay 0 and nothing is visible.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                        bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
                    } else {
                        if (lastViewComingDown != null) {
                            // views are going down to fill the void
                            top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                            bottom = lastViewComingDown.bottom
                        } else if (firstViewComingUp != null) {
                            // views are coming up to fill the void
                            top = firstViewComingUp.top
                            bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
                        }
                    }

                    background?.setBounds(left, top, right, bottom)
                    background?.draw(c)

                }
                super.onDraw(c, parent, state)
            }
        })
    }

    /**
     * Sums the measured heights of all rows plus the dividers between them. For example, 3 rows of
     * 40 px and a 2 px divider give 120 + 2 * 2 = 124.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val listAdapter = listView.getAdapter();

        var totalHeight = 0;
        val items = listAdapter.getCount();

        if (items > 0) {
            for (i in 0 until items) {
                // Each row is inflated fresh and measured unconstrained, so a row's height does
                // not depend on the ListView's current width.
                val listItem = listAdapter.getView(i, null, listView);
                listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                totalHeight += listItem.measuredHeight;
            }
        }

        val layoutParams = listView.getLayoutParams();

        layoutParams.height = totalHeight + (listView.dividerHeight * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    override fun onRemoveSitePushSettings(locationId: Int) {
        // Called by SitesPushPreferenceAdapter when a site entry is removed; the manager's data is
        // keyed by locationId.
        MyChaynsPushManager.getINSTANCE().removeMyChaynsPushData(locationId)
    }

    override fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean) {
        // Forwards a site's enabled toggle to the manager; it is sent along with the rest in
        // onStop.
        MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(locationId, enabled);
    }

    /**
     * Values match the value fields in the dialog list built in onItemClick and are used to decode
     * its selection.
     */
    object NotificationModes {
        const val DISPLAY = 0;
        const val SOUND = 1;
        const val VIBRATION = 2;
    }

    companion object {
        /**
         * Holds the current activity for access from other classes; it is set in onCreate, cleared
         * in onDestroy, and null when none is alive.
         */
        private var instance: NewPushPreferenceActivity? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
