/*
 * Drives the web view of one tab. It routes special URLs to the app or to other apps, keeps a
 * placeholder container over the web view while a page loads, and shows or hides an error page
 * inside that container. onPageStarted resets the load flags, shows the placeholder, makes the web
 * view transparent and arms a 60-second long-load timer (plus a kiosk auto-reload timer).
 * onPageFinished cancels that timer and fades the placeholder out and the web view in, unless
 * m_errorWhileLoading was set by onReceivedError or the timer. shouldInterceptRequest serves
 * cached resources from disk, and the nested WebViewResizer needs the static UIHandler that the
 * constructor assigns.
 */
package com.Renrivo.android.slitte.web;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.DisplayHelper;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

import java.io.InputStream;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ChaynsWebViewClient extends WebViewClient {
    private static final String TAG = ChaynsWebViewClient.class.getCanonicalName();

    /**
     * Host activity; it supplies resources and settings, and showActionBar is called on it when it
     * is a SlitteActivity.
     */
    private Activity m_activity;

    private NewChaynsRequestHandler m_requestHandler;
    /**
     * One-shot flag set by setToClearHistory and consumed by the next doUpdateVisitedHistory call.
     */
    private boolean m_bToClearHistory = false;
    /**
     * Large tab icon shown inside the placeholder while loading; it is null when no placeholder
     * container was given.
     */
    private ImageView m_itvTappImage;
    /**
     * Overlay that covers the web view during loading and hosts the error content; its tag is cast
     * to Tab in the constructor, so it must hold a Tab or nothing.
     */
    private View m_rlTappPlaceholderContainer;
    /**
     * Static main-thread handler assigned by every constructor; WebViewResizer posts through it,
     * so a client must exist before processHeight runs.
     */
    static Handler UIHandler;

    /**
     * When true, showErrorScreen does nothing.
     */
    private boolean m_disableErrorPage = false;
    /**
     * When true, onPageStarted schedules neither the kiosk reload nor the long-load timeout.
     */
    private boolean m_disableLongLoadTimeout = false;
    /**
     * Set by onReceivedError and by the long-load timeout, and cleared in onPageStarted. While
     * true, onPageFinished neither marks the tab loaded nor reveals the web view.
     */
    private boolean m_errorWhileLoading;
    /**
     * True from onPageStarted until onPageFinished reveals the page. The kiosk reload only fires
     * while it is true, and animateErrorContentOut only runs while it is true.
     */
    private boolean m_loadingStarted;
    /**
     * Bound to the looper of the constructing thread, so both timeouts run on that thread.
     */
    private Handler m_reloadHandler;
    private Runnable m_reloadRunnable, m_longLoadRunnable;

    private LogstashData logstashData;

    /**
     * Set through setDomReady and reset on each page start; it lets onPageFinished proceed even
     * when no network is reported.
     */
    private Boolean isDomReady = false;

    /**
     * Error view found inside the placeholder; it is null until instantiateErrorPage finds it and
     * again after clearErrorPage.
     */
    private ConstraintLayout clErrorContent = null;
    /**
     * Becomes true when instantiateErrorPage passes its guard, even if no error view is found. It
     * blocks a second preparation until clearErrorPage or the retry button resets it.
     */
    private boolean isErrorPage = false;
    boolean isDarkModeOn = false;
    /**
     * Hides the web view behind the placeholder, tints the tab icon and prepares the error page.
     * The final showErrorPage(true) only fades the error content in when the device is offline.
     */
    public ChaynsWebViewClient(@NonNull final Activity activity, @NonNull ChaynsWebView webView, @Nullable final View rlTappPlaceholderContainer)
    {
        this.isDarkModeOn = SlitteApp.Companion.isDarkModeOn(SlitteApp.Companion.getAppContext());
        m_activity = activity;
        m_rlTappPlaceholderContainer = rlTappPlaceholderContainer;
        if(rlTappPlaceholderContainer != null)
        {
            m_itvTappImage = rlTappPlaceholderContainer.findViewById(R.id.itvTappBackground);
        }

        Tab currentTab = null;
        if(m_rlTappPlaceholderContainer != null) {
            // The placeholder's tag is the Tab whose icon and icon style are drawn below.
            currentTab = (Tab) m_rlTappPlaceholderContainer.getTag();
        }
        ColorManager.MODE colorScheme = SettingsManager.getINSTANCE(activity).getThemeMode();
        // A stored test preference, when present, overrides the configured theme mode: true means
        // dark, false means light.
        if(Preferences.exists(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST")){
            colorScheme = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
        }
        // The icon tint starts as the title colour at 60 % of its alpha. For example, an opaque
        // title (alpha 255) gives alpha round(153.0) = 153.
        int color = getColorWithAlpha(ColorManager.getINSTANCE().getTitle(), 0.6f);

        if(m_rlTappPlaceholderContainer != null)
        {
            // Outside the chayns app the placeholder takes the configured tapp background colour.
            if(!SlitteApp.Companion.isChaynsApp())
            {
                int tappBackground = ColorManager.getINSTANCE().getTappBackground();
                m_rlTappPlaceholderContainer.setBackgroundColor(tappBackground);
            }
        }

        // With high text contrast enabled, the 60 % tint is replaced by pure white in dark mode or
        // pure black otherwise.
        if(colorScheme == ColorManager.MODE.DARK)
        {
            if(SlitteApp.Companion.isHighTextContrastEnabled())
                color = ColorManager.COLORS.WHITE.getColor();
        }
        else
        {
            if(SlitteApp.Companion.isHighTextContrastEnabled())
                color = ColorManager.COLORS.BLACK.getColor();
        }

        if ( currentTab != null &&  m_itvTappImage != null) {
            if (currentTab.isHideBackgroundIcon()) {
                m_itvTappImage.setVisibility(View.GONE);
            } else {
                Iconify.FAIconStyle style;
                if (currentTab.getIconStyle() != null) {
                    style = Iconify.FAIconStyle.fromInt(currentTab.getIconStyle());
                } else {
                    style = null;
                }
                Bitmap iconBitmap = iconAsBitmap(currentTab.getIcon(), style);
                Drawable d = new BitmapDrawable(activity.getResources(), iconBitmap);
                // In the chayns app with a light location colour mode, a fixed inactive-navigation
                // colour wins over the computed tint.
                if (SlitteApp.Companion.isChaynsApp() && SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.LIGHT) {
                    DrawableCompat.setTint(d, activity.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode));
                } else {
                    DrawableCompat.setTint(d, color);
                }
                if (SlitteApp.Companion.isChaynsApp())
                    m_itvTappImage.setAlpha(0.3f);
                m_itvTappImage.setImageDrawable(d);
            }
        }

        m_reloadHandler = new Handler(Looper.myLooper());

        // The web view stays invisible until onPageFinished fades it in, so users only see the
        // placeholder during the first load.
        webView.setVisibility(View.INVISIBLE);
        if(m_rlTappPlaceholderContainer != null)
            m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);

        m_requestHandler = new NewChaynsRequestHandler(activity, webView);

        // WebViewDebugging
        if (SlitteApp.Companion.canWebViewDebugging()) {
            // Debugging follows a stored preference that defaults to on, and only where the app
            // allows web view debugging at all.
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_WEBVIEW_DEBUGGING", true));
        }

        // Registration failures are ignored, so a client can be built even if the event bus
        // rejects it.
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {}

        ResourceManager.Builder.build();

        UIHandler = new Handler(Looper.getMainLooper());

        // The log payload carries the LOGIN_DIALOG marker and the device manufacturer only for a
        // logged-out user in the chayns app; the login-dialog log lines in the page callbacks
        // attach it.
        logstashData = new LogstashData();
        if (SlitteApp.Companion.isChaynsApp()) {
            String manufacturer;
            LoginManager loginManager = Objects.requireNonNull(LoginManager.Companion.getInstance());
            if (!loginManager.isLoggedIn()) {
                logstashData.setCustomText("LOGIN_DIALOG");
                manufacturer = Build.MANUFACTURER;
                logstashData.add("Manufacturer", manufacturer);
            }
        }
        // instantiate Error Page as soon as ChyansWebviewClient is called.
        instantiateErrorPage( this.isDarkModeOn, webView);

        // Forced, so an already visible error page is still animated; the call still returns at
        // once when a network is available.
        showErrorPage(true);


    }

    /**
     * Scales only the alpha channel and keeps RGB. For example, 0x80FF0000 with ratio 0.6 gives
     * alpha round(76.8) = 77, that is 0x4DFF0000.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    /**
     * Builds the error view once per load cycle: its colours, a wifi-slash icon and a retry
     * button. It needs a SlitteActivity instance, and clErrorContent and isErrorPage must both be
     * reset, which clearErrorPage does.
     */
    private void instantiateErrorPage(boolean darkMode, WebView _webView  ) {
        if ( this.clErrorContent == null  && SlitteActivity.getInstance()!= null
        && isErrorPage==false) { // lets prepare the error content only once
            this.isErrorPage = true;
            ColorManager.MODE colorScheme = ColorManager.MODE.LIGHT;
            if (darkMode) {
                colorScheme = ColorManager.MODE.DARK;
            }
            // Without a placeholder container there is no error view, but isErrorPage stays true,
            // so later calls are no-ops until it is cleared.
            this.clErrorContent = this.m_rlTappPlaceholderContainer!=null?this.m_rlTappPlaceholderContainer.findViewById(R.id.errorContent):null;
            if ( this.clErrorContent != null ) {
                TextView errorText = this.clErrorContent.findViewById(R.id.errorText);
                Button errorButton = this.clErrorContent.findViewById(R.id.errorButton);
                ImageView errorIcon = this.clErrorContent.findViewById(R.id.errorIcon);
                if ( darkMode ) {
                    this.clErrorContent.setBackgroundColor(getTappBackground(colorScheme));
                } else {
                    this.clErrorContent.setBackgroundColor(ContextCompat.getColor(m_activity, R.color.fragment_background_light_mode));
                }
                // The primary and accent colours are the same default scheme colour; only the icon
                // switches to white in dark mode.
                int colorPrimary = SlitteApp.Companion.getDefaultColorSchemeColor();
                int accentColor = SlitteApp.Companion.getDefaultColorSchemeColor();
                int iconColor = colorPrimary;
                if ( darkMode ) {
                    iconColor = ColorManager.COLORS.WHITE.getColor();
                }
                FAIcon icon = FAIconManager.getInstance(SlitteApp.Companion.getAppContext()).getFAIcon("fa-wifi-slash");
                // Converts the pixel dimension into a dp count before passing it on. For example,
                // 72 px at density 3.0 gives a width of 24.
                int width = (int) ((int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.bottom_navigation_chayns_icon_width) / SlitteApp.Companion.getAppContext().getResources().getDisplayMetrics().density);
                int height = (int) ((int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.bottom_navigation_icon_height) / SlitteApp.Companion.getAppContext().getResources().getDisplayMetrics().density);
                Drawable erroIconDrawable= FAIconManager.getInstance(SlitteApp.Companion.getAppContext()).getIconDrawable(SlitteApp.Companion.getAppContext(), icon, Iconify.FAIconStyle.SOLID, width, height, iconColor, false, 0);
                errorIcon.setImageDrawable(erroIconDrawable);
                errorIcon.setAlpha(0.3f);
                // error text color
                if ( colorScheme == ColorManager.MODE.DARK ) {
                    errorText.setTextColor(ColorManager.COLORS.WHITE.getColor());
                } else {
                    errorText.setTextColor(ColorManager.COLORS.BLACK.getColor());
                }
                // button
                Drawable buttonBackground = ContextCompat.getDrawable(SlitteApp.Companion.getAppContext(), R.drawable.rounded_corner);
                // Blend factor handed to calculateColor together with the accent colour and white
                // for the button background: 0.77 in light mode, 0.88 in dark mode.
                float factor = 0.77f;
                if (colorScheme == ColorManager.MODE.DARK) {
                    factor = 0.88f;
                }
                if(buttonBackground != null) {
                    buttonBackground.setColorFilter(ColorManager.getINSTANCE().calculateColor(factor, accentColor, ColorManager.COLORS.WHITE.getColor()), PorterDuff.Mode.SRC_ATOP);
                    errorButton.setBackground(buttonBackground);
                }
                // When online, the retry button clears isErrorPage, fades the error widgets out
                // and forces a fresh reload. When offline, it only replays the fade-in.
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       if ( NetworkUtils.isNetworkAvailable() ) {
                           isErrorPage = false;
                           Animation fadeOut = AnimationUtils.loadAnimation(SlitteApp.Companion.getAppContext(), R.anim.fade_out);
                           fadeOut.setInterpolator(new DecelerateInterpolator());
                           errorText.startAnimation(fadeOut);
                           errorButton.startAnimation(fadeOut);
                           errorIcon.startAnimation(fadeOut);
                           if ( _webView != null ) {
                              if( _webView instanceof ChaynsWebView ) {
                                  ((ChaynsWebView) _webView).setForceReloadOnNextLoad(true);
                              }
                              _webView.reload();
                           }
                       } else {
                           showErrorPage(true); // not connected to the internet. Show Error page animated

                       }
                    }
                });


            }



        }
    }
    /**
     * Lets the next instantiateErrorPage rebuild the error view; onPageStarted uses this to apply
     * a dark-mode switch made while the app runs.
     */
    public void clearErrorPage(){
        this.isErrorPage = false;
        this.clErrorContent = null;
    }

    /**
     * Maps the colour scheme to a background; any mode other than LIGHT, DARK or PURE yields 0, a
     * fully transparent colour.
     */
    private int getTappBackground (ColorManager.MODE colorScheme) {
        int background = 0;


        if(colorScheme == ColorManager.MODE.LIGHT) {
            background = ColorManager.COLORS.WHITE.getColor();
        }else if(colorScheme == ColorManager.MODE.DARK) {
            background = ColorManager.COLORS.BACKGROUND10.getColor();
        }else if(colorScheme == ColorManager.MODE.PURE) {
            background = ColorManager.COLORS.WHITE.getColor();
        }

        return background;
    }

    /**
     * Fades the error content in, but only while offline. When online it always returns, even with
     * force. When offline and not forced, it returns if the content is already visible at alpha 1,
     * so the animation is not restarted.
     */
    private void showErrorPage( boolean force ) {
        if (( this.clErrorContent != null &&
        this.clErrorContent.getVisibility() == View.VISIBLE && this.clErrorContent .getAlpha() == 1.0f && !force ) || NetworkUtils.isNetworkAvailable() ) {
            // return only, if error is shown no network if content is visible  or network connection is established
            return;
        }
        if ( this.clErrorContent != null         ) {
            TextView errorText = this.clErrorContent.findViewById(R.id.errorText);
            Button errorButton = this.clErrorContent.findViewById(R.id.errorButton);
            ImageView errorIcon = this.clErrorContent.findViewById(R.id.errorIcon);
            Animation fadeIn = AnimationUtils.loadAnimation(SlitteApp.Companion.getAppContext(), R.anim.fade_in);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            errorText.startAnimation(fadeIn);
            errorButton.startAnimation(fadeIn);
            errorIcon.startAnimation(fadeIn);
            this.clErrorContent.setAlpha(1.0f);
            this.clErrorContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading", new LogData().add("url", url));

        if (url == null) {
            return false;
        }

        try {
            // Only these two scheme checks ignore case; the media, tel, mailto and intent checks
            // compare case-sensitively.
            if (url.toLowerCase().contains("slitte://chaynscall") || url.toLowerCase().contains("chayns://chaynscall")) {
                m_requestHandler.chaynsCall(url);
                return true;
            } else if (url.toLowerCase().startsWith("slitte://")) {
                return true;
            } else if (url.contains(".mp3")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "audio/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                view.getContext().startActivity(intent);

                view.stopLoading();
                view.clearView();

                return true;
            }
            else if (url.contains(".mp4") || url.contains(".3gp")) {
                if (url.contains("facebook.com")) {
                    if (url.contains("login.php")) {
                        return false;
                    } else {
                        String termURL = url.substring(url.indexOf("!") + 1, url.length());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(termURL), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        view.getContext().startActivity(intent);

                        view.stopLoading();
                        view.clearView();

                        return true;
                    }
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    view.getContext().startActivity(intent);

                    view.stopLoading();
                    view.clearView();

                    return true;
                }
            }
            else if (url.startsWith("tel:")) {
                // Opens the dialer with the number filled in; nothing is called automatically.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(phoneIntent);
                return true;
            }
            else if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Comma-separated recipients become string arrays, and missing mailto fields
                // become empty arrays or empty strings.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo() == null ? new String[] {} : mailTo.getTo().split(","));
                sendIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[] {} : mailTo.getCc().split(","));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                sendIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
                view.getContext().startActivity(sendIntent);
                return true;
            } else if (url.startsWith("intent://")) {
                Context context = view.getContext();
                Intent intent = null;

                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    String scheme = intent.getScheme();
                    // An http or https target loads its browser_fallback_url in this same view.
                    switch (scheme) {
                        case "http":
                        case "https":
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);

                            return true;
                        default:
                            // Another scheme starts the matching activity, or opens the fallback
                            // URL externally when nothing resolves.
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                // If no app can handle the intent, open the fallback url
                                fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                            }

                            return true;
                    }
                }

                return false;
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                return true;
            }
        } catch (Exception e) {
            // Any failure, such as no activity able to handle an intent, is logged and shown as a
            // toast, and false is returned, so the web view tries the URL itself.
            e.printStackTrace();

            Log.e(TAG, "shouldOverrideUrlLoading", new LogData().add("ex_message", e.getMessage()));

            Toast.makeText(view.getContext(), SlitteApp.Companion.getAppContext().getResources().getString(R.string.no_app_found_to_handle_this), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        // A new page is not DOM-ready yet, so onPageFinished again needs a network until
        // setDomReady is called.
        isDomReady = false;
        if (SlitteActivity.getInstance() != null && !SlitteActivity.getInstance().isAnimating())
            SlitteActivity.getInstance().hideWebviewScreenshot();
        // Check for a switch of dark mode while app running
        this.isDarkModeOn = SlitteApp.Companion.isDarkModeOn(SlitteApp.Companion.getAppContext());
        // Rebuild the error page for the current mode
        clearErrorPage();
        instantiateErrorPage(this.isDarkModeOn, view );
        if (SlitteActivity.getInstance() != null )
            SlitteActivity.getInstance().showHideOfflineHeader();


        Log.v(TAG, "onPageStarted", new LogData().add("url", url));
        if (url.contains("login.chayns")) {
            Log.i(TAG, "Loading LoginDialog Url started", logstashData);
        }

        m_loadingStarted = true;
        ((ChaynsWebView) view).setWebViewLoading(true);

        m_errorWhileLoading = false;

        if (m_rlTappPlaceholderContainer != null) {
            // Drops a tap-to-reload listener that showErrorScreen may have left on the
            // placeholder.
            m_rlTappPlaceholderContainer.setOnClickListener(null);
        }

        Tab tab = null;
        if (view.getTag() instanceof Tab) {
            tab = (Tab) view.getTag();
        }

        if (m_rlTappPlaceholderContainer != null) {
            m_rlTappPlaceholderContainer.setAlpha(1f);
            m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
        }

        Resources appResources = (SlitteApp.Companion.getAppContext() == null) ? null : SlitteApp.Companion.getAppContext().getResources();
        // The large icon is shown again in the chayns app only if a tapp exists in the general
        // group; showErrorScreen may have hidden it.
        if (m_itvTappImage != null && appResources != null && SlitteApp.Companion.isChaynsApp() && TabManager.getINSTANCE().findFirstTappInGroup(appResources.getInteger(R.integer.general_group_tappid)) != null) { // ItvTappBackground
            m_itvTappImage.setVisibility(View.VISIBLE);
        }
        if ( this.clErrorContent != null ) {
            this.clErrorContent.setVisibility(View.GONE);  // hide error content  positive reload
        }
        // If Tapp is reloaded from restoring state after app resume and the tapp was already loaded do not set visibilities
        if (((ChaynsWebView) view).isRestoredState() && tab != null && tab.isUrlLoaded()) {
            return;
        }

        // Read before any visibility change; the placeholder logic below only applies to normal
        // (LOAD_DEFAULT) loads.
        int cacheMode = view.getSettings().getCacheMode();

        if (tab != null) {
            tab.setUrlLoaded(false);
        }

        // Navigating away from the URL the view was opened with resets the ChaynsWebView's state.
        if ((view.getOriginalUrl() != null) && (!view.getOriginalUrl().equalsIgnoreCase(url))) {
            ((ChaynsWebView) view).reset();
        }

        ((ChaynsWebView) view).setFullHeight(url.toLowerCase().contains("fullheight=1"));

        if (m_activity != null && m_activity instanceof SlitteActivity) {
            ((SlitteActivity) m_activity).showActionBar();
        }

        // Hide the webview until the page has finished loading.
        view.setAlpha(0f);

        // For normal loads the About tab gets no placeholder, while every other tab is hidden
        // behind it.
        if (m_rlTappPlaceholderContainer != null && tab != null && cacheMode == WebSettings.LOAD_DEFAULT) {
            // Set visibilities
            if (tab.getName() != null && tab.getName().equalsIgnoreCase("About")) {
                m_rlTappPlaceholderContainer.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.INVISIBLE);
                m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
            }
        }

        ((ChaynsWebView) view).getChaynsWebView().hideFabButton();

        // Tabs configured with browser "extern" open the URL in an outside app, and the in-app
        // load is stopped.
        if (tab != null && !TextUtils.isEmpty(tab.getBrowser()) && tab.getBrowser().toLowerCase().equals("extern")) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            view.stopLoading();
            view.clearView();
        } else {
            super.onPageStarted(view, url, favicon);
        }

        if (!m_disableLongLoadTimeout) {
            // track long running reload and set a new handler (if it is a kiosk terminal)
            if (((ChaynsWebView) view).isKioskMode() && SlitteApp.Companion.getAppModeSettings() != null && SlitteApp.Companion.getAppModeSettings().getAutomaticReload() > 0) {

                // Only one pending reload is kept, so each new page start replaces the previous
                // one.
                if (m_reloadRunnable != null) {
                    m_reloadHandler.removeCallbacks(m_reloadRunnable);
                }

                final String reloadUrl = (tab != null) ? tab.getUrl() : url;

                m_reloadRunnable = () -> {
                    if (m_loadingStarted) {
                        ((ChaynsWebView) view).loadUrl(reloadUrl);
                    }
                };

                m_reloadHandler.postDelayed(m_reloadRunnable, SlitteApp.Companion.getAppModeSettings().getAutomaticReload() * 1000);
            }

            // now we track long loading problems for every view.
            // if the loading time is more than 60 sec. we show the error page.

            if (m_longLoadRunnable != null) {
                m_reloadHandler.removeCallbacks(m_longLoadRunnable);
            }

            // Ends any load still running after 60 s and shows the error screen. onPageFinished
            // cancels it on success, and onReceivedError cancels it on failure.
            m_longLoadRunnable = () -> {
                m_errorWhileLoading = true;
                view.stopLoading();
                showErrorScreen(view);
            };

            m_reloadHandler.postDelayed(m_longLoadRunnable, 60 * 1000);

        }

        // Disable the scrollbars of the initially hidden login dialog if the user is not logged in.
        if (SlitteApp.Companion.isChaynsApp()) {
            LoginManager loginManager = Objects.requireNonNull(LoginManager.Companion.getInstance());
            if (!loginManager.isLoggedIn()) {
                // The login dialog URL is rebuilt with initialHidden the same way in
                // onPageFinished; an exact string match identifies the hidden dialog page.
                String loginDialogUrl = SlitteURLHelper.Companion.replaceURLParams(SettingsManager.getINSTANCE(m_activity).getLoginDialogUrl() + "&initialHidden");
                if (loginDialogUrl != null && loginDialogUrl.equals(url)) {
                    ((ChaynsWebView) view).setVerticalScrollBarEnabled(false);
                    ((ChaynsWebView) view).setHorizontalScrollBarEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        if (NetworkUtils.isNetworkAvailable() || isDomReady) {
            Log.v(TAG, "onPageFinished", new LogData().add("url", url));
            if (url.contains("login.chayns")) {
                Log.i(TAG, "Loading LoginDialog Url finished", logstashData);
            }
            ((ChaynsWebView) view).setWebViewLoading(false);

            Tab tab = null;
            if (view.getTag() instanceof Tab) {
                tab = (Tab) view.getTag();
            }
            
            // Hide the login dialog initially if the user is not logged in by using javascript.
            if (SlitteApp.Companion.isChaynsApp()) {
                LoginManager loginManager = Objects.requireNonNull(LoginManager.Companion.getInstance());
                if (!loginManager.isLoggedIn()) {
                    String loginDialogUrl = SlitteURLHelper.Companion.replaceURLParams(SettingsManager.getINSTANCE(m_activity).getLoginDialogUrl() + "&initialHidden");
                    // The hidden login dialog is kept hidden by calling its own page function once
                    // it has loaded.
                    if (loginDialogUrl != null && loginDialogUrl.equals(url)) {
                        ((ChaynsWebView) view).evaluateJavascript("window.setLoginVisible(false)", null);
                    }
                }
            }

            // If Tapp is reloaded from restoring state after app resume and the tapp was already loaded do not set visibilities
            if (((ChaynsWebView) view).isRestoredState() && tab != null && tab.isUrlLoaded()) {
                ((ChaynsWebView) view).setRestoredState(false);
                animateErrorContentOut(); // hide preparedErrorContent
                animateWebViewIn(view);
                return;
            }
            ((ChaynsWebView) view).setRestoredState(false);

            if (tab != null) {
                // A tab counts as loaded only when no error or timeout hit this load.
                if(!m_errorWhileLoading) {
                    tab.setUrlLoaded(true);
                }
            }

            int cacheMode = view.getSettings().getCacheMode();

            // After an error the timeout has either fired or been cancelled by onReceivedError, so
            // it is left alone here.
            if(!m_errorWhileLoading) {  // if there was an error, we dont touch the long load runnable
                if (m_longLoadRunnable != null) {
                    m_reloadHandler.removeCallbacks(m_longLoadRunnable);
                }
            }

            // Cache-only loads report completion through an event and skip the reveal block below,
            // because that block requires another cache mode.
            if (cacheMode == WebSettings.LOAD_CACHE_ONLY && view instanceof ChaynsWebView) {
                ((ChaynsWebView) view).onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(url, view));
            }

            // Only if there was no error make webview visible
            if (!m_errorWhileLoading && m_rlTappPlaceholderContainer != null && cacheMode != WebSettings.LOAD_CACHE_ONLY) {

                // Animate the tapp screener to transparent to preview the webview.
                if (tab != null) {
                    // The About tab is not faded here because onPageStarted never covered it.
                    if (tab.getName() == null || !tab.getName().equalsIgnoreCase("About")) {
                        animateErrorContentOut(); // hide preparedErrorContent
                        animateWebViewIn(view);
                    }
                }

                // The system check is repeated before focusing the page and telling it that it
                // became visible.
                if (StaticMethods.hasNetworkConnection(SlitteApp.Companion.getAppContext())) {
                    super.onPageFinished(view, url);

                    view.requestFocus(View.FOCUS_DOWN);

                    ((ChaynsWebView) view).getChaynsWebView().tappVisibilityChanged("onLoad", "onFocus");
                }

                // The page receives the tab's global information as the argument of
                // ChaynsDocumentReady.
                if (view instanceof ChaynsWebView && ((ChaynsWebView) view).isSendDocumentReady()) {
                    ((ChaynsWebView) view).evaluateJavascript("ChaynsDocumentReady(" + GlobalInformation.getGlobalInformation(tab).toString() + ")", null);
                }

                // Check if any parameter tells the webview client to clear the history.
                // This will only be called within the chayns system because of the chayns.call reloadTapp
                if (view instanceof ChaynsWebView && ((ChaynsWebView) view).isClearHistory()) {
                    view.clearHistory();
                    ((ChaynsWebView) view).setClearHistory(false);
                }

                // A callback queued for this tapp is invoked once as a global function and then
                // removed.
                if (tab != null && SlitteApp.Companion.getTappCallbacks(tab.getTappID()) != null) {
                    view.evaluateJavascript(SlitteApp.Companion.getTappCallbacks(tab.getTappID()) + "()", null);
                    SlitteApp.Companion.removeTappCallbacks(tab.getTappID());
                }

                // One second later the view checks that the chayns framework is present, but only
                // for real page URLs, not javascript:, window, about: or chrome URLs.
                if (tab != null && !url.startsWith("javascript") && !url.startsWith("window") && !url.startsWith("about") && !url.startsWith("chrome")) {
                    final Tab finalTab = tab;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> ((ChaynsWebView) view).checkChaynsLoaded(finalTab.getTappID()), 1000);
                }

                // Clearing this disarms a pending kiosk reload, which checks the flag before
                // reloading.
                m_loadingStarted = false;
                ChaynsWebView chaynsWebView = (ChaynsWebView) view;

                chaynsWebView.callWebviewLoadedCallback(true);
                if (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getNavigationManager() != null && SlitteActivity.getInstance().getNavigationManager().getCurrentFragment() instanceof NewURLFragment) {
                    ((NewURLFragment)SlitteActivity.getInstance().getNavigationManager().getCurrentFragment()).scrollView(0);
                }
            }

        }
    }

    // Shows the error screen on the main thread
    public void showLoadedError(WebView view) {
        if (m_rlTappPlaceholderContainer == null)
            return;

        new Handler(Looper.getMainLooper()).post(() -> {
            // Cancelling a running fade triggers its listener, which sets the container to GONE,
            // so the container is made visible again afterwards.
            m_rlTappPlaceholderContainer.animate().cancel();
            m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
            showErrorScreen(view);
        });
    }

    /**
     * Fades the placeholder, with any error content, to transparent over one second. It does
     * nothing if the placeholder is already gone or no load is in progress.
     */
    private void animateErrorContentOut() {
        if (m_rlTappPlaceholderContainer.getVisibility() == View.GONE || !m_loadingStarted) {
            return;
        }

        m_rlTappPlaceholderContainer.setAlpha(1f);

        m_rlTappPlaceholderContainer
            .animate()
            .alpha(0f)
            .setDuration(1000)
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On a normal end the error view is hidden too, so it does not reappear the
                    // next time the placeholder is shown.
                    m_rlTappPlaceholderContainer.setVisibility(View.GONE);
                    if ( clErrorContent!= null ) {
                        clErrorContent.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    m_rlTappPlaceholderContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
    }

    /**
     * Undoes the alpha 0 set in onPageStarted with a one-second fade; a view that is already
     * visible at full alpha is left as it is.
     */
    private void animateWebViewIn(WebView view) {
        if (view != null && (view.getVisibility() != View.VISIBLE || view.getAlpha() != 1f)) {
            view.setVisibility(View.VISIBLE);
            view
                    .animate()
                    .alpha(1f)
                    .setDuration(1000);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v("WebViewClient", "onReceivedError", new LogData().add("errorCode", errorCode).add("description", description).add("failingUrl", failingUrl));

        m_errorWhileLoading = true;
        if (failingUrl.contains("login.chayns")) {
            Log.e(TAG, "error while Loading LoginDialog Url: " + errorCode + ", " + description, logstashData);
        }

        // remove error handler while there is a ERROR/Exception occured!
        if (m_longLoadRunnable != null) {
            m_reloadHandler.removeCallbacks(m_longLoadRunnable);
        }

        showErrorScreen(view);
        view.stopLoading();

        // Blanks the page only when offline and the error view has not been prepared for this
        // cycle.
        if( NetworkUtils.isNetworkAvailable() == false && isErrorPage == false ){

                view.loadUrl("about:blank");
        }

        if (view.getTag() instanceof Tab) {
            Tab tab = (Tab) view.getTag();

            // Clearing the flag stops a later restored-state load from skipping the full reload.
            tab.setUrlLoaded(false);
        }
        if (view instanceof ChaynsWebView) {
            ((ChaynsWebView) view).callWebviewLoadedCallback(false);
        }
    }

    /**
     * Shows the error content over the page with a 500 ms fade and hides the large icon. From then
     * on a tap on the placeholder fades it out and reloads the tab URL.
     */
    private void showErrorScreen(final WebView webView) {
        // Do not show any error or reload because token is expired
        if (LoginManager.Companion.getInstance() != null && LoginManager.Companion.getInstance().isWebTokenExpired()) {
            return;
        }

        if ( m_rlTappPlaceholderContainer != null && !m_disableErrorPage) {
            webView.scrollTo(0, 0);

            m_rlTappPlaceholderContainer.setOnClickListener(view -> {
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The tab is read when the tap animation ends, so it reloads whatever tab
                        // the view holds at that moment.
                        Tab tab = (Tab)webView.getTag();
                        if ( clErrorContent!= null )    {
                            clErrorContent.setVisibility(View.GONE);
                            clErrorContent.setVisibility(View.GONE);
                        }
                        if (tab != null) {
                            webView.loadUrl(tab.getUrl());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(anim);
            });

            // Resets alpha in case animateErrorContentOut had already faded the placeholder out.
            m_rlTappPlaceholderContainer.setAlpha(1f);
            if ( clErrorContent!= null )    {
                clErrorContent.setVisibility(View.VISIBLE);
            }
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            if ( clErrorContent!= null )    {
                clErrorContent.startAnimation(anim);
            }

            if (m_itvTappImage != null) {
                AlphaAnimation titleAnim = new AlphaAnimation(1.0f, 0.0f);
                titleAnim.setDuration(500);
                titleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        m_itvTappImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                m_itvTappImage.startAnimation(titleAnim);
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Log.v(TAG, "doUpdateVisitedHistory");

        if(m_bToClearHistory == false) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }  else  {
            m_bToClearHistory = false;
            view.clearHistory();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Tab tab = null;
        if (view.getTag() instanceof Tab) {
            tab = (Tab) view.getTag();
        }

        if (SettingsManager.getINSTANCE(m_activity).isResourceCaching() && tab != null && tab.isResourceCaching()) {
            WebResourceResponse response = getResource(url);

            if (response != null) {
                return response;
            }
        }

        return null;
    }

    /**
     * Arms a one-time history clear for the next navigation recorded by doUpdateVisitedHistory.
     */
    public void setToClearHistory()
    {
        m_bToClearHistory = true;
    }

    /**
     * Looks up the URL in the resource index and streams the stored file from
     * resources/webview/<id> under the app path. The encoding defaults to UTF-8. The result is
     * null if the URL is not indexed or the file cannot be opened.
     */
    private WebResourceResponse getResource(String url)
    {
        WebviewResource resource = ResourceManager.getINSTANCE().getResource(url);

        if (resource != null) {
            InputStream stream = FileManager.getInputStream(FileManager.getAppPath(SlitteApp.Companion.getAppContext()) + "/resources/webview/" + resource.getId());

            if (stream != null) {
                return new WebResourceResponse(resource.getMimeType(), (resource.getEncoding() != null) ? resource.getEncoding() : "UTF-8", stream);
            }
        }

        return null;
    }

    /**
     * Renders the named icon at the placeholder icon size, white in the chayns app and in the body
     * text colour otherwise. It returns null if rendering throws.
     */
    private Bitmap iconAsBitmap(String icon, Iconify.FAIconStyle style)
    {
        try {
            Resources resources = m_activity.getResources();
            FAIcon fa_icon = FAIconManager.getInstance(SlitteApp.Companion.getAppContext()).getFAIcon(icon);

            return FAIconManager.getInstance(SlitteApp.Companion.getAppContext()).getBitmap(SlitteApp.Companion.getAppContext(), fa_icon, style, resources.getDimensionPixelSize(R.dimen.tapp_icon_placeholder_width), resources.getDimensionPixelSize(R.dimen.tapp_icon_placeholder_height), (SlitteApp.Companion.isChaynsApp()) ? Color.WHITE : ColorManager.getINSTANCE().getBodyText(), false, (int)resources.getDimension(R.dimen.tapp_icon_canvas_padding));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lets a host turn off the error screen for this client.
     */
    public void setDisableErrorPage(boolean disable)
    {
        m_disableErrorPage = disable;
    }

    /**
     * Only affects loads started after the call, since the timers are armed in onPageStarted.
     */
    public void setDisableLongLoadTimeout(boolean disable)
    {
        m_disableLongLoadTimeout = disable;
    }

    /**
     * Reports whether the last load failed or timed out; the flag resets on the next page start.
     */
    public boolean getErrorWhileLoading()
    {
        return m_errorWhileLoading;
    }

    /**
     * Called once the page signals that its DOM is ready, so onPageFinished runs even when the
     * network check fails.
     */
    public void setDomReady() {
        isDomReady = true;
    }

    /**
     * JavaScript bridge that pads the bottom of short pages so the content can scroll past the
     * action bar.
     */
    public static class WebViewResizer {
        Context _context;
        float screenHeight;
        ChaynsWebView chaynsWebView;

        public WebViewResizer(Context context, ChaynsWebView chaynsWebView) {
            _context = context;
            this.chaynsWebView = chaynsWebView;

            DisplayHelper displayHelper = new DisplayHelper(_context);

            screenHeight = displayHelper.getSize().y;

            float density = _context.getResources().getDisplayMetrics().density;
            // The first height is replaced by the display height divided by density, which keeps
            // screenHeight in dp.
            screenHeight = displayHelper.getDimensions().getHeight() / density;
        }

        @JavascriptInterface
        public void processHeight(final String seitenhoehe) {
            java.util.Timer t = new java.util.Timer();

            t.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    // The measurement must happen on the main thread, so the timer thread only
                    // posts the work through UIHandler.
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int webviewHeight = chaynsWebView.getContentHeight();

                                // Only add padding if the content is taller than the action bar
                                if (webviewHeight > ActionBarManager.getActionBarHeightForWebView())
                                {
                                    int bottomPadding = (int)(screenHeight + ActionBarManager.getActionBarHeightForWebView() - webviewHeight);

                                    System.out.println("screenHeight: " + screenHeight + ", webviewHeight: " + webviewHeight + ", bottomPadding: " + bottomPadding);

                                    // Content that already fills the screen gives zero or negative
                                    // padding, so no script is run.
                                    if (bottomPadding > 0) {
                                        String script = "(function() { document.body.style.cssText += 'padding-bottom:" + bottomPadding + "px !important';})()";

                                        chaynsWebView.evaluateJavascript(script, null);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                Log.v("WebViewClient", "Could not parse webviewHeight " + e);
                            }
                        }
                    });
                    // Each call creates its own Timer, and cancelling it after its single run ends
                    // that timer's thread.
                    t.cancel();
                }
            }, 1000);
        }
    }
}
