package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The web view's Payment factory. The web-call library declares no Payment calls yet, so the dispatcher hands it
 * nothing; it keeps the web view for them.
 */
public class ChaynsPaymentFactory {
    private final IChaynsWebView webView;

    public ChaynsPaymentFactory(IChaynsWebView webView) {
        this.webView = webView;
    }
}
