package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The web view's FTL factory. The web-call library declares no FTL calls yet, so the dispatcher hands it
 * nothing; it keeps the web view for them.
 */
public class ChaynsFTLFactory {
    private final IChaynsWebView webView;

    public ChaynsFTLFactory(IChaynsWebView webView) {
        this.webView = webView;
    }
}
