/*
 * Builds a full-screen overlay that slides a list of extra tabs up above the bottom navigation
 * bar, over a dimmed backdrop. The constructor wires a ListView to an inner adapter, adds a
 * translucent filler that closes the overlay when tapped, preloads slide and fade animations, and
 * attaches itself hidden to the given container. show() and hide() run the in and out animations,
 * and the out animation's end listener sets the view GONE. Four color fields are shared with the
 * adapter; setBackgroundColor animates the list background and rebuilds the rows when any of those
 * colors changes. A row click hides the overlay first, then routes the tab id to the main
 * activity.
 */
package com.Renrivo.android.slitte.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Overlay view placed inside the activity's main container; the three-argument constructor does
 * all the setup.
 */
public class MoreBottomTabs extends RelativeLayout {

    /**
     * Set on the first show() so the INVISIBLE state and elevation are applied once; onResume
     * clears it so the next show() applies them again.
     */
    boolean mWasShown = false;

    /**
     * Loaded and tuned in setAnimations; only the list slide-out has a listener, which hides the
     * whole overlay when it ends.
     */
    Animation listviewInAnimation;
    Animation fillerLayoutInAnimation;
    Animation listviewOutAnimation;
    Animation fillerLayoutOutAnimation;
    /**
     * Same reference the adapter receives, so the adapter sees changes to this list;
     * updateTabsList replaces both references together.
     */
    ArrayList<Tab> m_moreTabsList;

    Context context;
    ListView listviewMoreTabs;
    MoreTabsArrayAdapter mAdapter;
    LinearLayout fillerLayout;
    ViewGroup mainContainer;
    /**
     * Read by the adapter each time it builds a row. These change only through setBackgroundColor,
     * which then calls notifyDataSetChanged so the rows pick up the new values.
     */
    int textColor;
    int iconColor;
    int backgroundColor;
    int nameBackgroundColor;

    /**
     * Only calls super and leaves the context, list, adapter and animations unset;
     * setBackgroundColor returns at once on such an instance because listviewMoreTabs is null.
     */
    protected MoreBottomTabs(Context context, AttributeSet set){
        super(context,set);
    }

    public MoreBottomTabs(Context context,
                          ViewGroup mainContainer,
                          ArrayList<Tab> list) {
        super(context);
        this.context = context;
        this.mainContainer = mainContainer;

        // Start from the light-mode colors. The light-mode call in setDefaultBackgroundColor then
        // finds nothing changed and skips the adapter refresh, while a dark-mode call replaces all
        // four.
        textColor = ContextCompat.getColor(context, R.color.more_bottom_text_color_light_mode);
        iconColor = ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_light_mode);
        backgroundColor = ContextCompat.getColor(context, R.color.more_bottom_background_color_light_mode);
        nameBackgroundColor = ContextCompat.getColor(context, R.color.more_bottom_background_name_color_light_mode);

        m_moreTabsList = list;

        // Fills the parent so the filler backdrop can cover the whole container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        listviewMoreTabs = new ListView(context);

        // The adapter casts this context to Activity, so the overlay must be built with an
        // Activity context.
        mAdapter = new MoreTabsArrayAdapter(context,
                R.layout.extra_tab_layout,
                m_moreTabsList);

        listviewMoreTabs.setAdapter(mAdapter);
        // A null divider removes the separator lines between rows.
        listviewMoreTabs.setDivider(null);
        // Must run after the list and adapter exist: setBackgroundColor returns early on a null
        // list and may call mAdapter.notifyDataSetChanged.
        setDefaultBackgroundColor();


