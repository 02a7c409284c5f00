package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

/** Posted when a web view finished loading a page (from the cache or the net). */
public class OnLoadFromCacheCompleteEvent {
    private final String url;
    private final WebView view;

    public OnLoadFromCacheCompleteEvent(String url, WebView view) {
        this.url = url;
        this.view = view;
    }

    public String getUrl() {
        return url;
    }

    public WebView getView() {
        return view;
    }
}
