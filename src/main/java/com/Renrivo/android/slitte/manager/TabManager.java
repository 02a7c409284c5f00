/*
 * Keeps the app's tapp (tab) tree as one shared instance: it loads the tree from a saved response
 * or a bundled raw resource, filters it by login state and the user's UAC group IDs, and turns it
 * into grouped menu data and rows for a side menu. Data moves from a TappsResponse through
 * fillData into tapps, then getTabGroups builds TabGroup lists, setTabItems flattens them into
 * allTabItems for lookups, and tabsToListView builds NLevelItem rows whose views are inflated only
 * when the adapter asks. initialize must set the static context before getINSTANCE first builds
 * the instance, because the constructor reads preferences and resources through it. Selection
 * counts are kept per tapp ID and persisted as JSON for the favourites ranking.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.webkit.URLUtil;
import android.widget.HeaderViewListAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.widget.Space;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.nlevellist.NLevelView;
import com.Renrivo.android.slitte.nlevellist.TabWrap;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.SwitchPlus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Reached through getINSTANCE; clearInstance drops the reference so the next call rebuilds state
 * from preferences.
 */
public class TabManager
{
    private static final String TAG = TabManager.class.getSimpleName();
    /**
     * Static monitor held while allTabItems is read or filled by addTab, the getTapp lookups,
     * getTappIds and setTabItems; being static, it is the same object for every instance built
     * after clearInstance.
     */
    private static final Object syncInstance=new Object();
    private static TabManager INSTANCE;
    private static Context context;
    /**
     * Monitor held by fillData while it rebuilds tapps and by getTapps while it walks them.
     */
    private final Object tappsLock=new Object();
    /**
     * Top-level tabs of the last applied response, deduplicated by tapp ID in fillData; child tabs
     * stay nested inside each Tab rather than appearing here.
     */
    private ArrayList<Tab> tapps;
    /**
     * Server timestamp copied from a response by fillData when its flag is set and the response
     * had data.
     */
    private int timestamp;
    /**
     * Suffix entries matched to tabs by tapp ID in checkSubTappSuffixes.
     */
    private ArrayList<Suffix> suffixes;
    /**
     * Row list owned by the caller of tabsToListView; rows are appended to it there, and the
     * adapter and click handler work on the same list.
     */
    private List<NLevelItem> tabItems;
    /**
     * Flat lookup index built by setTabItems: first-level tabs of every group plus their leaf
     * descendants, while intermediate group tabs are left out. It stays null until setTabItems
     * receives a non-empty list, so every lookup returns null before then.
     */
    private ArrayList<Tab> allTabItems;
    /**
     * List view that shows the menu; the click handler, collapseGroup and getParentPosition read
     * its adapter through a HeaderViewListAdapter cast.
     */
    private ListView tabListView;
    /**
     * Menu colours are copied from ColorManager at each tabsToListView call and read later by row
     * views when they are inflated, so a theme change shows after the next menu build.
     */
    private static int selectedBackgroundColor;
    private static int arrowColor;
    private static int nonSelectedBackgroundColor;
    private static int nonSelectedTextColor;
    private static int onlyAdminTappTextColor;
    private static int selectedTextColor;
    private static int nonSelectedExpandendChildBackgroundColor;
    /**
     * Reloaded from FontManager in tabsToListView so a font change takes effect at the next menu
     * build.
     */
    private Typeface typeFaceNormal = FontManager.NORMAL;
    private Typeface typeFaceBold = FontManager.BOLD;
    /**
     * Ensures the collapse animations of one group's child rows toggle the group in the adapter
     * only once: the click handler sets it false before collapsing, and the first animation end
     * toggles and sets it true.
     */
    private boolean listRefreshed=false;
    /**
     * This class never assigns it after initialization, so spacer rows are built at level 0 and
     * every spacer adds its height in tabsToListView.
     */
    private int currentLevel=0;
    private static int nonSelectedIconColor;
    private static int selectedIconColor;
    /**
     * Adapter from the last tabsToListView call that had groups; it is returned again when groups
     * are null and is walked by getParentPosition.
     */
    private NLevelAdapter nListViewAdapter;
    /**
     * Row last clicked in the list; row views compare its label with their parent's label to
     * decide whether to play the expand animation, and group views compare it to decide whether to
     * animate the arrow.
     */
    private NLevelItem selectedView;
    /**
     * User's UAC group IDs collected in tabsToListView, or null when the session lists none. Row
     * views, findFirstTappInGroup, getBottomNavigationTabs and isTabAccessable read this field, so
     * they see the IDs from the last menu build, while getTapps and getTabGroups collect their own
     * local copies.
     */
    private ArrayList<Integer> uacIDs=null;
    /**
     * Result slot written by getFirstTapp during its search; it keeps its value between calls of
     * findFirstTappInGroup.
     */
    private Tab retFirstTap=null;
    private LayoutInflater inflater;
    /**
     * Duration in milliseconds from the tab_menu_expand_duration resource, used for the arrow
     * rotation, expand and collapse animations.
     */
    private int tabMenuExpandDuration;
    /**
     * Set true when an expand animation ends and false when a closed group is opened, so rows
     * rebound after the animation do not play it again.
     */
    private boolean endOfExpandAnim=false;
    private boolean withTitleImage;
    private boolean isMenuOpended;
    /**
     * Selection count per tapp ID, persisted as JSON under PREF_TAPP_SELECTION_COUNT by selectTapp
     * and ranked by getFavoriteTapps.
     */
    private SparseIntArray tappCount;
    /**
     * Epoch milliseconds from System.currentTimeMillis, set at construction and through the
     * setter.
     */
    private long currentTappSelected;
    /**
     * ID of the tapp currently shown; row views compare it with their tab's ID to pick the
     * selected background, and getParentPosition opens the group that holds it.
     */
    private int currentTappId;

    //Compator to compare subtapps enabling sorting:
    Comparator<Tab> tabSortComparator=(tab, t1) ->
    {
        // Ascending by sort ID; because compareTo is called on the unboxed Integer, a null sort ID
        // on either tab throws a NullPointerException.
        Integer first_value=tab.getSortId();
        Integer second_value=t1.getSortId();
        return first_value.compareTo(second_value);
    };

    public static final int tappIdBeaconSetup = 434595;
    public static final int tappIdDeviceSetup = 412464;


    /**
     * Restores state in this order: the saved response JSON, then the bundled raw resource, then
     * saved selection counts with an empty SparseIntArray as fallback. It reads through the static
     * context, so initialize must have run first.
     */
    private TabManager()
    {
        String savedTapps=getPreference("PREF_SAVED_TAPPS");
        if(savedTapps!=null)
            fillData(new Gson().fromJson(savedTapps, TappsResponse.class),true);
        // fillData always leaves tapps non-null, so the bundled resource is read only when no
        // saved response preference exists, not when the saved one holds no tapps.
        if(tapps==null)
            fillData(getLocalTapps(), true);
        savedTapps = getPreference("PREF_TAPP_SELECTION_COUNT");
        if(savedTapps!=null)
        {
            // Gson fills the SparseIntArray by reflection from the JSON that selectTapp wrote; a
            // null result is replaced by a fresh array below.
            tappCount = new Gson().fromJson(savedTapps, SparseIntArray.class);
        }
        if(tappCount == null)
        {
            tappCount = new SparseIntArray();
        }
        currentTappSelected = System.currentTimeMillis();
    }

