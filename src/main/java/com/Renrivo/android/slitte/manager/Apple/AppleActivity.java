/*
 * Runs a sign-in page in a WebView and turns its redirect into an app-wide event. onCreate reads
 * the start URL from the APPLE_URL_EXTERN extra, styles the action bar and status bar, and loads
 * the URL with OAuthWebViewClient attached. When a navigation targets the redirect host and
 * carries a non-empty code query parameter, the client posts an OnAppleLoggedInEvent with that
 * code and finishes the activity. The up arrow instead posts the event with a null code and a true
 * flag, then finishes.
 */
package com.Renrivo.android.slitte.manager.Apple;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.javaLogger.Log;

public class AppleActivity extends AppCompatActivity {

    public static final String TAG = AppleActivity.class.getName();
    public static final String APPLE_URL_EXTERN = "APPLE_URL_EXTERN";
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);

        Intent intent = getIntent();

        // Stays null when there is no intent or the intent lacks the extra, so the sign-in URL has
        // to arrive through APPLE_URL_EXTERN.
        String applePostUrl = null;
        if (intent != null && intent.hasExtra(APPLE_URL_EXTERN)) {
            applePostUrl = intent.getStringExtra(APPLE_URL_EXTERN);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#F9F9F9")));
            Spannable text = new SpannableString(getSupportActionBar().getTitle());
            text.setSpan(
                    new ForegroundColorSpan(
                            ColorManager.getINSTANCE().getMenuActiveIcon()),
                    0,
                    text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Clears the bar's title text, so the bar shows the up arrow with no caption.
            getSupportActionBar().setTitle("");
        }

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // SRC_ATOP keeps the arrow's shape but paints it in one color: the default color scheme
        // color when isChaynsApp() is true, otherwise the menu's active icon color.
        if (SlitteApp.Companion.isChaynsApp()) {
            upArrow.setColorFilter(SlitteApp.Companion.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            upArrow.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        SlitteApp.Companion.setStatusBarColor(this, Color.parseColor("#F9F9F9"));

        // True when the system is in dark mode or the SlitteActivity instance's location color
        // mode is DARK. Because of the null check, getLocationColorMode is reached only when
        // getInstance() returned an instance.
        boolean isDarkModeOn =
                SlitteApp.Companion.isDarkModeOn(this) ||
                        (SlitteActivity.getInstance() != null &&
                                SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK);
        SlitteApp.Companion.setStatusBarTextColor(this, isDarkModeOn);

        mWebView = (WebView) findViewById(R.id.ssoWebview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client is attached before loadUrl, so the first navigation and every redirect after
        // it pass through shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(applePostUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected");

        // Posting before finish() tells listeners the flow ended without a code. The method still
        // falls through to super with the same item afterwards.
        if (item.getItemId() == android.R.id.home) {
            OnAppleLoggedInEvent onAppleLoggedInEvent = new OnAppleLoggedInEvent(null, true);
            EventBus.getInstance().post(onAppleLoggedInEvent);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            try {
                final Uri uri = Uri.parse(url);
                final String authority = uri.getAuthority();
                final String applleRedirectUri = "https://auth.example/v2/redirect/apple";
                final String redirectAuthority = Uri.parse(applleRedirectUri).getAuthority();
                if (authority != null && authority.equals(redirectAuthority)) {
                    String code = uri.getQueryParameter("code");
                    // A matching URL with no code or an empty code falls through to return false,
                    // and the WebView loads it normally.
                    if (code != null && !TextUtils.isEmpty(code)) {
                        OnAppleLoggedInEvent onAppleLoggedInEvent = new OnAppleLoggedInEvent(code, false);
                        EventBus.getInstance().post(onAppleLoggedInEvent);
                        AppleActivity.this.finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }
}
