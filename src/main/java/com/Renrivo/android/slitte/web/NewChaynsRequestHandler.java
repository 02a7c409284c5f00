package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.net.Uri;

import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

/**
 * Calls that a page sends as a URL (<code>chayns://chaynscall/{json}</code> or <code>slitte://chaynscall/?json={json}</code>)
 * instead of through the JavaScript interface: the JSON goes to the web view's calls interface like any other call.
 */
public class NewChaynsRequestHandler {
    private static final String TAG = NewChaynsRequestHandler.class.getName();
    private static final String MARKER = "chaynscall";

    private final ChaynsWebView webView;

    public NewChaynsRequestHandler(Activity activity, ChaynsWebView webView) {
        this.webView = webView;
    }

    public void chaynsCall(String url) {
        String json = getJson(url);
        if (json == null || webView.getGeneralCallsInterface() == null) {
            Log.w(TAG, "chaynsCall without call", new LogData().add("url", url));
            return;
        }
        webView.getGeneralCallsInterface().call(json);
    }

    /** The call's JSON: what follows "chaynscall" (and "/", "?", "json="), URL-decoded. */
    static String getJson(String url) {
        int index = url.toLowerCase().indexOf(MARKER);
        if (index < 0) return null;
        String rest = url.substring(index + MARKER.length());
        while (rest.startsWith("/") || rest.startsWith("?")) {
            rest = rest.substring(1);
        }
        if (rest.startsWith("json=")) {
            rest = rest.substring(5);
        }
        rest = Uri.decode(rest);
        return rest.isEmpty() ? null : rest;
    }
}