    /**
     * The first call builds the instance, which reads preferences and resources, so initialize
     * must be called before it.
     */
    public static TabManager getINSTANCE()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new TabManager();
        }
        return INSTANCE;
    }

    /**
     * The context is kept in a static field for the life of the process and is used by the
     * constructor, resource lookups, preferences and service starts.
     */
    public static void initialize(Context ctx)
    {
        context = ctx;
    }

    public void setMenuOpened(boolean isMenuOpended)
    {
        this.isMenuOpended = isMenuOpended;
    }

    public boolean getMenuOpened()
    {
        return isMenuOpended;
    }

    /**
     * Stores the list and asks the running activity to reload its tabs; the suffixes reach the
     * tabs later, in checkTappSuffix.
     */
    public void setSuffixes(ArrayList<Suffix> suffixList)
    {
        suffixes = suffixList;
        refreshTabs();
    }

    /**
     * The static context and colour fields stay set, so a rebuilt instance can be created
     * immediately.
     */
    public void clearInstance()
    {
        TabManager.INSTANCE = null;
    }

    public boolean isWithTitleImage()
    {
        return withTitleImage;
    }

    public void setWithTitleImage(boolean withTitleImage)
    {
        this.withTitleImage = withTitleImage;
    }

    //region Load and Save:
    private void fillData(TappsResponse response, boolean timestamp)
    {
        // Rebuilds tapps from scratch under tappsLock, so earlier entries are discarded even when
        // the response is null or empty, which leaves an empty list and the timestamp unchanged.
        synchronized (tappsLock)
        {
            tapps=null;
            tapps=new ArrayList<>();
            ArrayList<Tapp> tappsTmp=response!=null?response.getData():null;
            if (tappsTmp != null && tappsTmp.size() > 0)
            {
                for (int i = 0; i < tappsTmp.size(); i++)
                {
                    Tab tmpTab = new Tab(tappsTmp.get(i));
                    boolean itemExists = false;
                    // Only tapp ID 2 gets defaults for a missing headline and hint; the headline
                    // string is formatted with the location_name resource.
                    if (tmpTab.getTappID() == 2)
                    {
                        if(tmpTab.getHeadline()==null)
                            tmpTab.setHeadline(
                                    context.getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                            context.getString(R.string.location_name)));
                        if(tmpTab.getHintText()==null)
                            tmpTab.setHintText(context.getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                    }

                    // Suche, ob es Tapps als Child gibt
                    if (tmpTab.getChilds() != null && tmpTab.getChilds().size() > 0)
                    {
                        // Only the direct children of a top-level tab get the same defaults;
                        // deeper levels are left as they came.
                        for (int j = 0; j < tmpTab.getChilds().size(); j++)
                        {
                            Tab childTab = tmpTab.getChilds().get(j);
                            if (childTab.getTappID() == 2)
                            {
                                if(childTab.getHeadline()==null)
                                    childTab.setHeadline(
                                            context.getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                                    context.getString(R.string.location_name)));
                                if(childTab.getHintText()==null)
                                    childTab.setHintText(context.getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                            }
                        }
                    }
                    try
                    {
                        // Linear scan over the tabs already added, so the first occurrence of an
                        // ID wins; for example IDs 5, 7, 5 give tapps 5, 7.
                        if (tapps.size() > 0)
                        {
                            for (Tab existingTapp : tapps)
                            {
                                if (existingTapp.getTappID() == tmpTab.getTappID())
                                {
                                    itemExists = true;
                                    break;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (!itemExists && tapps != null)
                        tapps.add(tmpTab);
                }
                // Read only when the response had data, so an empty response keeps the earlier
                // timestamp.
                if(timestamp)
                    this.timestamp=response.getTimestamp();
            }
        }
    }

    /**
     * Applies the response, then lets the activity react, and only then persists the raw response
     * JSON that the constructor restores on the next start. A null response changes nothing.
     */
    public void saveResponse(TappsResponse response, boolean timestamp)
    {
        if(response!=null)
        {
            fillData(response, timestamp);
            // Without a running activity an event is posted to start one; otherwise the activity
            // reloads its tabs with true.
            if(SlitteActivity.getInstance()==null)
                EventBus.getInstance().post(new OnStartSlitteActivityEvent());
            else
                SlitteActivity.getInstance().loadTabs(true);
            Preferences.setPreference(context, "PREF_SAVED_TAPPS", new Gson().toJson(response));
        }
    }

    public void saveSingleResponse(TappsResponse response)
    {
        // Replaces each top-level tab whose ID matches a response item with a new Tab built from
        // that item. Response items without a match are not added, nested children are not
        // searched, and nothing is persisted or reloaded here.
        if(response!=null && response.getData()!=null && response.getData().size()>0 && tapps != null)
        {
            for (int i = 0; i < response.getData().size(); i++)
            {
                for (int j = 0 ; j < tapps.size(); j++)
                {
                    if(tapps.get(j).getTappID() == response.getData().get(i).getId())
                    {
                        tapps.set(j, new Tab(response.getData().get(i)));
                    }
                }
            }
        }
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
    }
    //endregion

    public synchronized ArrayList<TabGroup> getTabGroups()
    {
        // Builds the menu groups. Returns null when no tapps exist and the user is logged in, or
        // when no group receives an item after filtering.
        ArrayList<TabGroup> allTabs = null;
        // Dummy groups get synthetic IDs counting up from Integer.MIN_VALUE, so the first three
        // are MIN_VALUE, MIN_VALUE + 1 and MIN_VALUE + 2.
        int dummyId = Integer.MIN_VALUE;

        ArrayList<UACGroup> userUacIds = null;
        // A failure here leaves userUacIds null, so only tabs without UAC restrictions pass
        // isTappUAC below.
        try
        {
            if (LoginManager.Companion.getInstance() != null && LoginManager.Companion.getInstance().getTobitSession() != null)
            {
                userUacIds = LoginManager.Companion.getInstance().getTobitSession().getUACGroups();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, ex, "getTobitSession().getTabGroups exception");
        }

        ArrayList<Integer> uacIDs = null;

        if (userUacIds != null)
        {
            for (int  i = 0 ; i < userUacIds.size() ; i++)
            {
                if (uacIDs == null)
                {
                    uacIDs = new ArrayList<>();
                }
                uacIDs.add(userUacIds.get(i).getGroupID());
            }
        }

        if (tapps != null && tapps.size() > 0)
        {
            // The copy is shallow: it holds the same Tab objects as tapps, so the sub-tapp changes
            // below also change the tabs stored in tapps.
            ArrayList<Tab> tmpTapps = new ArrayList<>();
            try
            {
                tmpTapps = new ArrayList<>(tapps);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, ex, "getTappGroups exception",
                        new LogData().add("tapps", tapps == null ? "null" : tapps.size()));
            }

            // Clears sub-tapp links on top-level tabs and their direct children before they are
            // assigned again below, so links from an earlier call do not linger.
            for (int i = 0; i < tmpTapps.size(); i++)
            {
                if (tmpTapps.get(i) != null && tmpTapps.get(i).getSubTapp() != null)
                {
                    tmpTapps.get(i).setSubTapp(null);
                }

                if (tmpTapps.get(i) != null && tmpTapps.get(i).getChilds() != null)
                {
                    for (int c = 0 ; c < tmpTapps.get(i).getChilds().size() ; c++)
                    {
                        if (tmpTapps.get(i).getChilds().get(c).getSubTapp() != null)
                        {
                            tmpTapps.get(i).getChilds().get(c).setSubTapp(null);
                        }
                    }
                }
            }

            ArrayList<Tab> dummyGroupItems = new ArrayList<>();
            // Sub-tapps that replace their parent and are not independent are appended as extra
            // top-level entries; every replace-parent sub-tapp is also attached to the tab it
            // claims further down.
            ArrayList<SubTapp> replaceParentSubtapps = SubTappManager.getINSTANCE().getSubTapps(false);

            // replaceWithSubtapps to tmpTapps
            if (replaceParentSubtapps.size() > 0)
            {
                for (SubTapp subtapp : replaceParentSubtapps)
                {
                    if (subtapp != null && subtapp.isReplaceParent() && !subtapp.isIndependent())
                    {
                        tmpTapps.add(subtapp);
                    }
                }
            }

            // Walks the entries in order. Tabs with the GROUPBLOCK bit become their own TabGroup,
            // while runs of other tabs collect in dummyGroupItems and are closed into a DUMMY
            // group when a group block arrives, when the section type changes, or at the end. For
            // example section types A, A, group G, B give DUMMY[A, A], G, DUMMY[B].
            for (int i = 0; i < tmpTapps.size(); i++)
            {
                TabGroup tabGroup;

                Tab tab = tmpTapps.get(i);

                // Compared against the ordinal of UNKNOWN; such tabs get no menu entry at all.
                if (tab != null && tab.getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal())
                {
                    continue;
                }

                // sort out tabs without UAC !
                if (tab != null && !isTappUAC(tab, uacIDs))
                {
                    if (tab.getFallbackTapp() != null)
                    {
                        tab = tab.getFallbackTapp();
                    }
                    else
                    {
                        continue;
                    }
                }

                // Tested as a bit mask, so any type that includes the GROUPBLOCK bit is treated as
                // a group.
                if (tab != null && (tab.getType() & Tapp.TAPP_TYPE.GROUPBLOCK.getValue()) > 0)
                {
                    if (allTabs == null)
                    {
                        allTabs = new ArrayList<>();
                    }

                    // The pending run is closed first so the group keeps its position between the
                    // ungrouped tabs before and after it.
                    if (dummyGroupItems.size() > 0)
                    {
                        Tab dummyGroup = new Tab();
                        dummyGroup.setTappID(dummyId);
                        dummyGroup.setSectionType(dummyGroupItems.get(0).getSectionType());
                        dummyGroup.setChilds(new ArrayList<>(dummyGroupItems));

                        Collections.sort(dummyGroup.getChilds());

                        allTabs.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyGroup));

                        dummyId++;
                        dummyGroupItems.clear();
                    }

                    Tab group = tab;

                    ArrayList<Tab> groupItems = new ArrayList<>();

                    // Only the group's direct children are filtered; deeper levels are kept as
                    // they are.
                    if (group.getChilds() != null)
                    {
                        for (int x = 0; x < group.getChilds().size(); x++)
                        {
                            Tab child = group.getChilds().get(x);
                            // sort out tabs without UAC !
                            if (!isTappUAC(child, uacIDs))
                            {
                                if (child.getFallbackTapp() != null)
                                {
                                    child = child.getFallbackTapp();
                                }
                                else
                                {
                                    continue;
                                }
                            }

                            // Attaches the first replace-parent sub-tapp that claims this child's
                            // ID.
                            if (replaceParentSubtapps.size() > 0)
                            {
                                for (SubTapp subtapp : replaceParentSubtapps)
                                {
                                    if (subtapp != null && subtapp.isReplaceParent() && subtapp.isMySubTapp(child.getTappID()))
                                    {
                                        child.setSubTapp(subtapp);
                                        break;
                                    }
                                }
                            }

                            groupItems.add(child);
                        }
                    }

                    // A group with no visible children is dropped. A new Tab built from the group
                    // receives the filtered children; a type exactly equal to GROUPBLOCK yields an
                    // ADMIN group, and any other type with that bit yields OTHER.
                    if (groupItems.size() > 0)
                    {
                        Tab tmpTab = new Tab(group);
                        tmpTab.setChilds(groupItems);

                        Collections.sort(tmpTab.getChilds());

                        if (tmpTab.getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue())
                        {
                            tabGroup = new TabGroup(TabGroup.TYPE.ADMIN, tmpTab);
                        }
                        else
                        {
                            tabGroup = new TabGroup(TabGroup.TYPE.OTHER, tmpTab);
                        }
                        allTabs.add(tabGroup);
                    }
                }
                else
                {
                    // Attaches the first replace-parent sub-tapp that claims this tab's ID.
                    if (replaceParentSubtapps.size() > 0)
                    {
                        for (SubTapp subtapp : replaceParentSubtapps)
                        {
                            if (tab != null && subtapp != null && subtapp.isReplaceParent() && subtapp.isMySubTapp(tab.getTappID()))
                            {
                                tmpTapps.get(i).setSubTapp(subtapp);
                                break;
                            }
                        }
                    }
                    // add dummy Gruppe
                    boolean sectionTypeMixed = false;
                    Tab tmpTab = tmpTapps.get(i);
                    // Compares the new tab with every pending item; any differing section type
                    // closes the pending run before this tab starts the next one.
                    for (int x = 0; x < dummyGroupItems.size(); x++)
                    {
                        Tab grTmp = dummyGroupItems.get(x);
                        if (grTmp != null && tmpTab != null && grTmp.getSectionType() != tmpTab.getSectionType())
                        {
                            sectionTypeMixed = true;
                            break;
                        }
                    }

                    if (sectionTypeMixed && dummyGroupItems.size() > 0)
                    {
                        // Wir müssen erst das Dummy adden
                        if (allTabs == null)
                        {
                            allTabs = new ArrayList<>();
                        }

                        Tab dummyGroup = new Tab();
                        dummyGroup.setSectionType(dummyGroupItems.get(0).getSectionType());

                        dummyGroup.setTappID(dummyId);
                        dummyGroup.setChilds(new ArrayList<>(dummyGroupItems));
                        Collections.sort(dummyGroup.getChilds());
                        allTabs.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyGroup));

                        dummyId++;
                        dummyGroupItems.clear();
                    }
                    // The new tab, or its fallback, always joins the run, so a run never closes
                    // empty.
                    dummyGroupItems.add(tab);
                }
            }

            // Closes the last run; its section type comes from its first item when that item is
            // non-null.
            if (dummyGroupItems.size() > 0)
            {
                Tab dummyGroup = new Tab();
                if (dummyGroupItems.get(0) != null)
                {
                    dummyGroup.setSectionType(dummyGroupItems.get(0).getSectionType());
                }
                dummyGroup.setTappID(dummyId);
                dummyGroup.setChilds(new ArrayList<>(dummyGroupItems));
                if (allTabs == null)
                {
                    allTabs = new ArrayList<>();
                }
                Collections.sort(dummyGroup.getChilds());
                allTabs.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyGroup));
                dummyGroupItems.clear();
            }
        }
        // Login Button nur anzeigen, wenn man nicht eingeloggt ist
        if (LoginManager.Companion.getInstance() != null && !LoginManager.Companion.getInstance().isLoggedIn())
        {
            // A synthetic login entry with tapp ID -500 is wrapped in its own DUMMY group and put
            // first, but only when at least one other group exists.
            Tab loginChild = new Tab();
            loginChild.setTappID(-500);
            loginChild.setIcon(Iconify.IconValue.ts_chayns.name());
            loginChild.setText(context.getString(R.string.fb_login));

            Tab loginGroupDummy = new Tab();

            loginGroupDummy.setSectionType(Tapp.SECTION_TYPE.GENERAL.ordinal());
            loginGroupDummy.setTappID(-500);
            ArrayList<Tab> tmpChilds = new ArrayList<>();
            tmpChilds.add(loginChild);

            loginGroupDummy.setChilds(tmpChilds);
            if(allTabs!=null)
                allTabs.add(0, new TabGroup(TabGroup.TYPE.DUMMY, loginGroupDummy));
        }

        // Each group's nested child lists are sorted by sort ID after the natural-order sorts
        // above.
        if (allTabs != null)
        {
            for (int i = 0; i < allTabs.size(); i++)
            {
                TabGroup currentGroup = allTabs.get(i);

                sortAllTabs(currentGroup.getChildren());
            }
        }

        return allTabs;
    }

    public ArrayList<Tab> getTappsFlat()
    {
        // Depth first, each tab before its own children.
        ArrayList<Tab> retTaps = new ArrayList<>();
        ArrayList<Tab> tmpTaps = getTapps();

        if (tmpTaps != null)
        {
            for (Tab tmpItem : tmpTaps)
            {
                addChildTapp(retTaps, tmpItem);
            }
        }
        return retTaps;
    }

    /**
     * Recursive: adds the tab, then each child with its subtree; null tabs are skipped.
     */
    private void addChildTapp(ArrayList<Tab> retTaps, Tab item)
    {
        if (item != null)
        {
            retTaps.add(item);

            if (item.getChilds() != null)
            {
                for (Tab childTab : item.getChilds())
                {
                    addChildTapp(retTaps, childTab);
                }
            }
        }
    }

    public ArrayList<Tab> getTapps()
    {
        // Collects the leaf tabs the user may open from the whole tree, then sorts them by Tab's
        // natural order; tabs with children are not returned themselves. Returns null when tapps
        // is empty. It expects LoginManager's instance and its session to be non-null.
        ArrayList<Tab> tapps = null;
        ArrayList<UACGroup> userUacIds = LoginManager.Companion.getInstance().getTobitSession().getUACGroups();

        ArrayList<Integer> uacIDs = null;

        if (userUacIds != null)
        {
            for (int i = 0 ; i < userUacIds.size(); i++)
            {
                if(uacIDs == null)
                {
                    uacIDs = new ArrayList<>();
                }
                uacIDs.add(userUacIds.get(i).getGroupID());
            }
        }

        synchronized (tappsLock)
        {
            if (this.tapps != null && this.tapps.size() > 0)
            {
                for (int i = 0 ; i < this.tapps.size(); i++)
                {
                    Tab item = this.tapps.get(i);
                    if (tapps == null)
                    {
                        tapps = new ArrayList<>();
                    }
                    addChildTappsToArray(tapps, item, uacIDs);
                }
                try
                {
                    // If comparing fails, the exception is printed and the list is returned as it
                    // stands.
                    Collections.sort(tapps);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return tapps;
        }
    }

    private void addChildTappsToArray(ArrayList<Tab> tapps, Tab item, ArrayList<Integer> uacIDs)
    {

        // Recursive: a tab with a non-empty child list is never added itself, only its passing
        // leaf descendants.
        if(item==null)
            return;

        ArrayList<Tab> childs = item.getChilds();
        if (childs != null && childs.size() > 0)
        {
            for (int i = 0 ; i < childs.size(); i++)
            {
                addChildTappsToArray(tapps, childs.get(i), uacIDs);
            }
        }
        else
        {
            if (isTappUAC(item, uacIDs))
            {
                tapps.add(item);
            }
        }
    }

    public boolean isTappUAC(Tab t, ArrayList<Integer> uacIDs1)
    {
        // Checks in order: a login-required tab is refused to a logged-out user; a tab without UAC
        // IDs is open to all; otherwise one of the user's group IDs must be in the tab's list. For
        // example tab UACs [1, 7] and user groups [3, 7] give true. A null tab, or a restricted
        // tab with null or empty user IDs, gives false.
        if (t != null)
        {
            if (t.requiresLogin() && !LoginManager.Companion.getInstance().isLoggedIn())
            {
                return false;
            }
            else if (t.getUACIDs() == null || t.getUACIDs().size() == 0)
            {
                // if no uacs -> open tapp for everyone
                return true;
            }
            else if(uacIDs1!=null && uacIDs1.size()>0)
            {
                for (int i = 0; i < uacIDs1.size(); i++)
                {
                    if (t.getUACIDs().contains(uacIDs1.get(i)))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void addTab(Tab tap)
    {
        // Adds the tab only when no tab with its ID is indexed yet, and does nothing before
        // setTabItems has created the index; getTapp re-enters the same monitor, which Java's
        // reentrant locks allow.
        synchronized (syncInstance)
        {
            if(allTabItems!=null)
            {
                Tab item = getTapp(tap.getTappID());

                if (item == null)
                {
                    allTabItems.add(tap);
                }
            }
        }
    }

    public Tab getTapp(int id)
    {
        // Returns the first indexed tab with the ID, or null when none matches or the index is
        // missing; exceptions are logged and give null.
        try
        {
            synchronized (syncInstance)
            {
                if (allTabItems != null && allTabItems.size() > 0)
                {
                    for (int i = 0; i < allTabItems.size(); i++)
                    {
                        Tab item = allTabItems.get(i);
                        if (item.getTappID() == id)
                        {
                            return item;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, ex, "getTapp id exception");
        }
        return null;
    }

    public Tab getTapp(String tappname)
    {
        try
        {
            // Matches the internal name ignoring case; the first match wins and null input gives
            // null.
            if (tappname != null)
            {
                synchronized (syncInstance)
                {
                    if (allTabItems != null && allTabItems.size() > 0)
                    {
                        for (int i = 0; i < allTabItems.size(); i++)
                        {
                            Tab item = allTabItems.get(i);
                            if (tappname.equalsIgnoreCase(item.getName()))
                            {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, ex, "getTapp internalName exception");
        }
        return null;
    }

    public Tab getTappByShowName(String tappShowName)
    {
        // Matches the displayed text ignoring case; the first match wins.
        try
        {
            if (tappShowName != null)
            {
                if (allTabItems != null && allTabItems.size() > 0)
                {
                    synchronized (syncInstance)
                    {
                        for (Tab item : allTabItems)
                        {
                            if (tappShowName.equalsIgnoreCase(item.getText()))
                            {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, ex, "getTapp showName exception");
        }
        return null;
    }

    public ArrayList<Integer> getTappIds()
    {
        // IDs in index order; null, not an empty list, when the index is missing or empty.
        ArrayList<Integer> tappIds = null;
        try
        {
            if (allTabItems != null && allTabItems.size() > 0)
            {
                tappIds = new ArrayList<>();
                synchronized (syncInstance)
                {
                    for (Tab item : allTabItems)
                    {
                        tappIds.add(item.getTappID());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d(TAG, ex, "getTappIds exception");
        }
        return tappIds;
    }

    public ArrayList<Tab> getRssTapps()
    {
        // Collects tabs whose type is exactly GROUPBLOCK, taken from the direct children of a
        // top-level tab that has children, and otherwise from the top-level tab itself. Deeper
        // levels are not searched, and the result is null when nothing matches.
        ArrayList<Tab> rssTapps = null;
        if (tapps != null && tapps.size() > 0)
        {
            for (int i = 0 ; i < tapps.size(); i++)
            {
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0)
                {
                    for (int c = 0; c < tapps.get(i).getChilds().size(); c++)
                    {
                        Tab item = tapps.get(i).getChilds().get(c);
                        if (item.getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue())
                        {
                            if (rssTapps == null)
                            {
                                rssTapps = new ArrayList<>();
                            }
                            rssTapps.add(tapps.get(i).getChilds().get(c));
                        }
                    }
                }
                else
                {
                    if (tapps.get(i).getType() == Tapp.TAPP_TYPE.GROUPBLOCK.getValue())
                    {
                        if (rssTapps == null)
                        {
                            rssTapps = new ArrayList<>();
                        }
                        rssTapps.add(tapps.get(i));
                    }
                }
            }
        }

        return rssTapps;
    }

    public void selectTapp(Tab tab)
    {
        // Marks the tab selected; on API level 25 (N_MR1) and above it also counts the selection,
        // except for hidden, isChaynsIdTapp or admin-only tabs.
        tab.setSelected(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            if (tab != null && !tab.isHideFromMenu() && !tab.isChaynsIdTapp() && !tab.isShowOnlyAdminMode())
            {
                // Unknown IDs start at 0, so a first selection stores 1 and a tab with count 2
                // moves to 3; the whole map is saved after each increment.
                int count = tappCount.get(tab.getTappID(), 0);
                int newCount = count + 1;
                tappCount.put(tab.getTappID(), newCount);

                Preferences.setPreference(context, "PREF_TAPP_SELECTION_COUNT", new Gson().toJson(tappCount));
            }
        }
    }

    public ArrayList<Tab> getFavoriteTapps()
    {
        // Returns up to three tapps ranked by selection count, or an empty list when no counts
        // exist or tapps is empty.
        ArrayList<Tab> mostVisited = new ArrayList<>();
        if (tappCount.size() > 0)
        {
            // A copy is used so picked entries can be removed without touching the stored counts.
            SparseIntArray tappCountCopy = tappCount.clone();
            if (tapps != null && !tapps.isEmpty())
            {
                // Three rounds, each picking the highest remaining count whose ID is still found
                // in allTabItems.
                for (int j = 0 ; j < 3; j++)
                {
                    int max = Integer.MIN_VALUE;
                    int tappId = -1;

                    for (int i = 0; i < tappCountCopy.size(); i++)
                    {
                        int currentValue = tappCountCopy.valueAt(i);

                        // With <= and keys in ascending order, the later key wins a tie; for
                        // example counts {10: 4, 20: 4, 30: 1} give 20, then 10, then 30.
                        if (max <= currentValue)
                        {
                            int currentTappId = tappCountCopy.keyAt(i);
                            Tab tab = getTapp(currentTappId);
                            if(tab!=null)
                            {
                                max = currentValue;
                                tappId = currentTappId;
                            }
                        }
                    }

                    // An ID below zero is never picked; when no ID is found in a round, that round
                    // adds nothing.
                    if (tappId >= 0)
                    {
                        mostVisited.add(getTapp(tappId));
                        int index = tappCountCopy.indexOfKey(tappId);
                        tappCountCopy.removeAt(index);
                    }
                }
            }
        }
        return mostVisited;
    }

    public int getCurrentTappId()
    {
        return currentTappId;
    }

    public void setCurrentTappId(int currentTappId)
    {
        this.currentTappId = currentTappId;
    }

    public long getCurrentTappSelected()
    {
        return currentTappSelected;
    }

    public void setCurrentTappSelected(long currentTappSelected)
    {
        this.currentTappSelected = currentTappSelected;
    }

    private TappsResponse getLocalTapps()
    {
        // Reads the whole raw tapps resource into a buffer sized by available() and parses it with
        // Gson, decoding the bytes with the platform default charset.
        TappsResponse response;
        try
        {
            try (InputStream is = context.getResources().openRawResource(R.raw.tapps))
            {
                byte[] buffer = new byte[is.available()];

                is.read(buffer);
                String savedTappsJson = new String(buffer);
                response = new Gson().fromJson(savedTappsJson, TappsResponse.class);
            }
        }
        catch (Exception ex)
        {
            // On any failure the result is null, and the data service is started twice to request
            // tabs and suffixes instead.
            ex.printStackTrace();
            response = null;
            try
            {
                Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                context.startService(intent);

                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes);
                context.startService(intent);
            }
            catch (Exception ex2)
            {
                ex2.printStackTrace();
            }
        }
        return response;

    }

    //region NLevel

    public static Fragment createViewFragment(FragmentManager fragmentManager, Tab argumentParcelable, boolean showTab)
    {
        // Builds NewURLFragment through the manager's FragmentFactory and attaches the tab and
        // show flag as arguments; returns null if instantiation fails.
        Fragment fragment = null;
        try
        {
            fragment = fragmentManager.getFragmentFactory().
                    instantiate(NewURLFragment.class.getClassLoader(), NewURLFragment.class.getName());
            fragment.setArguments(buildBundle(argumentParcelable, showTab));
        }
        catch (java.lang.Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, ex, "CreateViewFragment. Exception");
        }
        return fragment;
    }

    private static Bundle buildBundle(Tab t, boolean showfragment)
    {
        // The fragment receives the tab under TAB_ARGS_PARCEL and the flag under SHOWFRAGMENT.
        Bundle intentParams = new Bundle();
        intentParams.putParcelable("TAB_ARGS_PARCEL", t);
        intentParams.putBoolean("SHOWFRAGMENT", showfragment);
        return intentParams;
    }

    private void sortAllTabs(ArrayList<Tab> tabs)
    {

        // Sorts nested child lists by sort ID bottom up; the list passed in is not itself sorted
        // here.
        if (tabs.size() > 0)
        {
            for (Tab item : tabs)
            {
                if (item != null && item.getChilds() != null && item.getChilds().size() > 0)
                {
                    ArrayList<Tab> tmpTabs = item.getChilds();
                    sortAllTabs(tmpTabs);
                    Collections.sort(item.getChilds(), tabSortComparator);
                }
            }
        }
    }

    public void refreshTabs()
    {
        // Reloads with false; does nothing when no activity is running.
        if (SlitteActivity.getInstance() != null)
        {
            SlitteActivity.getInstance().loadTabs(false);
        }

    }

    /**
     * Groups behind the current menu, set by checkTappSuffix and tabsToListView, and built on
     * demand by getBottomNavigationTabs and getTabParent when still null.
     */
    private ArrayList<TabGroup> _allTabs;
    // Subtapps were added in the _allTabs ArrayList --> Subtapps take the tab ids.
    public void checkSubTapps()
    {
        // For each replace-parent sub-tapp, searches below every first-level tab of every group
        // and links it to the tabs it claims. setTabItems calls this before checkTappSuffix
        // rebuilds _allTabs, so it works on the groups of the previous build, and _allTabs must be
        // non-null whenever such a sub-tapp exists.
        ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps(false);

        if (subTapps.size() > 0)
        {
            for (SubTapp subtapp : subTapps)
            {
                if (subtapp != null && subtapp.isReplaceParent())
                {
                    for (TabGroup item : _allTabs)
                    {
                        if (item.getChildren() != null)
                        {
                            for (Tab t : item.getChildren())
                            {
                                ArrayList<Tab> tmp = null;
                                if (t.getChilds() != null)
                                {
                                    tmp = new ArrayList<>(t.getChilds());
                                }
                                setSubTappParent(subtapp, tmp);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setSubTappParent(SubTapp subtapp, ArrayList<Tab> childs)
    {
        // Depth first over shallow copies, so links land on the real Tab objects.
        if (childs != null)
        {
            for (Tab item : childs)
            {
                // A match ends only the current list; a match found in a deeper list does not stop
                // the outer loop, so tabs in several branches can receive the link.
                if (subtapp.isMySubTapp(item.getTappID()))
                {
                    item.setSubTapp(subtapp);
                    return;
                }
                else if (item.getChilds() != null && item.getChilds().size() > 0)
                {
                    setSubTappParent(subtapp, new ArrayList<>(item.getChilds()));
                }
            }
        }


    }

    public void checkTappSuffix()
    {
        // Rebuilds _allTabs from getTabGroups before applying suffixes to the tabs in it.
        _allTabs = getTabGroups();
        if (_allTabs != null)
        {
            for (TabGroup group : _allTabs)
            {
                if(group.getChildren()!=null)
                {
                    checkSubTappSuffixes(group.getChildren());
                }
            }
        }
    }

    private void checkSubTappSuffixes(ArrayList<Tab> children)
    {
        if(children!=null)
        {
            for (Tab t : children)
            {
                if (t != null)
                {
                    // When several suffixes share the tab's ID, the last one wins; a tab without
                    // any gets null, so stale suffixes disappear. The recursion covers all nested
                    // children.
                    boolean hasSuffix = false;
                    if (suffixes != null && suffixes.size() > 0)
                    {
                        for (Suffix s : suffixes)
                        {
                            if (s.getTappId() == t.getTappID())
                            {
                                hasSuffix = true;
                                t.setSuffix(s);
                            }
                        }
                    }
                    if (!hasSuffix)
                    {
                        t.setSuffix(null);
                    }
                    if (t.getChilds() != null && t.getChilds().size() > 0)
                    {
                        checkSubTappSuffixes(new ArrayList<>(t.getChilds()));
                    }

                }
            }
        }
    }

    public Tab findFirstTappInGroup(int groupTappId)
    {
        // Finds the tab with the ID among the first-level tabs of each group and searches below
        // it. The break leaves only the current group, so a match in a later group searches again
        // and overwrites the result.
        Queue<Tab> tappQueue = new LinkedList<>();
        if (_allTabs != null)
        {
            for (TabGroup group : _allTabs)
            {
                if (group.getChildren() != null)
                {
                    for (Tab child : group.getChildren())
                    {
                        if (child != null && child.getTappID() == groupTappId)
                        {
                            tappQueue.offer(child);
                            getFirstTapp(tappQueue);
                            break;
                        }
                    }
                }
            }
        }
        return retFirstTap;
    }

    // Search child, grand child, grand grand child etc of group with groupId
    private void getFirstTapp(Queue<Tab> tappQueue)
    {
        // Breadth first: the polled tab's leaf children are tested in order and its children with
        // their own lists are queued for later rounds.
        boolean firtstTappFound = false;
        if (tappQueue != null && !tappQueue.isEmpty())
        {
            Tab child = tappQueue.poll();
            if (child != null && child.getChilds() != null)
            {
                for (int i = 0 ; i < child.getChilds().size(); i++)
                {
                    if (child.getChilds().get(i).getChilds() != null)
                    {
                        tappQueue.offer(child.getChilds().get(i));
                    }
                    else
                    {
                        retFirstTap = child.getChilds().get(i);
                        // Each tested leaf is stored in retFirstTap before the test, so when none
                        // qualifies the last leaf examined is returned. A leaf qualifies only when
                        // an imprint exists, it is not the imprint tapp, the user may open it, its
                        // view mode is not EXCLUSIVE and it is not a sub-tapp.
                        if (SettingsManager.getINSTANCE(context).getImprint() != null && SettingsManager.getINSTANCE(context).getImprint().getImprintTappId() != retFirstTap.getTappID() && (isTappUAC(retFirstTap, uacIDs) && !(retFirstTap.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) && !retFirstTap.isSubTapp()))
                        {
                            firtstTappFound = true;
                            break;
                        }
                    }
                }

                if (firtstTappFound)
                {
                    return;
                }
                // Moves on to the next queued tab until one qualifies or the queue is empty.
                getFirstTapp(tappQueue);
            }
        }
    }

    public void setTabItems(ArrayList<TabGroup> tabGroups)
    {
        // With null or empty groups the old index is kept, while sub-tapp links, suffixes and
        // badges below are still refreshed.
        if(tabGroups!=null && tabGroups.size()>0)
        {
            allTabItems = new ArrayList<>();

            for (TabGroup tabGroup : tabGroups)
            {
                if (tabGroup == null)
                {
                    continue;
                }

                // Each group is expected to return a non-null child list.
                if (tabGroup.getChildren().size() > 0)
                {
                    for (Tab item : tabGroup.getChildren())
                    {
                        if (item == null)
                        {
                            continue;
                        }

                        synchronized (syncInstance)
                        {
                            allTabItems.add(item);
                        }

                        if (item.getChilds() != null && item.getChilds().size() > 0)
                        {
                            ArrayList<Tab> tmpChilds = item.getChilds();
                            addTabChildren(tmpChilds);
                        }
                    }
                }
            }
        }
        // checkTappSuffix also rebuilds _allTabs through getTabGroups, and the activity then
        // updates its bottom tab badges.
        checkSubTapps();
        checkTappSuffix();

        if (SlitteActivity.getInstance() != null)
        {
            SlitteActivity.getInstance().setBottomTabBadges();
        }
    }

    private void addTabChildren(ArrayList<Tab> children)
    {
        // Adds only leaves. Leaves found in deeper lists are added straight away, while this
        // list's leaves wait in tmpTabs, so children [A, G(B, C), D] give B, C, A, D.
        if (children != null && children.size() > 0)
        {
            List<Tab> tmpTabs = new ArrayList<>();
            try
            {
                for (Tab item : children)
                {
                    if (item.getChilds() != null && item.getChilds().size() > 0)
                    {
                        ArrayList<Tab> tmpChilds = item.getChilds();
                        addTabChildren(tmpChilds);
                    }
                    else
                    {
                        synchronized (syncInstance)
                        {
                            tmpTabs.add(item);
                        }
                    }
                }
                allTabItems.addAll(tmpTabs);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d(TAG, ex, "addTabChildren exception");
            }
        }
    }

    public ArrayList<Tab> getBottomNavigationTabs()
    {
        // Returns at most five tabs; maxTabID counts down the free slots.
        ArrayList<Tab> retArray = new ArrayList<>();
        // Load 5 tapps
        int maxTabID = 5;

        // Built on demand when no menu has been built yet.
        if(_allTabs==null)
            _allTabs = TabManager.getINSTANCE().getTabGroups();

        if (_allTabs != null && _allTabs.size() > 0)
        {
            for (TabGroup group : _allTabs)
            {
                if(group.getChildren() !=null)
                {
                    for (Tab currentTapp : group.getChildren())
                    {
                        if(currentTapp.getChilds() !=null )
                        {
                            // When isChaynsApp is true, takes the leaf grandchildren of every
                            // first-level tab, skipping EXCLUSIVE view modes and children that are
                            // hidden from the menu. The break only leaves the innermost loop, but
                            // the slot check stops further additions.
                            if(SlitteApp.Companion.isChaynsApp())
                            {
                                for(Tab child: currentTapp.getChilds())
                                {
                                    if(child.getChilds()!=null)
                                    {
                                        for(Tab childOfChild:child.getChilds())
                                        {
                                            if(childOfChild.getChilds() == null &&
                                                    childOfChild.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE
                                                    && !child.isHideFromMenu())
                                            {
                                                if (maxTabID > 0)
                                                {
                                                    retArray.add(childOfChild);
                                                    maxTabID--;
                                                }
                                                else
                                                {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Otherwise only the direct leaf children of the group whose ID
                                // matches the general_group_tappid resource count, filtered by
                                // isChaynsIdTapp, access and view mode.
                                if (currentTapp.getTappID() == context.getResources().getInteger(R.integer.general_group_tappid))
                                {
                                    // the first matching tapp is taken even if it is hidden from the menu
                                    boolean isFirst = true;
                                    for (Tab child : currentTapp.getChilds())
                                    {
                                        if (child.getChilds() == null && !child.isChaynsIdTapp() &&
                                                isTappUAC(child, uacIDs) && child.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE)
                                        {
                                            if (maxTabID > 0)
                                            {
                                                // The first qualifying child is taken even if
                                                // hidden, later hidden ones are skipped; for example
                                                // qualifying H (hidden), V1, H2 (hidden), V2 give H,
                                                // V1, V2.
                                                if (isFirst || !child.isHideFromMenu())
                                                {
                                                    retArray.add(child);
                                                    maxTabID--;
                                                }
                                                isFirst = false;
                                            }
                                            else
                                            {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retArray;
    }

    // Checks the current tapp; the passed id is not used
    public boolean isTabAccessable(int tappId)
    {
        // Uses uacIDs from the last menu build; returns false when the current ID is not in the
        // flat index.
        if (getTapp(currentTappId) != null)
        {
            return isTappUAC(getTapp(currentTappId), uacIDs);
        }
        return false;
    }

    public NLevelAdapter tabsToListView(Activity activity, ArrayList<TabGroup> tabGroups,
                                        ListView lv, List<NLevelItem> items, LayoutInflater layoutInflater, boolean setSelectedParent)
    {
        // Stored in fields because the row views built below read them only when the adapter later
        // asks for views.
        inflater=layoutInflater;
        tabItems=items;
        tabListView=lv;
        _allTabs=tabGroups;

        // reset menu properties:
        uacIDs=null;
        typeFaceNormal = FontManager.NORMAL;
        typeFaceBold = FontManager.BOLD;
        // Pixel height adds up again from zero as rows are added: menu_child_height for the login
        // row and for each visible level-0 tapp or group row, and menu_group_spacer for each
        // spacer.
        totalListHeight = 0;

        // Copied into static fields so every row view inflated after this call uses the current
        // theme.
        selectedBackgroundColor = ColorManager.getINSTANCE().getMenuActiveBackground();

        nonSelectedIconColor = ColorManager.getINSTANCE().getMenuInActiveIcon();

        selectedIconColor = ColorManager.getINSTANCE().getMenuActiveIcon();

        arrowColor = ColorManager.getINSTANCE().getMenuInActiveIcon();

        nonSelectedBackgroundColor = ColorManager.getINSTANCE().getMenuInActiveBackground();
        nonSelectedExpandendChildBackgroundColor = ColorManager.getINSTANCE().getMenuGroupExpandBackground();

        selectedTextColor = ColorManager.getINSTANCE().getMenuActiveText();

        nonSelectedTextColor = ColorManager.getINSTANCE().getBodyText();
        onlyAdminTappTextColor = ColorManager.getINSTANCE().getMenuAdminOnlyText();

        // Shared by the arrow rotation, expand and collapse animations.
        tabMenuExpandDuration = context.getResources().getInteger(R.integer.tab_menu_expand_duration);


        // Collected into the field so row views, isTappUAC checks in getTabChildren and later
        // lookups see the same IDs; it expects a session object to exist.
        ArrayList<UACGroup> userUacIds = LoginManager.Companion.getInstance().getTobitSession().getUACGroups();

        if (userUacIds != null)
        {
            for (int  i = 0 ; i < userUacIds.size() ; i++)
            {
                if(uacIDs ==null)
                {
                    uacIDs = new ArrayList<>();
                }
                uacIDs.add(userUacIds.get(i).getGroupID());
            }
        }

        // Login Button nur anzeigen, wenn man nicht eingeloggt ist:
        if (!LoginManager.Companion.getInstance().isLoggedIn())
        {
            Tab loginChild = new Tab();
            loginChild.setTappID(-500);
            loginChild.setIcon(Iconify.IconValue.ts_fingerprint.name());
            loginChild.setText(context.getString(R.string.fb_login));

            // The login row's view inflates left_menu_child and resolves its icon in the same
            // order as tapp rows.
            NLevelItem loginItem = new NLevelItem(new TabWrap(loginChild, 0), null, new NLevelView()
            {
                private TextView tvTitle;
                private IconTextView itvTappIcon;
                private RelativeLayout rlLeftMenuItemContainer;

                @Override
                public View getView(final NLevelItem item)
                {
                    if (inflater == null)
                    {
                        return null;
                    }

                    final View firstLevelView = inflater.inflate(R.layout.left_menu_child, null);

                    tvTitle = (TextView)firstLevelView.findViewById(R.id.tvTappName);
                    itvTappIcon = (IconTextView)firstLevelView.findViewById(R.id.itvTappIcon);
                    ImageView ivTappIconImage = (ImageView)firstLevelView.findViewById(R.id.ivTappIconImage);


                    tvTitle.setTextColor(nonSelectedTextColor);

                    rlLeftMenuItemContainer = (RelativeLayout)firstLevelView.findViewById(R.id.rlLeftMenuItemContainer);

                    // The login row uses the selected background only when it was the last row
                    // clicked.
                    if (selectedView != null && item.equals(selectedView))
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);

                    }
                    else
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                    }

                    String label = ((TabWrap)item.getWrappedObject()).getTab().getText();

                    // Admin-only mode switches the title to the admin-only text colour.
                    if (!loginChild.isShowOnlyAdminMode())
                    {
                        tvTitle.setTextColor(nonSelectedTextColor);
                    }
                    else
                    {
                        tvTitle.setTextColor(onlyAdminTappTextColor);
                    }

                    rlLeftMenuItemContainer.setPadding(0, 0, 0, 0);

                    tvTitle.setText(label);
                    tvTitle.setTypeface(typeFaceNormal);

                    itvTappIcon.setTextColor(nonSelectedIconColor);

                    String iconName = loginChild.getIcon();
                    String iconURL = loginChild.getIconUrl();
                    String base64String = loginChild.getIconBase64();
                    // Base64 data wins over a URL, and the icon-font glyph is used when neither is
                    // usable.
                    if (StaticMethods.isBase64(base64String))
                    {
                        getTappIconFromBase64(base64String, itvTappIcon, ivTappIconImage, loginChild.getIcon());
                    }
                    else if (URLUtil.isValidUrl(iconURL))
                    {
                        getTappIconFromUrl(iconURL, itvTappIcon, ivTappIconImage, loginChild.getIcon());
                    }
                    else
                    {
                        if (loginChild.getIconStyle() != null)
                        {
                            itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(loginChild.getIconStyle()));
                        }
                        itvTappIcon.setText(FAIconManager.getInstance(context).getFormattedName(loginChild.getIcon()));
                        itvTappIcon.setVisibility(View.VISIBLE);
                        ivTappIconImage.setVisibility(View.GONE);
                    }

                    firstLevelView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            // Wenn wir in einer csk Umgebung sind:
                            if (!SlitteApp.Companion.isChaynsApp())
                            {
                                // When isChaynsApp is false, the PREF_DEBUG_LOGIN_V2 preference
                                // chooses between the session login and opening a web login page
                                // in a custom tab; when it is true the session login is always
                                // used.
                                boolean loginV2=Preferences.getPreference(context,"PREF_DEBUG_LOGIN_V2",false);
                                String url="https://frontend.vendor.example/web-runtime/v2/?tappid="
                                        +407516+"&colorMode=0&inAppLogin=1&locationId="
                                        +activity.getResources().getInteger(R.integer.locationid);

                                // Wenn wir momentan in einer csk Umgebung angemeldet sind, loginV2 aber noch nicht aktiv ist:
                                if(!loginV2)
                                    LoginManager.Companion.getInstance().login(activity,false);
                                // Wenn loginV2 aktiv ist:
                                else
                                    SlitteApp.Companion.openCustomTabIntent(activity, false, url);
                            }
                            // Wenn wir in der Chayns App sind:
                            else
                                LoginManager.Companion.getInstance().login(activity, false);
                        }
                    });
                    return firstLevelView;
                }
            });
            // The login row's height is counted only when the row is actually added.
            if (!tabItems.contains(loginItem))
            {
                tabItems.add(loginItem);

                totalListHeight += context.getResources().getDimensionPixelSize(R.dimen.menu_child_height);
            }
        }

        // For each first-level tab of each group, its visible descendants become rows and then a
        // spacer row wrapping that tab follows; the first-level tab itself gets no row of its own.
        if(tabGroups!=null)
        {
            for (TabGroup item : tabGroups)
            {
                if (item.getChildren() == null)
                {
                    continue;
                }

                for (Tab firstLevel : item.getChildren())
                {
                    if (firstLevel != null)
                    {
                        // A copy is passed so the recursion does not iterate the tab's own list.
                        ArrayList<Tab> tmpChilds = null;

                        if (firstLevel.getChilds() != null)
                        {
                            tmpChilds = new ArrayList<>(firstLevel.getChilds());
                        }

                        // Descendants start at level 0 with no parent row; the first-level tab's
                        // type decides admin dimming, and its ID becomes the parent ID of these
                        // rows.
                        getTabChildren(tmpChilds, null, 0, firstLevel.getType(), firstLevel.getTappID());

                        NLevelItem groupItem = buildGroupSpacerNLevelItem(firstLevel);
                        tabItems.add(groupItem);

                        if (currentLevel == 0)
                        {
                            totalListHeight += context.getResources().getDimensionPixelSize(R.dimen.menu_group_spacer);
                        }
                    }
                }
            }

            { // Entferne das Gruppenspacer vom letzten Tapp.
                // Reads the row before the final spacer and removes it when its tab text is
                // "Default"; this expects at least two rows in the list.
                NLevelItem checkItem = tabItems.get(tabItems.size() - 2);
                if (((TabWrap)checkItem.getWrappedObject()).getTab().getText() != null &&
                        (((TabWrap)checkItem.getWrappedObject()).getTab().getText().equals("Default")))
                {
                    tabItems.remove(tabItems.size() - 2);
                }
            }

            // The adapter is kept in a field so a later call with null groups and
            // getParentPosition can reach it.
            NLevelAdapter listAdapter=new NLevelAdapter(activity,tabItems);
            nListViewAdapter =listAdapter;
            if(tabListView!=null)
            {
                tabListView.setAdapter(listAdapter);

                // The casts expect the list to wrap its adapter in a HeaderViewListAdapter, which
                // ListView does once it has headers or footers.
                tabListView.setOnItemClickListener((adapterView, view, position, id) ->
                {
                    // Rows that are not NLevelItem instances ignore clicks.
                    if(!(adapterView.getItemAtPosition(position) instanceof NLevelItem))
                        return;
                    NLevelItem it=(NLevelItem)adapterView.getItemAtPosition(position);
                    selectedView = it;
                    if(!it.hasChilds)
                    {
                        try
                        {
                            // Clears the flag on every row's tab first so only the clicked tab
                            // stays selected, then posts OnSelectTapEvent and redraws.
                            unselectAll();

                            Tab tab = ((TabWrap)it.getWrappedObject()).getTab();
                            tab.setSelected(true);

                            EventBus.getInstance().post(new OnSelectTapEvent(tab.isSelected(),
                                    tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                        }
                        catch(Exception ex)
                        {
                            Log.w(TAG, ex, "Could not dispatch event OnSelectTapEvent");
                        }

                        return;
                    }
                    else if (!it.isExpanded())
                    {
                        ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(position);
                        ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                        // Cleared so the child rows play their expand animation when they are
                        // bound after the group opens.
                        endOfExpandAnim = false;
                    }
                    else
                    {
                        if (it.hasChilds)
                        {
                            if(view != null)
                            {
                                ImageView arrowImage = (ImageView) view.findViewById(R.id.ivLeftMenuGroupArrow);
                                if (arrowImage != null)
                                {
                                    arrowImage.setRotation(0f);
                                    // Turns the arrow from 90 back to 0 degrees around its centre
                                    // over the shared duration, keeping the end state.
                                    RotateAnimation anim = new RotateAnimation(90.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                                    anim.setInterpolator(new LinearInterpolator());
                                    anim.setDuration(tabMenuExpandDuration);

                                    anim.setFillAfter(true);
                                    arrowImage.startAnimation(anim);
                                }
                            }
                            // Reset so the first collapse animation to finish toggles the group
                            // once.
                            listRefreshed = false;
                            for (NLevelItem i : tabItems)
                            {
                                // Only direct children of the clicked group are collapsed; the
                                // adapter toggle follows at the end of the animation.
                                if (it.equals((NLevelItem) i.getParent()))
                                {
                                    collapseGroup(i, position);
                                }
                            }
                        }
                    }
                });
            }
            // Clears the cached parent; when setSelectedParent is false, getParentPosition opens
            // the group that holds the current tapp.
            slectedTabParent = null;
            if(!setSelectedParent)
                getParentPosition();
            return listAdapter;
        }
        // With null groups no rows are added and the previous adapter, possibly null, is returned.
        slectedTabParent = null;
        if(!setSelectedParent)
            getParentPosition();
        return nListViewAdapter;
    }

    private void unselectAll()
    {
        // Also clears spacer rows, which wrap first-level tabs.
        for (NLevelItem item : tabItems)
        {
            Tab t = ((TabWrap)item.getWrappedObject()).getTab();
            t.setSelected(false);
        }
    }

    /**
     * Result of getTabParent: the tab whose own child list holds the searched ID.
     */
    Tab slectedTabParent = null;

    private void getTabParent(int tappId)
    {
        // Searches the first-level tabs of each group; once a parent is set, each remaining group
        // stops at its first tab.
        if(_allTabs==null)
            _allTabs = TabManager.getINSTANCE().getTabGroups();
        if(_allTabs!=null)
        {
            for (TabGroup group : _allTabs)
            {
                if(group.getChildren()!=null)
                {
                    for (Tab currentTapp : group.getChildren())
                    {
                        if(slectedTabParent==null)
                        {
                            // Check childrens if tabs has children
                            loopTabParents(currentTapp,tappId);
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void loopTabParents(Tab currentTap, int tappId)
    {
        // Sets the parent and returns when a direct child has the ID, and otherwise recurses into
        // children with their own lists. Because the loop continues after a recursive call, an ID
        // present in several branches ends with the parent found last.
        if(currentTap!=null )
        {
            if(currentTap.getChilds()!=null )
            {
                ArrayList<Tab> childTaps=new ArrayList<>(currentTap.getChilds());
                for(Tab child:childTaps)
                {
                    if(child.getTappID()==tappId)
                    {
                        slectedTabParent=currentTap;
                        return;
                    }
                    else if(child.getChilds()!=null)
                    {
                        loopTabParents(child, tappId);
                    }
                }
            }
        }
    }

    /**
     * Pixel height summed while rows are added in tabsToListView; public so other classes can read
     * it.
     */
    public int totalListHeight = 0;
    private void getParentPosition()
    {
        int position;
        int numberOfItem;

        // Returns early when the adapter is empty or the current tapp has no parent.
        if (nListViewAdapter != null && nListViewAdapter.getCount() > 0 )
        {
            getTabParent(currentTappId);
            if(slectedTabParent==null)
                return;
            numberOfItem = nListViewAdapter.getCount();
            for (int i=0; i<numberOfItem; i++)
            {
                position = i;
                // Each item's view is built here only to read its title.
                View v = nListViewAdapter.getItem(position).getView();

                if(v != null)
                {
                    TextView tmpTitleTextView = null;
                    // Views with the group_layout ID carry their title in tvTitle, others in
                    // tvTappName.
                    if (v.getId() == R.id.group_layout)
                    {
                        tmpTitleTextView = (TextView)v.findViewById(R.id.tvTitle);
                    }
                    else
                    {
                        tmpTitleTextView = (TextView)v.findViewById(R.id.tvTappName);
                    }

                    if (tmpTitleTextView != null && slectedTabParent != null)
                    {
                        // Matching is by displayed text, so when two rows share a label the first
                        // one is opened.
                        if (tmpTitleTextView.getText().equals(slectedTabParent.getText()))
                        {
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(i);
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                            break;
                        }
                    }

                }
            }
        }

    }

    private void getTabChildren(ArrayList<Tab> tabChildren, NLevelItem parent,
                                int currentLevel1, int groupType, int parentId)
    {
        // Adds rows recursively. For example level-0 group G with leaves A and B gives rows G at
        // level 0, then A and B at level 1.
        if (tabChildren != null && tabChildren.size() > 0)
        {
            ArrayList<Tab> tmpChilds = new ArrayList<>(tabChildren);
            for (Tab child : tmpChilds)
            {
                // A tab the user may not open is skipped together with its whole subtree.
                if (!isTappUAC(child, uacIDs))
                {
                    continue;
                }

                // A tab with children becomes a group row whose children follow at level + 1 with
                // this tab's ID as their parent ID.
                if (child.getChilds() != null && child.getChilds().size() > 0)
                {
                    NLevelItem groupItem = buildGroupNLevelItem(parent, currentLevel1, groupType, child);
                    groupItem.setParentId(parentId);
                    // When an equal group row is already present, neither it nor its children are
                    // added again.
                    if (!tabItems.contains(groupItem))
                    {
                        tabItems.add(groupItem);

                        if (currentLevel1 == 0)
                        {
                            if (!child.isTabGroupNotVisible(uacIDs))
                            {
                                totalListHeight += context.getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                            }
                        }

                        ArrayList<Tab> tmp = child.getChilds();
                        getTabChildren(tmp, groupItem, currentLevel1 + 1, groupType, child.getTappID());
                    }
                    continue;
                }
                else if(child.getSubTapp() != null)
                {
                    // A leaf with a sub-tapp gets a sub-tapp row first, and its own tapp row
                    // follows below.
                    NLevelItem item = buildSubTappNLevelItem(parent, currentLevel1, groupType, child);
                    item.setParentId(parentId);
                    if (!tabItems.contains(item))
                    {
                        tabItems.add(item);

                        if (currentLevel1 == 0 && !child.getSubTapp().isChaynsIdTapp() && !child.getSubTapp().isHideFromMenu())
                        {
                            totalListHeight += context.getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                        }
                    }
                }

                // Every passing leaf gets a tapp row, including one whose sub-tapp row was just
                // added.
                NLevelItem item = buildTappNLevelItem(parent, currentLevel1, groupType, child);
                item.setParentId(parentId);
                if(!tabItems.contains(item))
                {
                    tabItems.add(item);

                    // Only level-0 rows that render visibly add height, so hidden and
                    // isChaynsIdTapp tabs do not enlarge the menu.
                    if (currentLevel1 == 0 && !child.isChaynsIdTapp() && !child.isHideFromMenu())
                    {
                        totalListHeight += context.getResources().getDimensionPixelSize(R.dimen.menu_child_height);
                    }
                }
            }
        }
    }

    private NLevelItem buildGroupSpacerNLevelItem(Tab firstLevel)
    {
        // The spacer inflates left_menu_group_dummy, forces its divider to menu_group_spacer
        // height and paints the tapp background; it wraps the first-level tab so label checks such
        // as the "Default" test can read it.
        NLevelItem groupSpacerItem = new NLevelItem(new TabWrap(firstLevel, currentLevel), null, item ->
        {
            if (inflater == null)
            {
                return null;
            }

            final View firstLevelView = inflater.inflate(R.layout.left_menu_group_dummy, null);

            View groupDivider = firstLevelView.findViewById(R.id.vSectionDivider);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)groupDivider.getLayoutParams();
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.menu_group_spacer);

            groupDivider.setLayoutParams(layoutParams);
            firstLevelView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
            return firstLevelView;
        });

        return groupSpacerItem;
    }

    private NLevelItem buildTappNLevelItem(NLevelItem parent, int currentLevel1, int groupType, Tab child)
    {
        // Leaf row; the view is built each time the adapter asks for it, using the colours, fonts
        // and inflater stored by tabsToListView.
        NLevelItem tappItem = new NLevelItem(new TabWrap(child, currentLevel1), parent, new NLevelView()
        {
            private TextView tvTitle;
            private IconTextView itvTappIcon;
            private RelativeLayout rlLeftMenuItemContainer;

            @Override
            public View getView(NLevelItem item)
            {
                // Without an inflater no view can be built and null is returned.
                if (inflater == null)
                {
                    return null;
                }

                final View firstLevelView = inflater.inflate(R.layout.left_menu_child, null);

                ImageView ivTappIconImage = (ImageView)firstLevelView.findViewById(R.id.ivTappIconImage);
                itvTappIcon = (IconTextView)firstLevelView.findViewById(R.id.itvTappIcon);

                rlLeftMenuItemContainer = (RelativeLayout)firstLevelView.findViewById(R.id.rlLeftMenuItemContainer);

                tvTitle = (TextView)firstLevelView.findViewById(R.id.tvTappName);
                {
                    tvTitle.setTextColor(nonSelectedTextColor);
                    Tab tapp = ((TabWrap)item.getWrappedObject()).getTab();

                    // A plain tab is highlighted when the current tapp ID equals its ID.
                    if (tapp.getSubTapp() == null)
                    {
                        if (getINSTANCE().getCurrentTappId()== tapp.getTappID())
                        {
                            rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                        }
                        else
                        {
                            rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                        }
                    }
                    else if (tapp.getSubTapp() == null || !tapp.getSubTapp().isReplaceParent())
                    {
                        // With a sub-tapp that does not replace it, the sub-tapp's ID also counts;
                        // a tab replaced by its sub-tapp is never highlighted here and is drawn as
                        // an empty Space below.
                        if (getINSTANCE().getCurrentTappId()== tapp.getTappID()||
                                getINSTANCE().getCurrentTappId()== tapp.getSubTapp().getTappID())
                        {
                            rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                        }
                        else
                        {
                            rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                        }
                    }
                    else
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                    }

                    String label = ((TabWrap)item.getWrappedObject()).getTab().getText();

                    // Indents 50 pixels per level, so level-0 rows get no left padding.
                    rlLeftMenuItemContainer.setPadding(currentLevel1 * 50, 0, 0, 0);

                    tvTitle.setText(label);
                    tvTitle.setTypeface(typeFaceNormal);

                    itvTappIcon.setTextColor(nonSelectedIconColor);


                    // Admin-only tabs are drawn in the admin-only colour and faded (icon 0.3,
                    // title 0.5) unless the group type has the HIGHLIGHT bit.
                    if (child.isOnlyInAdminUAC() &&
                            (groupType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) <= 0)
                    {
                        tvTitle.setTextColor(onlyAdminTappTextColor);
                        itvTappIcon.setTextColor(onlyAdminTappTextColor);
                        itvTappIcon.setAlpha(0.3f);
                        tvTitle.setAlpha(0.5f);
                    }
                    else
                    {
                        itvTappIcon.setAlpha(1f);
                        tvTitle.setAlpha(1f);
                    }

                    // Same icon order as the login row: Base64, then URL, then the icon-font glyph
                    // with its optional style.
                    String iconURL = child.getIconUrl();
                    String base64String = child.getIconBase64();
                    if (StaticMethods.isBase64(base64String))
                    {
                        getTappIconFromBase64(base64String, itvTappIcon, ivTappIconImage, child.getIcon());
                    }
                    else if (URLUtil.isValidUrl(iconURL))
                    {
                        getTappIconFromUrl(iconURL, itvTappIcon, ivTappIconImage, child.getIcon());
                    }
                    else
                    {
                        if (child.getIconStyle() != null)
                        {
                            itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(child.getIconStyle()));
                        }
                        itvTappIcon.setText(FAIconManager.getInstance(context).getFormattedName(child.getIcon()));
                        itvTappIcon.setVisibility(View.VISIBLE);
                        ivTappIconImage.setVisibility(View.GONE);
                    }
                }
                // Every view build reports the tab to the activity for the bottom bar, so
                // SlitteActivity must exist whenever rows are drawn.
                SlitteActivity.getInstance().checkBottomNavTab(child);

                // When the last clicked row is this row's parent (matched by label) and that
                // parent is open, the row grows open until an expand animation has ended.
                if(selectedView!=null && item.getParent() !=null)
                {
                    String tmp = ((TabWrap)selectedView.getWrappedObject()).getTab().getText();
                    String tmpParent = ((TabWrap)parent.getWrappedObject()).getTab().getText();
                    if(tmpParent.equals(tmp))
                    {
                        if(item.getParent().isExpanded() && !endOfExpandAnim)
                            expand(rlLeftMenuItemContainer);
                    }
                }

                View returnView = firstLevelView;
                // Hidden, isChaynsIdTapp and replaced tabs are drawn as a Space, which fills the
                // list slot with no visible content.
                if (child.isChaynsIdTapp() ||
                        child.isHideFromMenu() ||
                        (child.getSubTapp() != null && child.getSubTapp().isReplaceParent()))
                {
                    returnView = new Space(SlitteActivity.getInstance().getApplication());
                }
                // Plain suffixes take the title's current colour, so admin-only rows get the admin
                // colour for their suffix too.
                setTappSuffix(returnView, child, tvTitle.getCurrentTextColor());
                return returnView;
            }
        });
        return tappItem;
    }

    private void setTappSuffix(View v, Tab item,int color)
    {
        // Shows nothing when the tab has no suffix, no text view or empty text.
        TextView tappSuffix = null;

        Suffix s = item.getSuffix();

        if (s == null)
        {
            return;
        }

        Integer type = s.getType();
        com.Renrivo.android.chayns.api.models.View currentView = s.getText();

        if (currentView == null)
        {
            return;
        }

        String msg = currentView.getValue();

        if (TextUtils.isEmpty(msg))
        {
            return;
        }

        // Type 0 uses the plain suffix view in the title colour, type 1 the bubble view with its
        // own colour, and any other type shows nothing.
        switch (type)
        {
            case 0:
                tappSuffix = (TextView)v.findViewById(R.id.tvTappSuffixText);
                tappSuffix.setTextColor(color);
                break;
            case 1:
                tappSuffix = (TextView)v.findViewById(R.id.tvTappSuffixBubbleText);
                break;
            default:
                return;
        }

        if (tappSuffix == null)
        {
            return;
        }
        tappSuffix.setText(msg);
        tappSuffix.setVisibility(View.VISIBLE);
    }


    private NLevelItem buildSubTappNLevelItem(NLevelItem parent, int currentLevel1, int groupType, Tab tmpTab)
    {
        // Row for a tab's sub-tapp: the label comes from the wrapped sub-tapp, while icon fields
        // come from the owning tab.
        NLevelItem subTappItem = new NLevelItem(new TabWrap(tmpTab.getSubTapp(), currentLevel1), parent, new NLevelView()
        {
            private TextView tvTitle;
            private IconTextView itvTappIcon;
            private RelativeLayout rlLeftMenuItemContainer;

            @Override
            public View getView(NLevelItem item)
            {

                if (inflater == null)
                {
                    return null;
                }

                final View firstLevelView = inflater.inflate(R.layout.left_menu_child, null);

                tvTitle = (TextView)firstLevelView.findViewById(R.id.tvTappName);
                itvTappIcon = (IconTextView)firstLevelView.findViewById(R.id.itvTappIcon);
                ImageView ivTappIconImage = (ImageView)firstLevelView.findViewById(R.id.ivTappIconImage);


                tvTitle.setTextColor(nonSelectedTextColor);

                rlLeftMenuItemContainer = (RelativeLayout)firstLevelView.findViewById(R.id.rlLeftMenuItemContainer);

                // Highlighted only for a replace-parent sub-tapp whose tab ID or sub-tapp ID
                // equals the current tapp ID.
                if (tmpTab.getSubTapp() != null && tmpTab.getSubTapp().isReplaceParent())
                {
                    if (getINSTANCE().getCurrentTappId()== tmpTab.getTappID()||
                            getINSTANCE().getCurrentTappId()== tmpTab.getSubTapp().getTappID())
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                    }
                    else
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                    }
                }
                else
                {
                    rlLeftMenuItemContainer.setBackgroundColor(nonSelectedBackgroundColor);
                }


                String label = ((TabWrap)item.getWrappedObject()).getTab().getText();

                rlLeftMenuItemContainer.setPadding(currentLevel1 * 50, 0, 0, 0);

                tvTitle.setText(label);

                itvTappIcon.setTextColor(nonSelectedIconColor);


                // Full opacity unless the sub-tapp is admin-only and the group type lacks
                // HIGHLIGHT; a missing sub-tapp also dims the row.
                if ((tmpTab.getSubTapp() != null && !tmpTab.getSubTapp().isOnlyInAdminUAC()) ||
                        (groupType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) > 0)
                {
                    itvTappIcon.setAlpha(1.00f);
                    tvTitle.setAlpha(1.00f);
                }
                else
                {
                    tvTitle.setTextColor(onlyAdminTappTextColor);
                    itvTappIcon.setTextColor(onlyAdminTappTextColor);
                    itvTappIcon.setAlpha(0.3f);
                    tvTitle.setAlpha(0.5f);
                }

                // Bold only when the sub-tapp asks for it.
                tvTitle.setTypeface(tmpTab.getSubTapp() != null && tmpTab.getSubTapp().isBoldText() ? typeFaceBold : typeFaceNormal);

                // Color.parseColor throws IllegalArgumentException for strings it cannot read;
                // "#FF0000" parses, and an unreadable string falls back to the selected text and
                // icon colours.
                if (tmpTab.getSubTapp() != null && tmpTab.getSubTapp().getColorText() != null)
                {
                    try
                    {
                        itvTappIcon.setTextColor(Color.parseColor(tmpTab.getSubTapp().getColorText()));
                        tvTitle.setTextColor(Color.parseColor(tmpTab.getSubTapp().getColorText()));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        itvTappIcon.setTextColor(selectedIconColor);
                        tvTitle.setTextColor(selectedTextColor);
                    }
                }

                // A custom background overrides the highlight chosen above; an unreadable value
                // falls back to the selected background.
                if (tmpTab.getSubTapp() != null && tmpTab.getSubTapp().getColor() != null)
                {
                    try
                    {
                        rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(tmpTab.getSubTapp().getColor()));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                    }
                }

                // Icons are resolved only when the sub-tapp exists, in the order Base64, URL, then
                // glyph.
                if (tmpTab.getSubTapp() != null)
                {
                    String iconURL = tmpTab.getIconUrl();
                    String base64String = tmpTab.getIconBase64();
                    if (StaticMethods.isBase64(base64String))
                    {
                        getTappIconFromBase64(base64String, itvTappIcon, ivTappIconImage, tmpTab.getIcon());
                    }
                    else if (URLUtil.isValidUrl(iconURL))
                    {
                        getTappIconFromUrl(iconURL, itvTappIcon, ivTappIconImage, tmpTab.getIcon());
                    }
                    else
                    {
                        if (tmpTab.getIconStyle() != null)
                        {
                            itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(tmpTab.getIconStyle()));
                        }
                        itvTappIcon.setText(FAIconManager.getInstance(context).getFormattedName(tmpTab.getIcon()));
                        itvTappIcon.setVisibility(View.VISIBLE);
                        ivTappIconImage.setVisibility(View.GONE);
                    }
                }

                SlitteActivity.getInstance().checkBottomNavTab(tmpTab);

                if(selectedView!=null && item.getParent() !=null)
                {
                    String tmp = ((TabWrap)selectedView.getWrappedObject()).getTab().getText();
                    String tmpParent = ((TabWrap)parent.getWrappedObject()).getTab().getText();
                    if(tmpParent.equals(tmp))
                    {
                        if(item.getParent().isExpanded() && !endOfExpandAnim)
                            expand(rlLeftMenuItemContainer);
                    }
                }

                View returnView = firstLevelView;
                // A hidden or isChaynsIdTapp sub-tapp is drawn as an empty Space.
                if (tmpTab.getSubTapp() != null && (tmpTab.getSubTapp().isChaynsIdTapp() || tmpTab.getSubTapp().isHideFromMenu()))
                {
                    returnView = new Space(SlitteActivity.getInstance().getApplication());
                }
                return returnView;
            }
        });
        return subTappItem;
    }

    private NLevelItem buildGroupNLevelItem(NLevelItem parent, int currentLevel1, int groupType, Tab child)
    {
        // Group row; its view inflates left_menu_group with a title, arrow and admin switch.
        NLevelItem groupItem = new NLevelItem(new TabWrap(child, currentLevel1), parent, new NLevelView()
        {
            private TextView tvTitle;
            private RelativeLayout rlLeftMenuGroupContainer;
            private ImageView ivLeftMenuGroupArrow;


            @Override
            public View getView(final NLevelItem item)
            {
                if (inflater == null)
                {
                    return null;
                }
                final View inflatedGroupLayout = inflater.inflate(R.layout.left_menu_group, null);

                SwitchPlus adminModeDev=inflatedGroupLayout.findViewById(R.id.switchAdmin);
                tvTitle = (TextView)inflatedGroupLayout.findViewById(R.id.tvTitle);


                rlLeftMenuGroupContainer = (RelativeLayout)inflatedGroupLayout.findViewById(R.id.rlLeftMenuGroupContainer);

                ivLeftMenuGroupArrow = (ImageView)inflatedGroupLayout.findViewById(R.id.ivLeftMenuGroupArrow);

                // Admin-only groups outside a HIGHLIGHT group get a grey title and arrow.
                if (child.isOnlyInAdminUAC() &&
                        (groupType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) <= 0)
                {
                    tvTitle.setTextColor(Color.GRAY);
                    ivLeftMenuGroupArrow.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    tvTitle.setTextColor(nonSelectedTextColor);
                    ivLeftMenuGroupArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
                }
                rlLeftMenuGroupContainer.setBackgroundColor(nonSelectedBackgroundColor);

                // The item is marked as a group only when its view is built, and the list click
                // handler reads this flag to choose between selecting and toggling.
                item.hasChilds = true;

                // Indent is 50 pixels per level plus menu_group_left_padding; for example level 1
                // with 16 px padding gives 66 px.
                float padding = context.getResources().getDimension(R.dimen.menu_group_left_padding);
                rlLeftMenuGroupContainer.setPadding((int)(currentLevel1 * 50 + padding), 0, 0, 0);


                String label = ((TabWrap)item.getWrappedObject()).getTab().getText();
                // With the REPLACEWITHUSERNAME bit the current user's name replaces the label,
                // unless no name is known.
                if ((((TabWrap)item.getWrappedObject()).getTab().getType()
                        & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0)
                {
                    String userName = LoginManager.Companion.getInstance().getCurrentName();
                    if (userName == null)
                    {
                        tvTitle.setText(label);
                    }
                    else
                    {
                        tvTitle.setText(userName);
                    }
                }
                else
                {
                    tvTitle.setText(label);
                }

                // The admin switch is shown only for types with the SHOWADMINMODESWITCH bit.
                if ((((TabWrap)item.getWrappedObject()).getTab().getType()
                        & Tapp.TAPP_TYPE.SHOWADMINMODESWITCH.getValue()) > 0)
                {
                    adminModeDev.setVisibility(View.VISIBLE);
                }
                else
                {
                    adminModeDev.setVisibility(View.GONE);
                }

                // The checked state is set before the listener is attached, so restoring it does
                // not switch the mode.
                adminModeDev.setChecked(SlitteActivity.getInstance().getUserMode()== Globals.eUserModes.Admin);

                // Either direction switches the activity's user mode and then lets the activity
                // reload an admin-mode tapp.
                adminModeDev.setOnCheckedChangeListener((compoundButton, b) ->
                {
                    if(b)
                    {
                        SlitteActivity.getInstance().toggleMode(Globals.eUserModes.Admin);
                        SlitteActivity.getInstance().checkReloadAdminModeTapp();
                    }
                    else
                    {
                        SlitteActivity.getInstance().toggleMode(Globals.eUserModes.User);
                        SlitteActivity.getInstance().checkReloadAdminModeTapp();
                    }
                });

                tvTitle.setTypeface(typeFaceNormal);

                // Open groups show the arrow at 90 degrees; the last clicked group animates from 0
                // to 90 instead of jumping, and closed groups show 0.
                if (item.isExpanded())
                {
                    if(item.equals(selectedView))
                    {
                        RotateAnimation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(tabMenuExpandDuration);

                        anim.setFillAfter(true);
                        ivLeftMenuGroupArrow.startAnimation(anim);
                    }
                    else
                    {
                        ivLeftMenuGroupArrow.setRotation(90.0f);
                    }
                }
                else
                {
                    ivLeftMenuGroupArrow.setRotation(0.0f);
                }

                // The same parent-label check as for tapp rows lets nested groups grow open under
                // the clicked group.
                if (selectedView != null && item.getParent() != null)
                {
                    String selectedItemTab = ((TabWrap) selectedView.getWrappedObject()).getTab().getText();
                    String tmpParent = ((TabWrap) parent.getWrappedObject()).getTab().getText();

                    if (tmpParent.equals(selectedItemTab))
                    {
                        if (item.getParent().isExpanded() && !endOfExpandAnim)
                        {
                            expand(rlLeftMenuGroupContainer);
                        }
                    }
                }

                View returnView = inflatedGroupLayout;
                // A group that should not be visible for the current UAC IDs is drawn as an empty
                // Space.
                if (child.isTabGroupNotVisible(uacIDs))
                {
                    returnView = new Space(SlitteActivity.getInstance().getApplication());

                }
                setTappSuffix(returnView, child, tvTitle.getCurrentTextColor());
                return returnView;
            }


        });

        return groupItem;
    }

    private void getTappIconFromUrl(final String url, final IconTextView iconTextView, final ImageView imageView, final String value)
    {
        // Loads the bitmap with Glide; success shows the image and hides the glyph, failure shows
        // the icon-font glyph for value instead.
        if (URLUtil.isValidUrl(url))
        {
            Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    // The view update is posted through the activity's runOnUiThread.
                    SlitteActivity.getInstance().runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            Bitmap scaled = bitmap;
                            imageView.setImageBitmap(scaled);
                            imageView.setVisibility(View.VISIBLE);
                            iconTextView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onLoadCleared(Drawable placeholder)
                {
                    //Called when the load has been cancelled and the related load resources can be recycled.
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable)
                {
                    // Failure falls back to the icon-font glyph named by value.
                    iconTextView.setText(FAIconManager.getInstance(context).getFormattedName(value));
                    iconTextView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void getTappIconFromBase64(String base64String, final IconTextView iconTextView, final ImageView imageView, final String value)
    {
        try
        {
            final byte[] decodedByte;
            // Flag 0 is Base64.DEFAULT.
            decodedByte = Base64.decode(base64String, 0);

            // BitmapFactory returns null for bytes it cannot decode, which clears the image view
            // rather than throwing; only exceptions lead to the glyph fallback below.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            SlitteActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    iconTextView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            iconTextView.setText(FAIconManager.getInstance(context).getFormattedName(value));
            iconTextView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    private void collapseGroup(NLevelItem item, int position)
    {
        // Reads the child row's title from a view built for it, then collapses the on-screen list
        // child with the same title.
        View v = item.getView();
        if(v != null)
        {
            TextView tmpTitleTextView = null;
            if(v.getId() == R.id.group_layout)
            {
                tmpTitleTextView = (TextView)v.findViewById(R.id.tvTitle);
            }
            else
            {
                tmpTitleTextView = (TextView)v.findViewById(R.id.tvTappName);
            }

            if (tmpTitleTextView != null)
            {
                // Rows with an empty title are skipped.
                if (!tmpTitleTextView.getText().toString().matches(""))
                {
                    // getChildAt only returns views attached to the list, so only rows currently
                    // on screen can match and indexes past them give null.
                    for (int i = 0; i < tabListView.getCount(); i++)
                    {
                        View tmpView = tabListView.getChildAt(i);
                        TextView subGroupTitle = null;
                        if (tmpView != null)
                        {
                            if (tmpView.getId() == R.id.group_layout)
                            {
                                subGroupTitle = (TextView)tmpView.findViewById(R.id.tvTitle);
                            }
                            else
                            {
                                subGroupTitle = (TextView)tmpView.findViewById(R.id.tvTappName);
                            }

                            // The first on-screen row with an equal title is collapsed.
                            if (subGroupTitle != null && subGroupTitle.getText().equals(tmpTitleTextView.getText()))
                            {
                                collapse(tmpView, position);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void collapse(View tmpView, final int position)
    {
        if(tmpView != null)
        {
             RelativeLayout layout = null;
             TextView subTappTitle = null;
             // Group layouts shrink their group container, and other rows shrink their item
             // container.
             if(tmpView.getId() == R.id.group_layout)
             {
                 layout = (RelativeLayout)tmpView.findViewById(R.id.rlLeftMenuGroupContainer);
                 subTappTitle = (TextView)tmpView.findViewById(R.id.tvTitle);
             }
             else
             {
                 layout = (RelativeLayout)tmpView.findViewById(R.id.rlLeftMenuItemContainer);
                 subTappTitle = (TextView)tmpView.findViewById(R.id.tvTappName);
             }

            if (subTappTitle != null && !subTappTitle.getText().toString().matches(""))
            {
                final RelativeLayout itemLinearLayout = layout;
                // Shrinks from the measured height to zero over the shared duration; for example a
                // 120 px row at time 0.25 is 120 - 30 = 90 px, and on the last frame it is hidden.
                int initialHeight = itemLinearLayout.getMeasuredHeight();
                tmpView.setVisibility(View.VISIBLE);

                // Copied into a final local so the anonymous animation can read it.
                final int finalInitialHeight = initialHeight;

                Animation anim = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        // An interpolated time of exactly 1 marks the last frame.
                        if(interpolatedTime == 1)
                        {
                            itemLinearLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            itemLinearLayout.setVisibility(View.VISIBLE);
                            itemLinearLayout.getLayoutParams().height = finalInitialHeight - (int) (finalInitialHeight * interpolatedTime);
                            itemLinearLayout.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds()
                    {
                        return true;
                    }
                };

                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The first animation to end toggles and refilters the group at position;
                        // later ends see the flag and skip, so the group closes once.
                        if(!listRefreshed)
                        {
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).toggle(position);
                            ((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();
                            listRefreshed = true;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                anim.setDuration(tabMenuExpandDuration);
                layout.startAnimation(anim);
            }
        }

    }

    private void expand(final View v)
    {
        // Measures the view to get the height it grows to; on the last frame the height is set to
        // menu_item_height_normal itself.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.menu_item_height_normal));
        final int targetHeight = v.getMeasuredHeight();

        // Without layout params nothing is animated and the view keeps its state.
        if (v.getLayoutParams() != null)
        {
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);

            Animation anim = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    // Grows linearly; for example a 96 px target at time 0.5 gives 48 px.
                    v.getLayoutParams().height = interpolatedTime == 1 ? context.getResources().getDimensionPixelSize(R.dimen.menu_item_height_normal) : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds()
                {
                    return true;
                }
            };

            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Marks the expand as done so rows rebound later stay at full height without
                    // replaying it.
                    endOfExpandAnim = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            anim.setDuration(tabMenuExpandDuration);
            v.startAnimation(anim);
        }
    }
    //endregion

    private String getPreference(String preferenceName)
    {
        // The null default lets the constructor tell a missing preference from a saved one.
        return getPreference(preferenceName, null);
    }

    private String getPreference(String preferenceName, String defaultValue)
    {
        // Reads the string preference through the static context.
        return Preferences.getPreference(context, preferenceName, defaultValue);
    }
}