        // hide() runs before anything else, so the slide-out plays for every branch, including a
        // null tab, which then returns without routing.
        listviewMoreTabs.setOnItemClickListener(( parent, clickedView, position, id ) -> {
            hide();
            Tab tab = (Tab) parent.getItemAtPosition(position);

            if(tab == null) {
                return;
            }

            switch (tab.getTappID()) {
                // Builds a bundle with fixed extras. If another tab is current it selects the
                // first tab, then closes the QR scanner and posts creation of the site view, so
                // that view is created only after this click handling returns.
                case -602:
                    Bundle b = new Bundle();
                    b.putString("INTENT_EXTRA_TITLE", null);
                    b.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                    b.putBoolean("INTENT_LOGIN", true);
                    b.putString("TAPP_ID_URL", null);
                    b.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                    b.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
                    b.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
                    b.putString("INTENT_COLOR_MODE", "1");
                    b.putString("INTENT_SITEID", "00000-00000");
                    String mUrl = "https://sites.example/" + "00000-00000";
                    b.putString("INTENT_EXTRA_URL_EXTERN", mUrl);
                    SlitteActivity slitteActivity = SlitteActivity.getInstance();
                    int tappId = SlitteActivity.getFirstTappId();

                    if (TabManager.getINSTANCE().getCurrentTappId()!= tappId) {
                        slitteActivity.selectFirstTapp();
                    }

                    slitteActivity.setChaynsSiteViewCreated(true);
                    slitteActivity.closeSlidingQRScanner(true);
                    // A zero delay still defers the call to a later pass of the main loop, after
                    // selectFirstTapp and closeSlidingQRScanner have run.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        SlitteActivity.getInstance().createChaynsSiteView(b);
                    } , 0);
                    break;
                case -601: /*QR Scanner*/
                    SlitteActivity.getInstance().openSlidingQRScanner();
                    break;
                // Settings hides the overlay through the activity, with a null check, then starts
                // the preference activity with a slide-in transition; the cast below requires
                // context to be an Activity.
                case -600: /*Settings*/
                    if (SlitteActivity.getInstance() != null)
                        SlitteActivity.getInstance().hideMoreTabsView();

                    Intent intent = new Intent(SlitteActivity.getInstance(), SlittePreferenceActivity.class);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
                    break;
                default:
                    // Any other id is passed to the activity as a tab-selection event carrying
                    // only that id.
                    SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false, false, false));
                    break;
            }
        } );

        LinearLayout linearLayoutContainer = new LinearLayout(context);
        linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.weight = 1;
        linearLayoutparams.topMargin = (int) context.getResources().getDimension(
                R.dimen.moretabs_listview_top_margin);
        linearLayoutparams.gravity = Gravity.BOTTOM;
        linearLayoutContainer.setLayoutParams(linearLayoutparams);
        linearLayoutContainer.addView(listviewMoreTabs);

        // The list container is pinned to the bottom, with a bottom margin equal to the navigation
        // bar height. It sits just above the bar and grows upward with its content.
        RelativeLayout.LayoutParams layoutparamsRl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparamsRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutparamsRl.bottomMargin = (int) context.getResources().getDimension(
                R.dimen.bottom_navigation_height);


        RelativeLayout.LayoutParams layoutParamsFiller = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A semi-transparent black backdrop covering the overlay; a tap on it closes the overlay
        // through the activity rather than by calling hide() directly.
        fillerLayout = new LinearLayout(context);
        fillerLayout.setBackgroundColor(Color.parseColor("#BB000000"));
        fillerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SlitteActivity.getInstance().hideMoreTabsView();
            }
        });

        // The filler is added first so it is drawn beneath the list. Taps on rows reach the list,
        // and taps anywhere else land on the filler.
        this.addView(fillerLayout,layoutParamsFiller);
        this.addView(linearLayoutContainer, layoutparamsRl);

        setAnimations();

        // Stays GONE until show(). It is attached to mainContainer only when one was given.
        setVisibility(GONE);
        if (mainContainer != null) {
            mainContainer.addView(MoreBottomTabs.this);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Tab> getMoreTabsList() {
        return m_moreTabsList;
    }

    /**
     * Linear scan that returns the first tab with a matching id, or null when none matches; with
     * duplicate ids the earliest entry wins.
     */
    public Tab findTab(int tappID) {
        for(Tab tab : m_moreTabsList) {
            if(tab.getTappID() == tappID) {
                return tab;
            }
        }

        return null;
    }

    /**
     * Uses dark colors when the activity exists and reports a dark location color mode, or when
     * the app reports dark mode; otherwise light colors. The background color is also passed as
     * the animation's fallback start color.
     */
    private void setDefaultBackgroundColor() {
        if ((SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK) || SlitteApp.Companion.isDarkModeOn(context)) {
                setBackgroundColor(ContextCompat.getColor(context, R.color.more_bottom_background_color_dark_mode),
                        ContextCompat.getColor(context, R.color.more_bottom_text_color_dark_mode),
                        ContextCompat.getColor(context, R.color.more_bottom_background_color_dark_mode),
                        ContextCompat.getColor(context, R.color.more_bottom_background_name_color_dark_mode),
                        ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_dark_mode));
            }
        else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.more_bottom_background_color_light_mode),
                    ContextCompat.getColor(context, R.color.more_bottom_text_color_light_mode),
                    ContextCompat.getColor(context, R.color.more_bottom_background_color_light_mode),
                    ContextCompat.getColor(context, R.color.more_bottom_background_name_color_light_mode),
                    ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_light_mode));
        }

    }

    /**
     * Animates the list background toward itemBackgroundColor and stores the four row colors for
     * the adapter. It does nothing when the list is not yet created.
     */
    public void setBackgroundColor(final int itemBackgroundColor,
                                   final int itemTextColor,
                                   final int defaultColor,
                                   final int itemNameBackgroundColor,
                                   final int itemIconColor) {
        if (listviewMoreTabs == null) {
            return;
        }

        // A background equal to the text color is treated as an unusable pair, and the theme
        // defaults are applied instead.
        if (itemBackgroundColor == itemTextColor) {
            setDefaultBackgroundColor();
            return;
        }

        Drawable currentDrawable = listviewMoreTabs.getBackground();
        int currentColor;
        // The animation starts from the list's current solid color. When the background is not a
        // ColorDrawable, for example before any color has been set, it starts from defaultColor.
        if (currentDrawable instanceof ColorDrawable) {
            currentColor = ((ColorDrawable) currentDrawable).getColor();
        } else {
            currentColor = defaultColor;
        }
        // ArgbEvaluator interpolates each ARGB channel between the two colors over the
        // resource-defined duration.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, itemBackgroundColor);
        colorAnimation.setDuration(getResources().getInteger(R.integer.navigation_animation_duration));

        colorAnimation.addUpdateListener(valueAnimator -> listviewMoreTabs.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));
        // Starting is posted to the main looper, so this method can be called off the UI thread.
        // The color fields below update immediately, before the animation begins.
        new Handler(Looper.getMainLooper()).post(colorAnimation::start);

        // Rebuilds the rows only when at least one of the four colors differs, so repeated calls
        // with the same colors cost no relayout.
        if (textColor != itemTextColor || backgroundColor != itemBackgroundColor
                || nameBackgroundColor != itemNameBackgroundColor
                || iconColor != itemIconColor) {
            textColor = itemTextColor;
            iconColor = itemIconColor;
            backgroundColor = itemBackgroundColor;
            nameBackgroundColor = itemNameBackgroundColor;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter's getCount and getItem read its own tabsList, so swapping it here and notifying
     * is enough for the new size and items to show.
     */
    public void updateTabsList(ArrayList<Tab> tabs) {
        m_moreTabsList = tabs;
        mAdapter.setTabsList(tabs);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes only the profile picture in the first visible row and leaves the other rows alone.
     * If the list is scrolled so that the first visible child lacks the profileImage view,
     * findViewById returns null and nothing happens.
     */
    public void updateUserImage() {
        View v = listviewMoreTabs.getChildAt(0);

        if(v != null) {
            CircleImageView ciUserProfile = v.findViewById(R.id.profileImage);

            if (ciUserProfile == null) {
                return;
            }

            String imagePath = FileManager.getImagePath(SlitteApp.Companion.getAppContext(),
                    FileManager.eImageTypes.chaynsUserImage, "userimage.jpg");
            // When the stored user image file is missing, the current picture is kept.
            if (FileManager.existsFile(imagePath)) {
                File image = new File(imagePath);
                Bitmap myBitmap = decodeSampledBitmap(image.getAbsolutePath(),
                        (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.user_image_height),
                        (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.user_image_height));
                ciUserProfile.setImageBitmap(myBitmap);
            }
        }
    }


    /**
     * Loads the four animations and overrides their offsets and durations to 0 ms and 200 ms.
     * Slide-ins decelerate and slide-outs accelerate.
     */
    private void setAnimations() {
        listviewInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        fillerLayoutInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

        listviewOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        fillerLayoutOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        listviewInAnimation.setStartOffset(0);
        listviewInAnimation.setDuration(200);
        fillerLayoutInAnimation.setStartOffset(0);
        fillerLayoutInAnimation.setDuration(200);

        listviewOutAnimation.setStartOffset(0);
        listviewOutAnimation.setDuration(200);
        fillerLayoutOutAnimation.setStartOffset(0);
        fillerLayoutOutAnimation.setDuration(200);

        listviewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay becomes GONE only when the list slide-out ends; the filler fade-out
                // has the same 200 ms duration, so both finish together.
                MoreBottomTabs.this.setVisibility(RelativeLayout.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fillerLayoutOutAnimation.setInterpolator(new AccelerateInterpolator());
        fillerLayoutInAnimation.setInterpolator(new DecelerateInterpolator());
        listviewOutAnimation.setInterpolator(new AccelerateInterpolator());
        listviewInAnimation.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Resets the first-show flag so the next show() applies visibility and elevation again.
     */
    public void onResume() {
        mWasShown = false;
    }

    /**
     * On the first call after creation or onResume it makes the overlay INVISIBLE and raises its Z
     * to 100. It is then brought to the front of mainContainer and the activity's selected tab
     * position is set to 4.
     */
    public void show() {
        if (!mWasShown) {
            setVisibility(View.INVISIBLE);
            setZ(100);
            mWasShown = true;
        }
        mainContainer.bringChildToFront(this);

        SlitteActivity.getInstance().setSelectedTabPosition(4);

        // Posted so that making the overlay visible and starting both in-animations happens after
        // this call returns on the UI thread.
        MoreBottomTabs.this.post( () -> {
            setVisibility(View.VISIBLE);
            listviewMoreTabs.startAnimation(listviewInAnimation);
            fillerLayout.startAnimation(fillerLayoutInAnimation);
        } );
    }

    /**
     * Only starts the out-animations; the listener on listviewOutAnimation sets GONE once the
     * slide ends.
     */
    public void hide() {
        listviewMoreTabs.startAnimation(listviewOutAnimation);
        fillerLayout.startAnimation(fillerLayoutOutAnimation);
    }

    /**
     * Builds the rows. Position 0 is always a profile header, and every other position is a tab
     * row tinted with the overlay's current color fields. It inflates a fresh row on every getView
     * call.
     */
    private class MoreTabsArrayAdapter extends ArrayAdapter<Tab> {
        private Activity mContext;
        private int ilayout;
        private ArrayList<Tab> tabsList;


        MoreTabsArrayAdapter(Context context, int resource, ArrayList<Tab> objects) {
            super(context, resource, objects);
            this.tabsList = objects;
            mContext = (Activity) context;
            ilayout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // The first position always gets the header layout, whatever tab sits at index 0; that
            // tab's text is not shown.
            if (position == 0) {
                row = mContext.getLayoutInflater().inflate(R.layout.extra_tab_first_layout, mainContainer, false);
                row.setBackgroundColor(nameBackgroundColor);

                final FirstViewHolder viewHolder = new FirstViewHolder();
                viewHolder.ciUserProfile = row.findViewById(R.id.profileImage);
                viewHolder.llUserProfileImage = row.findViewById(R.id.llUserProfileImage);
                // When the user image file exists, it is decoded, bounded by user_image_height in
                // both directions, and its container is shown. Otherwise the first tab's icon goes
                // into the circle image and the container is hidden.
                if (FileManager.existsFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(),
                        FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"))) {
                    File image = new File(FileManager.getImagePath(SlitteApp.Companion.getAppContext(),
                            FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));

                    if (image.exists()) {
                        Bitmap myBitmap = decodeSampledBitmap(image.getAbsolutePath(),
                                (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.user_image_height),
                                (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.user_image_height));
                        viewHolder.ciUserProfile.setImageBitmap(myBitmap);
                        viewHolder.llUserProfileImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    Iconify.FAIconStyle faIconStyle = null;

                    // Bounds checks keep an empty or shorter list from throwing; the icon style
                    // stays null when the tab sets none.
                    if (position < tabsList.size() && tabsList.get(position).getIconStyle() != null) {
                        faIconStyle = Iconify.FAIconStyle.fromInt(
                                tabsList.get(position).getIconStyle());
                    }
                    Bitmap profileImage = null;

                    if (SlitteActivity.getInstance() != null && tabsList != null &&
                            tabsList.size() > position &&
                            tabsList.get(position) != null) {
                        profileImage = SlitteActivity.getInstance().iconAsBitmap(tabsList.get(
                                position).getIcon(), false, false, faIconStyle);
                    }

                    viewHolder.ciUserProfile.setImageBitmap(profileImage);
                    viewHolder.llUserProfileImage.setVisibility(View.GONE);
                }

                /* user name */
                viewHolder.tvUserName = row.findViewById(R.id.tvUserName);

                // The full name is "first last", with a trailing space when only the first name
                // exists. With neither name set, the current person id is shown instead.
                String strFirstName = LoginManager.Companion.getInstance().getCurrentFirstName();
                String strLastName = LoginManager.Companion.getInstance().getCurrentLastName();
                String strFullName = "";

                if (!TextUtils.isEmpty(strFirstName)) {
                    strFullName += strFirstName + " ";
                }

                if (!TextUtils.isEmpty(strLastName)) {
                    strFullName += strLastName;
                }


                if (TextUtils.isEmpty(strFullName)) {
                    strFullName = LoginManager.Companion.getInstance().getCurrentPersonId();
                }

                viewHolder.tvUserName.setText(strFullName);
                viewHolder.tvUserName.setTextColor(textColor);

                row.setTag(viewHolder);

            } else {
                // Tab rows use the layout resource passed to the constructor.
                row = mContext.getLayoutInflater().inflate(ilayout, mainContainer, false);
                final ViewHolder holder = new ViewHolder();
                try {
                    holder.tvTab = row.findViewById(R.id.tapp_text);

                    holder.tvTab.setTextColor(textColor);

                    Tab rowData = this.tabsList.get(position);
                    // The calendar tab id comes from a resource, so it is compared at runtime
                    // alongside the fixed ids.
                    int calendarTappId = MoreBottomTabs.this.context.getResources().getInteger(R.integer.calendar_tappid);
                    if (rowData != null) {
                        // Tabs with these ids show their text unchanged; every other tab's text
                        // gets a fixed prefix.
                        if (rowData.getTappID() == -600
                                || rowData.getTappID() == 552789
                                || rowData.getTappID() == -2
                                || rowData.getTappID() == calendarTappId ) {
                            holder.tvTab.setText(rowData.getText());
                        } else {
                            holder.tvTab.setText("chayns." + rowData.getText());
                        }
                    }

                    holder.ivTab = row.findViewById(R.id.tapp_icon);
                    holder.tvBadge = row.findViewById(R.id.badge);
                    holder.rlBadgeContainer = row.findViewById(R.id.rlBadge);

                    // The badge appears only when the suffix chain is non-null and its text is
                    // non-empty; otherwise it and its container are INVISIBLE, so they still take
                    // up space.
                    if (rowData != null && rowData.getSuffix() != null && rowData.getSuffix().getText() != null && !TextUtils.isEmpty(rowData.getSuffix().getText().getValue())) {
                        holder.tvBadge
                                .setText(String.valueOf(rowData.getSuffix().getText().getValue()));
                        holder.tvBadge.setVisibility(View.VISIBLE);

                        // Non-numeric badge text gets 8 px of horizontal padding. For example,
                        // "12" keeps the layout padding and "new" is widened.
                        if (!TextUtils.isDigitsOnly(String.valueOf(rowData.getSuffix().getText().getValue()))) {
                            holder.tvBadge.setPadding(8, 0, 8, 0);
                        }

                        holder.rlBadgeContainer.setVisibility(View.VISIBLE);
                    }else {
                        holder.tvBadge.setVisibility(View.INVISIBLE);
                        holder.rlBadgeContainer.setVisibility(View.INVISIBLE);
                    }

                    Iconify.FAIconStyle faIconStyle = null;

                    // Unlike the header branch, there is no bounds or null check here; any
                    // exception falls to the catch below.
                    if (tabsList.get(position).getIconStyle() != null) {
                        faIconStyle = Iconify.FAIconStyle.fromInt(
                                tabsList.get(position).getIconStyle());
                    }

                    SlitteActivity slitteActivity = SlitteActivity.getInstance();
                    Bitmap bitmap = slitteActivity.iconAsBitmap(tabsList.get(
                            position).getIcon(), false, false, faIconStyle);

                    // mutate() gives this drawable its own state so the color filter does not
                    // spread to others. SRC_ATOP recolors the icon's opaque pixels with iconColor
                    // and keeps its alpha.
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    drawable.mutate();
                    drawable.setColorFilter(iconColor,
                            PorterDuff.Mode.SRC_ATOP);

                    holder.ivTab.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                row.setTag(holder);
            }

            return row;
        }

        /**
         * The item id is simply the position, so ids shift whenever the list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Counts the whole list, including index 0, which is drawn as the profile header.
         */
        @Override
        public int getCount() {
            return tabsList.size();
        }

        @Override
        public Tab getItem(int position) {
            return tabsList.get(position);
        }

        /**
         * Does not notify by itself; callers must call notifyDataSetChanged afterwards, as
         * updateTabsList does.
         */
        public void setTabsList(ArrayList<Tab> tabsList) {
            this.tabsList = tabsList;
        }

        /**
         * Stored as the row tag; getView never reads tags back because it inflates a new row each
         * time.
         */
        class ViewHolder {
            private TextView tvTab;
            private TextView tvBadge;
            private RelativeLayout rlBadgeContainer;
            private ImageView ivTab;
        }

        class FirstViewHolder {
            public LinearLayout llUserProfileImage;
            private CircleImageView ciUserProfile;
            public TextView tvUserName;
        }
    }

    /**
     * Two passes: the first reads only the image size, the second decodes with a sample size that
     * shrinks the bitmap toward the requested bounds. decodeFile returns null if the file cannot
     * be decoded.
     */
    private Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the
     * requested size. For a 1000 by 800 image and 100 by 100 requested: halves are 500 and 400; 1
     * becomes 2, 2 becomes 4, and at 4 the width half is 400 / 4 = 100, not above 100, so it
     * returns 4. An image already within bounds returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
