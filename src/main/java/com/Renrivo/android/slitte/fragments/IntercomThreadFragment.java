/*
 * Hosts a web page in a child NewURLFragment and draws a native action bar around it, whose title,
 * subtitle, image, border and buttons come from an IntercomHeader carried in argument bundles.
 * onCreateView and initView choose dark or light colors and tint the bar and status bar, while
 * onViewCreated builds a Tab for the child and, half a second later, updates the content and
 * applies the header. Header clicks, back navigation and view-change notifications become
 * JavaScript evaluated in the child's web view on the main thread. A global layout listener and
 * configuration changes hide the action bar when the available height gets small, such as when a
 * keyboard opens.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomButton;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomImage;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomOption;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomTitle;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.IntercomThreadActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.widgets.CustomToast;
import com.bumptech.glide.Glide;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntercomThreadFragment extends Fragment {

    /**
     * Tag passed to every Log.e call in this class.
     */
    private static final String TAG = IntercomThreadFragment.class.getName();

    /**
     * fragmentUrl starts as the VIEW_URL argument and is replaced by each updateContentView call
     * that finds a web view; onViewChangeCallback is only overwritten when a bundle carries
     * ON_VIEW_CHANGE, so a later bundle without it keeps the earlier name.
     */
    private String fragmentUrl, onViewChangeCallback;
    /**
     * Keeps the value from the last bundle whose OPENED_FROM was non-empty.
     */
    public String openedFromTag;

    /**
     * bundleArgs is the arguments bundle captured in onCreate and read again in onViewCreated.
     */
    private Bundle bundleArgs, threadBundle;

    /**
     * mainView is inflated once and reused by later onCreateView calls; actionBarView and
     * actionBarBorderView are looked up in initView, so they stay null until initView runs with an
     * inflated view.
     */
    private View mainView, actionBarView, actionBarBorderView;
    /**
     * Child fragment created in onViewCreated; every JavaScript helper checks that it is a
     * NewURLFragment before using it.
     */
    private Fragment newUrlFragment;

    /**
     * White in dark mode and black in light mode; it colors the title, tints the bar's image
     * buttons and is the color used for drawn icon bitmaps.
     */
    private int mainColor;
    private int subTitleColor;

    private boolean isDarkMode;
    /**
     * Set only by the layout listener on a height transition; handleActionbarVisibility uses it to
     * choose between the 300dp and 150dp limits.
     */
    private boolean isKeyboardOpen = false;
    private View keyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Last screenHeightDp seen; it starts at 0, so the first configuration change with a non-zero
     * height always re-evaluates action bar visibility.
     */
    private int configScreenHeight = 0;

    /**
     * Id from the VIEW_ID argument; it tags the child fragment transaction and must equal a later
     * bundle's VIEW_ID before updateContentView calls the view-change function.
     */
    public String viewId;
    /**
     * Stays true until the first loadUrl, and while true updateContentView never takes the
     * view-change branch.
     */
    private boolean initialLoading = true;

    /**
     * Header built from the first INTERCOM_HEADER bundle and then merged field by field by
     * updateHeader.
     */
    IntercomHeader header = null;

    /**
     * Null until onViewChange runs, then the last open flag it sent.
     */
    private Boolean isOnViewChangeState = null;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static IntercomThreadFragment newInstance(String param1, String param2) {
        IntercomThreadFragment fragment = new IntercomThreadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masking keeps only the night bits; an undefined night mode matches neither case and
        // leaves the mode unchanged.
        final int nightModeFlags = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_ENABLE_SYSTEMCOLORMODE", true)) {
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    setDarkMode(true);
                    if (getActivity() != null) {
                        CustomToast.Companion.setNewColor(false);
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().isChaynsSiteViewCreated() && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK) {
                        setDarkMode(true);
                    } else {
                        setDarkMode(false);
                    }
                    if (getActivity() != null) {
                        CustomToast.Companion.setNewColor(false);
                    }
                    break;
            }
        }
        // Example: a rotation that changes screenHeightDp from 700 to 330 calls
        // handleActionbarVisibility(330), which keeps the bar visible because 330 is neither below
        // 150 nor below 300.
        if (configScreenHeight != newConfig.screenHeightDp) {
            configScreenHeight = newConfig.screenHeightDp;

            handleActionbarVisibility(configScreenHeight);
        }
    }

    /**
     * Sets the flag without recoloring or notifying the activity or web view; the new colors
     * appear at the next initView, for example through updateHeaderColor.
     */
    public void setDarkModeOnly(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
    }

    /**
     * The flag must be set before initView, which reads it to pick colors; afterwards the
     * activity's location color mode and toolbar are updated and reloadColorMode pushes the same
     * flag to the web page.
     */
    private void setDarkMode(boolean darkModeEnabled) {
        if (darkModeEnabled) {
            isDarkMode = true;
            initView();
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().setLocationColorMode(ColorManager.MODE.DARK);
                SlitteActivity.getInstance().setToolbarBackgroundColor(false, true, getActivity());
            }
        } else {
            isDarkMode = false;
            initView();
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance().setLocationColorMode(ColorManager.MODE.LIGHT);
                SlitteActivity.getInstance().setToolbarBackgroundColor(false, true, getActivity());
            }
        }
        reloadColorMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bundleArgs = getArguments();
        }

        setupKeyboardListener();
    }

    @Override
    public void onDestroy() {
        // Removes the layout listener from the activity content view; left in place it would keep
        // firing into this destroyed fragment.
        if (keyboardRootView != null && keyboardLayoutListener != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_intercom_thread, container, false);
        }

        // Because && binds tighter than ||, this is dark when the activity reports a dark location
        // mode or when the app-level dark mode check is true.
        isDarkMode = SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK || SlitteApp.Companion.isDarkModeOn(getContext());

        initView();

        return mainView;
    }

    public View getFragmentLayout() {
        return mainView;
    }

    /**
     * Detects the soft keyboard by comparing the height of the window's root view with the height
     * of the content view.
     */
    private void setupKeyboardListener() {
        final View activityRootView;
        if (getActivity() == null) {
            return;
        }

        activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        keyboardRootView = activityRootView;
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout pass is never skipped.
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                // Layout passes that leave the content height unchanged are ignored, so the checks
                // run only when the height moves.
                int newHeight = activityRootView.getHeight();
                if (newHeight == lastHeight) {
                    return;
                }
                lastHeight = newHeight;

                // Convert the new height to dp
                int dpHeight = newHeight > 0 ? (int) (newHeight / getResources().getDisplayMetrics().density) : 0;

                // Example at density 3: root 2400px and content 1500px give a difference of 900px,
                // above the 600px that 200dp equals, so the keyboard counts as open and
                // handleActionbarVisibility(500) keeps the bar; with content 800px the height is
                // 266dp, below 300, and the bar is hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // Each branch fires only on a transition, opening when not already open and
                // closing when open, so visibility is recalculated once per keyboard change.
                if (heightDiff > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()) && !isKeyboardOpen) {
                    // if more than 200 dp, its probably a keyboard...
                    isKeyboardOpen = true;
                    handleActionbarVisibility(dpHeight);
                } else if (heightDiff <= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()) && isKeyboardOpen) {
                    isKeyboardOpen = false;
                    handleActionbarVisibility(dpHeight);
                }
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void handleActionbarVisibility(int heightDp) {
        // Hidden when the height is known and either below 300dp with the keyboard open or below
        // 150dp in any case; a height of 0 counts as unknown and leaves the bar visible, e.g. 120
        // gives GONE and 250 without keyboard gives VISIBLE.
        final int visibility = (heightDp > 0 && ((heightDp < 300 && isKeyboardOpen) || heightDp < 150)) ? View.GONE : View.VISIBLE;
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The change is posted to the main thread because callers are configuration and layout
        // callbacks; actionBarView is checked inside the runnable, since it may be set by initView
        // only later.
        mainThreadHandler.post(() -> {
            if (actionBarView == null) {
                return;
            }
            if (actionBarView.getVisibility() != visibility) {
                actionBarView.setVisibility(visibility);
            }
        });
    }

    /**
     * Acts only when the page has registered the DESIGN_SETTING_CHANGE callback: it sets the web
     * view background for the mode and sends flag 1 for dark or 0 for light; any exception from
     * the callback is logged and not rethrown.
     */
    public void reloadColorMode() {
        if (newUrlFragment instanceof NewURLFragment) {
            if (((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView() != null) {
                boolean callbackNeeded = ((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView().hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE);
                if (callbackNeeded) {
                    int darkModeFlag = isDarkMode ? 1 : 0;
                    if (darkModeFlag == 1) {
                        ((NewURLFragment) newUrlFragment).getWebView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fragment_background_dark_mode));
                    } else {
                        ((NewURLFragment) newUrlFragment).getWebView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fragment_background_light_mode));
                    }
                    try {
                        DesignSettingsChanged.DesignSettingsResponse response = new DesignSettingsChanged.DesignSettingsResponse(darkModeFlag);
                        ((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView().getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE).callback(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e, "Update color exception");
                    }
                }
            }
        }
    }

    /**
     * Initializes the view by determining the current colormode and setting the colors based on that.
     * Needs to be called when the colormode is "switched"
     */
    private void initView() {
        // Also used as the status bar color when running as the chayns app.
        int toolbarColor;

        if (isDarkMode) {
            toolbarColor = ContextCompat.getColor(getActivity(), R.color.custom_bootom_nav_bar_background_dark_mode);
            mainColor = Color.WHITE;
            subTitleColor = Color.parseColor("#A8A8A8");
        } else {
            toolbarColor = ContextCompat.getColor(getActivity(), R.color.custom_bootom_nav_bar_background_light_mode);
            mainColor = Color.BLACK;
            subTitleColor = Color.parseColor("#8E8E93");
        }

        // The status bar is recolored only on API 23 and above and while attached; other apps use
        // the ColorManager tapp background, and nothing is set when no ColorManager instance
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            try {
                if (SlitteApp.Companion.isChaynsApp()) {
                    SlitteApp.Companion.setStatusBarColor(getActivity(), toolbarColor);
                } else {
                    if (ColorManager.getINSTANCE() != null) {
                        SlitteApp.Companion.setStatusBarColor(getActivity(), ColorManager.getINSTANCE().getTappBackground());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e, "initView exception");
            }

            SlitteApp.Companion.setStatusBarTextColor(getActivity(), isDarkMode);
        }

        // Looked up again on each call because initView can run before onCreateView, for example
        // from a configuration change, when mainView is still null.
        if (mainView != null) {
            actionBarView = mainView.findViewById(R.id.customActionBar);
            actionBarBorderView = mainView.findViewById(R.id.bottomHeaderBorder);
        }

        if (actionBarView != null) {
            actionBarView.setBackgroundColor(toolbarColor);
            Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back);
            if (isDarkMode) {
                d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            ((ImageView) actionBarView.findViewById(R.id.arrow_holder)).setImageDrawable(d);

            ((TextView) actionBarView.findViewById(R.id.title)).setTextColor(mainColor);

            // Re-tints header buttons that already exist; only ImageView children are tinted, so
            // text buttons keep their white text.
            LinearLayout buttons = actionBarView.findViewById(R.id.llButtonsHolder);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View v = buttons.getChildAt(i);
                if (v instanceof ImageView) {
                    Drawable db = ((ImageView) v).getDrawable();
                    db.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
                    ((ImageView) v).setImageDrawable(db);
                }
            }

            if (actionBarBorderView != null) {
                if (isDarkMode) {
                    actionBarBorderView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.custom_bootom_nav_bar_border_dark_mode));
                } else {
                    actionBarBorderView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.custom_bootom_nav_bar_border_light_mode));
                }
            }
        }

        // Re-applies the header's border choice after recoloring.
        updateHeaderBorder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Without arguments no child fragment is created and nothing is loaded.
        final int urlFragmentId = R.id.url_fragment_container;

        if (bundleArgs != null) {
            fragmentUrl = bundleArgs.getString("VIEW_URL");
            viewId = bundleArgs.getString(IntercomThreadActivity.VIEW_ID);

            // The Tab carries the view URL, a fixed tapp id of -800, load-on-first-show and an
            // optional icon, and reaches NewURLFragment as the TAB_ARGS_PARCEL parcelable.
            Tab t = new Tab();
            t.setUrl(fragmentUrl);
            t.setTappID(-800);
            t.setLoadOnFirstShow(true);
            if (!TextUtils.isEmpty(bundleArgs.getString("TAPP_ICON"))) {
                t.setIcon(bundleArgs.getString("TAPP_ICON"));
            }

            Bundle args = new Bundle();
            args.putParcelable("TAB_ARGS_PARCEL", t);

            newUrlFragment = getChildFragmentManager().getFragmentFactory().instantiate(requireContext().getClassLoader(), NewURLFragment.class.getName());
            newUrlFragment.setArguments(args);
            // commit() is asynchronous, so the child's web view may not exist yet when this method
            // returns.
            getChildFragmentManager().beginTransaction().replace(urlFragmentId, newUrlFragment, this.viewId).commit();

            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            // The 500ms delay lets the committed child create its web view, which
            // updateContentView needs; the child's web view is then resumed if paused and the
            // child told it is visible.
            mainThreadHandler.postDelayed(() -> {
                updateContentView(bundleArgs);
                updateHeader(bundleArgs);
                if (newUrlFragment instanceof NewURLFragment) {
                    if (((NewURLFragment) newUrlFragment).getWebView() != null && !((NewURLFragment) newUrlFragment).getWebView().isResumed()) {
                        ((NewURLFragment) newUrlFragment).getWebView().onResume();
                    }
                    ((NewURLFragment) newUrlFragment).onVisible();
                }
            }, 500);
        }
    }

    /**
     * Order of precedence: the header's back action in JavaScript, then resumeToMain on an
     * IntercomThreadActivity, then finishing any other activity.
     */
    public void onBack() {
        if (header != null && !TextUtils.isEmpty(header.getBackButtonAction())) {
            callJavascriptFunction(header.getBackButtonAction());
        } else if (getActivity() instanceof IntercomThreadActivity) {
            ((IntercomThreadActivity) getActivity()).resumeToMain();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Reads ON_VIEW_CHANGE, VIEW_URL, VIEW_ID and CUSTOM_CONTENT, then asks the page whether
     * chayns is ready and the callback is defined, and picks between calling the view-change
     * function and loading the URL from the answer.
     */
    public void updateContentView(Bundle bundle) {
        String onViewChange = bundle.getString("ON_VIEW_CHANGE", null);
        if (onViewChange != null) {
            this.onViewChangeCallback = bundle.getString("ON_VIEW_CHANGE");
        }
        String viewUrl = bundle.getString("VIEW_URL");
        String viewId = bundle.getString(IntercomThreadActivity.VIEW_ID);
        String customContent = bundle.getString("CUSTOM_CONTENT");

        if (!TextUtils.isEmpty(bundle.getString("OPENED_FROM"))) {
            openedFromTag = bundle.getString("OPENED_FROM");
        }

        if (getNewUrlFragment() instanceof NewURLFragment && ((NewURLFragment) getNewUrlFragment()).getWebView() != null) {
            // The callback name is pasted into the script, e.g. "cb" checks chayns.ready && cb !==
            // undefined; with no callback the test is undefined !== undefined, which is false.
            String arg = TextUtils.isEmpty(this.onViewChangeCallback) ? "undefined" : this.onViewChangeCallback;
            ((NewURLFragment) getNewUrlFragment()).getWebView().evaluateJavascript("(function() { if (chayns.ready && " + arg + " !== undefined) { return true; } else { return false; } })()", value -> {
                // The view-change branch needs a stored callback, non-empty custom content, this
                // fragment's VIEW_ID equal to the bundle's, a page answer other than "false" and a
                // finished first load; otherwise the URL is loaded if present.
                if (this.onViewChangeCallback != null && !TextUtils.isEmpty(customContent) && this.viewId.equals(viewId) && !value.equals("false") && !initialLoading) {
                    // This checks the bundle's own ON_VIEW_CHANGE, so when only an earlier bundle
                    // supplied it, this branch neither calls the view change nor loads the URL.
                    if (onViewChange != null && customContent != null) {
                        this.onViewChange(true, customContent);
                    }
                } else if (viewUrl != null) {
                    // Cleared on the first load, so only later bundles can take the view-change
                    // branch.
                    initialLoading = false;
                    ((NewURLFragment) getNewUrlFragment()).getWebView().loadUrl(viewUrl);
                } else {
                    Log.e(TAG, "initial loading without url", new LogData().add("VIEW_ID", viewId));
                }
                // The page gets an onFocus visibility event after either branch, including the
                // logged no-URL case.
                fireOnActivateCallback(true);
            });
            // Set at once, before the asynchronous script result, and set to null when the bundle
            // has no VIEW_URL.
            this.fragmentUrl = viewUrl;
        }
    }

    /**
     * Recolors the views with the current isDarkMode, e.g. after setDarkModeOnly.
     */
    public void updateHeaderColor() {
        initView();
    }

    /**
     * The first INTERCOM_HEADER is taken whole; later headers only overwrite fields that are
     * non-null, so a later header cannot clear a field.
     */
    public void updateHeader(Bundle bundle) {
        if (bundle.getParcelable("INTERCOM_HEADER") != null) {
            IntercomHeader tmpHeader = bundle.getParcelable("INTERCOM_HEADER");
            if (this.header == null) {
                this.header = bundle.getParcelable("INTERCOM_HEADER");
            } else {
                if (tmpHeader.getBackButtonAction() != null) {
                    this.header.setBackButtonAction(tmpHeader.getBackButtonAction());
                }
                if (tmpHeader.getOptions() != null) {
                    this.header.setOptions(tmpHeader.getOptions());
                }
                if (tmpHeader.getTitle() != null) {
                    this.header.setTitle(tmpHeader.getTitle());
                }
                if (tmpHeader.getImage() != null) {
                    this.header.setImage(tmpHeader.getImage());
                }
                if (tmpHeader.isShowBorder() != null) {
                    this.header.setShowBorder(tmpHeader.isShowBorder());
                }
            }
        }

        updateHeaderBorder();

        // The views are configured only when both the action bar and a header exist; the back
        // arrow runs the header's back action or falls back to the activity's onBackPressed.
        if (actionBarView != null && header != null) {
            ((ImageView) actionBarView.findViewById(R.id.arrow_holder)).setOnClickListener(v -> {
                if (!TextUtils.isEmpty(header.getBackButtonAction())) {
                    callJavascriptFunction(header.getBackButtonAction());
                } else {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }
            });

            // Without an image the square view is chosen.
            boolean isRounded = header.getImage() != null ? header.getImage().isImageRound() : false; //default
            CircleImageView cImg = actionBarView.findViewById(R.id.profileImage_holder);
            ImageView nonCImg = actionBarView.findViewById(R.id.profileImage_holder_normal);

            TextView titleTv = actionBarView.findViewById(R.id.title);
            TextView subTitleTv = actionBarView.findViewById(R.id.subTitle);

            // The title shows only with non-empty text, and a click action is attached only when
            // one is given; a missing title object hides both title and subtitle.
            if (header.getTitle() != null) {
                IntercomTitle t = header.getTitle();
                if (!TextUtils.isEmpty(t.getText())) {
                    titleTv.setText(t.getText());
                    titleTv.setTextColor(mainColor);
                    titleTv.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(t.getOnClickAction())) {
                        titleTv.setOnClickListener(v -> {
                            callJavascriptFunction(t.getOnClickAction());
                        });
                    }
                } else {
                    titleTv.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(t.getSubText())) {
                    subTitleTv.setText(t.getSubText());
                    subTitleTv.setTextColor(subTitleColor);
                    subTitleTv.setVisibility(View.VISIBLE);
                } else {
                    subTitleTv.setVisibility(View.GONE);
                }
            } else {
                titleTv.setVisibility(View.GONE);
                subTitleTv.setVisibility(View.GONE);
            }

            if (header.getImage() != null) {
                IntercomImage i = header.getImage();
                String imgBase64 = i.getUrl();
                // The half_pixel dimension serves as the circle border width and as the square
                // image's padding.
                int padd = (int) getResources().getDimension(R.dimen.half_pixel);
                int imgBc;
                // The image border or background color is chosen by mode.
                if (isDarkMode) {
                    imgBc = Color.parseColor("#14FFFFFF");
                } else {
                    imgBc = Color.parseColor("#14000000");
                }

                if (isRounded) {
                    setIconIntoView(cImg, imgBase64);
                    cImg.setVisibility(View.VISIBLE);
                    nonCImg.setVisibility(View.GONE);
                    cImg.setBorderColor(imgBc);
                    cImg.setBorderWidth(padd);
                    if (!TextUtils.isEmpty(i.getOnClickAction())) {
                        cImg.setOnClickListener(v -> {
                            callJavascriptFunction(i.getOnClickAction());
                        });
                    }
                } else {
                    setIconIntoView(nonCImg, imgBase64);
                    nonCImg.setVisibility(View.VISIBLE);
                    cImg.setVisibility(View.GONE);
                    nonCImg.setBackgroundColor(imgBc);
                    nonCImg.setPadding(padd, padd, padd, padd);

                    if (!TextUtils.isEmpty(i.getOnClickAction())) {
                        nonCImg.setOnClickListener(v -> {
                            callJavascriptFunction(i.getOnClickAction());
                        });
                    }
                }

                // Runs after the view setup, so an empty image URL hides both image views
                // regardless of isRounded.
                if (TextUtils.isEmpty(imgBase64)) {
                    nonCImg.setVisibility(View.GONE);
                    cImg.setVisibility(View.GONE);
                }
            }

            // The option list replaces all existing buttons.
            if (header.getOptions() != null) {
                this.addHeaderButtons(header.getOptions());
            }
        }
    }

    /**
     * Acts only when the header sets showBorder explicitly; a null value leaves the border as it
     * is, and visibility is changed only when it differs.
     */
    private void updateHeaderBorder() {
        if (actionBarBorderView != null && header != null && header.isShowBorder() != null) {
            if (actionBarBorderView.getVisibility() != View.VISIBLE && header.isShowBorder()) {
                actionBarBorderView.setVisibility(View.VISIBLE);
            } else if (actionBarBorderView.getVisibility() != View.GONE && !header.isShowBorder()) {
                actionBarBorderView.setVisibility(View.GONE);
            }
        }
    }

    private void setIconIntoView(ImageView iv, String data) {
        if (!TextUtils.isEmpty(data)) {
            // Strips a data URI prefix up to the first comma, e.g.
            // "data:image/png;base64,<payload>" becomes "<payload>".
            Pattern p = Pattern.compile("^(data:.+?,)");
            Matcher m = p.matcher(data);
            if (m.find()) {
                data = data.replace(m.group(), "");
            }
        }

        // Valid URLs are loaded by Glide, Base64 text is decoded into a bitmap, and anything else
        // leaves the view's current image unchanged.
        if (URLUtil.isValidUrl(data)) {
            Glide.with(SlitteApp.Companion.getAppContext()).asBitmap().load(data).into(iv);
        } else if (StaticMethods.isBase64(data)) {
            try {
                byte[] decodedString = Base64.decode(data, Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot decode, which clears the view's
                // image.
                Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                iv.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs JavaScript in the child web view on the main thread and ignores the result; the web
     * view is checked before posting, not inside the runnable.
     */
    private void callJavascriptFunction(String functionName) {
        if (newUrlFragment instanceof NewURLFragment) {
            if (((NewURLFragment) newUrlFragment).getWebView() != null) {
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(() -> {
                    // Appends "()" unless the trimmed text already ends with ")": "closeView"
                    // becomes "closeView()", while "cb({...})" is sent as is.
                    String end = (functionName != null && functionName.trim().endsWith(")")) ? "" : "()";
                    ((NewURLFragment) newUrlFragment).getWebView().evaluateJavascript(functionName + end, null);
                });
            }
        }
    }

    /**
     * Sends "onFocus" for true and "onLeave" for false, only when the child, its web view and the
     * chayns web view all exist.
     */
    public void fireOnActivateCallback(boolean isVisible) {
        if (newUrlFragment instanceof NewURLFragment) {
            if (((NewURLFragment) newUrlFragment).getWebView() != null) {
                if (((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView() != null) {
                    if (isVisible) {
                        ((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView().tappVisibilityChanged("onFocus");
                    } else {
                        ((NewURLFragment) newUrlFragment).getWebView().getChaynsWebView().tappVisibilityChanged("onLeave");
                    }
                }
            }
        }
    }

    public Boolean isOnViewChangeState() {
        return this.isOnViewChangeState;
    }

    /**
     * Does nothing without a stored callback; otherwise it records the state and calls the
     * callback with the open flag and optional extra values.
     */
    public void onViewChange(boolean open, String extraValues) {
        if (this.onViewChangeCallback == null) {
            return;
        }
        this.isOnViewChangeState = open;
        // Example: callback "cb", open true and extras {"a":1} give cb({ "open":true }, {"a":1}),
        // which ends with ")" so no "()" is added.
        String fullCommand = this.onViewChangeCallback + "({ \"open\":" + (open ? "true" : "false") + " }";
        if (!TextUtils.isEmpty(extraValues)) {
            fullCommand += ", " + extraValues;
        }
        fullCommand += ")";

        callJavascriptFunction(fullCommand);
    }

    public Fragment getNewUrlFragment() {
        return this.newUrlFragment;
    }

    /**
     * Called from updateHeader only when actionBarView is set; it clears the holder and rebuilds
     * one view per option, skipping options of any other type.
     */
    private void addHeaderButtons(ArrayList<IntercomOption> headerOptions) {
        LinearLayout buttons = actionBarView.findViewById(R.id.llButtonsHolder);
        // Icons are drawn in the regular style when the icon supports it.
        Iconify.FAIconStyle style = Iconify.FAIconStyle.fromInt(SetBottomTappsCall.IconStyle.REGULAR.getValue());

        int iconSize = (int) getResources().getDimension(R.dimen.actionbar_icon_button_size);
        int iconMargin = (int) getResources().getDimension(R.dimen.actionbar_icon_button_margin);

        buttons.removeAllViews();

        for (IntercomOption option : headerOptions) {
            LinearLayout.LayoutParams params;
            // The button type is compared with the enum ordinal, so ICON and NORMAL must keep
            // their order in IntercomButton.BUTTON_TYPE.
            if (option.getButton().getType() == IntercomButton.BUTTON_TYPE.ICON.ordinal()) {
                ImageView imgV = new ImageView(this.getActivity());
                params = new LinearLayout.LayoutParams(iconSize, iconSize);
                params.leftMargin = iconMargin;
                params.rightMargin = iconMargin;
                imgV.setPadding(0, 0, 0, 0);
                // The icon is drawn with the current mainColor, so a later mode switch only
                // re-tints it through initView's loop.
                Bitmap bmp = iconAsBitmap(option.getButton().getText(), false, false, style);
                imgV.setImageDrawable(new BitmapDrawable(getResources(), bmp));

                imgV.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(option.getAction())) {
                        callJavascriptFunction(option.getAction());
                    }
                });
                buttons.addView(imgV, params);
            } else if (option.getButton().getType() == IntercomButton.BUTTON_TYPE.NORMAL.ordinal()) {
                Button b = new Button(this.getActivity());
                // Text buttons are three icon sizes wide and one and a half high, e.g. 120 by 60
                // for a 40px icon size.
                params = new LinearLayout.LayoutParams(iconSize * 3, (int) (iconSize * 1.5f));
                params.leftMargin = iconMargin;
                params.rightMargin = iconMargin;
                b.setPadding(0, 0, 0, 0);
                b.setBackgroundColor(SlitteApp.Companion.getDefaultColorSchemeColor());
                b.setText(option.getButton().getText());
                b.setTextColor(Color.WHITE);
                // Removing the transformation method shows the text as given instead of the
                // button's default capitalization.
                b.setTransformationMethod(null);
                b.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(option.getAction())) {
                        callJavascriptFunction(option.getAction());
                    }
                });
                buttons.addView(b, params);
            }
        }
    }

    /**
     * Draws the given Font Awesome icon in mainColor into a bitmap of size R.dimen.actionbar_icon_button_size.
     *
     * @param faIcon       name of the icon
     * @param useCircle    selects the icon size resource (both choices use the same size)
     * @param useFill      whether the icon is drawn filled
     * @param useIconStyle preferred style, used if the icon supports it; otherwise its first style
     * @return the bitmap, or null if it could not be created
     */
    private Bitmap iconAsBitmap(String faIcon, boolean useCircle, boolean useFill, Iconify.FAIconStyle useIconStyle) {
        Bitmap myBitmap = null;
        try {
            Resources res = getResources();
            final int defaultIconSize = res.getDimensionPixelSize(useCircle ?
                    R.dimen.actionbar_icon_button_size : R.dimen.actionbar_icon_button_size);

            // Backing Bitmap
            myBitmap = Bitmap.createBitmap(defaultIconSize, defaultIconSize, Bitmap.Config.ARGB_8888);

            //get icon object
            FAIcon fa_icon;

            fa_icon = FAIconManager.getInstance(SlitteApp.Companion.getAppContext()).getFAIcon(faIcon);
            // First style of the icon, kept when the preferred style is not found.
            Iconify.FAIconStyle iconStyle = fa_icon.getStyles().get(0);

            //get icon style
            if (useIconStyle != null && fa_icon.getStyles() != null && fa_icon.getStyles().size() > 0) {
                // Stops on a style whose name matches the preferred one, ignoring case; with no
                // match, the first style remains.
                for (Iconify.FAIconStyle obj_style : fa_icon.getStyles()) {
                    if (useIconStyle.name().equalsIgnoreCase(obj_style.name())) {
                        //style is found
                        iconStyle = useIconStyle;
                        break;
                    }
                    //set default
                    iconStyle = fa_icon.getStyles().get(0);
                }
            }

            //create icon
            final Drawable icon = FAIconManager
                    .getInstance(SlitteApp.Companion.getAppContext())
                    .getIconDrawable(SlitteApp.Companion.getAppContext(),
                            fa_icon,
                            iconStyle,
                            (int) (res.getDimension(R.dimen.actionbar_icon_button_size)),
                            (int) (res.getDimension(R.dimen.actionbar_icon_button_size)),
                            mainColor,
                            useFill,
                            0);

            //draw icon into the bitmap
            icon.getCurrent().draw(new Canvas(myBitmap));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return myBitmap;
    }

    /**
     * Last URL taken from the arguments or from updateContentView.
     */
    public String getFragmentUrl() {
        return fragmentUrl;
    }
}
