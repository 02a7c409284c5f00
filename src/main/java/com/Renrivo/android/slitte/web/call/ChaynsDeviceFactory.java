package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The web view's Device factory. The web-call library declares no Device calls yet, so the dispatcher hands it
 * nothing; it keeps the web view for them.
 */
public class ChaynsDeviceFactory {
    private final IChaynsWebView webView;

    public ChaynsDeviceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }
}
